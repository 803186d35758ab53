/*
 * Shows one TextView whose text cycles through the base text followed by zero to three dots,
 * advancing one step per interval while the view is attached to a window. Attaching schedules the
 * first tick, and each tick reschedules itself on the same Handler. Detaching removes the pending
 * tick, so the cycle stops with the view.
 */
package com.talvizo;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A line of text that, while shown, grows a dot every interval ms, up to three dots, then starts
 * again.
 */
public class LoadingLayout extends LinearLayout {
	TextView mTextView=null;
	String mText;
	int mInterval;
	int mDots=0;
	Handler mHandler=new Handler();
	Runnable mTick=new Runnable() {
		public void run() {
			// mDots runs 1, 2, 3, 0, 1 and so on. With a base text "Loading", the view shows
			// "Loading.", "Loading..", "Loading..." and then "Loading" again.
			mDots=(mDots+1)%4;
			String text=mText;
			for (int i=0;i<mDots;i++){
				text+=".";
			}
			mTextView.setText(text);
			mHandler.postDelayed(this, mInterval);
		}
	};

	public LoadingLayout(Context ctx,String text,int interval){
		super(ctx);
		mText=text;
		mInterval=interval;
		mTextView=new TextView(ctx);
		mTextView.setText(text);
		addView(mTextView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.postDelayed(mTick, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	public TextView getLoadingTextView(){
		return mTextView;
	}
}
