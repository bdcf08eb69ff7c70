// Stand-in for a ShareSDK platform: signs nobody in, so authorize, showUser and listFriend report
// onError, no account is ever valid and there is none to remove; share reports onComplete with
// action 9 (share).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private final String name;
    private final int id;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which sends the content to the platform before reporting, this stub sends
     * nothing.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, 9, new HashMap<String, Object>());
        }
    }

    public void authorize() {
        fail(1);
    }

    public void showUser(String account) {
        fail(8);
    }

    public void listFriend(int count, int page, String account) {
        fail(2);
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, new Throwable(name + " 未授权"));
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> map;

        public ShareParams() {
            this(new HashMap<String, Object>());
        }

        public ShareParams(HashMap<String, Object> params) {
            map = new HashMap<>(params);
        }

        private String get(String key) {
            Object v = map.get(key);
            return v == null ? null : v.toString();
        }

        public void setTitle(String v) { map.put("title", v); }
        public String getTitle() { return get("title"); }
        public void setTitleUrl(String v) { map.put("titleUrl", v); }
        public void setText(String v) { map.put("text", v); }
        public String getText() { return get("text"); }
        public void setImagePath(String v) { map.put("imagePath", v); }
        public String getImagePath() { return get("imagePath"); }
        public void setImageUrl(String v) { map.put("imageUrl", v); }
        public String getImageUrl() { return get("imageUrl"); }
        public void setUrl(String v) { map.put("url", v); }
        public String getUrl() { return get("url"); }
        public void setSite(String v) { map.put("site", v); }
        public String getMusicUrl() { return get("musicUrl"); }
        public void setShareType(int v) { map.put("shareType", v); }
    }
}
