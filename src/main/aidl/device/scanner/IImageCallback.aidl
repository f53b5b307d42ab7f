package device.scanner;

interface IImageCallback {
    void onImageTaken(in byte[] data);
}
