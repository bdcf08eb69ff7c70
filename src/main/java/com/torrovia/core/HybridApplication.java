/*
 * Application base that sets the static DEBUG flag from whether the APK is debuggable and creates
 * the EasyFile and KVStorage singletons at startup. It also tracks whether any activity is
 * visible: the static isBackground flag follows a count of started activities, and changes are
 * posted on the default EventBus under the tag app_active_state_change, with true meaning the app
 * is active.
 */
package com.torrovia.core;

import android.app.Activity;
import android.os.Bundle;

import com.torrovia.core.utils.EasyFile;
import com.torrovia.core.utils.KVStorage;
import com.torrovia.core.utils.UtilsHelper;

import org.simple.eventbus.EventBus;
import org.xwalk.core.XWalkApplication;

public class HybridApplication extends XWalkApplication {

    public static boolean DEBUG = false;
    public static boolean isBackground = true;
    /**
     * Counts activities that have started but not stopped. The app is marked as in the background
     * only when a stop brings this count to zero.
     */
    private int mActivityCount;

    @Override
    public void onCreate() {
        super.onCreate();

        DEBUG = UtilsHelper.isApkDebugable(this, getPackageName());

        EasyFile.getInstance(this);
        KVStorage.getInstance(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount ++;
                isBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isBackground = false;
                // Posts true (the negation of isBackground) on every resume, so subscribers can
                // receive repeated active notices while the app is already in front.
                EventBus.getDefault().post(!isBackground, "app_active_state_change");
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount --;
                if(mActivityCount == 0){
                    isBackground = true;
                    EventBus.getDefault().post(!isBackground, "app_active_state_change");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
