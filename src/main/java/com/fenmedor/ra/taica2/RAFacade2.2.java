package com.fenmedor.ra.taica2;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * Each operation posts a request string to the RA and leaves its results in instance fields that
 * the next call overwrites. Calls sharing one instance also share those results.
 */
public class RAFacade2 implements java.io.Serializable {

	protected String gsRA_ADDR="";
	
	/**
	 * 0 means success. Any other value is either a code from the RA reply or one of the local
	 * codes in setErrorMsg.
	 */
	private int giCode;

	private String gsMessage;					//CA回傳的 Error Message
	private String gsSuccessMsg;				//CA回傳的 Success Message
	private String gsExceptionMsg;				//CA回傳的 JAVA Exception Message
	private String gsApplyStatus;
	private String gsCaApplyId;
	private int giCertStatus;					//憑證狀態

	private int intSigApplyID;
    private int intEncApplyID;
    private String gsSigApplyStatus;
    private String gsEncApplyStatus;
    private String gsSigCaApplyId;
    private String gsEncCaApplyId;
    private String gsServerResponse;
	private String gsCert;						//憑證BASE64
	private String gsSerial;					//序號
	private String gsIssuer;					//DN
	private String gsNotbefore;					//生效日
	private String gsNotafter;					//到期日
	private String gsSubject;					//DN
	private String gsCertFinger;				//指紋
	private String gsCertHash;					//憑證雜湊值

	private int giSymKeyType;					//對稱加密方式
	private String gsVirtualCert;
	private int intApplyID;
	private String gsUserKey1;					//User ID
	private String gsMACKey1;					//MAC Key
	private String gsMACKey2;					//MAC Key
	private String gsMACKey4;					//MAC Key
	private String gsPostMsg;					//發送給CA的訊息
	/**
	 * This holds the raw decoded reply, which setErrorMsg appends to error messages.
	 */
	private String gsBody;						//CA回傳的訊息
	public String gsTest;

	private int giIFXDummySigHandle;
	private String gsIFXSignerInfo;
	private String gsDecryptedData;				//解密後資料
	private byte[] gbDecryptedDataBin;			//解密後資料(byte)
	private byte[] gbEncryptedDataBin;			//加密後資料(byte)
	private String gsUserStatus="";
	private int giUserFailLoginCount=0;
	private int giUserAllowLoginCount=0;
	private int giUserMaxLoginCount=0;
	
	private String gsFSLS_LogTransID;
	private String gsFSSS_EncryptedRandomPlusOne;
	private String gsFSSS_EncryptedRandomPlusTwo;
	private int giFSSS_DrwrSigCount;

	// FSSS 
	private String gsFSSS_OriginalXML;
	private String gsFSSS_HashVal;
	private String gsFSSS_ACK;
	private String gsFSSS_Cert;
	private String gsFSSS_Certs[];
	private int giFSSS_CertCount;
	private String gsFSSS_CSR;	
	private String gsFSSS_Subject;		
	private String gsFSSS_Serial;	
	private String gsFSSS_Cipher;	
	private String gsFSSS_Signature;
	
	private String gsFSSS_DBP11Pin;
	private String gsFSSS_HEXECKKeyValue;	
	private String gsFSSS_ExportSymkeyCipher;
	private String gsFSSS_ExportPublicKeyCipher;	
	private String gsFSSS_ExportPrivateKeyCipher;	
	private String gsFSSS_ExportKeyA;
	private String gsFSSS_ExportKeyB;
	private String gsFSSS_ExportKeyBMAC;
	private String gsFSSS_ExportKeyAMAC;	
	private String gsFSSS_ExportSymKeyMAC;

	private String gsFSSS_ErrorSignatureID;	
	private String[] gsFSSS_NowReferenceURIs;		
	private String gsFSSS_NowSigTimeStamp;
	private String gsFSSS_ErrorReference;		
	private String gsFSSS_ErrorSignature;		
	private String gsFSSS_NowSignatureID;	
	private String gsFSSS_NowSignatureValue;			
	private int giFSSS_SignCount;
	
