package com.fenmedor.ra.taica2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class gathers RA return codes and flag constants, the per-call result fields, and the
 * helpers that open the connection and build "&name=value" request parameters.
 */
public class RAFacade2 implements Serializable
{
    public static final String strVersion = "1.5.11.328";
    public static final int POST_COUNT = 1;

    //---return-------------------------------------
    public static final int RA_RTN_SUCCESS                = 0;
    public static final int RA_RTN_INVALID_USER_OR_PASS   = 9022;
    public static final int RA_RTN_WAIT_FOR_APPLY         = 9025;
    public static final int RA_RTN_INVALID_PRODUCTID      = 9028;
    public static final int RA_RTN_INVALID_CERT_OR_KEYFILE= 9031;
    public static final int RA_RTN_INVALID_STATE          = 9034;
    public static final int RA_RTN_CERT_ALREADY_APPLIED   = 9035;
    public static final int RA_RTN_NO_CERT                = 9036;

    public static final int RA_RTN_ERROR                  = 9020;
    public static final int RA_RTN_ILLEGALE_ARGUMENT      = 9021;
    public static final int RA_RTN_DATABASE_ERROR         = 9023;
    public static final int RA_RTN_CONNECT_CA_ERROR       = 9024;
    public static final int RA_RTN_PERM_DENIED            = 9026;
    public static final int RA_RTN_RA_ALREADY_RUNNING     = 9027;
    public static final int RA_RTN_INVALID_PIN            = 9029;
    public static final int RA_RTN_RA_NOT_START           = 9030;
    public static final int RA_RTN_CRYPTO_FAIL            = 9032;
    public static final int RA_RTN_P11_OPEN_SESSION_FAIL  = 9033;
    public static final int RA_RTN_INVALID_LOCALHOST      = 9036;

    public static final int RA_RTN_OVER_TIME              = 9037;
    public static final int RA_RTN_INVALID_KPID           = 9039;

    public static final int RA_RTN_INVALID_SETTING        = 9040;
    public static final int RA_RTN_INVALID_CERT_STATE     = 9041;
    public static final int RA_RTN_CERT_NOTEXIST          = 9042;

    //QUERYDESKTOP2 appendix
    public static final int RA_RTN_QUERYDESKOP_CERTACCOUNT_NOTEXIST = 9043;
    public static final int RA_RTN_QUERYDESKOP_NO_DATA = 9044;

    public static final int RA_RTN_CERT_STATE_REVOKED     = 9045;
    public static final int RA_RTN_CERT_STATE_SUSPENDED   = 9046;
    public static final int RA_RTN_CERT_STATE_IS_REVOKEING= 9047;
    public static final int RA_RTN_CERT_STATE_IS_SUSPENDING= 9048;
    public static final int RA_RTN_ACCOUNT_DELETED        = 9049;
    public static final int RA_RTN_ACCOUNT_LOCKED         = 9050;
    public static final int RA_RTN_ACCOUNT_NOTEXIST       = 9051;
    public static final int RA_RTN_BACKUP_INVALID_SETTING = 9052;
    public static final int RA_RTN_CA_ERROR               = 9053;
    public static final int RA_RTN_CERTACCOUNT_DUPLICATE_KEY1 = 9054;
    public static final int RA_RTN_DB_NODATA              = 9055;
    public static final int RA_RTN_INVALID_CERT           = 9057;
    public static final int RA_RTN_INVALID_CERTTYPE       = 9058;
    public static final int RA_RTN_PASS_INCORRECT         = 9059;
    public static final int RA_RTN_SN_ERROR               = 9060;
    public static final int RA_RTN_SN_UNALLOWED_IP        = 9061;
    public static final int RA_RTN_USER_NOTLOGIN          = 9062;
    public static final int RA_RTN_VERIFY_PARTERNER_FAIL = 9063;

    public static final String RA_MSG_RA_ALREADY_RUNNING  = "RA already running. ";
    public static final String RA_MSG_INVALID_PRODUCTID   = "Invalid productid. ";
    public static final String RA_MSG_INVALID_PIN         = "Invalid pin. ";
    public static final String RA_MSG_RA_NOT_START        = "RA not start. ";

