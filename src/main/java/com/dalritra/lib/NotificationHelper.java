/*
 * Builds and posts the app's status-bar notifications. sendNotification handles remote pushes: it
 * reads a stored on/off flag and checks whether the app is in front. It then lets the push
 * intent's extras override the title and message, and either posts a plain notification or
 * downloads an image and hands off to notificationWithBigPicture. sendLocalNotification posts
 * scheduled reminders under an id the caller chooses, and the two cancel methods remove what was
 * posted.
 */
package com.dalritra.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalritra.sevenguardians.gl.global.AppActivity;
import com.dalritra.sevenguardians.gl.global.GcmBroadcastReceiver;
import com.dalritra.sevenguardians.gl.global.GcmIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {

	// PUSH Title
	private static final String PUSH_TITLE = "";
	
	// PUSH CONTENT
	private static final String PUSH_CONTENT = "";
	
	// PUSH BANNER IMG URL
	private static final String PUSH_BANNER_IMAGE_URL = "http://www.push-banner.example/img/push_img.png";
	
	/**
	 * Shared by the plain and big-picture paths, so each new remote push replaces the one already
	 * shown instead of stacking beside it.
	 */
	private static final int NOTIFICATION_ID = 123456;
	
	/** 일반 공지 알림 **/
	public static void sendNotification(Context context, String title, String message, Intent pushIntent) {
		// GcmIntentService passes AppActivity.context, which may be null, so the receiver's stored
		// static context is the fallback; if both are null the next line fails.
		if (context == null) context = GcmBroadcastReceiver.m_context;
		
		SharedPreferences prefsSave = context.getSharedPreferences("eternalclash_push_state", Context.MODE_PRIVATE);
		// The flag is read in three states: 2 is the default for a value never stored, 1 means
		// enabled, and any other stored value such as 0 suppresses the notification.
		int nNoti = prefsSave.getInt("is_push_registered", 2);
		
		// On the first read the enabled state is persisted with commit, which writes
		// synchronously, so later reads find 1; this push is then treated as enabled.
		if (nNoti == 2) {
		    SharedPreferences.Editor ed = prefsSave.edit();
		    ed.putInt("is_push_registered", 1);
		    ed.commit();
		    nNoti = 1;
		}
		boolean blnNoti = nNoti == 1;
		
		// 노티피케이션 상태 체크
		if(!blnNoti){
			Log.i("GCM NotificationHelper", "isNotification == false");
			return;
		}
		
		// checkAppOnTop
		if(GcmIntentService.isForeground(context)) return;
		
        // Push payload keys: fttcmd selects the tap behaviour in notificationWithBigPicture and
        // defaults to 1, which gives a plain content intent; the other keys are optional
        // overrides.
        int nCmd = pushIntent.getIntExtra("fttcmd", 1);
        String strTitle  = pushIntent.getStringExtra("fttbar");
        String strMessage = pushIntent.getStringExtra("alert");
        String strImageUrl = pushIntent.getStringExtra("fttimagesrc");

		R.initialize(context.getPackageName());
		
		// A missing or empty value, or the literal text "null" sent by the server, falls back to
		// the caller's argument; for example fttbar="null" gives the title passed in.
		if( strTitle == null || strTitle.length() <= 0 || strTitle.equals("null") ) {
			strTitle = title;
		}
		
		if( strMessage == null || strMessage.length() <= 0 || strMessage.equals("null") ) {
			strMessage = message;
		}

	    // 사운드 설정 
	    Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_push);
				
		// With no image URL, a compact notification is posted whose tap opens AppActivity;
		// otherwise the image is fetched on this thread before anything is posted.
		if( strImageUrl == null || strImageUrl.length() <= 0 || strImageUrl.equals("null") ) {
			Notification noti = new NotificationCompat.Builder(context)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.noti_icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(strTitle)
				.setContentText(strMessage)
				.setTicker(strMessage)
				.setLights(Color.GREEN, 500, 500)
				.setAutoCancel(true)
				.setSound(uri)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), 0))
				.build();
					
			NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.notify(NOTIFICATION_ID, noti);
		}
		else {
			// Blocks until the download finishes or fails; a failed fetch yields null, which is
			// still passed on as the big picture.
			Bitmap loadedImage = getBitmapFromURL(strImageUrl);
			
			notificationWithBigPicture(context, strTitle, strMessage, R.drawable.ic_launcher, loadedImage, uri, AppActivity.class, nCmd);
		}		
		
	}
	
	/** 일반 알림 삭제 **/
	public static void cancelNotification(Context context, int id) {
		
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only a notification posted under this id, such as a notiId from
		// sendLocalNotification or NOTIFICATION_ID.
		notiManager.cancel(id);
	}
	
	/** 일반 알림 삭제 **/
	public static void cancelAllNotification(Context context) {
		
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, remote and local alike;
		// LocalPushReceiver calls it before posting each reminder.
		notiManager.cancelAll();
	}
	
	/** BIG IMG 알림 **/
	public static void notificationWithBigPicture(Context context, String title, String content, int iconId, Bitmap loadedImage, Uri uri, Class<?> cls, int nCmd) {
			
		Intent intent = new Intent(context, cls);
		// FLAG_CANCEL_CURRENT cancels any matching PendingIntent for request code 0 and makes a new
		// one, which the second action keeps.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		NotificationCompat.Builder builder  = new NotificationCompat.Builder(context)
									.setSmallIcon(iconId)
									.setTicker( title )
									.setContentTitle( title )
									.setContentText( content )
									.setAutoCancel(true);
	
		// The expanded view repeats the title and content around the downloaded image, while the
		// collapsed view uses the builder's own title and text.
		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		style.setBigContentTitle( title );
		style.setSummaryText( content );
		style.bigPicture(loadedImage);
	
		builder.setStyle(style);
	
		// 네이티브로 Notification 클릭시 시행할 동작 분기
		switch( nCmd ) {
			// Command 2 gives the notification two action buttons, both opening cls, and sets no
			// content intent; any other command, including the default 1, makes a tap on the body
			// open cls.
			case 2 :
				builder.addAction(0, "\ufffd\ubea4\uc524", PendingIntent.getActivity(context, 0, new Intent(context, cls), 0));
				builder.addAction(0, "\u75cd\u2465\ub0fc", pending);
				break;
			default :
				builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, cls), 0));
				break;
		}
		
		// 기기 기본 노티설정 사용
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		
		// 사운드 추가
		builder.setSound(uri);
		
		
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the same NOTIFICATION_ID as the plain path replaces whichever remote
		// notification is currently shown.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/** 네트워크 되는 경우 트라이하여 URL 이미지 로드 **/
	public static Bitmap getBitmapFromURL(String strURL) {
		
		// Stays null if the URL is malformed (MalformedURLException is an IOException), if
		// connecting or reading fails, or if the bytes do not decode to an image.
		Bitmap loadedImage = null;
		HttpURLConnection connection = null;
		
		try {
	        URL url = new URL(strURL);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        loadedImage = BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	        
	    } finally {
	        // Runs on both success and failure, so the connection is released either way.
	        if (connection != null) connection.disconnect();
	    }
			
		return loadedImage;
	}
	
	/**
	 * Posts a scheduled reminder under notiId; unlike sendNotification it reads neither the stored
	 * on/off flag nor the foreground state, and LocalPushReceiver does the foreground check before
	 * calling it.
	 */
	public static void sendLocalNotification(Context context, int notiId, String title, String message, Intent pushIntent) {
		String strTitle = title;
		String strMessage = message;

		// A missing or empty title or message, or the text "null", becomes an empty string, since
		// this path has no fallback text.
		if( strTitle == null || strTitle.length() <= 0 || strTitle.equals("null") ) {
			strTitle = "";
		}
		
		if( strMessage == null || strMessage.length() <= 0 || strMessage.equals("null") ) {
			strMessage = "";
		}

		R.initialize(context.getPackageName());

	    // 사운드 설정 
	    Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_push);

	    String iconName = "noti_icon";
	    // The icon is resolved by name at runtime; getIdentifier returns 0 when no drawable of
	    // that name exists.
	    int iconID = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
	    
		Notification noti = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_VIBRATE)
			.setSmallIcon(iconID)
			.setWhen(System.currentTimeMillis())
			.setContentTitle(strTitle)
			.setContentText(strMessage)
			.setTicker(strMessage)
			.setLights(Color.GREEN, 500, 500)
			.setAutoCancel(true)
			.setSound(uri)
			.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), 0))
			.build();
				
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reminders with different notiId values can sit in the tray together, while reusing an id
		// replaces the earlier reminder.
		notiManager.notify(notiId, noti);

	}

}
