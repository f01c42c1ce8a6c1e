package com.echo.workout.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Global {
    /**
     * True when the file starts with the GIF signature; false when it is not one or cannot be
     * read.
     */
    public static boolean isGif(String path) {
        byte[] header = new byte[3];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(header) == 3 && "GIF".equals(new String(header, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }
}
