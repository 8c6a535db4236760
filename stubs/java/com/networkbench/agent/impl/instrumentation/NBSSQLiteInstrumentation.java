// Stand-in for the NetworkBench APM agent (not served by any registry): the wrappers only measure
// in the real agent, so here they call the database directly.
package com.networkbench.agent.impl.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NBSSQLiteInstrumentation {

	private NBSSQLiteInstrumentation() {
	}

	public static void execSQL(SQLiteDatabase database, String sql) {
		database.execSQL(sql);
	}

	public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public static long replace(SQLiteDatabase database, String table, String nullColumnHack,
			ContentValues initialValues) {
		return database.replace(table, nullColumnHack, initialValues);
	}
}
