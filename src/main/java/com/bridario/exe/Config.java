package com.bridario.exe;

/**
 * Tenant settings shared by the native screens.
 */
public class Config {
    /** The tenant's navigation bar colour ("#RRGGBB"); null keeps each screen's default colour. */
    public static String navigationColor = null;
}
