/*
 * Tests MyOffer, the points screen opened from the main screen's option menu, together with the
 * point balance that OfferWall keeps. The wxcs flags and the hiurl shared preference decide which
 * menu items and buttons appear. setUp drops YoumiAd's cached instance and tearDown clears the
 * flags, so no state carries between tests. openFromMenu builds the menu, clicks item 1 and builds
 * MyOffer from the intent that click started.
 */
package com.talvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitano.traintime.R;
import com.mitano.traintime.activity.MainActivity;
import com.mitano.traintime.activity.MainActivityTest;
import com.offerwall.OfferWall;
import com.wxcs.wxcs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOfferTest {

	@Before
	public void setUp() {
		// Clearing the field means no instance from an earlier test is reused here.
		YoumiAd._instance = null;
	}

	@After
	public void tearDown() {
		wxcs.sbIsHimarket = false;
		wxcs.sbIsNormal = false;
	}

	/** MyOffer as the main screen's menu item "积分免广告" opens it. */
	static MyOffer openFromMenu() {
		MainActivity main = MainActivityTest.launch().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("积分免广告", menu.findItem(1).getTitle());
		// clickMenuItem passes the item with this id to the activity's option selection handling.
		shadowOf(main).clickMenuItem(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyOffer.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyOffer.class, intent).setup().get();
	}

	static String text(MyOffer offer, int id) {
		return ((TextView) offer.findViewById(id)).getText().toString();
	}

	static void hiurl(String url) {
		// MyOffer reads hiurl from the wxcs preferences file. commit writes it synchronously, so
		// the value is in place before the screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("wxcs", 0).edit().putString("hiurl", url).commit();
	}

	@Test
	public void noMenuItemWhenNormal() {
		// With sbIsNormal set, the main screen adds no menu items at all.
		wxcs.sbIsNormal = true;
		MainActivity main = MainActivityTest.launch().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void opensWithItsMessageAndHidesTheOtherButtons() {
		// With a market: link the update button stays hidden, while the http link in the next test
		// makes it visible.
		hiurl("market://details?id=com.mitano.traintime");
		MyOffer offer = openFromMenu();
		assertTrue(text(offer, R.id.textView1).contains("免广告"));
		assertEquals(View.GONE, offer.findViewById(R.id.freecity).getVisibility());
		assertEquals(View.GONE, offer.findViewById(R.id.freecontrol).getVisibility());
		assertEquals(View.GONE, offer.findViewById(R.id.update).getVisibility());
	}

	@Test
	public void updateAsksThenOpensTheMarketLink() {
		hiurl("http://market.example/traintime.apk");
		MyOffer offer = openFromMenu();
		View update = offer.findViewById(R.id.update);
		assertEquals(View.VISIBLE, update.getVisibility());
		update.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm label sits on the negative button, so that is the button clicked.
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(offer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The view intent carries the hiurl value unchanged as its data.
		assertEquals("http://market.example/traintime.apk", intent.getDataString());
	}

	@Test
	public void balanceAndOfferWall() {
		MyOffer offer = openFromMenu();
		offer.findViewById(R.id.get_balance).performClick();
		// With no points awarded, the balance reads 0.
		assertEquals("当前积分：0", text(offer, R.id.show_msg));
		offer.findViewById(R.id.make_money).performClick();
		assertEquals("赚取积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void onHiMarketThePointsShowAtOnceAndMakeMoneyOpensTheWall() {
		wxcs.sbIsHimarket = true;
		// Under sbIsHimarket, points awarded before opening appear at once, without pressing
		// get_balance.
		OfferWall.awardPoints(RuntimeEnvironment.getApplication(), 7);
		MyOffer offer = openFromMenu();
		assertEquals("当前积分：7", text(offer, R.id.show_msg));
		offer.findViewById(R.id.make_money).performClick();
		assertEquals("赚取积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void consumeIsRefusedWhenShortThenSpendsFiftyPoints() {
		MyOffer offer = openFromMenu();
		offer.findViewById(R.id.consume).performClick();
		// With 0 points, consume is refused with a message stating that 50 are needed.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("需要50积分"));
		OfferWall.awardPoints(offer, 60);
		// With 60 points, OneMonthFree spends 50 and returns 1, leaving 10. The second call
		// returns 0 because 10 is too few, and the balance stays at 10.
		assertEquals(1, YoumiAd.instance().OneMonthFree());
		assertEquals("当前积分：10", text(offer, R.id.show_msg));
		assertEquals(0, YoumiAd.instance().OneMonthFree());
		assertEquals(10, OfferWall.getPoints(offer));
	}
}
