/*
 * Drives FormActivity, the TIMETABLE tab's screen, and the result screens it starts, against
 * StandInServer. Each test gets the form from the tab's intent, fills fields, clicks search
 * buttons, builds the started activity from the captured intent, and answers the captcha dialog
 * before that screen's list fills. setUp makes AsyncTasks run on the calling thread and clears the
 * history and area tables, so saved searches do not carry from one test to the next.
 * SellPosActivityTest reuses this setUp.
 */
package com.mitano.traintime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mitano.traintime.R;
import com.renneza.mobile.traintime.manager.TrainTimeManager;
import com.ui.localAdView;
import com.wxcs.wxcs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Runs the screens' tasks in line, and empties the database that the process keeps open. */
	@Before
	public void setUp() {
		// With the executor replaced, a task's background work runs at once on the test thread, so
		// its results exist before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The database is reached through a launched MainActivity.
		SQLiteDatabase db = MainActivityTest.launch().get().getDb();
		for (String table : new String[] { "city", "country", "station_history", "number_history" }) {
			// A null where clause deletes every row of each table.
			db.delete(table, null, null);
		}
	}

	/** FormActivity as the TIMETABLE tab starts it. */
	static FormActivity openForm() {
		TabHost tabHost = (TabHost) MainActivityTest.launch().get().findViewById(android.R.id.tabhost);
		// The tab's own content intent is reused unchanged, so the form gets exactly the extras
		// the TabHost would give it.
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag("TIMETABLE")).getContentAsIntent();
		return Robolectric.buildActivity(FormActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void fill(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks a search button and builds the result screen from the intent it started. */
	static <T extends Activity> T search(FormActivity form, int radio, int button, Class<T> screen) {
		form.findViewById(radio).performClick();
		form.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns from the queue, so each search
		// consumes the intent it started.
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Answers the captcha dialog; null code cancels it. */
	static ListAdapter answer(Activity screen, String code) {
		// The dialog's custom view holds the captcha image at index 0 and the input field at index
		// 1. The image must already be loaded before the dialog is answered.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup row = (ViewGroup) shadowOf(dialog).getView();
		assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
		if (code == null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) row.getChildAt(1)).setText(code);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Idling the main looper delivers the work queued by the button click, so the adapter read
		// below reflects the answer.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the screen never set an adapter, which is what a cancelled dialog
		// leaves.
		return ((ListView) screen.findViewById(R.id.list_train)).getAdapter();
	}

	@SuppressWarnings("unchecked")
	static String row(ListAdapter adapter, int i, String key) {
		// Each row is a map keyed by column names such as station, number, timeinfo and
		// ticketinfo.
		return ((Map<String, String>) adapter.getItem(i)).get(key);
	}

	@Test
	public void restoresDefaultsAndSavesEachSearch() {
		FormActivity form = openForm();
		assertEquals("", text(form, R.id.edit_num));
		assertEquals("北京", text(form, R.id.edit_start));
		assertEquals("上海", text(form, R.id.edit_end));
		fill(form, R.id.edit_num, "T109");
		form.findViewById(R.id.btn_numfind).performClick();
		fill(form, R.id.edit_start, "天津");
		fill(form, R.id.edit_end, "南京");
		form.findViewById(R.id.btn_sfind).performClick();
		form = openForm();
		assertEquals("T109", text(form, R.id.edit_num));
		assertEquals("天津", text(form, R.id.edit_start));
		assertEquals("南京", text(form, R.id.edit_end));
	}

	@Test
	public void dateChoicesAndCalendar() {
		FormActivity form = openForm();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The offsets pair with the five list items in order. The fifth item, checked below, maps
		// to an offset of 0.
		int[] days = { 4, 9, 14, 19, 0 };
		for (int i = 0; i < days.length; i++) {
			form.findViewById(R.id.btn_date).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(5, dialog.getListView().getAdapter().getCount());
			shadowOf(dialog).clickOnItem(i);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, days[i]);
			assertEquals(df.format(cal.getTime()), text(form, R.id.edit_date));
		}
		assertEquals("今天", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(4));
		form.findViewById(R.id.btn_set).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 0 yields 2027-01-05 and 9 yields 2027-10-25.
		picker.updateDate(2027, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-01-05", text(form, R.id.edit_date));
		picker.updateDate(2027, 9, 25);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-10-25", text(form, R.id.edit_date));
	}

	@Test
	public void historyPickers() {
		FormActivity form = openForm();
		form.findViewById(R.id.btn_start).performClick();
		ListAdapter list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		// With no history, the picker shows a single placeholder row rather than an empty list.
		assertEquals(1, list.getCount());
		assertEquals("暂无历史记录", list.getItem(0));
		fill(form, R.id.edit_num, "g1");
		form.findViewById(R.id.btn_numfind).performClick();
		fill(form, R.id.edit_num, "T109");
		form.findViewById(R.id.btn_numfind).performClick();
		form.findViewById(R.id.btn_num).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		list = dialog.getListView().getAdapter();
		// Newest first: T109 was searched after g1.
		assertEquals("T109", list.getItem(0));
		assertEquals("g1", list.getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("g1", text(form, R.id.edit_num));
		form.findViewById(R.id.btn_sfind).performClick();
		form.findViewById(R.id.btn_end).performClick();
		list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		// After a station search with the defaults, the end picker holds both stations of that
		// search, with the end station first.
		assertEquals("上海", list.getItem(0));
		assertEquals("北京", list.getItem(1));
	}

	@Test
	public void emptyInputToasts() {
		FormActivity form = openForm();
		// An empty number and a cleared end station each raise their own toast, and neither click
		// starts an activity.
		form.findViewById(R.id.btn_numfind).performClick();
		assertEquals(form.getString(R.string.label_need_num), ShadowToast.getTextOfLatestToast());
		fill(form, R.id.edit_end, "");
		form.findViewById(R.id.btn_sfind).performClick();
		assertEquals(form.getString(R.string.label_need_station), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void timetableByNumber() {
		FormActivity form = openForm();
		fill(form, R.id.edit_num, "g1");
		TimeTableActivity screen = search(form, R.id.radio_1, R.id.btn_numfind, TimeTableActivity.class);
		// StandInServer.lastCode() gives the code of the most recent captcha, so this is the
		// correct answer.
		ListAdapter list = answer(screen, StandInServer.lastCode());
		assertEquals("g1次列车时刻表", text(screen, R.id.label_title));
		assertTrue(((ViewGroup) screen.findViewById(R.id.adview)).getChildAt(0) instanceof localAdView);
		// The train has four stops. Row 0 shows only a departure time with zero elapsed time. The
		// last row shows an arrival time of 13:48, which is 04:48 after the 09:00 start.
		assertEquals(4, list.getCount());
		assertEquals("北京", row(list, 0, "station"));
		assertEquals("发时:09:00 历时:00:00", row(list, 0, "timeinfo"));
		assertEquals("南京", row(list, 2, "station"));
		assertEquals("到时:13:48 历时:04:48", row(list, 3, "timeinfo"));
		assertEquals("一等座:988.5 二等座:606.2 商务座:1845.2", row(list, 3, "ticketinfo"));
	}

	@Test
	public void wrongOrCancelledCodeLoadsNothing() {
		FormActivity form = openForm();
		fill(form, R.id.edit_num, "G1");
		TimeTableActivity screen = search(form, R.id.radio_1, R.id.btn_numfind, TimeTableActivity.class);
		// Whatever code was issued, choosing the other of 0000 and 1111 guarantees a wrong answer.
		ListAdapter list = answer(screen, "0000".equals(StandInServer.lastCode()) ? "1111" : "0000");
		assertEquals("没有查询到结果,或验证码错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		screen = search(form, R.id.radio_1, R.id.btn_numfind, TimeTableActivity.class);
		// Cancelling leaves the list with no adapter at all, whereas a wrong code sets an empty
		// one.
		assertNull(answer(screen, null));
	}

	@Test
	public void timetableByStationsKeepsTheTrainCodes() {
		FormActivity form = openForm();
		TimeTableActivity screen = search(form, R.id.radio_1, R.id.btn_sfind, TimeTableActivity.class);
		ListAdapter list = answer(screen, StandInServer.lastCode());
		assertEquals("北京 至 上海 时刻表", text(screen, R.id.label_title));
		assertEquals(3, list.getCount());
		assertEquals("D301", row(list, 1, "number"));
		assertEquals("到时:07:35 发时:21:20 历时:10:15", row(list, 1, "timeinfo"));
		assertEquals("一等座:724.9 二等座:606.2 ", row(list, 1, "ticketinfo"));
		// A station search stores the train numbers it found for that pair, and a pair never
		// searched returns null.
		String[] codes = TrainTimeManager.instance().getTrainCode("北京", "上海", "");
		assertEquals("G1,D301,T109", String.join(",", codes));
		form.findViewById(R.id.btn_num).performClick();
		ListAdapter picker = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		// The number history is still empty, yet the picker offers G1 after the placeholder row.
		assertEquals("暂无历史记录", picker.getItem(0));
		assertEquals("G1", picker.getItem(1));
		assertNull(TrainTimeManager.instance().getTrainCode("北京", "天津", ""));
	}

	@Test
	public void ticketsLeftByNumber() {
		FormActivity form = openForm();
		fill(form, R.id.edit_num, "T109");
		// The flag moves the ad into btadview. It is reset in finally so that a failing search
		// cannot leave it set for later tests.
		wxcs.sbIsAdshowBt = true;
		TicketCountActivity screen;
		try {
			screen = search(form, R.id.radio_3, R.id.btn_numfind, TicketCountActivity.class);
		} finally {
			wxcs.sbIsAdshowBt = false;
		}
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.adview)).getChildCount());
		assertTrue(((ViewGroup) screen.findViewById(R.id.btadview)).getChildAt(0) instanceof localAdView);
		ListAdapter list = answer(screen, StandInServer.lastCode());
		assertEquals("T109次列车余票信息", text(screen, R.id.label_title));
		assertEquals(1, list.getCount());
		// The single row lists the remaining count for each seat class in a fixed order.
		assertEquals("硬座:300 硬卧:95 软卧:14 高级软卧:2 无座:60", row(list, 0, "ticketinfo"));
	}

	@Test
	public void ticketsLeftByStations() {
		FormActivity form = openForm();
		fill(form, R.id.edit_start, "天津");
		fill(form, R.id.edit_end, "南京");
		TicketCountActivity screen = search(form, R.id.radio_3, R.id.btn_sfind, TicketCountActivity.class);
		ListAdapter list = answer(screen, StandInServer.lastCode());
		assertEquals("天津 至 南京 余票信息", text(screen, R.id.label_title));
		assertEquals(3, list.getCount());
		assertEquals("K101", row(list, 2, "number"));
		assertEquals("到时:19:05 发时:08:10 历时:10:55", row(list, 2, "timeinfo"));
		assertEquals("硬座:120 硬卧:40 软卧:无 无座:无", row(list, 2, "ticketinfo"));
		// the keystream runs modulo 2^31
		assertEquals("4e0a6dc88618685e018c8ccf", TrainTimeManager.tranCode("上海虹桥", "liusheng"));
	}

	@Test
	public void aFailedRequestReadsAsAnEmptyAnswer() throws Exception {
		// A host under the invalid domain never resolves, and the failure comes back as a stream
		// that ends at once rather than as an exception.
		assertEquals(-1, TrainTimeManager.instance().getStream(new HttpGet("http://nohost.invalid/")).read());
	}

	@Test
	public void testdoudouLogsEachDownUrl() {
		// Clearing the log first means only this call's lines are counted.
		ShadowLog.clear();
		TrainTimeManager.instance().testdoudou();
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type == Log.VERBOSE && item.msg.startsWith("DownUrl:")) {
				// The URLs must appear numbered from 1 upward in log order, and there must be 80
				// of them.
				assertEquals("DownUrl:http://ting.doding.mobi/mp3/1/" + (++count) + ".mp3", item.msg);
			}
		}
		assertEquals(80, count);
	}
}
