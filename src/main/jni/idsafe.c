/*
 * libidsafe: the vault crypto behind NativeMethodPool, on OpenSSL's libcrypto.
 *
 * The master-PIN table (CreatePin's result; the server keeps it as the MasterpasswordBean and
 * hands it back as the table that NewValidate and GetGoldenKeyWithMasterPin read) is a JSON
 * object of strings:
 *   Initiator   the KDF salt, 16 random bytes, base64
 *   Auxiliary   the KDF and its work factor, "pbkdf2-sha256:<iterations>"
 *   Major       the data key (32 random bytes) sealed by AES-256-GCM under the key that
 *               PBKDF2-HMAC-SHA256(pin, salt, iterations) gives: base64(nonce | ciphertext | tag)
 *   Signature   the verifier: base64(HMAC-SHA256(data key, "signature" and the other four
 *               fields, each ended by a NUL byte))
 *   Identifier  the account id the table was made for
 * A wrong pin fails the GCM tag; a table changed after it was made fails the verifier.
 *
 * The golden (runtime) key is the data key in base64. The quick functions take any key string,
 * hash it with SHA-256 into an AES-256 key and give base64(nonce | ciphertext | tag) of
 * AES-256-GCM; a wrong key fails the tag. Key material is wiped before it is freed.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

#define KEY_LEN 32
#define SALT_LEN 16
#define NONCE_LEN 12
#define TAG_LEN 16
#define ITERATIONS 600000
#define KDF_NAME "pbkdf2-sha256:"

typedef unsigned char u8;

/* The key of En/DecryptStringByDefault: made when the library loads, so only this process run
 * can read what it encrypts. */
static u8 default_key[KEY_LEN];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return RAND_bytes(default_key, KEY_LEN) == 1 ? JNI_VERSION_1_6 : JNI_ERR;
}

static void wipe_free(void *p, size_t n)
{
	if (p) {
		OPENSSL_cleanse(p, n);
		free(p);
	}
}

static void wipe_str(char *s)
{
	if (s)
		wipe_free(s, strlen(s));
}

/* ---- Java strings <-> UTF-8 (String's own UTF-8, not JNI's modified UTF-8) ---- */

static u8 *from_bytes(JNIEnv *env, jbyteArray a, size_t *n)
{
	jsize len = (*env)->GetArrayLength(env, a);
	u8 *p = malloc((size_t)len + 1);
	if (!p)
		return NULL;
	(*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)p);
	p[len] = 0;
	*n = (size_t)len;
	return p;
}

/* The string's UTF-8 bytes, NUL-ended; NULL for a null string. */
static char *utf8(JNIEnv *env, jstring s, size_t *n)
{
	size_t dummy;
	if (!s)
		return NULL;
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jstring charset = (*env)->NewStringUTF(env, "UTF-8");
	jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray a = (*env)->CallObjectMethod(env, s, m, charset);
	char *p = (*env)->ExceptionCheck(env) ? NULL : (char *)from_bytes(env, a, n ? n : &dummy);
	(*env)->DeleteLocalRef(env, a);
	(*env)->DeleteLocalRef(env, charset);
	(*env)->DeleteLocalRef(env, c);
	return p;
}

static jstring jstr(JNIEnv *env, const char *p, size_t n)
{
	if (!p)
		return NULL;
	jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
	return (*env)->NewObject(env, c, m, a, (*env)->NewStringUTF(env, "UTF-8"));
}

static jbyteArray jbytes(JNIEnv *env, const u8 *p, size_t n)
{
	if (!p)
		return NULL;
	jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
	return a;
}

/* ---- base64 ---- */

static char *b64(const u8 *p, size_t n)
{
	char *s = malloc(4 * ((n + 2) / 3) + 1);
	if (s)
		EVP_EncodeBlock((u8 *)s, p, (int)n);
	return s;
}

static u8 *unb64(const char *s, size_t *n)
{
	size_t len = s ? strlen(s) : 0;
	if (len == 0 || len % 4)
		return NULL;
	u8 *p = malloc(len / 4 * 3 + 1);
	int got = p ? EVP_DecodeBlock(p, (const u8 *)s, (int)len) : -1;
	if (got < 0) {
		free(p);
		return NULL;
	}
	*n = (size_t)got - (s[len - 1] == '=') - (s[len - 2] == '=');
	return p;
}

/* ---- AES-256-GCM: nonce | ciphertext | tag ---- */

