/*
 * Checks MainActivity, the app's launcher screen: its two tabs and the activities they start, the
 * radio bar that switches between them, and the dialog shown when no network is active. launch()
 * builds MainActivity from the package's real launch intent after asserting that the manifest
 * names it. The other test classes start from this method as well.
 */
package com.mitano.traintime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.mitano.traintime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	public static ActivityController<MainActivity> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails at once if the manifest's launcher is a different activity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so the tabs exist
		// by the time it returns.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	@Test
	public void startsWithTwoTabsAndRadioSwitchesThem() {
		MainActivity activity = launch().get();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		ShadowTabHost shadow = shadowOf(tabHost);
		assertEquals(FormActivity.class.getName(), shadowOf(shadow.getSpecByTag("TIMETABLE"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(SellPosActivity.class.getName(), shadowOf(shadow.getSpecByTag("SELL"))
				.getContentAsIntent().getComponent().getClassName());
		// setupTab inflates main once more into the tab content: the bar is the outer one.
		View bar = ((ViewGroup) tabHost.getTabContentView().getParent()).getChildAt(2);
		((RadioButton) bar.findViewById(R.id.radio_2)).setChecked(true);
		assertEquals(1, tabHost.getCurrentTab());
		// Switching to the second tab starts an animation on the iv view.
		assertTrue(bar.findViewById(R.id.iv).getAnimation() != null);
		((RadioButton) bar.findViewById(R.id.radio_1)).setChecked(true);
		assertEquals(0, tabHost.getCurrentTab());
	}

	@Test
	public void noNetworkShowsDialogWhoseButtonFinishes() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Setting a null active network before launch makes MainActivity see itself as offline
		// from its first lifecycle step.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = launch().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click queued on the activity's looper before isFinishing is
		// checked.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
