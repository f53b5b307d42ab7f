package device.scanner;

parcelable ExposureSettings;
