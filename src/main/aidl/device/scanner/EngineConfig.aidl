package device.scanner;

parcelable EngineConfig;
