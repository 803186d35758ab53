/*
 * Lists ticket sale points for the province, city and country passed in as intent extras. A
 * background task fetches them through TrainTimeManager while a progress dialog is shown, then
 * binds them to a list. Nothing is queried and no ad is added when netValid is false.
 */
package com.mitano.traintime.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mitano.traintime.R;
import com.renneza.mobile.traintime.manager.TrainTimeManager;
import com.ui.localAdView;
import com.wxcs.wxcs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity listing ticket sale points for the chosen area.
 */
public class SellPosListActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	private List<HashMap<String, String>> queryList;
	private ListView posList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poslist);
		// netValid comes from the base class; when it is false the layout shows with an empty
		// list.
		if (netValid) {
			posList = (ListView) findViewById(R.id.list_pos);
		

			new LoadQuery().execute();
			
			ViewGroup mAdContainer = (ViewGroup) findViewById(R.id.adview);
			// When wxcs.sbIsAdshowBt is set, btadview is used instead of adview; the ad is added
			// only if the chosen container exists in this layout.
			if (wxcs.sbIsAdshowBt){
				mAdContainer = (ViewGroup) findViewById(R.id.btadview);
			}
			if (mAdContainer != null){
				localAdView mLocalAdView = new localAdView(this, 0, 0, false);
				mAdContainer.addView(mLocalAdView);	
			}
		}	
	}
	private class LoadQuery extends
			AsyncTask<Object, Object, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Object... params) {

			Intent it = getIntent();

			// The rows go into the shared field, not the return value, which is null;
			// onPostExecute reads the field back on the UI thread.
			queryList = TrainTimeManager.instance().getSellPosList(
					it.getStringExtra("province"), it.getStringExtra("city"),
					it.getStringExtra("country"));


			return null;
		}

		protected void onPostExecute(List<Map<String, Object>> result) {
			progressDialog.dismiss();

			// An empty result still reaches loadList after the toast, so the list is set to show
			// no rows.
			if (queryList.size() == 0) {
				Toast.makeText(SellPosListActivity.this, "没有查询到结果！",
						Toast.LENGTH_LONG).show();
			}
			loadList();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background step and dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(SellPosListActivity.this, "",
					"请稍候...", false);
			progressDialog.show();
		}
	}

	/**
	 * Each row map's name, worktime and address values fill the three labels in that order; a
	 * missing key shows as empty text.
	 */
	private void loadList() {
		// 装载到Adapter
		SimpleAdapter adapter = new SimpleAdapter(this, queryList,
				R.layout.sellpos_row, new String[] { "name", "worktime",
						"address" }, new int[] { R.id.label_pos,
						R.id.label_time, R.id.label_address });

		posList.setAdapter(adapter);
	}

}