	private String gsFSSS_SymCipher;
	private String gsFSSS_P11DecryptedData;

	private String gsFSLS_LogTRANSACCT;
	private String gsFSLS_LogREFID;
	private String gsFSLS_LogTYPE;	
	private String gsFSLS_LogDATA;	
	private String gsFSLS_LogSIGNDATA;
	private String gsFSLS_LogCERTHASH;
	private String gsFSLS_LogTRANSIP;
	private String gsFSLS_LogTRANSDATE;
	private String gsFSLS_LogCN;
	private String gsFSLS_LogCLIENTMSG;

    private void clearParamaterValue()
	{
		giCode = 0;
		giCertStatus = 0;
		intSigApplyID = 0;
		intEncApplyID = 0;
        
		gsMessage = "";
		gsSuccessMsg = "";
		gsExceptionMsg = "";
		gsBody="";
		gsTest="";

		gsApplyStatus = "";
		gsCaApplyId = "";
        gsSigApplyStatus = "";
        gsEncApplyStatus = "";
        gsSigCaApplyId = "";
        gsEncCaApplyId = "";
		gsCert = "";
		gsSerial="";
		gsIssuer = "";
		gsNotbefore = "";
		gsNotafter = "";
		gsSubject = "";
		gsCertFinger = "";
		gsCertHash = "";

		giIFXDummySigHandle = 0;
		gsIFXSignerInfo = null;
		gsFSSS_Serial = "";
		gsFSSS_Cert = "";
		gsFSSS_Certs = null;
		giFSSS_CertCount = 0;
		gsFSSS_Cipher = "";
		gsFSSS_Signature = "";
		gsFSSS_Subject = "";
		gsFSSS_OriginalXML = "";
		giFSSS_SignCount = 0;
		giFSSS_DrwrSigCount = 0;
		gsFSSS_ErrorSignature = "";
		gsFSSS_ErrorSignatureID = "";
		gsFSSS_NowSignatureID = "";
		gsFSSS_NowSigTimeStamp = "";
		gsFSSS_NowSignatureValue = "";
		gsFSSS_NowReferenceURIs = null;
		gsFSSS_ErrorReference = "";
		gsFSSS_DBP11Pin = "";
		gsFSSS_CSR = "";
		gsFSSS_HEXECKKeyValue = "";
		gsFSSS_ExportSymkeyCipher = "";
		gsFSSS_ExportPublicKeyCipher = "";
		gsFSSS_ExportPrivateKeyCipher = "";
		giSymKeyType = 0;
		gsFSSS_ExportKeyA = "";
		gsFSSS_ExportKeyB = "";
		gsFSSS_ExportKeyAMAC = "";
		gsFSSS_ExportKeyBMAC = "";
		gsFSSS_ExportSymKeyMAC = "";
		gsFSSS_SymCipher = "";
		gsFSSS_HashVal = "";
		gsFSSS_P11DecryptedData = "";
		gsFSSS_ACK = "";
		gsDecryptedData="";
		gbDecryptedDataBin=null;
		gbEncryptedDataBin=null;
		gsFSSS_EncryptedRandomPlusOne="";
		gsFSSS_EncryptedRandomPlusTwo="";

		gsFSLS_LogTRANSACCT="";
		gsFSLS_LogREFID = "";
		gsFSLS_LogTYPE = "";	
		gsFSLS_LogDATA = "";	
		gsFSLS_LogSIGNDATA = "";
		gsFSLS_LogCERTHASH = "";
		gsFSLS_LogTRANSIP = "";
		gsFSLS_LogTRANSDATE = "";
		gsFSLS_LogCN = "";
		gsFSLS_LogCLIENTMSG = "";
		gsFSLS_LogTransID = "";

		gsUserKey1 = "";
		gsUserStatus = "";
		// The login counters read -1 here, not their initial 0.
		giUserFailLoginCount = -1;
		giUserAllowLoginCount = -1;
		giUserMaxLoginCount = -1;
		gsVirtualCert = "";
		gsMACKey1 = "";
		gsMACKey2 = "";
		gsMACKey4 = "";
		gsServerResponse = "";
	}
    
