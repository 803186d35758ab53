/*
 * Search form for looking up trains, either by train number or by start and end station, plus a
 * travel date. onCreate binds the views, attaches the listeners and loads the last search from the
 * preferences JSON. It then creates one shared AlertDialog.Builder that each picker button refills
 * with history or date choices. Choosing a row writes it into the matching text field. The find
 * buttons validate the fields, record history, save jsonCache, split the yyyy-MM-dd date into
 * extras and start the activity chosen by the radio group.
 */
package com.mitano.traintime.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mitano.traintime.R;
import com.talvizo.YoumiAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FormActivity extends BaseActivity implements OnCheckedChangeListener{
	private RadioGroup typeGroup;
	/**
	 * Holds the checked radio id and picks the target activity. It defaults to the timetable
	 * search.
	 */
	private int typeId = R.id.radio_1;
	private Button numFindBtn,sFindBtn,setBtn;
	private Button dateBtn,startBtn,endBtn,numBtn;
	private EditText dateEdit,numEdit,startEdit,endEdit;
	private Calendar c = Calendar.getInstance();
	/**
	 * btnFlag records which picker opened the shared dialog, so numListener knows which field to
	 * fill. btnId is assigned but not read in this class.
	 */
	private int btnId,btnFlag;
	private DatePickerDialog datePickerDialog;
	private ArrayAdapter<String> historyAdapter,arrayDateAdapter;
	private AlertDialog.Builder dialog;
	
	private TextView yearView;
	private EditText dayEdit,monthEdit;
	private AlertDialog.Builder builder;
	
	/**
	 * Each case rebuilds the adapter before showing the dialog, so the history lists reflect
	 * searches added since the last time the dialog opened.
	 */
	private OnClickListener mBtnListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_date:
				// Passing 1 pre-checks the second row. The date button leaves btnFlag unchanged,
				// because dateListener handles its result.
				builder.setSingleChoiceItems(arrayDateAdapter, 1, dateListener);
				builder.show();
				break;
			case R.id.btn_num:btnFlag = R.id.btn_num;
				historyAdapter = new ArrayAdapter<String>(FormActivity.this,R.layout.row,getNumHistoryList());
				builder.setSingleChoiceItems(historyAdapter, 1, numListener);
				builder.show();
				break;
			case R.id.btn_start:
				btnFlag = R.id.btn_start;
				historyAdapter = new ArrayAdapter<String>(FormActivity.this,R.layout.row,getStationHistoryList());
				builder.setSingleChoiceItems(historyAdapter, 1, numListener);
				builder.show();
				break;
			case R.id.btn_end:
				btnFlag = R.id.btn_end;
				historyAdapter = new ArrayAdapter<String>(FormActivity.this,R.layout.row,getStationHistoryList());
				builder.setSingleChoiceItems(historyAdapter, 1, numListener);
				builder.show();
				break;
			}
		}
	};
	
	/**
	 * Copies the tapped row into numEdit, startEdit or endEdit, depending on which button last set
	 * btnFlag.
	 */
	private DialogInterface.OnClickListener numListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss(); 
			if(btnFlag==R.id.btn_num)
			numEdit.setText(historyAdapter.getItem(which));
			if(btnFlag==R.id.btn_start)
			startEdit.setText(historyAdapter.getItem(which));
			if(btnFlag==R.id.btn_end)
			endEdit.setText(historyAdapter.getItem(which));
		}
	};
	/**
	 * The which argument indexes the five labels built in cacheList. Days are added to today, so
	 * index 0 ("day 5") adds 4 because today counts as the first day. Index 4 ("today") matches no
	 * case and keeps the current date.
	 */
	private DialogInterface.OnClickListener dateListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.i("-----", which+"");
			dialog.dismiss(); 
			Calendar cal = Calendar.getInstance();
			switch (which) {
			case 0:
				cal.add(Calendar.DAY_OF_YEAR,4);
				break;
			case 1:
				cal.add(Calendar.DAY_OF_YEAR,9);
				break;
			case 2:
				cal.add(Calendar.DAY_OF_YEAR,14);
				break;
			case 3:
				cal.add(Calendar.DAY_OF_YEAR,19);
				break;
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			dateEdit.setText(df.format(cal.getTime()));
		}
	};
	
	/**
	 * The set-date button only opens the picker. The find buttons validate input and launch a
	 * result screen.
	 */
	private OnClickListener btnListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			btnId = arg0.getId();
			if(arg0.getId()==R.id.btn_set) {
				datePickerDialog.show();
			}else {
				Intent intent = new Intent();
				if(arg0.getId()==R.id.btn_numfind) {
					// An empty train number shows a toast and returns before anything is stored or
					// started.
					if("".equals(numEdit.getText().toString())) {
						Toast.makeText(FormActivity.this, R.string.label_need_num, Toast.LENGTH_SHORT).show();
						return;
					}
					intent.putExtra("TRAINNUM", numEdit.getText().toString().trim());
					try {
						jsonCache.put("lastNumber", numEdit.getText().toString().trim());
						// This call sits inside the try block, so it is skipped if the jsonCache
						// put throws.
						addNumHistory(numEdit.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					if("".equals(startEdit.getText().toString()) || "".equals(endEdit.getText().toString())) {
						Toast.makeText(FormActivity.this, R.string.label_need_station, Toast.LENGTH_SHORT).show();
						return;
					}
					intent.putExtra("TRAINSTART", startEdit.getText().toString().trim());
					intent.putExtra("TRAINEND", endEdit.getText().toString().trim());
					addStationHistory(startEdit.getText().toString().trim());
					addStationHistory(endEdit.getText().toString().trim());
					try {
						jsonCache.put("lastStart", startEdit.getText().toString().trim());
						jsonCache.put("lastEnd", endEdit.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Relies on dateEdit holding yyyy-MM-dd: for example, "2xxx-03-07" gives YEAR
				// "2xxx", MONTH "03" and DAY "07". Text typed in another shape can throw here.
				String date = dateEdit.getText().toString();
				intent.putExtra("YEAR", date.split("-")[0]);
				intent.putExtra("MONTH", date.split("-")[1]);
				intent.putExtra("DAY", date.split("-")[2]);
				// Only radio_1 and radio_3 set a target class.
				switch (typeId) {
				case R.id.radio_1:
					intent.setClass(FormActivity.this, TimeTableActivity.class);
					break;
				case R.id.radio_3:
					intent.setClass(FormActivity.this, TicketCountActivity.class);
					break;
				}
				// The cache is persisted before navigation, so the next launch pre-fills these
				// values.
				saveCache();
				startActivity(intent);
			}
		}

		
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		linkView();
        setupListener();
        putData();
		builder = new AlertDialog.Builder(FormActivity.this);
		cacheList();
		YoumiAd.instance().NotifyPoint();
	}
	
	private void cacheList() {
        // The order of these labels must match the which cases in dateListener.
        arrayDateAdapter = new ArrayAdapter<String>(FormActivity.this,
				R.layout.row,new String[]{"第5天","第10天","第15天","第20天","今天"});
        
	}

	private void linkView() {
		numFindBtn = (Button)findViewById(R.id.btn_numfind);
		sFindBtn = (Button)findViewById(R.id.btn_sfind);
		setBtn = (Button)findViewById(R.id.btn_set);
		dateBtn = (Button)findViewById(R.id.btn_date);
		startBtn = (Button)findViewById(R.id.btn_start);
		endBtn = (Button)findViewById(R.id.btn_end);
		numBtn = (Button)findViewById(R.id.btn_num);
		
		dateEdit = (EditText)findViewById(R.id.edit_date);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		dateEdit.setText(df.format(new Date()));
		numEdit = (EditText)findViewById(R.id.edit_num);
		startEdit = (EditText)findViewById(R.id.edit_start);
		endEdit = (EditText)findViewById(R.id.edit_end);
		typeGroup = (RadioGroup)findViewById(R.id.radiogrp_type);
		// The picker opens on the date captured when this activity was created, not on the date
		// currently in dateEdit.
		datePickerDialog = new DatePickerDialog(FormActivity.this, new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String date = String.valueOf(year);
				// DatePicker months are zero-based. Month 8 becomes "-09", and month 9 becomes
				// "-10" without a leading zero.
				if(month<9) {
					date+="-0"+(month+1);
				}else
					date+="-"+(month+1);
				if(day<10) {
					date+="-0"+(day);
				}else
					date+="-"+(day);
				
				dateEdit.setText(date);
			}
		},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
	}
	/**
	 * Left-pads one-character values with a zero, so "7" becomes "07", while longer strings are
	 * returned unchanged.
	 */
	private String formatD(String val) {
		if(val.length()==1) {
			return "0"+val;
		}else
			return val;
	}
	
	/**
	 * On first run, saves the defaults straight away, with an empty number and two default
	 * stations. Later runs parse the saved JSON, and a parse or missing-key error leaves the
	 * fields partly filled.
	 */
	private void putData() {
		SharedPreferences shared = this.getSharedPreferences("data", MODE_PRIVATE);
		try {
			String jstr = shared.getString("CACHE", "");
			if("".equals(jstr)) {
				jsonCache = new JSONObject();
				jsonCache.put("lastNumber", "");
				jsonCache.put("lastStart", "北京");
				jsonCache.put("lastEnd", "上海");
				SharedPreferences.Editor editer = shared.edit();
				editer.putString("CACHE",jsonCache.toString());
				editer.commit();
			}else jsonCache = new JSONObject(jstr);
			numEdit.setText(jsonCache.getString("lastNumber"));
			startEdit.setText(jsonCache.getString("lastStart"));
			endEdit.setText(jsonCache.getString("lastEnd"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The find and set buttons share btnListener, and the four picker buttons share mBtnListener.
	 */
	private void setupListener() {
		numFindBtn.setOnClickListener(btnListener);
		sFindBtn.setOnClickListener(btnListener);
		setBtn.setOnClickListener(btnListener);
		typeGroup.setOnCheckedChangeListener(this);
		dateBtn.setOnClickListener(mBtnListener);
		startBtn.setOnClickListener(mBtnListener);
		endBtn.setOnClickListener(mBtnListener);
		numBtn.setOnClickListener(mBtnListener);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Stores the id, which is read only when a find button is pressed.
		typeId = id;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
