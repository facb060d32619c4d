/*
 * libJavaP11Api: a plain stand-in for the native library "JavaP11Api" used by the class
 * com.fenmedor.p11api.
 * Own code, written from that caller: a PKCS#11 caller handing the work to a PKCS#11 module,
 * by default SoftHSM2 (/usr/lib/softhsm/libsofthsm2.so; the environment variable
 * JAVAP11API_MODULE names another), on the first slot with a token.
 * Every call returns the PKCS#11 result (0 = CKR_OK) and stores it in p11api.nErrorCode.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <openssl/evp.h>
#include <p11-kit/pkcs11.h>
#if __has_include("com_fenmedor_p11api.h") /* from javac -h: checks the signatures */
#include "com_fenmedor_p11api.h"
#endif

#define DEFAULT_MODULE "/usr/lib/softhsm/libsofthsm2.so"

static void *module;
static CK_FUNCTION_LIST_PTR p11;

static void set_int(JNIEnv *env, jobject obj, const char *name, int v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
	if (f) (*env)->SetIntField(env, obj, f, v);
}

static CK_SESSION_HANDLE session_of(JNIEnv *env, jobject obj)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "Session", "I");
	return (CK_SESSION_HANDLE)(unsigned int)(*env)->GetIntField(env, obj, f);
}

