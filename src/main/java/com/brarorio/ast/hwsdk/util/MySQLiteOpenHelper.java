/*
 * SQLite helper at schema version 2 that creates a single table holding purchaseData,
 * dataSignature and a third text column per row, keyed by an autoincrement id.
 */
package com.brarorio.ast.hwsdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String CREATE_GOOGLE_PAY = "CREATE TABLE sdk_google_pay ("+
            "id  integer PRIMARY KEY Autoincrement "+
	        ",purchaseData text "+
	        ",dataSignature text "+
	        ",appsflyer_id text "+
            ")";
	
	private static int version=2;
	
    private Context context;
	
	public MySQLiteOpenHelper(Context context,String name,SQLiteDatabase.CursorFactory cursorFactory){
		super(context,name,cursorFactory,version);
		this.context=context;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
		   db.execSQL(CREATE_GOOGLE_PAY);
		}catch(Exception e){
			LogUtils.i("MySQLiteOpenHelper", e.getMessage(), e);
		}
	}

	/**
	 * Upgrade reruns the same CREATE TABLE. A database from before the table existed gets it,
	 * while one that already has it throws; the error is only logged, so existing rows stay.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
		    db.execSQL(CREATE_GOOGLE_PAY);
		}catch(Exception e){
			LogUtils.i("MySQLiteOpenHelper", e.getMessage(), e);
		}
	}
   
}