static u8 *seal(const u8 *key, const u8 *in, size_t n, size_t *outn)
{
	u8 *out = malloc(NONCE_LEN + n + TAG_LEN);
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int len, ok = out && c && RAND_bytes(out, NONCE_LEN) == 1
		&& EVP_EncryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, out) == 1
		&& EVP_EncryptUpdate(c, out + NONCE_LEN, &len, in, (int)n) == 1
		&& EVP_EncryptFinal_ex(c, out + NONCE_LEN + len, &len) == 1
		&& EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_GET_TAG, TAG_LEN, out + NONCE_LEN + n) == 1;
	EVP_CIPHER_CTX_free(c);
	if (!ok) {
		free(out);
		return NULL;
	}
	*outn = NONCE_LEN + n + TAG_LEN;
	return out;
}

/* NULL when the tag does not match: a wrong key or changed data. */
static u8 *open_sealed(const u8 *key, const u8 *in, size_t n, size_t *outn)
{
	if (n < NONCE_LEN + TAG_LEN)
		return NULL;
	size_t m = n - NONCE_LEN - TAG_LEN;
	u8 *out = malloc(m + 1);
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int len, ok = out && c
		&& EVP_DecryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, in) == 1
		&& EVP_DecryptUpdate(c, out, &len, in + NONCE_LEN, (int)m) == 1
		&& EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_SET_TAG, TAG_LEN, (void *)(in + n - TAG_LEN)) == 1
		&& EVP_DecryptFinal_ex(c, out + len, &len) == 1;
	EVP_CIPHER_CTX_free(c);
	if (!ok) {
		wipe_free(out, m + 1);
		return NULL;
	}
	out[m] = 0;
	*outn = m;
	return out;
}

/* ---- the quick functions: any key string, hashed into the AES key ---- */

static int quick_key(const char *gk, u8 *key)
{
	return gk && *gk && EVP_Digest(gk, strlen(gk), key, NULL, EVP_sha256(), NULL) == 1;
}

static char *quick_encrypt(const char *gk, const u8 *in, size_t n)
{
	u8 key[KEY_LEN];
	size_t len = 0;
	u8 *sealed = quick_key(gk, key) ? seal(key, in, n, &len) : NULL;
	OPENSSL_cleanse(key, KEY_LEN);
	char *s = sealed ? b64(sealed, len) : NULL;
	free(sealed);
	return s;
}

static u8 *quick_decrypt(const char *gk, const char *s, size_t *n)
{
	u8 key[KEY_LEN];
	size_t len;
	u8 *raw = unb64(s, &len);
	u8 *out = raw && quick_key(gk, key) ? open_sealed(key, raw, len, n) : NULL;
	OPENSSL_cleanse(key, KEY_LEN);
	free(raw);
	return out;
}

/* ---- JSON: a growing output buffer and a reader of one top-level string field ---- */

typedef struct {
	char *p;
	size_t n, cap;
} sbuf;

static void put(sbuf *b, const char *s, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		size_t cap = (b->n + n + 1) * 2;
		char *p = malloc(cap);
		if (b->p) {
			memcpy(p, b->p, b->n);
			wipe_free(b->p, b->cap);
		}
		b->p = p;
		b->cap = cap;
	}
	memcpy(b->p + b->n, s, n);
	b->n += n;
	b->p[b->n] = 0;
}

/* Adds "key":"value" (value JSON-escaped), or "key":null for a NULL value. */
static void put_field(sbuf *b, const char *key, const char *value)
{
	put(b, b->n ? "," : "{", 1);
	put(b, "\"", 1);
	put(b, key, strlen(key));
	if (!value) {
		put(b, "\":null", 6);
		return;
	}
	put(b, "\":\"", 3);
	for (const u8 *v = (const u8 *)value; *v; v++) {
		char esc[8];
		if (*v == '"' || *v == '\\') {
			esc[0] = '\\';
			esc[1] = (char)*v;
			put(b, esc, 2);
		} else if (*v < 0x20) {
			snprintf(esc, sizeof esc, "\\u%04x", *v);
			put(b, esc, 6);
		} else {
			put(b, (const char *)v, 1);
		}
	}
	put(b, "\"", 1);
}

static jstring json_result(JNIEnv *env, sbuf *b)
{
	put(b, "}", 1);
	jstring s = jstr(env, b->p, b->n);
	wipe_free(b->p, b->cap);
	return s;
}

