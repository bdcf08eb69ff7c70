// Stand-in for ShareSDK's PlatformDb: a platform's stored sign-in record, empty since nobody signs in.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() { return null; }
    public String getUserName() { return null; }
    public String getUserGender() { return null; }
    public String getUserIcon() { return null; }
    public String getToken() { return null; }
    public String getTokenSecret() { return null; }
}
