package net.bradadex.program.maopao.common;

public class Global {

    /**
     * Base of the plank server's API, without a trailing slash.
     */
    public static final String HOST = "http://api.plank.example";
}
