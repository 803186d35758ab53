// Stand-in for the cooguo video ad SDK, which can't be had: a plain placeholder "video" that
// starts at once and ends when its length is up.
package com.cooguo.advideo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class VideoAdsView extends TextView {
	/** Length of the placeholder video in seconds. */
	public static final int LENGTH = 15;
	VideoAdsListener mListener = null;

	public VideoAdsView(Context context) {
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF6A1B9A);
	}

	public void setVideoWidth(int width) {
		setWidth(width);
	}

	public void setVideoAdsListener(VideoAdsListener listener) {
		mListener = listener;
	}

	public void requestVideoAd() {
		mListener.onStartPlay(LENGTH);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mListener.onPlayedCompleted();
			}
		}, LENGTH * 1000);
	}
}
