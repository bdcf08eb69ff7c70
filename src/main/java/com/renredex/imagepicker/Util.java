/*
 * Converts dp to pixels by delegating to UtilsHelper.
 */
package com.renredex.imagepicker;

import android.content.Context;

import com.torrovia.core.utils.UtilsHelper;

public class Util {
    public static int dp2px(Context context, int dp) {
        return UtilsHelper.dip2px(context, dp);
    }
}
