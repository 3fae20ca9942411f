/*
 * Declares static entry points implemented in the native library "idsafe" and loads that library
 * in a static initializer. The JVM runs that block when the class is first initialized, before any
 * of these methods can be called. A missing or unloadable library therefore shows up as an
 * UnsatisfiedLinkError at that point.
 */
package com.pelsavio.directpass;

import android.util.Log;

public class NativeMethodPool{
	
	static
	{
		Log.d("IDSafe","LOADLIBRARY");
		// loadLibrary maps the bare name to the platform file, libidsafe.so on Android, and looks
		// for it in the app's native library directory.
		System.loadLibrary("idsafe"); 
	}

	/**
	 * When bound by JNI name lookup, each method's native symbol comes from this package, class
	 * and method name, so renaming or moving any of them breaks the link.
	 */
	public native static void test();
	public native static int ToBackground();	
	public native static String ToForeground();
	public native static String CreatePin(String param1, String param2, String param3, String param4, String param5, String param6);
	public native static String NewValidate(String param1, String param2, String param3);
	public native static String ChangePin(String param1, String param2, String param3, String param4);
	public native static int    CheckPinStrength(String pin);
	public native static String DecryptString(String param1, String param2, String param3);
	public native static byte[] DecryptString2ByteArray(String param1, String param2, String param3);
	public native static byte[] QuickDecryptString2ByteArray(String param1, String param2);
	public native static String EncryptByteArray2String(String param1, String param2, byte[] param3);
	public native static String QuickEncryptByteArray2String(String param1, byte[] param2);
	public native static String EncryptString(String param1, String param2, String param3);
	public native static String EncryptStringByDefault(String arg1);
    public native static String DecryptStringByDefault(String arg1);
	public native static String GetGoldenKeyWithMasterPin(String param1, String param2, String param3);

}
