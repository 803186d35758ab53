/*
 * Robolectric tests of the YoumiAd singleton, each driving it against a freshly launched main
 * activity and checking the results through the activity's saved int preferences, Robolectric's
 * shadows and the ad SDK stubs. setUp clears the static instance before YoumiAd.instance() so that
 * no test sees the activity or counters of an earlier one. The tests cover the timing of the
 * upgrade prompt, which activity InitAd keeps, the preferences that ad clicks and Kuguo set, how
 * often the video ad plays, and the DianDong banner with its destroy flag.
 */
package com.talvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.umengutility;
import com.cooguo.advideo.VideoAdsView;
import com.mitano.traintime.activity.MainActivityTest;
import com.nd.diandong.AdView;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.wxcs.utility;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YoumiAdTest {
	Activity activity;
	YoumiAd ad;

	@Before
	public void setUp() {
		YoumiAd._instance = null;
		activity = MainActivityTest.launch().get();
		ad = YoumiAd.instance();
	}

	@After
	public void tearDown() {
		// The umengutility singleton is static and setUp does not reset it, so settings made by
		// one test would otherwise carry into the next.
		umengutility.instance().mUpdateUrl = null;
		umengutility.instance().mNormalNotifyTime = 0;
	}

	/**
	 * Whole seconds since the epoch, the unit the saved time preferences are compared in; for
	 * example, 5999 ms gives 5. Checks against now() assume that the code under test and the check
	 * run within the same second.
	 */
	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	@Test
	public void notifyPointAsksToUpgradeOnceTheQuietPeriodIsOver() {
		umengutility.instance().mNormalNotifyTime = 3600;
		umengutility.instance().mUpdateUrl = "http://update.example/traintime.apk";
		ad.InitAd(activity, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the first quiet period starts now, saved so that it can end
		assertEquals(now(), utility.Instance().getIntPreferencesValue(activity, "lastshownotify", 0));
		// Sets the last prompt to 7200 s ago, twice the 3600 s quiet period, so the period is over
		// and NotifyPoint is expected to return true and save the current time.
		utility.Instance().SaveIntPreference(activity, "lastshownotify", now() - 7200);
		assertTrue(ad.NotifyPoint());
		assertEquals(now(), utility.Instance().getIntPreferencesValue(activity, "lastshownotify", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本可以积分免广告，是否马上下载升级？", shadowOf(dialog).getMessage());
		// Here the negative button is the one expected to open the update URL.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted to the main looper, so that the started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://update.example/traintime.apk", intent.getDataString());
		// The prompt just shown restarted the quiet period, so there is no prompt now.
		assertFalse(ad.NotifyPoint());
		utility.Instance().SaveIntPreference(activity, "lastshownotify", now() - 7200);
		umengutility.instance().mUpdateUrl = "market://details";
		assertFalse(ad.NotifyPoint());
	}

	@Test
	public void initAdKeepsTheFirstActivityAndAdClicksQuietKuguo() {
		Activity second = MainActivityTest.launch().get();
		ad.InitAd(activity, null);
		ad.InitAd(second, null);
		// A second InitAd call keeps the first activity.
		assertSame(activity, ad.mActivity);
		assertTrue(ad.mbNoNeedDestroy);
		// Cleared by hand so that the next check shows InitAdKuguo does not set it again.
		ad.mbNoNeedDestroy = false;
		utility.Instance().SaveIntPreference(activity, "lastpush", 5);
		ad.OnAdClick();
		assertEquals(now(), utility.Instance().getIntPreferencesValue(activity, "lastclick", 0));
		ad.InitAdKuguo();
		assertFalse(ad.mbNoNeedDestroy);
		// After a click, InitAdKuguo is expected to write 0 over the saved value of 5.
		assertEquals(0, utility.Instance().getIntPreferencesValue(activity, "lastpush", -1));
		ad.startPush(activity);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void videoAdPlaysOnceEveryMaxadinterOpenings() {
		utility.Instance().SaveIntPreference(activity, "maxadinter", 3);
		FrameLayout root = new FrameLayout(activity);
		assertNull(ad.CreateVideoAd(activity, root));
		assertNull(ad.CreateVideoAd(activity, root));
		assertFalse(ad.IsPlaying(false));
		View video = ad.CreateVideoAd(activity, root);
		assertTrue(video instanceof VideoAdsView);
		assertSame(video, root.getChildAt(0));
		assertTrue(ad.IsPlaying(false));
		assertEquals(30, ad.getPlayDelay());
		// The stub video calls back after its 15 s length. Idling that long lets playback end,
		// which should hide the root, stop play and reset the delay to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(View.GONE, root.getVisibility());
		assertFalse(ad.IsPlaying(false));
		assertEquals(0, ad.getPlayDelay());
		// The opening right after playback ends is expected to show no video.
		assertNull(ad.CreateVideoAd(activity, root));
	}

	@Test
	public void videoAdPlaysOnTheEleventhOpeningWithNoMaxadinterSaved() {
		FrameLayout root = new FrameLayout(activity);
		// Ten openings, i from 1 to 10, all without a video.
		for (int i = 1; i < 11; i++) {
			assertNull(ad.CreateVideoAd(activity, root));
		}
		assertTrue(ad.CreateVideoAd(activity, root) instanceof VideoAdsView);
	}

	@Test
	public void createLayoutHoldsTheDianDongBannerAndOnDestroyStopsIt() {
		ViewGroup layout = (ViewGroup) ad.CreateLayout(activity);
		AdView banner = (AdView) layout.getChildAt(0);
		assertEquals(17, banner.getId());
		assertFalse(MainModuleInstance.getInstance().isDestoryFlag());
		ad.OnDestroy(activity);
		// The stub's destoryAd sets this flag, so it is the only trace the test can see that
		// OnDestroy stopped the SDK.
		assertTrue(MainModuleInstance.getInstance().isDestoryFlag());
	}
}
