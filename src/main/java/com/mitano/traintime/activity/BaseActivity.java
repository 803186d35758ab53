/*
 * Base screen for the timetable app, sharing one SQLite database that caches area lists and keeps
 * station and train-number search history. The first subclass instance opens the database in
 * onCreate, and every helper after that reads and writes it through getDb. getArea serves area
 * names from the local tables, or fetches them from TrainTimeManager and stores them when nothing
 * is cached yet. Subclasses must fill jsonCache before calling saveCache, which writes it to
 * preferences. checkNetWorkStatus warns the user and closes the screen when no network is
 * available.
 */
package com.mitano.traintime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.mitano.traintime.R;
import com.renneza.mobile.traintime.db.DbHelper;
import com.renneza.mobile.traintime.manager.TrainTimeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	/**
	 * Static, so every activity in the process shares one open database handle. It is created once
	 * and never closed here.
	 */
	private static SQLiteDatabase db = null;
	protected JSONObject jsonCache;
	/**
	 * Starts true and is only set to false by checkNetWorkStatus.
	 */
	protected Boolean netValid = true;
	
	/**
	 * Treats a missing network, or one that is not available, as offline. Confirming the dialog
	 * finishes this activity rather than retrying.
	 */
	protected void checkNetWorkStatus(){
		ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() == null ||!cwjManager.getActiveNetworkInfo().isAvailable())
		{
			netValid = false;
		    AlertDialog.Builder failDialog = new AlertDialog.Builder(this);
		    failDialog.setTitle(R.string.label_tip_error);
		    failDialog.setMessage(R.string.tip_no_network);
		    failDialog.setPositiveButton(R.string.label_yes,
		            new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                BaseActivity.this.finish();
		            }
		        });
		    failDialog.show();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps later activities from opening the database again. They reuse the
		// handle opened by the first one.
		if(db == null) {
			DbHelper helper = new DbHelper(this,"timetable.db", null, 1);
			db = helper.getWritableDatabase();
		}
	}
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * areaType 1 lists the cities of province parent, and areaType 2 lists the county entries of
	 * city child. Any other type skips both queries and goes straight to the remote lookup.
	 */
	protected String[] getArea(int areaType, String parent, String child) {
		List<String> list = new ArrayList<String>();
		Cursor cursor;
		if(areaType==1) {
			cursor = getDb().rawQuery("select * from city where province=?", new String[]{String.valueOf(parent)});
			while (cursor.moveToNext()) {
				// Column index 1 holds the name. This depends on the table layout defined in
				// DbHelper.
				list.add(cursor.getString(1));
			}
			cursor.close();
		}
		if(areaType==2) {
			cursor = getDb().rawQuery("select * from country where city=?", new String[]{String.valueOf(child)});
			while (cursor.moveToNext()) {
				list.add(cursor.getString(1));
			}
			cursor.close();
		}
		// An empty local result means a cache miss. The remote list is stored, so the next call
		// with the same key is answered from the database.
		if(list.size()==0) {
			String[] areas = TrainTimeManager.instance().getArea(areaType, parent, child);
			Log.i("-bb--",areas.length+"");
			if(areaType==1) {
				for (int i = 0; i < areas.length; i++) {
					ContentValues values = new ContentValues();
					values.put("city", areas[i]);
					values.put("province", parent);
					getDb().insert("city", null, values);
				}
			}
			if(areaType==2) {
				for (int i = 0; i < areas.length; i++) {
					// Entries starting with "==" are not stored, but they are still in the array
					// that is returned.
					if(!areas[i].startsWith("==")) {
						ContentValues values = new ContentValues();
						values.put("country", areas[i]);
						values.put("city", child);
						getDb().insert("country", null, values);
					}
				}
				return areas;
			}
			return areas;
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Inserts str only when no row with that station exists, so repeated searches do not duplicate
	 * history.
	 */
	protected void addStationHistory(String str) {
		Cursor cursor = getDb().rawQuery("select * from station_history where station=?", new String[]{String.valueOf(str)});
		if(cursor.moveToNext()) {
			cursor.close();
		}else {
			cursor.close();
			
			ContentValues values = new ContentValues();
			values.put("station", str);
			getDb().insert("station_history", null, values);
		}
	}
	protected String[] getStationHistoryList() {
		List<String> list = new ArrayList<String>();
		// Newest entries come first, by descending id.
		String sql = "select * from station_history order by id desc";
		Cursor cursor = getDb().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(1));
		}
		cursor.close();
		if(list.size()==0) {
			// The placeholder text means "no history yet", so the dialog never shows an empty
			// list.
			list.add("暂无历史记录");
		}
		return list.toArray(new String[0]);
	}
	
	
	protected void addNumHistory(String str) {
		Cursor cursor = getDb().rawQuery("select * from number_history where trainnum=?", new String[]{String.valueOf(str)});
		if(cursor.moveToNext()) {
			cursor.close();
		}else {
			cursor.close();
			
			ContentValues values = new ContentValues();
			values.put("trainnum", str);
			getDb().insert("number_history", null, values);
		}
	}
	protected String[] getNumHistoryList() {
		// Train codes for the fixed pair of cities are fetched on every call and appended after
		// the history rows and any placeholder.
		String[] selectedList = TrainTimeManager.instance().getTrainCode("北京", "上海", "");
		List<String> list = new ArrayList<String>();
		String sql = "select * from number_history order by id desc";
		Cursor cursor = getDb().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(1));
		}
		cursor.close();
		if(list.size()==0) {
			list.add("暂无历史记录");
		}
		if(selectedList!=null) {
			for (int i = 0; i < selectedList.length; i++) {
				list.add(selectedList[i]);
			}
		}
		return list.toArray(new String[0]);
	}
	
	/**
	 * Fetches the image code off the UI thread, then shows it in view.
	 */
	protected void loadImageCode(final ImageView view) {
		new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				return TrainTimeManager.instance().getImageCode();
			}

			protected void onPostExecute(Bitmap result) {
				view.setImageBitmap(result);
			}
		}.execute();
	}

	protected void saveCache() {
		SharedPreferences shared = this.getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editer = shared.edit();
		// Throws if jsonCache is still null, so a subclass must load or create it first.
		editer.putString("CACHE",jsonCache.toString());
		editer.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
