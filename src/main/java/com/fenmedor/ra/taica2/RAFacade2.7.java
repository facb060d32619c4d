package com.fenmedor.ra.taica2;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.StringTokenizer;

// This file is one section of the RAFacade2 class. It holds the fields and the public
// FSSS_* methods that build a request string, post it, and read back the result.
// Members from the other sections that this code calls:
//   private String timeToString(Date vTime)
//   protected String checkURLValue(String sURL, int iVar)
//   protected String checkURLValue(String sURL, boolean bVar)
//   protected String checkURLValue(String sURL, byte[] bVar)
//   protected String checkURLValue(String sURL, String sVar, String sToEnc)
//   protected String checkURLValue(String sURL, String sVar)
//   private void setErrorMsg(int iCode, String sLine, String sException)
//   private void setErrorMsg(int iCode, String sLine)
//   protected void postServlet(String msg)
//   protected void postServlet(String msg, String strenc)
//   private int FSSS_VerifyReturn(String msg, boolean rtn)
//   public static byte[] base64_decode(String encdata)
public class RAFacade2 implements Serializable 
{
    // for return Status
    private String gsMessage;
    private String gsSuccessMsg;
    private String gsExceptionMsg;
    

    // FSSS_QueryUserID strUserIDInfo

    private int iUserIDCount = 0;
    private int iUserIDFieldCount = 0;
    /**
     * Rows by fields, filled by FSSS_QueryUserID. It stays null until a query reply parses far
     * enough to build a table.
     */
    private String[][] strUserIDInfo = null;
    
    //FSSS_FetchCert
    private String gsFSSS_Cert;
    
    //Secure Seal Specifics
    private String gsFSSS_Cipher;
    private String gsFSSS_ExtraCipher;
      
    private String[] gsFSSS_Certs;
    /**
     * The count as reported by the server. It can differ from gsFSSS_Certs.length.
     */
    private int giFSSS_CertCount;
    
    

    private String gsFSSS_Signature;
    private String gsFSSS_Subject;
    private String gsFSSS_Serial;

    
    private String gsFSSS_OriginalXML;
    private int    giFSSS_SignCount;

    private String gsFSSS_ErrorSignature;
    private String gsFSSS_ErrorReference;

    //for decrypted data
    private String gsDecryptedData;
    private byte[] gbDecryptedDataBin;

    /**
     * The last request string built by any method. It is overwritten on each call, so the object
     * serves one request at a time.
     */
    private String gsPostMsg;
    /**
     * Outcome of the last post, 0 for success. Every public method returns it.
     */
    private int giCode;


    /**
     * Static, so it is shared by every instance and is not written when the object is serialized.
     */
    static SecureRandom random=new SecureRandom();
 
    
 	
	
     public int FSSS_Decrypt(String sKey1, String sKeysetName, String sCipher, int iCipherType, int iFlags)
    {
        String sBase64 = "0";
        gsPostMsg = "operation=decryptex&base64=" + sBase64 +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("cipher", sCipher) +
            checkURLValue("rtnciphertype", iCipherType) +
            checkURLValue("flag", iFlags);
        postServlet(gsPostMsg);

        // Result fields change only when giCode is 0. A failed call leaves the value from the last
        // successful one.
        if (giCode == 0)
            gsDecryptedData = gsSuccessMsg;

        return giCode;
    }

    public int FSSS_DecryptBin(String sKey1, String sKeysetName, String sCipher, int iCipherType, int iFlags)
    {
        gsPostMsg = "operation=decryptex&base64=1" +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("cipher", sCipher) +
            checkURLValue("rtnciphertype", iCipherType) +
            checkURLValue("flag", iFlags);
        postServlet(gsPostMsg);

        if (giCode == 0)
            gbDecryptedDataBin = base64_decode(gsSuccessMsg);
        return giCode;        
    }  
    
    public int FSSS_EncryptbyPass(String sPass, byte[] bData)
    {
    		// Byte data goes with base64=1 and String data with 0, as in FSSS_PureSign and
    		// FSSS_VerifyByUserID.
    		String sBase64 = "1";
	        gsPostMsg = "operation=encryptbypass&base64=" + sBase64 +
	            checkURLValue("pass", sPass) +
	            checkURLValue("data", bData); 
	        postServlet(gsPostMsg);
	
	        if (giCode == 0)
	            gsFSSS_Cipher = gsSuccessMsg;
	
	        return giCode;
    }
    
