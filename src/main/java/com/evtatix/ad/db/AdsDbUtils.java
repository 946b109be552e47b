/*
 * Reads and writes per-position ad rows in the table AdsDBHelper creates, storing each AdsIn
 * object and its read list as JSON text. updateAds inserts or updates the content for each
 * position, and updateReadAds replaces a read list only on an existing row. clearReadList blanks
 * every read list in one transaction, and getInAds turns rows back into AdsDbEntity objects. Each
 * method opens the database through the helper and closes it before returning; the write methods
 * are synchronized on the instance, but getInAds is not.
 */
package com.evtatix.ad.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.entity.AdsDbEntity;
import com.evtatix.ad.entity.AdsIn;

import java.util.ArrayList;
import java.util.List;

public class AdsDbUtils {
	
	private static final String TAG=AdsDbUtils.class.getSimpleName();
	/**
	 * Stays null when the constructor gets a null context; every method calls it without a null
	 * check.
	 */
	private AdsDBHelper mDBHelper; 
	public AdsDbUtils(Context ctx,String basName){
		if(ctx==null){
			LogUtil.e(TAG, "====DBUtils======context null==");
		}else{
			this.mDBHelper = new AdsDBHelper(ctx,basName);
		}
		
	}

	// 用于清空adsTable中已读字段的数据
	public synchronized void clearReadList() {
		LogUtil.e(TAG, "clearReadList ");
		// SQLiteOpenHelper normally returns a writable database here, which the UPDATE statements
		// need.
		SQLiteDatabase database = mDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// One transaction for all rows: if an SQLException is caught, setTransactionSuccessful
			// is skipped, and endTransaction in the finally block rolls back every update.
			database.beginTransaction();
			cursor = database.rawQuery("SELECT * FROM " + AdsDBHelper.ADSTABLE, new String[0]);
			while (cursor.moveToNext()) {
				LogUtil.e(TAG, "清空已读信息");
				int columnIndex = cursor.getColumnIndex(AdsDBHelper.ADSTABLE_ADS_POSITION);
				String posititonStr = cursor.getString(columnIndex);
				String sql = "UPDATE " + AdsDBHelper.ADSTABLE + " SET " + AdsDBHelper.ADSTABLE_ADS_READED + " = ? WHERE "
						+ AdsDBHelper.ADSTABLE_ADS_POSITION + " = ?";
				// An empty string, not NULL; getInAds treats an empty read column as having no
				// read list.
				Object[] parames = {"", posititonStr};
				database.execSQL(sql, parames);

			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (database != null) {
				try {
					// endTransaction is called only while a transaction is still open, and errors
					// while closing are ignored.
					if (database.inTransaction()) {
						database.endTransaction();
					}
					database.close();
				} catch (Exception e) {

				}

			}
		}
	}

	public List<AdsDbEntity> getInAds(Integer position) {
		List<Integer> positions = new ArrayList<Integer>();
		positions.add(position);
		// Wraps one position in a list, so the result has zero or one entry.
		return getInAds(positions);
	}

	// 批量获取指定位置的广告
	public List<AdsDbEntity> getInAds(List<Integer> positions) {
		List<AdsDbEntity> entities = new ArrayList<AdsDbEntity>();
		SQLiteDatabase database = mDBHelper.getReadableDatabase();
		// One query per position. A position with no row, empty content or content that fails to
		// parse adds nothing, so the result can be shorter than the input. Order follows the
		// input, and a repeated position gives repeated entries.
		for (Integer index : positions) {
			Cursor cursor = database.rawQuery("SELECT * FROM " + AdsDBHelper.ADSTABLE + " WHERE "
					+ AdsDBHelper.ADSTABLE_ADS_POSITION + " = ?", new String[]{String.valueOf(index)});
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				String onLine = cursor.getString(cursor
						.getColumnIndex(AdsDBHelper.ADSTABLE_ADS_CONTENT));
				AdsIn adsIn = null;
				if (!TextUtils.isEmpty(onLine)) {
					adsIn = InvpnJsonUtils.JsonToObj(onLine, AdsIn.class);
				}

				if (adsIn != null) {
					AdsDbEntity entity = new AdsDbEntity();
					entity.setPositon(index);
					entity.setAdsContent(adsIn);
					String readed = cursor.getString(cursor.getColumnIndex(AdsDBHelper.ADSTABLE_ADS_READED));
					List<String> readedList = null;
					// An empty read column leaves setReadedList uncalled, so the entity keeps its
					// own default; JSON that fails to parse becomes an empty list.
					if (!TextUtils.isEmpty(readed)) {
						readedList = InvpnJsonUtils.jsonToList(readed, String[].class);
						if (readedList != null) {
							entity.setReadedList(readedList);					
						} else {
							entity.setReadedList(new ArrayList<String>());
						}
					}
					
					entities.add(entity);
				}
			}
			cursor.close();
		}

