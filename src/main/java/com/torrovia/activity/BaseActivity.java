/*
 * Base screen that removes the window title, themes a header, toggles a status-bar filler block
 * and holds an XWalk activity delegate. Subclasses supply their layout through setContentRootView,
 * which setRootView calls after requesting no title. initComponents runs from initWidget and again
 * when the delegate reports XWalk ready. Each run finds the header views, applies nonzero theme
 * colors and waits one layout pass to decide whether the filler block shows. Cancelling the XWalk
 * setup finishes the activity.
 */
package com.torrovia.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrovia.core.utils.DensityUtil;
import com.torrovia.core.utils.ThemeUtils;
import com.torrovia.hybridcore.R;

import org.kymjs.kjframe.KJActivity;
import org.xwalk.core.XWalkActivityDelegate;

public abstract class BaseActivity extends KJActivity {

	/**
	 * 顶部标题栏
	 */
	private TextView titleView;
	private ImageButton imageButton;
	private View transitionStatusBarBlock;

	// headview
	private View relativeLayout;

	private XWalkActivityDelegate mActivityDelegate;
	/**
	 * 导航栏原色（主色），integer with bits ARGB
	 * 0xAARRGGBB-透明度（alpha），红色（Red），绿色（Green），蓝色（Blue）
	 * 取值都是[00-FF]以十六进制表示
	 */
	protected int primaryColor;

	/**
	 * 文字的颜色
	 */
	protected int textColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消时关闭当前页面
		Runnable cancelCommand = new Runnable() {
			@Override
			public void run() {
				aty.finish();
			}
		};
		// XWalk 就绪后初始化界面
		Runnable completeCommand = new Runnable() {
			@Override
			public void run() {
				onXWalkReady();
				initComponents();
			}
		};
		// The delegate runs completeCommand when XWalk is ready and cancelCommand if setup is
		// cancelled; onResume forwards to it.
		mActivityDelegate = new XWalkActivityDelegate(this, cancelCommand,
				completeCommand);
	}

	@Override
	public void setRootView() {
		// Must come before setContentView inside setContentRootView, because window features
		// cannot be requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentRootView();
	}

	public abstract void setContentRootView();

	@Override
	public void initWidget() {
		super.initWidget();
		initComponents();
	}

	public void initComponents() {

		titleView = ((TextView) findViewById(R.id.header_title_text));
		transitionStatusBarBlock = findViewById(R.id.transitionStatusBarBlock);
		relativeLayout = findViewById(R.id.relativeLayout);
		// 改变导航栏和文字的颜色
		int primaryColor = ThemeUtils.getColorPrimary();
		int textColor = ThemeUtils.getTextColor();
		// A zero color is treated as unset and leaves the layout's own colors in place.
		if (primaryColor != 0) {
			if (transitionStatusBarBlock != null) {
				transitionStatusBarBlock.setBackgroundColor(primaryColor);
			}
			if (relativeLayout != null) {
				relativeLayout.setBackgroundColor(primaryColor);
			}
		}
		if (textColor != 0) {
			if (titleView != null) {
				titleView.setTextColor(textColor);
			}
		}

		// fill_parent的全屏判断
		final View rootView = getRootView();
		if (rootView != null) {
			// Waits for a global layout so the root view has its real size before the full-screen
			// check.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// The listener removes itself on first call, so the check runs once
							// per initComponents run; the removal method was renamed in API 16.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								rootView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								rootView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
							transitionStatusBar(DensityUtil.isViewFullScreen(aty,rootView));
						}
					});
		}

	}

	protected void transitionStatusBar(boolean hide) {
		if (transitionStatusBarBlock != null) {
			ActionBar actionBar = getActionBar();
			// The filler shows only for a full-screen root with no action bar on API 19 or later;
			// in every other case it is gone.
			if (hide && actionBar == null
					&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				transitionStatusBarBlock.setVisibility(View.VISIBLE);
			} else {
				transitionStatusBarBlock.setVisibility(View.GONE);
			}
		}
	}

	// 隐藏默认的头部UI
	public void hideHeader() {
		// The try covers layouts without the relativeLayout header, where the field is null.
		try {
			relativeLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHeader() {
		// Unlike hideHeader, this has no guard, so the layout must contain relativeLayout.
		relativeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleView != null) {
			titleView.setText(title);
		}
		// Wires the back button on each title change; the first call does the lookup.
		openHeaderBackButton();
	}

	public void openHeaderBackButton() {
		// The button is looked up and wired only once, and the layout must contain
		// header_back_btn.
		if (imageButton == null) {
			imageButton = ((ImageButton) findViewById(R.id.header_back_btn));
			imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					aty.finish();
				}
			});
		}
	}

	public View getRootView() {
		View view = null;
		try {
			// The first child of the content frame is the subclass's inflated root; null is
			// returned if the lookup throws.
			view = ((ViewGroup) findViewById(android.R.id.content))
					.getChildAt(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityDelegate.onResume();
	}

	public boolean isXWalkReady() {
		return mActivityDelegate.isXWalkReady();
	}

	public boolean isSharedMode() {
		return mActivityDelegate.isSharedMode();
	}

	protected void onXWalkReady() {
	};
}
