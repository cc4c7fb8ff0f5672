/*
 * Stand-in for libzlinepay_sdk, the native PIN keypad library that com.brivofen.nfc.utils.Ur
 * loads. It holds the digits typed on PasswordDialog's keypad, masked with the dialog's random
 * key, and hands the PIN out only encrypted, through the project's own EncryptUtils. Only the
 * natives that the SDK calls are here.
 */
#include <jni.h>
#include <string.h>

#define MAX_DIGITS 12
#define MAX_KEY 64

static char mask_key[MAX_KEY + 1] = "0";
static char digits[MAX_DIGITS];
static int count = 0;

static char mask(int i) {
	size_t n = strlen(mask_key);
	return n ? mask_key[i % n] : 0;
}

/* Each key's tag is its label: the digit DigitKeyClickListener hands to u3B95960E25161990. */
JNIEXPORT void JNICALL Java_com_brivofen_nfc_utils_Ur_s07CB8461031AB560(JNIEnv *env, jclass cls, jobject tv) {
	jclass view = (*env)->GetObjectClass(env, tv);
	jobject text = (*env)->CallObjectMethod(env, tv,
			(*env)->GetMethodID(env, view, "getText", "()Ljava/lang/CharSequence;"));
	jclass seq = (*env)->FindClass(env, "java/lang/CharSequence");
	jobject label = (*env)->CallObjectMethod(env, text,
			(*env)->GetMethodID(env, seq, "toString", "()Ljava/lang/String;"));
	(*env)->CallVoidMethod(env, tv,
			(*env)->GetMethodID(env, view, "setTag", "(Ljava/lang/Object;)V"), label);
}

/* Takes the dialog's random key and starts an empty entry. */
JNIEXPORT void JNICALL Java_com_brivofen_nfc_utils_Ur_f57F6233905987130(JNIEnv *env, jclass cls, jstring key) {
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	strncpy(mask_key, k, MAX_KEY);
	mask_key[MAX_KEY] = 0;
	(*env)->ReleaseStringUTFChars(env, key, k);
	count = 0;
}

/* Adds one digit. */
JNIEXPORT void JNICALL Java_com_brivofen_nfc_utils_Ur_u3B95960E25161990(JNIEnv *env, jclass cls, jstring value) {
	const char *v = (*env)->GetStringUTFChars(env, value, NULL);
	if (count < MAX_DIGITS && v[0] >= '0' && v[0] <= '9') {
		digits[count] = v[0] ^ mask(count);
		count++;
	}
	(*env)->ReleaseStringUTFChars(env, value, v);
}

/* Drops the last digit. */
JNIEXPORT void JNICALL Java_com_brivofen_nfc_utils_Ur_d88103A7739449C8E(JNIEnv *env, jclass cls) {
	if (count > 0) {
		count--;
	}
}

/* Clears the entry. */
JNIEXPORT void JNICALL Java_com_brivofen_nfc_utils_Ur_c0E3E286253A54697(JNIEnv *env, jclass cls) {
	memset(digits, 0, sizeof(digits));
	count = 0;
}

/* The entered PIN encrypted under the given key: EncryptUtils.encrypt(key, pin). */
JNIEXPORT jstring JNICALL Java_com_brivofen_nfc_utils_Ur_h218A291B6D5EA418(JNIEnv *env, jclass cls, jstring key) {
	char pin[MAX_DIGITS + 1];
	int i;
	for (i = 0; i < count; i++) {
		pin[i] = digits[i] ^ mask(i);
	}
	pin[count] = 0;
	jclass utils = (*env)->FindClass(env, "com/common/core/util/EncryptUtils");
	if (utils == NULL) {
		return NULL;
	}
	jmethodID encrypt = (*env)->GetStaticMethodID(env, utils, "encrypt",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring plain = (*env)->NewStringUTF(env, pin);
	memset(pin, 0, sizeof(pin));
	return (jstring) (*env)->CallStaticObjectMethod(env, utils, encrypt, key, plain);
}
