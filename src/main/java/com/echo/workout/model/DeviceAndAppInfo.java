package com.echo.workout.model;

/**
 * Plain holder of device and app details with public fields and no accessors. Only sys starts with
 * a value.
 */
public class DeviceAndAppInfo {
    /**
    手机系统：android
     */
    public String sys = "android";

    /**
     * Build.MANUFACTURER
    生产商
     */
    public String manufacturer;


    /**
     * android.os.Build.MODEL
     */
    public String model;


    /**
     * Build.BRAND
     * 手机品牌
     */
    public String brand;

    /**
     * 例如：6.0.1，7.1.0等
     */
    public String sdkRelease;


    /**
     * 例如：23，25
     */
    public int sdkInt;

    /**
     * 运动健身app版本名
     */
    public String appVersion;


    /**
     * 运动健身app versionCode
     */
    public int appVersionCode;
}
