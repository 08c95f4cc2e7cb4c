/*
 * Judges whether the device looks rooted from three checks: build tags containing "test-keys", an
 * su binary or the Superuser app at known paths, and a which lookup for su. isRooted also logs an
 * emulator guess based on the radio version and a tablet guess based on a system property, but
 * neither of those affects its answer.
 */
package app.security;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kr.co.rennovel.common.AppConfig;

public class RootDetector {
	/**
	 * Reads the radio version through reflection. A non-empty value returns false, while a missing
	 * method, a failed call or an empty value leaves the result at true.
	 */
	public static boolean isEmulator(){
		boolean result = true;
		String radioVersionString = null;
		try
		{
			Method method = null;
			method = Build.class.getMethod("getRadioVersion");
			if(method != null){
				try {
					radioVersionString =  (String)method.invoke(Build.class);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}else{
				AppConfig.logger.debug( "hee1", "getMethod returned null");
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		AppConfig.logger.debug( "hee1", "Build.HOST = "+Build.HOST);
		AppConfig.logger.debug( "hee1", "Build.BOARD = "+Build.BOARD);
		AppConfig.logger.debug( "hee1", "Build.USER = "+Build.USER);
		AppConfig.logger.debug( "hee1", "Build.ANDROID_ID = " + android.provider.Settings.Secure.ANDROID_ID);
		AppConfig.logger.debug( "hee1", "radioVersion = "+radioVersionString+" Build.radio="+Build.RADIO);
		AppConfig.logger.debug( "hee1", "Build.FINGERPRINT = "+Build.FINGERPRINT);

		if(radioVersionString != null && !"".equals(radioVersionString)){
			result = false; 	
		}
		return result;
	}
	private static boolean hasTestKeys()
	{
		String buildTags = android.os.Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}

	private static boolean hasSuperuserApk()
	{
		String paths[] = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su" };
		for (String path : paths)
		{
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	/**
	 * Runs "which su" and treats any output line as a hit. Any error, such as a missing which
	 * binary, gives false, and the finally block destroys the process on every path.
	 */
	private static boolean hasSuBinary()
	{
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			if (in.readLine() != null){
				return true;
			}else{
				return false;
			}
		}catch (Throwable t)
		{
		} finally
		{
			if (process != null)
			{
				process.destroy();
			}
		}
		return false;
	}

	private static boolean isTablet()
	{
		try {
			// Takes a single read of at most 1024 bytes of getprop output and searches it
			// case-insensitively for "tablet".
			Process process = Runtime.getRuntime().exec("getprop ro.build.characteristics");
			InputStream in = process.getInputStream();
			byte[] bos = new byte[1024];
			in.read(bos);
			in.close();
			AppConfig.logger.debug("hee1", "bts =" + new String(bos));
			return new String(bos).toLowerCase().contains("tablet");
		}catch(Throwable t)
		{
			t.printStackTrace();
			return false;
		}
	}

	public static boolean isRooted()
	{
		// Every check runs here for the log and runs again below for the decision, so one call
		// starts the su lookup process twice.
		AppConfig.logger.debug( "hee1", "checkRootMethod1()="+hasTestKeys()+" checkRootMethod2()="+hasSuperuserApk()+" checkRootMethod3()="+hasSuBinary()+" checkEmulator()="+isEmulator());
		AppConfig.logger.debug( "hee1", "checkTabletDeviceWithProperties="+isTablet());
		// the emulator check runs only for its logging; its result does not count
		isEmulator();
		// Short-circuit evaluation stops at the first true check, so the process-spawning su
		// lookup runs only when the two file and tag checks both fail.
		if(hasTestKeys() || hasSuperuserApk() || hasSuBinary())
			return true;
		else
			return false;
	}
}
