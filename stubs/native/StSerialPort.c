/*
 * Stand-in for the maker's JNI library libStSerialPort.so (loaded by
 * com.ralvivan.support.util.SerialPort.NativeFunctions), which can't be had.
 *
 * It implements exactly the natives SerialPort declares (NativeFunctions and
 * NativeFunctions.V0) with the POSIX calls they are named after, so the
 * project's serial code runs on the host over any tty, e.g. a pseudo-terminal
 * standing in for a serial device.  Values the Java side passes in the
 * Android/ARM encoding (open flags, the TCSETS-style tcsetattr option) are
 * mapped to the host's constants; everything else goes through unchanged.
 *
 * Built by the Maven build with the machine's gcc against the JDK's JNI
 * headers into target/native/libStSerialPort.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <string.h>
#include <stdlib.h>
#include <unistd.h>
#include <termios.h>
#include <sys/file.h>
#include <sys/select.h>
#include <sys/time.h>

#define V0_CLASS "com/ralvivan/support/util/SerialPort$NativeFunctions$V0"
#define NF_CLASS "com/ralvivan/support/util/SerialPort$NativeFunctions"
#define TERMIOS_SIG "Lcom/ralvivan/support/util/SerialPort$NativeFunctions$V0$Termios;"
#define FLOCK_SIG "Lcom/ralvivan/support/util/SerialPort$NativeFunctions$V0$Flock;"

/* the library's native interface version (the Java side only knows V0) */
#define ST_VERSION 0

/* errno of the last failing call on this thread, read back by errno() */
static __thread int last_errno;

static int keep(int rc) {
    if (rc == -1)
        last_errno = errno;
    return rc;
}

/* ---- open flags: SerialPort.NativeFunctions.Open (Android ARM values) -> host ---- */
static int host_open_flags(jint f) {
    int r = f & 3; /* O_RDONLY/O_WRONLY/O_RDWR */
    if (f & 64) r |= O_CREAT;
    if (f & 128) r |= O_EXCL;
    if (f & 256) r |= O_NOCTTY;
    if (f & 512) r |= O_TRUNC;
    if (f & 1024) r |= O_APPEND;
    if (f & 2048) r |= O_NONBLOCK;
    if (f & 4096) r |= O_DSYNC;
    if (f & 8192) r |= O_ASYNC;
    if (f & 16384) r |= O_DIRECTORY;
    if (f & 32768) r |= O_NOFOLLOW;
    if (f & 65536) r |= O_DIRECT;
    if (f & 262144) r |= O_NOATIME;
    return r;
}

/* ---- struct termios <-> SerialPort.NativeFunctions.V0.Termios ---- */
static int termios_from_java(JNIEnv *env, jobject jt, struct termios *t) {
    jclass c;
    jbyteArray cc;
    memset(t, 0, sizeof(*t));
    if (jt == NULL)
        return -1;
    c = (*env)->GetObjectClass(env, jt);
    t->c_iflag = (tcflag_t)(*env)->GetIntField(env, jt, (*env)->GetFieldID(env, c, "c_iflag", "I"));
    t->c_oflag = (tcflag_t)(*env)->GetIntField(env, jt, (*env)->GetFieldID(env, c, "c_oflag", "I"));
    t->c_cflag = (tcflag_t)(*env)->GetIntField(env, jt, (*env)->GetFieldID(env, c, "c_cflag", "I"));
    t->c_lflag = (tcflag_t)(*env)->GetIntField(env, jt, (*env)->GetFieldID(env, c, "c_lflag", "I"));
    t->c_line = (cc_t)(*env)->GetByteField(env, jt, (*env)->GetFieldID(env, c, "c_line", "B"));
    cc = (jbyteArray)(*env)->GetObjectField(env, jt, (*env)->GetFieldID(env, c, "c_cc", "[B"));
    if (cc != NULL) {
        jsize n = (*env)->GetArrayLength(env, cc);
        if (n > NCCS) n = NCCS;
        (*env)->GetByteArrayRegion(env, cc, 0, n, (jbyte *)t->c_cc);
    }
    /* the speed lives in c_cflag; keep the library's separate speed fields in step */
    cfsetispeed(t, cfgetospeed(t));
    return 0;
}

