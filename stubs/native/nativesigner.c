/*
 * libnativesigner: a plain stand-in for the native library "nativesigner" used by the class
 * com.fenmedor.crypto.NativeSigner.
 * Own code, written from that caller, on OpenSSL 3 (PKCS#12 and PKCS7 API).
 *
 * Sign returns a base64 PKCS#7 SignedData holding the data and the signer's certificate.
 * Error codes set in NativeSigner.ErrorCode: 1 bad argument, 2 unknown hash method,
 * 3 key file unreadable, 4 wrong PIN or bad PKCS#12, 5 signing failed.
 */
#include <jni.h>
#include <stdlib.h>
#include <strings.h>
#include <openssl/bio.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pkcs12.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>
#if __has_include("com_fenmedor_crypto_NativeSigner.h") /* from javac -h: checks the signatures */
#include "com_fenmedor_crypto_NativeSigner.h"
#endif

static void set_error(JNIEnv *env, jobject obj, int v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "ErrorCode", "I");
	if (f) (*env)->SetIntField(env, obj, f, v);
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeSigner_OpenSSLInit(JNIEnv *env, jobject obj)
{
	OPENSSL_init_crypto(OPENSSL_INIT_ADD_ALL_CIPHERS | OPENSSL_INIT_ADD_ALL_DIGESTS, NULL);
}

JNIEXPORT void JNICALL Java_com_fenmedor_crypto_NativeSigner_OpenSSLTerm(JNIEnv *env, jobject obj)
{
}

static char *sign(const char *keyfile, const char *pin, const char *hash, const unsigned char *data,
                  int size, int *rc)
{
	const EVP_MD *md;
	BIO *b, *in = NULL;
	PKCS12 *p12 = NULL;
	EVP_PKEY *key = NULL;
	X509 *cert = NULL;
	STACK_OF(X509) *ca = NULL;
	PKCS7 *p7 = NULL;
	unsigned char *der = NULL, *q;
	char *b64 = NULL;
	int n;

	if (!strcasecmp(hash, "SHA1") || !strcasecmp(hash, "SHA-1"))
		md = EVP_sha1();
	else if (!strcasecmp(hash, "SHA256") || !strcasecmp(hash, "SHA-256"))
		md = EVP_sha256();
	else {
		*rc = 2;
		return NULL;
	}
	*rc = 3;
	if (!(b = BIO_new_file(keyfile, "rb")))
		return NULL;
	p12 = d2i_PKCS12_bio(b, NULL);
	BIO_free(b);
	if (!p12)
		goto done;
	*rc = 4;
	if (!PKCS12_parse(p12, pin, &key, &cert, &ca) || !key || !cert)
		goto done;
	*rc = 5;
	in = BIO_new_mem_buf(data, size);
	if (!(p7 = PKCS7_sign(NULL, NULL, NULL, NULL, PKCS7_PARTIAL | PKCS7_BINARY))
	    || !PKCS7_sign_add_signer(p7, cert, key, md, 0)
	    || !PKCS7_final(p7, in, PKCS7_BINARY)
	    || (n = i2d_PKCS7(p7, NULL)) <= 0)
		goto done;
	q = der = malloc((size_t)n);
	i2d_PKCS7(p7, &q);
	b64 = malloc((size_t)(n + 2) / 3 * 4 + 1);
	EVP_EncodeBlock((unsigned char *)b64, der, n);
	*rc = 0;
done:
	free(der);
	PKCS7_free(p7);
	BIO_free(in);
	sk_X509_pop_free(ca, X509_free);
	X509_free(cert);
	EVP_PKEY_free(key);
	PKCS12_free(p12);
	ERR_clear_error();
	return b64;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_crypto_NativeSigner_Sign(JNIEnv *env, jobject obj,
	jstring jkey, jstring jpin, jstring jhash, jbyteArray jdata, jint size)
{
	const char *key, *pin, *hash;
	jbyte *data;
	char *b64 = NULL;
	int rc = 1;
	jstring r = NULL;

	if (jkey && jpin && jhash && jdata && size >= 0
	    && size <= (*env)->GetArrayLength(env, jdata)) {
		key = (*env)->GetStringUTFChars(env, jkey, NULL);
		pin = (*env)->GetStringUTFChars(env, jpin, NULL);
		hash = (*env)->GetStringUTFChars(env, jhash, NULL);
		data = (*env)->GetByteArrayElements(env, jdata, NULL);
		b64 = sign(key, pin, hash, (const unsigned char *)data, size, &rc);
		(*env)->ReleaseByteArrayElements(env, jdata, data, JNI_ABORT);
		(*env)->ReleaseStringUTFChars(env, jkey, key);
		(*env)->ReleaseStringUTFChars(env, jpin, pin);
		(*env)->ReleaseStringUTFChars(env, jhash, hash);
	}
	set_error(env, obj, rc);
	if (b64)
		r = (*env)->NewStringUTF(env, b64);
	free(b64);
	return r;
}
