// Stand-in for the author's local ad banner (com.ui.localAdView): a plain placeholder ad.
package com.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class localAdView extends TextView {
	public localAdView(Context context, int width, int height, boolean isTop) {
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1565C0);
		setMinHeight(48);
	}
}
