/*
 * Schedules and delivers local reminders through AlarmManager. setLocalPush and setTempLocalPush
 * compute a firing time in GMT from month, day, hour and minute. They step that time forward by
 * the interval until it lies in the future, then arm a one-shot alarm whose intent carries every
 * parameter back to this receiver. onReceive either reloads schedules from a JSON file after boot
 * or, when an alarm fires, posts the reminder if the app is in the background and arms the next
 * occurrence. The static mContext is shared state: the temp setter and the file reader need it set
 * first.
 */
package com.dalritra.sevenguardians.gl.global;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dalritra.lib.NotificationHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.cocos2dx.lib.GameControllerUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver {
	
	public static final String TAG = "AppActivity";

    /**
     * Context for the paths that cannot use AppActivity.context; onReceive sets it before calling
     * setTempLocalPush or readLocalPushData, and cancelAllPush prefers it when set.
     */
    private static Context mContext;
    
    /**
     * Extra keys carried by each alarm intent; both setters write them, and onReceive reads them
     * back with 0 or null as defaults.
     */
    public static final String LOCALPUSH_ID = "PUSH_ID";
    public static final String LOCALNOTI_ID = "NOTI_ID";
    public static final String LOCALPUSH_INTERVAL = "INTERVAL";
    public static final String LOCALPUSH_MONTH = "PUSH_MONTH";
    public static final String LOCALPUSH_DAY = "PUSH_DAY";
    public static final String LOCALPUSH_HOUR = "PUSH_HOUR";
    public static final String LOCALPUSH_MIN = "PUSH_MIN";
    public static final String LOCALPUSH_TITLE = "TITLE";
    public static final String LOCALPUSH_MESSAGE = "MESSAGE";
    
    /**
     * Joined with the push id to form the alarm intent's action, so id 3 gives EternalClash_3;
     * cancelPush rebuilds the same action and request code to find the alarm again.
     */
    public static final String ACTION_PREFIX = "EternalClash_";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only the boot action is told apart; any other broadcast reaching this receiver is taken
		// as a fired alarm. Alarms do not survive a reboot, so the schedules are rebuilt from the
		// saved file.
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d(TAG, "android receive BOOT_COMPLETED");
			mContext = context;
			readLocalPushData();
		}
		else {
			// A missing extra reads as 0, and an interval of 0 makes the rescheduling below arm
			// nothing.
			int pushId = intent.getIntExtra(LOCALPUSH_ID, 0);
			int notiId = intent.getIntExtra(LOCALNOTI_ID, 0);
			int interval = intent.getIntExtra(LOCALPUSH_INTERVAL, 0);
			int pushMonth = intent.getIntExtra(LOCALPUSH_MONTH, 0);
			int pushDay = intent.getIntExtra(LOCALPUSH_DAY, 0);
			int pushHour = intent.getIntExtra(LOCALPUSH_HOUR, 0);
			int pushMin = intent.getIntExtra(LOCALPUSH_MIN, 0);
			String strTitle = intent.getStringExtra(LOCALPUSH_TITLE);
			String strMessage = intent.getStringExtra(LOCALPUSH_MESSAGE);
			
			Log.d(TAG, "LocalPush::onReceive : " + strTitle + " : " + strMessage);
		    
		    // The reminder is shown only when the app is not in front, and all posted
		    // notifications are cleared first, so the new reminder ends up as the only one in the
		    // tray.
		    if( !isRunningInForeground(context) ) {
		    	NotificationHelper.cancelAllNotification(context);
		    	NotificationHelper.sendLocalNotification(context, notiId, strTitle, strMessage, intent);
		    }
		    
    		// Alarms here are one-shot, so the next occurrence is armed now; when
    		// AppActivity.context is null, the receiver's own context is stored and the temp
    		// setter uses it instead.
    		if (AppActivity.context != null) {
    			setLocalPush(pushId, notiId, interval, pushMonth, pushDay, pushHour, pushMin, strTitle, strMessage);
    		}
    		else{
    			mContext = context;
    			setTempLocalPush(pushId, notiId, interval, pushMonth, pushDay, pushHour, pushMin, strTitle, strMessage);
    		}
		}
	}
	
	/**
	 * Arms one alarm for pushID through AppActivity.context, which must be non-null; for an
	 * unknown intervalType the PendingIntent is still created but no alarm is set.
	 */
	@SuppressLint("NewApi") public static void setLocalPush(
			    int pushID, 
			    int notiID,
			    int intervalType,
 				int pushMonth,
			    int pushDay,
                int pushHour,
                int pushMin,
                String strTitle,
                String strMessage
			) {
		
		Log.d(TAG, "setLocalPush");
		
		Intent intent = new Intent(AppActivity.context, LocalPushReceiver.class);
		intent.putExtra(LOCALPUSH_ID, pushID);
		intent.putExtra(LOCALNOTI_ID, notiID);
		intent.putExtra(LOCALPUSH_INTERVAL, intervalType);
		intent.putExtra(LOCALPUSH_MONTH, pushMonth);
		intent.putExtra(LOCALPUSH_DAY, pushDay);
		intent.putExtra(LOCALPUSH_HOUR, pushHour);
		intent.putExtra(LOCALPUSH_MIN, pushMin);
		intent.putExtra(LOCALPUSH_TITLE, strTitle);
		intent.putExtra(LOCALPUSH_MESSAGE, strMessage);
		
		intent.setAction(ACTION_PREFIX+pushID);
		
		// Request code pushID with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
		// id, so rescheduling an id carries its new extras rather than stale ones.
		PendingIntent pIntent = PendingIntent.getBroadcast(AppActivity.context, pushID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// All fields are read in GMT and the year stays the current one; pushMonth is 1-based,
		// hence the -1 for Calendar's 0-based months.
		TimeZone timezone = TimeZone.getTimeZone("Greenwich");
		GregorianCalendar pushTime = new GregorianCalendar(timezone);
		pushTime.set(Calendar.MONTH, pushMonth-1);
		pushTime.set(Calendar.DAY_OF_MONTH, pushDay);
		pushTime.set(Calendar.HOUR_OF_DAY, pushHour);
		pushTime.set(Calendar.MINUTE, pushMin);
		pushTime.set(Calendar.SECOND, 0);
		
		GregorianCalendar curTime = new GregorianCalendar(timezone);
		
		long intervalTime = 0;
		// Only 1 (one day), 2 (seven days), 100 (two minutes, 120000 ms) and 101 (one hour) set an
		// interval; any other type leaves 0.
		switch(intervalType)
		{
		case 1: //daily
			intervalTime = AlarmManager.INTERVAL_DAY;
			break;
		case 2:
			intervalTime = AlarmManager.INTERVAL_DAY * 7;
			break;
		case 100:   // every two minute
			intervalTime = 60 * 1000 * 2;
			break;
		case 101:   //every hour
			intervalTime = AlarmManager.INTERVAL_HOUR;
			break;
		}
		
		if( intervalTime != 0 ) {
			// Steps the time forward one interval at a time until it is strictly after now.
			// Example: a daily push at 09:00 GMT with now at 10:30 the same day; 09:00 is not
			// later than now, so it becomes 09:00 the next day. A start far in the past takes one
			// loop per elapsed interval.
			while (pushTime.getTimeInMillis() <= curTime.getTimeInMillis()) {
				long nextTime = pushTime.getTimeInMillis() + intervalTime;
				pushTime.setTimeInMillis(nextTime);
			}

			AlarmManager alarmManager = (AlarmManager) AppActivity.context.getSystemService(Context.ALARM_SERVICE);
			
			// From API 23, setAndAllowWhileIdle lets the alarm fire while the device idles, and
			// older versions use set; both are one-shot, so repeats rely on onReceive arming the
			// next one.
			if (Build.VERSION.SDK_INT >= 23) {
			    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime.getTimeInMillis(), pIntent);
			    Log.d(TAG, "PUSH:setPush/setAndAllowWhileIdle");
			    Log.d(TAG, "PushTime : "+pushTime.get(Calendar.DAY_OF_MONTH)+"/"+pushTime.get(Calendar.HOUR_OF_DAY)+":"+pushTime.get(Calendar.MINUTE)+":"+pushTime.get(Calendar.SECOND));
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, pushTime.getTimeInMillis(), pIntent);
			    Log.d(TAG, "PUSH:setPush/set (" + pushID + ") at " + pushHour + ":" + pushMin);
			    Log.d(TAG, "PushTime : "+pushTime.get(Calendar.DAY_OF_MONTH)+"/"+pushTime.get(Calendar.HOUR_OF_DAY)+":"+pushTime.get(Calendar.MINUTE)+":"+pushTime.get(Calendar.SECOND));
			}
		}
	}
	
	/**
	 * Clears posted notifications, then cancels alarms for ids 0 through maxPush inclusive; for
	 * example maxPush 3 cancels 0, 1, 2 and 3. cancelPush itself always uses AppActivity.context.
	 */
	public static void cancelAllPush(int maxPush) {
		if (mContext != null) {
			NotificationHelper.cancelAllNotification(mContext);
	    } else {
	    	NotificationHelper.cancelAllNotification(AppActivity.context);
	    }
		for (int i=0;i<=maxPush;i++) {
			cancelPush(i);
		}
	}
	
	public static void cancelPush(int pushID) {
		// The intent is rebuilt with the same component, action and request code as the setters;
		// intent matching ignores extras, so AlarmManager.cancel removes the alarm armed for this
		// id.
		AlarmManager alarmManager = (AlarmManager) AppActivity.context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(AppActivity.context, LocalPushReceiver.class);
		intent.setAction(ACTION_PREFIX+pushID);
		PendingIntent pIntent = PendingIntent.getBroadcast(AppActivity.context, pushID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pIntent);
	    Log.d(TAG, "PUSH:cancelPush ("+pushID+")");
	}
	
	/**
	 * Same schedule computation as setLocalPush but through mContext, which callers must set
	 * first.
	 */
	@SuppressLint("NewApi") public static void setTempLocalPush(
		    int pushID, 
		    int notiID,
		    int intervalType,
			int pushMonth,
		    int pushDay,
            int pushHour,
            int pushMin,
            String strTitle,
            String strMessage
		) {
	
		Log.d(TAG, "setTempLocalPush");
	
		Intent intent = new Intent(mContext, LocalPushReceiver.class);
		intent.putExtra(LOCALPUSH_ID, pushID);
		intent.putExtra(LOCALNOTI_ID, notiID);
		intent.putExtra(LOCALPUSH_INTERVAL, intervalType);
		intent.putExtra(LOCALPUSH_MONTH, pushMonth);
		intent.putExtra(LOCALPUSH_DAY, pushDay);
		intent.putExtra(LOCALPUSH_HOUR, pushHour);
		intent.putExtra(LOCALPUSH_MIN, pushMin);
		intent.putExtra(LOCALPUSH_TITLE, strTitle);
		intent.putExtra(LOCALPUSH_MESSAGE, strMessage);
	
		intent.setAction(ACTION_PREFIX+pushID);
	
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, pushID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		TimeZone timezone = TimeZone.getTimeZone("Greenwich");
		GregorianCalendar pushTime = new GregorianCalendar(timezone);
		pushTime.set(Calendar.MONTH, pushMonth-1);
		pushTime.set(Calendar.DAY_OF_MONTH, pushDay);
		pushTime.set(Calendar.HOUR_OF_DAY, pushHour);
		pushTime.set(Calendar.MINUTE, pushMin);
		pushTime.set(Calendar.SECOND, 0);
	
		GregorianCalendar curTime = new GregorianCalendar(timezone);
	
		long intervalTime = 0;
		switch(intervalType)
		{
		case 1: //daily
			intervalTime = AlarmManager.INTERVAL_DAY;
	     	break;
		case 2:
			intervalTime = AlarmManager.INTERVAL_DAY * 7;
			break;
		case 100:   // every two minute
			intervalTime = 60 * 1000 * 2;
			break;
		case 101:   //every hour
			intervalTime = AlarmManager.INTERVAL_HOUR;
			break;
		}
	
		// An unknown interval type ends here, before any alarm is armed.
		if( intervalTime == 0 ) return;
		
		while (pushTime.getTimeInMillis() <= curTime.getTimeInMillis()) {
			long nextTime = pushTime.getTimeInMillis() + intervalTime;
			pushTime.setTimeInMillis(nextTime);
		}
	
		 AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		 
		 if (Build.VERSION.SDK_INT >= 23) {
			 alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime.getTimeInMillis(), pIntent);
			 Log.d(TAG, "PUSH:setTempPush/setAndAllowWhileIdle");
			 Log.d(TAG, "PushTime : "+pushTime.get(Calendar.DAY_OF_MONTH)+"/"+pushTime.get(Calendar.HOUR_OF_DAY)+":"+pushTime.get(Calendar.MINUTE)+":"+pushTime.get(Calendar.SECOND));
		 } else {
			 alarmManager.set(AlarmManager.RTC_WAKEUP, pushTime.getTimeInMillis(), pIntent);
			 Log.d(TAG, "PUSH:setTempPush/set");
			 Log.d(TAG, "PushTime : "+pushTime.get(Calendar.DAY_OF_MONTH)+"/"+pushTime.get(Calendar.HOUR_OF_DAY)+":"+pushTime.get(Calendar.MINUTE)+":"+pushTime.get(Calendar.SECOND));
		 }
	}
	
	/**
	 * True while this app's process shows its activity in front; GcmIntentService asks the same.
	 */
	private boolean isRunningInForeground(Context context) {
	    return GcmIntentService.isForeground(context);
	} 
	
	/**
	 * Reads localpushdata.json from the app files directory through mContext and arms one alarm
	 * per entry with setTempLocalPush; a null or empty read does nothing.
	 */
	public static void readLocalPushData() {
		Log.d(TAG, "readLocalPushData");
		String strDir = mContext.getFilesDir().getAbsolutePath();
		String strFilePath = strDir + "/localpushdata.json";

		//read file
        String json = GameControllerUtils.readJsonFile(strFilePath);
		
		if (json == null || json.isEmpty()) {
            return;
        }
		
		JSONObject root;
		
		try {
			root = new JSONObject(json);
			

			// The localPush value is read as text and parsed as an array, and each element needs
			// all nine keys. A missing or mistyped key throws JSONException and stops the loop, so
			// earlier entries stay scheduled while later ones are skipped.
			JSONArray localPushDataList = new JSONArray(root.getString("localPush"));
			int ndataSize = localPushDataList.length();
			Log.d(TAG, "num of localpush : " + ndataSize);
			for(int i = 0; i < ndataSize; i++) {
				
				JSONObject localPushData = localPushDataList.getJSONObject(i);
				if (localPushData == null) {
					Log.d(TAG, "localPushData" + i + " is null ");
					continue;
				}
				Log.d(TAG, "localPushData" + i);
				
        		//pushID
        		int pushID = localPushData.getInt("pushID"); 
        		Log.d(TAG, "pushID :" + pushID);

        		//notiID
        		int notiID = localPushData.getInt("notiID"); 
        		Log.d(TAG, "notiID :" + notiID);

        		//interval Type
        		int intervalType = localPushData.getInt("intervalType"); 
        		Log.d(TAG, "intervalType :" + intervalType);

        		//Month
        		int pushMonth = localPushData.getInt("pushMonth");
        		Log.d(TAG, "Month :" + pushMonth);

        		//Day
        		int pushDay = localPushData.getInt("pushDay");
        		Log.d(TAG, "Day :" + pushDay);

        		//Hour
        		int pushHour = localPushData.getInt("pushHour");
        		Log.d(TAG, "Hour :" + pushHour);

        		//Min
        		int pushMin = localPushData.getInt("pushMin");
        		Log.d(TAG, "Min :" + pushMin);

        		//title
        		String strTitle = localPushData.getString("strTitle");
        		Log.d(TAG, "title :" + strTitle);

        		//message
        		String strMessage = localPushData.getString("strMessage");
        		Log.d(TAG, "msg :" + strMessage);

        		//set Temp LocalPush
        	    setTempLocalPush(pushID, notiID, intervalType, pushMonth, pushDay, pushHour, pushMin, strTitle, strMessage);
        	    
        	    Log.d(TAG, "pushID : " + pushID + " notiID : " + notiID + " intervalType : " + intervalType
        	    		 + "pushMonth" + pushMonth+ "pushDay" + pushDay + " pushHour : " + pushHour + " pushMin : " + pushMin);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
