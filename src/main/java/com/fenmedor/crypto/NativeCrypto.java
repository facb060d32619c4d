/*
 * Wraps a native crypto library for signature checks and certificate-store handles. Loading the
 * class runs the library's init once. The Date overload of VerifySignature turns the time into
 * seconds and calls the native overload. VerifyDigest first builds a signature with
 * ComposeSignature and then verifies it. CertStore keeps the int handle from LoadCertStore, treats
 * 0 as failure, and gives the handle back to ReleaseCertStore.
 */
package com.fenmedor.crypto;

import java.util.Date;

public class NativeCrypto
{
	static 
	{
		System.loadLibrary("nativecrypto");
		// OpenSSLInit is an instance method, so a throwaway instance is made just to call it while
		// the class loads.
		NativeCrypto nc = new NativeCrypto () ;
		
		nc.OpenSSLInit () ;
	}

	private native void OpenSSLInit () ;

	private native void OpenSSLTerm () ;

	public int GetErrorCode()
	{
       return ErrorCode;
	}

	public String GetDigest ()
	{
       return Digest ;
	}
	
	public String GetSerialNumber () 
	{
		return SerialNumber ;
	}
	
	public String GetIssuerBlob () 
	{
		return Issuer ;
	}	
	private int    ErrorCode = 0;
	private String Digest ;
	private String SerialNumber ;
	private String Issuer; 

	public	int	VerifySignature ( int		vMode , 
                                      String vSignature , 
                                      String vData , 
                                      CertStore vStore , 
                                      String	vSubject , 
                                      Date	vTime )
	{
		// A null time is passed as 0; otherwise milliseconds are cut to whole seconds, e.g.
		// 1,700,000,000,500 ms becomes 1,700,000,000.
		int	nTime = 0 ;
		
		if ( vTime == null )
		{
			nTime = 0 ;
		}
		else
			nTime = (int)(vTime.getTime()/1000);
		
		return VerifySignature ( vMode , vSignature , vData , vStore , vSubject , nTime ) ;
	}

	public	native	int	VerifySignature( int vMode,
									String vSignature,
									String vData,
									CertStore vStore,
									String vSubject,
									int vTime);

	public native String ComposeSignature (String		vDigest , 
                                           String		vP7Cert ) ;

    public int VerifyDigest ( int vMode,
                              String vDigest,
                              String vP7Cert,
                              String vData,
                              CertStore vStore,
                              String vSubject,
                              Date vTime)
    {
        String sSignature = ComposeSignature(vDigest, vP7Cert) ;
        // A nonzero error code after composing ends the call with that code and skips
        // verification.
        if ( GetErrorCode() != 0 )
            return GetErrorCode () ;

        return VerifySignature(vMode,
                               sSignature,
                               vData,
                               vStore,
                               vSubject,
                               vTime ) ;
    }

	public native int LoadCertStore(String vCerts, String vCRLs) ;
	public native void ReleaseCertStore(int vLoadedCertStore) ;
}
