/*
 * Stand-in for the native library libine-security behind com.evtatix.inesdk.JNI, which no
 * registry serves. getEncrypt/getDecrypt do the real request encoding with type 0 (see codec.c);
 * the other members derive their answers from non-secret inputs only, and verified() reports
 * "not verified". The class's get...URL() members are left out: they would hand back addresses
 * the original library keeps to itself, and nothing calls them (a call throws
 * UnsatisfiedLinkError).
 */
#include <jni.h>

#include "codec.h"

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_JNI_getVerifyCode(JNIEnv *env, jobject self, jstring referer,
                                          jstring userAgent) {
    (void) self;
    return codec_verify_code(env, referer, userAgent);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_JNI_getCertification(JNIEnv *env, jobject self, jobject context) {
    (void) self;
    return codec_context_digest(env, context, "debug-cert");
}

/* No signature is checked, so none is reported as passed: 0 is the int flag's "false". */
JNIEXPORT jint JNICALL
Java_com_evtatix_inesdk_JNI_verified(JNIEnv *env, jobject self, jobject context) {
    (void) env; (void) self; (void) context;
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_JNI_getEncrypt(JNIEnv *env, jobject self, jstring text, jboolean isUrl) {
    (void) self;
    return codec_encrypt(env, text, isUrl, 0);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_JNI_getDecrypt(JNIEnv *env, jobject self, jstring text, jboolean isUrl) {
    (void) self;
    return codec_decrypt(env, text, isUrl, 0);
}
