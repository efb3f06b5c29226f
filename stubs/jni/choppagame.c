/*
 * Stand-in for the native game core libchoppagame, which is not part of this project: it exports
 * the natives of com.quamedor.choppaandroid.jni.Game, logs each call with its arguments through
 * NativeInterface.dbgLog, and drives the engine through NativeInterface as the game does. No game
 * rules: one scrolling texture, one rectangle, a music track and an effect played on touch.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>

static jobject texture;
static jobject effect;
static float offset;
static jclass bridge;

static jclass native(JNIEnv *env) {
	if (bridge == NULL)
		bridge = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/quamedor/choppaandroid/jni/NativeInterface"));
	return bridge;
}

static jmethodID method(JNIEnv *env, const char *name, const char *signature) {
	return (*env)->GetStaticMethodID(env, native(env), name, signature);
}

static void logCall(JNIEnv *env, const char *format, ...) {
	char line[160];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	(*env)->CallStaticVoidMethod(env, native(env), method(env, "dbgLog", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, line));
}

static jobject keep(JNIEnv *env, jobject old, jobject loaded) {
	if (old != NULL)
		(*env)->DeleteGlobalRef(env, old);
	return (*env)->NewGlobalRef(env, loaded);
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameInit(JNIEnv *env, jclass cls, jint top, jint bottom) {
	logCall(env, "gameInit %d %d", top, bottom);
	texture = keep(env, texture, (*env)->CallStaticObjectMethod(env, native(env),
			method(env, "loadTexture", "(Ljava/lang/String;I)Ljava/lang/Object;"),
			(*env)->NewStringUTF(env, "stub_tile"), 0));
	effect = keep(env, effect, (*env)->CallStaticObjectMethod(env, native(env),
			method(env, "loadSound", "(Ljava/lang/String;)Ljava/lang/Object;"),
			(*env)->NewStringUTF(env, "stub_effect")));
	(*env)->CallStaticVoidMethod(env, native(env), method(env, "playMusic", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, "stub_music"));
	offset = 0;
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameOnResolutionChanged(JNIEnv *env, jclass cls, jint top, jint bottom) {
	logCall(env, "gameOnResolutionChanged %d %d", top, bottom);
}

JNIEXPORT jint JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameUpdate(JNIEnv *env, jclass cls, jfloat dt) {
	logCall(env, "gameUpdate %.3f", dt);
	offset = fmodf(offset + dt * 0.25f, 1.0f);
	return 0;
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameDraw(JNIEnv *env, jclass cls) {
	logCall(env, "gameDraw offset %.3f", offset);
	(*env)->CallStaticVoidMethod(env, native(env), method(env, "clearScreen", "(IIII)V"), 0, 40, 80, 255);
	/* texture, x, y, colour, rotation, offset, scale x, scale y */
	(*env)->CallStaticVoidMethod(env, native(env),
			method(env, "drawTexture", "(Ljava/lang/Object;FFFFFFF)V"),
			texture, 100.0, 300.0, 1.0, 0.0, offset, 1.0, 1.0);
	(*env)->CallStaticVoidMethod(env, native(env), method(env, "drawRect", "(FFFFFFFF)V"),
			0.0, 700.0, 1024.0, 20.0, 1.0, 0.2, 0.2, 0.5);
}

static void touch(JNIEnv *env, const char *name, jint event, jfloat x, jfloat y) {
	logCall(env, "%s %d %.2f %.2f", name, event, x, y);
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameOnTouchBegan(JNIEnv *env, jclass cls, jint event, jfloat x, jfloat y) {
	touch(env, "gameOnTouchBegan", event, x, y);
	if (effect != NULL)
		(*env)->CallStaticObjectMethod(env, native(env), method(env, "playSound", "(Ljava/lang/Object;I)Ljava/lang/Object;"),
				effect, 0);
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameOnTouchMoved(JNIEnv *env, jclass cls, jint event, jfloat x, jfloat y) {
	touch(env, "gameOnTouchMoved", event, x, y);
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameOnTouchEnded(JNIEnv *env, jclass cls, jint event, jfloat x, jfloat y) {
	touch(env, "gameOnTouchEnded", event, x, y);
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameOnTouchCancelled(JNIEnv *env, jclass cls, jint event, jfloat x, jfloat y) {
	touch(env, "gameOnTouchCancelled", event, x, y);
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameDidBecomeActive(JNIEnv *env, jclass cls) {
	logCall(env, "gameDidBecomeActive");
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameWillResignActive(JNIEnv *env, jclass cls) {
	logCall(env, "gameWillResignActive");
}

JNIEXPORT void JNICALL Java_com_quamedor_choppaandroid_jni_Game_gameOnOpenFeintStatusChanged(JNIEnv *env, jclass cls) {
	logCall(env, "gameOnOpenFeintStatusChanged");
}