	//to get the query items information
	private String[][] getQueryArray(String		caller,				//CA回應的訊息
										int 	RNum,
										int 	CNum)
	{
		String[][] QueryArray = null;
		try {
			QueryArray = new String[RNum][CNum];
			// Each row takes CNum tab-separated tokens, and the next row is tokenized from the
			// single token that follows them. Missing tokens leave null cells, and a negative size
			// returns null.
			for (int i = 0; i < RNum; i++) {
				try {
					StringTokenizer str = new StringTokenizer( caller, "\t");
					for (int j = 0; j < CNum; j++) {
						QueryArray[i][j] = str.nextToken();
					}
					caller = str.nextToken();
				}
				catch ( java.util.NoSuchElementException e ) {
				}
				catch ( Exception e ) {
				}
			}
		}
		catch (Exception e) {
		}
		return QueryArray;
	}

	private void setErrorMsg( int	iCode,
						            String	sCall,
										String	sExceptionMsg )
	{
		// The exception text is stored first because the two-argument form does not touch it.
		gsExceptionMsg = sExceptionMsg;
		setErrorMsg( iCode, sCall );
	}
	
	private void setErrorMsg(int iCode, String sCall)
	{
		giCode=iCode;
		gsMessage = "[RAFacade2]";
		switch ( iCode ) {
			case 9030: 
				gsMessage += "RA not start. "; 
				break; 
			case 6110: 
				gsMessage += "RA returns error. "; 
				break; 
			case 6111: 
				gsMessage += "RA returns no data. "; 
				break; 
			case 6113: 
				gsMessage += "Unable to connect to RA. "; 
				break; 
			case 9027: 
				gsMessage += "RA already running. "; 
				break; 
			case 9028: 
				gsMessage += "Invalid productid. "; 
				break; 
			case 9029: 
				gsMessage += "Invalid pin. "; 
				break; 
			case 6112:
				gsMessage += "RA returns invalid data/type/format.  Version: [1.5.11.328]. "; 
				break; 
			default:
				// Unknown codes replace the "[RAFacade2]" prefix instead of appending to it.
				gsMessage = "Error: " + iCode + ". "; 
				break;
		}
		gsMessage += "[RAServlet]" + ((sCall==null)?"":(sCall + ". ")) + ((gsBody==null)?"":(gsBody + ". "));
		try {
			// The address is appended only when the message does not already contain it. A null
			// gsRA_ADDR makes indexOf throw, which the catch ignores.
			if( gsMessage.indexOf(gsRA_ADDR) < 0 )
				gsMessage += " ADDR:[" + gsRA_ADDR + "].";
		}
		catch(Exception e) {}
	}

	private int checkRtnFormat(String content)
	{
		// All leading newlines are stripped first and then all leading tabs. An input such as
		// "\t\n5\tx" still starts with a newline afterwards and fails the tab test.
		while( content.indexOf("\n") == 0 )
			content = content.substring( content.indexOf("\n") + 1, content.length() );
		while( content.indexOf("\t") == 0 )
			content = content.substring( content.indexOf("\t") + 1, content.length() );

		// The tab must come after at least one character, so an empty code field gives error 6112.
		if( content.length() > 0 && content.indexOf("\t") > 0 )
		{
			String sCode = content.substring( 0, content.indexOf("\t") );
			try {
				giCode = Integer.parseInt(sCode);
				gsMessage = content.substring( content.indexOf("\t") + 1, content.length() );
				gsSuccessMsg = "";
				if( "0".equals( sCode ) && gsMessage.indexOf("\t") >= 0 )
				{
					gsSuccessMsg = gsMessage.substring( gsMessage.indexOf("\t") + 1, gsMessage.length() );
					gsMessage = gsMessage.substring( 0, gsMessage.indexOf("\t") );
				}
			}
			catch( java.lang.NumberFormatException e )
			{
				setErrorMsg( 6112, content, e.toString() );
			}
		}
		else
			setErrorMsg( 6112, content );
		
		return( giCode );
	}
	
