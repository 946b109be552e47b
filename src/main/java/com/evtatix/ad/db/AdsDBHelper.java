/*
 * Creates the SQLite table that holds ad data keyed by numeric position: an autoincrement id, the
 * position, the ad content text, the read-list text and an extra_a text column. AdsDbUtils uses
 * the column-name constants in its queries.
 */
package com.evtatix.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtatix.ad.common.LogUtil;

public class AdsDBHelper extends SQLiteOpenHelper {
	private static final String TAG = AdsDBHelper.class.getSimpleName();
	public static final String ADSTABLE = "adsTable";                     //广告表
	public static final String ADSTABLE_ADS_POSITION = "ads_position";//广告位置
	public static final String ADSTABLE_ADS_CONTENT  = "ads_content"; //广告内容
	public static final String ADSTABLE_ADS_READED = "ads_read";//已读广告标记列表

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The position column is not unique; AdsDbUtils keeps one row per position by updating an
		// existing row before it inserts a new one.
		String sqlAds = "create table if not exists " + ADSTABLE + "(" +
				"id" + " integer primary key autoincrement," +
				ADSTABLE_ADS_POSITION + " integer not null," +
				ADSTABLE_ADS_CONTENT + " text," + 
				ADSTABLE_ADS_READED + " text," + 
				"extra_a" + " text " + ")";
		db.execSQL(sqlAds);
		LogUtil.e(TAG,"规则文件数据库，创建成功");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public AdsDBHelper(Context context, String name) {
		// Passing null uses the default cursor factory; at version 1, onCreate runs once when the
		// named database file is first opened.
		super(context, name, null, 1);
	}



}
