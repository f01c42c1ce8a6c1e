/*
 * Turns a "latitude,longitude" string into two doubles, with spaces around each part allowed.
 * parse returns null for null input, for any count of comma-split parts other than two, and for a
 * part that is not a number.
 */
package net.bradadex.program.maopao.maopao.item;

/**
 * A maopao's place as the server stores it in "coord": "latitude,longitude".
 */
public class LocationCoord {
    public double latitude;
    public double longitude;

    public LocationCoord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LocationCoord parse(String coord) {
        if (coord == null) {
            return null;
        }
        // "1," splits to one part, because split drops trailing empty strings, so it gives null.
        // ",1" splits to two parts, but parsing "" throws, so it also gives null.
        String[] parts = coord.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LocationCoord(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
