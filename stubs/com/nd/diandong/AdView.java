// Stand-in for the DianDong ad SDK, which can't be had: a banner that flips between two placeholder ads
// and asks the SDK for its ad by id.
package com.nd.diandong;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class AdView extends ViewFlipper {
	public boolean isRotating = true;
	public long switchInterval = 30000;
	public long lastSwitchTime = 0;
	AdViewHandler handler;

	public AdView(Context context, int id) {
		super(context);
		setId(id);
		addView(placeholder(context, 0xFFC62828));
		addView(placeholder(context, 0xFF00838F));
		handler = new AdViewHandler(this);
		handler.sendEmptyMessage(2);
		handler.sendMessageDelayed(handler.obtainMessage(1), switchInterval);
	}

	private TextView placeholder(Context context, int color) {
		TextView ad = new TextView(context);
		ad.setText("广告");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(color);
		ad.setMinHeight(48);
		return ad;
	}
}