    //---RAF return-------------------------------------
    public static final int RAF_SUCCESS                 = 0;
    /**
     * RAF codes (6110 and up) describe failures on this side of the connection. The RA_RTN codes
     * (9020 and up) are results reported by the RA.
     */
    public static final int RAF_RTN_ERROR               = 6110;
    public static final int RAF_RTN_NO_DATA             = 6111;
    public static final int RAF_RTN_INVALID_FORMAT      = 6112;
    public static final int RAF_RTN_CONNECT_RA_ERROR    = 6113;

    public static final String RAF_MSG_ERROR               = "RA returns error. ";
    public static final String RAF_MSG_NO_DATA             = "RA returns no data. ";
    public static final String RAF_MSG_INVALID_FORMAT      = "RA returns invalid data/type/format. ";
    public static final String RAF_MSG_CONNECT_RA_ERROR    = "Unable to connect to RA. ";

    public static final int REVOKETYPE_REVOKE = 0;
    public static final int REVOKETYPE_SUSPEND = 1;
    public static final int REVOKETYPE_UNSUSPEND = 2;

    /**
     * The revoke reason values match the X.509 CRL reason codes. Codes 2 and 7 have no constant
     * here.
     */
    public static final int REVOKEREASON_UNSPECIFIED = 0;
    public static final int REVOKEREASON_KEYCOMPROMISE = 1;

    public static final int REVOKEREASON_AFFILIATIONCHANGED = 3;
    public static final int REVOKEREASON_SUPERSEDED = 4;
    public static final int REVOKEREASON_CESSATIONOFOPERATION = 5;
    public static final int REVOKEREASON_CERTIFICATEHOLD = 6;
    public static final int REVOKEREASON_REMOVEFROMCRL = 8;

    public static final int FS_FLAG_CERT_NOATTACH = 0x0100;
    public static final int FS_FLAG_CERT_ATTACHALL= 0x0200;
    public static final int FS_FLAG_VERIFY_CONTENT_ONLY = 0x00;
    public static final int FS_FLAG_VERIFY_CERTCHAIN    = 0x01;
    public static final int FS_FLAG_VERIFY_CRL          = 0x02;
    /**
     * FULL is CERTCHAIN | CRL, that is 0x01 | 0x02 = 0x03. CONTENT_ONLY is the absence of both
     * bits.
     */
    public static final int FS_FLAG_VERIFY_FULL         = 0x03;
    public static final int FS_FLAG_BASE64_ENCODE  = 0x1000;
    public static final int FS_FLAG_BASE64_DECODE  = 0x2000;
    public static final int FS_FLAG_DETACHMSG    = 0x4000;
    public static final int FSSS_FLAG_CHECKDB           = 0x2000;
    public static final int FSSS_FLAG_CHECKOCSP_ALWAYS  = 0x4000;
    public static final int FSSS_FLAG_CHECKOCSP         = 0x8000;
    public static final int FSSS_FLAG_ASCII2EBCDIC      = 0x0200;
    public static final int FSSS_FLAG_EBCDIC2ASCII      = 0x0400;
    public static final int FSSS_FLAG_CHEC_PARTNERCERT  = 0x1000;

    public static final int FS_FLAG_DOHASH       = 0x10000;
    public static final int FS_FLAG_NOHASHOI= 0x20000;

    //keyflag
    public static final int FS_FLAG_PBKDF1= 0x01;
    public static final int FS_FLAG_PBKDF2= 0x02;

    //algorithm
    public static final int FS_ALGOR_DES          = 1;
    public static final int FS_ALGOR_3DES   = 2;
    public static final int FS_ALGOR_IDEA   = 3;
    public static final int FS_ALGOR_RC4    = 4;
    /**
     * Hash IDs restart at 1, so they share values with the cipher IDs above. A value means a hash
     * or a cipher only through the parameter it is passed in.
     */
    public static final int FS_ALGOR_MD5    = 1;
    public static final int FS_ALGOR_SHA1   = 2;

    
    //symkey padding
    public static final int FS_PAD_NOPAD          = 0x04;  //4
    public static final int FS_PAD_ZERO           = 0x08;  //8