    private boolean hasEncoding(String strenc,String enc)
    {
    	if(strenc==null) return false;
    	if(strenc.indexOf(enc)<0)return false;
    	return true;
    }
    
    private String getEncoding(String strenc)
    {
    	if(strenc==null) return "big5";
        StringTokenizer st=new StringTokenizer(strenc,",");
    	while(st.hasMoreTokens()){
        	String str=st.nextToken();
        	if(str.equals("zip"))continue;
        	return str;
        }
    	return "big5";
    }
	
	protected void postServlet(String strin)
	{
		postServlet(strin,null);
    }
	
	protected void postServlet(String strin,String strenc)
	{
        // The body runs exactly once, so a 6113 connection failure is not retried. Raising the
        // bound would repeat the request only while the result stays 6113.
        for(int i=0;i<1;i++){
        	postServlet_Kernel(strin,strenc);
        	if(giCode!=6113)
                break;
        }
	}
	protected void postServlet_Kernel(String strin,String strenc)
	{
		PrintWriter post;
		InputStream in;
		java.io.ByteArrayOutputStream os;
		int len;
		byte[] buf = new byte[40960];
		URLConnection connection;
		String str="";
        // Every request first wipes the previous results, so read them before the next call.
        // intApplyID is not reset here and keeps its last value when a later parse fails early.
        clearParamaterValue();
        try {
        	connection=getURLConnection();
        	// The request is always written as Big5, whatever strenc says.
        	post = new PrintWriter( new OutputStreamWriter( connection.getOutputStream(), "Big5" ) );
        	post.write(strin);
        	post.close();
			os = new java.io.ByteArrayOutputStream();
			// hasEncoding is a substring test, so any encoding list that contains "zip" inside a
			// longer token also switches to unzipping.
			if(!hasEncoding(strenc,"zip"))
				in = connection.getInputStream();
			else{
				java.util.zip.ZipInputStream zin=new java.util.zip.ZipInputStream(
                      connection.getInputStream()
				);
				// Only the first entry of the zip stream is read as the response.
				zin.getNextEntry();
				in=new java.io.DataInputStream(zin);
			}
			// The buffer only sets the read chunk size. The whole response builds up in os.
			while ((len = in.read(buf, 0, buf.length))!= -1){
				if(len ==  0) continue;
				os.write(buf, 0, len);
			}
			byte[] rtn=os.toByteArray();
			// The first token other than "zip" names the charset. "zip,UTF-8" unzips and decodes
			// as UTF-8, and "zip" alone or null falls back to big5.
			String enc = getEncoding(strenc);
			str=new String(rtn,enc);
        }
		catch ( java.net.SocketTimeoutException ste ) {
			ste.printStackTrace();
			setErrorMsg( 6113, ste.getMessage(), ste.toString() );
        	return;
		}
		catch ( java.io.InterruptedIOException iioe ) {
			iioe.printStackTrace();
			setErrorMsg( 6113, iioe.getMessage(), iioe.toString() );
        	return;
		}
		catch (java.io.IOException ioe) {
			ioe.printStackTrace();
			setErrorMsg( 6113, ioe.getMessage(), ioe.toString() );
        	return;
		}
		gsBody = str;
	
		// response layout: code \t message \t data
		try{
        	// An empty body is reported as 6111, not as a format error.
        	if( str.length() < 1 ){
        		setErrorMsg( 6111, "" );
        		return;
        	}
			String rest = str;
			// A response with no tab, or only one, makes substring get index -1 and throw. The
			// catch below then reparses it with checkRtnFormat, so "0\tOK" still ends with code 0,
			// message "OK" and an empty success message.
			String sCode = rest.substring( 0, rest.indexOf("\t") );
			rest = rest.substring( rest.indexOf("\t") + 1, rest.length() );
			gsMessage = rest.substring( 0, rest.indexOf("\t") );
			// For "0\tOK\t12\tA\tX" gsMessage is "OK" and gsSuccessMsg is "12\tA\tX". For
			// "5\tbad\tmore" gsMessage becomes "bad\tmore" so the detail is kept.
			if( sCode.equals("0") )
				gsSuccessMsg = rest.substring( rest.indexOf("\t") + 1, rest.length() );
			else
				gsMessage += "\t" + rest.substring( rest.indexOf("\t") + 1, rest.length() );
			// The code is parsed only after the message fields are filled. A non-numeric code such
			// as "E\tx\ty" leaves them set, and checkRtnFormat then replaces them with error 6112.
			giCode = Integer.parseInt(sCode);
		}
		catch(Exception e)   {
			gsExceptionMsg = e.getMessage();
			checkRtnFormat(str);
		}
	}