static jstring json_error(JNIEnv *env, const char *error)
{
	sbuf b = {0};
	put_field(&b, "data", NULL);
	put_field(&b, "error", error);
	return json_result(env, &b);
}

static const char *skip_ws(const char *p)
{
	while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')
		p++;
	return p;
}

static int hex4(const char *p, unsigned *v)
{
	*v = 0;
	for (int i = 0; i < 4; i++) {
		char c = p[i];
		int d = c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10
			: c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
		if (d < 0)
			return 0;
		*v = *v * 16 + (unsigned)d;
	}
	return 1;
}

/* Reads the JSON string that starts at *pp (its opening quote) and returns its text in UTF-8;
 * *pp moves past it. NULL when it is no well-formed string. */
static char *read_str(const char **pp)
{
	const char *p = *pp;
	if (*p++ != '"')
		return NULL;
	char *out = malloc(strlen(p) + 1), *o = out; /* the text is never longer than its JSON */
	while (out && *p != '"') {
		unsigned c = (u8)*p++, lo;
		if (c == 0)
			goto bad;
		if (c != '\\') {
			*o++ = (char)c;
			continue;
		}
		switch (c = (u8)*p++) {
		case '"': case '\\': case '/': *o++ = (char)c; continue;
		case 'b': *o++ = '\b'; continue;
		case 'f': *o++ = '\f'; continue;
		case 'n': *o++ = '\n'; continue;
		case 'r': *o++ = '\r'; continue;
		case 't': *o++ = '\t'; continue;
		case 'u': break;
		default: goto bad;
		}
		if (!hex4(p, &c))
			goto bad;
		p += 4;
		if (c >= 0xD800 && c < 0xDC00 && p[0] == '\\' && p[1] == 'u' && hex4(p + 2, &lo)
				&& lo >= 0xDC00 && lo < 0xE000) {
			c = 0x10000 + ((c - 0xD800) << 10) + (lo - 0xDC00);
			p += 6;
		}
		if (c < 0x80) {
			*o++ = (char)c;
		} else if (c < 0x800) {
			*o++ = (char)(0xC0 | c >> 6);
			*o++ = (char)(0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			*o++ = (char)(0xE0 | c >> 12);
			*o++ = (char)(0x80 | (c >> 6 & 0x3F));
			*o++ = (char)(0x80 | (c & 0x3F));
		} else {
			*o++ = (char)(0xF0 | c >> 18);
			*o++ = (char)(0x80 | (c >> 12 & 0x3F));
			*o++ = (char)(0x80 | (c >> 6 & 0x3F));
			*o++ = (char)(0x80 | (c & 0x3F));
		}
	}
	if (!out)
		return NULL;
	*o = 0;
	*pp = p + 1;
	return out;
bad:
	free(out);
	return NULL;
}

/* Moves past one JSON value; NULL when it is malformed. */
static const char *skip_value(const char *p)
{
	int depth = 0;
	for (;;) {
		p = skip_ws(p);
		if (*p == '"') {
			char *s = read_str(&p);
			if (!s)
				return NULL;
			free(s);
		} else if (*p == '{' || *p == '[') {
			depth++;
			p++;
			continue;
		} else if (*p == '}' || *p == ']') {
			if (--depth < 0)
				return NULL;
			p++;
		} else if (*p == ',' || *p == ':') {
			if (depth == 0)
				return NULL;
			p++;
			continue;
		} else if (*p == 0) {
			return NULL;
		} else {
			while (*p && !strchr(",:{}[]\" \t\r\n", *p))
				p++;
		}
		if (depth == 0)
			return p;
	}
}

/* The string value of a top-level field of a JSON object; NULL when it has none. */
static char *json_get(const char *json, const char *key)
{
	const char *p = json ? skip_ws(json) : "";
	if (*p++ != '{')
		return NULL;
	for (;;) {
		p = skip_ws(p);
		char *k = read_str(&p);
		if (!k)
			return NULL;
		p = skip_ws(p);
		int match = *p == ':' && strcmp(k, key) == 0;
		free(k);
		if (*p++ != ':')
			return NULL;
		p = skip_ws(p);
		if (match && *p == '"')
			return read_str(&p);
		if (!(p = skip_value(p)))
			return NULL;
		p = skip_ws(p);
		if (*p++ != ',')
			return NULL;
	}
}

/* ---- the master-PIN table ---- */

typedef struct {
	char *initiator, *auxiliary, *major, *signature, *identifier;
} table;

static void table_free(table *t)
{
	free(t->initiator);
	free(t->auxiliary);
	free(t->major);
	free(t->signature);
	free(t->identifier);
}

static int verifier(const u8 *dk, const table *t, u8 *mac)
{
	const char *parts[] = {"signature", t->initiator, t->auxiliary, t->major, t->identifier};
	sbuf b = {0};
	for (int i = 0; i < 5; i++)
		put(&b, parts[i], strlen(parts[i]) + 1);
	int ok = HMAC(EVP_sha256(), dk, KEY_LEN, (u8 *)b.p, b.n, mac, NULL) != NULL;
	free(b.p);
	return ok;
}

static int kek_of(const char *pin, size_t pin_len, const u8 *salt, size_t salt_len, long iterations,
		u8 *kek)
{
	return PKCS5_PBKDF2_HMAC(pin, (int)pin_len, salt, (int)salt_len, (int)iterations,
			EVP_sha256(), KEY_LEN, kek) == 1;
}

/* Seals the data key dk under pin into a new table for identifier. */
static int make_table(const char *pin, size_t pin_len, const u8 *dk, const char *identifier, table *t)
{
	u8 salt[SALT_LEN], kek[KEY_LEN], mac[32];
	char aux[40];
	size_t len = 0;
	u8 *major = NULL;
	memset(t, 0, sizeof *t);
	snprintf(aux, sizeof aux, KDF_NAME "%d", ITERATIONS);
	if (RAND_bytes(salt, SALT_LEN) == 1 && kek_of(pin, pin_len, salt, SALT_LEN, ITERATIONS, kek))
		major = seal(kek, dk, KEY_LEN, &len);
	OPENSSL_cleanse(kek, KEY_LEN);
	t->initiator = b64(salt, SALT_LEN);
	t->auxiliary = strdup(aux);
	t->major = major ? b64(major, len) : NULL;
	t->identifier = strdup(identifier ? identifier : "");
	free(major);
	if (t->initiator && t->auxiliary && t->major && t->identifier && verifier(dk, t, mac))
		t->signature = b64(mac, sizeof mac);
	if (t->signature)
		return 1;
	table_free(t);
	return 0;
}

static void put_table(sbuf *b, const table *t)
{
	put_field(b, "Initiator", t->initiator);
	put_field(b, "Major", t->major);
	put_field(b, "Auxiliary", t->auxiliary);
	put_field(b, "Signature", t->signature);
	put_field(b, "Identifier", t->identifier);
}

/* Opens the table mpt with pin: NULL and the data key in dk, or the error. */
static const char *unlock(const char *mpt, const char *pin, size_t pin_len, u8 *dk, table *t)
{
	u8 kek[KEY_LEN], mac[32], *salt = NULL, *major = NULL, *key = NULL, *sig = NULL;
	size_t salt_len, major_len, key_len = 0, sig_len = 0;
	long iterations = 0;
	const char *error = "bad_table";
	t->initiator = json_get(mpt, "Initiator");
	t->auxiliary = json_get(mpt, "Auxiliary");
	t->major = json_get(mpt, "Major");
	t->signature = json_get(mpt, "Signature");
	t->identifier = json_get(mpt, "Identifier");
	if (!t->initiator || !t->auxiliary || !t->major || !t->signature || !t->identifier
			|| strncmp(t->auxiliary, KDF_NAME, strlen(KDF_NAME)) != 0
			|| (iterations = strtol(t->auxiliary + strlen(KDF_NAME), NULL, 10)) < 1
			|| iterations > INT_MAX
			|| !(salt = unb64(t->initiator, &salt_len)) || !(major = unb64(t->major, &major_len))
			|| !(sig = unb64(t->signature, &sig_len)))
		goto done;
	error = "wrong_pin";
	if (!pin || !kek_of(pin, pin_len, salt, salt_len, iterations, kek))
		goto done;
	key = open_sealed(kek, major, major_len, &key_len);
	OPENSSL_cleanse(kek, KEY_LEN);
	if (!key)
		goto done;
	error = "bad_table";
	if (key_len == KEY_LEN && verifier(key, t, mac) && sig_len == sizeof mac
			&& CRYPTO_memcmp(mac, sig, sizeof mac) == 0) {
		memcpy(dk, key, KEY_LEN);
		error = NULL;
	}
done:
	wipe_free(key, key_len);
	free(salt);
	free(major);
	free(sig);
	return error;
}

/* unlock() for the Java table and pin. */
static const char *unlock_j(JNIEnv *env, jstring jmpt, jstring jpin, u8 *dk, table *t)
{
	size_t pin_len = 0;
	char *mpt = utf8(env, jmpt, NULL), *pin = utf8(env, jpin, &pin_len);
	const char *error = !mpt ? "bad_table" : !pin ? "wrong_pin" : unlock(mpt, pin, pin_len, dk, t);
	free(mpt);
	wipe_free(pin, pin_len);
	return error;
}

/* The golden key of table mpt and pin, or NULL. */
static char *golden_key(JNIEnv *env, jstring mpt, jstring pin)
{
	u8 dk[KEY_LEN];
	table t = {0};
	char *gk = unlock_j(env, mpt, pin, dk, &t) ? NULL : b64(dk, KEY_LEN);
	OPENSSL_cleanse(dk, KEY_LEN);
	table_free(&t);
	return gk;
}

/* ---- NativeMethodPool ---- */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_pelsavio_directpass_NativeMethodPool_##name

/* Seals and opens a random block under a random key; throws IllegalStateException if that fails. */
FN(void, test)(JNIEnv *env, jclass cls)
{
	u8 key[KEY_LEN], block[KEY_LEN], *sealed = NULL, *opened = NULL;
	size_t len = 0, back = 0;
	int ok = RAND_bytes(key, KEY_LEN) == 1 && RAND_bytes(block, KEY_LEN) == 1
		&& (sealed = seal(key, block, KEY_LEN, &len))
		&& (opened = open_sealed(key, sealed, len, &back))
		&& back == KEY_LEN && memcmp(opened, block, KEY_LEN) == 0;
	OPENSSL_cleanse(key, KEY_LEN);
	free(sealed);
	wipe_free(opened, back);
	if (!ok)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
				"idsafe self-test failed");
}

