/*
 * Hosts two tabs, each an embedded activity started through a LocalActivityManager. A radio group
 * switches between the tabs and slides an indicator image across the screen. onCreate sets up the
 * views and the manager before the tabs are added. The lifecycle methods then pass resume, pause
 * and destroy on to the manager and to wxcs. The fields left and WIDHT hold the slide state, which
 * the radio listener and the animation callbacks share.
 */
package com.mitano.traintime.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.mitano.traintime.R;
import com.talvizo.MyOffer;
import com.wxcs.wxcs;

/**
 * Main screen hosting the timetable and ticket sale point tabs.
 */
public class MainActivity extends BaseActivity {
	private TabHost tabHost;
	private LocalActivityManager mLocalActivityManager;
	private RadioGroup radioTab;
	ImageView iv;
	/**
	 * Start x of the next indicator slide; after the first switch it holds the offset of the tab
	 * chosen last.
	 */
	int left = 75;
	/**
	 * Set in linkViews to half the display width, so the indicator for tab i sits at WIDHT * i.
	 */
	public static int WIDHT=54;
	final int GETFREE=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		checkNetWorkStatus();
		linkViews(savedInstanceState);
		// setupTab needs the tabHost that linkViews has already bound to the manager, so these two
		// calls must stay in this order.
		setupTab();
		wxcs.onCreate(this);

	}

	private void linkViews(Bundle savedInstanceState) {
		radioTab = (RadioGroup) findViewById(R.id.radio_tab);
		((RadioButton) radioTab.getChildAt(0)).setChecked(true);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		mLocalActivityManager = new LocalActivityManager(this, false);
		// The manager must receive the saved state before tabHost.setup takes it, because tabs
		// with intent content start their activities through it.
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		this.tabHost.setup(mLocalActivityManager);
		
		iv = (ImageView)findViewById(R.id.iv);
		RelativeLayout.LayoutParams p=(android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
		p.leftMargin=28;
		// For a display 480 pixels wide this gives 240, the indicator offset of the second tab.
		WIDHT=getWindowManager().getDefaultDisplay().getWidth()/2;
	}

	private void setupTab() {
		LayoutInflater.from(this).inflate(R.layout.main,
				tabHost.getTabContentView(), true);
		Intent formIntent=new Intent(this, FormActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("TIMETABLE")
				.setIndicator(getString(R.string.label_timetable),
						getResources().getDrawable(R.drawable.timetable))
				.setContent(formIntent));
		Intent sellIntent=new Intent(this, SellPosActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("SELL")
				.setIndicator(getString(R.string.label_sellpos),
						getResources().getDrawable(R.drawable.sellpos))
				.setContent(sellIntent));
		
		radioTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id other than radio_1 or radio_2 keeps i at 0 and leaves the current
				// tab unchanged.
				int i = 0;
				if (checkedId == R.id.radio_1) {
					tabHost.setCurrentTab(0);
					i = 0;
				}
				if (checkedId == R.id.radio_2) {
					tabHost.setCurrentTab(1);
					i = 1;
				}
				// Slides from the last recorded x to WIDHT * i. With WIDHT at 240, picking the
				// second tab after the first slides from 0 to 240, while the very first switch
				// starts from 75.
				TranslateAnimation animation = new TranslateAnimation(left, WIDHT * i,0,0);	
									
				animation.setDuration(300);
				// Keeps the image drawn at the end x once the slide finishes, since its layout
				// position is not moved.
				animation.setFillAfter(true);
				animation.setFillBefore(true);
				iv.startAnimation(animation);
				final int frompos = i;
				// The animation only starts on the next drawing pass, so this listener is in place
				// before onAnimationStart fires.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
						lp.leftMargin = 28;
						iv.setLayoutParams(lp);
						// Records the target x so the next slide starts where this one ends.
						left = frompos * WIDHT;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						
					}
				});
			}
		});
	}
	
	protected void onResume() {
		wxcs.onResume();
		mLocalActivityManager.dispatchResume();
		super.onResume();
	}
	
	protected void onPause() {
		mLocalActivityManager.dispatchPause(false);
		super.onPause();
	}
	
	protected void onDestroy() {
		wxcs.onDestroy();
		// Embedded tab activities are told whether this activity is finishing.
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	Menu m_Menu;
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
	     super.onCreateOptionsMenu(menu);
	     m_Menu = menu;

	     // The extra item appears only when wxcs.sbIsNormal is false; its id GETFREE is what
	     // onOptionsItemSelected checks.
	     if (!wxcs.sbIsNormal){
	     MenuItem m1 = menu.add(Menu.NONE, GETFREE, Menu.NONE, "积分免广告");
	        m1.setIcon(R.drawable.ic_menu_setting);
	     }    
	     return true;
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int itemId = item.getItemId();
	        if (GETFREE == itemId){
	        	Intent in = new Intent(this ,MyOffer.class);
	         	startActivity(in);
	        }
	      
	        // Every item, GETFREE included, is still passed on to the base class.
	        return super.onOptionsItemSelected(item);
	    }
}
