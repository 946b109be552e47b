/*
 * Stand-in for the Go VPN engine (gomobile package "ine", library libgojni) behind ine.Ine,
 * ine.IneInstance and the go.Seq runtime, which no registry serves. It routes no traffic. It keeps
 * each instance's state, checks the configuration the app hands it (a JSON object with a
 * non-empty "outbounds" array of objects), reports status changes to the Java IneDelegate on the
 * calling thread, and derives the VPN interface settings from the configuration start() got.
 *
 * getVPNSetupArg() format: space-separated items, each a letter and comma-separated fields:
 *   m,<mtu>                 interface MTU
 *   a,<address>,<prefix>    interface address (one item per address)
 *   r,<address>,<prefix>    route (one item per route)
 *   d,<address>             DNS server (one item per server)
 * Taken from the "settings" of the first inbound whose "protocol" is "tun" ("mtu": number,
 * "address": CIDR string or array of them, "routes": array of CIDR strings, "dns": array of IP
 * strings); missing parts fall back to MTU 1500, address 10.0.0.2/32, route 0.0.0.0/0, and the
 * IP-literal entries of the top-level "dns"."servers" list. Entries that are not IP literals are
 * skipped. Example: "m,1500 a,10.0.0.2,32 r,0.0.0.0,0 d,8.8.8.8".
 *
 * Engine objects live in a table keyed by positive refnums, as gomobile does: instances, and the
 * Java delegates they report to (held as JNI global refs). go.Seq releases a refnum when the Java
 * proxy for it is collected.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define INE_ERR_NONE 0
#define INE_ERR_FAIL_TO_CREATE_PROXY 4000
#define INE_ERR_FAIL_TO_PARSE_CONF 4000
#define INE_ERR_FAIL_TO_SETUP_TUN 4000

#define INE_STATUS_DISCONNECTED 0
#define INE_STATUS_CONNECTING 1
#define INE_STATUS_CONNECTED 2

#define ENGINE_VERSION "ine-engine-standin/1.0"

/* ------------------------------------------------------------------------------------------ */
/* JSON: just enough of a parser to check and read the configuration.                          */

enum { J_NULL, J_BOOL, J_NUM, J_STR, J_ARR, J_OBJ };

typedef struct jv {
    int type;
    double num;
    int flag;
    char *str;          /* J_STR: decoded UTF-8, NUL-terminated */
    size_t count;       /* J_ARR / J_OBJ */
    struct jv **items;  /* J_ARR: elements; J_OBJ: values */
    char **keys;        /* J_OBJ */
} jv;

typedef struct {
    const char *p;
    const char *end;
} jparser;

static void jv_free(jv *v) {
    if (v == NULL) return;
    free(v->str);
    for (size_t i = 0; i < v->count; i++) {
        jv_free(v->items[i]);
        if (v->keys) free(v->keys[i]);
    }
    free(v->items);
    free(v->keys);
    free(v);
}

static void skip_ws(jparser *ps) {
    while (ps->p < ps->end && (*ps->p == ' ' || *ps->p == '\t' || *ps->p == '\n' || *ps->p == '\r'))
        ps->p++;
}

static int hex4(const char *p, unsigned *out) {
    unsigned v = 0;
    for (int i = 0; i < 4; i++) {
        char c = p[i];
        v <<= 4;
        if (c >= '0' && c <= '9') v |= (unsigned) (c - '0');
        else if (c >= 'a' && c <= 'f') v |= (unsigned) (c - 'a' + 10);
        else if (c >= 'A' && c <= 'F') v |= (unsigned) (c - 'A' + 10);
        else return 0;
    }
    *out = v;
    return 1;
}

static size_t put_utf8(char *o, unsigned cp) {
    if (cp < 0x80) { o[0] = (char) cp; return 1; }
    if (cp < 0x800) { o[0] = (char) (0xC0 | (cp >> 6)); o[1] = (char) (0x80 | (cp & 0x3F)); return 2; }
    if (cp < 0x10000) {
        o[0] = (char) (0xE0 | (cp >> 12)); o[1] = (char) (0x80 | ((cp >> 6) & 0x3F));
        o[2] = (char) (0x80 | (cp & 0x3F)); return 3;
    }
    o[0] = (char) (0xF0 | (cp >> 18)); o[1] = (char) (0x80 | ((cp >> 12) & 0x3F));
    o[2] = (char) (0x80 | ((cp >> 6) & 0x3F)); o[3] = (char) (0x80 | (cp & 0x3F));
    return 4;
}