static void termios_to_java(JNIEnv *env, const struct termios *t, jobject jt) {
    jclass c = (*env)->GetObjectClass(env, jt);
    jbyteArray cc;
    (*env)->SetIntField(env, jt, (*env)->GetFieldID(env, c, "c_iflag", "I"), (jint)t->c_iflag);
    (*env)->SetIntField(env, jt, (*env)->GetFieldID(env, c, "c_oflag", "I"), (jint)t->c_oflag);
    (*env)->SetIntField(env, jt, (*env)->GetFieldID(env, c, "c_cflag", "I"), (jint)t->c_cflag);
    (*env)->SetIntField(env, jt, (*env)->GetFieldID(env, c, "c_lflag", "I"), (jint)t->c_lflag);
    (*env)->SetByteField(env, jt, (*env)->GetFieldID(env, c, "c_line", "B"), (jbyte)t->c_line);
    cc = (jbyteArray)(*env)->GetObjectField(env, jt, (*env)->GetFieldID(env, c, "c_cc", "[B"));
    if (cc != NULL) {
        jsize n = (*env)->GetArrayLength(env, cc);
        if (n > NCCS) n = NCCS;
        (*env)->SetByteArrayRegion(env, cc, 0, n, (const jbyte *)t->c_cc);
    }
}

/* ---- speeds: baud rate <-> Bxxx flag ---- */
static const struct { int rate; speed_t flag; } speeds[] = {
    {0, B0}, {50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200},
    {300, B300}, {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800},
    {9600, B9600}, {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200},
    {230400, B230400}, {460800, B460800}, {500000, B500000}, {576000, B576000},
    {921600, B921600}, {1000000, B1000000}, {1152000, B1152000}, {1500000, B1500000},
    {2000000, B2000000}, {2500000, B2500000}, {3000000, B3000000}, {3500000, B3500000},
    {4000000, B4000000},
};
#define NSPEEDS ((int)(sizeof(speeds) / sizeof(speeds[0])))

static jint JNICALL n_xGetSpeedFlag(JNIEnv *env, jclass cls, jint rate) {
    int i;
    for (i = 0; i < NSPEEDS; i++)
        if (speeds[i].rate == rate) return (jint)speeds[i].flag;
    return -1;
}

static jint JNICALL n_xGetSpeedRate(JNIEnv *env, jclass cls, jint flag) {
    int i;
    for (i = 0; i < NSPEEDS; i++)
        if ((jint)speeds[i].flag == flag) return speeds[i].rate;
    return -1;
}

/* ---- the natives ---- */
static jint JNICALL n_getVersion(JNIEnv *env, jclass cls) { return ST_VERSION; }

static jint JNICALL n_open(JNIEnv *env, jclass cls, jstring path, jint flags) {
    const char *p;
    int fd;
    if (path == NULL) { last_errno = EFAULT; return -1; }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    fd = keep(open(p, host_open_flags(flags)));
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}

static jint JNICALL n_tcgetattr(JNIEnv *env, jclass cls, jint fd, jobject jt) {
    struct termios t;
    if (jt == NULL) { last_errno = EFAULT; return -1; }
    memset(&t, 0, sizeof(t));
    if (keep(tcgetattr(fd, &t)) != 0) return -1;
    termios_to_java(env, &t, jt);
    return 0;
}

static jint JNICALL n_tcsetattr(JNIEnv *env, jclass cls, jint fd, jint opt, jobject jt) {
    struct termios t;
    int act;
    if (termios_from_java(env, jt, &t) != 0) { last_errno = EFAULT; return -1; }
    switch (opt) { /* bionic passes the ioctl numbers TCSETS/TCSETSW/TCSETSF */
        case 0x5402: act = TCSANOW; break;
        case 0x5403: act = TCSADRAIN; break;
        case 0x5404: act = TCSAFLUSH; break;
        default: act = opt; break;
    }
    return keep(tcsetattr(fd, act, &t));
}