    //mode
    public static final int FS_FLAG_MODE_ECB    = 0x10;  //16
    public static final int FS_FLAG_MODE_CBC    = 0x20;  //32
    public static final int FS_FLAG_MODE_CBC_PAD  = 0x40;  //64

    //key usage
    public static final int FS_KU_DIGITAL_SIGNATURE  = 0x80;   // 0x80 = 1000 0000b
    public static final int FS_KU_NON_REPUDIATION  = 0x40;   // 0x40 = 0100 0000b
    // KeyEncipherment
    public static final int FS_KU_KEY_ENCIPHERMENT    = 0x20;   // 0x20 = 0010 0000b
    // DataEncipherment
    public static final int FS_KU_DATA_ENCIPHERMENT    = 0x10;   // 0x10 = 0001 0000b
    // KeyAgreement
    public static final int FS_KU_KEY_AGREEMENT      = 0x08;   // 0x08 = 0000 1000b
    //KeyCertSign
    public static final int FS_KU_KEY_CERT_SIGN      = 0x04;   // 0x04 = 0000 0100b
    //CRLSign
    public static final int FS_KU_CRL_SIGN        = 0x02;  //2
    //EncipherOnly
    public static final int FS_KU_ENCIPHER_ONLY      = 0x01;  //1
    /**
     * decipherOnly is bit 8, the top bit of the second byte, hence 0x8000 rather than continuing
     * below 0x01.
     */
    public static final int FS_KU_DECIPHER_ONLY      = 0x8000; // 0x8000 = 1000 0000 0000 0000b

    //extended key usage
    public static final int FS_XKU_SSL_SERVER_AUTH   = 0x01;  //1
    public static final int FS_XKU_SSL_CLIENT_AUTH   = 0x02;  //2
    public static final int FS_XKU_EMAIL_PROTECTION  = 0x04;  //4
    public static final int FS_XKU_CODE_SIGN      = 0x08;  //8
    public static final int FS_XKU_MS_SGC         = 0x10;  //16
    public static final int FS_XKU_NS_SGC         = 0x20;  //32

    /*for p11*/ //MECHANISM_TYPE
    public static final int FSP11_MD5              = (0x00000100);
    public static final int FSP11_SHA1             = (0x00000101);
    public static final int FSP11_DES_ECB          = (0x00000210);
    public static final int FSP11_DES_CBC          = (0x00000211);
    public static final int FSP11_DES_CBC_PAD      = (0x00000212);
    public static final int FSP11_DES3_ECB         = (0x00000220);
    public static final int FSP11_DES3_CBC         = (0x00000221);
    public static final int FSP11_DES3_CBC_PAD     = (0x00000222);

    public static final String STR_TAB = "\t";
    public static final String STR_LEOF = "\n";

    //media type
    public static final int MEDIA_TYPE_FILEBASED = 0;
    public static final int MEDIA_TYPE_IKEY = 1;
    public static final int MEDIA_TYPE_JAVACARD = 2;

