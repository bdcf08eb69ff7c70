/*
 * Plain data holder for one recorded position: the user id, latitude, longitude and an upload
 * status.
 */
package com.torrovia.maosui.common;

/**
 * 一条用户位置记录（LocationDatabaseHelper 存取）。
 */
public class LocalLocation {
    /**
     * Stays 0 when no user id is known.
     */
    private int userId;
    /**
     * Degrees as taken from the location fix.
     */
    private double lat;
    private double lng;
    private String pushStatus; // N - 没有上传，Y - 上传成功。

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }
}
