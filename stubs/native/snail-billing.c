/*
 * Stand-in for the native library snail-billing, which holds the production access values of
 * BillingSecurity and BillingSecurityAbroad. Those values are hidden by design: this stand-in
 * returns an empty string for every index and nothing else. Runs and tests use sandbox mode,
 * whose values are written in the Java code.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_cyrorel_net_BillingSecurity_getSecurityValue(JNIEnv *env, jclass cls, jint num)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_cyrorel_net_BillingSecurityAbroad_getSecurityValue(JNIEnv *env, jclass cls, jint num)
{
    return (*env)->NewStringUTF(env, "");
}