/* The library keeps no pin or key between calls (each call wipes its own), so there is nothing
 * left to erase: returns the id of the process's main thread. */
FN(jint, ToBackground)(JNIEnv *env, jclass cls)
{
	return (jint)getpid();
}

/* Nothing was erased that could come back: an empty string. */
FN(jstring, ToForeground)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

/* CreatePin(pin, confirm, hint, accountId, noteTitle, noteBody): a new table for accountId with a
 * new data key; the hint as given; the empty hidden profile and the preloaded note encrypted with
 * the new golden key. {"error":...} when the pin is empty or differs from its confirmation. */
FN(jstring, CreatePin)(JNIEnv *env, jclass cls, jstring jpin, jstring jconfirm, jstring jhint,
		jstring jaccount, jstring jtitle, jstring jbody)
{
	size_t pin_len = 0, confirm_len = 0;
	char *pin = utf8(env, jpin, &pin_len), *confirm = utf8(env, jconfirm, &confirm_len);
	char *hint = utf8(env, jhint, NULL), *account = utf8(env, jaccount, NULL);
	char *title = utf8(env, jtitle, NULL), *body = utf8(env, jbody, NULL);
	const char *error = NULL;
	u8 dk[KEY_LEN];
	table t = {0};
	sbuf b = {0};
	if (!pin || !*pin)
		error = "empty_pin";
	else if (!confirm || strcmp(pin, confirm) != 0)
		error = "pin_mismatch";
	else if (RAND_bytes(dk, KEY_LEN) != 1 || !make_table(pin, pin_len, dk, account, &t))
		error = "crypto_failure";
	if (!error) {
		char *gk = b64(dk, KEY_LEN);
		char *profile = quick_encrypt(gk, (const u8 *)"{}", 2);
		char *info = quick_encrypt(gk, (const u8 *)"{}", 2);
		char *e_title = quick_encrypt(gk, (const u8 *)(title ? title : ""), title ? strlen(title) : 0);
		char *e_body = quick_encrypt(gk, (const u8 *)(body ? body : ""), body ? strlen(body) : 0);
		put_table(&b, &t);
		put_field(&b, "Hint", hint ? hint : "");
		put_field(&b, "HiddenProfile", profile);
		put_field(&b, "passwordInfo", info);
		put_field(&b, "NoteTitle", e_title);
		put_field(&b, "NoteBody", e_body);
		wipe_str(gk);
		free(profile);
		free(info);
		free(e_title);
		free(e_body);
	}
	OPENSSL_cleanse(dk, KEY_LEN);
	table_free(&t);
	wipe_free(pin, pin_len);
	wipe_free(confirm, confirm_len);
	free(hint);
	free(account);
	wipe_str(title);
	wipe_str(body);
	return error ? json_error(env, error) : json_result(env, &b);
}

