package device.scanner;

parcelable OCRProperty;
