/*
 * Stores app data in SQLite through a RuleDatabaseHelper, in three tables: a key/value string
 * table whose values go through VpnUtils.encode on write and VpnUtils.decode on read, a table of
 * verification records keyed by user id and order id, and a table of rule-file contents keyed by
 * rule URL. Each public method gets a database from the helper, runs bound-parameter SQL, and
 * closes what it opened. Errors are logged or printed and turned into null, empty or default
 * results rather than thrown. putString builds an upsert from query, update, delete and insert.
 * syncRuleUrls and findMissingLines delete rule rows whose URL the caller no longer lists and
 * report which listed URLs have no stored row.
 */
package cc.oasis.minor1.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.oasis.minor1.KfjsqEntity.LineRuleFileState;
import cc.oasis.minor1.KfjsqEntity.VerifyParams;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VpnLineDbUtils {

    private static final String TAG = "KfjsqDbUtils";

    /**
     * Table names are joined into the SQL text, while all row values go through bind arguments.
     */
    static final String STRING_TABLE = "string_table";

    static final String VERIFY_FAIL_TABLE = "verify_fail";

    static final String VPN_LINE_RULE_TABLE = "vpn_line_rule";

    /**
     * Stays null when the constructor gets a null context, and every method then falls into its
     * early return or its catch block.
     */
    private RuleDatabaseHelper dbHelper;

    public VpnLineDbUtils(Context context) {
        // Uses Constants.DB_PATH_FORMAT as the database path.
        this(context, Constants.DB_PATH_FORMAT);
    }

    public VpnLineDbUtils(Context context, String dbPath) {
        // A null context is only logged, so the object is still built but cannot reach a database.
        if (context == null) {
            LogUtil2.debug(TAG, "====DBUtils======context null==");
        } else {
            dbHelper = new RuleDatabaseHelper(context, dbPath);
        }
    }

    public void insert(String key, String value) {
        try {
            SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
            // The stored value is encoded with the flag false, the same flag query uses to decode.
            // No existing row is checked for, so putString is the entry point that chooses between
            // insert and update.
            dbWriter.execSQL("INSERT INTO " + STRING_TABLE + "(_key, value) VALUES(?, ?)",
                    new Object[]{key, VpnUtils.encode(value, false)});
            dbWriter.close();
        } catch (Exception e) {
            // Any failure here, including a null dbHelper, is logged and swallowed.
            LogUtil2.debug(TAG, "insert 异常了");
            LogUtil2.debug(TAG, "sql err:" + e.getMessage());
        }
    }

    public void delete(String key) {
        try {
            SQLiteDatabase sqliteDBWriter = dbHelper.getWritableDatabase();
            // Removes every row with this key, so duplicate rows left by repeated inserts are
            // cleared together.
            sqliteDBWriter.execSQL("DELETE FROM " + STRING_TABLE + " WHERE _key=?",
                    new Object[]{key});
            sqliteDBWriter.close();
        } catch (Exception e) {
            LogUtil2.debug(TAG, " 删除数据库信息异常了！！" + e.toString());
        }
    }

    public void update(String key, String value) {
        try {
            // Bind order is value first, then key, to match SET before WHERE. Updating a key that
            // has no row changes nothing and raises no error.
            SQLiteDatabase sqliteDBWriter = dbHelper.getWritableDatabase();
            // UPDATE String_Table SET value = 值 WHERE _key = 条件
            sqliteDBWriter.execSQL("UPDATE " + STRING_TABLE + " SET value = ? WHERE _key = ?",
                    new Object[]{VpnUtils.encode(value, false), key});
            sqliteDBWriter.close();
        } catch (Exception e) {
            LogUtil2.debug(TAG, "update 异常了");
        }
    }

    public String query(String key) {
        String value = null;
        try {
            // Returning here skips decoding entirely.
            if (dbHelper == null) {
                return null;
            }
            SQLiteDatabase sqliteDBReader = dbHelper.getReadableDatabase();
            Cursor c =
                    sqliteDBReader.rawQuery("SELECT value FROM " + STRING_TABLE + " WHERE _key=?",
                            new String[]{key});
            // Only the first matching row is read when a key has several rows.
            if (c.moveToNext()) {
                value = c.getString(0);
            }
            c.close();
            sqliteDBReader.close();
        } catch (Exception e) {
            LogUtil2.debug(TAG, "query 异常了");
            LogUtil2.debug(TAG, "sql err:" + e.getMessage());
            // On an exception the value comes back without decoding, and it is null if the failure
            // happened before the row was read.
            return value;
        }
        // A missing key reaches decode with a null value.
        return VpnUtils.decode(value, false);
    }

    /**
     * 查询用户的验签失败的订单信息
     *
     * @param userId 用户编号
     */
    @SuppressLint("Range")
    public List<VerifyParams> getUserVerifyParams(long userId) {
        // Invalid input and a missing helper give null, while a valid user with no rows gives an
        // empty list, so callers must handle both.
        if (userId <= 0) {
            return null;
        }

        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase sqliteDBReader = dbHelper.getReadableDatabase();
        Cursor c = null;
        List<VerifyParams> verifyParamsList = new ArrayList<>();

        try {
            LogUtil2.debug(TAG, "查询用户需要验签的订单");

            c = sqliteDBReader.rawQuery(
                    "SELECT * FROM " + VERIFY_FAIL_TABLE + " WHERE user_id=?",
                    new String[]{String.valueOf(userId)}
            );

            if (null != c) {
                while (c.moveToNext()) {
                    VerifyParams verifyParams = new VerifyParams();
                    // The user id is taken from the argument rather than the row. Columns are
                    // looked up by name, and the Range lint warning for a possible -1 index is
                    // suppressed on the method.
                    verifyParams.setUserId(userId);
                    verifyParams.setOrderId(c.getLong(c.getColumnIndex("order_id")));
                    verifyParams.setOrderCode(c.getString(c.getColumnIndex("order_code")));
                    verifyParams.setPayPlatform(c.getString(c.getColumnIndex("pay_platform")));
                    verifyParams.setVerification(c.getString(c.getColumnIndex("verification")));
                    verifyParams.setSign(c.getString(c.getColumnIndex("sign")));
                    verifyParams.setPaypalId(c.getString(c.getColumnIndex("paypal_id")));
                    verifyParams.setCategory(c.getString(c.getColumnIndex("category")));
                    verifyParamsList.add(verifyParams);
                }
                c.close();
            }
        } catch (SQLException e) {
            // On a SQLException the cursor and database are closed and the rows already collected
            // are still returned.
            if (c != null) {
                c.close();
            }

            if (sqliteDBReader != null) {
                sqliteDBReader.close();
            }
            e.printStackTrace();
        }
        return verifyParamsList;
    }

    /**
     * 删除验签失败的信息
     *
     * @param orderId 订单编号
     */
    public void deleteVerifyFail(long userId, long orderId) {
        // Non-positive ids are ignored without touching the database.
        if (userId <= 0 || orderId <= 0 || dbHelper == null) {
            return;
        }

        SQLiteDatabase sqliteDBWriter = dbHelper.getReadableDatabase();

        try {
            // Removes every row matching both ids, which covers duplicates added by repeated
            // saveVerifyParams calls.
            sqliteDBWriter.execSQL(
                    "DELETE FROM " + VERIFY_FAIL_TABLE + " WHERE user_id=? AND order_id=?",
                    new Object[]{userId, orderId}
            );
        } catch (Exception e) {
            // Failures are logged and not rethrown.
            LogUtil2.debug(TAG, "deleteVerifyFail err:" + e.getMessage());
            if (sqliteDBWriter != null) {
                sqliteDBWriter.close();
            }
        }
    }

    /**
     * 获取验签失败的信息
     *
     * @param orderId 订单编号
     */
    @SuppressLint("Range")
    public VerifyParams getVerifyParams(Context context, long userId, long orderId) {
        // The context is checked for null only and is not used afterwards.
        if (context == null || userId <= 0 || orderId <= 0 || dbHelper == null) {
            return null;
        }

        SQLiteDatabase sqLiteDBReader = dbHelper.getReadableDatabase();
        Cursor c = null;
        VerifyParams verifyParams = null;

        try {
            c = sqLiteDBReader.rawQuery(
                    "select * from " + VERIFY_FAIL_TABLE + " WHERE user_id=? AND order_id=?",
                    new String[]{String.valueOf(userId), String.valueOf(orderId)}
            );

            // Only the first row for the user and order pair is mapped, so later duplicates are
            // ignored.
            if (null != c && c.moveToNext()) {
                verifyParams = new VerifyParams();
                verifyParams.setUserId(userId);
                verifyParams.setOrderId(c.getLong(c.getColumnIndex("order_id")));
                verifyParams.setOrderCode(c.getString(c.getColumnIndex("order_code")));
                verifyParams.setPayPlatform(c.getString(c.getColumnIndex("pay_platform")));
                verifyParams.setVerification(c.getString(c.getColumnIndex("verification")));
                verifyParams.setSign(c.getString(c.getColumnIndex("sign")));
                verifyParams.setPaypalId(c.getString(c.getColumnIndex("paypal_id")));
                verifyParams.setCategory(c.getString(c.getColumnIndex("category")));
            }
        } catch (Exception e) {
            // Any exception, including a missing column, makes the method return null.
            if (sqLiteDBReader != null) {
                sqLiteDBReader.close();
            }
            verifyParams = null;
        } finally {
            // The cursor is closed on both the success path and the failure path.
            if (c != null) {
                c.close();
            }
        }
        return verifyParams;
    }

    /**
     * 保存验签失败的信息
     *
     * @param verifyParams 验签信息
     */
    public synchronized void saveVerifyParams(VerifyParams verifyParams) {
        // A null record or a missing helper makes the call a no-op.
        if (verifyParams == null) {
            return;
        }

        if (dbHelper == null) {
            return;
        }

        SQLiteDatabase sqliteDBWriter = dbHelper.getReadableDatabase();
        try {
            LogUtil2.debug(TAG, "保存失败验签信息:" + verifyParams);

            // Every call adds a new row without checking for an existing user and order pair.
            // getVerifyParams returns the first match and deleteVerifyFail removes all matches.
            sqliteDBWriter.execSQL(
                    "INSERT INTO " + VERIFY_FAIL_TABLE
                            + "(user_id , order_id, order_code, pay_platform, verification, "
                            + "sign, paypal_id, category) "
                            + "VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{
                            verifyParams.getUserId(),
                            verifyParams.getOrderId(),
                            verifyParams.getOrderCode(),
                            verifyParams.getPayPlatform(),
                            verifyParams.getVerification(),
                            verifyParams.getSign(),
                            verifyParams.getPaypalId(),
                            verifyParams.getCategory()
                    }
            );
        } catch (SQLException e) {
            // On a SQLException the database is closed and the stack trace printed. Nothing is
            // rethrown.
            if (sqliteDBWriter != null) {
                sqliteDBWriter.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * 获取线路域名的规则文件
     */
    @SuppressLint("Range")
    public LineRuleFileState loadLineRuleState(String ruleUrl) {
        LogUtil2.debug(TAG, "--getLineRuleFile--" + ruleUrl);

        // This object is returned with its fields unset when the URL is empty, the helper is
        // missing, or no row matches.
        LineRuleFileState ruleFileState = new LineRuleFileState();
        if (ruleUrl == null || ruleUrl.length() <= 0) {
            LogUtil2.debug(TAG, "line without lineRule");
            return ruleFileState;
        }

        // Keeps only the last path segment, so "a/b/rule.dat" is looked up as "rule.dat".
        // saveRuleFile stores the URL exactly as passed, so a saved row is found here only if it
        // was saved under that bare segment.
        if (ruleUrl.contains("/")) {
            ruleUrl = ruleUrl.substring(ruleUrl.lastIndexOf("/") + 1);
        }

        SQLiteDatabase sqliteDBReader = null;
        Cursor c = null;

        try {
            if (dbHelper == null) {
                return ruleFileState;
            }
            sqliteDBReader = dbHelper.getReadableDatabase();
            // The read runs inside a transaction that the finally block always ends.
            sqliteDBReader.beginTransaction();

            c = sqliteDBReader.rawQuery(
                    "SELECT * FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?",
                    new String[]{ruleUrl}
            );

            // refresh_time is read from the row, while saveRuleFile writes only rule_url and
            // rule_file.
            if (c.moveToNext()) {
                ruleFileState.setRuleUrl(ruleUrl);
                ruleFileState.setRuleFile(c.getString(c.getColumnIndex("rule_file")));
                ruleFileState.setLastTime(c.getLong(c.getColumnIndex("refresh_time")));
            }

            sqliteDBReader.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }

            try {
                // inTransaction guards against ending a transaction that was never started.
                if (sqliteDBReader != null && sqliteDBReader.inTransaction()) {
                    sqliteDBReader.endTransaction();
                }

                if (sqliteDBReader != null) {
                    sqliteDBReader.close();
                }
            } catch (Exception ex) {
                // DO NOTHING
            }
        }

        return ruleFileState;
    }

    /**
     * 保存线路域名的规则文件
     */
    public synchronized void saveRuleFile(String ruleUrl, String ruleFile) {
        // Acts as an upsert: one row per URL is kept as long as rule rows are only written through
        // this method.
        LogUtil2.debug(TAG, "updateRuleFile ");
        try {
            if (dbHelper == null) {
                return;
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor =
                    db.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?", new String[]{
                            ruleUrl});

            // A row already exists for this URL, so its rule_file is replaced instead of adding a
            // second row.
            if (cursor.moveToNext()) { // 已存在，更新该条记录
                LogUtil2.debug(TAG, "更新数据库");
                db.execSQL(
                        "UPDATE " + VPN_LINE_RULE_TABLE + " SET rule_file = ? WHERE rule_url = ?",
                        new Object[]{ruleFile, ruleUrl}
                );
            } else { // 不存在，添加该条记录
                LogUtil2.debug(TAG, "插入数据库");
                db.execSQL("INSERT INTO " + VPN_LINE_RULE_TABLE + "(rule_url , rule_file) VALUES(?, ?)",
                        new Object[]{ruleUrl, ruleFile});
            }

            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步URL列表。
     * 数据库中包含的但是URL列表中没有的，从数据库移除；
     * 返回数据库中原本没有的URL列表
     *
     * @param ruleUrls 待同步的URL列表
     */
    public List<String> syncRuleUrls(List<String> ruleUrls) {
        // Null is returned both for a missing helper and for a null or empty input. An empty list
        // means every URL is already stored.
        if (dbHelper == null) {
            return null;
        }

        if (ruleUrls == null || ruleUrls.size() <= 0) {
            return null;
        }

        List<String> noneInDbUrls = new ArrayList<String>();
        List<String> existInDbUrls = new ArrayList<String>();
        SQLiteDatabase sqliteDBReader = dbHelper.getReadableDatabase();
        Cursor c = null;

        try {
            List<String> needRemoveUrls = new ArrayList<>();
            sqliteDBReader.beginTransaction();
            // Scans the whole rule table, sorting each stored URL into kept or to-be-removed by a
            // linear contains check on the input list.
            c = sqliteDBReader.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE, new String[0]);

            while (c.moveToNext()) {
                String currUrl = c.getString(c.getColumnIndex("rule_url"));
                if (ruleUrls.contains(currUrl)) {
                    existInDbUrls.add(currUrl);
                } else {
                    needRemoveUrls.add(currUrl);
                }
            }

            if (needRemoveUrls.size() > 0) {
                for (String removeUrl : needRemoveUrls) {
                    // Null or empty stored URLs are collected but never deleted.
                    if (removeUrl == null || removeUrl.length() <= 0) {
                        continue;
                    }

                    LogUtil2.debug(TAG, "删除" + removeUrl);
                    // All deletions share one transaction and are committed only if
                    // setTransactionSuccessful is reached. A SQLException before that rolls them
                    // back.
                    sqliteDBReader.execSQL("DELETE FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?",
                            new Object[]{removeUrl});
                }
            }

            sqliteDBReader.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }

            try {
                if (sqliteDBReader != null && sqliteDBReader.inTransaction()) {
                    sqliteDBReader.endTransaction();
                }

                if (sqliteDBReader != null) {
                    sqliteDBReader.close();
                }
            } catch (Exception ex) {
                // DO NOTHING
            }
        }

        // Computed after the database is closed. Example: input [a, b, c] with stored rows [a, d]
        // deletes d and returns [b, c]. A missing URL listed twice in the input is returned twice.
        for (String url : ruleUrls) {
            if (!existInDbUrls.contains(url)) {
                noneInDbUrls.add(url);
            }
        }

        return noneInDbUrls;
    }

    /**
     * 移除数据库中不在 lineMap 里的规则文件URL，返回数据库中缺失规则文件的线路
     *
     * @param lineMap 需要检查的规则文件URL+线路信息列表
     */
    public Map<String, VpnLine> findMissingLines(Map<String, VpnLine> lineMap) {
        // lineMap must be non-null, since containsKey is called on it for every stored row and
        // only SQLException is caught.
        if (dbHelper == null) {
            return null;
        }

        List<String> needRemoveUrls = new ArrayList<>();
        Map<String, VpnLine> needAddedLine = new HashMap<>();
        SQLiteDatabase sqliteDBReader = dbHelper.getReadableDatabase();
        Cursor c = null;

        try {
            sqliteDBReader.beginTransaction();
            c = sqliteDBReader.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE, new String[0]);

            // 保存数据库中需要删除的规则 url
            while (c.moveToNext()) {
                String currUrl = c.getString(c.getColumnIndex("rule_url"));
                // Stored URLs missing from the map's keys are collected for deletion.
                if (!lineMap.containsKey(currUrl)) {
                    needRemoveUrls.add(currUrl);
                }
            }

            // 移除脏数据
            if (needRemoveUrls.size() > 0) {
                for (String removeUrl : needRemoveUrls) {
                    // As in syncRuleUrls, blank stored URLs are never deleted.
                    if (removeUrl == null || removeUrl.length() <= 0) {
                        continue;
                    }

                    LogUtil2.debug(TAG, "删除" + removeUrl);
                    String sql = "DELETE FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?";
                    sqliteDBReader.execSQL(sql, new Object[]{removeUrl});
                }
            }

            // 查找缺失的规则文件
            if (lineMap.size() > 0) {
                // Each key is checked with its own query, so the deletions above are already
                // visible here within the same transaction.
                for (String url : lineMap.keySet()) {
                    if (url == null || url.length() <= 0) {
                        continue;
                    }

                    // The previous cursor is closed before the variable is reused, and the last
                    // one is closed in finally.
                    if (c != null) {
                        c.close();
                    }

                    c = sqliteDBReader.rawQuery(
                            "SELECT * FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?",
                            new String[]{url}
                    );

                    // A stored row means this line's rule file is present, so it is not reported.
                    if (c != null && c.moveToNext()) {
                        continue;
                    }

                    // Keys mapped to a null line are not reported. Example: keys {a, b} with
                    // stored rows {a, c} deletes c and returns {b: its line}.
                    VpnLine line = lineMap.get(url);
                    if (line != null) {
                        needAddedLine.put(url, line);
                    }
                }
            }

            // The deletions commit only here. A SQLException before this line rolls them back and
            // returns whatever was collected so far.
            sqliteDBReader.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }

            try {
                if (sqliteDBReader != null && sqliteDBReader.inTransaction()) {
                    sqliteDBReader.endTransaction();
                }

                if (sqliteDBReader != null) {
                    sqliteDBReader.close();
                }
            } catch (Exception ex) {
                // DO NOTHING
            }
        }

        return needAddedLine;
    }

    public void putString(String key, String value) {
        // query returns the decoded value, so the check below looks at the plain string and not
        // the encoded form.
        String valueInDB = query(key);
        // A stored empty value counts as absent, so any such row is removed and insert is chosen
        // rather than update.
        if ((valueInDB != null) && (valueInDB.length() > 0)) {
            // A non-empty stored value is overwritten in place, with no new row added.
            update(key, value);
        } else {
            delete(key);
            insert(key, value);
        }
    }

}