/* NewValidate(mpTable, pin, sessionKey): {"data":<the session key encrypted with the golden key>}
 * when pin opens the table, else {"data":null,"error":"wrong_pin"|"bad_table"}. */
FN(jstring, NewValidate)(JNIEnv *env, jclass cls, jstring jmpt, jstring jpin, jstring jsession)
{
	size_t session_len = 0;
	char *session = utf8(env, jsession, &session_len), *gk = NULL, *package = NULL;
	u8 dk[KEY_LEN];
	table t = {0};
	const char *error = unlock_j(env, jmpt, jpin, dk, &t);
	if (!error && (!(gk = b64(dk, KEY_LEN))
			|| !(package = quick_encrypt(gk, (const u8 *)(session ? session : ""), session_len))))
		error = "crypto_failure";
	jstring result;
	if (error) {
		result = json_error(env, error);
	} else {
		sbuf b = {0};
		put_field(&b, "data", package);
		result = json_result(env, &b);
	}
	OPENSSL_cleanse(dk, KEY_LEN);
	table_free(&t);
	wipe_str(gk);
	free(package);
	wipe_free(session, session_len);
	return result;
}

/* ChangePin(mpTable, oldPin, newPin, confirm): the table's data key sealed under newPin, as
 * {"Initiator","Major","Auxiliary","Signature","Identifier"}, so what the old golden key encrypted
 * stays readable; {"error":...} when oldPin does not open the table or newPin is empty or differs
 * from confirm. */
