/*
 * Keeps the app's SQLite database, which holds two string settings and the 100 names with their
 * meanings, created and filled from a raw text resource on first open. Reads go through
 * firstValue, which returns the first column of the first row or null. Writes only change
 * preference rows that already exist.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R;

public class DatabaseAdapter extends SQLiteOpenHelper
{
	private final Context context;

	public DatabaseAdapter(Context context)
	{
		super(context, "namesofallah.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)		// first use: the settings and the 100 names
	{
		db.execSQL("CREATE TABLE preferences (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY, name TEXT, meaning TEXT)");
		// These two seeded rows are the only preferences: updateStrPreferences changes rows but
		// never inserts, so any other key stays absent and reads back as null.
		db.execSQL("INSERT INTO preferences VALUES (?, ?)", new Object[]{"theme", "1"});
		db.execSQL("INSERT INTO preferences VALUES (?, ?)", new Object[]{"idtime", "0"});

		BufferedReader names = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.names)));
		try
		{
			for (String line; (line = names.readLine()) != null; )		// each line: name,meaning; _id counts 1 to 100, as the sounds s1..s100
			{
				// Each line must split into exactly two fields to match the two placeholders, so a
				// meaning cannot contain a comma.
				db.execSQL("INSERT INTO names (name, meaning) VALUES (?, ?)", line.split(","));
			}
			names.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public String getStrPreferences(String key)
	{
		return firstValue("SELECT value FROM preferences WHERE key = ?", key);
	}

	public void updateStrPreferences(String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put("value", value);
		getWritableDatabase().update("preferences", values, "key = ?", new String[]{key});
	}

	public String getNamebyId(int id)
	{
		return firstValue("SELECT name FROM names WHERE _id = ?", String.valueOf(id));
	}

	public String getMeaningbyId(int id)
	{
		return firstValue("SELECT meaning FROM names WHERE _id = ?", String.valueOf(id));
	}

	private String firstValue(String sql, String arg)
	{
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
		try
		{
			// With no matching row, for example an id outside 1 to 100, the result is null; the
			// cursor is closed in finally whichever way the method returns.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}
}
