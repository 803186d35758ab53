/*
 * Process-wide singleton that gathers the app's ad and point logic around one stored Activity.
 * Points come from OfferWall and are read, shown in a registered TextView, or spent for a month
 * without ads; NotifyPoint and InitAdKuguo compare second-timestamps saved in preferences
 * ("lastshownotify", "lastclick") to decide on an update prompt or a welcome notice. CreateVideoAd
 * shows a video ad on every Nth opening, and the listener, IsPlaying and getPlayDelay share the
 * mbIsPlay, mnPlayBegin and mDuration fields that track one playback.
 */
package com.talvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.MyCoder;
import com.base.umengutility;
import com.cooguo.advideo.VideoAdsListener;
import com.cooguo.advideo.VideoAdsManager;
import com.cooguo.advideo.VideoAdsView;
import com.nd.diandong.AdView;
import com.nd.diandong.DianDongPlatform;
import com.offerwall.OfferWall;
import com.wxcs.utility;

public class YoumiAd {
	/**
	 * Price in points of one month without ads, checked and spent by OneMonthFree.
	 */
	final int pointtofree=50;
	Activity mActivity=null;
	Handler mHandler=null;
	boolean mbNoNeedDestroy=false;
	
	View mPointView=null;
	ViewGroup  mAdVideoRoot=null;
	VideoAdsView mVideo=null;
	int mOpenCount=0;
	/**
	 * Opening interval for CreateVideoAd; -1 until first read from preferences.
	 */
	int mnmaxInterver=-1;
	static YoumiAd _instance=null;
	public static YoumiAd instance()
	{
		  // Created on the first call and reused afterwards, so every caller shares the fields
		  // below.
		  if (_instance == null)
		  {
			  _instance = new YoumiAd();
		  }
		  return _instance;
	}
	
	
	public YoumiAd(){
		
	}
	
