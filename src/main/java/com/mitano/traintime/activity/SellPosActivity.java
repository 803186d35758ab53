/*
 * Lets the user narrow an area through three chained spinners, then opens SellPosListActivity with
 * the chosen province, city and country as intent extras. onCreate fills the province spinner from
 * a fixed list and gives the province and city spinners one shared listener. Picking a province
 * reloads the city spinner from getArea(1, ...), and picking a city reloads the country spinner
 * from getArea(2, ...) using both upper choices. The find button reads all three spinners through
 * getChoice, so a level with no real choice travels as an empty string.
 */
package com.mitano.traintime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.mitano.traintime.R;

/**
 * Picks a province, city and country, then lists the ticket sale points there. Cities and
 * countries come through getArea, so they are fetched once and then read locally.
 */
public class SellPosActivity extends BaseActivity {
	private static final String[] PROVINCES = new String[] { "北京", "上海", "天津", "重庆",
			"河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建",
			"江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州",
			"云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆" };
	private Spinner provinceSpin,citySpin,countrySpin;
	private Button findBtn;

	/**
	 * One listener serves both spinners and tells them apart by identity. The country spinner gets
	 * no listener, so choosing a country refills nothing.
	 */
	private OnItemSelectedListener areaListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(parent==provinceSpin) {
				// Level 1 needs only the province, so the third argument is null.
				citySpin.setAdapter(newAdapter(getArea(1, getChoice(provinceSpin), null)));
			}
			if(parent==citySpin) {
				// Level 2 needs both the province and the city, so the province spinner is read
				// again here rather than cached.
				countrySpin.setAdapter(newAdapter(getArea(2, getChoice(provinceSpin), getChoice(citySpin))));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnClickListener btnListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Any of the three extras can be an empty string when its spinner shows the
			// placeholder or has no selection.
			Intent intent = new Intent(SellPosActivity.this, SellPosListActivity.class);
			intent.putExtra("province", getChoice(provinceSpin));
			intent.putExtra("city", getChoice(citySpin));
			intent.putExtra("country", getChoice(countrySpin));
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posform);
		provinceSpin = (Spinner)findViewById(R.id.spin_province);
		citySpin = (Spinner)findViewById(R.id.spin_city);
		countrySpin = (Spinner)findViewById(R.id.spin_country);
		findBtn = (Button)findViewById(R.id.btn_find);
		// Only the province list is fixed. The city and country spinners get their adapters
		// through areaListener as selections arrive.
		provinceSpin.setAdapter(newAdapter(PROVINCES));
		provinceSpin.setOnItemSelectedListener(areaListener);
		citySpin.setOnItemSelectedListener(areaListener);
		findBtn.setOnClickListener(btnListener);
	}

	/**
	 * Uses the platform's standard layouts for both the closed spinner and its dropdown rows.
	 */
	private ArrayAdapter<String> newAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * The "==请选择==" placeholder, or no choice at all, is sent as "".
	 */
	private String getChoice(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		// The startsWith check matches any item that begins with two equals signs, not only the
		// exact placeholder text.
		if(item==null || item.toString().startsWith("==")) {
			return "";
		}
		return item.toString();
	}
}
