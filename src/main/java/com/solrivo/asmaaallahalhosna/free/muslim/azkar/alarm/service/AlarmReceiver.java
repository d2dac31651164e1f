/*
 * Reacts to each alarm broadcast by starting myService, which shows the floating name bubble and
 * plays its sound; the receiver holds no state between broadcasts.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver

{
	 private	Intent	am_msg ;
	  private	String	themetype;
	
	    @SuppressWarnings("unused")
		@Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        
	    	am_msg = new Intent(context, myService.class);
			am_msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(am_msg);    // start the bubble service
	       
	        
	        
	    }
}