	public int FSRA2_ReloadUserInfo()
 	{
		gsPostMsg = "operation=reloaduserinfo";
		postServlet(gsPostMsg);
		return giCode;
	}

	
	public String FSRA2_GetLicense()
 	{
		gsPostMsg = "operation=license";
		postServlet(gsPostMsg);
		String sLicense = "";
		// Only the first tab field of the success data is returned. A parse failure sets giCode to
		// 6112 but still returns an empty string.
		if( giCode == 0 ) {
			try {
				StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
				sLicense = str.nextToken();
			}
			catch ( Exception e ) {
				setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
			}
		}
		return sLicense;
	}

	public int FSRA2_ApplyCert( String		sUserKey1,
		                        String		sCertType,
								String		sEmail,
		                        String		sCN,
								String 		sCertReq,
								boolean		bQueue,
								String		sLogMsg )
	{
		// This overload sends an empty customer type.
		return FSRA2_ApplyCert( sUserKey1, sCertType, sEmail, sCN, sCertReq, bQueue, "", sLogMsg );
	}

	public int FSRA2_ApplyCert( String		sUserKey1,
		                        String		sCertType,
								String		sEmail,
		                        String		sCN,
								String 		sCertReq,
								boolean		bQueue,
		                        String		sCustomerType,
								String		sLogMsg )
	{
		gsPostMsg	= "operation=applycert" + checkURLValue("key1", sUserKey1)
										+ checkURLValue("queue", bQueue)
										+ checkURLValue("certtype", sCertType)
										+ checkURLValue("email", sEmail)
										+ checkURLValue("pid", sCN)
										+ checkURLValue("key", sCertReq)
										+ checkURLValue("customertype", sCustomerType)
                                        + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);

