/*
 * A plain holder of device and display values. Each value is stored as a String through its own
 * setter. No getters exist, and no setter checks or converts its argument.
 */
package com.echo.plank.model;

/**
 * Device and display details that StatisticUtil gathers and serialises to JSON.
 */
public class StatisticInfo {
    /**
     * Every field starts as null and stays null until its setter is called.
     */
    private String arch;
    private String board;
    private String brand;
    private String device;
    private String fingerprint;
    private String getDeviceId;
    private String getMetrics;
    private String getRadioVersion;
    /**
     * Kept apart from getRadioVersion. The two fields are set independently.
     */
    private String getRadioVersion1;
    private String xdpi;
    private String ydpi;
    /**
     * Stored as a single String, not as separate width and height numbers.
     */
    private String wh;
    private String getString;
    private String getString2;
    private String getMacAddress;
    private String hardware;
    private String manufacturer;
    private String model;
    private String product;
    private String release;
    private String sdk;
    private String setCpuName;

    /**
     * Like every setter here, it stores the argument as given, so passing null clears the field.
     */
    public void setArch(String arch) {
        this.arch = arch;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * The field name begins with "get" although it is a plain String, so its setter is named
     * setGetDeviceId.
     */
    public void setGetDeviceId(String getDeviceId) {
        this.getDeviceId = getDeviceId;
    }

    public void setGetMetrics(String getMetrics) {
        this.getMetrics = getMetrics;
    }

    public void setGetRadioVersion(String getRadioVersion) {
        this.getRadioVersion = getRadioVersion;
    }

    public void setGetRadioVersion1(String getRadioVersion1) {
        this.getRadioVersion1 = getRadioVersion1;
    }

    public void setXdpi(String xdpi) {
        this.xdpi = xdpi;
    }

    public void setYdpi(String ydpi) {
        this.ydpi = ydpi;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public void setGetString(String getString) {
        this.getString = getString;
    }

    public void setGetString2(String getString2) {
        this.getString2 = getString2;
    }

    /**
     * Stores the value as a plain String, just like the other setters.
     */
    public void setGetMacAddress(String getMacAddress) {
        this.getMacAddress = getMacAddress;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    /**
     * The field itself is named setCpuName, which makes the setter setSetCpuName.
     */
    public void setSetCpuName(String setCpuName) {
        this.setCpuName = setCpuName;
    }
}
