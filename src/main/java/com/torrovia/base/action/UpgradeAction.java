/*
 * Exposes two upgrade calls to the hybrid layer. The check call runs UpgradeManger's upgrade check
 * and answers the caller only through the nativeUpgrade callback. The getCurrentVersionCode call
 * replies at once with the web app version code read through SplashUpgradeUtils.
 */
package com.torrovia.base.action;

import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;
import com.torrovia.upgradesplash.SplashUpgradeUtils;
import com.torrovia.upgradesplash.UpgradeManger;

/**
 * UpgradeAction
 */
@SuppressWarnings("unused")
public class UpgradeAction extends Action {
    public void check(WRequest request, final WResponse response) {
        UpgradeManger upgradeManger = new UpgradeManger(activity);
        // The progress and download-complete callbacks are empty, so the caller never hears about
        // them.
        upgradeManger.checkUpgrade(new UpgradeManger.UpgradeListener() {
            @Override
            public boolean newVersionCallback(boolean isNewVersion) {
                // 默认自己处理更新
                return true;
            }

            @Override
            public void checkUpgradeDownloadComplete(Object versionInfo) {

            }

            @Override
            public void nativeUpgrade(Object params) {
                // A null payload means there is no update and is sent as an error. Any other
                // payload is passed to success unchanged.
                if (params == null) {
                    response.error("暂无更新");
                } else {
                    response.success(params);
                }
            }

            @Override
            public void upgradeProgress(int progress) {

            }
        });
    }

    /**
     * 当前webapp版本
     */
    public void getCurrentVersionCode(WRequest request, WResponse response) {
        int verCode = SplashUpgradeUtils.getWebAppVersionCode(this.activity);
        response.success(verCode);
    }

}