	/**
	 * Unlike InitAd, this replaces the stored activity and handler even when one is already set.
	 */
	public void setContext(Activity ctx,Handler handler){
		mActivity=ctx;
		mHandler= handler;
	}
	/**
	 * Returns true only when the update dialog was shown; timestamps are whole seconds.
	 */
	public boolean NotifyPoint(){
		boolean ret=false;
		if ( mActivity!=null){
			int mCurTime = ( int )(System.currentTimeMillis( ) / 1000);
			// With no saved time the quiet period starts now, and is saved so that it can end.
			int nLastShow=utility.Instance().getIntPreferencesValue(mActivity, "lastshownotify", mCurTime);
			if (nLastShow==mCurTime){
				utility.Instance().SaveIntPreference(mActivity, "lastshownotify", mCurTime);
			}
			if (utility.DEBUG_MODE<2){
				Toast.makeText(mActivity,"lastshownotify="+umengutility.instance().mNormalNotifyTime,Toast.LENGTH_LONG).show();
			}
			
			// Stays quiet while the last prompt is recent: under mNormalNotifyTime seconds, or
			// under 172800 seconds (two days) once getFreeCitys exceeds 5; e.g. with 6 free cities
			// a prompt 100000 s ago still counts as recent. Math.abs treats a clock set backwards
			// like elapsed time.
			if ((MyCoder.instance().getFreeCitys(mActivity) > 5 && Math.abs(mCurTime-nLastShow)<172800)|| (Math.abs(mCurTime-nLastShow)<umengutility.instance().mNormalNotifyTime)){
				
			}else
				if (!MyCoder.instance().isKeyValid(mActivity)){
					final String strUpdateUrl= umengutility.instance().getUpdateUrl();
					
					if ( ( strUpdateUrl!=null && strUpdateUrl.contains("http://"))){
						
						new AlertDialog.Builder(mActivity)
			
						.setTitle( "提示")
						.setMessage(  "最新版本可以积分免广告，是否马上下载升级？")
						.setNegativeButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
											// The stored activity is checked again at click time,
											// since the dialog can be answered after the field
											// changes.
											if (mActivity!=null){
												Intent intent = new Intent();
											    intent.setAction("android.intent.action.VIEW");
											    Uri content_url = Uri.parse(strUpdateUrl);
											    intent.setData(content_url);
											    mActivity.startActivity(intent);
											}
									}
								}
							).setPositiveButton(
								"以后再说",
								null
							)
							.show();
						// Saved again when the dialog is shown, so the quiet period counts from the
						// last prompt.
						utility.Instance().SaveIntPreference(mActivity, "lastshownotify", mCurTime);
						ret=true;
					}
				}
		}
		
		return ret;
	}
	

	/**
	 * ctx is stored only when no activity is held yet; later calls keep the first one, though ctx
	 * still selects the VideoAdsManager. InitAdKuguo and NotifyPoint then run against the stored
	 * activity.
	 */
	public void InitAd(Activity ctx,Handler handler){
		if (mActivity==null){
			mActivity=ctx;	
			mHandler=handler;
		}
		
		
		
		VideoAdsManager manager = VideoAdsManager.getInstance(ctx);
        if (manager != null) {
            manager.setCooId("YOUR_COO_ID");
         
        }
        InitAdKuguo();
        NotifyPoint();
	}

	void showwapsNotity(int npoint){
		
	}
	public void CleanAd(){
		
	}
	public void getPoint(){
		if (mActivity!=null){
			OfferWall.showOffers(mActivity);
		}
	}
	
	/**
	 * Returns 0 without an activity; the balance is read before the offer wall opens, so it
	 * excludes anything earned there.
	 */
	int getYoumiPoint(boolean bIsShow){
		int point=0;
		if (mActivity!=null){
			point=OfferWall.getPoints(mActivity);
			if (bIsShow){
				OfferWall.showOffers(mActivity);
			}
		}
		return point;
	}
	public void savePoint(){
		
	}

	/**
	 * Spends pointtofree points for a month without ads. It makes no key, so MyCoder still refuses.
	 */
	public int  OneMonthFree(){
			// Returns 1 only after spendPoints succeeds; too few points, e.g. 30 against 50, shows
			// "需要50积分，当前积分30" and returns 0, as does a refused spend.
			int ret=0;
			int point=getYoumiPoint(false);
			if (point<pointtofree){
				showMessageBox("提示","需要"+pointtofree+"积分，当前积分"+point+"，请先赚取积分。");
			}else if (OfferWall.spendPoints(mActivity, pointtofree)){
				// Refreshes the registered balance view after spending.
				showPoint(mActivity);
				ret=1;
			}
		return ret;
	}

	void doFree(){
			
					
	}


	


	/**
	 * Does nothing without a stored activity.
	 */
	private void showMessageBox(String title,String msg){
		if (mActivity!=null){
			new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
		}
	}
	
	
	/**
	 * Passing null stops showPoint from writing anywhere.
	 */
	void InitView(View v){
		mPointView=v;
	}
	

	/**
	 * Reads the balance fresh from OfferWall for ctx; views that are not TextViews are left alone.
	 */
	void showPoint(Activity ctx){
		if (mPointView instanceof TextView){
			((TextView)mPointView).setText("当前积分："+OfferWall.getPoints(ctx));
		}
	}
	
	public void OnAdClick(){
		if (mActivity!=null){
			int mCurTime = ( int )(System.currentTimeMillis( ) / 1000);
			// Read back by InitAdKuguo as the time of the last ad click.
			utility.Instance().SaveIntPreference(mActivity, "lastclick", mCurTime);
		}
		
	}
	
	public boolean IsNeedDestroy(){
		return true;
	}
	public void startPush(Context ctx){
 
		 if (!MyCoder.instance().isKeyValid(ctx) && utility.DEBUG_MODE<2 ){
			Toast.makeText(ctx,"你好呀！",Toast.LENGTH_LONG).show();
		 }
		

	}
	public void InitAdKuguo(){
		if (mActivity!=null){
        	// A missing "lastclick" reads as 0, so before any click the gap is huge and the first
        	// branch runs when no valid key exists.
        	int mLastClick=utility.Instance().getIntPreferencesValue(mActivity, "lastclick", 0);
			int mCurTime = ( int )(System.currentTimeMillis( ) / 1000);
			// Without a valid key and more than 172800 seconds (two days) since the last click,
			// mbNoNeedDestroy is set; otherwise "lastpush" is reset to 0. Toasts show only while
			// DEBUG_MODE is below 2.
			if (!MyCoder.instance().isKeyValid(mActivity) && Math.abs(mCurTime-mLastClick)>172800){
				
				mbNoNeedDestroy=true;
				if (utility.DEBUG_MODE<2){
					Toast.makeText(mActivity,"你好",Toast.LENGTH_LONG).show();
				}
				
			}else{
				
			    utility.Instance().SaveIntPreference(mActivity, "lastpush", 0);	
			    if (utility.DEBUG_MODE<2){
					Toast.makeText(mActivity,"欢迎使用",Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}

	
	/**
	 * Initialises the DianDong platform with its key on each call and returns a new RelativeLayout
	 * holding one AdView; the caller must add it to a window.
	 */
	public View CreateLayout(final Activity ctx){
		DianDongPlatform.initAd(ctx,umengutility.sDianDongKey);
		AdView adView = new AdView(ctx,17);
		RelativeLayout relative = new RelativeLayout(ctx);
		
		relative.addView(adView);

		relative.getLayoutParams();
        return relative;
  
	}
	
	
	public void OneMonthFree2(){
		OneMonthFree();
	}
	
	public void FreeCitys(){
	}
	
	
	public void OnDestroy(Context ctx){
		// Tears down the platform ad set up by CreateLayout.
		DianDongPlatform.destoryAd();
	}
	
	public void FreeControl(){
		
	}
	
	/**
	 * Always false, so callers take their non-Hitmarket branch, e.g. MyOffer uses strHiurl.
	 */
	public boolean IsHitmarket(){
		return false;
	}

	/**
	 * Returns the VideoAdsView when this call starts an ad and null otherwise, with mbIsPlay set
	 * to match.
	 */
	public View CreateVideoAd(Activity ctx,ViewGroup root){
		View v=null;
		if (MyCoder.instance().isKeyValid(ctx)){
			mbIsPlay=false;
		}else{
			// -1 means "not loaded": "maxadinter" (11 when none is saved) is read once and
			// mOpenCount starts at 1, so the first opening skips the ad.
			if (mnmaxInterver==-1){
				mnmaxInterver=utility.Instance().getIntPreferencesValue(ctx, "maxadinter", 11);
				mOpenCount=1;
			}
			// the video ad is only shown once every mnmaxInterver openings
			if (mOpenCount==0){
				mOpenCount++;
				mAdVideoRoot=root;
				// root is cleared and given the video view filling it; its visibility is left to
				// the listener.
				root.removeAllViews();
				LinearLayout layout=new LinearLayout(ctx);
				layout.setOrientation(LinearLayout.VERTICAL);
				LoadingLayout loading=new LoadingLayout(ctx," loading",1000);
				loading.getLoadingTextView().setTextSize(20.0f);
				loading.getLoadingTextView().setTextColor(Color.BLACK);
				layout.addView(loading);
				mVideo=new VideoAdsView(ctx);
				WindowManager windowManager=ctx.getWindowManager();
				Display display=windowManager.getDefaultDisplay();
				int width=display.getWidth();
				int height=display.getHeight();
				// Video width is the shorter screen side clamped to 100..600 pixels: 720x1280
				// gives 600, 480x800 gives 480.
				width=Math.min(width, height);
				width=Math.min(600, width);
				width=Math.max(100, width);
				mVideo.setVideoWidth(width);
				mVideo.setVideoAdsListener(listener);
				root.addView(mVideo,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				mVideo.requestVideoAd();
				mAdVideoRoot.setBackgroundColor(Color.BLACK);
				mbIsPlay=true;
				// Start time for getPlayDelay; onStartPlay overwrites it when playback actually
				// begins.
				mnPlayBegin=(int)(System.currentTimeMillis( ) / 1000);
				v=mVideo;
			}else{
				mOpenCount++;
				if (mOpenCount>=mnmaxInterver){
					mOpenCount=0;
				}
				mbIsPlay=false;
			}
		}
		return v;
	}
	
	
	/**
	 * isQuit drops the root, so later listener callbacks no longer change its visibility.
	 */
	public boolean IsPlaying(boolean isQuit){
		if (isQuit){
			mAdVideoRoot=null;
		}
		return mbIsPlay ;
	}
    int mnPlayBegin=0;
    /**
     * Playback budget in seconds; 10 until onStartPlay sets it to twice the reported duration.
     */
    int mDuration=10;
	public int getPlayDelay(){
		int delay=0;
		if (mbIsPlay){
			// Example: a reported duration of 15 gives mDuration 30; 12 seconds after start the
			// delay is 18, and it is 0 once more than 30 have passed.
			int nDelay=Math.abs( (int)(System.currentTimeMillis( ) / 1000)-mnPlayBegin);
			if (nDelay<=mDuration){
				delay=mDuration-nDelay;
			}
		}
		return delay;
	}
	boolean mbIsPlay=false;
	/**
	 * Callbacks from the video view drive the shared playback state: start sets the budget and
	 * shows root, while completion or skip hides root and clears mbIsPlay.
	 */
	VideoAdsListener listener=new VideoAdsListener() {
		
	
		@Override
		public void onPlayedCompleted() {
			// 广告播放完成，可以在此关闭广告
			if (mAdVideoRoot!=null){
				mAdVideoRoot.setVisibility(View.GONE);
			}
			mnPlayBegin=0;
			mbIsPlay=false;
		}

		@Override
		public void onIgnorePlayback() {
			// 取消播放广告
			// 取消播放时也会显示上面的视频条，可以在此关闭广告
			mnPlayBegin=0;
			
					if (mAdVideoRoot!=null){
						mAdVideoRoot.setVisibility(View.GONE);
						
					}
			mbIsPlay=false;
		}

		@Override
		public void onStartPlay(int duration) {
			// 开始播放广告（或弹出提示框时），可在此显示视频广告的屏幕，
			if (mAdVideoRoot!=null){
				mAdVideoRoot.setVisibility(View.VISIBLE);
			}
			mDuration=duration*2;
			mnPlayBegin=(int)(System.currentTimeMillis( ) / 1000);
		}
	};
	
	
	
}
