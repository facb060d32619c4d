package com.fenmedor.crypto;

/**
 * 憑證儲存類別
 */
public class CertStore
{
	/**
	 * 建構子
	 */
	public	CertStore () { }
	
	/**
	 * 讀取已安裝的憑證
	 * 
	 * @param Certs 主機上已安裝的憑證路徑（以逗點分隔）
	 *              <br>例如 c:\\certs,d:\\certs
	 * @param CRLs 主機上已安裝的CRL路徑（以逗點分隔）
	 * @throws Exception 無法讀取憑證儲存區時會丟出 Exception
	 */
	public	void	Load ( String Certs , String CRLs ) 
		throws Exception
	{
		NativeCrypto nc;

		nc = new NativeCrypto();

		// A store loaded before is released first, so its native handle is not lost.
		Release () ;
		// StorePointer is a native handle; 0 means the load failed.
		StorePointer = nc.LoadCertStore(Certs,CRLs);
		if ( StorePointer == 0 )
			throw new Exception ("Load Certificate Store Error") ;
	}

	/**
	 * 釋放憑證的儲存空間
	 */
	public	void	Release ()
	{
		NativeCrypto	nc	;
		
		if ( StorePointer != 0 )
		{
			nc = new NativeCrypto () ;
			
			nc.ReleaseCertStore ( StorePointer ) ;
			// Resetting to 0 lets Release run again, from finalize, without releasing the same
			// store twice.
			StorePointer = 0 ;
		}
	}

	private	int	StorePointer = 0 ;
	
	/**
	 * 解構子
	 */	
	protected void finalize ( ) throws Throwable
	{
		Release () ;
		super.finalize () ;
	}
}
