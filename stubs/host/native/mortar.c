/*
 * Stand-in for the game engine's native side (libmortar): the native methods of the glue (com.taltatia). Each one
 * hands its call and arguments to NativeGameLib.nativeCall, which prints it; the ones that answer take the value
 * from a setting, the system property mortar.NAME: getCurrentMoney (money, default 0), getCurrentUnlock (unlock,
 * default 0) and GetApplicationIdNative (facebook_app_id, default fish_facebook_app).
 * Built by the Maven build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux mortar.c -o libmortar.so
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define SIZE 65536
#define MORTAR(cls, name) JNIEXPORT void JNICALL Java_com_taltatia_mortar_##cls##_##name
#define BRICKNET(cls, name) JNIEXPORT void JNICALL Java_com_taltatia_bricknet_##cls##_##name

static void add(char *buf, const char *fmt, ...) {
    size_t n = 0;
    while (n < SIZE && buf[n]) n++;
    va_list ap;
    va_start(ap, fmt);
    if (n < SIZE - 1) vsnprintf(buf + n, SIZE - n, fmt, ap);
    va_end(ap);
}

static void addString(JNIEnv *e, char *buf, jstring s) {
    if (s == NULL) {
        add(buf, "null");
        return;
    }
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    add(buf, "\"%s\"", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
}

/* Arrays: their first 8 elements, then "..." and the length. */
static void addArray(JNIEnv *e, char *buf, char type, jarray a) {
    if (a == NULL) {
        add(buf, "null");
        return;
    }
    jsize n = (*e)->GetArrayLength(e, a);
    add(buf, "[");
    for (jsize i = 0; i < n && i < 8; i++) {
        if (i > 0) add(buf, ", ");
        if (type == 'S') {
            jstring s = (jstring) (*e)->GetObjectArrayElement(e, (jobjectArray) a, i);
            addString(e, buf, s);
            (*e)->DeleteLocalRef(e, s);
        } else if (type == 'I') {
            jint v;
            (*e)->GetIntArrayRegion(e, (jintArray) a, i, 1, &v);
            add(buf, "%d", (int) v);
        } else {
            jlong v;
            (*e)->GetLongArrayRegion(e, (jlongArray) a, i, 1, &v);
            add(buf, "%lld", (long long) v);
        }
    }
    add(buf, n > 8 ? ", ... (%d)]" : "]", (int) n);
}

/*
 * Prints the call: name, then the arguments by the letters of types: i int, j long, z boolean, s String,
 * S String[], I int[], J long[]; returned, when not NULL, follows as " = returned".
 */
static void say(JNIEnv *e, const char *name, const char *types, const char *returned, ...) {
    char *buf = calloc(SIZE, 1);
    va_list ap;
    va_start(ap, returned);
    add(buf, "%s(", name);
    for (const char *t = types; *t; t++) {
        if (t != types) add(buf, ", ");
        switch (*t) {
            case 'i': add(buf, "%d", va_arg(ap, int)); break;
            case 'j': add(buf, "%lld", (long long) va_arg(ap, jlong)); break;
            case 'z': add(buf, va_arg(ap, int) ? "true" : "false"); break;
            case 's': addString(e, buf, va_arg(ap, jstring)); break;
            default: addArray(e, buf, *t, va_arg(ap, jarray)); break;
        }
    }
    va_end(ap);
    add(buf, ")");
    if (returned != NULL) add(buf, " = %s", returned);
    jclass lib = (*e)->FindClass(e, "com/taltatia/mortar/NativeGameLib");
    jmethodID call = lib == NULL ? NULL : (*e)->GetStaticMethodID(e, lib, "nativeCall", "(Ljava/lang/String;)V");
    if (call != NULL) (*e)->CallStaticVoidMethod(e, lib, call, (*e)->NewStringUTF(e, buf));
    free(buf);
}

/* The setting mortar.NAME into out, or def. */
static void setting(JNIEnv *e, const char *name, const char *def, char *out, size_t size) {
    char key[64];
    snprintf(key, sizeof key, "mortar.%s", name);
    jclass system = (*e)->FindClass(e, "java/lang/System");
    jmethodID get = (*e)->GetStaticMethodID(e, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*e)->CallStaticObjectMethod(e, system, get, (*e)->NewStringUTF(e, key), (*e)->NewStringUTF(e, def));
    const char *c = (*e)->GetStringUTFChars(e, value, NULL);
    snprintf(out, size, "%s", c);
    (*e)->ReleaseStringUTFChars(e, value, c);
}

