/*
 * Shows a timetable for a date and either one train number or a start and end station, read from
 * intent extras. It runs once the user enters the picture code in a dialog opened on create. A
 * confirmed non-empty code starts LoadQuery. Its background step calls getTimeTableByNum or
 * getTimeTableByStation, depending on whether TRAINNUM is present, passes the trimmed code last
 * and stores the rows in queryList. Back on the UI thread the rows are bound to one row layout.
 * Its first column shows the station in number mode and the train number in station mode.
 */
package com.mitano.traintime.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitano.traintime.R;
import com.renneza.mobile.traintime.manager.TrainTimeManager;
import com.ui.localAdView;
import com.wxcs.wxcs;

import java.util.List;
import java.util.Map;

/**
 * Activity for train time query.
 */
public class TimeTableActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	/**
	 * Written by the background step and read afterwards by onPostExecute and loadList on the UI
	 * thread.
	 */
	private List<Map<String, String>> queryList;
	private ListView trainList;
	private Intent intent;
	private TextView barView;

	private LinearLayout dialogLayout;
	private ImageView imgView;
	private EditText codeEdit;

	private DialogInterface.OnClickListener dialogBtnListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only a confirmed, non-empty field starts the query; cancelling or confirming an
			// empty field does nothing beyond closing the dialog. Text made only of spaces passes
			// this test and is sent as an empty code.
			if (which == DialogInterface.BUTTON_POSITIVE
					&& !"".equals(codeEdit.getText().toString())) {
				new LoadQuery().execute(codeEdit.getText().toString().trim());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetable);
		linkViews();
		intent = getIntent();
		
		// When wxcs.sbIsAdshowBt is set, btadview is used instead of adview; the ad is skipped if
		// the chosen container is not in the layout.
		ViewGroup mAdContainer = (ViewGroup) findViewById(R.id.adview);
		if (wxcs.sbIsAdshowBt){
			mAdContainer = (ViewGroup) findViewById(R.id.btadview);
		}
		if (mAdContainer != null){
			localAdView mLocalAdView = new localAdView(this, 0, 0, false);
			
			mAdContainer.addView(mLocalAdView);	
		}	

		ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);// 构造布局参数
		dialogLayout = new LinearLayout(this);
		dialogLayout.setLayoutParams(p1);
		dialogLayout.setGravity(Gravity.CENTER);
		imgView = new ImageView(this);
		// Fixed pixel sizes: a 90 by 35 code image next to a 100 wide entry field.
		ViewGroup.LayoutParams p2 = new ViewGroup.LayoutParams(90, 35);
		imgView.setLayoutParams(p2);
		codeEdit = new EditText(this);
		ViewGroup.LayoutParams p3 = new ViewGroup.LayoutParams(100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		codeEdit.setLayoutParams(p3);
		dialogLayout.addView(imgView);
		dialogLayout.addView(codeEdit);
		// The image code is fetched once, off the UI thread. The text typed for it becomes the last
		// argument of the query.
		loadImageCode(imgView);

		
		// The dialog appears as soon as the activity is created, so the list stays empty until a
		// code is confirmed.
		new AlertDialog.Builder(TimeTableActivity.this)
		.setTitle("请输入图片验证码")
		.setPositiveButton("确定", dialogBtnListener)
		.setNegativeButton("取消", dialogBtnListener)
		.setView(dialogLayout)
		.show();
	}

	private class LoadQuery extends
			AsyncTask<Object, Object, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Object... params) {
			
			// The presence of TRAINNUM, not its content, picks the by-number query; without it the
			// start and end stations are used.
			if (intent.getStringExtra("TRAINNUM") != null) {
				// params[0] carries the code typed in the dialog, trimmed here again before it is
				// sent.
				queryList = TrainTimeManager.instance().getTimeTableByNum(
						intent.getStringExtra("YEAR"),
						intent.getStringExtra("MONTH"),
						intent.getStringExtra("DAY"),
						intent.getStringExtra("TRAINNUM"),
						params[0].toString().trim());
			} else {
				queryList = TrainTimeManager.instance().getTimeTableByStation(
						intent.getStringExtra("YEAR"),
						intent.getStringExtra("MONTH"),
						intent.getStringExtra("DAY"),
						intent.getStringExtra("TRAINSTART"),
						intent.getStringExtra("TRAINEND"),
						params[0].toString().trim());
			}

			return null;
		}

		protected void onPostExecute(List<Map<String, Object>> result) {
			// Closes the dialog opened in onPreExecute before the rows are shown.
			progressDialog.dismiss();

			// An empty list stands for either no result or a wrong code; loadList still runs and
			// shows no rows.
			if (queryList.size() == 0) {
				Toast.makeText(TimeTableActivity.this, "没有查询到结果,或验证码错误！",
						Toast.LENGTH_LONG).show();
			}
			loadList();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(TimeTableActivity.this, "",
					"请稍候...", false);
			progressDialog.show();
		}
	}

	private void linkViews() {
		trainList = (ListView) findViewById(R.id.list_train);
		barView = (TextView) findViewById(R.id.label_title);
	}

	private void loadList() {
		// In number mode each row's station, timeinfo and ticketinfo values fill the station, time
		// and ticket labels.
		if (intent.getStringExtra("TRAINNUM") != null) {
			barView.setText(intent.getStringExtra("TRAINNUM") + "次列车时刻表");
			SimpleAdapter adapter = new SimpleAdapter(this, queryList,
					R.layout.trainnum_row, new String[] { "station",
							"timeinfo", "ticketinfo" }, new int[] {
							R.id.label_station, R.id.label_time,
							R.id.label_ticket });
			trainList.setAdapter(adapter);
		} else {
			// 装载到Adapter
			barView.setText(intent.getStringExtra("TRAINSTART") + " 至 "
					+ intent.getStringExtra("TRAINEND") + " 时刻表");
			// In station mode the same row layout is reused, and each row's train number goes into
			// the label_station column.
			SimpleAdapter adapter = new SimpleAdapter(this, queryList,
					R.layout.trainnum_row, new String[] { "number", "timeinfo",
							"ticketinfo" }, new int[] { R.id.label_station,
							R.id.label_time, R.id.label_ticket });
			trainList.setAdapter(adapter);
		}
	}
}
