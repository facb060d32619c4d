/*
 * libnativecrypto: a plain stand-in for the native library "nativecrypto" used by the classes
 * com.fenmedor.crypto.NativeCrypto and com.fenmedor.crypto.CertStore.
 * Own code, written from those callers, on OpenSSL 3 (PKCS7 API).
 *
 * Certificate stores are X509_STOREs kept in a small table; Java holds the table index.
 * Error codes set in NativeCrypto.ErrorCode and returned by VerifySignature:
 *   1 bad argument, 2 bad base64, 3 bad PKCS#7, 4 no signer certificate, 5 bad signature,
 *   6 chain not trusted, 7 certificate revoked, 8 subject mismatch, 9 store not loaded,
 *   10 attached content differs from the data, 11 P1 signature does not match any certificate.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <openssl/bio.h>
#include <openssl/bn.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>
#if __has_include("com_fenmedor_crypto_NativeCrypto.h") /* from javac -h: checks the signatures */
#include "com_fenmedor_crypto_NativeCrypto.h"
#endif

#define MAX_STORES 64

enum { E_ARG = 1, E_BASE64, E_P7, E_SIGNER, E_SIG, E_CHAIN, E_REVOKED, E_SUBJECT, E_STORE,
       E_CONTENT, E_COMPOSE };

static X509_STORE *stores[MAX_STORES + 1];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void set_int(JNIEnv *env, jobject obj, const char *name, int v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
	if (f) (*env)->SetIntField(env, obj, f, v);
}

static void set_str(JNIEnv *env, jobject obj, const char *name, const char *v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name,
	                                "Ljava/lang/String;");
	if (f) (*env)->SetObjectField(env, obj, f, v ? (*env)->NewStringUTF(env, v) : NULL);
}

/* Decodes base64, skipping anything that is not a base64 character. */
static unsigned char *b64_decode(const char *s, int *outlen)
{
	size_t n = strlen(s);
	unsigned char *out = malloc(n / 4 * 3 + 4);
	unsigned int acc = 0;
	int bits = 0, len = 0;
	for (; *s && *s != '='; s++) {
		const char *p, *abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		if (!(p = strchr(abc, *s)))
			continue;
		acc = (acc << 6) | (unsigned int)(p - abc);
		if ((bits += 6) >= 8) {
			bits -= 8;
			out[len++] = (unsigned char)(acc >> bits);
		}
	}
	*outlen = len;
	return out;
}

static char *b64_encode(const unsigned char *in, int len)
{
	char *out = malloc((size_t)(len + 2) / 3 * 4 + 1);
	EVP_EncodeBlock((unsigned char *)out, in, len);
	return out;
}

/* Returns a Java string's UTF-8 bytes (malloc'd), or NULL for a null string. */
static unsigned char *utf8_bytes(JNIEnv *env, jstring s, int *len)
{
	jclass cls;
	jbyteArray arr;
	unsigned char *out;
	if (!s)
		return NULL;
	cls = (*env)->GetObjectClass(env, s);
	arr = (*env)->CallObjectMethod(env, s,
		(*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B"),
		(*env)->NewStringUTF(env, "UTF-8"));
	*len = (*env)->GetArrayLength(env, arr);
	out = malloc((size_t)*len + 1);
	(*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *)out);
	return out;
}