    public int FSSS_EncryptbyPass(String sPass, String sData)
    {
    		String sBase64 = "0";
	        gsPostMsg = "operation=encryptbypass&base64=" + sBase64 +
	            checkURLValue("pass", sPass) +
	            checkURLValue("data", sData); 
	        postServlet(gsPostMsg);
	
	        if (giCode == 0)
	            gsFSSS_Cipher = gsSuccessMsg;
	
	        return giCode;
    }    
    
    public int FSSS_DecryptbyPass(String sPass, byte[] bEData)
    {
    		String sBase64 = "0";
	        gsPostMsg = "operation=decryptbypass&decbase64=" + sBase64 +
	            checkURLValue("pass", sPass) +
	            checkURLValue("edata", bEData); 
	        postServlet(gsPostMsg);
	
	        if (giCode == 0)
	        		gsDecryptedData = gsSuccessMsg;
	
	        return giCode;
    }

    public int FSSS_DecryptbyPass(String sPass, String sEData)
    {
    		String sBase64 = "1";
	        gsPostMsg = "operation=decryptbypass&decbase64=" + sBase64 +
	            checkURLValue("pass", sPass) +
	            checkURLValue("edata", sEData); 
	        postServlet(gsPostMsg);
	
	        if (giCode == 0)
	            gsDecryptedData = gsSuccessMsg;
	
	        return giCode;
    }    
    public int FSSS_IFXSign(String sKey1, String sKeysetName, String sXMLData, String sID, String sSignIDs, int iFlags)
    {
        // The shorter overloads send an empty logmsg.
        return FSSS_IFXSign(sKey1, sKeysetName, sXMLData, sID, sSignIDs, iFlags, "");
    }

    public int FSSS_IFXSign(String sKey1, String sKeysetName, String sXMLData, String sID, String sSignIDs, int iFlags, String sLogMsg)
    {
        // The XML is encoded as UTF-8, reqencfield and reqenctype name that field and its charset,
        // and the post uses the same charset. These settings go together.
        gsPostMsg = "operation=ifxsign" +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("rtnencoding", "utf-8") +
            checkURLValue("xml", sXMLData, "utf-8") +
            checkURLValue("reqencfield", "xml") + 
            checkURLValue("reqenctype", "utf-8") +
            checkURLValue("id", sID) +
            checkURLValue("signedids", sSignIDs) +
            checkURLValue("flag", iFlags) + 
            checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg, "utf-8");

        if (giCode == 0)
            gsFSSS_Signature = gsSuccessMsg;

