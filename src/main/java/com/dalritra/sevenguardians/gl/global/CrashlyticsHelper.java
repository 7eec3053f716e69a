/*
 * Forwards Crashlytics custom keys, log lines, a forced crash and a test non-fatal exception to
 * the main thread. Each public static method packs its data into a Message whose what code is one
 * of the SEND_ constants and posts it to a Handler bound to the main Looper. handleMessage then
 * switches on that code and makes the matching Crashlytics call, so callers on any thread have
 * their requests applied on the main thread in queue order.
 */
package com.dalritra.sevenguardians.gl.global;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsHelper {
    /**
     * These codes are used as Message.what values; handleMessage and SendCustomKey both switch on
     * the four key codes 0 to 3.
     */
    public static final int SEND_CUSTOM_KEY_BOOLEAN   = 0;
    public static final int SEND_CUSTOM_KEY_DOUBLE    = 1;
    public static final int SEND_CUSTOM_KEY_FLOAT     = 2;
    public static final int SEND_CUSTOM_KEY_INT       = 3;
    public static final int SEND_CUSTOM_LOG           = 4;
    public static final int SEND_PLAY_CRASH           = 5;
    public static final int SEND_PLAY_EXCEPTION       = 6;

    /**
     * Only the field that matches the constructor is set and the others keep their defaults, so a
     * reader must pick the field from the message's what code.
     */
    public static class ObjectWrapper {
        public String  mKey = "";
        public int     mInt = 0;
        public float   mFloat = 0.0f;
        public boolean mBool = false;
        public double  mDouble = 0.0;

        ObjectWrapper(String key, boolean value) {
            mKey = key;
            mBool = value;
        }

        ObjectWrapper(String key, double value) {
            mKey = key;
            mDouble = value;
        }

        ObjectWrapper(String key, float value) {
            mKey = key;
            mFloat = value;
        }

        ObjectWrapper(String key, int value) {
            mKey = key;
            mInt = value;
        }
    }

    /**
     * Static, so it is created at class initialisation and every call shares this one main-thread
     * queue.
     */
    final static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if(null == msg) {
                return;
            }

            switch(msg.what) {

            case SEND_CUSTOM_KEY_BOOLEAN:
            case SEND_CUSTOM_KEY_DOUBLE:
            case SEND_CUSTOM_KEY_FLOAT:
            case SEND_CUSTOM_KEY_INT:
                CrashlyticsHelper.SendCustomKey(msg);
                break;
            case SEND_CUSTOM_LOG:
                // A null string from setCrashlyticsCustomLog leaves obj null, so callers must pass
                // a non-null message for toString to work here.
                Crashlytics.log(msg.obj.toString());
                break;
            case SEND_PLAY_CRASH:
                // Forces the app to crash, on the main thread, from wherever the message was
                // queued.
                Crashlytics.getInstance().crash();
                break;
            case SEND_PLAY_EXCEPTION:
                // Reports a non-fatal test exception
                try {
                    throw new Exception();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
            }
        }

    };

    public static void setCrashlyticsCustomKey(String key, boolean value){
        ObjectWrapper objectWrapper = new ObjectWrapper(key, value);
        // obtainMessage takes a pooled Message with what and obj filled in, and sendMessage queues
        // it without delay.
        mHandler.sendMessage(mHandler.obtainMessage(SEND_CUSTOM_KEY_BOOLEAN, objectWrapper));
    }

    public static void setCrashlyticsCustomKey(String key, double value) {
        ObjectWrapper objectWrapper = new ObjectWrapper(key, value);
        mHandler.sendMessage(mHandler.obtainMessage(SEND_CUSTOM_KEY_DOUBLE, objectWrapper));
    }

    public static void setCrashlyticsCustomKey(String key, float value) {
        ObjectWrapper objectWrapper = new ObjectWrapper(key, value);
        mHandler.sendMessage(mHandler.obtainMessage(SEND_CUSTOM_KEY_FLOAT, objectWrapper));
    }

    public static void setCrashlyticsCustomKey(String key, int value) {
        ObjectWrapper objectWrapper = new ObjectWrapper(key, value);
        mHandler.sendMessage(mHandler.obtainMessage(SEND_CUSTOM_KEY_INT, objectWrapper));
    }

    public static void setCrashlyticsCustomLog(String msg) {
        mHandler.sendMessage(mHandler.obtainMessage(SEND_CUSTOM_LOG, msg));
    }

    public static void playCrashlyticsCrash() {
        // obj stays null here, which is fine because the crash and exception cases never read it.
        mHandler.sendEmptyMessage(SEND_PLAY_CRASH);
    }

    public static void playCrashlyticsException() {
        mHandler.sendEmptyMessage(SEND_PLAY_EXCEPTION);
    }

    public static void SendCustomKey(Message msg) {
        // msg.obj must be an ObjectWrapper, which holds only for the four key codes that
        // handleMessage routes here.
        final ObjectWrapper objectWrapper = (ObjectWrapper)msg.obj;
        switch(msg.what) {
        case SEND_CUSTOM_KEY_BOOLEAN:
            Crashlytics.setBool(objectWrapper.mKey, objectWrapper.mBool);
            break;
        case SEND_CUSTOM_KEY_DOUBLE:
            Crashlytics.setDouble(objectWrapper.mKey, objectWrapper.mDouble);
            break;
        case SEND_CUSTOM_KEY_FLOAT:
            Crashlytics.setFloat(objectWrapper.mKey, objectWrapper.mFloat);
            break;
        case SEND_CUSTOM_KEY_INT:
            Crashlytics.setInt(objectWrapper.mKey, objectWrapper.mInt);
            break;
        }
    }

}
