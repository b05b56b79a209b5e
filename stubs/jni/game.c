/*
 * Stand-in for the game's native library (the cocos2d-x engine and game code): each entry point
 * that the Java side calls logs what it received through android.util.Log, tag "GameNative".
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *what, jstring a, jstring b)
{
    char line[8192];
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (sb)
        snprintf(line, sizeof line, "%s %s %s", what, sa ? sa : "null", sb);
    else
        snprintf(line, sizeof line, "%s %s", what, sa ? sa : "null");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "GameNative"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_lorvorix_rts_BattleAlert_initData(JNIEnv *env, jobject self, jstring info)
{
    logLine(env, "initData", info, NULL);
}

JNIEXPORT void JNICALL Java_com_lorvorix_inapp_GooglePurchase_onGooglePayStatus(JNIEnv *env, jclass cls, jstring tag, jstring payload)
{
    logLine(env, "onGooglePayStatus", tag, payload);
}
