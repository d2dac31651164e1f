/*
 * Shows a floating bubble over other apps with the image of the current name and plays the
 * matching mp3. The name index comes from the stored "idtime" value and the bubble style from
 * "theme", both read through DatabaseAdapter. The mp3 comes from the NamesofAllah folder on
 * external storage, or over HTTP when that folder is empty. Tapping the image or the info button
 * stops the service and advances the stored index, wrapping from 99 to 0, so the next hourly start
 * shows the next name. Stopping the service makes onDestroy remove the bubble, and the info button
 * also opens TextViewActivity for the same name.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.Imageadabter;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.TextViewActivity;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.database.DatabaseAdapter;

import java.io.File;
import java.io.IOException;

public class myService extends Service
{

	private WindowManager windowManager;
	private LinearLayout mainRlayout;
	private LinearLayout.LayoutParams params1, params2, params3;
	private ImageView namesofallahIM,IV;
	private Button infoButton;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	private Context context;
	Imageadabter ImageAD;
	private String Idname,nameAllah;
	private String themetype;
	private DatabaseAdapter AdDB;

	private TableRow backgroundTR;
	private AssetFileDescriptor afd;

	@Override
	public void onCreate() 
	{ 
		super.onCreate(); 
		// Must run before everything below: themetype and Idname stay null until it loads them,
		// and the theme check and image lookup would then throw.
		initialization();
		ImageAD= new Imageadabter();
		context  = this;

		params1 = new LinearLayout.LayoutParams(90, 90);
		params2 = new LinearLayout.LayoutParams(35, 35);
		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		/* Right Top Mode on Screen */
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		// TYPE_PHONE draws the bubble above other apps, and FLAG_NOT_FOCUSABLE sends key input to
		// the app underneath instead of the bubble.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Anchors the bubble to the top-right corner, flush with the right edge and 100 px below
		// the top.
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.x = 0;
		params.y = 100;

		final View popupView = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bubbleview, null);

		backgroundTR  = (TableRow)popupView.findViewById(R.id.backgroundTR);
		namesofallahIM = (ImageView) popupView.findViewById(R.id.namesofallahIM);
		infoButton=(Button)popupView.findViewById(R.id.infoButton);

		mainRlayout = new LinearLayout(this);

		// Only "1" and "2" are matched; any other stored value gets theme 3, and a null value
		// would throw here.
		if(themetype.equals("1"))		// theme 1
		{
			backgroundTR.setBackgroundResource(R.drawable.bubble);
			infoButton.setBackgroundResource(R.drawable.info1);
		}
		else if(themetype.equals("2"))		// theme 2
		{
			backgroundTR.setBackgroundResource(R.drawable.bubble1);
			infoButton.setBackgroundResource(R.drawable.info2);

		}
		else                            // theme 3
		{
			backgroundTR.setBackgroundResource(R.drawable.bubble2);
			infoButton.setBackgroundResource(R.drawable.info3);
		}

		// Idname must be a decimal string; a non-numeric value throws NumberFormatException and
		// aborts onCreate.
		namesofallahIM.setBackgroundResource(ImageAD.getimageresurce(Integer.valueOf(Idname)));	// image of the current name

		mainRlayout.addView(popupView);

		// sound when the bubble is displayed on top of the screen
		geturlsound(Integer.valueOf(Idname));

		namesofallahIM.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// stopService leads to onDestroy, which takes the bubble off the screen; the
				// stored index is then moved on for the next display.
				stopService(new Intent(myService.this, myService.class));
				updateIdtimeName();

			}
		});

		infoButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				stopService(new Intent(myService.this, myService.class));
				updateIdtimeName();

				Intent nametextview=new Intent(myService.this,TextViewActivity.class);    // call to text over activity
				// Sends the stored index plus one, so an idtime of "4" becomes nameID "5".
				nametextview.putExtra("nameID", String.valueOf(Integer.valueOf(Idname) +1));
				nametextview.putExtra("adFlag", "1");
				nametextview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(nametextview);

			}
		});

		// Add layout to window manager

		windowManager.addView(mainRlayout, params);

	}


	@Override
	public void onDestroy()		// close method service
	{
		super.onDestroy();
		// The view is removed only when it exists and is on screen; removeView on a view the
		// window manager does not hold throws.
		if (mainRlayout != null && mainRlayout.isShown())
		{
			windowManager.removeView(mainRlayout);
		}
	}

	private void initialization()
	{
		AdDB =new DatabaseAdapter(this);
		themetype= AdDB.getStrPreferences("theme");
		Idname = AdDB.getStrPreferences("idtime");
		nameAllah=AdDB.getNamebyId(Integer.valueOf(Idname));
	}

	private void updateIdtimeName()
	{

		// "42" becomes 43 and "99" becomes 0, so the stored index cycles through 0 to 99.
		int idtimeint = (Idname.equals("99")) ? 0:Integer.valueOf(Idname)+1;            // wraps back to 0 after the last name

		AdDB.updateStrPreferences("idtime", String.valueOf(idtimeint));				// save the next id in the db
	}

	private void geturlsound(int soundid)
	{
		MediaPlayer player= new MediaPlayer();

		try 
		{

			// If the folder is missing it is created empty, which makes the check below choose
			// streaming.
			File fileNamesofAllahdir = new File(Environment.getExternalStorageDirectory()+"/NamesofAllah");

			if(!fileNamesofAllahdir.isDirectory())
			{
				createpath();
			}
			String filepath =					    // sd card /NamesofAllah/
					Environment.getExternalStorageDirectory()+"/NamesofAllah";

			File dir = new File(filepath+File.separator);
			File[] files = dir.listFiles();

			// Any file at all in the folder selects the local path; the particular s<n>.mp3 is not
			// checked here.
			if(files != null && files.length>0)						// proof files exist in sdcard in path NamesofAllah
			{
				// Sound files are numbered from one, so soundid 4 gives ".../NamesofAllah/s5.mp3".
				String filename = dir+"/s"+(soundid+1)+".mp3";

				if (!filename.equals(null))
				{
					player.setDataSource(filename);
				}

			}

			else
			{    // stream it from the server
				player.setDataSource("http://sounds.example/mp3/s"+ (soundid+1) +".mp3");
			}

		} catch (IllegalArgumentException e1) 
		{
			e1.printStackTrace();
		} catch (SecurityException e1) 
		{
			e1.printStackTrace();
		} catch (IllegalStateException e1) 
		{
			e1.printStackTrace();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}


		// The listeners are attached outside the first try, so they apply to whichever source was
		// set.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()	// also called when loading or playing fails
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				mp.release();
			}
		});

		try 
		{
			player.prepareAsync();		// loads off the main thread, then starts
		} catch (IllegalStateException e1)	// no sound source was set
		{
			e1.printStackTrace();
			// The completion listener never runs on this path, so the player is released here to
			// free its resources.
			player.release();
		}
	}


	@Override
	public IBinder onBind(Intent intent) 
	{
		// The service is only started, never bound, so there is no binder to return.
		return null;
	}

	private void createpath()
	{
		String filepath = Environment.getExternalStorageDirectory().toString();

		File NamesofAllah = new File(filepath+"/"+"NamesofAllah");	// Open Namesofallah path in sdcard

		// mkdir creates only the last folder level, and its boolean result is ignored.
		NamesofAllah.mkdir();

	}

}