static char *name_text(const X509_NAME *name)
{
	BIO *b = BIO_new(BIO_s_mem());
	char *p, *out;
	long n;
	X509_NAME_print_ex(b, name, 0, XN_FLAG_RFC2253);
	n = BIO_get_mem_data(b, &p);
	out = malloc((size_t)n + 1);
	memcpy(out, p, (size_t)n);
	out[n] = 0;
	BIO_free(b);
	return out;
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeCrypto_OpenSSLInit(JNIEnv *env, jobject obj)
{
	OPENSSL_init_crypto(OPENSSL_INIT_ADD_ALL_CIPHERS | OPENSSL_INIT_ADD_ALL_DIGESTS, NULL);
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeCrypto_OpenSSLTerm(JNIEnv *env, jobject obj)
{
}

/* Adds every certificate and CRL of one PEM or DER file; returns the number of certificates. */
static int load_file(X509_STORE *st, const char *path)
{
	BIO *b = BIO_new_file(path, "rb");
	STACK_OF(X509_INFO) *infos;
	X509 *x;
	X509_CRL *crl;
	int i, certs = 0, items = 0;
	if (!b)
		return 0;
	infos = PEM_X509_INFO_read_bio(b, NULL, NULL, NULL);
	for (i = 0; infos && i < sk_X509_INFO_num(infos); i++) {
		X509_INFO *in = sk_X509_INFO_value(infos, i);
		if (in->x509 && X509_STORE_add_cert(st, in->x509))
			certs++, items++;
		if (in->crl && X509_STORE_add_crl(st, in->crl))
			items++;
	}
	sk_X509_INFO_pop_free(infos, X509_INFO_free);
	if (!items) {
		BIO_reset(b);
		if ((x = d2i_X509_bio(b, NULL)) != NULL) {
			certs += X509_STORE_add_cert(st, x) ? 1 : 0;
			X509_free(x);
		} else if (BIO_reset(b) >= 0 && (crl = d2i_X509_CRL_bio(b, NULL)) != NULL) {
			X509_STORE_add_crl(st, crl);
			X509_CRL_free(crl);
		}
	}
	BIO_free(b);
	ERR_clear_error();
	return certs;
}

/* Loads every file of each comma-separated directory (or file); -1 if one cannot be read. */
static int load_list(X509_STORE *st, const char *list)
{
	char *copy = strdup(list), *save = NULL, *item;
	int certs = 0;
	for (item = strtok_r(copy, ",", &save); item; item = strtok_r(NULL, ",", &save)) {
		struct stat sb;
		DIR *d;
		struct dirent *e;
		while (*item == ' ')
			item++;
		if (!*item)
			continue;
		if (stat(item, &sb) == 0 && S_ISREG(sb.st_mode)) {
			certs += load_file(st, item);
			continue;
		}
		if (!(d = opendir(item))) {
			certs = -1;
			break;
		}
		while ((e = readdir(d)) != NULL) {
			char path[4096];
			if (e->d_name[0] == '.')
				continue;
			snprintf(path, sizeof path, "%s/%s", item, e->d_name);
			if (stat(path, &sb) == 0 && S_ISREG(sb.st_mode))
				certs += load_file(st, path);
		}
		closedir(d);
	}
	free(copy);
	return certs;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_crypto_NativeCrypto_LoadCertStore(JNIEnv *env,
	jobject obj, jstring jcerts, jstring jcrls)
{
	X509_STORE *st;
	const char *certs, *crls;
	int n, idx = 0, i;
	if (!jcerts)
		return 0;
	st = X509_STORE_new();
	certs = (*env)->GetStringUTFChars(env, jcerts, NULL);
	n = load_list(st, certs);
	(*env)->ReleaseStringUTFChars(env, jcerts, certs);
	if (n > 0 && jcrls) {
		crls = (*env)->GetStringUTFChars(env, jcrls, NULL);
		if (load_list(st, crls) < 0)
			n = -1;
		(*env)->ReleaseStringUTFChars(env, jcrls, crls);
	}
	if (n > 0) {
		pthread_mutex_lock(&lock);
		for (i = 1; i <= MAX_STORES && !idx; i++)
			if (!stores[i])
				stores[idx = i] = st;
		pthread_mutex_unlock(&lock);
	}
	if (!idx)
		X509_STORE_free(st);
	return idx;
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeCrypto_ReleaseCertStore(JNIEnv *env,
	jobject obj, jint idx)
{
	X509_STORE *st = NULL;
	pthread_mutex_lock(&lock);
	if (idx > 0 && idx <= MAX_STORES) {
		st = stores[idx];
		stores[idx] = NULL;
	}
	pthread_mutex_unlock(&lock);
	X509_STORE_free(st);
}

/* Returns the store a CertStore object holds, with a reference taken, or NULL. */
static X509_STORE *get_store(JNIEnv *env, jobject jstore)
{
	jfieldID f;
	int idx;
	X509_STORE *st = NULL;
	if (!jstore)
		return NULL;
	f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, jstore), "StorePointer", "I");
	idx = (*env)->GetIntField(env, jstore, f);
	pthread_mutex_lock(&lock);
	if (idx > 0 && idx <= MAX_STORES && (st = stores[idx]) != NULL)
		X509_STORE_up_ref(st);
	pthread_mutex_unlock(&lock);
	return st;
}

/* Checks the signer against the store: chain (mode 0x01, with CRLs when 0x02), or CRLs only. */
static int check_store(X509_STORE *st, X509 *signer, STACK_OF(X509) *extra, int mode, long t)
{
	int rc = 0, i;
	if (mode & 0x01) {
		X509_STORE_CTX *ctx = X509_STORE_CTX_new();
		X509_STORE_CTX_init(ctx, st, signer, extra);
		if (t)
			X509_STORE_CTX_set_time(ctx, 0, (time_t)t);
		if (mode & 0x02)
			X509_STORE_CTX_set_flags(ctx, X509_V_FLAG_CRL_CHECK);
		if (X509_verify_cert(ctx) <= 0)
			rc = X509_STORE_CTX_get_error(ctx) == X509_V_ERR_CERT_REVOKED ? E_REVOKED : E_CHAIN;
		X509_STORE_CTX_free(ctx);
	} else if (mode & 0x02) {
		STACK_OF(X509_OBJECT) *objs;
		X509_STORE_lock(st);
		objs = X509_STORE_get0_objects(st);
		for (i = 0; i < sk_X509_OBJECT_num(objs) && !rc; i++) {
			X509_CRL *crl = X509_OBJECT_get0_X509_CRL(sk_X509_OBJECT_value(objs, i));
			X509_REVOKED *rev;
			if (crl && !X509_NAME_cmp(X509_CRL_get_issuer(crl), X509_get_issuer_name(signer))
			    && X509_CRL_get0_by_cert(crl, &rev, signer) == 1)
				rc = E_REVOKED;
		}
		X509_STORE_unlock(st);
	}
	return rc;
}

static int verify(JNIEnv *env, jobject obj, int mode, jstring jsig, jstring jdata, jobject jstore,
                  jstring jsubject, long t)
{
	const char *s;
	unsigned char *der = NULL, *data = NULL, md[EVP_MAX_MD_SIZE];
	const unsigned char *p;
	int derlen, datalen = 0, rc = 0, i;
	unsigned int mdlen;
	PKCS7 *p7 = NULL;
	STACK_OF(X509) *signers = NULL;
	PKCS7_SIGNER_INFO *si;
	ASN1_OCTET_STRING *content;
	const EVP_MD *alg;
	X509 *signer;
	X509_STORE *st = NULL;
	BIO *in = NULL;
	char hex[2 * EVP_MAX_MD_SIZE + 1], *txt;
	BIGNUM *bn;

	if (!jsig)
		return E_ARG;
	s = (*env)->GetStringUTFChars(env, jsig, NULL);
	der = b64_decode(s, &derlen);
	(*env)->ReleaseStringUTFChars(env, jsig, s);
	p = der;
	if (!derlen || !(p7 = d2i_PKCS7(NULL, &p, derlen)) || !PKCS7_type_is_signed(p7)
	    || !(si = sk_PKCS7_SIGNER_INFO_value(PKCS7_get_signer_info(p7), 0))) {
		rc = derlen ? E_P7 : E_BASE64;
		goto done;
	}
	data = utf8_bytes(env, jdata, &datalen);
	content = PKCS7_get_detached(p7) ? NULL : p7->d.sign->contents->d.data;
	if (!content && !data) {
		rc = E_ARG;
		goto done;
	}
	if (content) {
		if (data && datalen && (datalen != content->length
		                        || memcmp(data, content->data, (size_t)datalen))) {
			rc = E_CONTENT;
			goto done;
		}
		free(data);
		datalen = content->length;
		data = malloc((size_t)datalen + 1);
		memcpy(data, content->data, (size_t)datalen);
	}
	if (!(signers = PKCS7_get0_signers(p7, NULL, 0)) || !(signer = sk_X509_value(signers, 0))) {
		rc = E_SIGNER;
		goto done;
	}
	if ((alg = EVP_get_digestbyobj(si->digest_alg->algorithm)) != NULL
	    && EVP_Digest(data, (size_t)datalen, md, &mdlen, alg, NULL)) {
		for (i = 0; i < (int)mdlen; i++)
			sprintf(hex + 2 * i, "%02X", md[i]);
		set_str(env, obj, "Digest", hex);
	}
	bn = ASN1_INTEGER_to_BN(X509_get0_serialNumber(signer), NULL);
	txt = BN_bn2hex(bn);
	set_str(env, obj, "SerialNumber", txt);
	OPENSSL_free(txt);
	BN_free(bn);
	txt = name_text(X509_get_issuer_name(signer));
	set_str(env, obj, "Issuer", txt);
	free(txt);

	in = BIO_new_mem_buf(data, datalen);
	if (PKCS7_verify(p7, NULL, NULL, content ? NULL : in, NULL,
	                 PKCS7_NOVERIFY | PKCS7_BINARY) != 1) {
		rc = E_SIG;
		goto done;
	}
	if (jsubject && (*env)->GetStringUTFLength(env, jsubject) > 0) {
		X509_NAME *name = X509_get_subject_name(signer);
		char cn[256] = "";
		X509_NAME_get_text_by_NID(name, NID_commonName, cn, sizeof cn);
		s = (*env)->GetStringUTFChars(env, jsubject, NULL);
		txt = name_text(name);
		if (strcasecmp(s, txt) && strcasecmp(s, cn))
			rc = E_SUBJECT;
		free(txt);
		(*env)->ReleaseStringUTFChars(env, jsubject, s);
		if (rc)
			goto done;
	}
	if (mode & 0x03) {
		if (!(st = get_store(env, jstore)))
			rc = E_STORE;
		else
			rc = check_store(st, signer, p7->d.sign->cert, mode, t);
	}
done:
	X509_STORE_free(st);
	BIO_free(in);
	sk_X509_free(signers);
	PKCS7_free(p7);
	free(der);
	free(data);
	ERR_clear_error();
	return rc;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_crypto_NativeCrypto_VerifySignature(JNIEnv *env,
	jobject obj, jint mode, jstring jsig, jstring jdata, jobject jstore, jstring jsubject,
	jint t)
{
	int rc;
	set_str(env, obj, "Digest", NULL);
	set_str(env, obj, "SerialNumber", NULL);
	set_str(env, obj, "Issuer", NULL);
	rc = verify(env, obj, mode, jsig, jdata, jstore, jsubject, (long)(unsigned int)t);
	set_int(env, obj, "ErrorCode", rc);
	return rc;
}

/* Builds a detached SignedData without signed attributes whose signature is the P1 signature. */
static char *compose(const char *p1b64, const char *certb64, int *rc)
{
	unsigned char *p1, *der, *rec = NULL, *out = NULL, *q;
	const unsigned char *p;
	int p1len, derlen, i, n;
	size_t reclen;
	PKCS7 *certs = NULL, *p7 = NULL;
	X509 *cert = NULL;
	X509_SIG *dinfo = NULL;
	const EVP_MD *md = NULL;
	PKCS7_SIGNER_INFO *si;
	char *b64 = NULL;

	p1 = b64_decode(p1b64, &p1len);
	der = b64_decode(certb64, &derlen);
	p = der;
	*rc = E_BASE64;
	if (!p1len || !derlen)
		goto done;
	*rc = E_P7;
	if (!(certs = d2i_PKCS7(NULL, &p, derlen)) || !PKCS7_type_is_signed(certs)
	    || !certs->d.sign->cert)
		goto done;
	*rc = E_COMPOSE;
	/* The signer is the certificate whose public key recovers a DigestInfo from the P1 signature. */
	for (i = 0; i < sk_X509_num(certs->d.sign->cert) && !md; i++) {
		EVP_PKEY *pk = X509_get0_pubkey(sk_X509_value(certs->d.sign->cert, i));
		EVP_PKEY_CTX *ctx = pk ? EVP_PKEY_CTX_new(pk, NULL) : NULL;
		const X509_ALGOR *alg;
		const ASN1_OCTET_STRING *dig;
		reclen = (size_t)p1len;
		rec = realloc(rec, reclen);
		if (ctx && EVP_PKEY_verify_recover_init(ctx) > 0
		    && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0
		    && EVP_PKEY_verify_recover(ctx, rec, &reclen, p1, (size_t)p1len) > 0) {
			p = rec;
			if ((dinfo = d2i_X509_SIG(NULL, &p, (long)reclen)) != NULL) {
				X509_SIG_get0(dinfo, &alg, &dig);
				if ((md = EVP_get_digestbyobj(alg->algorithm)) != NULL)
					cert = sk_X509_value(certs->d.sign->cert, i);
				X509_SIG_free(dinfo);
			}
		}
		EVP_PKEY_CTX_free(ctx);
	}
	if (!md)
		goto done;
	p7 = PKCS7_new();
	if (!PKCS7_set_type(p7, NID_pkcs7_signed) || !PKCS7_content_new(p7, NID_pkcs7_data)
	    || !PKCS7_add_certificate(p7, cert)
	    || !(si = PKCS7_add_signature(p7, cert, X509_get0_pubkey(cert), md))
	    || !ASN1_STRING_set(si->enc_digest, p1, p1len))
		goto done;
	PKCS7_set_detached(p7, 1);
	if ((n = i2d_PKCS7(p7, NULL)) <= 0)
		goto done;
	q = out = malloc((size_t)n);
	i2d_PKCS7(p7, &q);
	b64 = b64_encode(out, n);
	*rc = 0;
done:
	PKCS7_free(p7);
	PKCS7_free(certs);
	free(rec);
	free(out);
	free(p1);
	free(der);
	ERR_clear_error();
	return b64;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_NativeCrypto_ComposeSignature(JNIEnv *env,
	jobject obj, jstring jp1, jstring jcert)
{
	const char *p1, *cert;
	char *b64 = NULL;
	int rc = E_ARG;
	jstring r = NULL;
	if (jp1 && jcert) {
		p1 = (*env)->GetStringUTFChars(env, jp1, NULL);
		cert = (*env)->GetStringUTFChars(env, jcert, NULL);
		b64 = compose(p1, cert, &rc);
		(*env)->ReleaseStringUTFChars(env, jp1, p1);
		(*env)->ReleaseStringUTFChars(env, jcert, cert);
	}
	set_int(env, obj, "ErrorCode", rc);
	if (b64)
		r = (*env)->NewStringUTF(env, b64);
	free(b64);
	return r;
}
