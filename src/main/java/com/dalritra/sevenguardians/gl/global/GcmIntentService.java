package com.dalritra.sevenguardians.gl.global;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalritra.lib.NotificationHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Message";
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    /**
     * Implemented in a native library; calling before it is loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeReceiveMessageOnActivate(String strMessage);
    public static native void nativeReceiveMessageOnDeActivate(String strMessage);
	public static native boolean nativeGetIsRegisterNotification();

    /**
     * Runs on the IntentService worker thread, so the blocking image download in
     * NotificationHelper does not hold the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A message with empty extras is ignored, but the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error and deleted types share the normal path. The first argument only reaches
                // native code while the app is in front.
                sendNotification("Send error: " + extras.toString(), intent.getStringExtra("message"), intent);
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(), intent.getStringExtra("message"), intent);
                
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                
                String strMsg = "";
                
                Log.i(TAG, "Received: " + strMsg);
                
                // The visible notification text comes from the "message" extra.
                sendNotification(strMsg, intent.getStringExtra("message"), intent);
             }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    // Put the message into a notification and post it.
    // This is just one simple example of what you might choose to do with
    // a GCM message.
    private void sendNotification(String msg, String notiMsg, Intent intent) {
        String title  = "SevenGuardians";
        
        // Passes AppActivity's static context, not this service. NotificationHelper falls back to
        // the receiver's context when it is null.
        NotificationHelper.sendNotification(AppActivity.context, title, notiMsg, intent);
        
        // NotificationHelper posts nothing while the app is on top, so in that case the message
        // goes to native code instead.
        if( isForeground(this) ) {
            nativeReceiveMessageOnActivate(msg);
        }
    }
    
    /** checkAppOnTop: true while this process shows its activity in front **/
    public static boolean isForeground(Context context) {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        
        Log.v(TAG, "Foreground(" + processInfo.importance + "), mine(" + context.getPackageName() + ")");
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
