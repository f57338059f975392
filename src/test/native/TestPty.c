/*
 * Test helper (not part of the product): opens a pseudo-terminal pair so tests can
 * stand a serial device behind the slave side. Used by com.ralvivan.support.util.TestPty.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_ralvivan_support_util_TestPty_openMaster(JNIEnv *env, jclass cls) {
    int fd = posix_openpt(O_RDWR | O_NOCTTY);
    if (fd < 0) return -1;
    if (grantpt(fd) != 0 || unlockpt(fd) != 0) return -1;
    return fd;
}

JNIEXPORT jstring JNICALL Java_com_ralvivan_support_util_TestPty_slaveName(JNIEnv *env, jclass cls, jint fd) {
    char *name = ptsname(fd);
    return name == NULL ? NULL : (*env)->NewStringUTF(env, name);
}
