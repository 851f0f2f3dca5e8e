/*
 * Maps MyPlace objects to rows of the mp table and back, with every read joining ca so each result
 * also carries its category name. Inserts reuse one statement compiled in the constructor, so its
 * bindings are shared across calls; updates and deletes key on _id. Reads are driven by a string
 * array of codes: query builds the filter and sort clauses from it, findById and findByName call
 * it with fixed codes, and every read ends in queryPlaces, which turns cursor rows into MyPlace
 * objects.
 */
package eu.valriza.tools.myplacegps.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import eu.valriza.tools.myplacegps.tools.AppUtils;

public class PlaceDao {
    private SQLiteDatabase db;
    /**
     * Compiled once and rebound on every insert; its five placeholders follow the column order
     * written in the SQL text.
     */
    private SQLiteStatement insertStatement;

    public PlaceDao(SQLiteDatabase db) {
        this.db = db;
        insertStatement = db.compileStatement("insert into mp(ca_id,mp_name,mp_dti,mp_latitude,mp_longitude) values (?, ?, ?, ?, ?)");
    }

    public long insert(MyPlace myplace) {
        // Clears values left from the previous insert before the new ones are bound.
        insertStatement.clearBindings();
        insertStatement.bindLong(1, myplace.getCategoryId());
        insertStatement.bindString(2, myplace.getName());
        insertStatement.bindLong(3, myplace.getDate());
        insertStatement.bindDouble(4, myplace.getLatitude());
        insertStatement.bindDouble(5, myplace.getLongitude());
        // Returns the new row id, or -1 if SQLite reports that the insert failed.
        return insertStatement.executeInsert();
    }

    public void update(MyPlace myplace) {
        ContentValues values = new ContentValues();
        values.put("ca_id", myplace.getCategoryId());
        values.put("mp_name", myplace.getName());
        values.put("mp_dti", myplace.getDate());
        values.put("mp_latitude", myplace.getLatitude());
        values.put("mp_longitude", myplace.getLongitude());
        // Rewrites every column except _id; an id that matches no row changes nothing and raises
        // no error.
        db.update("mp", values, "_id = ?", new String[] { String.valueOf(myplace.getId()) });
    }

    public void delete(MyPlace myplace) {
        // Ids of zero or below are skipped, so a MyPlace that was never saved issues no delete.
        if (myplace.getId() > 0) {
            db.delete("mp", "_id = ?", new String[] {String.valueOf(myplace.getId())});
        }
    }

    /**
     * args[0] is a filter code and args[1] is its value; only code "01", which matches on ca_id,
     * is recognised.
     */
    public void deleteWhere(String[] args) {
        String sql = "delete from mp where ";
        String[] params = null;
        if (args[0].equals("01")) {
            sql = sql + "ca_id" + " = ?";
            params = new String[] {
                args[1] };
        }
        if(params != null) {
            db.execSQL(sql, params);
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * args[0] picks the sort, args[1] the filter and args[2] the filter value. For example,
     * {"03","03","7"} appends " and mp.ca_id = ?" and " order by mp.mp_dti ASC" and binds "7". A
     * filter code other than 01 to 03 leaves params null and returns every joined row; a sort code
     * outside 00 to 06 adds no order by.
     */
    public List<MyPlace> query(String[] args) {
        // The inner join leaves out any place whose ca_id has no matching ca row; the "_id is not
        // null" clause gives each filter below a where clause that it can extend with " and".
        String sql = "select mp._id, mp.ca_id, mp.mp_name, mp.mp_dti, mp.mp_latitude, mp.mp_longitude, ca.ca_name from mp as mp join ca as ca on mp.ca_id = ca._id where mp._id is not null";
        String[] params = null;
        // The filter codes are distinct strings, so at most one of these three branches runs and
        // params holds a single value.
        if (args[1].equals("01")) {
            sql = sql + " and mp." + "_id" + " = ?";
            params = new String[] {
                args[2] };
        }
        if (args[1].equals("02")) {
            sql = sql + " and mp." + "mp_name" + " = ?";
            params = new String[] {
                args[2] };
        }
        if (args[1].equals("03")) {
            sql = sql + " and mp." + "ca_id" + " = ?";
            params = new String[] {
                args[2] };
        }
        // Sort codes: 00 by id, 01 and 02 by name ascending and descending, 03 and 04 by date, 05
        // and 06 by category name.
        if (args[0].equals("00")) {
            sql = sql + " order by mp." + "_id" + " ASC";
        }
        if (args[0].equals("01")) {
            sql = sql + " order by mp." + "mp_name" + " ASC";
        }
        if (args[0].equals("02")) {
            sql = sql + " order by mp." + "mp_name" + " DESC";
        }
        if (args[0].equals("03")) {
            sql = sql + " order by mp." + "mp_dti" + " ASC";
        }
        if (args[0].equals("04")) {
            sql = sql + " order by mp." + "mp_dti" + " DESC";
        }
        if (args[0].equals("05")) {
            sql = sql + " order by ca." + "ca_name" + " ASC";
        }
        if (args[0].equals("06")) {
            sql = sql + " order by ca." + "ca_name" + " DESC";
        }
        return queryPlaces(sql, params);
    }

    /**
     * Sorts by _id and filters on _id; returns null when the lookup finds zero rows or more than
     * one.
     */
    public MyPlace findById(long id) {
        List<MyPlace> list = query(new String[] {"00", "01", AppUtils.longToString(id)});
        if (list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null both when no place has this exact name and when several places share it.
     */
    public MyPlace findByName(String name) {
        List<MyPlace> list = query(new String[] {"00", "02", name});
        if (list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Columns are read by position, so the select list in query must keep this order: _id, ca_id,
     * mp_name, mp_dti, mp_latitude, mp_longitude, ca_name.
     */
    private List<MyPlace> queryPlaces(String sql, String[] params) {
        List<MyPlace> list = new ArrayList<MyPlace>();
        Cursor cursor = db.rawQuery(sql, params);
        if (cursor.moveToFirst()) {
            do {
                MyPlace myplace = new MyPlace();
                myplace.setId(cursor.getLong(0));
                myplace.setCategoryId(cursor.getLong(1));
                myplace.setName(cursor.getString(2));
                myplace.setDate(cursor.getLong(3));
                myplace.setLatitude(cursor.getDouble(4));
                myplace.setLongitude(cursor.getDouble(5));
                // The category name from the join is stored in info.
                myplace.setInfo(cursor.getString(6));
                list.add(myplace);
            } while (cursor.moveToNext());
        }
        // The list is built in full before the cursor is closed, so callers never hold a cursor.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
}