FN(jstring, ChangePin)(JNIEnv *env, jclass cls, jstring jmpt, jstring jold, jstring jnew,
		jstring jconfirm)
{
	size_t new_len = 0, confirm_len = 0;
	char *pin = utf8(env, jnew, &new_len), *confirm = utf8(env, jconfirm, &confirm_len);
	const char *error = NULL;
	u8 dk[KEY_LEN];
	table t = {0}, fresh = {0};
	sbuf b = {0};
	if (!pin || !*pin)
		error = "empty_pin";
	else if (!confirm || strcmp(pin, confirm) != 0)
		error = "pin_mismatch";
	else if (!(error = unlock_j(env, jmpt, jold, dk, &t))
			&& !make_table(pin, new_len, dk, t.identifier, &fresh))
		error = "crypto_failure";
	if (!error)
		put_table(&b, &fresh);
	OPENSSL_cleanse(dk, KEY_LEN);
	table_free(&t);
	table_free(&fresh);
	wipe_free(pin, new_len);
	wipe_free(confirm, confirm_len);
	return error ? json_error(env, error) : json_result(env, &b);
}

/* 0 empty; 25 shorter than 8 characters; else by the kinds of character used (lower case,
 * upper case, digits, others): one 50, two or three 75, all four 100, the scale of
 * ParamChecker.getPinStrength. */
FN(jint, CheckPinStrength)(JNIEnv *env, jclass cls, jstring jpin)
{
	size_t n = 0, chars = 0;
	char *pin = utf8(env, jpin, &n);
	int lower = 0, upper = 0, digit = 0, other = 0;
	for (size_t i = 0; i < n; i++) {
		u8 c = (u8)pin[i];
		if ((c & 0xC0) == 0x80)
			continue;
		chars++;
		if (c >= 'a' && c <= 'z')
			lower = 1;
		else if (c >= 'A' && c <= 'Z')
			upper = 1;
		else if (c >= '0' && c <= '9')
			digit = 1;
		else
			other = 1;
	}
	wipe_free(pin, n);
	int kinds = lower + upper + digit + other;
	return chars == 0 ? 0 : chars < 8 ? 25 : kinds == 1 ? 50 : kinds < 4 ? 75 : 100;
}

FN(jstring, GetGoldenKeyWithMasterPin)(JNIEnv *env, jclass cls, jstring jmpt, jstring jpin,
		jstring unused)
{
	char *gk = golden_key(env, jmpt, jpin);
	jstring s = (*env)->NewStringUTF(env, gk ? gk : "");
	wipe_str(gk);
	return s;
}

