/*
 * Creates and migrates the local SQLite database that holds rule addresses, VPN line rule files,
 * records of failed payment verifications, and key/value strings. A fresh install builds all four
 * tables in onCreate. onUpgrade adds only the tables that appeared after the stored version. Each
 * create uses "if not exists", so running it again on an existing table does not fail.
 */
package cc.oasis.minor1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

public class RuleDatabaseHelper extends SQLiteOpenHelper {

  private static final String TAG = "KfjsqDbHelper";

  @Override
  public void onCreate(SQLiteDatabase db) {

    // 创建规则表
    db.execSQL("create table if not exists ruleTab(" +
        "id integer primary key autoincrement," +
        "address_name text not null" +
        ")");

    createVpnLineRuleTable(db);
    createVerifyFailTable(db);
    createStringTable(db);

    LogUtil2.log(TAG, "规则文件数据库，创建成功");
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Upgrades jump straight to the current schema: from 2 all three later tables are created,
    // from 3 verify_fail and string_table, and from 4 only string_table. Any other old version,
    // such as 1, leaves the schema unchanged.
    if (oldVersion < newVersion) {
      if (oldVersion == 2) {
        createVpnLineRuleTable(sqLiteDatabase);
        createVerifyFailTable(sqLiteDatabase);
        createStringTable(sqLiteDatabase);
      } else if (oldVersion == 3) {
        createVerifyFailTable(sqLiteDatabase);
        createStringTable(sqLiteDatabase);
      } else if (oldVersion == 4) {
        createStringTable(sqLiteDatabase);
      }
    }

  }

  /**
   * Package-private, so only code in this package can open the database, under whatever file name
   * it passes.
   */
  RuleDatabaseHelper(Context context, String name) {
    // Schema version 5. Raising it makes onUpgrade run with the stored version as oldVersion.
    super(context, name, null, 5);
  }


  /**
   * Stores a rule file per URL together with its refresh time; a null database makes this and the
   * other create helpers do nothing.
   */
  private void createVpnLineRuleTable(SQLiteDatabase database) {
    if (database == null) {
      return;
    }
    database.execSQL("create table if not exists vpn_line_rule(" +
        "id integer primary key autoincrement," +
        "rule_url text," +
        "rule_file text," +
        "refresh_time INTEGER" +
        ")");
  }

  /**
   * Holds string values under keys of up to 64 characters; the key column is named _key.
   */
  private void createStringTable(SQLiteDatabase database) {
    if (database == null) {
      return;
    }
    database.execSQL("create table if not exists string_table(" +
        "id integer primary key autoincrement," +
        "_key char(64) not null," +
        "value text" +
        ")");
  }


  /**
   * Each row keeps the user, order and payment-platform details of a verification that did not
   * succeed, including its verification text and sign.
   */
  private void createVerifyFailTable(SQLiteDatabase database) {
    if (database == null) {
      return;
    }

    database.execSQL("create table if not exists verify_fail(" +
        "id integer primary key autoincrement," +
        "user_id INTEGER," +
        "order_id INTEGER," +
        "order_code text," +
        "pay_platform text," +
        "verification text," +
        "sign text," +
        "paypal_id text," +
        "category text" +
        ")");
  }
}