    //FSECK TYPE
    private static final int FSECK_INTERNALFLAG_MSGSIG              = 0xA0;
    private static final int FSECK_INTERNALFLAG_TrnsfSig      = 0xA1;
    private static final int FSECK_INTERNALFLAG_DepSig      = 0xA2;
    private static final int FSECK_INTERNALFLAG_TrnBckSig   = 0xA3;
    private static final int FSECK_INTERNALFLAG_CnclSig           = 0xA4;
    private static final int FSECK_INTERNALFLAG_WdlBkSig    = 0xA5;
    private static final int FSECK_INTERNALFLAG_DiscntSig=0xA6;
    private static final int FSECK_INTERNALFLAG_CnclDiscntSig= 0xA7;
    private static final int FSECK_INTERNALFLAG_PayingBkSig         =0xA8;
    private static final int FSECK_INTERNALFLAG_AcptBkSig         = 0xA9;
    private static final int FSECK_INTERNALFLAG_VisaBkSig         = 0xAA;
    private static final int FSECK_INTERNALFLAG_GrntBkSig          = 0xAB;
    private static final int FSECK_INTERNALFLAG_FIRSTDrwrSig       = 0xAC;
    private static final int FSECK_INTERNALFLAG_CODrwrSig       = 0xAD;
    private static final int FSECK_INTERNALFLAG_COUNTERDrwrSig      = 0xAE;
    private static final int FSECK_INTERNALFLAG_OTHERSIG          = 0xAF;
    private static final int FSECK_INTERNALFLAG_DrwrSig           = 0xB4;
    private static final int FSECK_INTERNALFLAG_AllDrwrSig        = 0xB5;
    private static final int FSECK_INTERNALFLAG_RqBkSig          = 0xB0;
    private static final int FSECK_INTERNALFLAG_RsBkSig          = 0xB1;
    private static final int FSECK_INTERNALFLAG_RqTCHSig        = 0xB2;
    private static final int FSECK_INTERNALFLAG_RsTCHSig        = 0xB3;
    private static final int FSECK_INTERNALFLAG_PrevEndrsSig          =0xB6;
    private static final int FSECK_INTERNALFLAG_RtnBkDSgn           = 0xB7;
    private static final int FSECK_INTERNALFLAG_RtnTCHDSgn          = 0xB8;
    public static final int FSECK_MSG_DepECheckRq      = 1;
    public static final int FSECK_MSG_ECheckEndrsRq1        = 2;
    public static final int FSECK_MSG_ECheckEndrsRq2        = 3;
    public static final int FSECK_MSG_ECheckTxRq            = 4;
    public static final int FSECK_MSG_ECheckSvcRq            = 5;
    public static final int FSECK_MSG_ECheckInqRq1          = 6;
    public static final int FSECK_MSG_ECheckInqRq2         = 7;
    public static final int FSECK_MSG_ECheckNtcRs         = 8;
    public static final int FSECK_MSG_ECheckNtcRq           =9;
    /**
     * For requests 1 to 7 the matching response is the request value plus 15. For example,
     * DepECheckRq 1 pairs with DepECheckRs 16, and ECheckInqRq2 7 with ECheckInqRs2 22.
     */
    public static final int FSECK_MSG_DepECheckRs          = 16;
    public static final int FSECK_MSG_ECheckEndrsRs1       = 17;
    public static final int FSECK_MSG_ECheckEndrsRs2       = 18;
    public static final int FSECK_MSG_ECheckTxRs           = 19;
    public static final int FSECK_MSG_ECheckSvcRs          = 20;
    public static final int FSECK_MSG_ECheckInqRs1         = 21;
    public static final int FSECK_MSG_ECheckInqRs2         = 22;
    public static final int FSECK_SIGNTYPE_FIRSTSIGN=0;
    public static final int FSECK_SIGNTYPE_COSIGN= 1;
    public static final int FSECK_SIGNTYPE_COUNTERSIGN= 2;

    public static final int FSSS_FLAG_CIPHERMODE_PKCS7 = 0x0200;
    public static final int FSSS_FLAG_CIPHERMODE_BINHEX = 0x0400;
    
    

    private int intApplyID = 0;
    private int intSigApplyID = 0;
    private int intEncApplyID = 0;
    private String RA_ADDR = "";
    protected String gsRA_ADDR = "";

    private String gsMessage;
    private String gsSuccessMsg;
    private String gsExceptionMsg;
    private String gsApplyStatus;
    private String gsSigApplyStatus;
    private String gsEncApplyStatus;
    private String gsCaApplyId;
    private String gsSigCaApplyId;
    private String gsEncCaApplyId;
    private String gsCert;
    private String[] gsCerts;
    private String gsSerial;
    private String gsIssuer;
    private String gsNotbefore;
    private String gsNotafter;
    private String gsSubject;
    private String gsCertFinger;
    private String gsCertHash;
    private String gsAuthKey1 = "";

    private int intCertIdInfoRows = 0;
    private int intCertIdInfoCols = 0;
    private String[][] straCertIdInfo = null;

    private int intCertCount = 0; //certs vector size
    private int intFieldCount = 0;
    private String[][] straCertInfo = null;

    private int intExpiringCertCount = 0; //certs vector size
    private int intExpiringFieldCount = 0;
    private String[][] straExpiringCertInfo = null;

    private int giDeskOpInfoRows = 0;
    private int giDeskOpInfoCols = 0;
    private String[][] straDeskOpInfo = null;
    private int giDeskOpValue = 0;

