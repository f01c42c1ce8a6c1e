/*
 * Gathers build, display, telephony, network and CPU details into a StatisticInfo and returns it
 * serialized as JSON. Failures while reading the telephony ID or /proc/cpuinfo are swallowed, so
 * the remaining fields are still returned. queryMyDevice separately returns the Wi-Fi MAC address,
 * scanning network interfaces when Wi-Fi reports none or a placeholder.
 */
package com.echo.plank.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.echo.plank.model.StatisticInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class StatisticUtil {

    /**
     * Needs an Activity rather than a plain Context, because the display metrics come from its
     * window manager.
     */
    public static String getStatisticInfo(Activity activity) {
        StatisticInfo statisticInfo = new StatisticInfo();
        statisticInfo.setArch(Build.CPU_ABI);
        statisticInfo.setBoard(Build.BOARD);
        statisticInfo.setBoard(Build.BOOTLOADER);
        statisticInfo.setBrand(Build.BRAND);
        statisticInfo.setDevice(Build.DEVICE);
        statisticInfo.setFingerprint(Build.FINGERPRINT);
        statisticInfo.setGetDeviceId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Produces text such as "1080x1920 density: 3.0 densityDpi: 480 scaledDensity: 3.0 xdpi:
        // 440.0 ydpi: 440.0".
        statisticInfo.setGetMetrics(metrics.widthPixels + "x" + metrics.heightPixels + " density: " + metrics.density + " densityDpi: "
                + metrics.densityDpi + " scaledDensity: " + metrics.scaledDensity + " xdpi: " + metrics.xdpi + " ydpi: " + metrics.ydpi);

        statisticInfo.setGetRadioVersion(android.os.Build.getRadioVersion());
        statisticInfo.setGetRadioVersion1(android.os.Build.getRadioVersion());

        statisticInfo.setXdpi(metrics.xdpi + "");
        statisticInfo.setYdpi(metrics.ydpi + "");


        statisticInfo.setWh(metrics.widthPixels + "x" + metrics.heightPixels);
        try {
            TelephonyManager systemService = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Starts from a fixed fallback string. It is replaced by getDeviceId() when that is
            // non-empty, or on API 23 and later by getDeviceId(0) for the first slot. Any
            // exception skips both setters below, leaving those fields unset.
            String imsi = "455d241042012403";
            if (systemService.getDeviceId() != null && !systemService.getDeviceId().equals("")) {
                imsi = systemService.getDeviceId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imsi = systemService.getDeviceId(0);
            }

            statisticInfo.setGetString(imsi);
            statisticInfo.setGetString2(imsi);
        } catch (Exception e) {

        }

        // Receives an empty string when no interface named wlan0 has a hardware address.
        statisticInfo.setGetMacAddress(getMacAddress());

        statisticInfo.setHardware(Build.HARDWARE);
        statisticInfo.setManufacturer(Build.MANUFACTURER);
        statisticInfo.setModel(Build.MODEL);
        statisticInfo.setProduct(Build.PRODUCT);
        statisticInfo.setRelease(Build.VERSION.RELEASE);
        statisticInfo.setSdk(Build.VERSION.SDK_INT + "");

        // Stays null when reading cpuinfo fails, and the CPU name field is then left unset.
        Map<String, String> cpuInfo = null;
        try {
            cpuInfo = getCPUInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (cpuInfo != null) {
            statisticInfo.setSetCpuName(cpuInfo.get("cpu_model"));
        }

        return new Gson().toJson(statisticInfo);
    }

    /**
     * Splits each line at colons and uses only the first two pieces. Spaces in the key become
     * underscores, and "model name" is renamed cpu_model with runs of whitespace collapsed, so
     * "model name : ARMv7   Processor" gives cpu_model → "ARMv7 Processor". A repeated key, such
     * as one listed per core, keeps its last value. Text after a second colon is dropped.
     */
    public static Map<String, String> getCPUInfo() throws IOException {
        Map<String, String> cpuInfo = new HashMap<>();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        String line;

        while ((line = reader.readLine()) != null) {
            String[] data = line.split(":");
            if (data.length > 1) {
                String key = data[0].trim().replace(" ", "_");
                if (key.equals("model_name")) {
                    key = "cpu_model";
                }
                String value = data[1].trim();
                if (key.equals("cpu_model")) {
                    value = value.replaceAll("\\s+", " ");
                }
                cpuInfo.put(key, value);
            }
        }
        reader.close();
        return cpuInfo;
    }

    public static String queryMyDevice(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is off, which callers can tell apart from an empty string.
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        intToIp(info.getIpAddress());
        String mac = info.getMacAddress();
        // An empty MAC, or one containing ":00:00", triggers the interface scan. If that scan also
        // finds nothing, the Wi-Fi value is kept.
        if (TextUtils.isEmpty(mac) || mac.contains(":00:00")) {
            String localMac = getMacAddress();
            if (!TextUtils.isEmpty(localMac)) {
                mac = localMac;
            }
        }
        return mac;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Formats each interface's hardware address as uppercase hex pairs joined by colons and logs
     * it. Only wlan0's address is returned; if no wlan0 is found, the result is an empty string.
     */
    private static String getMacAddress() {

        try {
            // List all network interfaces
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] mac = networkInterface.getHardwareAddress();

                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte aMac : mac) {
                    // For a byte argument, %02X prints the unsigned value, so -1 becomes "FF:".
                    builder.append(String.format("%02X:", aMac));
                }

                // Strips the trailing colon, so bytes 0x0A and 0xFF give "0A:FF".
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }

                String macAddress = builder.toString();
                Log.d("mac", "interfaceName=" + networkInterface.getName() + ", mac=" + macAddress);
                if(TextUtils.equals(networkInterface.getName(), "wlan0")){
                    return macAddress;
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "";
    }
}