static jstring encrypt_to_string(JNIEnv *env, const char *gk, const u8 *in, size_t n)
{
	char *s = quick_encrypt(gk, in, n);
	jstring r = (*env)->NewStringUTF(env, s ? s : "");
	free(s);
	return r;
}

FN(jstring, QuickEncryptByteArray2String)(JNIEnv *env, jclass cls, jstring jgk, jbyteArray jdata)
{
	size_t n = 0;
	char *gk = utf8(env, jgk, NULL);
	u8 *data = jdata ? from_bytes(env, jdata, &n) : NULL;
	jstring r = encrypt_to_string(env, data ? gk : NULL, data, n);
	wipe_str(gk);
	wipe_free(data, n);
	return r;
}

FN(jbyteArray, QuickDecryptString2ByteArray)(JNIEnv *env, jclass cls, jstring jgk, jstring jenc)
{
	size_t n = 0;
	char *gk = utf8(env, jgk, NULL), *enc = utf8(env, jenc, NULL);
	u8 *data = quick_decrypt(gk, enc, &n);
	jbyteArray r = jbytes(env, data, n);
	wipe_str(gk);
	free(enc);
	wipe_free(data, n);
	return r;
}

/* EncryptString / EncryptByteArray2String / DecryptString / DecryptString2ByteArray
 * (mpTable, pin, data): the quick functions with the golden key of the table and the pin. */

FN(jstring, EncryptByteArray2String)(JNIEnv *env, jclass cls, jstring jmpt, jstring jpin,
		jbyteArray jdata)
{
	size_t n = 0;
	char *gk = golden_key(env, jmpt, jpin);
	u8 *data = jdata ? from_bytes(env, jdata, &n) : NULL;
	jstring r = encrypt_to_string(env, data ? gk : NULL, data, n);
	wipe_str(gk);
	wipe_free(data, n);
	return r;
}

FN(jstring, EncryptString)(JNIEnv *env, jclass cls, jstring jmpt, jstring jpin, jstring jplain)
{
	size_t n = 0;
	char *gk = golden_key(env, jmpt, jpin), *plain = utf8(env, jplain, &n);
	jstring r = encrypt_to_string(env, plain ? gk : NULL, (const u8 *)plain, n);
	wipe_str(gk);
	wipe_free(plain, n);
	return r;
}

FN(jbyteArray, DecryptString2ByteArray)(JNIEnv *env, jclass cls, jstring jmpt, jstring jpin,
		jstring jenc)
{
	size_t n = 0;
	char *gk = golden_key(env, jmpt, jpin), *enc = utf8(env, jenc, NULL);
	u8 *data = quick_decrypt(gk, enc, &n);
	jbyteArray r = jbytes(env, data, n);
	wipe_str(gk);
	free(enc);
	wipe_free(data, n);
	return r;
}

FN(jstring, DecryptString)(JNIEnv *env, jclass cls, jstring jmpt, jstring jpin, jstring jenc)
{
	size_t n = 0;
	char *gk = golden_key(env, jmpt, jpin), *enc = utf8(env, jenc, NULL);
	u8 *data = quick_decrypt(gk, enc, &n);
	jstring r = jstr(env, (const char *)data, n);
	wipe_str(gk);
	free(enc);
	wipe_free(data, n);
	return r;
}

/* En/DecryptStringByDefault: the quick format under the library's per-process key. */

FN(jstring, EncryptStringByDefault)(JNIEnv *env, jclass cls, jstring jplain)
{
	size_t n = 0, len = 0;
	char *plain = utf8(env, jplain, &n);
	u8 *sealed = plain ? seal(default_key, (const u8 *)plain, n, &len) : NULL;
	char *s = sealed ? b64(sealed, len) : NULL;
	jstring r = (*env)->NewStringUTF(env, s ? s : "");
	wipe_free(plain, n);
	free(sealed);
	free(s);
	return r;
}

FN(jstring, DecryptStringByDefault)(JNIEnv *env, jclass cls, jstring jenc)
{
	size_t len, n = 0;
	char *enc = utf8(env, jenc, NULL);
	u8 *raw = unb64(enc, &len);
	u8 *plain = raw ? open_sealed(default_key, raw, len, &n) : NULL;
	jstring r = jstr(env, (const char *)plain, n);
	free(enc);
	free(raw);
	wipe_free(plain, n);
	return r;
}
