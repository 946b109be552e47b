/*
 * Stand-in for the native library libwifiin-jni behind com.evtatix.encryption.jni.JNI, which no
 * registry serves. getEncrypt/getDecrypt do the real request encoding (see codec.c); the other
 * members derive their answers from non-secret inputs only, and verified() reports "not verified".
 */
#include <jni.h>

#include "codec.h"

JNIEXPORT jstring JNICALL
Java_com_evtatix_encryption_jni_JNI_getVerifyCode(JNIEnv *env, jobject self, jstring referer,
                                                   jstring userAgent) {
    (void) self;
    return codec_verify_code(env, referer, userAgent);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_encryption_jni_JNI_getCertification(JNIEnv *env, jobject self, jobject context) {
    (void) self;
    return codec_context_digest(env, context, "debug-cert");
}

/*
 * The stand-in checks no signature, so it never reports one as passed: 0 is the int flag's
 * "false". Both callers (KfjsqApplication.initBaseConfig, V2rayUtils.connect) ignore the value.
 */
JNIEXPORT jint JNICALL
Java_com_evtatix_encryption_jni_JNI_verified(JNIEnv *env, jobject self, jobject context) {
    (void) env; (void) self; (void) context;
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_encryption_jni_JNI_getEncrypt(JNIEnv *env, jobject self, jstring text,
                                                jboolean isUrl, jint type) {
    (void) self;
    return codec_encrypt(env, text, isUrl, type);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_encryption_jni_JNI_getDecrypt(JNIEnv *env, jobject self, jstring text,
                                                jboolean isUrl, jint type) {
    (void) self;
    return codec_decrypt(env, text, isUrl, type);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_encryption_jni_JNI_getKeyHash(JNIEnv *env, jobject self, jobject context) {
    (void) self;
    return codec_context_digest(env, context, "debug-key");
}
