/*
 * Shows the scanned string from the result extra, or a fallback message when the extra is absent.
 * A button copies the displayed text to the clipboard and confirms with a toast. The button takes
 * the theme's primary and text colors when they are nonzero.
 */
package com.torrovia.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.core.utils.ThemeUtils;
import com.torrovia.core.utils.UtilsHelper;
import com.torrovia.hybridcore.R;

public class QResultActivity extends BaseActivity {

	private TextView qr_result_textView;
	private Button qr_result_copy;

	@Override
	public void setContentRootView() {
		setContentView(R.layout.activity_qresult);
		// Views are looked up right after setContentView so initWidget can use them.
		qr_result_textView = (TextView) findViewById(R.id.qr_result_textView);
		qr_result_copy = (Button) findViewById(R.id.qr_result_copy);
		if (ThemeUtils.getColorPrimary() != 0) {
			qr_result_copy.setBackgroundColor(ThemeUtils.getColorPrimary());
		}
		if (ThemeUtils.getTextColor() != 0) {
			qr_result_copy.setTextColor(ThemeUtils.getTextColor());
		}
	}

	@Override
	public void initWidget() {
		// The base initWidget runs first so the header views exist before setTitle fills the title
		// and wires the back button.
		super.initWidget();
		setTitle("扫描结果");
		qr_result_textView.setMovementMethod(ScrollingMovementMethod
				.getInstance());

		String result = getIntent().getStringExtra("result");
		if (result == null) {
			result = "扫码结果错误！";
		}
		qr_result_textView.setText(result);

		qr_result_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilsHelper.copyToClipboard(QResultActivity.this,
						qr_result_textView.getText().toString());
				Toast.makeText(QResultActivity.this, "内容已复制",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