		// A parse failure turns a success into 6112, which is the value returned. Fields parsed
		// before the failure keep their new values.
		if( giCode == 0 ) {
			// A queued request returns only the apply ID and status. An immediate one also returns
			// the CA apply ID.
			if( bQueue ) {
				try {
					StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );

					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				}
				catch ( Exception e ) {
					setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
				}
			}
			else {
				try {
					StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
					
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				}
				catch ( Exception e ) {
					setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
				}
			}
		}
		return giCode;
	}
	
	public int FSRA2_ReApplyCert( String		sUserKey1,
		                          int			nApplyID,
								  String		sLogMsg)
	{
		gsPostMsg	= "operation=reapplycert" + checkURLValue("key1", sUserKey1)
										+ checkURLValue("appid", nApplyID)
                                        + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);

		if( giCode == 0 ) {
			try {
				StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
				
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
			}
			catch ( Exception e ) {
				setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
			}
		}
		return giCode;
	}
	
	public int FSRA2_RevokeCert( String		sUserKey1,
		                         int		nApplyID,
		                         int		nRevokeReason,
		                         String		sRevokeMemo,
		                         String		sLogMsg)
	{
		gsPostMsg	= "operation=revokecert" + checkURLValue("key1", sUserKey1)
										+ checkURLValue("appid", nApplyID)
										+ checkURLValue("revoketype", 0)
										+ checkURLValue("revokereason", nRevokeReason)
										+ checkURLValue("revokemsg", sRevokeMemo)
                                        + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		return giCode;
	}

	public int FSRA2_ExtendCert( String		sUserKey1,
		                         int		nApplyID,
                                 String		sLogMsg)
	{
		gsPostMsg	= "operation=extendcert" + checkURLValue("key1", sUserKey1)
										+ checkURLValue("appid", nApplyID)
                                        + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if( giCode == 0 ) {
			try {
				StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
				
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
			}
			catch ( Exception e ) {
				setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
			}
		}
		return giCode;
	}

	public int FSRA2_RenewCert( String		sUserKey1,
		                        int			nApplyID,
								String 		sCertReq,
                                String		sLogMsg )
	{
			gsPostMsg	= "operation=renewcert" + checkURLValue("key1", sUserKey1)
											+ checkURLValue("appid", nApplyID)
											+ checkURLValue("key", sCertReq)
	                                        + checkURLValue("logmsg", sLogMsg);
			postServlet(gsPostMsg);
			if( giCode == 0 ) {
				try {
					StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
					
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				}
				catch ( Exception e ) {
					setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
				}
			}
			return giCode;
		}

	
	public int FSRA2_RenewCertEx( String		sUserKey1,
		                        int			nApplyID,
		                        String		sEmail,
								String 		sCertReq,
								boolean		bQueue,
                                String		sLogMsg )
	{
			// This uses the same operation as FSRA2_RenewCert but adds email and queue, and it
			// parses the reply according to bQueue.
			gsPostMsg	= "operation=renewcert"	+ checkURLValue("key1", sUserKey1)
											+ checkURLValue("appid", nApplyID)
											+ checkURLValue("email", sEmail)
											+ checkURLValue("key", sCertReq)
										    + checkURLValue("queue", bQueue)
                                        	+ checkURLValue("logmsg", sLogMsg);
			postServlet(gsPostMsg);
			if( giCode == 0 ) {
				try {
					if( bQueue ) {
						StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
						
						intApplyID = Integer.parseInt(str.nextToken());
						gsApplyStatus = str.nextToken();
					}
					else {
						StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
						
						intApplyID = Integer.parseInt(str.nextToken());
						gsApplyStatus = str.nextToken();
						gsCaApplyId = str.nextToken();
					}
				}
				catch ( Exception e ) {
					setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
				}
			}
			return giCode;
	}

	public int FSRA2_RenewCertEx3( String		sUserKey1,
			                        int			nApplyID,
			                        String		sEmail,
							   String 		sCertReq,
							   boolean		bQueue,
			                        String		sCertReqSig,
							   String		sLogMsg )
	{
		// This overload sends an empty customer type.
		return FSRA2_RenewCertEx3( sUserKey1, nApplyID, sEmail, sCertReq, bQueue, sCertReqSig, "", sLogMsg );
	}
	public int FSRA2_RenewCertEx3( String		sUserKey1,
		                        int			nApplyID,
		                        String		sEmail,
								String 		sCertReq,
								boolean		bQueue,
		                        String		sCertReqSig,
                                String		sCustomerType,
								String 		sLogMsg )
	{
			gsPostMsg	= "operation=renewcert3"	+ checkURLValue("key1", sUserKey1)
											+ checkURLValue("appid", nApplyID)
											+ checkURLValue("email", sEmail)
											+ checkURLValue("key", sCertReq)
										    + checkURLValue("queue", bQueue)
										    + checkURLValue("certreqsig", sCertReqSig)
										    + checkURLValue("customertype", sCustomerType)
                                        	+ checkURLValue("logmsg", sLogMsg);
			postServlet(gsPostMsg);
			if( giCode == 0 ) {
				try {
					if( bQueue ) {
						StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
						
						intApplyID = Integer.parseInt(str.nextToken());
						gsApplyStatus = str.nextToken();
					}
					else {
						StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
						
						intApplyID = Integer.parseInt(str.nextToken());
						gsApplyStatus = str.nextToken();
						gsCaApplyId = str.nextToken();
					}
				}
				catch ( Exception e ) {
					setErrorMsg( 6112, gsSuccessMsg, e.getMessage() );
				}
			}
			return giCode;
	}

}
