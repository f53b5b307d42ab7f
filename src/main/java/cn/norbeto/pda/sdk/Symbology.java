/*
 * Lists barcode symbologies, each pairing a display type name with a fragment used to build
 * scanner parameter keys. obtain maps a received name to a constant, and the package-private
 * getters turn the fragment into keys that the client reads and writes through its parameter
 * calls.
 */
package cn.norbeto.pda.sdk;

public enum Symbology {

    ANKERPLEASSEY("ANKERPLEASSEY", "ankerpleassey"),

    AZTEC("AZTEC", "aztec"),

    BC412("BC412", "bc412"),

    CODE11("CODE11", "code11"),

    HANXIN("HANXIN", "hanxin"),

    INDUSTRIAL("Industrial", "industrial"),

    INTERLEAVED("Interleaved", "int25"),

    MATRIX25("Matrix25", "matrix25"),

    ISBT128("ISBT128", "isbt"),

    GS1128("UCCEAN128", "gs1_128"),

    MSIPLESSEY("MSI Plessey", "msi"),

    UKPLESSEY("UK Plessey", "uk"),

    GS1LIMI("GS1LIMI", "gs1limi"),

    MICROQR("Micro QR", "microqr"),

    CODE128("CODE128", "code128"),

    CODABAR("CODABAR", "codabar"),

    CODE39("CODE39", "code39"),

    CODE93("CODE93", "code93"),

    DATAMATRIX("DATAMATRIX", "datamatrix"),

    EAN13("EAN13", "ean13"),

    EAN8("EAN8", "ean8"),

    INT25("INT25", "int25"),

    MICROPDF417("Micro PDF417", "micropdf"),

    PDF417("PDF417", "pdf417"),

    QR("QRCODE", "qr"),

    UPCA("UPCA", "upca"),

    UPCE("UPCE", "upce0"),

    UPCE1("UPCE1", "upce1_upce1"),

    CHINAPOST("China Post", "chinapost"),

    GS1DB("GS1DB", "gs1db"),

    GS1EXPA("GS1EXPA", "gs1expa"),


    // 未知码制
    UNKNOWN("UNKNOWN", "");

    final String typeName;
    /**
     * Key fragment: for EAN13 the enable key is sym_ean13_enable and the maximum length key is
     * sym_ean13_max; INTERLEAVED and INT25 share int25 and so address the same parameters.
     */
    final String command;

    Symbology(String typeName, String command) {
        this.typeName = typeName;
        this.command = command;
    }

    /**
     * 通过编码类型名称，获取对应的编码类型
     * @param name 编码类型名称
     * @return 编码类型
     */
    public static Symbology obtain(String name) {
        Symbology result = null;
        try {
            // valueOf matches constant names exactly, such as QR; a name like QRCODE throws and is
            // then found by typeName in the loop, and a null name also throws and ends as UNKNOWN.
            result = Symbology.valueOf(name);
        } catch (Exception e) {
            e.printStackTrace();
            for (Symbology symbology : values()) {
                if (symbology.typeName.equals(name)) {
                    result = symbology;
                }
            }
        }
        if (result == null) {
            result = Symbology.UNKNOWN;
        }
        return result;
    }

    /**
     * Returns the display name, which is what the fallback loop in obtain compares against.
     */
    public String getTypeName() {
        return typeName;
    }

    String getEnableCommand() {
        return "sym_" + command + "_enable";
    }

    String getCheckEnableCommand() {
        return "sym_" + command + "_check_enable";
    }

    String getCheckTransmitEnableCommand() {
        return "sym_" + command + "_check_transmit_enable";
    }

    String getMaxLengthCommand() {
        return "sym_" + command + "_max";
    }

    String getMinLengthCommand() {
        return "sym_" + command + "_min";
    }

    String getStartStopTransmitEnableCommand() {
        return "sym_" + command + "_start_stop_transmit_enable";
    }

}
