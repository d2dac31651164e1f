/*
 * Shows one name and its meaning, read from the names table by the nameID string extra, in a
 * padded TextView built in code rather than from a layout.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.database.DatabaseAdapter;

public class TextViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing or non-numeric extra makes Integer.valueOf throw NumberFormatException.
		int nameID = Integer.valueOf(getIntent().getStringExtra("nameID"));	// 1..100
		DatabaseAdapter db = new DatabaseAdapter(this);

		TextView nameText = new TextView(this);
		nameText.setTextSize(24);
		nameText.setPadding(32, 32, 32, 32);
		nameText.setText(db.getNamebyId(nameID) + "\n" + db.getMeaningbyId(nameID));
		setContentView(nameText);
	}
}
