/*
 * Holds one-letter string codes, one each for Wi-Fi, exhibitor, product, person and check-in.
 */
package com.zenvovio.afmass.common;

public class Chokoa {
    public static final String CODE_WIFI = "W";
    public static final String CODE_EXHIBITOR = "E";
    public static final String CODE_PRODUCT = "P";
    public static final String CODE_PERSON = "M";
    public static final String CODE_CHECK_IN = "S";
}
