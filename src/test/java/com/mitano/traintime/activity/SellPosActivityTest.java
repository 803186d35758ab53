/*
 * Exercises SellPosActivity from the SELL tab through its spinners to SellPosListActivity against
 * StandInServer, and parses sale-point XML directly with SellPosHandler. The choose helper selects
 * a spinner item and idles the main looper so the chained listener refills the next spinner. The
 * items helper reads a spinner's entries as a comma-joined string, and find presses the button and
 * builds the list screen from the started intent. setUp reuses FormActivityTest's, so tasks run
 * inline and the area tables start empty in every test.
 */
package com.mitano.traintime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;

import com.mitano.traintime.R;
import com.renneza.mobile.traintime.handler.SellPosHandler;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SellPosActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		new FormActivityTest().setUp();
	}

	/** SellPosActivity as the SELL tab starts it. */
	static SellPosActivity openSellPos() {
		TabHost tabHost = (TabHost) MainActivityTest.launch().get().findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag("SELL")).getContentAsIntent();
		return Robolectric.buildActivity(SellPosActivity.class, intent).setup().get();
	}

	static SpinnerAdapter choose(SellPosActivity activity, int id, String item) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				// animate is false. If several positions match, the last one wins. If none
				// matches, the selection stays unchanged and the assert below fails.
				spinner.setSelection(i, false);
			}
		}
		// Selection events reach areaListener through the main looper, so idling lets the next
		// spinner refill before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, spinner.getSelectedItem());
		return spinner.getAdapter();
	}

	static String items(SellPosActivity activity, int id) {
		SpinnerAdapter adapter = ((Spinner) activity.findViewById(id)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are joined by commas with no spaces, so a placeholder and two cities read
			// "==请选择==,石家庄,保定".
			sb.append(i > 0 ? "," : "").append(adapter.getItem(i));
		}
		return sb.toString();
	}

	static SellPosListActivity find(SellPosActivity activity) {
		activity.findViewById(R.id.btn_find).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SellPosListActivity list = Robolectric.buildActivity(SellPosListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void areasComeFromTheServerOnceThenFromTheDatabase() {
		SellPosActivity activity = openSellPos();
		// The first pass fetches 河北's cities and 石家庄's districts. The second opening reads them
		// back: the city list keeps its placeholder, and the country list has none.
		choose(activity, R.id.spin_province, "河北");
		assertEquals("==请选择==,石家庄,保定", items(activity, R.id.spin_city));
		choose(activity, R.id.spin_city, "石家庄");
		assertEquals("==请选择==,桥西区,长安区", items(activity, R.id.spin_country));
		activity = openSellPos();
		choose(activity, R.id.spin_province, "河北");
		assertEquals("==请选择==,石家庄,保定", items(activity, R.id.spin_city));
		choose(activity, R.id.spin_city, "石家庄");
		// read back from SQLite, where the placeholder is not stored
		assertEquals("桥西区,长安区", items(activity, R.id.spin_country));
	}

	@Test
	public void findListsTheSalePointsOfTheArea() {
		SellPosActivity activity = openSellPos();
		// Only the country is chosen here. The province and city stay on the first selections the
		// chained listener made, which are both 北京.
		choose(activity, R.id.spin_country, "东城区");
		SellPosListActivity list = find(activity);
		Intent intent = list.getIntent();
		assertEquals("北京", intent.getStringExtra("province"));
		assertEquals("北京", intent.getStringExtra("city"));
		assertEquals("东城区", intent.getStringExtra("country"));
		ListAdapter adapter = ((ListView) list.findViewById(R.id.list_pos)).getAdapter();
		// Two sale points come back, and index 1 is the second of them.
		assertEquals(2, adapter.getCount());
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) adapter.getItem(1);
		assertEquals("建国门代售点", row.get("name"));
		assertEquals("营业时间：08:00-20:00", row.get("worktime"));
		assertEquals("东城区建国门内大街18号", row.get("address"));
	}

	@Test
	public void salePointCellsKeepTheirPlacesInIndentedXml() throws Exception {
		// The indentation adds whitespace text between cells, with an entity and an empty cell
		// placed among them. The handler must still map the second cell to name, the third to
		// address and the fifth to worktime.
		String xml = "<rows>\n<row id=\"1\">\n  <cell>1</cell>\n  <cell>A&amp;B代售点</cell>\n  <cell>东城区1号</cell>\n"
				+ "  <cell></cell>\n  <cell>08:00-20:00</cell>\n  <cell>1</cell>\n</row>\n</rows>";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, the parser passes element names to the handler in
		// localName.
		factory.setNamespaceAware(true);
		SellPosHandler handler = new SellPosHandler();
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		Map<String, String> row = handler.getList().get(0);
		assertEquals("A&B代售点", row.get("name"));
		assertEquals("东城区1号", row.get("address"));
		// worktime gets the 营业时间： label in front of the cell text.
		assertEquals("营业时间：08:00-20:00", row.get("worktime"));
	}

	@Test
	public void anAreaWithoutSalePointsToasts() {
		SellPosActivity activity = openSellPos();
		choose(activity, R.id.spin_province, "河北");
		choose(activity, R.id.spin_city, "石家庄");
		// 长安区 has no sale points on the server, so the list screen shows a toast instead of rows.
		choose(activity, R.id.spin_country, "长安区");
		find(activity);
		assertEquals("没有查询到结果！", ShadowToast.getTextOfLatestToast());
	}
}
