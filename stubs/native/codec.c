/*
 * Shared part of two stand-ins for native libraries that no registry serves:
 * libwifiin-jni (com.evtatix.encryption.jni.JNI) and libine-security (com.evtatix.inesdk.JNI).
 * Request encoding: bytes = UTF-8 of the text; key = ASCII of "oasis-minor1-" + type (decimal);
 * out[i] = bytes[i] ^ key[i % keylen]; result = Base64 of out, standard alphabet with '='
 * padding, or URL-safe alphabet ('-', '_') without padding when the URL flag is set.
 * Decoding accepts either alphabet, with or without padding, and gives "" on malformed input.
 * Compiled into each of the two libraries.
 */
#include "codec.h"

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char B64_STD[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char B64_URL[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

/* ---- Java string <-> UTF-8 bytes, done by java.lang.String itself so the bytes are real UTF-8
 * (JNI's GetStringUTFChars gives modified UTF-8, which differs for NUL and supplementary chars). */

/* Returns a malloc'd buffer holding UTF-8 of s (length in *len), or NULL with a Java exception
 * pending. */
static unsigned char *utf8_of(JNIEnv *env, jstring s, size_t *len) {
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    (*env)->DeleteLocalRef(env, cls);
    if (getBytes == NULL) return NULL;
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    if (cs == NULL) return NULL;
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, cs);
    (*env)->DeleteLocalRef(env, cs);
    if ((*env)->ExceptionCheck(env) || arr == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, arr);
    unsigned char *buf = (unsigned char *) malloc((size_t) n + 1);
    if (buf == NULL) {
        (*env)->DeleteLocalRef(env, arr);
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL) (*env)->ThrowNew(env, oom, "codec buffer");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
    (*env)->DeleteLocalRef(env, arr);
    buf[n] = 0;
    *len = (size_t) n;
    return buf;
}

/* new String(bytes, "UTF-8"); malformed sequences become U+FFFD as Java does. */
static jstring string_of_utf8(JNIEnv *env, const unsigned char *bytes, size_t len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    if (ctor == NULL) return NULL;
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) len);
    if (arr == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) len, (const jbyte *) bytes);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    if (cs == NULL) return NULL;
    jstring out = (jstring) (*env)->NewObject(env, cls, ctor, arr, cs);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, cls);
    return out;
}

/* ---- XOR with the type's key ---- */

static void xor_key(unsigned char *buf, size_t len, jint type) {
    char key[32];
    int klen = snprintf(key, sizeof key, "oasis-minor1-%d", (int) type);
    for (size_t i = 0; i < len; i++) {
        buf[i] ^= (unsigned char) key[i % (size_t) klen];
    }
}

/* ---- Base64 ---- */

/* Writes the encoding of in[0..len) to out (room for 4*((len+2)/3)+1 chars), NUL-terminated. */
static void b64_encode(const unsigned char *in, size_t len, int url, char *out) {
    const char *abc = url ? B64_URL : B64_STD;
    size_t o = 0, i = 0;
    for (; i + 3 <= len; i += 3) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8) | in[i + 2];
        out[o++] = abc[(v >> 18) & 63];
        out[o++] = abc[(v >> 12) & 63];
        out[o++] = abc[(v >> 6) & 63];
        out[o++] = abc[v & 63];
    }
    size_t rest = len - i;
    if (rest == 1) {
        uint32_t v = (uint32_t) in[i] << 16;
        out[o++] = abc[(v >> 18) & 63];
        out[o++] = abc[(v >> 12) & 63];
        if (!url) { out[o++] = '='; out[o++] = '='; }
    } else if (rest == 2) {
        uint32_t v = ((uint32_t) in[i] << 16) | ((uint32_t) in[i + 1] << 8);
        out[o++] = abc[(v >> 18) & 63];
        out[o++] = abc[(v >> 12) & 63];
        out[o++] = abc[(v >> 6) & 63];
        if (!url) out[o++] = '=';
    }
    out[o] = 0;
}

static int b64_value(unsigned char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+' || c == '-') return 62;
    if (c == '/' || c == '_') return 63;
    return -1;
}

/* Decodes in[0..len) into out (room for 3*len/4+3 bytes). Returns the byte count, or -1 when the
 * text is not Base64: a character outside both alphabets, '=' anywhere but at the end, more than
 * two '=', padding that does not complete a 4-character group, or a lone trailing character. */