		// The database is closed once, after all positions have been read.
		if (database != null) {
			database.close();
		}

		return entities;
	}

	public synchronized void updateAds(List<AdsDbEntity> entities) {
		LogUtil.e(TAG, "updateAds ");
		try {
			SQLiteDatabase database = mDBHelper.getReadableDatabase();
			Cursor cursor = null;
			for (AdsDbEntity entity : entities) {
				String positionStr = String.valueOf(entity.getPositon());
				if (cursor != null) {
					cursor.close();
				}
				cursor = database.rawQuery("SELECT * FROM " + AdsDBHelper.ADSTABLE + 
						" WHERE " + AdsDBHelper.ADSTABLE_ADS_POSITION + " = ?", new String[]{positionStr});
				
				LogUtil.e(TAG, "ad db data:" + entity.getAdsContent());
				String adsJson = InvpnJsonUtils.objToJsonGeneral(entity.getAdsContent());	
				LogUtil.e(TAG, "ad json data:" + adsJson);
				// An existing row gets only its content overwritten and keeps its read list;
				// otherwise a new row is inserted with a null read list. For example, with
				// entities for positions 3 and 5 where only 3 has a row, 3 is updated and 5 is
				// inserted.
				if (cursor.moveToNext()) {
					LogUtil.e(TAG, "更新数据库");
					String sql = "UPDATE " + AdsDBHelper.ADSTABLE + " SET " + AdsDBHelper.ADSTABLE_ADS_CONTENT + " = ?" +
							" WHERE " + AdsDBHelper.ADSTABLE_ADS_POSITION + " = ?";
					
					Object[] parametes = {adsJson, positionStr};
					database.execSQL(sql, parametes);
					
				} else {
					LogUtil.e(TAG, "插入数据库");
					String sql = "INSERT INTO " + AdsDBHelper.ADSTABLE + "(" + 
							AdsDBHelper.ADSTABLE_ADS_POSITION + "," +
							AdsDBHelper.ADSTABLE_ADS_CONTENT + " )" + 
							" VALUES(?, ?)";					
					Object[] parametes = {positionStr, adsJson};
					database.execSQL(sql, parametes);
				}	
						
			}
			if (cursor != null) {
				cursor.close();
			}
			 // There is no transaction, so each statement commits on its own; an SQLException
			 // partway through leaves the earlier entities written and skips this close.
			 database.close(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Overwrites the read-list JSON for one position. If no row exists for it, nothing is written.
	 */
	public synchronized void updateReadAds(String positionStr,String readJson) {
		String tag = TAG;
		LogUtil.e(tag, "updateAds ");
		try {
			SQLiteDatabase database = mDBHelper.getReadableDatabase();
			Cursor cursor ;
			
				
				cursor = database.rawQuery("SELECT * FROM " + AdsDBHelper.ADSTABLE + 
						" WHERE " + AdsDBHelper.ADSTABLE_ADS_POSITION + " =?", new String[]{positionStr});
				// Only an existing row is updated; a missing row is never inserted here.
				if (cursor.moveToNext()) {
					LogUtil.e(tag, "更新已读信息");
					String sql = "UPDATE " + AdsDBHelper.ADSTABLE + " SET " + AdsDBHelper.ADSTABLE_ADS_READED + " = ?" + 
							" WHERE " + AdsDBHelper.ADSTABLE_ADS_POSITION + " = ?";
					
					Object[] parames = {readJson, positionStr};
					database.execSQL(sql, parames);
				}
				
						
			
			if (cursor != null) {
				cursor.close();
			}
			 // Reached only when no SQLException occurred; otherwise the catch block runs and this
			 // close is skipped.
			 database.close(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