    private int giUserInfoRows = 0;
    private int giUserInfoCols = 0;
    private String[][] straUserInfo = null;

    private int[] giaFSLS_Transid = null;
    private int giFSLS_TransidCount = 0;

    private int iUserIDCount = 0;
    private int iUserIDFieldCount = 0;
    private String[][] strUserIDInfo = null;
    private String gsUserStatus = "";
    private int giUserFailLoginCount = 0;
    private int giUserAllowLoginCount = 0;
    private int giUserMaxLoginCount = 0;

    private String gsFSSS_Cert;
    private String gsFSSS_Cipher;
    private String gsFSSS_ExtraCipher;
    private String gsFSSS_CSR;
    private String gsFSSS_DBP11Pin;

    private String gsFSSS_ExportSymkeyCipher;
    private String gsFSSS_ExportPublicKeyCipher;
    private String gsFSSS_ExportPrivateKeyCipher;

    //for multi cert
    private String[] gsFSSS_Certs;
    private int giFSSS_CertCount;

    private String gsFSSS_Signature;
    private String gsFSSS_Subject;//cn
    private String gsFSSS_Serial;


    private String gsFSSS_OriginalXML;
    private int giFSSS_SignCount;
    private int giFSSS_DrwrSigCount;

    private String gsFSSS_ErrorSignature;
    private String gsFSSS_HEXECKKeyValue;
    private String gsFSSS_ErrorSignatureID;
    private String gsFSSS_NowSignatureID;
    private String[] gsFSSS_NowReferenceURIs;
    private String gsFSSS_NowSigTimeStamp;
    private String gsFSSS_NowSignatureValue;
    private String gsFSSS_ErrorReference;
    private String gsFSSS_Oridata;
    private String gsFSSS_ACK;

    private String gsFSLS_LogTRANSACCT;
    private String gsFSLS_LogREFID;
    private String gsFSLS_LogTYPE;
    private String gsFSLS_LogDATA;
    private String gsFSLS_LogSIGNDATA;
    private String gsFSLS_LogCERTHASH;
    private String gsFSLS_LogTRANSIP;
    private String gsFSLS_LogCLIENTMSG;
    private String gsFSLS_LogTRANSDATE;
    private String gsFSLS_LogCN;
    private String gsFSLS_LogTransID;

    private String gsUserKey1;

    private String gsDecryptedData;
    private byte[] gbDecryptedDataBin;
    private byte [] gbEncryptedDataBin;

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
    private String gsMACKey1;
    private String gsMACKey2;
    private String gsMACKey4;

    private int giIFXDummySigHandle;

    private int giCertStatus;

    private int giSymKeyType;

    private int giMaxID;

    private String gsVirtualCert;

    private String gsSVCS_SessionKeyValue;
    private String gsSVCS_EncryptedData;
    private String gsSVCS_DecryptedData;
    private String gsSVCS_ExportPubKey;
    
    private String gsFISCEFTPOS_GetDESMAC;
    private String gsFISCEFTPOS_ChangeEFTPOSMACKEY;

    private String gsServerResponse;

    private BAFServer baf = null;
    public String gsTest;
    private String gsBody;

    private String gsPostMsg;

    private int giCode = 0;
    static SecureRandom secureRandom;
    

    
    
//---------------------------------------------------------------------------------------
    public RAFacade2()
    {
    }
    public RAFacade2(String url)
    {
        gsRA_ADDR = url;
        // A null address falls back to RA_ADDR, so gsRA_ADDR is never left null by this
        // constructor.
        if(gsRA_ADDR == null)
            gsRA_ADDR = RA_ADDR;
    }
    /**
     * Here gsRA_ADDR stays unset until getURLConnection takes it from the BAFServer.
     */
    public RAFacade2(BAFServer baf)
    {
        this.baf = baf;
    }

