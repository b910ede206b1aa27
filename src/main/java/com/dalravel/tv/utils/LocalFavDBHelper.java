/*
 * Keeps favourites in a local SQLite table, one row per unique vid with the c, t, img and g values
 * given on insert. Callers add and remove rows by vid, read the whole table or one 12-row page
 * sorted by id, look up a single vid, or count rows. Every method that returns a Cursor leaves it
 * open for the caller to close.
 */
package com.dalravel.tv.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalFavDBHelper extends SQLiteOpenHelper {
    public LocalFavDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private final static String DB_NAME = "v35fav";
    /**
     * Any change to this number runs onUpgrade, which drops the table, so existing favourites are
     * lost.
     */
    private final static int DB_VERSION = 3;
    private final static String TABLE_NAME = "fav";

    private final int ONEPAGENUM = 12;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // vid is UNIQUE, so inserting a vid that is already stored fails and insert returns -1
        // instead of adding a second row.
        String sql = "CREATE TABLE " +TABLE_NAME+ " (id int(11) primary key, vid int(20) UNIQUE, c int(20), t varcher(80), img varcher(80),g varcher(80))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY id ASC";
        return db.rawQuery(sql, null);
    }

    /**
     * Page numbers start at 0: page 2 becomes "limit 24 , 12", skipping 24 rows and returning up
     * to the next 12.
     */
    public Cursor selectCurrentPage(int page) {
        SQLiteDatabase db = this.getReadableDatabase();
        // LIMIT offset, count
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY id ASC limit " + page * ONEPAGENUM + " , " + ONEPAGENUM;
        Cursor cur = db.rawQuery(sql, null);
        // An empty page comes back as null, not as an empty cursor, so callers must check for
        // null.
        if(cur.getCount()==0){
            cur.close();
            cur = null;
        }
        return cur;
    }

    public long insert(int vid,int c, String t, String img,String g) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("vid", vid);
        cv.put("c", c);
        cv.put("t", t);
        cv.put("img", img);
        cv.put("g", g);
        return db.insert(TABLE_NAME, null, cv);
    }
    
    public void delete(int vid){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(TABLE_NAME, " vid=? ", new String[]{String.valueOf(vid)});
    }
    
    public Cursor select(int vid){
    	 SQLiteDatabase db = this.getReadableDatabase();
         // Because vid is UNIQUE, the cursor holds at most one row, and none when the vid is not a
         // favourite.
         String sql = "SELECT * FROM "+TABLE_NAME+" where vid = "+vid;
         return db.rawQuery(sql, null);
    }
    
    public int getTotal(){
    	int total=0; 
    	Cursor cur = select();
    	total = cur.getCount();
    	cur.close();
        return total;
    }
}