        return giCode;
    }

    // Posts the request and splits the tab-separated reply; with rtn set, a successful
    // reply also carries subject, serial and certificate
    private int FSSS_IFXVerifyReturn(String msg, boolean rtn)
    {
         postServlet(gsPostMsg, "utf-8");
         
         try
         {
             StringTokenizer st = null;

             // Success replies are read from gsSuccessMsg and error replies from gsMessage. On
             // error the first token replaces gsMessage, and the rest is read in the same order as
             // on success.
             if (giCode == 0)
             {
                 // success
                 st = new StringTokenizer(gsSuccessMsg, "\t");
             }
             else
             {
                 // err
                 st = new StringTokenizer(gsMessage, "\t");
                 gsMessage = st.nextToken();
             }

             // Error signature and reference come first in both cases. StringTokenizer skips empty
             // fields, so an empty one shifts every later value one place.
             gsFSSS_ErrorSignature = st.nextToken();
             gsFSSS_ErrorReference = st.nextToken();

             // Subject, serial and certificate are read only on success and only when rtn was
             // requested. Otherwise they keep their earlier values.
             if (rtn && giCode == 0)
             {
                 gsFSSS_Subject = st.nextToken();
                 gsFSSS_Serial = st.nextToken();
                 gsFSSS_Cert = st.nextToken();
             }



         }
         catch (Exception e)
         {
             // A reply with too few tab-separated fields throws NoSuchElementException, which
             // lands here as code 6112.
             setErrorMsg(6112, gsSuccessMsg, e.getMessage());
         }

        return giCode;
    }


    public int FSSS_IFXVerify(String sKey1, String sKeysetName, String sXMLSign,
            String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional)
    {
        // Sends an empty logmsg.
        return FSSS_IFXVerify(sKey1, sKeysetName, sXMLSign, sSubject, iFlags, iSSFlags, iKeyUsage, vTime, rtnAdditional, "");
    }

    public int FSSS_IFXVerify(String sKey1, String sKeysetName, String sXMLSign,
            String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional, String sLogMsg)
    {
        // As in FSSS_IFXSign, the signature field, reqencfield, reqenctype and the post charset
        // all name UTF-8 together.
        gsPostMsg = "operation=ifxverify" +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("rtnencoding", "utf-8") +
            checkURLValue("signature", sXMLSign, "utf-8") +
            checkURLValue("reqencfield", "signature") + 
            checkURLValue("reqenctype", "utf-8") +
            checkURLValue("subject", sSubject) +
            checkURLValue("flag", iFlags) +
            checkURLValue("ssflag", iSSFlags) +
            checkURLValue("ku", iKeyUsage) +
            checkURLValue("time", timeToString(vTime)) +
            checkURLValue("rtn", rtnAdditional) +
            checkURLValue("logmsg", sLogMsg);

        // rtnAdditional is both sent as rtn and used to decide whether subject, serial and
        // certificate are parsed, so request and parsing stay in step.
        return FSSS_IFXVerifyReturn(gsPostMsg, rtnAdditional);
    }

    //for signature iD
    public int FSSS_IFXVerifyById(String sKey1, String sKeysetName, String sXMLSign,
            String sSignatureId, String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional, String sLogMsg)
    {
        gsPostMsg = "operation=ifxverify" +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("rtnencoding", "utf-8") +
            checkURLValue("signature", sXMLSign, "utf-8") +
            checkURLValue("reqencfield", "signature") + 
            checkURLValue("reqenctype", "utf-8") +
            checkURLValue("sigid", sSignatureId) +
            checkURLValue("subject", sSubject) +
            checkURLValue("flag", iFlags) +
            checkURLValue("ssflag", iSSFlags) +
            checkURLValue("ku", iKeyUsage) +
            checkURLValue("time", timeToString(vTime)) +
            checkURLValue("rtn", rtnAdditional) +
            checkURLValue("logmsg", sLogMsg);

        return FSSS_IFXVerifyReturn(gsPostMsg, rtnAdditional);
    }


    public int FSSS_IFXVerifyByPart(String sKey1, String sKeysetName, String sXMLSign,
            int iPart, String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional)
    {
        // Sends an empty logmsg.
        return FSSS_IFXVerifyByPart(sKey1, sKeysetName, sXMLSign, iPart, sSubject, iFlags, iSSFlags, iKeyUsage, vTime, rtnAdditional, "");        
    }

    public int FSSS_IFXVerifyByPart(String sKey1, String sKeysetName, String sXMLSign,
            int iPart, String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional, String sLogMsg)
    {
        gsPostMsg = "operation=ifxverify" +
            checkURLValue("rtnencoding", "utf-8") +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("signature", sXMLSign, "utf-8") +
            checkURLValue("reqencfield", "signature") +
            checkURLValue("reqenctype", "utf-8") +
            checkURLValue("part", iPart) +
            checkURLValue("subject", sSubject) +
            checkURLValue("flag", iFlags) + 
            checkURLValue("ssflag", iSSFlags) +
            checkURLValue("ku", iKeyUsage) +
            checkURLValue("time", timeToString(vTime)) +
            checkURLValue("rtn", rtnAdditional) +
            checkURLValue("logmsg", sLogMsg);

        return FSSS_IFXVerifyReturn(gsPostMsg, rtnAdditional);
    }



    public int FSSS_XMLCountSignature(String sKey1, String sXMLSign)
    {
        gsPostMsg = "operation=xmlcountsig" + checkURLValue("key1", sKey1) + checkURLValue("xml", sXMLSign);
        postServlet(gsPostMsg);

        // This is reset before giCode is checked, so a failed call or an unparsable reply leaves 0
        // rather than the previous count.
        giFSSS_SignCount = 0;

        if (giCode == 0)
        {
            try
            {
                // trim drops surrounding whitespace such as a trailing newline, which would
                // otherwise make parseInt throw.
                giFSSS_SignCount = Integer.parseInt(gsSuccessMsg.trim());
            }
            catch (NumberFormatException e)
            {
                setErrorMsg(6112, gsSuccessMsg, e.getMessage());
            }
        }

        return giCode;
    }

    public int FSSS_XMLRemoveSignature(String sKey1, String sXMLSign)
    {
        gsPostMsg = "operation=xmlremovesig" +
                checkURLValue("key1", sKey1) +
                checkURLValue("xml", sXMLSign); 
            postServlet(gsPostMsg);

        // Cleared first so a failed call never leaves the XML from an earlier call.
        gsFSSS_OriginalXML = "";

        if (giCode == 0)
        {
            gsFSSS_OriginalXML = gsSuccessMsg;
        }

        return giCode;
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, byte[] bData, int iFlags)
    {
        // Sends an empty logmsg.
        return FSSS_PureSign(sUserKey1, sKeySet, bData, iFlags, "");
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, byte[] bData, int iFlags, String sLogMsg)
    {
        // Byte data is sent with base64=1. The String overload below sends base64=0.
        gsPostMsg = "operation=puresign&base64=1" +
                checkURLValue("key1", sUserKey1) +
                checkURLValue("keyset", sKeySet) +
                checkURLValue("data", bData) +
                checkURLValue("flag", iFlags) +
                checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);

        if (giCode == 0)
        {
            gsFSSS_Signature = gsSuccessMsg;
        }

        return giCode;
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, String sData, int iFlags)
    {
        return FSSS_PureSign(sUserKey1, sKeySet, sData, iFlags, "");
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, String sData, int iFlags, String sLogMsg)
    {
        gsPostMsg = "operation=puresign&base64=0" +
                checkURLValue("key1", sUserKey1) +
                checkURLValue("keyset", sKeySet) +
                checkURLValue("data", sData) +
                checkURLValue("flag", iFlags) + 
                checkURLValue("logmsg", sLogMsg);

        postServlet(gsPostMsg);

        if (giCode == 0)
        {
            gsFSSS_Signature = gsSuccessMsg;
        }

        return giCode;
    }

    

    

    public int FSSS_RegisterUserID(String sKey1, String sAppID, String sUserID, String sEventID, String sSubject, String sIssuer, String sOtherCertInfo)
    {
        gsPostMsg = "operation=registeruserid" +
                checkURLValue("key1", sKey1) +
                checkURLValue("appid", sAppID) +
                checkURLValue("userid", sUserID) +
                checkURLValue("eventid", sEventID) +
                checkURLValue("subject", sSubject) +
                checkURLValue("issuer", sIssuer) +
                checkURLValue("othercertinfo", sOtherCertInfo);

        // Only giCode comes back; no reply content is kept.
        postServlet(gsPostMsg);

        return giCode;
    }

    public int FSSS_UpdateUserID(String sKey1, String sAppID, String sUserID, String sEventID, String sSubject, String sIssuer, String sOtherCertInfo)
    {
        gsPostMsg = "operation=updateuserid" +
                checkURLValue("key1", sKey1) +
                checkURLValue("appid", sAppID) +
                checkURLValue("userid", sUserID) +
                checkURLValue("eventid", sEventID) +
                checkURLValue("subject", sSubject) +
                checkURLValue("issuer", sIssuer) +
                checkURLValue("othercertinfo", sOtherCertInfo);

        postServlet(gsPostMsg);

        return giCode;
    }


    public int FSSS_VerifyByUserID(String sKey1, String sKeyname, String sSign, String sData, String sAppID, String sUserID, String sEventID, int flag, int ssflag, Date vTime, int ku, boolean rtn)
    {
        String sBase64 = "0"; //sign string
        gsPostMsg = "operation=verifybyuserid&base64=" + sBase64 +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyname", sKeyname) +
            checkURLValue("signature", sSign) +
            checkURLValue("data", sData) +
            checkURLValue("appid", sAppID) +
            checkURLValue("userid", sUserID) + 
            checkURLValue("eventid", sEventID) +
            checkURLValue("flag", flag) +
            checkURLValue("ssflag", ssflag) +
            checkURLValue("time", timeToString(vTime)) +
            checkURLValue("ku", ku) +
            checkURLValue("rtn", rtn);

        // FSSS_VerifyReturn posts the request and reads the reply, with rtn passed on.
        return FSSS_VerifyReturn(gsPostMsg, rtn);
    }
    
    public int FSSS_VerifyByUserID(String sKey1, String sKeyname, String sSign, byte[] bData, String sAppID, String sUserID, String sEventID, int flag, int ssflag, Date vTime, int ku, boolean rtn)
    {
        String sBase64 = "1"; //binary
        gsPostMsg = "operation=verifybyuserid&base64=" + sBase64 +
	        checkURLValue("key1", sKey1) +
	        checkURLValue("keyname", sKeyname) +
	        checkURLValue("signature", sSign) +
	        checkURLValue("data", bData) +
	        checkURLValue("appid", sAppID) +
	        checkURLValue("userid", sUserID) + 
	        checkURLValue("eventid", sEventID) +
	        checkURLValue("flag", flag) +
	        checkURLValue("ssflag", ssflag) +
	        checkURLValue("time", timeToString(vTime)) +
	        checkURLValue("ku", ku) +
	        checkURLValue("rtn", rtn);
        
        return FSSS_VerifyReturn(gsPostMsg, rtn);       
    }

    public int FSSS_DeleteUserID(String sKey1, String sAppID, String sUserID, String sEventID, String sSubject, String sIssuer, String sOtherCertInfo)
    {
        gsPostMsg = "operation=deleteuserid" +
                checkURLValue("key1", sKey1) +
                checkURLValue("appid", sAppID) +
                checkURLValue("userid", sUserID) +
                checkURLValue("eventid", sEventID) +
                checkURLValue("subject", sSubject) +
                checkURLValue("issuer", sIssuer) +
                checkURLValue("othercertinfo", sOtherCertInfo);

        postServlet(gsPostMsg);

        return giCode;
    }

    public int FSSS_QueryUserID(String sKey1, String sAppID, String sUserID, String sEventID, String sSubject, String sIssuer, String sOtherCertInfo)
    {
        gsPostMsg = "operation=queryuserid" +
                checkURLValue("key1", sKey1) +
                checkURLValue("appid", sAppID) +
                checkURLValue("userid", sUserID) +
                checkURLValue("eventid", sEventID) +
                checkURLValue("subject", sSubject) +
                checkURLValue("issuer", sIssuer) +
                checkURLValue("othercertinfo", sOtherCertInfo);

        postServlet(gsPostMsg);
        if (giCode == 0)
        {
            String sRowChar = "^";
            String sColChar = "|";
            String sFirstChar = "$";
            String sUserIDInfoList = "";
            iUserIDFieldCount = 0;
            iUserIDCount = 0;
            try
            {
                // The reply has the form "count$fields$rows". Rows are split by "^" and columns by
                // "|", so "2$3$a|b|c^d|e|f" gives a 2 by 3 table. StringTokenizer drops empty
                // tokens, so "a||c" yields two columns and c lands in column 1.
                StringTokenizer str = new StringTokenizer(gsSuccessMsg, sFirstChar);
                // row count, then field count, then the rows
                iUserIDCount = Integer.parseInt(str.nextToken());
                iUserIDFieldCount = Integer.parseInt(str.nextToken());
                // Even with a count of 0 the reply needs a third token. Without it nextToken
                // throws and the call goes to setErrorMsg with code 6112.
                sUserIDInfoList = str.nextToken();
                // The old table is replaced before the rows are read. A reply with fewer rows than
                // its count leaves a partly filled table when the exception reaches the outer
                // catch.
                strUserIDInfo = new String[iUserIDCount][iUserIDFieldCount];
                StringTokenizer lstRow = new StringTokenizer(sUserIDInfoList, sRowChar);
                for (int i = 0; i < iUserIDCount; i++)
                {
                    StringTokenizer lstCol = new StringTokenizer(lstRow.nextToken(), sColChar);
                    for (int j = 0; j < iUserIDFieldCount; j++)
                    {
                        try
                        {
                            // A row with fewer columns than the field count fills the rest with ""
                            // instead of failing the whole query.
                            strUserIDInfo[i][j] = lstCol.nextToken();
                        }
                        catch (Exception e)
                        {
                            strUserIDInfo[i][j] = "";
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any parse failure, such as a non-numeric count or a missing row, is reported as
                // 6112 with the raw reply.
                gsExceptionMsg = e.toString();
                setErrorMsg(6112, gsSuccessMsg);
            }
      }
      return giCode;
    }

    private int FSSS_FetchCertReturn(String msg)
    {
         postServlet(msg);

         if (giCode == 0)
         {
             try
             {
                 StringTokenizer st;
                 st = new StringTokenizer(gsSuccessMsg, "\t");

                 // The reply is "count\tcerts", with certificates joined by "|". For example
                 // "2\tA|B" sets the count to 2 and gsFSSS_Certs to {"A", "B"}.
                 giFSSS_CertCount = Integer.parseInt(st.nextToken());

                 gsFSSS_Cert = st.nextToken();

                 st = new StringTokenizer(gsFSSS_Cert, "|");

                 // The array size comes from the number of pieces, not from giFSSS_CertCount, so
                 // the two can differ when the reply disagrees with itself.
                 int iLen = st.countTokens();

                 gsFSSS_Certs = new String[iLen];

                 for (int i = 0; i < iLen; i++)
                 {
                     gsFSSS_Certs[i] = st.nextToken();
                     gsFSSS_Cert = gsFSSS_Cert + gsFSSS_Certs[i] + "\n\n";
                 }
             }
             catch (Exception e)
             {
                 // Any parse failure, such as a non-numeric count or a missing tab, is reported as
                 // 6112.
                 setErrorMsg(6112, e.getMessage(), e.toString());
             }
        }

        return giCode;
    }

    public int FSSS_FetchCert(String CertName, String sLogMsg)
    {
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("certname", CertName) +
            checkURLValue("logmsg", sLogMsg);

        return FSSS_FetchCertReturn(gsPostMsg);

    }

    public int FSSS_FetchCertByCerthash(String CertHash, String sLogMsg)
    {
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("certhash", CertHash) +
            checkURLValue("logmsg", sLogMsg);

        return FSSS_FetchCertReturn(gsPostMsg);

    }

    public int FSSS_FetchCertEx(String sCertName, int iCerttype, String sLogMsg)
    {
        gsPostMsg = "operation=ssfetchcert" +
                checkURLValue("certname", sCertName) +
                checkURLValue("certtype", iCerttype) +
                checkURLValue("logmsg", sLogMsg);
        return FSSS_FetchCertReturn(gsPostMsg);
    }

    public int FSSS_FetchCertBySerial(String sSerial, String sLogMsg)
    {
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("serial", sSerial) +
            checkURLValue("logmsg", sLogMsg);
        return FSSS_FetchCertReturn(gsPostMsg);
    }

    public int FSSS_FetchCertByCertid(int iCertid, String sLogMsg)
    {
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("certid", iCertid) +
            checkURLValue("logmsg", sLogMsg);
        return FSSS_FetchCertReturn(gsPostMsg);
    }

    @Deprecated
    public int FSSS_DecryptAndReEncrypt(String skey1, String sDecryptingKeyName, byte[] sDecryptingIV,
        int iDecryptingFlag, int ihash, String sEncryptingKeyName, byte[] sEncryptingIV,
        int iEncryptingFlag, String strData, int iflags)
    {
        String sBase64 = "0";
        // A fresh random value goes into every request, so repeated calls with the same arguments
        // post different strings.
        gsPostMsg = "operation=decryptandreencrypt&base64=" + sBase64 +
            checkURLValue("key1", skey1) +
            checkURLValue("skey1", skey1) +
            checkURLValue("sDecryptingKeyName", sDecryptingKeyName) +
            checkURLValue("sDecryptingIV", sDecryptingIV) +
            checkURLValue("iDecryptingFlag", iDecryptingFlag) +
            checkURLValue("ihash", ihash) +
            checkURLValue("sEncryptingKeyName", sEncryptingKeyName) +
            checkURLValue("sEncryptingIV", sEncryptingIV) +
            checkURLValue("iEncryptingFlag", iEncryptingFlag) +
            checkURLValue("strData", strData) +
            checkURLValue("iflags", iflags) +
            checkURLValue ("randomnumber",random.nextInt());
        postServlet(gsPostMsg);

        if (giCode == 0 )
        {
            // The reply holds the cipher and an optional second tab-separated value. When that
            // value is absent, gsFSSS_ExtraCipher is set to "" rather than keeping one from an
            // earlier call.
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();
            if (st.hasMoreTokens())
                gsFSSS_ExtraCipher = st.nextToken();
            else
                gsFSSS_ExtraCipher = "";
        }
        return giCode;
    }

    
}
