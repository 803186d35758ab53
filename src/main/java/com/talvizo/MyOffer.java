/*
 * Activity that shows the user's offer-wall point balance and lets them earn points, spend them on
 * a month without ads, or open an upgrade link. It works through the shared YoumiAd singleton:
 * onCreate hands it this activity and the balance view, the buttons call into it, and onDestroy
 * clears the view and offers the main activity back. The upgrade button and its dialog choose a
 * download URL saved in preferences, "gfanurl" or "hiurl", depending on IsHitmarket.
 */
package com.talvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitano.traintime.R;
import com.wxcs.RtspData;
import com.wxcs.utility;
import com.wxcs.wxcs;

public class MyOffer  extends Activity{
	String sstrMsg="\r\n  60 M币免广告一个月，100 m币免广告12个月，200积分免广告10年。";
	TextView mTextView =null;
	Handler mHandler=new Handler();
	/**
	 * Filled from preferences in onCreate and read again by downloadOther; an empty string keeps
	 * the update button hidden.
	 */
	String strGfanurl="";
	String strHiurl="";
	
	void Reflashtitle()
	{
        String strTitle="列车余票查询 ";
		setTitle(strTitle);
	}
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		setContentView ( R.layout.showapplayout2);
        // InitAd keeps an activity it already holds and takes this one only when none is set; it
        // also runs the startup notice and may show the update prompt.
        YoumiAd.instance().InitAd(this, null);
		
		// showPoint writes the balance into this view only when it is a TextView.
		YoumiAd.instance().InitView(findViewById(R.id.show_msg));
		mTextView =(TextView)findViewById(R.id.textView1);
		mTextView.setText(sstrMsg);
		
		Button btn = (Button)findViewById(R.id.get_balance);
		btn.setOnClickListener ( new View.OnClickListener ( ) {
			@Override
			public void onClick ( View v )
			{
				YoumiAd.instance().showPoint(MyOffer.this);
			}
		});
		
		// With wxcs.sbIsHimarket set, the balance is filled in at once instead of waiting for a
		// button press.
		if (wxcs.sbIsHimarket)
		{
			YoumiAd.instance().showPoint(this);
		}
		
		btn = (Button)findViewById(R.id.make_money);
		btn.setOnClickListener ( new View.OnClickListener ( ) {
			@Override
			public void onClick ( View v )
			{
				// Both branches open the offer wall; getYoumiPoint(true) also reads the balance
				// first.
				if (wxcs.sbIsHimarket)
				{
					YoumiAd.instance().getYoumiPoint(true);
				}
				else
					YoumiAd.instance().getPoint();
			}
		});
		
		btn = (Button)findViewById(R.id.consume);
		btn.setOnClickListener( new View.OnClickListener ( ) {
			@Override
			public void onClick ( View v )
			{
				YoumiAd.instance().OneMonthFree();
			}
		});
		
		// freecity and freecontrol are hidden when present but keep their click handlers; the null
		// checks cover a layout that lacks them.
		View view=findViewById(R.id.freecity);
		if (view!=null){
			view.setVisibility(View.GONE);
			view.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					YoumiAd.instance().FreeCitys();
				}
			});
		}
		
		utility.Instance().getBoolPreferencesValue(this,"hascontrol",false);
		
		view=findViewById(R.id.freecontrol);
		
		if (view!=null){
			view.setVisibility(View.GONE);
			view.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					YoumiAd.instance().FreeControl();
					
				}
			});
		}
		
			strHiurl= utility.Instance().getPreferencesValue(this, "hiurl", "");
			strGfanurl=utility.Instance().getPreferencesValue(this, "gfanurl","");
				
				view=findViewById(R.id.update);
				if (view!=null){
					RtspData.Instance();
					// Two separate checks can hide the button and neither shows it again, so a
					// true RtspData.bisDomoOnly keeps it hidden whatever the URLs are.
					if (RtspData.bisDomoOnly){
						view.setVisibility(View.GONE);
					}
					
					// hide unless a download url exists for the current market
					if (  !( YoumiAd.instance().IsHitmarket() &&
							strGfanurl!=null && strGfanurl.contains("http://")) &&
							!( !YoumiAd.instance().IsHitmarket() && 
								strHiurl!=null && strHiurl.contains("http://"))
								){
						view.setVisibility(View.GONE);
					}
					
					view.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// downloadOther repeats the URL check before prompting.
							downloadOther();	
						}
					});
				}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, so the balance is re-read each time.
		if (wxcs.sbIsHimarket)
		{
			YoumiAd.instance().showPoint(this);
		}
		
		Reflashtitle();
	}
	@Override protected void onDestroy() { 
		// Clearing the balance view stops YoumiAd writing into this destroyed activity's view;
		// InitAd takes the main activity only if YoumiAd holds no activity, and it runs
		// NotifyPoint again.
		YoumiAd.instance().InitAd(wxcs.s_MainActivity, null);
		YoumiAd.instance().InitView(null);
		super.onDestroy();	
        }
	
	/**
	 * Both market cases show the same dialog; the button labelled confirm is set as the negative
	 * button and opens the URL with ACTION_VIEW, the other just dismisses, and if neither URL
	 * qualifies nothing appears.
	 */
	void downloadOther(){
		if ((YoumiAd.instance().IsHitmarket()) && 
				(strGfanurl!=null && strGfanurl.contains("http://"))
				){
		new AlertDialog.Builder(this)
		.setTitle( "提示")
		.setMessage(  "升级到其他积分版本，较容易获得积分，是否马上升级？")
		.setNegativeButton(
				"确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
						    intent.setAction("android.intent.action.VIEW");
						    // Parsed when the button is pressed, so it uses the field's value at
						    // that moment.
						    Uri content_url = Uri.parse(strGfanurl);
						    intent.setData(content_url);
						    startActivity(intent);
					}
				}
			).setPositiveButton(
				"以后再说",
				null
			)
			.show();
		}
		else
			if (!YoumiAd.instance().IsHitmarket() && (strHiurl!=null && strHiurl.contains("http://"))){
				
				new AlertDialog.Builder(this)
	
				.setTitle( "提示")
				.setMessage(  "升级到其他积分版本，较容易获得积分，是否马上升级？")
				.setNegativeButton(
						"确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
								    intent.setAction("android.intent.action.VIEW");
								    Uri content_url = Uri.parse(strHiurl);
								    intent.setData(content_url);
								    startActivity(intent);
								
							}
						}
					).setPositiveButton(
						"以后再说",
						null
					)
					.show();
			}
	}
}
