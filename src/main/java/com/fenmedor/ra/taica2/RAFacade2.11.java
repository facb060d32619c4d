package com.fenmedor.ra.taica2;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class RAFacade2 implements Serializable {

	private int intApplyID;
	private String gsMessage;
	private String gsSuccessMsg;
	private String gsApplyStatus;
	private String gsCaApplyId;
	private String gsCert;
	private int giDeskOpInfoRows = 0;
	private int giDeskOpInfoCols = 0;
	private String[][] straDeskOpInfo = null;
	private int iUserIDCount = 0;
	private int iUserIDFieldCount = 0;
	private String[][] strUserIDInfo = null;
	private String gsFSSS_Cert;
	private String gsFSSS_Cipher;
	private String gsFSSS_ExtraCipher;
	private String gsFSSS_CSR;
	private String gsFSSS_DBP11Pin;
	private String gsFSSS_ExportSymkeyCipher;
	private String gsFSSS_ExportPublicKeyCipher;
	private String gsFSSS_ExportPrivateKeyCipher;
	private String[] gsFSSS_Certs;
	private int giFSSS_CertCount;
	private String gsFSSS_Signature;
	private String gsFSSS_Subject;
	private String gsFSSS_Serial;
	private String gsFSSS_OriginalXML;
	private int giFSSS_SignCount;
	private String gsFSSS_ErrorSignature;
	private String gsFSSS_NowSigTimeStamp;
	private String gsFSSS_NowSignatureValue;
	private String gsFSSS_ErrorReference;
	private String gsFSSS_Oridata;
	private String gsDecryptedData;
	private byte[] gbDecryptedDataBin;
	private String gsFSSS_ExportKeyA;
	private String gsFSSS_ExportKeyB;
	private String gsFSSS_ExportKeyAMAC;
	private String gsFSSS_ExportKeyBMAC;
	private String gsFSSS_ExportSymKeyMAC;
	private String gsFSSS_EncryptedRandomPlusOne;
	private String gsFSSS_EncryptedRandomPlusTwo;
	private String gsFSSS_P11DecryptedData;
	private String gsFSSS_SymCipher;
	private String gsFSSS_HashVal;
	private String gsIFXSignerInfo;
	private int giIFXDummySigHandle;
	private int giCertStatus;
	private int giSymKeyType;
	private String gsPostMsg;
	private int giCode;
	static SecureRandom a;

	public String FSSS_ECKGetNowSigTimeStamp() {	return gsFSSS_NowSigTimeStamp;}
	public String FSSS_ECKGetNowSignatureValue() {	return gsFSSS_NowSignatureValue;}

	private String gsCRToken = "";
	private static byte[] light_base64_table;
	private static byte light_base64_pad;
	private static byte[] light_reverse_table;
	private static boolean init;
	private static int BASE64LINE;

	static {
		System.setProperty("java.protocol.handler.pkgs", "com.ibm.net.ssl.internal.www.protocol");
		a = new SecureRandom();
		light_base64_table = new byte[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
				'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
				'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2',
				'3', '4', '5', '6', '7', '8', '9', '+', '/', 0 };
		light_base64_pad = '=';
		init = false;
		BASE64LINE = 64;
		if (!init) {
			init = true;
			// reverse lookup: byte value -> index in the table, -1 if not a base64 character
			light_reverse_table = new byte[256];
			for (int ch = 0; ch < 256; ch++) {
				int idx = -1;
				for (int i = 0; i < light_base64_table.length; i++) {
					if (ch == (light_base64_table[i] & 0xff)) {
						idx = i;
						break;
					}
				}
				light_reverse_table[ch] = (byte) idx;
			}
		}
	}
	
	public int FSSS_GetCRToken(String key1){	return FSSS_GetCRToken(key1,5); }
		public int FSSS_GetCRToken(String key1,int time){
		gsPostMsg = "operation=getdata"
			+ checkURLValue("key1", key1)
			+ checkURLValue("validtime", time);
		postServlet(gsPostMsg, "utf-8");

		if (giCode == 0) 		gsCRToken = gsSuccessMsg;
		return giCode;
	}

	public String FSSS_GetCRToken_Value() {	return gsCRToken ;}
	public int FSSS_Auth(String key1, String data, String signature, String userid, String logs)
	{
		gsPostMsg = "operation=authentication"
			+ checkURLValue("key1", key1) 
			+ checkURLValue("data", data)
			+ checkURLValue("signature", signature)
			+ checkURLValue("userid", userid)
			+ checkURLValue("logs", logs);
		return FSSS_VerifyReturn(gsPostMsg, true);
	}

	public int FSSS_SSOAuth(String key1, int apid, int transid, String userid, String logs)
	{
		gsPostMsg = "operation=ssoauth"
			+ checkURLValue("key1", key1)
			+ checkURLValue("apid", apid)
			+ checkURLValue("transid", transid)
			+ checkURLValue("userid", userid)
			+ checkURLValue("logs", logs);
		postServlet(gsPostMsg, "utf-8");	
		return giCode;
	}
	public int FSSS_SSOAuth(String key1, int apid, int transid, String cn, String branchid, String tokensn, String logs)
	{
		gsPostMsg = "operation=ssoauth"
			+ checkURLValue("key1", key1)
			+ checkURLValue("apid", apid)
			+ checkURLValue("transid", transid)
			+ checkURLValue("cn", cn)
			+ checkURLValue("branchid", branchid)
			+ checkURLValue("tokensn", tokensn)
			+ checkURLValue("logs", logs);
		postServlet(gsPostMsg, "utf-8");	
		return giCode;
	}
	public int FSSS_SSODelete(String key1, int apid, int transid, String userid, String logs)
	{
		gsPostMsg = "operation=ssodelete"
			+ checkURLValue("key1", key1)
			+ checkURLValue("apid", apid)
			+ checkURLValue("transid", transid)
			+ checkURLValue("userid", userid)
			+ checkURLValue("logs", logs);
		postServlet(gsPostMsg, "utf-8");	
		return giCode;
	}
	public int FSSS_SSODelete(String key1, int apid, int transid, String cn, String branchid, String tokensn, String logs)
	{
		gsPostMsg = "operation=ssodelete"
			+ checkURLValue("key1", key1)
			+ checkURLValue("apid", apid)
			+ checkURLValue("transid", transid)
			+ checkURLValue("cn", cn)
			+ checkURLValue("branchid", branchid)
			+ checkURLValue("tokensn", tokensn)
			+ checkURLValue("logs", logs);
		postServlet(gsPostMsg, "utf-8");	
		return giCode;
	}
	public String FSSS_GetHash() { return gsFSSS_HashVal; }
	
	public String FSSS_GetCertRequest() { return gsFSSS_CSR; }
	
	public String FSSS_GetP11Pin() {
		return gsFSSS_DBP11Pin; 
	}
	
	public int FSSS_GetSymKeyType() { return giSymKeyType; }
	
	public String FSSS_GetExportSymKeyA() { return gsFSSS_ExportKeyA; }

	public String FSSS_GetExportSymKeyB() { return gsFSSS_ExportKeyB; }

	public String FSSS_GetKeyAMAC() { return gsFSSS_ExportKeyAMAC; }
	
	public String FSSS_GetKeyBMAC() { return gsFSSS_ExportKeyBMAC; }
	
	public String FSSS_GetSymKeyMAC() { return gsFSSS_ExportSymKeyMAC; }

	public String FSSS_GetMAC() { return gsFSSS_ExportSymKeyMAC;}
	public String FSSS_GetMACKey_Value() { return gsFSSS_ExportSymKeyMAC;}

	public String FSSS_GetExportSymKey() { return gsFSSS_ExportSymkeyCipher; }
	
	public String FSSS_GetExportPriateKey() { return gsFSSS_ExportPrivateKeyCipher; }
	
	public String FSSS_GetExportPublicKey() { return gsFSSS_ExportPublicKeyCipher; }
	
	public int FSSS_GetIFXSigHand() { return giIFXDummySigHandle; }

	public String FSSS_GetIFXSignerInfo() { return gsIFXSignerInfo; }

	public int FSSS_GetUserIDCount() { return iUserIDCount; }
	
	public int FSSS_GetUserIDFieldCount() { return iUserIDFieldCount; }

	public String FSSS_GetUserIDInfo(int nIdx, int nField) { return (strUserIDInfo[nIdx][nField]); }

	public String FSSS_GetSignature() { return gsFSSS_Signature; }
	
	public String FSSS_GetDecryptedData() { return gsDecryptedData; }

	public byte[] FSSS_GetDecryptedDataBin() { return gbDecryptedDataBin; }
	
	public String FSSS_GetEncryptedRandomPlusOne() { return gsFSSS_EncryptedRandomPlusOne; }

	public String FSSS_GetEncryptedRandomPlusTwo() { return gsFSSS_EncryptedRandomPlusTwo; }

	public String FSSS_GetSymCipher() { return gsFSSS_SymCipher; }

	public String FSSS_GetP11DecryptedData() { return gsFSSS_P11DecryptedData; }

	public String FSSS_GetCipher() { return gsFSSS_Cipher; }

	public String FSSS_GetExtraCipher() { return gsFSSS_ExtraCipher; }

	public String FSSS_GetCert() { return gsFSSS_Cert; }

	public String[] FSSS_GetCerts() { return gsFSSS_Certs; }

	public int FSSS_GetCertCount() { return giFSSS_CertCount; }
	
	public String FSSS_GetSerial() { return
			gsFSSS_Serial; }

	public String FSSS_GetSubject() { return gsFSSS_Subject; }

	public String FSSS_GetErrorReference() { return gsFSSS_ErrorReference; }

	public String FSSS_GetErrorSignature() { return gsFSSS_ErrorSignature; }

	public String FSSS_GetOrignalXML() { return gsFSSS_OriginalXML; }

	public int FSSS_GetCountSignature() { return giFSSS_SignCount; }

	public String FSSS_GetContent() { return gsFSSS_Oridata; }
	
	private static String base64_encode(byte[] data) {
		int len = data.length;
		int nsize = (len + 3 - len%3)*4/3;
		nsize = nsize + nsize / BASE64LINE + 2;
		byte[] result = new byte[nsize];
		int i = 0;
		int current;
		int nlen = 0;
		int ch1, ch2, ch3;

		for (current = 0; len > 2; len -= 3) {
			ch1 = (int) (data[current++]) & 0xff;
			result[i++] = light_base64_table[(ch1 >> 2) & 0x3f];
			ch2 = (int) (data[current++]) & 0xff;
			result[i++] = light_base64_table[((ch1 << 4) & 0x3f) + ((ch2 >> 4) & 0x0f)];
			ch3 = (int) (data[current++]) & 0xff;
			result[i++] = light_base64_table[((ch2 << 2) & 0x3f) + ((ch3 >> 6) & 0x3)];
			result[i++] = light_base64_table[ch3 & 0x3f];

			nlen += 4;
			if (nlen == BASE64LINE) {
				result[i++] = 0x0a;
				nlen = 0;
			}
		}

		if (len != 0) {
			ch1 = (int) (data[current++]) & 0xff;
			result[i++] = light_base64_table[(ch1 >> 2) & 0x3f];
			if (len > 1) {
				ch2 = (int) (data[current++]) & 0xff;
				result[i++] = light_base64_table[((ch1 << 4) & 0x3f) + ((ch2 >> 4) & 0x0f)];
				result[i++] = light_base64_table[((ch2 << 2) & 0x3f)];
				result[i++] = light_base64_pad;
			} else {
				result[i++] = light_base64_table[(ch1 << 4) & 0x3f];
				result[i++] = light_base64_pad;
				result[i++] = light_base64_pad;
			}
		}

		result[i++] = 0x0a; // end of line
		return (new String(result, 0, i));
	}

	public static byte[] base64_decode(String encdata) {
		int i, j, k, l, ch1;
		int ch = 0;
		byte[] data = encdata.getBytes();
		byte[] result = new byte[data.length];

		for (i = j = l = 0; i < data.length; i++) {
			ch = (int) (data[i]) & 0xff;
			if (ch == 0x0a || ch == 0x0d) {
				continue;
			} else if (ch == light_base64_pad) {
				break;
			}
			if (ch == ' ')
				ch = '+';
			ch1 = (int) light_reverse_table[ch];

			if (ch1 < 0)
				throw new IllegalArgumentException("Invalid encoded data");

			switch (l % 4) {
			case 0:
				result[j] = (byte) (ch1 << 2);
				break;
			case 1:
				result[j++] |= (byte) (ch1 >> 4);
				result[j] = (byte) ((ch1 & 0x0f) << 4);
				break;
			case 2:
				result[j++] |= (byte) (ch1 >> 2);
				result[j] = (byte) ((ch1 & 0x03) << 6);
				break;
			case 3:
				result[j++] |= (byte) ch1;
				break;
			}
			l++;
		}

		k = j;

		if (ch == light_base64_pad) {
			switch (l % 4) {
			case 0:
			case 1:
				return null;
			default:
				break;
			}
		}

		byte[] rtn = new byte[k];

		System.arraycopy(result, 0, rtn, 0, k);

		return rtn;
	}
	public String passwordHash(String str) throws NoSuchAlgorithmException{
		//SHA1 passwordHash
		if (str == null)
			str = "";
        MessageDigest md = MessageDigest.getInstance( "SHA" );
        String rtn = new String();
        String s1;
        String s4;
        int len;
		byte[] s = md.digest(str.getBytes());
		for ( int i = 0; i < s.length; i++ ) {
			int ch = (int)s[i];
			s1 = Integer.toHexString(ch);
			len = s1.length();
			if ( len == 1 ){
				s4 = "0" ;
				s4 = s4 + s1;
			} else if ( len == 2 ){
				s4= s1;
			} else {
				s4 = s1.substring(len-2,len);
			}

			rtn = rtn + s4;
		}
		return rtn.toUpperCase();
	}	

	public int FSRA2_QueryMBDeskOperation(String sUserKey1, String sKey1, String sLogMsg)
	{
		gsPostMsg = "operation=querymbdeskop"
			+ checkURLValue("admkey1", sUserKey1)
			+ checkURLValue("key1", sKey1)
			+ checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		
		StringTokenizer str;
		if (giCode == 0) {
			try {
				giDeskOpInfoRows = 0;
				giDeskOpInfoCols = 0;
				str = new StringTokenizer(gsSuccessMsg, "|");
				StringTokenizer str2;
				try {
					str2 = new StringTokenizer(str.nextToken().trim(), "\t");
					giDeskOpInfoRows = Integer.parseInt(str2.nextToken().trim());
					giDeskOpInfoCols = Integer.parseInt(str2.nextToken().trim());
				} catch (Exception e) {
					setErrorMsg(6112, gsSuccessMsg, e.toString());
					return giCode;
				}
				String sLst = str.nextToken();
				if ( giDeskOpInfoRows > 0 && giDeskOpInfoCols > 0 ) {
					straDeskOpInfo = new String[giDeskOpInfoRows][giDeskOpInfoCols];
					for ( int i=0 ; i < giDeskOpInfoRows; i++ ) {
						try {
							str2 = new StringTokenizer(sLst, "\t");
							for ( int j=0 ; j < giDeskOpInfoCols; j++ )  straDeskOpInfo[i][j] = str2.nextToken();
							sLst = str.nextToken();
						} catch (NoSuchElementException e) {
						} catch (Exception e) {
						}
					}
				}
			} catch(Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}
	
	public int FSRA2_AdmApplyMBCert(String sUserKey1, String sCertType, String sEmail, String sCN, String sCertReq, String sLogMsg)
	{
		gsPostMsg = "operation=applymbcert"
			+ checkURLValue("admkey1", sUserKey1)
			+ checkURLValue("certtype", sCertType)
			+ checkURLValue("key1", sCN)
			+ checkURLValue("email", sEmail)
			+ checkURLValue("pid", sCN)
			+ checkURLValue("key", sCertReq)
			+ checkURLValue("queue", "false")
			+ checkURLValue("customertype", "7")
			+ checkURLValue("logmsg", sLogMsg);
 		postServlet(gsPostMsg);

		StringTokenizer str=null;
		try {
			if (giCode == 0)
				str = new StringTokenizer(gsSuccessMsg, "\t");
			else if (giCode == 9064 ) {
				str = new StringTokenizer(gsMessage, "\t");
				gsMessage = str.nextToken();
			}

			if ( str != null ) {
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
                if ( str.hasMoreTokens() )
				    gsCert = str.nextToken();
                try {
                    if ( str.hasMoreTokens() )
                        giCertStatus = Integer.parseInt(str.nextToken());
                } catch (Exception e) {}
			}
		} catch (Exception e) {
			setErrorMsg(6112, gsSuccessMsg, e.getMessage());
		}
		return giCode;
	}

	public int FSRA2_AdmRenewMBCert(String sUserKey1, String sCertType, String sEmail, String sCN,
			String sCertReq, String sCertReqSig, String sSerial, String sLogMsg)
	{
		gsPostMsg = "operation=renewmbcert"
			+ checkURLValue("admkey1", sUserKey1)
			+ checkURLValue("certtype", sCertType)
			+ checkURLValue("key1", sCN)
			+ checkURLValue("email", sEmail)
			+ checkURLValue("pid", sCN)
			+ checkURLValue("key", sCertReq)
			+ checkURLValue("certreqsig", sCertReqSig)
			+ checkURLValue("certsn", sSerial)
			+ checkURLValue("logmsg", sLogMsg);
 		postServlet(gsPostMsg);

		StringTokenizer str=null;
		try {
			if (giCode == 0)
				str = new StringTokenizer(gsSuccessMsg, "\t");
			else if (giCode == 9064 ) {
				str = new StringTokenizer(gsMessage, "\t");
				gsMessage = str.nextToken();
			}

			if ( str != null ) {
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
                if ( str.hasMoreTokens() )
				    gsCert = str.nextToken();
                try {
                    if ( str.hasMoreTokens() )
                        giCertStatus = Integer.parseInt(str.nextToken());
                } catch (Exception e) {}
			}
		} catch (Exception e) {
			setErrorMsg(6112, gsSuccessMsg, e.getMessage());
		}
		return giCode;
	}

	public int FSRA2_P1SignToP7(String sCN, String sSerial, byte[] bData, String sP1Sign, int flag, String sLogMsg)
	{
		gsPostMsg = "operation=p1signtop7&base64=1"
			+ checkURLValue("cn", sCN)
			+ checkURLValue("serial", sSerial)
			+ checkURLValue("data", bData)
			+ checkURLValue("p1sign", sP1Sign)
			+ checkURLValue("flag", flag)
			+ checkURLValue("logmsg", sLogMsg);
 		postServlet(gsPostMsg);

		StringTokenizer str;
		if (giCode == 0) {
			try {
				str = new StringTokenizer(gsSuccessMsg, "\t");
				gsFSSS_Signature = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}

	public int FSRA2_P1SignToP7(String sCN, String sSerial, String sData, String sP1Sign, int flag, String sLogMsg)
	{
		gsPostMsg = "operation=p1signtop7&base64=0"
			+ checkURLValue("cn", sCN)
			+ checkURLValue("serial", sSerial)
			+ checkURLValue("data", sData)
			+ checkURLValue("p1sign", sP1Sign)
			+ checkURLValue("flag", flag)
			+ checkURLValue("logmsg", sLogMsg);
 		postServlet(gsPostMsg);

		StringTokenizer str;
		if (giCode == 0) {
			try {
				str = new StringTokenizer(gsSuccessMsg, "\t");
				gsFSSS_Signature = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}	

	public String FSRA2_GetSignature() { 
		return gsFSSS_Signature; 
	}
	
	
	/*
	 * 
	 * FEDI signing and verification
	 * 
	 */

	public int FSSS_FEDISign(String sKey1, String fediKeyName, String fedimsg, String logmsg,  int iFlags) throws UnsupportedEncodingException{
		gsPostMsg = "operation=fedisign"
				+ checkURLValue("key1", sKey1)
				+ checkURLValue("keyname", fediKeyName)
				+ checkURLValue("fedimsg", fedimsg.getBytes())
				+ checkURLValue("logmsg", logmsg)
				+ checkURLValue("flag", iFlags);
		postServlet(gsPostMsg);
		if (giCode == 0)
			gsFSSS_Signature = new String(base64_decode(gsSuccessMsg), "UTF-8");
		return giCode;
	}
	


	public int FSSS_FEDIVerifySign(String sKey1, String keyset, String sFEDIData, String sCert, int iFlag, int iSSFlag, Date vTime)
	{
		gsPostMsg = "operation=fediverifysign"
				+ checkURLValue("key1", sKey1)
				+ checkURLValue("sFEDIData", sFEDIData, "UTF-8")
				+ checkURLValue("keyset", keyset)
				+ checkURLValue("cert", sCert)
				+ checkURLValue("flag", iFlag)
				+ checkURLValue("ssflag", iSSFlag)
				+ checkURLValue("time", timeToString(vTime))
				+ checkURLValue("reqencfield", "sFEDIData,logmsg")
				+ checkURLValue("reqenctype", "UTF-8");
		return FSSS_FEDIVerifyReturn(gsPostMsg);
	}
 }
