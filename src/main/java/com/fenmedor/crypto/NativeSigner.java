/*
 * Loads the native signer library and runs its init once when the class loads; Sign takes a key,
 * PIN, hash method and data.
 */
package com.fenmedor.crypto;

public class NativeSigner
{
	static 
	{
		System.loadLibrary("nativesigner");
		NativeSigner ns = new NativeSigner () ;
		
		ns.OpenSSLInit () ;
	}

	private native void OpenSSLInit () ;

	private native void OpenSSLTerm () ;

	public int GetErrorCode()
	{
       return ErrorCode;
	}

	private int    ErrorCode = 0;

	public native String Sign (String		vKey,
							String		vPin,
							String		vHashMethod,
							byte[]		vData, int vSize);
}
