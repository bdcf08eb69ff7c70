/*
 * Shows an AlertDialog whose window content is replaced by a grid of share platforms and a cancel
 * button. The content is built once, on the first show() and after the dialog is shown; later
 * calls only reshow it. Grid rows follow SocialPlatformMap's names order, so a clicked position
 * indexes straight back into names.
 */
package com.torrovia.base.classes;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.torrovia.hybridcore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialShareDialog {
	private GridView gridView;
	private Context context;
	private AlertDialog dialog;
	private RelativeLayout cancelButton;
	private SimpleAdapter saImageItems;
	private List<String> names;
	public SocialShareDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
	}

	public void show() {
		dialog.show();
		// gridView stays set after the first build, so views, listeners and the adapter are
		// created only once.
		if (gridView == null) {
			//注意此处要放在show之后 否则会报findView空指针
			Window window = dialog.getWindow();
			window.setContentView(R.layout.social_share_dialog);
			gridView = (GridView) window.findViewById(R.id.share_gridView);
			gridView.setVerticalScrollBarEnabled(false);
			cancelButton = (RelativeLayout)window.findViewById(R.id.share_cancel );
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The share parameters are filled with fixed title, link, text and image
					// values; the click then toasts the platform key at that position.
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle("\u6d4b\u8bd5\u5206\u4eab\u7684\u6807\u9898");
					sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
					sp.setText("\u6d4b\u8bd5\u5206\u4eab\u7684\u6587\u672c");
					sp.setImageUrl("http://f1.sharesdk.cn/imgs/2014/05/21/oESpJ78_533x800.jpg");
					
					if(names!=null){
						String platName = names.get(position);
						Toast.makeText(context,"\u60a8\u70b9\u4e2d\u4e86 "+platName, Toast.LENGTH_LONG).show();
					}

				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});
			
			// Each row maps ItemImage to the icon resource id and ItemText to the title, which the
			// adapter binds to imageView1 and textView1.
			List<HashMap<String, Object>> shareList = new ArrayList<HashMap<String, Object>>();
			
			SocialPlatformMap spm = new SocialPlatformMap(context);
			HashMap<String, HashMap<String, Object>> spMap = spm.getMaps();
			 names = spm.getNames();
			 for (String name : names) {
					HashMap<String, Object> mp = new HashMap<String, Object>();
					mp.put("ItemImage",spMap.get(name).get("icon") );
					mp.put("ItemText", spMap.get(name).get("title"));
					shareList.add(mp);

				}
			
			saImageItems = new SimpleAdapter(context, shareList,
					R.layout.social_share_item, new String[] { "ItemImage",
							"ItemText" }, new int[] { R.id.imageView1,
							R.id.textView1 });

			gridView.setAdapter(saImageItems);
		}
		

	}
	
	/**
	 * Hides the dialog without discarding the built views, so a later show() reuses them.
	 */
	public void dismiss(){
		dialog.dismiss();
	}

}
