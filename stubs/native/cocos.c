/*
 * Stand-in for the native engine and renderer (libCocos.so), which is not part of this project.
 * Each native method of the Java side only writes one line naming the call and its arguments to
 * the Android log, through DebugUtil.forceLogDebug with the tag "Cocos".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void engineLog(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);

	jclass debugUtil = (*env)->FindClass(env, "com/lanriren/engine/DebugUtil");
	jmethodID forceLogDebug = (*env)->GetStaticMethodID(env, debugUtil, "forceLogDebug",
		"(Ljava/lang/String;Ljava/lang/String;)V");
	jstring tag = (*env)->NewStringUTF(env, "Cocos");
	jstring message = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticVoidMethod(env, debugUtil, forceLogDebug, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, debugUtil);
}

/* AudioEngine */

JNIEXPORT void JNICALL Java_com_lanriren_engine_AudioEngine_initJNI(JNIEnv *env, jclass cls)
{
	engineLog(env, "initJNI()");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_AudioEngine_onAudioOver(JNIEnv *env, jclass cls, jint soundHandle)
{
	engineLog(env, "onAudioOver(%d)", soundHandle);
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_AudioEngine_releaseJNI(JNIEnv *env, jclass cls)
{
	engineLog(env, "releaseJNI()");
}

/* GL2JNILib */

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_getViewSettings(JNIEnv *env, jclass cls)
{
	engineLog(env, "getViewSettings()");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_resize(JNIEnv *env, jclass cls, jint width, jint height)
{
	engineLog(env, "resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_init(JNIEnv *env, jclass cls)
{
	engineLog(env, "init()");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_step(JNIEnv *env, jclass cls)
{
	engineLog(env, "step()");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_destroy(JNIEnv *env, jclass cls)
{
	engineLog(env, "destroy()");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_orientationChanged(JNIEnv *env, jclass cls, jint newOrientation)
{
	engineLog(env, "orientationChanged(%d)", newOrientation);
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_initGL(JNIEnv *env, jclass cls)
{
	engineLog(env, "initGL()");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_stateChanged(JNIEnv *env, jclass cls, jboolean isDeactive)
{
	engineLog(env, "stateChanged(%s)", isDeactive ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_lanriren_engine_GL2JNILib_touchEvent(JNIEnv *env, jclass cls, jint pointerCount, jint action, jint x, jint y)
{
	engineLog(env, "touchEvent(%d, %d, %d, %d)", pointerCount, action, x, y);
}

/* MainActivity */

JNIEXPORT void JNICALL Java_com_lanriren_engine_MainActivity_setAssetManager(JNIEnv *env, jclass cls, jobject assetManager, jstring docDirectory, jstring language)
{
	const char *doc = (*env)->GetStringUTFChars(env, docDirectory, NULL);
	const char *lang = (*env)->GetStringUTFChars(env, language, NULL);
	engineLog(env, "setAssetManager(%s, %s, %s)", assetManager ? "assets" : "null", doc, lang);
	(*env)->ReleaseStringUTFChars(env, language, lang);
	(*env)->ReleaseStringUTFChars(env, docDirectory, doc);
}