    public URLConnection getURLConnection() throws MalformedURLException, IOException, InterruptedIOException, SocketTimeoutException
    {
        URLConnection connection;
        if(baf != null)
        {
            // With a BAFServer the connection and the address both come from it. gsRA_ADDR is
            // overwritten with its last URL, so later messages name the server actually used.
            connection = baf.getURLConnection();
            gsRA_ADDR = baf.getLastURL();
            // A null connection is not thrown. The error is recorded and null is returned, so
            // callers must check the result.
            if(connection == null)
                this.setErrorMsg(RAF_RTN_CONNECT_RA_ERROR, baf.getLastError());
        }
        else
        {
            // A null or malformed gsRA_ADDR fails here with MalformedURLException before any
            // network activity.
            URL url = new URL(gsRA_ADDR);
            int time = 3*60*1000;//3 minutes
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // setDoOutput and setRequestMethod must be set before connect(), because
            // HttpURLConnection rejects these changes once connected.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // Only the connect timeout is set: 3*60*1000 = 180000 ms. No read timeout is set, so a
            // stalled read waits indefinitely.
            con.setConnectTimeout(time);
            // Connecting here makes an unreachable address throw from this method, not from the
            // first write.
            con.connect();
            connection = con;
       }
       return connection;
    }
    private String timeToString(Date vTime)
    {
        // The result is whole Unix seconds, with milliseconds truncated. For example, a Date of
        // 1500 ms gives "1" and null gives "0".
        String sTime = "0";
        if(vTime != null)
            sTime = Long.toString(vTime.getTime()/1000); //millis to senconds
        return sTime;
    }
    protected String checkURLValue(String sURL, int iVar)
    {
         String sVar = Integer.toString(iVar);
        return checkURLValue(sURL, sVar);
    }
    protected String checkURLValue(String sURL, boolean bVar)
    {
        // Booleans always go out as the lowercase literals "true" or "false".
        String sVar = bVar ? "true" : "false";
        return checkURLValue(sURL, sVar);
    }
    protected String checkURLValue(String sURL, byte[] bVar)
    {
        String sVar = "";
        // A null array is sent as an empty value, not omitted.
        if(bVar != null)
            sVar = base64_encode(bVar);
        return checkURLValue(sURL, sVar);
    }
    // With sToEnc set, the value is converted to that charset (zipped when
    // requested) and sent base64-encoded; otherwise it is URL-encoded as is.
    protected String checkURLValue(String sURL, String sVar, String sToEnc)
    {        
        // A non-null sToEnc switches to binary transport. The value leaves this branch only
        // through a return, or through the catch on failure.
        if(sToEnc != null)
        {
            byte[] beData = null;
            String enc = getEncoding(sToEnc);
            try
            {
                // A null sVar throws here. The catch records the error and control falls through
                // to the plain path below, which sends an empty value. Any charset or zip failure
                // likewise falls back to URL-encoding the unconverted text.
                beData = sVar.getBytes(enc);
                if(hasEncoding(sToEnc, "zip") == false)
                    return checkURLValue(sURL, beData);
                //else try zip algorithm
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ZipOutputStream zout = new ZipOutputStream(os);
                zout.setMethod(ZipOutputStream.DEFLATED);
                // The receiver gets a whole zip archive with one deflated entry under this fixed
                // name, not a bare deflate stream.
                ZipEntry entry = new ZipEntry("test enrty");
                zout.putNextEntry(entry);
                DataOutputStream out = new DataOutputStream(zout);
                out.write(beData, 0, beData.length);
                // Closing the data stream also closes the ZipOutputStream, which finishes the
                // archive. The byte array is only a complete zip file after this call, so
                // toByteArray must come after it.
                out.close();
                // Zipped or not, the bytes go through the byte[] overload. They are base64-encoded
                // there and then URL-encoded again by the String path, so '+', '/' and '=' arrive
                // percent-escaped.
                return checkURLValue(sURL, os.toByteArray());
            }
            catch(Exception e)
            {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, sToEnc + " encoding/zip fail !", e.toString());
                beData = null;
            }
        }

        // A null value still produces the parameter, with nothing after '='.
        if(sVar == null)
            sVar = "";
        else
            sVar = URLEncoder.encode(sVar);
        // Every piece starts with '&' so pieces can be concatenated into one query string. For
        // example, checkURLValue("id", 5) gives "&id=5". The name sURL is inserted without
        // encoding, so it must already be URL-safe.
        sVar = "&" + sURL + "=" + sVar;
        return sVar;
    }
    
    protected String checkURLValue(String sURL, String sVar)
    {
        return checkURLValue(sURL, sVar, null);
    }
}
