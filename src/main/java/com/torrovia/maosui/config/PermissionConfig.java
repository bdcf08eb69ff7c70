/*
 * Distinct integer codes for Android permissions, running from BASE_VALUE_PERMISSION at 1 up to
 * 10; none of the code here maps a code to a permission string.
 */
package com.torrovia.maosui.config;

public class PermissionConfig {
    /**
     * This is the lowest code, and each constant below takes the next integer, so a new permission
     * keeps codes distinct by taking 11.
     */
    public static final int BASE_VALUE_PERMISSION = 1;
    // 麦穗应用权限。
    public static final int PERMISSION_RECORD_AUDIO = 2;
    public static final int PERMISSION_CAMERA = 3;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 4;
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 5;
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 6;
    public static final int PERMISSION_ACCESS_NETWORK_STATE = 7;
    public static final int PERMISSION_ACCESS_WIFI_STATE = 8;
    public static final int PERMISSION_CHANGE_WIFI_STATE = 9;
    public static final int PERMISSION_ACCOUNT_MANAGER = 10;
}
