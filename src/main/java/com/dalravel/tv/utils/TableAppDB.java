/*
 * Keeps a table of apps with name, package, icon bytes and a count, read back sorted from highest
 * count to lowest. Callers insert one row per app, set its count by package with update and remove
 * it by package. getCountMax reads the top count from the same sorted query.
 */
package com.dalravel.tv.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableAppDB extends SQLiteOpenHelper {
    public TableAppDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private final static String DB_NAME = "app";
    private final static int DB_VERSION = 1;
    private final static String TABLE_NAME = "table_app";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pkg has no UNIQUE constraint, so update and delete act on every row with the given
        // package.
        String sql = "CREATE TABLE " +TABLE_NAME+ " (id int(11) primary key, name varcher(20),pkg varcher(20),icon BINARY,count int(11))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public long insert(String name, byte[] icon,String pkg,int count){
    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("icon", icon);
        cv.put("name", name);
        cv.put("pkg", pkg);
        cv.put("count", count);
        return db.insert(TABLE_NAME, null, cv);
    }
    
    public long update(String pkg , int count){
    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("count" , count);
        // Returns the number of rows changed, which is 0 when no row has that package.
        return db.update(TABLE_NAME, cv, " pkg = ? ", new String[]{pkg});
    }
    
    /**
     * 移除选定应用
     * @param pkg
     */
    public void delete(String pkg){
    	SQLiteDatabase db = this.getWritableDatabase();
	   	db.delete(TABLE_NAME, "pkg = ?", new String[]{pkg});
	}

    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        // id is renamed _id because Android's CursorAdapter requires a column with that name.
        String sql = "SELECT id AS _id, name , icon , pkg ,count FROM " + TABLE_NAME + " ORDER BY count DESC";
        return db.rawQuery(sql, null);
    }
    
    public int getCountMax(){
    	Cursor cur = select();
    	int count = 0;
    	// The first row of the count-descending query holds the largest count; an empty table
    	// leaves the result at 0.
    	if(cur.moveToFirst()){
    		count = cur.getInt(cur.getColumnIndex("count"));
    	}
    	cur.close();
    	return count;
    }
}