/* Parses a string literal starting at '"'; returns malloc'd decoded text or NULL. */
static char *parse_string(jparser *ps) {
    if (ps->p >= ps->end || *ps->p != '"') return NULL;
    ps->p++;
    const char *start = ps->p;
    /* decoded text is never longer than the literal */
    size_t cap = 0;
    while (start + cap < ps->end && start[cap] != '"') {
        if (start[cap] == '\\') cap++;
        cap++;
    }
    char *out = (char *) malloc(cap + 1);
    if (out == NULL) return NULL;
    size_t o = 0;
    while (ps->p < ps->end) {
        unsigned char c = (unsigned char) *ps->p++;
        if (c == '"') { out[o] = 0; return out; }
        if (c < 0x20) break;
        if (c != '\\') { out[o++] = (char) c; continue; }
        if (ps->p >= ps->end) break;
        char e = *ps->p++;
        switch (e) {
            case '"': out[o++] = '"'; break;
            case '\\': out[o++] = '\\'; break;
            case '/': out[o++] = '/'; break;
            case 'b': out[o++] = '\b'; break;
            case 'f': out[o++] = '\f'; break;
            case 'n': out[o++] = '\n'; break;
            case 'r': out[o++] = '\r'; break;
            case 't': out[o++] = '\t'; break;
            case 'u': {
                unsigned cp, lo;
                if (ps->end - ps->p < 4 || !hex4(ps->p, &cp)) goto fail;
                ps->p += 4;
                if (cp >= 0xD800 && cp < 0xDC00 && ps->end - ps->p >= 6 && ps->p[0] == '\\'
                        && ps->p[1] == 'u' && hex4(ps->p + 2, &lo) && lo >= 0xDC00 && lo < 0xE000) {
                    ps->p += 6;
                    cp = 0x10000 + ((cp - 0xD800) << 10) + (lo - 0xDC00);
                } else if (cp >= 0xD800 && cp < 0xE000) {
                    cp = 0xFFFD; /* unpaired surrogate */
                }
                o += put_utf8(out + o, cp);
                break;
            }
            default: goto fail;
        }
    }
fail:
    free(out);
    return NULL;
}

static int parse_number(jparser *ps, double *out) {
    const char *s = ps->p;
    const char *p = s;
    if (p < ps->end && *p == '-') p++;
    if (p >= ps->end) return 0;
    if (*p == '0') p++;
    else if (*p >= '1' && *p <= '9') { while (p < ps->end && *p >= '0' && *p <= '9') p++; }
    else return 0;
    if (p < ps->end && *p == '.') {
        p++;
        if (p >= ps->end || *p < '0' || *p > '9') return 0;
        while (p < ps->end && *p >= '0' && *p <= '9') p++;
    }
    if (p < ps->end && (*p == 'e' || *p == 'E')) {
        p++;
        if (p < ps->end && (*p == '+' || *p == '-')) p++;
        if (p >= ps->end || *p < '0' || *p > '9') return 0;
        while (p < ps->end && *p >= '0' && *p <= '9') p++;
    }
    char buf[64];
    size_t n = (size_t) (p - s);
    if (n >= sizeof buf) n = sizeof buf - 1; /* long literals: value only needs to be close */
    memcpy(buf, s, n);
    buf[n] = 0;
    *out = strtod(buf, NULL);
    ps->p = p;
    return 1;
}

static jv *parse_value(jparser *ps);

static int push_item(jv *v, jv *item, char *key) {
    jv **items = (jv **) realloc(v->items, (v->count + 1) * sizeof *items);
    if (items == NULL) return 0;
    v->items = items;
    if (v->type == J_OBJ) {
        char **keys = (char **) realloc(v->keys, (v->count + 1) * sizeof *keys);
        if (keys == NULL) return 0;
        v->keys = keys;
        v->keys[v->count] = key;
    }
    v->items[v->count++] = item;
    return 1;
}