static jint result(JNIEnv *env, jobject obj, CK_RV rv)
{
	set_int(env, obj, "nErrorCode", (int)rv);
	return (jint)rv;
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_p11_1init(JNIEnv *env, jobject obj)
{
	CK_RV (*get_list)(CK_FUNCTION_LIST_PTR_PTR);
	CK_C_INITIALIZE_ARGS args;
	const char *path = getenv("JAVAP11API_MODULE");

	if (!p11) {
		if (!module && !(module = dlopen(path && *path ? path : DEFAULT_MODULE, RTLD_NOW)))
			return result(env, obj, CKR_GENERAL_ERROR);
		get_list = (CK_RV (*)(CK_FUNCTION_LIST_PTR_PTR))dlsym(module, "C_GetFunctionList");
		if (!get_list || get_list(&p11) != CKR_OK) {
			p11 = NULL;
			return result(env, obj, CKR_GENERAL_ERROR);
		}
	}
	memset(&args, 0, sizeof args);
	args.flags = CKF_OS_LOCKING_OK;
	return result(env, obj, p11->C_Initialize(&args));
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_p11_1final(JNIEnv *env, jobject obj)
{
	return result(env, obj, p11 ? p11->C_Finalize(NULL) : CKR_CRYPTOKI_NOT_INITIALIZED);
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_SessionInit(JNIEnv *env, jobject obj)
{
	CK_SLOT_ID slots[64];
	CK_ULONG count = 64;
	CK_SESSION_HANDLE h = 0;
	CK_RV rv;

	if (!p11)
		return result(env, obj, CKR_CRYPTOKI_NOT_INITIALIZED);
	rv = p11->C_GetSlotList(CK_TRUE, slots, &count);
	if (rv == CKR_OK && count == 0)
		rv = CKR_TOKEN_NOT_PRESENT;
	if (rv == CKR_OK)
		rv = p11->C_OpenSession(slots[0], CKF_SERIAL_SESSION | CKF_RW_SESSION, NULL, NULL, &h);
	if (rv == CKR_OK)
		set_int(env, obj, "Session", (int)h);
	return result(env, obj, rv);
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_SessionFinal(JNIEnv *env, jobject obj)
{
	CK_RV rv = p11 ? p11->C_CloseSession(session_of(env, obj)) : CKR_CRYPTOKI_NOT_INITIALIZED;
	set_int(env, obj, "Session", 0);
	return result(env, obj, rv);
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_Login(JNIEnv *env, jobject obj, jstring jpin)
{
	const char *pin;
	CK_RV rv;
	if (!p11 || !jpin)
		return result(env, obj, p11 ? CKR_ARGUMENTS_BAD : CKR_CRYPTOKI_NOT_INITIALIZED);
	pin = (*env)->GetStringUTFChars(env, jpin, NULL);
	rv = p11->C_Login(session_of(env, obj), CKU_USER, (CK_UTF8CHAR_PTR)pin, strlen(pin));
	(*env)->ReleaseStringUTFChars(env, jpin, pin);
	return result(env, obj, rv);
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_Logout(JNIEnv *env, jobject obj)
{
	return result(env, obj, p11 ? p11->C_Logout(session_of(env, obj))
	                            : CKR_CRYPTOKI_NOT_INITIALIZED);
}

JNIEXPORT jint JNICALL Java_com_fenmedor_p11api_ChangePin(JNIEnv *env, jobject obj,
	jstring jold, jstring jnew)
{
	const char *o, *n;
	CK_RV rv;
	if (!p11 || !jold || !jnew)
		return result(env, obj, p11 ? CKR_ARGUMENTS_BAD : CKR_CRYPTOKI_NOT_INITIALIZED);
	o = (*env)->GetStringUTFChars(env, jold, NULL);
	n = (*env)->GetStringUTFChars(env, jnew, NULL);
	rv = p11->C_SetPIN(session_of(env, obj), (CK_UTF8CHAR_PTR)o, strlen(o),
	                   (CK_UTF8CHAR_PTR)n, strlen(n));
	(*env)->ReleaseStringUTFChars(env, jold, o);
	(*env)->ReleaseStringUTFChars(env, jnew, n);
	return result(env, obj, rv);
}

/* Finds the private key labelled label; CKR_KEY_HANDLE_INVALID when there is none. */
static CK_RV find_key(CK_SESSION_HANDLE s, const char *label, CK_OBJECT_HANDLE *key)
{
	CK_OBJECT_CLASS cls = CKO_PRIVATE_KEY;
	CK_ATTRIBUTE tmpl[] = {
		{ CKA_CLASS, &cls, sizeof cls },
		{ CKA_LABEL, (void *)label, strlen(label) },
	};
	CK_ULONG found = 0;
	CK_RV rv = p11->C_FindObjectsInit(s, tmpl, 2);
	if (rv != CKR_OK)
		return rv;
	rv = p11->C_FindObjects(s, key, 1, &found);
	p11->C_FindObjectsFinal(s);
	return rv == CKR_OK && found == 0 ? CKR_KEY_HANDLE_INVALID : rv;
}

JNIEXPORT jstring JNICALL Java_com_fenmedor_p11api_Sign(JNIEnv *env, jobject obj, jstring jlabel,
	jstring jhash, jbyteArray jdata, jint len)
{
	CK_SESSION_HANDLE s = session_of(env, obj);
	CK_MECHANISM mech = { CKM_SHA256_RSA_PKCS, NULL, 0 };
	CK_OBJECT_HANDLE key;
	CK_ULONG siglen = 0;
	CK_BYTE *sig = NULL;
	jbyte *data;
	const char *label, *hash;
	char *b64;
	jstring r = NULL;
	CK_RV rv;

	if (!p11) {
		result(env, obj, CKR_CRYPTOKI_NOT_INITIALIZED);
		return NULL;
	}
	if (!jlabel || !jhash || !jdata || len < 0 || len > (*env)->GetArrayLength(env, jdata)) {
		result(env, obj, CKR_ARGUMENTS_BAD);
		return NULL;
	}
	hash = (*env)->GetStringUTFChars(env, jhash, NULL);
	if (!strcasecmp(hash, "SHA1") || !strcasecmp(hash, "SHA-1"))
		mech.mechanism = CKM_SHA1_RSA_PKCS;
	else if (strcasecmp(hash, "SHA256") && strcasecmp(hash, "SHA-256"))
		mech.mechanism = CKM_VENDOR_DEFINED;
	(*env)->ReleaseStringUTFChars(env, jhash, hash);
	if (mech.mechanism == CKM_VENDOR_DEFINED) {
		result(env, obj, CKR_MECHANISM_INVALID);
		return NULL;
	}
	label = (*env)->GetStringUTFChars(env, jlabel, NULL);
	rv = find_key(s, label, &key);
	(*env)->ReleaseStringUTFChars(env, jlabel, label);
	data = (*env)->GetByteArrayElements(env, jdata, NULL);
	if (rv == CKR_OK)
		rv = p11->C_SignInit(s, &mech, key);
	if (rv == CKR_OK)
		rv = p11->C_Sign(s, (CK_BYTE_PTR)data, (CK_ULONG)len, NULL, &siglen);
	if (rv == CKR_OK) {
		sig = malloc(siglen);
		rv = p11->C_Sign(s, (CK_BYTE_PTR)data, (CK_ULONG)len, sig, &siglen);
	}
	(*env)->ReleaseByteArrayElements(env, jdata, data, JNI_ABORT);
	if (rv == CKR_OK) {
		b64 = malloc((siglen + 2) / 3 * 4 + 1);
		EVP_EncodeBlock((unsigned char *)b64, sig, (int)siglen);
		r = (*env)->NewStringUTF(env, b64);
		free(b64);
	}
	free(sig);
	result(env, obj, rv);
	return r;
}