static jint JNICALL n_cfmakeraw(JNIEnv *env, jclass cls, jobject jt) {
    struct termios t;
    if (termios_from_java(env, jt, &t) != 0) { last_errno = EFAULT; return -1; }
    cfmakeraw(&t);
    termios_to_java(env, &t, jt);
    return 0;
}

static jint JNICALL n_cfgetispeed(JNIEnv *env, jclass cls, jobject jt) {
    struct termios t;
    if (termios_from_java(env, jt, &t) != 0) { last_errno = EFAULT; return -1; }
    return (jint)cfgetispeed(&t);
}

static jint JNICALL n_cfgetospeed(JNIEnv *env, jclass cls, jobject jt) {
    struct termios t;
    if (termios_from_java(env, jt, &t) != 0) { last_errno = EFAULT; return -1; }
    return (jint)cfgetospeed(&t);
}

static jint JNICALL n_cfsetispeed(JNIEnv *env, jclass cls, jobject jt, jint flag) {
    struct termios t;
    if (termios_from_java(env, jt, &t) != 0) { last_errno = EFAULT; return -1; }
    if (keep(cfsetispeed(&t, (speed_t)flag)) != 0) return -1;
    termios_to_java(env, &t, jt);
    return 0;
}

static jint JNICALL n_cfsetospeed(JNIEnv *env, jclass cls, jobject jt, jint flag) {
    struct termios t;
    if (termios_from_java(env, jt, &t) != 0) { last_errno = EFAULT; return -1; }
    if (keep(cfsetospeed(&t, (speed_t)flag)) != 0) return -1;
    termios_to_java(env, &t, jt);
    return 0;
}

static jint JNICALL n_tcflow(JNIEnv *env, jclass cls, jint fd, jint action) {
    return keep(tcflow(fd, action));
}

static jint JNICALL n_tcflush(JNIEnv *env, jclass cls, jint fd, jint queue) {
    return keep(tcflush(fd, queue));
}

static jint JNICALL n_close(JNIEnv *env, jclass cls, jint fd) { return keep(close(fd)); }

static jint JNICALL n_flock(JNIEnv *env, jclass cls, jint fd, jint op) { return keep(flock(fd, op)); }

static jint JNICALL n_fcntl_long(JNIEnv *env, jclass cls, jint fd, jint cmd, jlong arg) {
    return keep(fcntl(fd, cmd, (long)arg));
}

static jint JNICALL n_fcntl_flock(JNIEnv *env, jclass cls, jint fd, jint cmd, jobject jf) {
    struct flock fl;
    jclass c;
    jfieldID fs, fln, fp, ft, fw;
    int rc;
    if (jf == NULL) { last_errno = EFAULT; return -1; }
    c = (*env)->GetObjectClass(env, jf);
    fs = (*env)->GetFieldID(env, c, "l_start", "J");
    fln = (*env)->GetFieldID(env, c, "l_len", "J");
    fp = (*env)->GetFieldID(env, c, "l_pid", "I");
    ft = (*env)->GetFieldID(env, c, "l_type", "S");
    fw = (*env)->GetFieldID(env, c, "l_whence", "S");
    memset(&fl, 0, sizeof(fl));
    fl.l_start = (off_t)(*env)->GetLongField(env, jf, fs);
    fl.l_len = (off_t)(*env)->GetLongField(env, jf, fln);
    fl.l_pid = (pid_t)(*env)->GetIntField(env, jf, fp);
    fl.l_type = (short)(*env)->GetShortField(env, jf, ft);
    fl.l_whence = (short)(*env)->GetShortField(env, jf, fw);
    rc = keep(fcntl(fd, cmd, &fl));
    if (rc != -1) {
        (*env)->SetLongField(env, jf, fs, (jlong)fl.l_start);
        (*env)->SetLongField(env, jf, fln, (jlong)fl.l_len);
        (*env)->SetIntField(env, jf, fp, (jint)fl.l_pid);
        (*env)->SetShortField(env, jf, ft, (jshort)fl.l_type);
        (*env)->SetShortField(env, jf, fw, (jshort)fl.l_whence);
    }
    return rc;
}

