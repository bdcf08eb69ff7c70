package com.torrovia.upgradesplash;

import org.json.JSONObject;

/**
 * 一个启动页: image (http 地址, 下载到 files/splash/; 否则为 assets 中的路径), url (点击图片打开),
 * time (倒计时秒数), start / end (显示的日期 yyyy-MM-dd, 可省略).
 */
public class SplashItem {
    private final JSONObject json;

    public SplashItem(JSONObject json) {
        this.json = json;
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public String getImage() {
        return json.optString("image");
    }

    public int getTime() {
        return json.optInt("time", 3);
    }

    /** 今天 (yyyy-MM-dd) 是否在 start 与 end 之间 */
    public boolean isDue(String today) {
        return today.compareTo(json.optString("start")) >= 0 && today.compareTo(json.optString("end", "9")) <= 0;
    }
}
