/*
 * Creates the app's local SQLite database. onCreate builds four tables whose names and columns
 * come from the enums in Constants.Table, reusing one StringBuilder that is cleared between
 * statements. The two-argument constructor fixes the file name, while the other two constructors
 * pass every setting straight to SQLiteOpenHelper. onUpgrade is empty, so raising the version
 * leaves existing tables as they are; CREATE TABLE IF NOT EXISTS only adds a table that is missing
 * when onCreate runs.
 */
package com.torsadex.kinggon.online.mall.commons;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KinggonOnlineMallDBHelper extends SQLiteOpenHelper {

    /**
     * Uses the fixed file name KinggonOnlineMall.db and the default cursor factory.
     */
    public KinggonOnlineMallDBHelper(Context context, int version) {
        super(context, "KinggonOnlineMall.db", null, version);
    }

    public KinggonOnlineMallDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public KinggonOnlineMallDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder tableInfo = new StringBuilder(500);

        /** 数据库表信息*/
        tableInfo.append("CREATE TABLE IF NOT EXISTS ").append(Constants.Table.LOGIN_HISTORY.getTableName());
        // Enum constants are appended by name, so the column is literally ROW_ID. LOGIN_HISTORY is
        // the only table whose key is an auto-incrementing integer; the other three use VARCHAR
        // keys supplied by the caller.
        tableInfo.append("(").append(Constants.Table.LOGIN_HISTORY.ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        tableInfo.append(Constants.Table.LOGIN_HISTORY.USERNAME).append(" VARCHAR NOT NULL, ");
        tableInfo.append(Constants.Table.LOGIN_HISTORY.PASSWORD).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.LOGIN_HISTORY.LAST_LOGIN_TIME).append(" VARCHAR NOT NULL, ");
        // If FIRST_LOGIN_TIME is omitted on insert, SQLite fills it in. LAST_LOGIN_TIME is NOT
        // NULL with no default, so every insert must supply it.
        tableInfo.append(Constants.Table.LOGIN_HISTORY.FIRST_LOGIN_TIME).append(" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
        // Each statement is run on its own before the builder is cleared for the next table.
        db.execSQL(tableInfo.toString());
        //end Constants.Table.LOGIN_HISTORY

        tableInfo.setLength(0);
        tableInfo.append("CREATE TABLE IF NOT EXISTS ").append(Constants.Table.PRODUCT_CAROUSEL.getTableName());
        // The key is VARCHAR, so carousel rows need an id supplied by the writer.
        tableInfo.append("(").append(Constants.Table.PRODUCT_CAROUSEL.ROW_ID).append(" VARCHAR PRIMARY KEY, ");
        tableInfo.append(Constants.Table.PRODUCT_CAROUSEL.FIMG_URL).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_CAROUSEL.SYSN_TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(tableInfo.toString());
        //end Constants.Table.PRODUCT_CAROUSEL

        tableInfo.setLength(0);
        tableInfo.append("CREATE TABLE IF NOT EXISTS ").append(Constants.Table.PRODUCT_TYPE.getTableName());
        tableInfo.append("(").append(Constants.Table.PRODUCT_TYPE.ROW_ID).append(" VARCHAR PRIMARY KEY, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.FNUMBER).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.FNAME).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.FPRICE).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.FVIPBAL_TYPE).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.VIPBAL_TYPE).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.FIMG_URL).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.PRODUCT_TYPE.SYSN_TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(tableInfo.toString());
        //end Constants.Table.PRODUCT_TYPE

        tableInfo.setLength(0);
        tableInfo.append("CREATE TABLE IF NOT EXISTS ").append(Constants.Table.ADMINISTRATIVE_REGION.getTableName());
        // ROW_ID and the other columns have VARCHAR (text) affinity, so integer values bound by
        // the sync code are stored as text under SQLite's type affinity rules.
        tableInfo.append("(").append(Constants.Table.ADMINISTRATIVE_REGION.ROW_ID).append(" VARCHAR PRIMARY KEY, ");
        tableInfo.append(Constants.Table.ADMINISTRATIVE_REGION.FNAME).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.ADMINISTRATIVE_REGION.FTYPE).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.ADMINISTRATIVE_REGION.FSUB_ID).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.ADMINISTRATIVE_REGION.FBUSINESS).append(" VARCHAR, ");
        tableInfo.append(Constants.Table.ADMINISTRATIVE_REGION.SYSN_TIMESTAMP).append(" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL(tableInfo.toString());
        //end Constants.Table.ADMINISTRATIVE_REGION

        tableInfo.setLength(0);
    }

    /**
     * Empty, so a higher version number runs this method and changes nothing; tables or columns
     * added to onCreate reach only databases that are created fresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //end class
}
