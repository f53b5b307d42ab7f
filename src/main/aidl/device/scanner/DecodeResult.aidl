package device.scanner;

parcelable DecodeResult;