static jint number(JNIEnv *e, const char *call, const char *name) {
    char value[64];
    setting(e, name, "0", value, sizeof value);
    say(e, call, "", value);
    return (jint) atoi(value);
}

/* SkynetHelper */
MORTAR(SkynetHelper, sendWeixinMessageCallBack)(JNIEnv *e, jclass c, jint flag) { say(e, "SkynetHelper.sendWeixinMessageCallBack", "i", NULL, flag); }
MORTAR(SkynetHelper, purchaseCallBack)(JNIEnv *e, jclass c, jint type, jint bag, jstring id, jstring givens) { say(e, "SkynetHelper.purchaseCallBack", "iiss", NULL, type, bag, id, givens); }
MORTAR(SkynetHelper, redeemCallBack)(JNIEnv *e, jclass c, jint flag, jstring msg) { say(e, "SkynetHelper.redeemCallBack", "is", NULL, flag, msg); }
MORTAR(SkynetHelper, showLoginViewCallBack)(JNIEnv *e, jclass c, jint flag) { say(e, "SkynetHelper.showLoginViewCallBack", "i", NULL, flag); }
MORTAR(SkynetHelper, noticeCallBack)(JNIEnv *e, jclass c, jint flag, jstring notices) { say(e, "SkynetHelper.noticeCallBack", "is", NULL, flag, notices); }
JNIEXPORT jint JNICALL Java_com_taltatia_mortar_SkynetHelper_getCurrentMoney(JNIEnv *e, jclass c) { return number(e, "SkynetHelper.getCurrentMoney", "money"); }
JNIEXPORT jint JNICALL Java_com_taltatia_mortar_SkynetHelper_getCurrentUnlock(JNIEnv *e, jclass c) { return number(e, "SkynetHelper.getCurrentUnlock", "unlock"); }
MORTAR(SkynetHelper, setSoundStatus)(JNIEnv *e, jclass c, jint flag) { say(e, "SkynetHelper.setSoundStatus", "i", NULL, flag); }
MORTAR(SkynetHelper, activityListCallBack)(JNIEnv *e, jclass c, jint flag, jstring data) { say(e, "SkynetHelper.activityListCallBack", "is", NULL, flag, data); }
MORTAR(SkynetHelper, activityRewardsCallBack)(JNIEnv *e, jclass c, jint flag, jstring data) { say(e, "SkynetHelper.activityRewardsCallBack", "is", NULL, flag, data); }
MORTAR(SkynetHelper, getGiftInfoCallBack)(JNIEnv *e, jclass c, jint flag, jstring json, jstring version, jstring channel, jboolean operater) { say(e, "SkynetHelper.getGiftInfoCallBack", "isssz", NULL, flag, json, version, channel, operater); }
MORTAR(SkynetHelper, getDateOnlineCallBack)(JNIEnv *e, jclass c, jstring date) { say(e, "SkynetHelper.getDateOnlineCallBack", "s", NULL, date); }
MORTAR(SkyMortarNatives, setSoundEnabled)(JNIEnv *e, jclass c, jboolean enable) { say(e, "SkyMortarNatives.setSoundEnabled", "z", NULL, enable); }

/* GameCircleManager (instance methods) */
MORTAR(GameCircleManager, PlayerSignedInNative)(JNIEnv *e, jobject o, jstring alias) { say(e, "GameCircleManager.PlayerSignedInNative", "s", NULL, alias); }
MORTAR(GameCircleManager, PlayerSignedOutNative)(JNIEnv *e, jobject o, jstring alias) { say(e, "GameCircleManager.PlayerSignedOutNative", "s", NULL, alias); }
MORTAR(GameCircleManager, SubmittedScoreResultNative)(JNIEnv *e, jobject o, jstring id, jboolean ok, jint cb) { say(e, "GameCircleManager.SubmittedScoreResultNative", "szi", NULL, id, ok, cb); }
MORTAR(GameCircleManager, RequestedLocalPlayerScoreOrRankResultNative)(JNIEnv *e, jobject o, jstring id, jboolean ok, jint rank, jlong score, jint view, jint user, jint cb, jboolean isScore) {
    say(e, "GameCircleManager.RequestedLocalPlayerScoreOrRankResultNative", "szijiiiz", NULL, id, ok, rank, score, view, user, cb, isScore);
}
MORTAR(GameCircleManager, RequestedScoresResultNative)(JNIEnv *e, jobject o, jstring id, jboolean ok, jint n, jobjectArray names, jintArray ranks, jlongArray scores, jint cb) {
    say(e, "GameCircleManager.RequestedScoresResultNative", "sziSIJi", NULL, id, ok, n, names, ranks, scores, cb);
}
MORTAR(GameCircleManager, RequestedScoresForUserPageResultNative)(JNIEnv *e, jobject o, jstring id, jboolean ok, jint user, jint rank, jint n, jobjectArray names, jintArray ranks, jlongArray scores, jint page, jint view) {
    say(e, "GameCircleManager.RequestedScoresForUserPageResultNative", "sziiiSIJii", NULL, id, ok, user, rank, n, names, ranks, scores, page, view);
}

