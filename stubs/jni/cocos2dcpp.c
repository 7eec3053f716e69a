/*
 * Stand-in for the game's native library (its C++ side), which is not rebuilt here: it implements
 * only the native method that the Java code calls, and reports through android.util.Log, since a
 * write to the JVM's stdout would break the test runner's channel.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_dalritra_sevenguardians_gl_global_GcmIntentService_nativeReceiveMessageOnActivate(
		JNIEnv *env, jclass clazz, jstring message)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
	(*env)->CallStaticIntMethod(env, log, d, tag, message);
}
