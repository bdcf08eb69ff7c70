/*
 * Holds a fixed table of share platforms keyed by platform name, each entry a map of an integer
 * code, an icon drawable and a title string read from resources, with the names also kept in
 * insertion order. Lookups run name to code, name to entry and code to name, the last by scanning
 * every entry. getPlatformByCode then asks ShareSDK for the platform object using the stored
 * context.
 */
package com.torrovia.base.classes;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.torrovia.hybridcore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SocialPlatformMap {
	private HashMap<String,HashMap<String,Object>> maps = new HashMap<String,HashMap<String,Object>>();
	/**
	 * Keeps the order items were added in, since HashMap iteration order is unspecified;
	 * SocialShareDialog lists platforms in this order.
	 */
	private List<String> names = new ArrayList<String>();
	private Context context;
	public SocialPlatformMap(Context context){
		// The context must be set before the addItem calls, because the resource overload reads
		// titles through it.
		this.context = context;
		addItem("SinaWeibo", 1, R.drawable.ssdk_oks_skyblue_logo_sinaweibo_checked,R.string.ssdk_sinaweibo);
		addItem("QZone", 6, R.drawable.ssdk_oks_skyblue_logo_qzone_checked,R.string.ssdk_qzone);
		addItem("Wechat", 997, R.drawable.ssdk_oks_skyblue_logo_wechat_checked,R.string.ssdk_wechat);
		addItem("WechatMoments", 23, R.drawable.ssdk_oks_skyblue_logo_wechatmoments_checked,R.string.ssdk_wechatmoments);
		addItem("QQ", 998, R.drawable.ssdk_oks_skyblue_logo_qq_checked,R.string.ssdk_qq);
		
		addItem("TencentWeibo", 2, R.drawable.ssdk_oks_skyblue_logo_tencentweibo_checked,R.string.ssdk_tencentweibo);
		addItem("Douban", 5, R.drawable.ssdk_oks_skyblue_logo_douban_checked,R.string.ssdk_douban);
		addItem("Renren", 7, R.drawable.ssdk_oks_skyblue_logo_renren_checked,R.string.ssdk_renren);
		addItem("KaiXin", 8, R.drawable.ssdk_oks_skyblue_logo_kaixin_checked,R.string.ssdk_kaixin);
		addItem("ShortMessage", 19, R.drawable.ssdk_oks_skyblue_logo_shortmessage_checked,R.string.ssdk_shortmessage);
		addItem("WechatFavorite", 37, R.drawable.ssdk_oks_skyblue_logo_wechatfavorite_checked,R.string.ssdk_wechatfavorite);
	}
	
	public int getPlatformCode(Platform plat){
		return getPlatformCode(plat.getName());
	}
	
	public int getPlatformCode(String platName){
		HashMap<String,Object> mp = maps.get(platName);
		if(mp!=null){
			// Unknown names return 0, a code no entry uses.
			return (Integer) mp.get("code");
		}

		return 0;
	}
	
	public HashMap<String,Object> getPlatformMap(String platName){
		return maps.get(platName);
	}
	
	public HashMap<String,Object> getPlatformMap(Platform plat){
		return maps.get(plat.getName());
	}
	
	/**
	 * Returns the first key whose code matches, or null; all codes added in the constructor
	 * differ, so the scan order does not change the result.
	 */
	public String getPlatformNameByCode(int code){
		Set<String> keys = maps.keySet();
		Iterator<String> ks = keys.iterator();
		while(ks.hasNext()){
			String k = ks.next();
			int val = Integer.valueOf(maps.get(k).get("code").toString());
			if(val==code){
				return k;
			}
		}
		return null;
	}
	
	public Platform getPlatformByCode(int code){
		String platformName = getPlatformNameByCode(code);
		if(platformName!=null){
			return ShareSDK.getPlatform(context, platformName);
		}else{
			return null;
		}
	}
	
	/**
	 * Both getters hand out the internal collections, so changes a caller makes affect later
	 * lookups.
	 */
	public HashMap<String, HashMap<String, Object>> getMaps() {
		return maps;
	}

	public List<String> getNames() {
		return names;
	}
	
	
	/**
	 * A repeated key would replace the entry in maps but append the name to names a second time.
	 */
	private void addItem(String platformNameKey,int code,int iconRes,String name){
		
		HashMap<String,Object> mp = new HashMap<String,Object>();
		mp.put("code", code);
		mp.put("icon", iconRes);
		mp.put("title",name );
		maps.put(platformNameKey, mp);
		names.add(platformNameKey);
	}
	
	
	private void addItem(String platformNameKey,int code,int iconRes,int res){
		addItem(platformNameKey,code,iconRes, context.getString(res));
	}
	

}
