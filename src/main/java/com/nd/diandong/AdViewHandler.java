/*
 * Runs ad view actions on the looper of the thread that creates it: what 1 rotates ads in a
 * self-repeating loop, and what 2 requests an ad for the view's id.
 */
package com.nd.diandong;

import android.os.Handler;
import android.os.Message;

final class AdViewHandler extends Handler {

	private AdView adView;
	
	AdViewHandler(AdView adView){
		super();
		this.adView = adView;
	}
	

	@Override
	public final void handleMessage(Message message) {
		
		switch(message.what) {
			case 1:
					// Once isRotating is false, no new message is posted, so the rotation loop
					// ends.
					if(adView.isRotating){
						adView.showNext();
						sendMessageDelayed(obtainMessage(1), adView.switchInterval);
						adView.lastSwitchTime = System.currentTimeMillis();
					}
				break;
			case 2:
				DianDongPlatform.AD_MANAGER.requestAdvById( adView.getId());
				break;
		}
	}

}
