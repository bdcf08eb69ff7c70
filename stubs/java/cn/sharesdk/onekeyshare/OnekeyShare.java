// Stand-in for ShareSDK's OnekeyShare panel: show() lists the platforms not hidden; choosing one runs
// the customize callback, then shares there.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private final List<String> hidden = new ArrayList<>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /**
     * Empty here; in ShareSDK this makes authorization skip the installed client app and use the
     * web login instead.
     */
    public void disableSSOWhenAuthorize() {
    }

    /**
     * Empty here; in ShareSDK this makes the share panel open as a dialog.
     */
    public void setDialogMode() {
    }

    public void setTitle(String v) { params.put("title", v); }
    public void setTitleUrl(String v) { params.put("titleUrl", v); }
    public void setText(String v) { params.put("text", v); }
    public void setImagePath(String v) { params.put("imagePath", v); }
    public void setImageUrl(String v) { params.put("imageUrl", v); }
    public void setUrl(String v) { params.put("url", v); }
    public void setSite(String v) { params.put("site", v); }
    public void setSiteUrl(String v) { params.put("siteUrl", v); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback c) {
        customizeCallback = c;
    }

    public void setCallback(PlatformActionListener c) {
        callback = c;
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        final List<Platform> shown = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (Platform p : ShareSDK.getPlatformList()) {
            if (!hidden.contains(p.getName())) {
                shown.add(p);
                int id = context.getResources().getIdentifier("ssdk_" + p.getName().toLowerCase(), "string", context.getPackageName());
                labels.add(id == 0 ? p.getName() : context.getString(id));
            }
        }
        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform p = shown.get(which);
                        Platform.ShareParams sp = new Platform.ShareParams(params);
                        if (customizeCallback != null) {
                            customizeCallback.onShare(p, sp);
                        }
                        p.setPlatformActionListener(callback);
                        p.share(sp);
                    }
                }).show();
    }
}
