/*
 * Stand-in for the engine's native library "basket" (libbasket.so), which cannot be had.
 * Loaded by com.doodlemobile.basket.util.Util.EnsureJNI().
 */
#include <jni.h>
