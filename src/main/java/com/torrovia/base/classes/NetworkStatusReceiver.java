/*
 * On each broadcast it receives, it collects the network information map from UtilsHelper and
 * posts it to the network-status event bus under the "networkChanged" tag.
 */
package com.torrovia.base.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.core.utils.UtilsHelper;

import java.util.HashMap;

public class NetworkStatusReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		HashMap<String,Object> map = UtilsHelper.getNetworkInfo(context);
		EventBusHelper.getNetworkStatusBus().post(map,"networkChanged");
		
	}

}
