/*
 * Tests the DianDong ad library bundled with the app: the banner AdView, the permission check that
 * DianDongPlatform.initAd starts, and the Quartz timer that drives the app-info, statistics and
 * task-ad handlers. Each singleton exposes a Handler. The helpers idle that Handler's looper
 * before counting schedule tasks or log lines, and runs counts the lines logged under a handler's
 * tag. setUp launches MainActivity as the host and grants the manifest's permissions, which a test
 * can then deny.
 */
package com.nd.diandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.mitano.traintime.activity.MainActivityTest;
import com.nd.diandong.android.entity.SdkConfig;
import com.nd.diandong.android.entity.TaskAdv;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.advModule.AdvScheduleHandler;
import com.nd.diandong.mainmodule.databaseModule.AppInfoHandlerInstance;
import com.nd.diandong.mainmodule.databaseModule.DBModuleInstance;
import com.nd.diandong.mainmodule.databaseModule.StatDataHandlerInstance;
import com.nd.diandong.mainmodule.databaseModule.TaskAdvHandlerInstance;
import com.nd.diandong.mainmodule.quartz.QuartzInstance;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DianDongTest {
	Activity activity;

	/** The manifest's permissions, granted as an install grants them. */
	@Before
	public void setUp() {
		activity = MainActivityTest.launch().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
				"android.permission.INTERNET");
	}

	static void idle(Handler handler) {
		shadowOf(handler.getLooper()).idle();
	}

	static int runs(String tag) {
		// All three handlers are idled before the log is read, so work still pending on any of
		// them is counted.
		idle(AppInfoHandlerInstance.getInstance().handler);
		idle(StatDataHandlerInstance.getInstance().handler);
		idle(TaskAdvHandlerInstance.getInstance().handler);
		return ShadowLog.getLogsForTag(tag).size();
	}

	static int tasks(int id) {
		idle(AdvScheduleHandler.getInstance().handler);
		int count = 0;
		for (TaskAdv task : AdvScheduleHandler.getInstance().getTaskList()) {
			// Counts only tasks with the given id: 1 means the banner's ad was requested once, and
			// 0 means it was removed.
			count += task.getId() == id ? 1 : 0;
		}
		return count;
	}

	/** Waits for the check that openSwitchFlag's thread hands to the main looper. */
	static void awaitPermissionCheck() throws InterruptedException {
		// Polls up to 200 times, 10 ms apart, which is about two seconds in total. The main looper
		// is idled on each pass because the background thread posts the check there.
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("===检查权限配置=====").isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowLog.getLogsForTag("===检查权限配置=====").isEmpty());
	}

	@Test
	public void bannerRequestsItsAdAndFlipsWhileRotating() {
		AdView banner = new AdView(activity, 23);
		shadowOf(Looper.getMainLooper()).idle();
		// Creating an AdView with id 23 queues exactly one schedule task for that id.
		assertEquals(1, tasks(23));
		assertEquals(0, banner.getDisplayedChild());
		// After one switchInterval the banner moves to child 1 and records the switch time near
		// the current time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.switchInterval));
		assertEquals(1, banner.getDisplayedChild());
		assertEquals(System.currentTimeMillis(), banner.lastSwitchTime, 1000);
		// With isRotating false, another full interval leaves the displayed child where it was.
		banner.isRotating = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.switchInterval));
		assertEquals(1, banner.getDisplayedChild());
		// destoryAd removes the banner's task, so the count for id 23 drops to 0.
		DianDongPlatform.destoryAd();
		assertEquals(0, tasks(23));
	}

	@Test
	public void missingPermissionIsListedAndItsButtonClosesTheApp() throws Exception {
		// Denying one permission after setUp makes the dialog list only that permission. INTERNET
		// stays granted, so it must not appear.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
		DianDongPlatform.initAd(activity, "");
		awaitPermissionCheck();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.contains("android.permission.READ_PHONE_STATE"));
		assertFalse(message.contains("android.permission.INTERNET"));
		// The dialog's button finishes the host activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noDialogWhenEveryPermissionIsGranted() throws Exception {
		DianDongPlatform.initAd(activity, "");
		awaitPermissionCheck();
		// With every permission granted, no alert dialog is created, so the latest one is null.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void quartzTicksEveryMinuteUntilDestroyed() {
		MainModuleInstance module = MainModuleInstance.getInstance();
		// Clearing the send-app-info and destroy flags and the stored config puts the timer into a
		// first-run state.
		module.setSendAppInfoFlag(false);
		module.setDestoryFlag(false);
		DBModuleInstance.getInstance().saveSdkConfig(null);
		Handler quartz = QuartzInstance.getInstance().handler;
		QuartzInstance.getInstance().start();
		// On the first tick each handler runs once and a config is saved.
		idle(quartz);
		assertEquals(1, runs(AppInfoHandlerInstance.TAG));
		assertEquals(1, runs(StatDataHandlerInstance.TAG));
		assertEquals(1, runs(TaskAdvHandlerInstance.TAG));
		assertNotNull(DBModuleInstance.getInstance().getAllSdkConfig());
		// 25 hours in milliseconds is 90,000,000, so the stored config is more than a day old.
		long dayOld = System.currentTimeMillis() - 25 * 60 * 60 * 1000;
		DBModuleInstance.getInstance().saveSdkConfig(new SdkConfig(dayOld));
		shadowOf(quartz.getLooper()).idleFor(Duration.ofMinutes(1));
		// One minute later the app-info handler has not run again while the other two have, and
		// the stale config has been replaced by one with a newer insert date.
		assertEquals(1, runs(AppInfoHandlerInstance.TAG));
		assertEquals(2, runs(StatDataHandlerInstance.TAG));
		assertEquals(2, runs(TaskAdvHandlerInstance.TAG));
		assertTrue(DBModuleInstance.getInstance().getAllSdkConfig().getInsertDate() > dayOld);
		// With the destroy flag set, two more minutes add only one statistics run, taking the
		// count from 2 to 3, so the ticking stops after at most one more tick.
		module.setDestoryFlag(true);
		shadowOf(quartz.getLooper()).idleFor(Duration.ofMinutes(1));
		shadowOf(quartz.getLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(3, runs(StatDataHandlerInstance.TAG));
	}
}
