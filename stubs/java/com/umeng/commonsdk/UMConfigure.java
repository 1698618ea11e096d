/*
 * Stand-in for Umeng's common SDK (not served here): only the call the app makes.
 */
package com.umeng.commonsdk;

public class UMConfigure {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
