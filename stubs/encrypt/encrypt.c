/*
 * Stand-in for the native library "encrypt" that com/Encrypt.java loads.
 * The maker's algorithm can't be had: this library returns the bytes unchanged for both
 * states (1 encrypt, 2 decrypt), so the stub server reads and writes plain payloads.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_Encrypt_tztEncrypt(JNIEnv *env, jobject self, jbyteArray code, jint state) {
	if (code == NULL) return NULL;
	jsize n = (*env)->GetArrayLength(env, code);
	jbyteArray out = (*env)->NewByteArray(env, n);
	jbyte *src = (*env)->GetByteArrayElements(env, code, NULL);
	(*env)->SetByteArrayRegion(env, out, 0, n, src);
	(*env)->ReleaseByteArrayElements(env, code, src, JNI_ABORT);
	return out;
}