/* Provider_MoPubBackend */
MORTAR(Provider_1MoPubBackend, FullscreenAdLoadResult)(JNIEnv *e, jclass c, jboolean ok) { say(e, "Provider_MoPubBackend.FullscreenAdLoadResult", "z", NULL, ok); }
MORTAR(Provider_1MoPubBackend, FullscreenAdDismissed)(JNIEnv *e, jclass c) { say(e, "Provider_MoPubBackend.FullscreenAdDismissed", "", NULL); }
MORTAR(Provider_1MoPubBackend, BannerAdLoadResult)(JNIEnv *e, jclass c, jboolean ok) { say(e, "Provider_MoPubBackend.BannerAdLoadResult", "z", NULL, ok); }
MORTAR(Provider_1MoPubBackend, BannerClicked)(JNIEnv *e, jclass c) { say(e, "Provider_MoPubBackend.BannerClicked", "", NULL); }
MORTAR(Provider_1MoPubBackend, BannerExpanded)(JNIEnv *e, jclass c) { say(e, "Provider_MoPubBackend.BannerExpanded", "", NULL); }
MORTAR(Provider_1MoPubBackend, BannerCollapsed)(JNIEnv *e, jclass c) { say(e, "Provider_MoPubBackend.BannerCollapsed", "", NULL); }
MORTAR(Provider_1MoPubBackend, SetPixelData)(JNIEnv *e, jclass c, jstring id, jintArray pixels, jint w, jint h) { say(e, "Provider_MoPubBackend.SetPixelData", "sIii", NULL, id, pixels, w, h); }

/* Facebook and the system share */
BRICKNET(FacebookAndroid, LoginFinishedNative)(JNIEnv *e, jclass c, jstring error) { say(e, "FacebookAndroid.LoginFinishedNative", "s", NULL, error); }
JNIEXPORT jstring JNICALL Java_com_taltatia_bricknet_FacebookAndroid_GetApplicationIdNative(JNIEnv *e, jclass c) {
    char value[256];
    setting(e, "facebook_app_id", "fish_facebook_app", value, sizeof value);
    say(e, "FacebookAndroid.GetApplicationIdNative", "", value);
    return (*e)->NewStringUTF(e, value);
}
BRICKNET(FacebookAndroid, GotUserDetailsNative)(JNIEnv *e, jclass c, jstring name, jstring id) { say(e, "FacebookAndroid.GotUserDetailsNative", "ss", NULL, name, id); }
BRICKNET(FacebookAndroid, GotCurrentSessionInfoNative)(JNIEnv *e, jclass c, jstring id, jstring token, jstring expiry) { say(e, "FacebookAndroid.GotCurrentSessionInfoNative", "sss", NULL, id, token, expiry); }
BRICKNET(FacebookAndroid, FeedPostResultNative)(JNIEnv *e, jobject o, jint status) { say(e, "FacebookAndroid.FeedPostResultNative", "i", NULL, status); }
BRICKNET(FacebookSocialService, RequestResultCallbackNative)(JNIEnv *e, jclass c, jint status, jint ptr, jobjectArray ids, jint n) { say(e, "FacebookSocialService.RequestResultCallbackNative", "iiSi", NULL, status, ptr, ids, n); }
BRICKNET(AndroidSocialService, FeedPostResultNative)(JNIEnv *e, jclass c, jint status) { say(e, "AndroidSocialService.FeedPostResultNative", "i", NULL, status); }
