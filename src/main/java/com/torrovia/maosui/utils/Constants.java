/*
 * Shared timing values and service class names for the location upload and watcher services. All
 * times are int milliseconds, for example 10 * 1000 = 10000 ms.
 */
package com.torrovia.maosui.utils;

public class Constants {
    // 上传地址的服务请求时间间隔
    public static final int ELAPSED_TIME = 10 * 1000;
    /**
     * This is two minutes, 2 * 60 * 1000 = 120000 ms, the same value as
     * BROADCAST_ELAPSED_TIME_DELAY.
     */
    public static final int ELAPSED_TIME_DELAY = 2 * 60 * 1000;
    // 地址上传的服务被接触绑定后，每120s播报一次.
    public static final int BROADCAST_ELAPSED_TIME_DELAY = 2 * 60 * 1000;
    // 观察者服务被杀掉后重启的次数
    public static final int RETRIVE_SERVICE_COUNT = 50;
    // 地址上传服务名称
    public static final String POI_SERVICE = "com.torrovia.maosui.service.LocationService";
    /**
     * Built as the upload service's class name followed by the suffix .action.
     */
    public static final String POI_SERVICE_ACTION = "com.torrovia.maosui.service.LocationService.action";
    // 观察者服务名称
    public static final String WORKER_SERVICE = "com.torrovia.maosui.service.WorkService";
}