static long b64_decode(const unsigned char *in, size_t len, unsigned char *out) {
    size_t body = len;
    size_t pad = 0;
    while (body > 0 && in[body - 1] == '=') { body--; pad++; }
    if (pad > 2) return -1;
    if (pad > 0 && len % 4 != 0) return -1;
    if (body % 4 == 1) return -1;
    size_t o = 0;
    uint32_t acc = 0;
    int bits = 0;
    for (size_t i = 0; i < body; i++) {
        int v = b64_value(in[i]);
        if (v < 0) return -1;
        acc = (acc << 6) | (uint32_t) v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (unsigned char) ((acc >> bits) & 0xFF);
        }
    }
    return (long) o;
}

/* ---- JNI-facing entry points ---- */

jstring codec_encrypt(JNIEnv *env, jstring text, jboolean isUrl, jint type) {
    if (text == NULL) return NULL;
    size_t len = 0;
    unsigned char *buf = utf8_of(env, text, &len);
    if (buf == NULL) return NULL;
    xor_key(buf, len, type);
    char *out = (char *) malloc(4 * ((len + 2) / 3) + 1);
    if (out == NULL) {
        free(buf);
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL) (*env)->ThrowNew(env, oom, "codec buffer");
        return NULL;
    }
    b64_encode(buf, len, isUrl ? 1 : 0, out);
    free(buf);
    jstring res = (*env)->NewStringUTF(env, out);
    free(out);
    return res;
}

jstring codec_decrypt(JNIEnv *env, jstring text, jboolean isUrl, jint type) {
    (void) isUrl; /* both alphabets are accepted whatever the flag says */
    if (text == NULL) return NULL;
    /* Base64 is ASCII; any other character (in modified UTF-8 every byte >= 0x80) is rejected. */
    jsize n = (*env)->GetStringUTFLength(env, text);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars == NULL) return NULL;
    unsigned char *out = (unsigned char *) malloc((size_t) n / 4 * 3 + 3);
    if (out == NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom != NULL) (*env)->ThrowNew(env, oom, "codec buffer");
        return NULL;
    }
    long m = b64_decode((const unsigned char *) chars, (size_t) n, out);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    if (m < 0) {
        free(out);
        return (*env)->NewStringUTF(env, "");
    }
    xor_key(out, (size_t) m, type);
    jstring res = string_of_utf8(env, out, (size_t) m);
    free(out);
    return res;
}

/* ---- FNV-1a 64 digests ---- */

#define FNV_OFFSET 0xcbf29ce484222325ULL
#define FNV_PRIME 0x100000001b3ULL

static uint64_t fnv_add(uint64_t h, const unsigned char *p, size_t n) {
    for (size_t i = 0; i < n; i++) {
        h ^= p[i];
        h *= FNV_PRIME;
    }
    return h;
}

static jstring hex_string(JNIEnv *env, uint64_t h) {
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, hex);
}

/* Adds UTF-8 of s (nothing for null) to the hash; returns 0 with an exception pending on failure. */
static int fnv_add_jstring(JNIEnv *env, uint64_t *h, jstring s) {
    if (s == NULL) return 1;
    size_t len = 0;
    unsigned char *buf = utf8_of(env, s, &len);
    if (buf == NULL) return 0;
    *h = fnv_add(*h, buf, len);
    free(buf);
    return 1;
}

jstring codec_verify_code(JNIEnv *env, jstring referer, jstring userAgent) {
    uint64_t h = FNV_OFFSET;
    if (!fnv_add_jstring(env, &h, referer)) return NULL;
    h = fnv_add(h, (const unsigned char *) "|", 1);
    if (!fnv_add_jstring(env, &h, userAgent)) return NULL;
    return hex_string(env, h);
}

jstring codec_context_digest(JNIEnv *env, jobject context, const char *label) {
    uint64_t h = fnv_add(FNV_OFFSET, (const unsigned char *) label, strlen(label));
    h = fnv_add(h, (const unsigned char *) ":", 1);
    if (context != NULL) {
        jclass cls = (*env)->GetObjectClass(env, context);
        jmethodID m = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
        (*env)->DeleteLocalRef(env, cls);
        if (m == NULL) return NULL;
        jstring pkg = (jstring) (*env)->CallObjectMethod(env, context, m);
        if ((*env)->ExceptionCheck(env)) return NULL;
        int ok = fnv_add_jstring(env, &h, pkg);
        if (pkg != NULL) (*env)->DeleteLocalRef(env, pkg);
        if (!ok) return NULL;
    }
    return hex_string(env, h);
}
