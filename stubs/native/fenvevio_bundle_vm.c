/*
 * Stand-in for the native Lua VM library libfenvevio_bundle_vm.so. There is no Lua here: it
 * implements the six natives of com.torbenix.fenvevio.FenveVio, hands out a state handle, prints
 * what Java sends to Lua and returns an empty result.
 *
 * Lines are printed through Java's System.out rather than C stdio, so they keep their order with
 * the Java side's output and reach the console under Maven Surefire (which reads the forked JVM's
 * native stdout as its own channel).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SHOWN_MAX 200

static jlong next_state = 0;

static void say(JNIEnv *env, const char *text)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID out_id = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, out_id);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, out, println, line);
    (*env)->ExceptionCheck(env);
    (*env)->DeleteLocalRef(env, line);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/*
 * Copies the start of src (len bytes) up to the first control character other than a tab (so the
 * first line, and nothing of compiled chunks), at most SHOWN_MAX bytes, ending on a whole character.
 */
static void first_line(char *dst, const char *src, size_t len)
{
    size_t n = 0;
    while (n < len && n < SHOWN_MAX && ((unsigned char) src[n] >= 0x20 || src[n] == '\t')) {
        n++;
    }
    if (n == SHOWN_MAX && n < len) {
        while (n > 0 && ((unsigned char) src[n] & 0xC0) == 0x80) {
            n--;
        }
    }
    memcpy(dst, src, n);
    dst[n] = '\0';
}

JNIEXPORT void JNICALL
Java_com_torbenix_fenvevio_FenveVio_luaClose(JNIEnv *env, jclass clazz, jlong state)
{
    char text[64];
    snprintf(text, sizeof text, "[lua close] %lld", (long long) state);
    say(env, text);
}

JNIEXPORT jlong JNICALL
Java_com_torbenix_fenvevio_FenveVio_luaNewState(JNIEnv *env, jclass clazz)
{
    return ++next_state;
}

JNIEXPORT jlong JNICALL
Java_com_torbenix_fenvevio_FenveVio_ejoySDKinit(JNIEnv *env, jclass clazz, jlong state,
        jobject asset_manager)
{
    return state;
}

JNIEXPORT void JNICALL
Java_com_torbenix_fenvevio_FenveVio_luaCallback(JNIEnv *env, jclass clazz, jlong state,
        jstring cb_type, jint cbid, jstring msg, jbyteArray chunk)
{
    const char *type = cb_type ? (*env)->GetStringUTFChars(env, cb_type, NULL) : NULL;
    const char *message = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    size_t size = (type ? strlen(type) : 4) + (message ? strlen(message) : 4) + 64;
    char *text = malloc(size);
    int n = snprintf(text, size, "[to Lua] %s %d %s", type ? type : "null", (int) cbid,
            message ? message : "null");
    if (chunk) {
        snprintf(text + n, size - n, " (chunk %d bytes)", (int) (*env)->GetArrayLength(env, chunk));
    }
    say(env, text);
    free(text);
    if (message) {
        (*env)->ReleaseStringUTFChars(env, msg, message);
    }
    if (type) {
        (*env)->ReleaseStringUTFChars(env, cb_type, type);
    }
}

JNIEXPORT jstring JNICALL
Java_com_torbenix_fenvevio_FenveVio_nativeDoString(JNIEnv *env, jclass clazz, jlong state,
        jstring code)
{
    char text[SHOWN_MAX + 32] = "[lua doString] ";
    if (code) {
        const char *chars = (*env)->GetStringUTFChars(env, code, NULL);
        first_line(text + strlen(text), chars, strlen(chars));
        (*env)->ReleaseStringUTFChars(env, code, chars);
    } else {
        strcat(text, "null");
    }
    say(env, text);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_torbenix_fenvevio_FenveVio_nativeDoBuffer(JNIEnv *env, jclass clazz, jlong state,
        jbyteArray buffer, jlong len, jstring chunk_name)
{
    char text[SHOWN_MAX + 512];
    const char *name = chunk_name ? (*env)->GetStringUTFChars(env, chunk_name, NULL) : NULL;
    int n = snprintf(text, 300, "[lua doBuffer] %.250s (%lld bytes) ", name ? name : "null",
            (long long) len);
    if (name) {
        (*env)->ReleaseStringUTFChars(env, chunk_name, name);
    }
    if (buffer) {
        jsize size = (*env)->GetArrayLength(env, buffer);
        jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
        first_line(text + n, (const char *) bytes, (size_t) (len < size ? len : size));
        (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    }
    say(env, text);
    return (*env)->NewStringUTF(env, "");
}
