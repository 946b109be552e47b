/*
 * Shared part of two stand-ins for native libraries that no registry serves:
 * libwifiin-jni (com.evtatix.encryption.jni.JNI) and libine-security (com.evtatix.inesdk.JNI).
 * It implements the request encoding both classes expose (UTF-8 text XOR the key
 * "oasis-minor1-<type>", then Base64) and the non-secret digests behind their other members.
 * Compiled into each of the two libraries; not a library of its own.
 */
#ifndef STANDIN_CODEC_H
#define STANDIN_CODEC_H

#include <jni.h>

/* getEncrypt: UTF-8 of text XOR key, Base64 (URL-safe without padding when isUrl). null -> null. */
jstring codec_encrypt(JNIEnv *env, jstring text, jboolean isUrl, jint type);

/* getDecrypt: the inverse; either alphabet, padding optional; "" on malformed input. null -> null. */
jstring codec_decrypt(JNIEnv *env, jstring text, jboolean isUrl, jint type);

/* getVerifyCode: 16 lower-case hex digits, FNV-1a 64 of UTF-8(referer + "|" + userAgent). */
jstring codec_verify_code(JNIEnv *env, jstring referer, jstring userAgent);

/* 16 lower-case hex digits, FNV-1a 64 of label + ":" + context.getPackageName() (or "" if none). */
jstring codec_context_digest(JNIEnv *env, jobject context, const char *label);

#endif