static jv *parse_value(jparser *ps) {
    skip_ws(ps);
    if (ps->p >= ps->end) return NULL;
    jv *v = (jv *) calloc(1, sizeof *v);
    if (v == NULL) return NULL;
    char c = *ps->p;
    if (c == '{' || c == '[') {
        char close = c == '{' ? '}' : ']';
        v->type = c == '{' ? J_OBJ : J_ARR;
        ps->p++;
        skip_ws(ps);
        if (ps->p < ps->end && *ps->p == close) { ps->p++; return v; }
        for (;;) {
            char *key = NULL;
            if (v->type == J_OBJ) {
                skip_ws(ps);
                key = parse_string(ps);
                if (key == NULL) goto fail;
                skip_ws(ps);
                if (ps->p >= ps->end || *ps->p != ':') { free(key); goto fail; }
                ps->p++;
            }
            jv *item = parse_value(ps);
            if (item == NULL || !push_item(v, item, key)) { jv_free(item); free(key); goto fail; }
            skip_ws(ps);
            if (ps->p >= ps->end) goto fail;
            if (*ps->p == ',') { ps->p++; continue; }
            if (*ps->p == close) { ps->p++; return v; }
            goto fail;
        }
    }
    if (c == '"') {
        v->type = J_STR;
        v->str = parse_string(ps);
        if (v->str == NULL) goto fail;
        return v;
    }
    if (c == 't' && ps->end - ps->p >= 4 && memcmp(ps->p, "true", 4) == 0) {
        v->type = J_BOOL; v->flag = 1; ps->p += 4; return v;
    }
    if (c == 'f' && ps->end - ps->p >= 5 && memcmp(ps->p, "false", 5) == 0) {
        v->type = J_BOOL; ps->p += 5; return v;
    }
    if (c == 'n' && ps->end - ps->p >= 4 && memcmp(ps->p, "null", 4) == 0) {
        v->type = J_NULL; ps->p += 4; return v;
    }
    v->type = J_NUM;
    if (parse_number(ps, &v->num)) return v;
fail:
    jv_free(v);
    return NULL;
}

/* Parses a whole document; NULL unless it is exactly one JSON value. */
static jv *json_parse(const char *text, size_t len) {
    jparser ps = {text, text + len};
    jv *v = parse_value(&ps);
    if (v == NULL) return NULL;
    skip_ws(&ps);
    if (ps.p != ps.end) { jv_free(v); return NULL; }
    return v;
}

