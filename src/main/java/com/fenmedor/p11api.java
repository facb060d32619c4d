package com.fenmedor;

public class p11api
{
	static
	{
		System.loadLibrary("JavaP11Api");
	}

	public p11api () throws RuntimeException
	{
		Session = 0;
		// Only the first live instance initializes the native library; refcount counts instances
		// built and not yet finalized, under the class lock that finalize takes too.
		synchronized ( p11api.class )
		{
			if ( refcount == 0 )
			{
				nErrorCode=p11_init();
				if ( nErrorCode != 0 )
				    throw new RuntimeException("p11_init fail" +
				    					nErrorCode );
			}
			refcount++;
			bCounted = true;
		}
	}


	private static int refcount = 0 ;

	protected void finalize ( ) throws Throwable
	{
		if ( Session != 0 )
			SessionFinal ();
		// An instance whose p11_init failed was never counted, so it leaves the count alone.
		synchronized ( p11api.class )
		{
			if ( bCounted )
			{
				refcount--;
				// The last finalized instance shuts the native library down.
				if ( refcount == 0 )
					p11_final () ;
			}
		}
		super.finalize ();
	}
	public int GetErrorCode ( )
	{
		return nErrorCode;
	}

	private int Session;
	private int nErrorCode = 0;
	private boolean bCounted = false;

	private native int p11_init () ;
	private native int p11_final () ;
	public native int SessionInit ()  ;
	public native int SessionFinal ()  ;
	public native int Login(String pin) ;
	public native int Logout() ;
	public native int ChangePin(String oldPin, String newPin) ;
	public native String Sign(String keyLabel, String hashAlgorithm,
							  byte[] data, int dataLength) ;
}
