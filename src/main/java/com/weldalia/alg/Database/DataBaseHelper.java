/*
 * Stores one row per offered app package in a single SQLite table and reads rows back as JSON
 * objects. insertdata adds rows, and the update methods set status values (1 in UpdateData and
 * update_byID, 2 in updateRepeite, 11 in UpdateUnInstalledApp). getHistoryData, getUninstalledApps
 * and matchData list rows, and deletepackge removes them. matchData relies on compaireTime to
 * compare each row's stored start time with its repeat day count.
 */
package com.weldalia.alg.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;


import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Every column besides ID is TEXT; ints put through ContentValues are stored as text by SQLite
     * column affinity, which is why the readers use getString for them.
     */
    String CREATE_TABLE_REPEAT = "CREATE TABLE IF NOT EXISTS " +
            DBConstant.FRM_TABLE + "(" +
            DBConstant.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            DBConstant.OFFER_ID + " TEXT " +
            ","+
            DBConstant.PACKAGE_NAME + " TEXT " +
            "," +
            DBConstant.INSTALLED_STATUS + " TEXT " +
            "," +
            DBConstant.TIMER_STATUS + " TEXT " +
            "," +
            DBConstant.REPEAT_DAY + " TEXT " +
            "," +
            DBConstant.OFFER_AMOUNT + " TEXT " +
            "," +
            DBConstant.DURATIOM_AMOUNT + " TEXT " +
            "," +
            DBConstant.INSTALLTION_TIME + " TEXT" + ")";


    public DataBaseHelper(Context context) {

        super(context, DBConstant.DATABASE_NAME, null, DBConstant.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(CREATE_TABLE_REPEAT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one row, then returns the largest ID in the table, which with AUTOINCREMENT is the
     * row just added; 0 comes back when no row is found. start_time goes into INSTALLTION_TIME and
     * is later parsed by compaireTime as epoch milliseconds.
     */
    public long insertdata(String offerid, String packagename, int installed_status, int timer_status, String day, String start_time, String amount, String duration_amount) {

        Log.e("inserted PKD", packagename);

        long id = 0;
        SQLiteDatabase sqldb = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBConstant.OFFER_ID, offerid);
        cv.put(DBConstant.PACKAGE_NAME, packagename);
        cv.put(DBConstant.INSTALLED_STATUS, installed_status);
        cv.put(DBConstant.TIMER_STATUS, timer_status);
        cv.put(DBConstant.REPEAT_DAY, day);
        cv.put(DBConstant.INSTALLTION_TIME, start_time);
        cv.put(DBConstant.OFFER_AMOUNT, amount);
        cv.put(DBConstant.DURATIOM_AMOUNT, duration_amount);

        sqldb.insert(DBConstant.FRM_TABLE,null,cv);

        String query = "SELECT ID from FRM_TABLE order by ID DESC limit 1";
        Cursor curView = sqldb.rawQuery(query, null);
        if (curView != null && curView.moveToFirst())
        {
            sqldb.close();
            id = curView.getLong(0);
        } else {
            sqldb.close();
            id = 0;
        }
        if (curView != null) curView.close();

        return  id;
    }

    /**
     * Returns every row as a JSON object keyed offerid, package, installstatus, timerstatus,
     * repeat, offeramount, durationamount and installtime; an empty table gives an empty list, and
     * a row whose JSON building throws is left out.
     */
    public ArrayList<JSONObject> getHistoryData()
    {
        SQLiteDatabase sqldb = getWritableDatabase();

        ArrayList<JSONObject> ja = new ArrayList<JSONObject>();
        ja.clear();
        String query = "select * from " + DBConstant.FRM_TABLE;
        Cursor c = sqldb.rawQuery(query, null);
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    JSONObject jobj = new JSONObject();
                    try
                    {
                        jobj.put("offerid", c.getString(c.getColumnIndex(DBConstant.OFFER_ID)));
                        jobj.put("package", c.getString(c.getColumnIndex(DBConstant.PACKAGE_NAME)));
                        jobj.put("installstatus", c.getString(c.getColumnIndex(DBConstant.INSTALLED_STATUS)));
                        jobj.put("timerstatus", c.getString(c.getColumnIndex(DBConstant.TIMER_STATUS)));
                        jobj.put("repeat", c.getString(c.getColumnIndex(DBConstant.REPEAT_DAY)));
                        jobj.put("offeramount", c.getString(c.getColumnIndex(DBConstant.OFFER_AMOUNT)));
                        jobj.put("durationamount", c.getString(c.getColumnIndex(DBConstant.DURATIOM_AMOUNT)));
                        jobj.put("installtime", c.getString(c.getColumnIndex(DBConstant.INSTALLTION_TIME)));

                        ja.add(jobj);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
        }
        c.close();

        return ja;
    }

    /**
     * Same mapping as getHistoryData, limited to rows whose INSTALLED_STATUS is 11, the value
     * UpdateUnInstalledApp writes.
     */
    public ArrayList<JSONObject> getUninstalledApps()
    {
        SQLiteDatabase sqldb = getWritableDatabase();

        ArrayList<JSONObject> ja = new ArrayList<JSONObject>();
        ja.clear();
        // The numeric literal is compared against a TEXT column, so SQLite converts it to text and
        // it matches the stored string 11.
        String query = "select * from " + DBConstant.FRM_TABLE + " where " + DBConstant.INSTALLED_STATUS + "=11";
        Cursor c = sqldb.rawQuery(query, null);
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    JSONObject jobj = new JSONObject();
                    try
                    {
                        jobj.put("offerid", c.getString(c.getColumnIndex(DBConstant.OFFER_ID)));
                        jobj.put("package", c.getString(c.getColumnIndex(DBConstant.PACKAGE_NAME)));
                        jobj.put("installstatus", c.getString(c.getColumnIndex(DBConstant.INSTALLED_STATUS)));
                        jobj.put("timerstatus", c.getString(c.getColumnIndex(DBConstant.TIMER_STATUS)));
                        jobj.put("repeat", c.getString(c.getColumnIndex(DBConstant.REPEAT_DAY)));
                        jobj.put("offeramount", c.getString(c.getColumnIndex(DBConstant.OFFER_AMOUNT)));
                        jobj.put("durationamount", c.getString(c.getColumnIndex(DBConstant.DURATIOM_AMOUNT)));
                        jobj.put("installtime", c.getString(c.getColumnIndex(DBConstant.INSTALLTION_TIME)));
                        ja.add(jobj);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                } while (c.moveToNext());

            }

        }
        c.close();

        return ja;
    }

    /**
     * Sets both status columns to 1 and INSTALLTION_TIME to telltime on every row whose package
     * name contains pkg anywhere, because pkg is wrapped in % wildcards. For example, com.a also
     * matches com.ab, and an underscore in pkg matches any single character.
     */
    public void update_byID(String pkg, int installstatus, int timerstatus, String telltime) {

        Log.e("inserted PKD1", pkg);

        SQLiteDatabase sqldb = getWritableDatabase();
        String queryUpdate = " UPDATE " + DBConstant.FRM_TABLE + " set " + DBConstant.INSTALLED_STATUS + "='1', " +
                 DBConstant.TIMER_STATUS + "='1', " + DBConstant.INSTALLTION_TIME + "=? WHERE " + DBConstant.PACKAGE_NAME + " LIKE ?";
        sqldb.execSQL(queryUpdate, new String[]{String.valueOf(telltime), "%" + pkg + "%"});

    }

    /**
     * Sets both status columns to 2 on the row with this primary key, such as an id returned by
     * matchData, and returns the changed row count: 1, or 0 when no row has that ID.
     */
    public int updateRepeite(String id) {

        SQLiteDatabase sqldb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBConstant.INSTALLED_STATUS, "2");
        values.put(DBConstant.TIMER_STATUS, "2");


        int rows= sqldb.update(DBConstant.FRM_TABLE, values, DBConstant.ID + " = ?", new String[]{String.valueOf(id)});

        return rows;
    }

    /**
     * Collects offerid and id for each row whose start time lies at least its repeat count of days
     * in the past, as judged by compaireTime. Rows with missing or non-numeric values are not
     * matched, and status columns are not checked.
     */
    public ArrayList<JSONObject> matchData() {

        SQLiteDatabase sqldb = getWritableDatabase();

        ArrayList<JSONObject> ja = new ArrayList<JSONObject>();
        String query = "select * from " + DBConstant.FRM_TABLE;
        Cursor c = sqldb.rawQuery(query, null);
        if (c != null && c.getCount() != 0)
        {
            while (c.moveToNext()) {
                try {

                    if (compaireTime(c.getString(c.getColumnIndex(DBConstant.INSTALLTION_TIME)), c.getString(c.getColumnIndex(DBConstant.REPEAT_DAY)))) {
                        JSONObject jobj = new JSONObject();
                        try {
                            jobj.put("offerid", c.getString(c.getColumnIndex(DBConstant.OFFER_ID)));
                            jobj.put("id",c.getString((c.getColumnIndex(DBConstant.ID))));
                            ja.add(jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (c != null) c.close();

        return ja;
    }

    /**
     * Exact-match counterpart of update_byID: rows whose PACKAGE_NAME equals pkg get status 1 and
     * the new time, and the result is the changed row count, 0 when the package is not stored.
     */
    public int UpdateData(String pkg, int installstatus, int timerstatus, String telltime) {

        SQLiteDatabase sqldb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBConstant.INSTALLED_STATUS, "1");
        values.put(DBConstant.TIMER_STATUS, "1");
        values.put(DBConstant.INSTALLTION_TIME, telltime);

        int rows= sqldb.update(DBConstant.FRM_TABLE, values, DBConstant.PACKAGE_NAME + " = ?", new String[]{String.valueOf(pkg)});

        return rows;
    }

    /**
     * Sets INSTALLED_STATUS to 11 on rows with exactly this package name, leaving TIMER_STATUS and
     * the time unchanged so getUninstalledApps picks them up.
     */
    public int UpdateUnInstalledApp(String pkg)
    {
        SQLiteDatabase sqldb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBConstant.INSTALLED_STATUS, "11");


        int rows= sqldb.update(DBConstant.FRM_TABLE, values, DBConstant.PACKAGE_NAME + " = ?", new String[]{String.valueOf(pkg)});

        return rows;
    }

    /**
     * Both strings must parse as longs, telltime as epoch milliseconds and repeat as a day count;
     * null or non-numeric input is caught and yields false.
     */
    public boolean compaireTime(String telltime, String repeat) {

        boolean flag = false;
        try {

            long starttime = Long.parseLong(telltime);
            long repeatdays = Long.parseLong(repeat);

            // whole days elapsed since the start time
            long days = (System.currentTimeMillis() / (24 * 60 * 60 * 1000)) - (starttime / (24 * 60 * 60 * 1000));
            // Days are UTC day numbers, not 24-hour spans. A start at 23:00 UTC and a check at
            // 01:00 UTC the next day give days = 1 after two hours, so repeat 1 already returns
            // true, and repeat 0 is true at once.
            if (days >= repeatdays) {
                flag = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        return flag;

    }

    /**
     * Deletes rows whose PACKAGE_NAME equals packgename exactly, logs how many were removed and
     * closes the database; no match deletes nothing.
     */
    public void deletepackge(String packgename)
    {
        SQLiteDatabase sqldb = getWritableDatabase();

        int del=sqldb.delete(DBConstant.FRM_TABLE,DBConstant.PACKAGE_NAME + " = ?",new String[]{String.valueOf(packgename)});
        Log.d("@@@@@@",""+del);
        sqldb.close();
    }

}