static jv *jget(const jv *obj, const char *key) {
    if (obj == NULL || obj->type != J_OBJ) return NULL;
    for (size_t i = 0; i < obj->count; i++)
        if (strcmp(obj->keys[i], key) == 0) return obj->items[i];
    return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* Configuration check and VPN setup argument.                                                 */

/* The parsed config when it is a JSON object whose "outbounds" is a non-empty array of objects
 * (V2rayUtils.connect never passes a rule without an outbound address); NULL otherwise. */
static jv *parse_config(const char *text, size_t len) {
    jv *root = json_parse(text, len);
    if (root == NULL) return NULL;
    jv *outs = jget(root, "outbounds");
    int ok = root->type == J_OBJ && outs != NULL && outs->type == J_ARR && outs->count > 0;
    for (size_t i = 0; ok && i < outs->count; i++)
        if (outs->items[i]->type != J_OBJ) ok = 0;
    if (!ok) { jv_free(root); return NULL; }
    return root;
}

typedef struct {
    char *buf;
    size_t len, cap;
} sbuf;

static int sb_add(sbuf *sb, const char *s) {
    size_t n = strlen(s);
    if (sb->len + n + 1 > sb->cap) {
        size_t cap = (sb->cap ? sb->cap * 2 : 128);
        while (cap < sb->len + n + 1) cap *= 2;
        char *b = (char *) realloc(sb->buf, cap);
        if (b == NULL) return 0;
        sb->buf = b;
        sb->cap = cap;
    }
    memcpy(sb->buf + sb->len, s, n + 1);
    sb->len += n;
    return 1;
}

static int is_ip(const char *s, int *family) {
    unsigned char tmp[16];
    if (inet_pton(AF_INET, s, tmp) == 1) { if (family) *family = AF_INET; return 1; }
    if (inet_pton(AF_INET6, s, tmp) == 1) { if (family) *family = AF_INET6; return 1; }
    return 0;
}

/* Adds "<tag>,<ip>,<prefix>" for a CIDR string ("ip/prefix"; a bare ip gets the full-length
 * prefix). Returns 1 when added, 0 when skipped, -1 when out of memory. */
static int add_cidr(sbuf *sb, char tag, const char *cidr) {
    char ip[64];
    const char *slash = strchr(cidr, '/');
    size_t iplen = slash ? (size_t) (slash - cidr) : strlen(cidr);
    if (iplen == 0 || iplen >= sizeof ip) return 0;
    memcpy(ip, cidr, iplen);
    ip[iplen] = 0;
    int family;
    if (!is_ip(ip, &family)) return 0;
    int max = family == AF_INET ? 32 : 128;
    long prefix = max;
    if (slash) {
        char *endp;
        if (slash[1] < '0' || slash[1] > '9') return 0;
        prefix = strtol(slash + 1, &endp, 10);
        if (*endp != 0 || prefix > max) return 0;
    }
    char item[96];
    snprintf(item, sizeof item, "%s%c,%s,%ld", sb->len ? " " : "", tag, ip, prefix);
    return sb_add(sb, item) ? 1 : -1;
}

static int add_dns(sbuf *sb, const char *ip) {
    if (!is_ip(ip, NULL) || strlen(ip) > 63) return 0;
    char item[80];
    snprintf(item, sizeof item, "%sd,%s", sb->len ? " " : "", ip);
    return sb_add(sb, item) ? 1 : -1;
}

/* Builds the setup argument for a config accepted by parse_config; NULL when out of memory. */
static char *build_setup_arg(const jv *root) {
    const jv *tun = NULL;
    const jv *ins = jget(root, "inbounds");
    if (ins != NULL && ins->type == J_ARR) {
        for (size_t i = 0; i < ins->count && tun == NULL; i++) {
            const jv *proto = jget(ins->items[i], "protocol");
            if (proto != NULL && proto->type == J_STR && strcmp(proto->str, "tun") == 0)
                tun = jget(ins->items[i], "settings");
        }
    }
    sbuf sb = {NULL, 0, 0};
    int r, added;

    long mtu = 1500;
    const jv *m = jget(tun, "mtu");
    if (m != NULL && m->type == J_NUM && m->num >= 576 && m->num <= 65535) mtu = (long) m->num;
    char item[32];
    snprintf(item, sizeof item, "m,%ld", mtu);
    if (!sb_add(&sb, item)) goto oom;

    added = 0;
    const jv *addr = jget(tun, "address");
    if (addr != NULL && addr->type == J_STR) {
        if ((r = add_cidr(&sb, 'a', addr->str)) < 0) goto oom;
        added += r;
    } else if (addr != NULL && addr->type == J_ARR) {
        for (size_t i = 0; i < addr->count; i++) {
            if (addr->items[i]->type != J_STR) continue;
            if ((r = add_cidr(&sb, 'a', addr->items[i]->str)) < 0) goto oom;
            added += r;
        }
    }
    if (!added && add_cidr(&sb, 'a', "10.0.0.2/32") < 0) goto oom;

    added = 0;
    const jv *routes = jget(tun, "routes");
    if (routes != NULL && routes->type == J_ARR) {
        for (size_t i = 0; i < routes->count; i++) {
            if (routes->items[i]->type != J_STR) continue;
            if ((r = add_cidr(&sb, 'r', routes->items[i]->str)) < 0) goto oom;
            added += r;
        }
    }
    if (!added && add_cidr(&sb, 'r', "0.0.0.0/0") < 0) goto oom;

    added = 0;
    const jv *dns = jget(tun, "dns");
    if (dns != NULL && dns->type == J_ARR) {
        for (size_t i = 0; i < dns->count; i++) {
            if (dns->items[i]->type != J_STR) continue;
            if ((r = add_dns(&sb, dns->items[i]->str)) < 0) goto oom;
            added += r;
        }
    }
    if (!added) {
        const jv *servers = jget(jget(root, "dns"), "servers");
        if (servers != NULL && servers->type == J_ARR) {
            for (size_t i = 0; i < servers->count; i++) {
                const jv *s = servers->items[i];
                if (s->type == J_OBJ) s = jget(s, "address");
                if (s == NULL || s->type != J_STR) continue;
                if (add_dns(&sb, s->str) < 0) goto oom;
            }
        }
    }
    return sb.buf;
oom:
    free(sb.buf);
    return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* Reference table.                                                                            */

enum { K_INSTANCE, K_DELEGATE };

typedef struct entry {
    int refnum;
    int refcnt;
    int kind;
    struct entry *next;
    /* K_DELEGATE */
    jobject obj;           /* global ref to the Java IneDelegate */
    /* K_INSTANCE */
    int delegate;          /* refnum of its K_DELEGATE entry, 0 when none */
    long status;
    char *pkg;             /* modified UTF-8, as JNI hands it over */
    char *setup_arg;
} entry;

#define BUCKETS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static entry *table[BUCKETS];   /* chained by refnum % BUCKETS */
static int next_refnum = 1;

static jclass cls_instance;         /* ine.IneInstance */
static jmethodID ctor_instance;     /* IneInstance(int) */
static jfieldID fid_instance_ref;   /* IneInstance.refnum */
static jclass cls_proxy_delegate;   /* ine.Ine$proxyIneDelegate */
static jfieldID fid_proxy_ref;      /* proxyIneDelegate.refnum */
static jmethodID mid_inc_refnum;    /* Seq.Proxy.incRefnum() on proxyIneDelegate */
static jmethodID mid_on_status;     /* IneDelegate.onStatusChanged(long, long) */
static jmethodID mid_protect;       /* IneDelegate.protect(long) */

/* All table functions are called with lock held. */
static entry *find(int refnum) {
    for (entry *e = table[(unsigned) refnum % BUCKETS]; e != NULL; e = e->next)
        if (e->refnum == refnum) return e;
    return NULL;
}

static entry *add_entry(int kind) {
    entry *e = (entry *) calloc(1, sizeof *e);
    if (e == NULL) return NULL;
    e->kind = kind;
    e->refcnt = 1;
    e->refnum = next_refnum++;
    e->status = INE_STATUS_DISCONNECTED;
    entry **bucket = &table[(unsigned) e->refnum % BUCKETS];
    e->next = *bucket;
    *bucket = e;
    return e;
}

/* Drops one reference; frees the entry (and what it holds) at zero. */
static void release(JNIEnv *env, int refnum) {
    entry *e = find(refnum);
    if (e == NULL || --e->refcnt > 0) return;
    for (entry **pp = &table[(unsigned) refnum % BUCKETS]; *pp != NULL; pp = &(*pp)->next) {
        if (*pp == e) { *pp = e->next; break; }
    }
    if (e->obj != NULL) (*env)->DeleteGlobalRef(env, e->obj);
    free(e->pkg);
    free(e->setup_arg);
    int delegate = e->delegate;
    free(e);
    if (delegate != 0) release(env, delegate);
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* Creates an instance reporting to delegate (may be null); returns its refnum, 0 with an
 * exception pending on failure. */
static int new_instance(JNIEnv *env, jobject delegate) {
    int delegate_ref = 0;
    jobject global = NULL;
    if (delegate != NULL) {
        if ((*env)->IsInstanceOf(env, delegate, cls_proxy_delegate)) {
            /* a delegate the engine already holds: take a reference to that one */
            delegate_ref = (*env)->CallIntMethod(env, delegate, mid_inc_refnum);
            if ((*env)->ExceptionCheck(env)) return 0;
        } else {
            global = (*env)->NewGlobalRef(env, delegate);
            if (global == NULL) return 0;
        }
    }
    pthread_mutex_lock(&lock);
    if (global != NULL) {
        entry *d = add_entry(K_DELEGATE);
        if (d == NULL) {
            pthread_mutex_unlock(&lock);
            (*env)->DeleteGlobalRef(env, global);
            throw_new(env, "java/lang/OutOfMemoryError", "engine table");
            return 0;
        }
        d->obj = global;
        delegate_ref = d->refnum;
    }
    entry *e = add_entry(K_INSTANCE);
    if (e == NULL) {
        if (delegate_ref != 0) release(env, delegate_ref);
        pthread_mutex_unlock(&lock);
        throw_new(env, "java/lang/OutOfMemoryError", "engine table");
        return 0;
    }
    e->delegate = delegate_ref;
    int refnum = e->refnum;
    pthread_mutex_unlock(&lock);
    return refnum;
}

/* A local ref to the Java delegate of an instance (NULL if none). Lock held. */
static jobject delegate_of(JNIEnv *env, entry *e) {
    entry *d = e->delegate ? find(e->delegate) : NULL;
    return d != NULL ? (*env)->NewLocalRef(env, d->obj) : NULL;
}

static int instance_ref(JNIEnv *env, jobject self) {
    return (*env)->GetIntField(env, self, fid_instance_ref);
}

/* Calls delegate.onStatusChanged(status, err) on this thread; returns 0 if Java threw. */
static int report(JNIEnv *env, jobject delegate, long status, long err) {
    if (delegate == NULL) return 1;
    (*env)->CallLongMethod(env, delegate, mid_on_status, (jlong) status, (jlong) err);
    return !(*env)->ExceptionCheck(env);
}

/* ------------------------------------------------------------------------------------------ */
/* go.Seq natives.                                                                             */

JNIEXPORT void JNICALL Java_go_Seq_incGoObjectRef(JNIEnv *env, jclass cls, jint refnum) {
    (void) cls;
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    if (e != NULL) e->refcnt++;
    pthread_mutex_unlock(&lock);
    if (e == NULL) throw_new(env, "java/lang/IllegalStateException", "unknown refnum");
}

JNIEXPORT void JNICALL Java_go_Seq_destroyRef(JNIEnv *env, jclass cls, jint refnum) {
    (void) cls;
    pthread_mutex_lock(&lock);
    release(env, refnum);
    pthread_mutex_unlock(&lock);
}

/* ------------------------------------------------------------------------------------------ */
/* ine.Ine natives.                                                                            */

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    if (local == NULL) return NULL;
    jclass g = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return g;
}

JNIEXPORT void JNICALL Java_ine_Ine__1init(JNIEnv *env, jclass cls) {
    (void) cls;
    if ((cls_instance = global_class(env, "ine/IneInstance")) == NULL) return;
    if ((ctor_instance = (*env)->GetMethodID(env, cls_instance, "<init>", "(I)V")) == NULL) return;
    if ((fid_instance_ref = (*env)->GetFieldID(env, cls_instance, "refnum", "I")) == NULL) return;
    if ((cls_proxy_delegate = global_class(env, "ine/Ine$proxyIneDelegate")) == NULL) return;
    if ((fid_proxy_ref = (*env)->GetFieldID(env, cls_proxy_delegate, "refnum", "I")) == NULL) return;
    if ((mid_inc_refnum = (*env)->GetMethodID(env, cls_proxy_delegate, "incRefnum", "()I")) == NULL)
        return;
    jclass del = (*env)->FindClass(env, "ine/IneDelegate");
    if (del == NULL) return;
    if ((mid_on_status = (*env)->GetMethodID(env, del, "onStatusChanged", "(JJ)J")) == NULL) return;
    mid_protect = (*env)->GetMethodID(env, del, "protect", "(J)J");
    (*env)->DeleteLocalRef(env, del);
}

JNIEXPORT jobject JNICALL Java_ine_Ine_newIneInstance(JNIEnv *env, jclass cls, jobject delegate) {
    (void) cls;
    int refnum = new_instance(env, delegate);
    if (refnum == 0) return NULL;
    jobject obj = (*env)->NewObject(env, cls_instance, ctor_instance, (jint) refnum);
    if (obj == NULL) {
        /* no Java proxy will ever release it */
        jthrowable pending = (*env)->ExceptionOccurred(env);
        (*env)->ExceptionClear(env);
        pthread_mutex_lock(&lock);
        release(env, refnum);
        pthread_mutex_unlock(&lock);
        if (pending != NULL) (*env)->Throw(env, pending);
    }
    return obj;
}

/* Ine$proxyIneDelegate stands for an engine-held delegate; its calls go to that delegate. */
static jobject proxied_delegate(JNIEnv *env, jobject self) {
    int refnum = (*env)->GetIntField(env, self, fid_proxy_ref);
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    jobject d = (e != NULL && e->kind == K_DELEGATE) ? (*env)->NewLocalRef(env, e->obj) : NULL;
    pthread_mutex_unlock(&lock);
    if (d == NULL) throw_new(env, "java/lang/IllegalStateException", "no delegate for refnum");
    return d;
}

JNIEXPORT jlong JNICALL
Java_ine_Ine_00024proxyIneDelegate_onStatusChanged(JNIEnv *env, jobject self, jlong status,
                                                   jlong errCode) {
    jobject d = proxied_delegate(env, self);
    if (d == NULL) return 0;
    jlong r = (*env)->CallLongMethod(env, d, mid_on_status, status, errCode);
    (*env)->DeleteLocalRef(env, d);
    return r;
}

JNIEXPORT jlong JNICALL
Java_ine_Ine_00024proxyIneDelegate_protect(JNIEnv *env, jobject self, jlong fd) {
    jobject d = proxied_delegate(env, self);
    if (d == NULL) return 0;
    jlong r = (*env)->CallLongMethod(env, d, mid_protect, fd);
    (*env)->DeleteLocalRef(env, d);
    return r;
}

/* ------------------------------------------------------------------------------------------ */
/* ine.IneInstance natives.                                                                    */

JNIEXPORT jint JNICALL
Java_ine_IneInstance__1_1NewIneInstance(JNIEnv *env, jclass cls, jobject delegate) {
    (void) cls;
    return (jint) new_instance(env, delegate);
}

/* Parses a Java string as a config; NULL when null or not acceptable. */
static jv *config_of(JNIEnv *env, jstring data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetStringUTFLength(env, data);
    const char *chars = (*env)->GetStringUTFChars(env, data, NULL);
    if (chars == NULL) return NULL;
    jv *root = parse_config(chars, (size_t) n);
    (*env)->ReleaseStringUTFChars(env, data, chars);
    return root;
}

JNIEXPORT jlong JNICALL Java_ine_IneInstance_checkConfig(JNIEnv *env, jobject self, jstring data) {
    (void) self;
    jv *root = config_of(env, data);
    if (root == NULL) return (*env)->ExceptionCheck(env) ? 0 : INE_ERR_FAIL_TO_PARSE_CONF;
    jv_free(root);
    return INE_ERR_NONE;
}

JNIEXPORT jstring JNICALL Java_ine_IneInstance_checkVersion(JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

/* Reads a string field of the instance under the lock; "" when unset. */
static jstring instance_string(JNIEnv *env, jobject self, int which) {
    int refnum = instance_ref(env, self);
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    const char *s = e == NULL ? NULL : (which == 0 ? e->pkg : e->setup_arg);
    jstring r = (*env)->NewStringUTF(env, s != NULL ? s : "");
    pthread_mutex_unlock(&lock);
    return r;
}

/* The app sets the "package name" to its data directory (V2rayUtils.packagePath), so that is the
 * engine's data directory too. */
JNIEXPORT jstring JNICALL Java_ine_IneInstance_getDataDir(JNIEnv *env, jobject self) {
    return instance_string(env, self, 0);
}

JNIEXPORT jstring JNICALL Java_ine_IneInstance_getPackageName(JNIEnv *env, jobject self) {
    return instance_string(env, self, 0);
}

JNIEXPORT void JNICALL Java_ine_IneInstance_setPackageName(JNIEnv *env, jobject self, jstring v) {
    char *copy = NULL;
    if (v != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, v, NULL);
        if (chars == NULL) return;
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, v, chars);
        if (copy == NULL) { throw_new(env, "java/lang/OutOfMemoryError", "package name"); return; }
    }
    int refnum = instance_ref(env, self);
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    if (e != NULL) {
        free(e->pkg);
        e->pkg = copy;
        copy = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(copy);
}

JNIEXPORT jlong JNICALL Java_ine_IneInstance_getStatus(JNIEnv *env, jobject self) {
    int refnum = instance_ref(env, self);
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    long status = e != NULL ? e->status : INE_STATUS_DISCONNECTED;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jstring JNICALL Java_ine_IneInstance_getVPNSetupArg(JNIEnv *env, jobject self) {
    return instance_string(env, self, 1);
}

JNIEXPORT jboolean JNICALL Java_ine_IneInstance_isRunning(JNIEnv *env, jobject self) {
    return Java_ine_IneInstance_getStatus(env, self) != INE_STATUS_DISCONNECTED;
}

/* No traffic passes through the stand-in, so every counter is 0. */
JNIEXPORT jlong JNICALL
Java_ine_IneInstance_queryStats(JNIEnv *env, jobject self, jstring tag, jstring direct) {
    (void) env; (void) self; (void) tag; (void) direct;
    return 0;
}

JNIEXPORT void JNICALL Java_ine_IneInstance_shutdown(JNIEnv *env, jobject self) {
    int refnum = instance_ref(env, self);
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    if (e == NULL || e->status == INE_STATUS_DISCONNECTED) {
        pthread_mutex_unlock(&lock);
        return;
    }
    e->status = INE_STATUS_DISCONNECTED;
    free(e->setup_arg);
    e->setup_arg = NULL;
    jobject d = delegate_of(env, e);
    pthread_mutex_unlock(&lock);
    report(env, d, INE_STATUS_DISCONNECTED, INE_ERR_NONE);
    if (d != NULL) (*env)->DeleteLocalRef(env, d);
}

/* wantedStatus: the engine has one way to come up (it routes nothing), and its one caller passes
 * 0, so the value does not change what start does. */
JNIEXPORT jlong JNICALL
Java_ine_IneInstance_start(JNIEnv *env, jobject self, jstring data, jlong wantedStatus) {
    (void) wantedStatus;
    jv *root = config_of(env, data);
    if (root == NULL) return (*env)->ExceptionCheck(env) ? 0 : INE_ERR_FAIL_TO_PARSE_CONF;
    char *arg = build_setup_arg(root);
    jv_free(root);
    if (arg == NULL) return INE_ERR_FAIL_TO_SETUP_TUN;

    int refnum = instance_ref(env, self);
    pthread_mutex_lock(&lock);
    entry *e = find(refnum);
    if (e == NULL || e->status != INE_STATUS_DISCONNECTED) {
        /* already up (or gone): a second start does not replace the running one */
        pthread_mutex_unlock(&lock);
        free(arg);
        return INE_ERR_FAIL_TO_CREATE_PROXY;
    }
    e->status = INE_STATUS_CONNECTING;
    free(e->setup_arg);
    e->setup_arg = arg;
    jobject d = delegate_of(env, e);
    pthread_mutex_unlock(&lock);

    int ok = report(env, d, INE_STATUS_CONNECTING, INE_ERR_NONE);
    pthread_mutex_lock(&lock);
    e = find(refnum);
    int still_connecting = e != NULL && e->status == INE_STATUS_CONNECTING;
    if (still_connecting && ok) {
        e->status = INE_STATUS_CONNECTED;
    } else if (still_connecting) {
        e->status = INE_STATUS_DISCONNECTED;
        free(e->setup_arg);
        e->setup_arg = NULL;
    }
    pthread_mutex_unlock(&lock);
    /* a delegate that threw, or shut the instance down meanwhile, ends the start */
    if (ok && still_connecting) report(env, d, INE_STATUS_CONNECTED, INE_ERR_NONE);
    if (d != NULL) (*env)->DeleteLocalRef(env, d);
    return ok && still_connecting ? INE_ERR_NONE : INE_ERR_FAIL_TO_CREATE_PROXY;
}
