/*
 * Empty on purpose: SwitActivity calls System.loadLibrary("native-lib"), but no Java class
 * declares a native method, so this library only has to exist and load. No JNI functions.
 */
