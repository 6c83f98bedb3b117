/*
 * Holds app-wide constants; here a single request code number.
 */
package com.valratro.fivexdesigns.utils;

public class Constants {
    public static final int PERMISSION_REQUEST_CODE = 101;
}