static int fill_set(JNIEnv *env, jintArray a, fd_set *set, int maxfd) {
    jsize n, i;
    jint *v;
    FD_ZERO(set);
    if (a == NULL) return maxfd;
    n = (*env)->GetArrayLength(env, a);
    v = (*env)->GetIntArrayElements(env, a, NULL);
    for (i = 0; i < n; i++) {
        if (v[i] >= 0 && v[i] < FD_SETSIZE) {
            FD_SET(v[i], set);
            if (v[i] > maxfd) maxfd = v[i];
        }
    }
    (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
    return maxfd;
}

static jintArray ready_of(JNIEnv *env, jintArray a, fd_set *set) {
    jsize n, i, k = 0;
    jint *v, *out;
    jintArray ret;
    n = (*env)->GetArrayLength(env, a);
    v = (*env)->GetIntArrayElements(env, a, NULL);
    out = (jint *)malloc(sizeof(jint) * (n > 0 ? n : 1));
    for (i = 0; i < n; i++)
        if (v[i] >= 0 && v[i] < FD_SETSIZE && FD_ISSET(v[i], set)) out[k++] = v[i];
    (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
    ret = (*env)->NewIntArray(env, k);
    (*env)->SetIntArrayRegion(env, ret, 0, k, out);
    free(out);
    return ret;
}

static jint JNICALL n_select(JNIEnv *env, jclass cls, jintArray r, jintArray w, jintArray e,
                             jlong sec, jlong usec, jobjectArray rslt) {
    fd_set rs, ws, es;
    struct timeval tv;
    int maxfd = -1, rc;
    maxfd = fill_set(env, r, &rs, maxfd);
    maxfd = fill_set(env, w, &ws, maxfd);
    maxfd = fill_set(env, e, &es, maxfd);
    tv.tv_sec = (time_t)sec;
    tv.tv_usec = (suseconds_t)usec;
    rc = keep(select(maxfd + 1, &rs, &ws, &es, (sec < 0 || usec < 0) ? NULL : &tv));
    if (rc > 0 && rslt != NULL) {
        if (r != NULL) (*env)->SetObjectArrayElement(env, rslt, 0, ready_of(env, r, &rs));
        if (w != NULL) (*env)->SetObjectArrayElement(env, rslt, 1, ready_of(env, w, &ws));
        if (e != NULL) (*env)->SetObjectArrayElement(env, rslt, 2, ready_of(env, e, &es));
    }
    return rc;
}

static jint JNICALL n_read(JNIEnv *env, jclass cls, jint fd, jbyteArray buff) {
    jsize n;
    jbyte *b;
    ssize_t rc;
    if (buff == NULL) { last_errno = EFAULT; return -1; }
    n = (*env)->GetArrayLength(env, buff);
    b = (jbyte *)malloc(n > 0 ? n : 1);
    rc = keep((int)read(fd, b, n));
    if (rc > 0) (*env)->SetByteArrayRegion(env, buff, 0, (jsize)rc, b);
    free(b);
    return (jint)rc;
}

static jint JNICALL n_write(JNIEnv *env, jclass cls, jint fd, jbyteArray buff) {
    jsize n;
    jbyte *b;
    ssize_t rc;
    if (buff == NULL) { last_errno = EFAULT; return -1; }
    n = (*env)->GetArrayLength(env, buff);
    b = (*env)->GetByteArrayElements(env, buff, NULL);
    rc = keep((int)write(fd, b, n));
    (*env)->ReleaseByteArrayElements(env, buff, b, JNI_ABORT);
    return (jint)rc;
}

/* java.io.FileDescriptor keeps the descriptor in "fd" on the JDK ("descriptor" on Android) */
static jfieldID fd_field(JNIEnv *env, jclass c) {
    jfieldID f = (*env)->GetFieldID(env, c, "fd", "I");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        f = (*env)->GetFieldID(env, c, "descriptor", "I");
    }
    return f;
}

static jobject JNICALL n_xCreateFd(JNIEnv *env, jclass cls, jint fd) {
    jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID ctor;
    jobject o;
    jfieldID f;
    if (c == NULL) return NULL;
    ctor = (*env)->GetMethodID(env, c, "<init>", "()V");
    o = (*env)->NewObject(env, c, ctor);
    f = fd_field(env, c);
    if (o == NULL || f == NULL) return NULL;
    (*env)->SetIntField(env, o, f, fd);
    return o;
}

static jint JNICALL n_xPeekFd(JNIEnv *env, jclass cls, jobject fdo) {
    jfieldID f;
    if (fdo == NULL) return -1;
    f = fd_field(env, (*env)->GetObjectClass(env, fdo));
    return f == NULL ? -1 : (*env)->GetIntField(env, fdo, f);
}

static jint JNICALL n_errno(JNIEnv *env, jclass cls) { return last_errno; }

static jint JNICALL n_getMinVersion(JNIEnv *env, jclass cls) { return ST_VERSION; }

static jint JNICALL n_getMaxVersion(JNIEnv *env, jclass cls) { return ST_VERSION; }

static JNINativeMethod v0_methods[] = {
    {"getVersion", "()I", (void *)n_getVersion},
    {"open", "(Ljava/lang/String;I)I", (void *)n_open},
    {"tcgetattr", "(I" TERMIOS_SIG ")I", (void *)n_tcgetattr},
    {"tcsetattr", "(II" TERMIOS_SIG ")I", (void *)n_tcsetattr},
    {"cfmakeraw", "(" TERMIOS_SIG ")I", (void *)n_cfmakeraw},
    {"cfgetispeed", "(" TERMIOS_SIG ")I", (void *)n_cfgetispeed},
    {"cfgetospeed", "(" TERMIOS_SIG ")I", (void *)n_cfgetospeed},
    {"cfsetispeed", "(" TERMIOS_SIG "I)I", (void *)n_cfsetispeed},
    {"cfsetospeed", "(" TERMIOS_SIG "I)I", (void *)n_cfsetospeed},
    {"tcflow", "(II)I", (void *)n_tcflow},
    {"tcflush", "(II)I", (void *)n_tcflush},
    {"close", "(I)I", (void *)n_close},
    {"flock", "(II)I", (void *)n_flock},
    {"fcntl", "(IIJ)I", (void *)n_fcntl_long},
    {"fcntl", "(II" FLOCK_SIG ")I", (void *)n_fcntl_flock},
    {"select", "([I[I[IJJ[[I)I", (void *)n_select},
    {"read", "(I[B)I", (void *)n_read},
    {"write", "(I[B)I", (void *)n_write},
    {"xCreateCorrespondingFileDescriptorByFd", "(I)Ljava/io/FileDescriptor;", (void *)n_xCreateFd},
    {"xPeekFdFromCorrespondingFileDescriptor", "(Ljava/io/FileDescriptor;)I", (void *)n_xPeekFd},
    {"xGetSpeedFlag", "(I)I", (void *)n_xGetSpeedFlag},
    {"xGetSpeedRate", "(I)I", (void *)n_xGetSpeedRate},
    {"errno", "()I", (void *)n_errno},
};

static JNINativeMethod nf_methods[] = {
    {"getMinVersion", "()I", (void *)n_getMinVersion},
    {"getMaxVersion", "()I", (void *)n_getMaxVersion},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass c;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    c = (*env)->FindClass(env, V0_CLASS);
    if (c == NULL || (*env)->RegisterNatives(env, c, v0_methods,
            (jint)(sizeof(v0_methods) / sizeof(v0_methods[0]))) != 0)
        return JNI_ERR;
    c = (*env)->FindClass(env, NF_CLASS);
    if (c == NULL || (*env)->RegisterNatives(env, c, nf_methods,
            (jint)(sizeof(nf_methods) / sizeof(nf_methods[0]))) != 0)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}
