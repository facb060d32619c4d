/*
 * Client for a remote certificate and signing service: each public call builds a form-encoded body
 * ("operation=..." followed by "&name=value" pairs from checkURLValue), sends it as an HTTP POST
 * through postServlet, and stores the reply in instance fields that callers read afterwards with
 * the matching getter. The connection comes from getURLConnection, either from a BAFServer or
 * opened directly on gsRA_ADDR. postServlet_Kernel splits every reply into a numeric code (giCode,
 * 0 for success), a message (gsMessage) and a data part (gsSuccessMsg), and each calling method
 * then parses that data in its own tab-, newline-, '|' or '$'-separated layout. Every request
 * first wipes most result fields, and all methods share one set of fields, so an instance holds
 * the result of one request at a time and a getter must be read before the next call. A private
 * Base64 codec and a SHA-1 hex helper sit alongside the request methods.
 */
package com.fenmedor.ra.taica2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The class is Serializable, but the SecureRandom and the Base64 tables are static and are not
 * written; the request text, the results and a non-null baf reference are. Serializing an instance
 * therefore succeeds only when baf is null or refers to an object that is itself serializable.
 */
public class RAFacade2 implements Serializable
{
    /**
     * FSRA2_GetVersion returns this text. setErrorMsg repeats the same version as a literal inside
     * its invalid-format message, so a version change must be made in both places.
     */
    public static final String strVersion = "1.5.11.328";
    /**
     * Upper bound on attempts in postServlet. With the value 1 a request is sent exactly once, and
     * a connection failure (6113) is reported at once rather than retried.
     */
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

    /**
     * Codes from 9037 upward continue the server numbering. None of them is compared by name
     * anywhere in this class; they exist for callers to test the returned code against.
     */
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

    /**
     * Same wording that setErrorMsg appends for codes 9027 to 9030. setErrorMsg writes its own
     * string literals and does not read these fields, so editing them does not change the
     * generated messages.
     */
    public static final String RA_MSG_RA_ALREADY_RUNNING  = "RA already running. ";
    public static final String RA_MSG_INVALID_PRODUCTID   = "Invalid productid. ";
    public static final String RA_MSG_INVALID_PIN         = "Invalid pin. ";
    public static final String RA_MSG_RA_NOT_START        = "RA not start. ";

    //---RAF return-------------------------------------
    public static final int RAF_SUCCESS                 = 0;
    public static final int RAF_RTN_ERROR               = 6110;
    public static final int RAF_RTN_NO_DATA             = 6111;
    public static final int RAF_RTN_INVALID_FORMAT      = 6112;
    public static final int RAF_RTN_CONNECT_RA_ERROR    = 6113;

    /**
     * Texts matching the client-side codes above. As with the RA_MSG fields, setErrorMsg uses
     * literals instead, and its 6112 text additionally carries the version number.
     */
    public static final String RAF_MSG_ERROR               = "RA returns error. ";
    public static final String RAF_MSG_NO_DATA             = "RA returns no data. ";
    public static final String RAF_MSG_INVALID_FORMAT      = "RA returns invalid data/type/format. ";
    public static final String RAF_MSG_CONNECT_RA_ERROR    = "Unable to connect to RA. ";

    /**
     * Sent as the revoketype parameter: 0 by the revoke methods, 1 by the suspend methods and 2 by
     * the unsuspend methods, all of which use the revokecert or admrevokecert operation.
     */
    public static final int REVOKETYPE_REVOKE = 0;
    public static final int REVOKETYPE_SUSPEND = 1;
    public static final int REVOKETYPE_UNSUSPEND = 2;

    /**
     * Reasons sent as revokereason, numbered like the X.509 CRL reason codes. Suspend always sends
     * 6 and unsuspend always sends 8, while the revoke methods pass the caller's value through;
     * there are no constants for 2 or 7.
     */
    public static final int REVOKEREASON_UNSPECIFIED = 0;
    public static final int REVOKEREASON_KEYCOMPROMISE = 1;

    public static final int REVOKEREASON_AFFILIATIONCHANGED = 3;
    public static final int REVOKEREASON_SUPERSEDED = 4;
    public static final int REVOKEREASON_CESSATIONOFOPERATION = 5;
    public static final int REVOKEREASON_CERTIFICATEHOLD = 6;
    public static final int REVOKEREASON_REMOVEFROMCRL = 8;

    /**
     * Bit flags passed unchanged in the flag parameter. The low bits choose the verification level
     * (FS_FLAG_VERIFY_FULL 0x03 is 0x01 | 0x02) and the higher bits choose certificate attachment,
     * Base64 handling and detached messages, so callers combine them with bitwise OR, for example
     * 0x0100 | 0x03 = 0x0103.
     */
    public static final int FS_FLAG_CERT_NOATTACH = 0x0100;
    public static final int FS_FLAG_CERT_ATTACHALL= 0x0200;
    public static final int FS_FLAG_VERIFY_CONTENT_ONLY = 0x00;
    public static final int FS_FLAG_VERIFY_CERTCHAIN    = 0x01;
    public static final int FS_FLAG_VERIFY_CRL          = 0x02;
    public static final int FS_FLAG_VERIFY_FULL         = 0x03;
    public static final int FS_FLAG_BASE64_ENCODE  = 0x1000;
    public static final int FS_FLAG_BASE64_DECODE  = 0x2000;
    public static final int FS_FLAG_DETACHMSG    = 0x4000;
    /**
     * Flags meant for the ssflag parameter. Some of them reuse bit values of the flag set above
     * (0x2000, 0x4000), so a bit only has meaning together with the parameter it is sent in.
     */
    public static final int FSSS_FLAG_CHECKDB           = 0x2000;
    public static final int FSSS_FLAG_CHECKOCSP_ALWAYS  = 0x4000;
    public static final int FSSS_FLAG_CHECKOCSP         = 0x8000;
    public static final int FSSS_FLAG_ASCII2EBCDIC      = 0x0200;
    public static final int FSSS_FLAG_EBCDIC2ASCII      = 0x0400;
    public static final int FSSS_FLAG_CHEC_PARTNERCERT  = 0x1000;

    /**
     * Bits 16 and 17, above every other flag value defined here, so they can be OR-ed onto the
     * 16-bit flags without overlap; 0x10000 | 0x03 = 0x10003.
     */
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

    /**
     * The same separators that the reply parsers use as string literals: tab between fields and
     * newline between rows of a table.
     */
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
    /**
     * Codes for the typemsg parameter of FSSS_ECKNewMsgSig and FSSS_ECKVerifyMsgSig. Request types
     * run from 1 to 9 and the paired responses from 16 to 22, each response code being its request
     * code plus 15 (1 to 16, 7 to 22).
     */
    public static final int FSECK_MSG_DepECheckRq      = 1;
    public static final int FSECK_MSG_ECheckEndrsRq1        = 2;
    public static final int FSECK_MSG_ECheckEndrsRq2        = 3;
    public static final int FSECK_MSG_ECheckTxRq            = 4;
    public static final int FSECK_MSG_ECheckSvcRq            = 5;
    public static final int FSECK_MSG_ECheckInqRq1          = 6;
    public static final int FSECK_MSG_ECheckInqRq2         = 7;
    public static final int FSECK_MSG_ECheckNtcRs         = 8;
    public static final int FSECK_MSG_ECheckNtcRq           =9;
    public static final int FSECK_MSG_DepECheckRs          = 16;
    public static final int FSECK_MSG_ECheckEndrsRs1       = 17;
    public static final int FSECK_MSG_ECheckEndrsRs2       = 18;
    public static final int FSECK_MSG_ECheckTxRs           = 19;
    public static final int FSECK_MSG_ECheckSvcRs          = 20;
    public static final int FSECK_MSG_ECheckInqRs1         = 21;
    public static final int FSECK_MSG_ECheckInqRs2         = 22;
    /**
     * Values for the signtype parameter of FSSS_ECKNewDrwrSig, FSSS_ECKVerifyDrwrSig and
     * FSSS_ECKCountDrwrSig.
     */
    public static final int FSECK_SIGNTYPE_FIRSTSIGN=0;
    public static final int FSECK_SIGNTYPE_COSIGN= 1;
    public static final int FSECK_SIGNTYPE_COUNTERSIGN= 2;

    public static final int FSSS_FLAG_CIPHERMODE_PKCS7 = 0x0200;
    public static final int FSSS_FLAG_CIPHERMODE_BINHEX = 0x0400;

    /**
     * Apply ids parsed from the latest apply, renew or register reply. The SIG and ENC pair is
     * filled only by the renew-all methods, from a comma pair such as "12,13". All three are reset
     * to 0 before every request.
     */
    private int intApplyID = 0;
    private int intSigApplyID = 0;
    private int intEncApplyID = 0;
    /**
     * Fallback address used by the String constructor when it is given null. It is empty, so such
     * an instance has no usable address and its requests end with 6113 until gsRA_ADDR is set.
     */
    private String RA_ADDR = "";
    /**
     * Address for direct connections. When baf is set, getURLConnection overwrites it with baf's
     * last URL, and setErrorMsg appends it to error messages.
     */
    protected String gsRA_ADDR = "";

    /**
     * Message part of the latest reply. On a non-zero code it also carries the remaining
     * tab-separated fields, which some methods split off into their own fields.
     */
    private String gsMessage;
    /**
     * Data part of a successful reply, that is everything after the second tab; each method parses
     * it in its own layout.
     */
    private String gsSuccessMsg;
    /**
     * Text of the exception behind a client-side error, or "" when there was none.
     */
    private String gsExceptionMsg;
    /**
     * Apply status text and CA apply id from apply, renew and register replies, with separate SIG
     * and ENC copies for the renew-all methods.
     */
    private String gsApplyStatus;
    private String gsSigApplyStatus;
    private String gsEncApplyStatus;
    private String gsCaApplyId;
    private String gsSigCaApplyId;
    private String gsEncCaApplyId;
    /**
     * Certificate text from the FSRA2_FetchCert methods, the first FEDI certificate, or an MB
     * apply or renew reply.
     */
    private String gsCert;
    private String[] gsCerts;
    /**
     * Certificate details from FSRA2_ParseCert and FSRA2_ParseCertByCert, in the order the reply
     * lists them.
     */
    private String gsSerial;
    private String gsIssuer;
    private String gsNotbefore;
    private String gsNotafter;
    private String gsSubject;
    private String gsCertFinger;
    private String gsCertHash;
    /**
     * Whole reply of the latest login. clearParamaterValue does not reset it, so it survives later
     * requests until the next FSRA2_Login empties it.
     */
    private String gsAuthKey1 = "";

    /**
     * Table filled by FSRA2_CheckUserCertOP. The row count comes from the first line of the data,
     * the column count from the number of fields in the first row.
     */
    private int intCertIdInfoRows = 0;
    private int intCertIdInfoCols = 0;
    private String[][] straCertIdInfo = null;

    /**
     * Table filled by the FSRA2_QueryCert family and FSRA2_QueryVirtualCert. intCertCount is also
     * overwritten by the FEDI fetch with its number of certificates, so FSRA2_GetCertCount reports
     * whichever of those ran last.
     */
    private int intCertCount = 0; //certs vector size
    private int intFieldCount = 0;
    private String[][] straCertInfo = null;

    /**
     * Table filled by FSRA2_QueryExpiringCert. It is kept apart from straCertInfo so the two
     * queries do not overwrite each other.
     */
    private int intExpiringCertCount = 0; //certs vector size
    private int intExpiringFieldCount = 0;
    private String[][] straExpiringCertInfo = null;

    /**
     * Table shared by FSRA2_QueryDeskOperation and FSRA2_QueryMBDeskOperation; the sizes come from
     * the reply header, not from counting records.
     */
    private int giDeskOpInfoRows = 0;
    private int giDeskOpInfoCols = 0;
    private String[][] straDeskOpInfo = null;
    /**
     * Single value from FSRA2_GetDeskoperaion. It is not reset before a request, so after a failed
     * call it still holds the previous value.
     */
    private int giDeskOpValue = 0;

    /**
     * Table filled by FSRA2_QueryAcc, with the same layout rules as the certificate table.
     */
    private int giUserInfoRows = 0;
    private int giUserInfoCols = 0;
    private String[][] straUserInfo = null;

    /**
     * Transaction ids from FSLS_FetchTransid; the array length equals the count the reply
     * announced.
     */
    private int[] giaFSLS_Transid = null;
    private int giFSLS_TransidCount = 0;

    /**
     * Table filled by FSSS_QueryUserID, whose reply uses its own '$', '^' and '|' separators.
     */
    private int iUserIDCount = 0;
    private int iUserIDFieldCount = 0;
    private String[][] strUserIDInfo = null;
    /**
     * Login state from FSRA2_CheckUserStatus. The counters are set to -1 before every request and
     * hold real numbers only after that call succeeds.
     */
    private String gsUserStatus = "";
    private int giUserFailLoginCount = 0;
    private int giUserAllowLoginCount = 0;
    private int giUserMaxLoginCount = 0;

    /**
     * Results of the FSSS signing, encryption and key calls; each call writes only the fields its
     * reply carries.
     */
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

    /**
     * Signature text, plus the signer's subject and serial when a verify call is asked to return
     * them.
     */
    private String gsFSSS_Signature;
    private String gsFSSS_Subject;//cn
    private String gsFSSS_Serial;


    /**
     * XML left after FSSS_XMLRemoveSignature, and the counts from FSSS_XMLCountSignature and
     * FSSS_ECKCountDrwrSig.
     */
    private String gsFSSS_OriginalXML;
    private int giFSSS_SignCount;
    private int giFSSS_DrwrSigCount;

    /**
     * Details of the latest IFX or ECK operation: the failing signature id and reference on error,
     * and the current signature id, timestamp, value and reference URIs on success.
     */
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

    /**
     * Fields of one log record from FSLS_FetchLog, plus the transaction id that a verify reply may
     * append.
     */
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

    /**
     * First line of a login or getkey1 reply. It is cleared before every request, so it must be
     * read right after the call that set it.
     */
    private String gsUserKey1;

    /**
     * Plain data as text or bytes from the decrypt calls, and cipher bytes from
     * FSSS_ECKSymEncrypt.
     */
    private String gsDecryptedData;
    private byte[] gbDecryptedDataBin;
    private byte [] gbEncryptedDataBin;

    /**
     * The two key parts and the three MACs from FSSS_ExportAB.
     */
    private String gsFSSS_ExportKeyA;
    private String gsFSSS_ExportKeyB;

    private String gsFSSS_ExportKeyAMAC;
    private String gsFSSS_ExportKeyBMAC;
    private String gsFSSS_ExportSymKeyMAC;

    /**
     * Both tab fields of the FSSS_ImportKeyAndRandom reply.
     */
    private String gsFSSS_EncryptedRandomPlusOne;
    private String gsFSSS_EncryptedRandomPlusTwo;

    private String gsFSSS_P11DecryptedData;

    private String gsFSSS_SymCipher;
    private String gsFSSS_HashVal;

    /**
     * Signer info and signature handle from FSSS_IFXDummySign, and the MAC keys from the POS and
     * FEP key calls.
     */
    private String gsIFXSignerInfo;
    private String gsMACKey1;
    private String gsMACKey2;
    private String gsMACKey4;

    private int giIFXDummySigHandle;

    /**
     * Integer status from the checkcert reply or from the optional fifth field of an MB apply or
     * renew reply.
     */
    private int giCertStatus;

    private int giSymKeyType;

    /**
     * Number parsed by FSRA2_CheckMaxID. It is not reset before a request, so it keeps the last
     * successful value.
     */
    private int giMaxID;

    private String gsVirtualCert;

    /**
     * Results of the SVCS and EFTPOS calls. clearParamaterValue does not reset them, so they keep
     * their last values across unrelated requests.
     */
    private String gsSVCS_SessionKeyValue;
    private String gsSVCS_EncryptedData;
    private String gsSVCS_DecryptedData;
    private String gsSVCS_ExportPubKey;
    
    private String gsFISCEFTPOS_GetDESMAC;
    private String gsFISCEFTPOS_ChangeEFTPOSMACKEY;

    private String gsServerResponse;

    /**
     * When non-null, it supplies every connection and the address to use; when null,
     * getURLConnection opens HTTP connections itself on gsRA_ADDR.
     */
    private BAFServer baf = null;
    public String gsTest;
    /**
     * Raw reply text of the latest request as decoded by postServlet_Kernel; setErrorMsg appends
     * it to error messages.
     */
    private String gsBody;

    /**
     * Body of the latest request. It is not cleared, so FSRA2_GetPostMsg shows exactly what was
     * sent last, including for failed requests.
     */
    private String gsPostMsg;

    /**
     * Status of the latest request: the server's code, or a client-side code from setErrorMsg.
     * Every public request method returns it.
     */
    private int giCode = 0;

//---------------------------------------------------------------------------------------
    public RAFacade2()
    {
    }
    /**
     * Uses url as the address for direct connections; a null url falls back to the empty RA_ADDR.
     */
    public RAFacade2(String url)
    {
        gsRA_ADDR = url;
        if(gsRA_ADDR == null)
            gsRA_ADDR = RA_ADDR;
    }
    /**
     * Hands connection setup to baf. gsRA_ADDR then starts empty and is refreshed from baf each
     * time a connection is made.
     */
    public RAFacade2(BAFServer baf)
    {
        this.baf = baf;
    }

    /**
     * Returns an open connection for one request. With baf, both the connection and the address
     * come from it, and a null connection records 6113 with baf's last error text. Without baf, a
     * POST connection with output enabled is opened directly on gsRA_ADDR.
     */
    public URLConnection getURLConnection() throws MalformedURLException, IOException, InterruptedIOException, SocketTimeoutException
    {
        URLConnection connection;
        if(baf != null)
        {
            connection = baf.getURLConnection();
            gsRA_ADDR = baf.getLastURL();
            // postServlet_Kernel clears the results before it calls this method, so the 6113
            // recorded here is what the caller sees when the connection is null.
            if(connection == null)
                this.setErrorMsg(RAF_RTN_CONNECT_RA_ERROR, baf.getLastError());
        }
        else
        {
            // An empty or malformed address throws MalformedURLException here, a subclass of
            // IOException, which postServlet_Kernel reports as 6113.
            URL url = new URL(gsRA_ADDR);
            // 3 * 60 * 1000 = 180000 ms. Only the connect phase is bounded; no read timeout is
            // set, so a server that accepts the connection but never answers blocks the reading
            // loop.
            int time = 3*60*1000;//3 minutes
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // Output must be enabled before connecting, because the request body is written to
            // this connection afterwards.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setConnectTimeout(time);
            con.connect();
            connection = con;
       }
       return connection;
    }
    /**
     * Converts a Date to whole seconds since the epoch as text, "0" for null. For example, a Date
     * at 1500 ms gives "1", since the integer division drops the fraction.
     */
    private String timeToString(Date vTime)
    {
        String sTime = "0";
        if(vTime != null)
            sTime = Long.toString(vTime.getTime()/1000); //millis to senconds
        return sTime;
    }
    /**
     * Builds "&name=value" for an int in decimal; ("appid", 42) gives "&appid=42".
     */
    protected String checkURLValue(String sName, int iVar)
    {
         String sVar = Integer.toString(iVar);
        return checkURLValue(sName, sVar);
    }
    /**
     * Booleans go out as the words true and false, for example "&queue=true".
     */
    protected String checkURLValue(String sName, boolean bVar)
    {
        String sVar = bVar ? "true" : "false";
        return checkURLValue(sName, sVar);
    }
    /**
     * Bytes go out as Base64 with a newline after every 64 characters and one at the end; the
     * String overload then URL-encodes that text, so newlines become %0A and '+', '/' and '=' are
     * escaped. null is sent as an empty value.
     */
    protected String checkURLValue(String sName, byte[] bVar)
    {
        String sVar = "";
        if(bVar != null)
            sVar = base64_encode(bVar);
        return checkURLValue(sName, sVar);
    }
    // With sToEnc set, the value is converted to that charset (zipped when
    // requested) and sent base64-encoded; otherwise it is URL-encoded as is.
    protected String checkURLValue(String sName, String sVar, String sToEnc)
    {        
        // When sToEnc is given, the successful path returns early with the Base64 form; only a
        // failure falls through to the plain URL encoding below.
        if(sToEnc != null)
        {
            byte[] beData = null;
            // Picks the first entry of the comma list that is not "zip": "utf-8,zip" gives
            // "utf-8", and null gives "big5".
            String enc = getEncoding(sToEnc);
            try
            {
                // A null sVar throws here; the catch records 6112, and the value is then sent as
                // an empty field by the code below.
                beData = sVar.getBytes(enc);
                if(hasEncoding(sToEnc, "zip") == false)
                    return checkURLValue(sName, beData);
                //else try zip algorithm
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Builds a complete zip archive with one deflated entry named "test enrty"; the
                // archive bytes, not the raw text, are what gets Base64-encoded.
                ZipOutputStream zout = new ZipOutputStream(os);
                zout.setMethod(ZipOutputStream.DEFLATED);
                ZipEntry entry = new ZipEntry("test enrty");
                zout.putNextEntry(entry);
                DataOutputStream out = new DataOutputStream(zout);
                out.write(beData, 0, beData.length);
                // Closing the chain finishes the entry and writes the zip directory, so os holds a
                // complete archive only after this call.
                out.close();
                return checkURLValue(sName, os.toByteArray());
            }
            catch(Exception e)
            {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, sToEnc + " encoding/zip fail !", e.toString());
            }
        }

        if(sVar == null)
            sVar = "";
        else
            sVar = URLEncoder.encode(sVar);
        // Every piece starts with '&' so pieces can be concatenated into one query string. For
        // example, checkURLValue("id", 5) gives "&id=5". The name sName is inserted without
        // encoding, so it must already be URL-safe.
        sVar = "&" + sName + "=" + sVar;
        return sVar;
    }
    
    protected String checkURLValue(String sName, String sVar)
    {
        return checkURLValue(sName, sVar, null);
    }

    /**
     * Resets per-request results to "", 0 or null, and the login counters to -1, before each
     * request. The table arrays and their counts, gsAuthKey1, gsCerts, gsFSSS_ExtraCipher,
     * gsFSSS_Oridata, giMaxID, giDeskOpValue, the SVCS and EFTPOS results, gsCRToken and gsPostMsg
     * are not touched here, so they keep their last values.
     */
    private void clearParamaterValue()
	{
		giCode = 0;
		giCertStatus = 0;
		intApplyID = 0;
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
		// -1 marks these counters as unknown until FSRA2_CheckUserStatus parses real values.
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

	/**
	 * Records the exception text first, then builds the message through the two-argument form.
	 */
	private void setErrorMsg( int	iCode,
						            String	sCall,
										String	sExceptionMsg )
	{
		gsExceptionMsg = sExceptionMsg;
		setErrorMsg( iCode, sCall );
	}
	
	/**
	 * Sets giCode and rebuilds gsMessage from a prefix, a fixed text for known codes, and
	 * "[RAServlet]" followed by the caller text and the raw reply. For example, code 6111 with
	 * sCall "" and an empty body gives "[RAFacade2]RA returns no data. [RAServlet]. . " plus the
	 * address suffix.
	 */
	private void setErrorMsg(int iCode, String sCall)
	{
		giCode=iCode;
		gsMessage = "[RAFacade2]";
		switch ( iCode ) {
			case RA_RTN_RA_NOT_START: 
				gsMessage += "RA not start. "; 
				break; 
			case RAF_RTN_ERROR: 
				gsMessage += "RA returns error. "; 
				break; 
			case RAF_RTN_NO_DATA: 
				gsMessage += "RA returns no data. "; 
				break; 
			case RAF_RTN_CONNECT_RA_ERROR: 
				gsMessage += "Unable to connect to RA. "; 
				break; 
			case RA_RTN_RA_ALREADY_RUNNING: 
				gsMessage += "RA already running. "; 
				break; 
			case RA_RTN_INVALID_PRODUCTID: 
				gsMessage += "Invalid productid. "; 
				break; 
			case RA_RTN_INVALID_PIN: 
				gsMessage += "Invalid pin. "; 
				break; 
			case RAF_RTN_INVALID_FORMAT:
				gsMessage += "RA returns invalid data/type/format.  Version: [1.5.11.328]. "; 
				break; 
			// Unknown codes drop the "[RAFacade2]" prefix entirely: code 9022 gives "Error: 9022.
			// " followed by the servlet part.
			default:
				gsMessage = "Error: " + iCode + ". "; 
				break;
		}
		// gsBody is the raw reply, so these messages can be long. It is empty for transport
		// failures, because the reply was never read.
		gsMessage += "[RAServlet]" + ((sCall==null)?"":(sCall + ". ")) + ((gsBody==null)?"":(gsBody + ". "));
		try {
			// Adds the address once. The try absorbs a null gsRA_ADDR, which would make indexOf
			// throw.
			if( gsMessage.indexOf(gsRA_ADDR) < 0 )
				gsMessage += " ADDR:[" + gsRA_ADDR + "].";
		}
		catch(Exception e) {}
	}

	/**
	 * Fallback parser used when the quick split in postServlet_Kernel fails. It drops leading
	 * newlines, then leading tabs, and then needs a numeric code before the first tab. For
	 * example, "\n0\tOK\tX" gives code 0, gsMessage "OK" and gsSuccessMsg "X".
	 */
	private int checkRtnFormat(String content)
	{
		// Newlines are stripped first and tabs second, so input such as "\t\n0\tOK" keeps its
		// newline, fails the number parse and ends as 6112.
		while( content.indexOf("\n") == 0 )
			content = content.substring( content.indexOf("\n") + 1, content.length() );
		while( content.indexOf("\t") == 0 )
			content = content.substring( content.indexOf("\t") + 1, content.length() );

		if( content.length() > 0 && content.indexOf("\t") > 0 )
		{
			String sCode = content.substring( 0, content.indexOf("\t") );
			try {
				giCode = Integer.parseInt(sCode);
				gsMessage = content.substring( content.indexOf("\t") + 1, content.length() );
				gsSuccessMsg = "";
				// Only a success reply is split a second time: "0\tOK\tdata" leaves gsMessage "OK"
				// and gsSuccessMsg "data". For any other code, everything after the code stays in
				// gsMessage.
				if( "0".equals( sCode ) && gsMessage.indexOf("\t") >= 0 )
				{
					gsSuccessMsg = gsMessage.substring( gsMessage.indexOf("\t") + 1, gsMessage.length() );
					gsMessage = gsMessage.substring( 0, gsMessage.indexOf("\t") );
				}
			}
			catch( java.lang.NumberFormatException e )
			{
				setErrorMsg( RAF_RTN_INVALID_FORMAT, content, e.toString() );
			}
		}
		else
			setErrorMsg( RAF_RTN_INVALID_FORMAT, content );
		
		return( giCode );
	}
	
    /**
     * Substring test on the encoding list, so "utf-8,zip" reports true for "zip".
     */
    private boolean hasEncoding(String strenc,String enc)
    {
    	if(strenc==null) return false;
    	if(strenc.indexOf(enc)<0)return false;
    	return true;
    }
    
    /**
     * Returns the first comma-separated entry other than "zip", falling back to big5 when the list
     * is null or holds only "zip".
     */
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
		// With no encoding, the reply is decoded as big5 and is not unzipped.
		postServlet(strin,null);
    }
	
	protected void postServlet(String strin,String strenc)
	{
        // Tries up to POST_COUNT times and stops as soon as an attempt ends with any code other
        // than 6113. Each attempt starts by clearing the previous results.
        for(int i=0;i<POST_COUNT;i++){
        	postServlet_Kernel(strin,strenc);
        	if(giCode!=RAF_RTN_CONNECT_RA_ERROR)
                break;
        }
	}
	/**
	 * Sends one request and fills giCode, gsMessage, gsSuccessMsg and gsBody from the reply.
	 * Transport errors end as 6113 with gsBody empty, an empty reply ends as 6111, and a reply the
	 * quick split cannot handle goes to checkRtnFormat.
	 */
	protected void postServlet_Kernel(String strin,String strenc)
	{
		PrintWriter post;
		InputStream in;
		java.io.ByteArrayOutputStream os;
		int len;
		// 40960-byte read buffer; replies of any length are accumulated in os.
		byte[] buf = new byte[40960];
		URLConnection connection;
		String str="";
        // Every request first wipes the previous results, so read them before the next call.
        clearParamaterValue();
        try {
        	connection=getURLConnection();
        	if(connection == null)
        		return;
        	// The request body is always written as Big5, whatever strenc says; strenc only
        	// controls how the reply is read. The body is already ASCII at this point, because
        	// checkURLValue has URL-escaped or Base64-encoded every value.
        	post = new PrintWriter( new OutputStreamWriter( connection.getOutputStream(), "Big5" ) );
        	post.write(strin);
        	// Closing the writer flushes the body; reading the input stream afterwards receives
        	// the reply.
        	post.close();
			os = new java.io.ByteArrayOutputStream();
			// With "zip" in strenc, the reply is treated as a zip archive and only its first entry
			// is read.
			if(!hasEncoding(strenc,"zip"))
				in = connection.getInputStream();
			else{
				java.util.zip.ZipInputStream zin=new java.util.zip.ZipInputStream(
                      connection.getInputStream()
				);
				zin.getNextEntry();
				in=new java.io.DataInputStream(zin);
			}
			while ((len = in.read(buf, 0, buf.length))!= -1){
				// A zero-length read is skipped; only -1 ends the loop.
				if(len ==  0) continue;
				os.write(buf, 0, len);
			}
			byte[] rtn=os.toByteArray();
			// Decodes with the first non-zip entry of strenc, or big5 when strenc is null.
			String enc = getEncoding(strenc);
			str=new String(rtn,enc);
        }
		catch ( java.net.SocketTimeoutException ste ) {
			ste.printStackTrace();
			setErrorMsg( RAF_RTN_CONNECT_RA_ERROR, ste.getMessage(), ste.toString() );
        	return;
		}
		catch ( java.io.InterruptedIOException iioe ) {
			iioe.printStackTrace();
			setErrorMsg( RAF_RTN_CONNECT_RA_ERROR, iioe.getMessage(), iioe.toString() );
        	return;
		}
		catch (java.io.IOException ioe) {
			ioe.printStackTrace();
			setErrorMsg( RAF_RTN_CONNECT_RA_ERROR, ioe.getMessage(), ioe.toString() );
        	return;
		}
		// Stored before parsing, so that setErrorMsg can append the raw reply to any error raised
		// below.
		gsBody = str;
	
		// response layout: code \t message \t data
		try{
        	if( str.length() < 1 ){
        		setErrorMsg( RAF_RTN_NO_DATA, "" );
        		return;
        	}
			// Quick split: "0\tOK\tA\tB" gives code 0, gsMessage "OK" and gsSuccessMsg "A\tB",
			// while "9022\tbad\tx" gives gsMessage "bad\tx". A reply with fewer than two tabs
			// throws from substring and is parsed again by checkRtnFormat.
			String rest = str;
			String sCode = rest.substring( 0, rest.indexOf("\t") );
			rest = rest.substring( rest.indexOf("\t") + 1, rest.length() );
			gsMessage = rest.substring( 0, rest.indexOf("\t") );
			if( sCode.equals("0") )
				gsSuccessMsg = rest.substring( rest.indexOf("\t") + 1, rest.length() );
			else
				gsMessage += "\t" + rest.substring( rest.indexOf("\t") + 1, rest.length() );
			// The code is parsed last, so a non-numeric code leaves gsMessage and gsSuccessMsg set
			// from this split until checkRtnFormat rewrites them.
			giCode = Integer.parseInt(sCode);
		}
		catch(Exception e)   {
			gsExceptionMsg = e.getMessage();
			checkRtnFormat(str);
		}
	}

	/**
	 * Request with no parameters; only the status code is kept.
	 */
	public int FSRA2_ReloadUserInfo()
 	{
		gsPostMsg = "operation=reloaduserinfo";
		postServlet(gsPostMsg);
		return giCode;
	}

	
	/**
	 * Returns the first tab field of the success data, or "" on any failure; the status is
	 * available through FSRA2_GetErrorCode.
	 */
	public String FSRA2_GetLicense()
 	{
		gsPostMsg = "operation=license";
		postServlet(gsPostMsg);
		String sLicense = "";
		if( giCode == 0 ) {
			try {
				StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );
				sLicense = str.nextToken();
			}
			catch ( Exception e ) {
				setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
			}
		}
		return sLicense;
	}

	/**
	 * Same as the full form with an empty customer type.
	 */
	public int FSRA2_ApplyCert( String		sUserKey1,
		                        String		sCertType,
								String		sEmail,
		                        String		sCN,
								String 		sCertReq,
								boolean		bQueue,
								String		sLogMsg )
	{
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
		// The parameter names are the server's: the CN goes out as pid and the certificate request
		// as key.
		gsPostMsg	= "operation=applycert" + checkURLValue("key1", sUserKey1)
										+ checkURLValue("queue", bQueue)
										+ checkURLValue("certtype", sCertType)
										+ checkURLValue("email", sEmail)
										+ checkURLValue("pid", sCN)
										+ checkURLValue("key", sCertReq)
										+ checkURLValue("customertype", sCustomerType)
                                        + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);

		if( giCode == 0 ) {
			// A queued request returns the apply id and status; a direct one also returns the CA
			// apply id, so the expected field count depends on bQueue. A missing field or a
			// non-numeric id turns the result into 6112.
			if( bQueue ) {
				try {
					StringTokenizer str = new StringTokenizer( gsSuccessMsg, "\t" );

					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				}
				catch ( Exception e ) {
					setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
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
					setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
				}
			}
		}
		return giCode;
	}
	
	/**
	 * The reply holds the apply id, the status and the CA apply id, in that order.
	 */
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
				setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
			}
		}
		return giCode;
	}
	
	/**
	 * Sends revoketype 0 with the caller's reason code; only the status code is kept.
	 */
	public int FSRA2_RevokeCert( String		sUserKey1,
		                         int		nApplyID,
		                         int		nRevokeReason,
		                         String		sRevokeMemo,
		                         String		sLogMsg)
	{
		gsPostMsg	= "operation=revokecert" + checkURLValue("key1", sUserKey1)
										+ checkURLValue("appid", nApplyID)
										+ checkURLValue("revoketype", REVOKETYPE_REVOKE)
										+ checkURLValue("revokereason", nRevokeReason)
										+ checkURLValue("revokemsg", sRevokeMemo)
                                        + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		return giCode;
	}

	/**
	 * An extension returns the same three fields as an apply: apply id, status and CA apply id.
	 */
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
				setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
			}
		}
		return giCode;
	}

	/**
	 * Sends a new certificate request for an existing apply id and always expects three fields
	 * back, whatever the queue setting on the server.
	 */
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
					setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
				}
			}
			return giCode;
		}

	
	/**
	 * Like FSRA2_RenewCert, but with a queue choice; a queued renewal returns two fields and a
	 * direct one three.
	 */
	public int FSRA2_RenewCertEx( String		sUserKey1,
		                        int			nApplyID,
		                        String		sEmail,
								String 		sCertReq,
								boolean		bQueue,
                                String		sLogMsg )
	{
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
					setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
				}
			}
			return giCode;
	}

	/**
	 * Delegates with an empty customer type.
	 */
	public int FSRA2_RenewCertEx3( String		sUserKey1,
			                        int			nApplyID,
			                        String		sEmail,
							   String 		sCertReq,
							   boolean		bQueue,
			                        String		sCertReqSig,
							   String		sLogMsg )
	{
		return FSRA2_RenewCertEx3( sUserKey1, nApplyID, sEmail, sCertReq, bQueue, sCertReqSig, "", sLogMsg );
	}
	/**
	 * Adds the request signature and customer type to the renewcert3 request; the reply split
	 * follows bQueue as in FSRA2_RenewCertEx.
	 */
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
					setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage() );
				}
			}
			return giCode;
	}

	/**
	 * Adds the certificate type to the renewcert5 request. The reply split follows bQueue; a
	 * shortfall gives 6112.
	 */
	public int FSRA2_RenewCertEx5(String sUserKey1, int nApplyID, String sEmail, String sCertReq, boolean bQueue, String sCertReqSig, String sCertType, String sCustomerType, String sLogMsg)

	{
		gsPostMsg = "operation=renewcert5" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("email", sEmail) + checkURLValue("key", sCertReq)
				+ checkURLValue("queue", bQueue) + checkURLValue("certreqsig", sCertReqSig) + checkURLValue("certtype", sCertType) + checkURLValue("customertype", sCustomerType) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				if (bQueue) {
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");

					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();

				} else {
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();

				}
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	/**
	 * Renews a signing and an encryption certificate in one request; every reply field carries
	 * both values as "sig,enc", for example "12,13\tOK,OK\tca1,ca2".
	 */
	public int FSRA2_RenewAllCert(String sUserKey1, int nSIGApplyID, int nENCApplyID, String sEmail, String sSIGCertReq, String sENCCertReq, boolean bQueue, String sSIGCertReqSig,
			String sENCCertReqSig, String sSIGCertType, String sENCCertType, String sCustomerType, String sLogMsg) {

		gsPostMsg = "operation=renewallcert" + checkURLValue("key1", sUserKey1) + checkURLValue("sigappid", nSIGApplyID) + checkURLValue("encappid", nENCApplyID)
				+ checkURLValue("email", sEmail) + checkURLValue("sigkey", sSIGCertReq) + checkURLValue("enckey", sENCCertReq) + checkURLValue("queue", bQueue) +

				checkURLValue("sigcertreqsig", sSIGCertReqSig) + checkURLValue("enccertreqsig", sENCCertReqSig)

				+ checkURLValue("sigcerttype", sSIGCertType) + checkURLValue("enccerttype", sENCCertType) + checkURLValue("customertype", sCustomerType) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0) {
			try {
				if (bQueue) {
					// 非同步申請
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");

					String tmpApplyID;
					String tmpApplyStatus;
					tmpApplyID = str.nextToken();
					tmpApplyStatus = str.nextToken();
					try {
						// The comma must come after position 0. "12,13" sets 12 and 13, while a
						// value with no comma or with a non-number leaves both ids at 0 and does
						// not change the code.
						int idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					// Statuses are split the same way; a status without a comma leaves both at "".
					try {
						int idx0 = tmpApplyStatus.indexOf(",");
						if (idx0 > 0) {
							gsSigApplyStatus = tmpApplyStatus.substring(0, idx0);
							gsEncApplyStatus = tmpApplyStatus.substring(idx0 + 1, tmpApplyStatus.length());
						}
					} catch (Exception e) {
					}
				} else {
					// 同步申請
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					String tmpApplyID;
					String tmpApplyStatus;
					String tmpCaApplyId;
					// A direct renewal returns a third field, the two CA apply ids; a missing
					// field throws here and becomes 6112 in the outer catch.
					tmpApplyID = str.nextToken();
					tmpApplyStatus = str.nextToken();
					tmpCaApplyId = str.nextToken();

					try {
						int idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = tmpApplyStatus.indexOf(",");
						if (idx0 > 0) {
							gsSigApplyStatus = tmpApplyStatus.substring(0, idx0);
							gsEncApplyStatus = tmpApplyStatus.substring(idx0 + 1, tmpApplyStatus.length());
						}
					} catch (Exception e) {
					}

					// CA apply ids are kept as text, so no number check is made on them.
					try {
						int idx0 = tmpCaApplyId.indexOf(",");
						if (idx0 > 0) {
							gsSigCaApplyId = tmpCaApplyId.substring(0, idx0);
							gsEncCaApplyId = tmpCaApplyId.substring(idx0 + 1, tmpCaApplyId.length());
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// Reached only when a whole field is missing; malformed pairs are ignored by the
				// inner catches.
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}

		return giCode;
	}

	/**
	 * Same as FSRA2_RenewAllCert but authenticates with admkey1 instead of key1; the operation
	 * name is identical.
	 */
	public int FSRA2_AdmRenewAllCert(String sAdmKey1, int nSIGApplyID, int nENCApplyID, String sEmail, String sSIGCertReq, String sENCCertReq, boolean bQueue, String sSIGCertReqSig,
			String sENCCertReqSig, String sSIGCertType, String sENCCertType, String sCustomerType, String sLogMsg) {

		gsPostMsg = "operation=renewallcert" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("sigappid", nSIGApplyID) + checkURLValue("encappid", nENCApplyID)
				+ checkURLValue("email", sEmail) + checkURLValue("sigkey", sSIGCertReq) + checkURLValue("enckey", sENCCertReq) + checkURLValue("queue", bQueue) +

				checkURLValue("sigcertreqsig", sSIGCertReqSig) + checkURLValue("enccertreqsig", sENCCertReqSig) + checkURLValue("sigcerttype", sSIGCertType) + checkURLValue("enccerttype", sENCCertType) +

				checkURLValue("customertype", sCustomerType) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0) {
			try {
				if (bQueue) {
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");

					String tmpApplyID = str.nextToken();
					String tmpApplyStatus = str.nextToken();
					try {
						int idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = tmpApplyStatus.indexOf(",");
						if (idx0 > 0) {
							gsSigApplyStatus = tmpApplyStatus.substring(0, idx0);
							gsEncApplyStatus = tmpApplyStatus.substring(idx0 + 1, tmpApplyStatus.length());
						}
					} catch (Exception e) {
					}

				} else {
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					String tmpApplyID = str.nextToken();
					String tmpApplyStatus = str.nextToken();
					String tmpCaApplyId = str.nextToken();

					try {
						int idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = tmpApplyStatus.indexOf(",");
						if (idx0 > 0) {
							gsSigApplyStatus = tmpApplyStatus.substring(0, idx0);
							gsEncApplyStatus = tmpApplyStatus.substring(idx0 + 1, tmpApplyStatus.length());
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = tmpCaApplyId.indexOf(",");
						if (idx0 > 0) {
							gsSigCaApplyId = tmpCaApplyId.substring(0, idx0);
							gsEncCaApplyId = tmpCaApplyId.substring(idx0 + 1, tmpCaApplyId.length());
						}
					} catch (Exception e) {
					}
				}

			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}

	/**
	 * A suspension is sent as revokecert with revoketype 1 and reason 6.
	 */
	public int FSRA2_SuspendCert(String sUserKey1, int nApplyID, String sRevokeMemo, String sLogMsg) {
		gsPostMsg = "operation=revokecert" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revoketype", REVOKETYPE_SUSPEND)
				+ checkURLValue("revokereason", REVOKEREASON_CERTIFICATEHOLD) + checkURLValue("revokemsg", sRevokeMemo) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

	/**
	 * Lifting a suspension is sent as revokecert with revoketype 2 and reason 8.
	 */
	public int FSRA2_UnsuspendCert(String sUserKey1, int nApplyID, String sRevokeMemo, String sLogMsg) {
		gsPostMsg = "operation=revokecert" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revoketype", REVOKETYPE_UNSUSPEND)
				+ checkURLValue("revokereason", REVOKEREASON_REMOVEFROMCRL) + checkURLValue("revokemsg", sRevokeMemo) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

	/**
	 * Only the status code is kept.
	 */
	public int FSRA2_SyncCert(String sUserKey1, int nApplyID, String sLogMsg) {
		gsPostMsg = "operation=synccert" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);

		return giCode;
	}

	/**
	 * The operator's key goes out as admkey1 and the applicant's as key1; the register password
	 * travels in the revokepass parameter. The reply gives the apply id and status.
	 */
	public int FSRA2_RegisterCert_OnDesk(String sUserKey1, String sApplyUserKey1, String sSerial, String sRegisterPass, String sLogMsg) {
		gsPostMsg = "operation=registercert1" + checkURLValue("admkey1", sUserKey1) + checkURLValue("serial", sSerial) +

		checkURLValue("key1", sApplyUserKey1) + checkURLValue("revokepass", sRegisterPass) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	/**
	 * Only the status code is kept; no apply id is parsed from this reply.
	 */
	public int FSRA2_RegisterCert_OnDeskEx(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sSubject, int iMediaType, String sCAType, int iEnrollType, String sSerial,
			String sLogMsg) {

		gsPostMsg = "operation=registercertondeskex" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("pass", sPass) + checkURLValue("email", sEmail)
				+ checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sSubject) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) +

				checkURLValue("serial", sSerial) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	/**
	 * Media type and enroll type go out in decimal; only the status code is kept.
	 */
	public int FSRA2_ApplyCert_OnDesk(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sSubject, int iMediaType, String sCAType, int iEnrollType, String sLogMsg) {

		gsPostMsg = "operation=applycertondesk" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("pass", sPass) + checkURLValue("email", sEmail)
				+ checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sSubject) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	/**
	 * Adds sn and branchid to the on-desk apply; only the status code is kept.
	 */
	public int FSRA2_ApplyCert_OnDesk2(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sCN, int iMediaType, String sCAType, int iEnrollType, String sSN,
			String sBranchID, String sLogMsg) {

		gsPostMsg = "operation=applycertondesk2" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("email", sEmail) +
				checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sCN) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) + checkURLValue("sn", sSN)
				+ checkURLValue("branchid", sBranchID) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	/**
	 * Same parameters as FSRA2_ApplyCert_OnDesk2, sent under the applycertondeskex operation.
	 */
	public int FSRA2_ApplyCert_OnDeskEx(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sCN, int iMediaType, String sCAType, int iEnrollType, String sSN,
			String sBranchID, String sLogMsg) {
		gsPostMsg = "operation=applycertondeskex" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("email", sEmail) +
				checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sCN) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) + checkURLValue("sn", sSN)
				+ checkURLValue("branchid", sBranchID) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	/**
	 * The reply layout differs from the other tables: '|' separates records, and the first record
	 * is the header "rows\tcols". For example, "2\t3|a\tb\tc|d\te\tf" fills a 2 x 3 table.
	 */
	public int FSRA2_QueryDeskOperation(String sUserKey1, String sOPType, String sKey1, String sLogMsg) {

		gsPostMsg = "operation=querydeskop" + checkURLValue("admkey1", sUserKey1) + checkURLValue("optype", sOPType) + checkURLValue("key1", sKey1) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				giDeskOpInfoRows = 0;
				giDeskOpInfoCols = 0;
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "|");

				try {
					StringTokenizer str2 = new StringTokenizer(str.nextToken().trim(), "\t");
					// A header that is not two numbers ends the call with 6112 before any table is
					// built.
					giDeskOpInfoRows = Integer.parseInt(str2.nextToken().trim());
					giDeskOpInfoCols = Integer.parseInt(str2.nextToken().trim());
				} catch (Exception e) {
					setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
					return giCode;
				}

				// A header with no record after it throws here and is reported as 6112 by the
				// outer catch.
				String sLst = str.nextToken();

				// With 0 rows or 0 columns no array is made, and straDeskOpInfo keeps whatever an
				// earlier query stored.
				if (giDeskOpInfoRows > 0 && giDeskOpInfoCols > 0) {
					this.straDeskOpInfo = new String[ giDeskOpInfoRows ][ giDeskOpInfoCols ];
					for (int i = 0; i < giDeskOpInfoRows; i++)
						try {
							StringTokenizer str2 = new StringTokenizer(sLst, "\t");
							// A record with fewer fields than cols leaves the rest of its row
							// null; extra fields are ignored.
							for (int j = 0; j < giDeskOpInfoCols && str2.hasMoreTokens(); j++) {
								straDeskOpInfo[ i ][ j ] = str2.nextToken();
							}
							// After the last record there is none left, so the rows the header
							// counts beyond the records sent stay null.
							sLst = str.hasMoreTokens() ? str.nextToken() : "";
						} catch (NoSuchElementException e) {
						} catch (Exception e) {
						}

				}

			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	/**
	 * Returns the row count from the reply header, which can exceed the number of records actually
	 * received.
	 */
	public int FSRA2_GetRows() {
		return giDeskOpInfoRows;
	}

	public int FSRA2_GetCols() {
		return giDeskOpInfoCols;
	}

	/**
	 * Throws NullPointerException when no table has been built and ArrayIndexOutOfBoundsException
	 * outside rows x cols; a cell that received no field is null.
	 */
	public String FSRA2_GetQueryDeskInfo(int i, int j) {
		return straDeskOpInfo[ i ][ j ];
	}

	/**
	 * Reads the first tab field of the data as an integer into giDeskOpValue; a non-numeric value
	 * gives 6112.
	 */
	public int FSRA2_GetDeskoperaion(String sKey1, String CN, String sCol, String sLogMsg) {
		gsPostMsg = "operation=getdeskop" + checkURLValue("admkey1", sKey1) + checkURLValue("CN", CN) + checkURLValue("sCol", sCol) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				giDeskOpValue = Integer.parseInt(str.nextToken());

			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	public int FSRA2_GetDeskValue() {
		return this.giDeskOpValue;
	}

	/**
	 * Only the status code is kept.
	 */
	public int FSRA2_UpdateDeskoperaion(String sKey1, String CN, String sCol, String sLogMsg) {
		gsPostMsg = "operation=updatedeskop" + checkURLValue("admkey1", sKey1) + checkURLValue("CN", CN) + checkURLValue("sCol", sCol) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		return giCode;
	}

	/**
	 * Delegates with an empty deltype.
	 */
	public int FSRA2_DeleteDeskOperation(String sUserKey1, int iDeskopID, String sLogMsg) {
		return FSRA2_DeleteDeskOperation(sUserKey1, iDeskopID, "", sLogMsg);
	}

	public int FSRA2_DeleteDeskOperation(String sUserKey1, int iDeskopID, String sDelType, String sLogMsg) {
		gsPostMsg = "operation=deletedeskop" + checkURLValue("admkey1", sUserKey1) + checkURLValue("deskopid", iDeskopID) + checkURLValue("deltype", sDelType) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);

		return giCode;
	}

	/**
	 * The whole success data becomes the apply status, with no splitting.
	 */
	public int FSRA2_RegisterCert_OnLine(String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sLogMsg) {
		gsPostMsg = "operation=registercert2" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass) + checkURLValue("cert", sCert)
				+ checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

	/**
	 * Adds the certificate signature; the whole success data becomes the apply status.
	 */
	public int FSRA2_RegisterCert_OnLineEx(String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sCertSig, String sLogMsg) {
		gsPostMsg = "operation=registercert3" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass) + checkURLValue("cert", sCert)
				+ checkURLValue("certsig", sCertSig) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

	/**
	 * Operator variant: admkey1 identifies the operator and key1 the certificate owner.
	 */
	public int FSRA2_AdmRegisterCert_OnLineEx(String sAdmKey1, String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sCertSig, String sLogMsg) {
		gsPostMsg = "operation=registercert3" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass)
				+ checkURLValue("cert", sCert) + checkURLValue("certsig", sCertSig) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

	/**
	 * Operator variant of FSRA2_RegisterCert_OnLine under the same registercert2 operation.
	 */
	public int FSRA2_AdmRegisterCert_OnLine(String sAdmKey1, String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sLogMsg) {
		gsPostMsg = "operation=registercert2" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass)
				+ checkURLValue("cert", sCert) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

    /** query applied certificate informations
     *  [Out] 
	 *			int: giCode, 0:success.
     	  - the certificate information is stored into the string array straCertInfo[x][y]
     	          x : the number of apply
     	          y : the field of certificate
     */
    public int FSRA2_QueryCertReturn(String sMsg )
    {
    	// Posts sMsg and turns the data into a table: the first line is the row count, each later
    	// line is a tab-separated row, and the first row sets the column count. For example,
    	// "2\nA\tB\tC\nD\tE" gives a 2 x 3 table whose last cell is null.
    	postServlet(sMsg);
    	
		if (giCode == 0){
			StringTokenizer str = new StringTokenizer(gsSuccessMsg,"\n");
			intFieldCount=0;
			intCertCount=0;
			try{
				// A non-numeric count records 6112, but parsing goes on with 0 rows, so no table
				// is built.
				intCertCount = Integer.parseInt(str.nextToken().trim());
			} catch (Exception e){
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
			}
			String sCertList = "";
			try{
				sCertList = str.nextToken();
				StringTokenizer str2 = new StringTokenizer(sCertList, "\t");
				// Consecutive tabs count as a single separator, so an empty field shifts the later
				// ones left and lowers the column count.
				intFieldCount = str2.countTokens();
			} catch (NoSuchElementException e) {
				
			}
			// Rows and columns must both be positive; otherwise straCertInfo keeps its previous
			// content.
			if (intFieldCount > 0  && intCertCount > 0){
				straCertInfo = new String[intCertCount][intFieldCount];
				for (int i=0;i<intCertCount;i++){
					try{
						StringTokenizer str2 = new StringTokenizer(sCertList, "\t");
						for (int j=0;j<intFieldCount && str2.hasMoreTokens();j++){
							// If a row has fewer fields than the first row, the rest of that
							// row's cells stay null.
							straCertInfo[i][j] = str2.nextToken();
						}
						// After the final line there is none to read, so rows beyond the lines
						// sent stay null.
						sCertList = str.hasMoreTokens() ? str.nextToken() : "";
					} catch (NoSuchElementException e) {
						;
					} catch (Exception e) {
						;
					}
				}
			}
		}
		return giCode;
    }

    /** query applied certificate informations
     *  [Out] 
	 *			int: giCode, 0:success.
     	  - the certificate information is stored into the string array straCertInfo[x][y]
     	          x : the number of apply
     	          y : the field of certificate
     */
    public int FSRA2_QueryCert(String sApplyKey, String sLogMsg ) 
    {								
		// Query by key1 alone; the results are read with FSRA2_GetCertCount, FSRA2_GetFieldCount
		// and FSRA2_GetCertInfo.
		gsPostMsg = "operation=querycert" +
			    checkURLValue("key1", sApplyKey) +
			    checkURLValue("logmsg", sLogMsg);
		return FSRA2_QueryCertReturn(gsPostMsg);
    }

    /** query applied certificate informations
     *  [Out] 
	 *			int: giCode, 0:success.
     	  - the certificate information is stored into the string array straCertInfo[x][y]
     	          x : the number of apply
     	          y : the field of certificate
     */
    public int FSRA2_QueryCertEx(String sApplyKey, String sApplyid, String sCerttype, String sCertStatus, 
								 String sSerial, String sEmail, String sCN, String sCertHash, String sOtherInfo,
                     		     String sLogMsg )
    {
		// Every filter is sent, even when empty; a null filter goes out as "name=" with no value.
		gsPostMsg = "operation=querycert" +
				checkURLValue("key1", sApplyKey) +
				checkURLValue("applyid", sApplyid) +
				checkURLValue("certtype", sCerttype) +
				checkURLValue("certstatus", sCertStatus) +
				checkURLValue("serial", sSerial) +
				checkURLValue("email", sEmail) +
				checkURLValue("cn", sCN) +
				checkURLValue("certhash", sCertHash) +
				checkURLValue("otherinfo", sOtherInfo) +
				checkURLValue("logmsg", sLogMsg);
		return FSRA2_QueryCertReturn(gsPostMsg);
    }

    /** query applied certificate informations
    *  [Out] 
    *			int: giCode, 0:success.
        - the certificate information is stored into the string array straCertInfo[x][y]
                x : the number of apply
                y : the field of certificate
    */
    public int FSRA2_QueryCertEx2(String sApplyKey, String sApplyid, String sCerttype, String sCertStatus, 
                                 String sSerial, String sEmail, String sCN, String sCertHash, String sOtherInfo,
                                 String sCustomerType, String sLogMsg )
    {
        // Same filters as FSRA2_QueryCertEx plus customertype.
        gsPostMsg = "operation=querycert" +
                checkURLValue("key1", sApplyKey) +
                checkURLValue("applyid", sApplyid) +
                checkURLValue("certtype", sCerttype) +
                checkURLValue("certstatus", sCertStatus) +
                checkURLValue("serial", sSerial) +
                checkURLValue("email", sEmail) +
                checkURLValue("cn", sCN) +
                checkURLValue("certhash", sCertHash) +
                checkURLValue("otherinfo", sOtherInfo) +
                checkURLValue("customertype", sCustomerType) +
                checkURLValue("logmsg", sLogMsg);
        return FSRA2_QueryCertReturn(gsPostMsg);
    }

	/** query expiring certificate informations
	*  [Out] 
	*			int: giCode, 0:success.
	- the certificate information is stored into the string array straExpiringCertInfo[x][y]
			x : the number of apply
			y : the field of certificate
	*/
	public int FSRA2_QueryExpiringCertReturn(String sMsg )
	{
		// Same layout and rules as FSRA2_QueryCertReturn, but writes into the expiring-certificate
		// table so the two results coexist.
		postServlet(sMsg);			

		if (giCode == 0){
			StringTokenizer str = new StringTokenizer(gsSuccessMsg,"\n");
			intExpiringFieldCount=0;
			intExpiringCertCount=0;
			try{
				intExpiringCertCount = Integer.parseInt(str.nextToken().trim());
			} catch (Exception e){
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
			}
			String sCertList = "";
			try{
				sCertList = str.nextToken();
				StringTokenizer str2 = new StringTokenizer(sCertList, "\t");
				intExpiringFieldCount = str2.countTokens();
			} catch (NoSuchElementException e) {
				
			}
			if (intExpiringFieldCount > 0  && intExpiringCertCount > 0){
				straExpiringCertInfo = new String[intExpiringCertCount][intExpiringFieldCount];
				for (int i=0;i<intExpiringCertCount;i++){
					try{
						StringTokenizer str2 = new StringTokenizer(sCertList, "\t");
						for (int j=0;j<intExpiringFieldCount && str2.hasMoreTokens();j++){
							straExpiringCertInfo[i][j] = str2.nextToken();
						}
						// Rows the count promises beyond the lines received stay null.
						sCertList = str.hasMoreTokens() ? str.nextToken() : "";
					} catch (NoSuchElementException e) {
						;
					} catch (Exception e) {
						;
					}
				}
			}
		}
		return giCode;
	}

	/** query expiring certificate informations
	*  [Out] 
	*			int: giCode, 0:success.
	- the certificate information is stored into the string array straExpiringCertInfo[x][y]
			x : the number of apply
			y : the field of certificate
	*/
	public int FSRA2_QueryExpiringCert(String key1, String sLogMsg ) 
	{	
		// Results are read with FSRA2_GetExpiringCertCount, FSRA2_GetExpiringFieldCount and
		// FSRA2_GetExpiringCertInfo.
		gsPostMsg = "operation=queryexpiringcert" +
					checkURLValue("key1",key1) +
					checkURLValue("logmsg",sLogMsg);

		return FSRA2_QueryExpiringCertReturn(gsPostMsg);
	}

    /** get certificate by apply id
     * [In]
	  - nApplyID: the apply id
	  - sCertFormat: the certificate format, PKCS7 when null or empty
     *  [Out] 
	 *			int: giCode, 0:success.
     	    - gsCert: the certificate
     */
    public int FSRA2_FetchCert(int nApplyID, String sCertFormat, String sLogMsg)
    {
		// The whole success data is stored as the certificate, without splitting.
		if (sCertFormat == null || sCertFormat.length()==0) sCertFormat = "PKCS7";
		gsPostMsg = "operation=fetchcert" +
					checkURLValue("appid", nApplyID) +
					checkURLValue("format", sCertFormat )+
                	checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0){
			gsCert = gsSuccessMsg;
		}
		return giCode;
    }

    /** get certificate by serial number
     * [In]
	  - sSerial: the serial number
	  - sCertFormat: the certificate format, PKCS7 when null or empty
     *  [Out] 
	 *			int: giCode, 0:success.
     	    - gsCert: the certificate
     */
    public int FSRA2_FetchCertBySerial(String sSerial, String sCertFormat, String sLogMsg)
    {
		// Same as fetch by apply id, but selected by serial number.
		if (sCertFormat == null || sCertFormat.length()==0) sCertFormat = "PKCS7";
		gsPostMsg = "operation=fetchcert" +
					checkURLValue("serial", sSerial) +
					checkURLValue("format", sCertFormat )+
                	checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0){
			gsCert = gsSuccessMsg;
		}
		return giCode;
    }

    /** get certificate by certhash
     * [In]
	  - sCerthash: the certhash
	  - sCertFormat: the certificate format, PKCS7 when null or empty
     *  [Out] 
	 *			int: giCode, 0:success.
     	    - gsCert: the certificate
     */
    public int FSRA2_FetchCertByCerthash(String sCerthash, String sCertFormat, String sLogMsg)
    {
		// Same as fetch by apply id, but selected by certificate hash.
		if (sCertFormat == null || sCertFormat.length()==0) sCertFormat = "PKCS7";
		gsPostMsg = "operation=fetchcert" +
					checkURLValue("certhash", sCerthash) +
					checkURLValue("format", sCertFormat )+
                	checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0){
			gsCert = gsSuccessMsg;
		}
		return giCode;
    }

    /** fetch FEDI certificates
     * [In]
     * - sBankID: the bank id for query
     * - sCertCN: Certificate's CN for query
     *  [Out] 
	 *		int: giCode, 0:success.
     	    - gsCerts: the fetched certificates, received separated by "\t"
     */
    public int FSRA2_FetchFEDICert(String sBankID, String sCertCN, String sLogMsg)
    {
		// The certificates land in gsCerts, the first of them also in gsCert.
		gsPostMsg = "operation=fetchfedicert" +
				checkURLValue("bankid", sBankID) +
				checkURLValue("certcn", sCertCN) +
				checkURLValue("logmsg", sLogMsg);
		return FSRA2_FetchFEDICertReturn(gsPostMsg);
    }

    /** fetch FEDI certificates by serial number
     * [In]
     * - sSerial: the serial number for query
     *  [Out] 
	 *		int: giCode, 0:success.
     	    - gsCerts: the fetched certificates, received separated by "\t"
     */
    public int FSRA2_FetchFEDICertBySerial(String sSerial, String sLogMsg)
    {
		// Selects FEDI certificates by serial number; parsed the same way.
		gsPostMsg = "operation=fetchfedicert" +
			checkURLValue("serial", sSerial)+
			checkURLValue("logmsg", sLogMsg);
		return FSRA2_FetchFEDICertReturn(gsPostMsg);
    }

    private int FSRA2_FetchFEDICertReturn(String sMsg) {
    	// Splits the data on tabs into gsCerts and sets intCertCount to that number. Empty data
    	// gives an empty array and a count of 0.
    	postServlet(sMsg);
		
		if (giCode == 0){
			try{
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				intCertCount = str.countTokens();
				gsCerts = new String[intCertCount];
				for (int i=0;i<intCertCount;i++) {
					gsCerts[i] = str.nextToken();
					if (i==0) gsCert = gsCerts[i];
				}
			} catch (NoSuchElementException e) {
			} catch (Exception e) {
			}
		}
		return giCode;
	}
	
	/** get fetched FEDI certificates
     *  [Out] 
     	    - the fetched certificates in the array, or {"NULL"} when none
     */
    public String[] FSRA2_GetCerts() {
    	// {"NULL"} appears only when no FEDI fetch has ever succeeded on this instance, because
    	// gsCerts is not cleared; a later failed fetch still returns the previous array.
    	if (gsCerts==null) {
    		String[] sCerts = {"NULL"};
    		return sCerts;
    	} else {
    		return gsCerts;
    	}
	}
	
    /**
     * The success data must be one integer, surrounding whitespace allowed; anything else gives
     * 6112 and leaves giCertStatus at 0.
     */
    private int FSRA2_CheckCertStatusReturn(String msg) {
    	postServlet(msg);
		
		if (giCode == 0){
			try{
				giCertStatus = Integer.parseInt(gsSuccessMsg.trim());
			}catch(NumberFormatException e)
			{
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
			}
		}
		return giCode;
	}
	
    /** check certificate status
     *  [Out] 
	 *			int: giCode, 0:success.
     	  - giCertStatus: the certificate status
     */
    public int FSRA2_CheckCertStatus(String sApplyKey, String sCertType, String sLogMsg ) 
    {
		// The status is read with FSRA2_GetCertStatus.
		gsPostMsg = "operation=checkcert" +
			    checkURLValue("key1", sApplyKey) +
				checkURLValue("certtype", sCertType) +
			    checkURLValue("logmsg", sLogMsg);
		return FSRA2_CheckCertStatusReturn(gsPostMsg);
	}

    /** check certificate status by serial number
     *  [Out] 
	 *			int: giCode, 0:success.
     	  - giCertStatus: the certificate status
     */
    public int FSRA2_CheckCertStatusBySerial(String sSerial, String sLogMsg ) 
    {
		// Selects the certificate by serial number instead of key1 and type.
		gsPostMsg = "operation=checkcert" +
			    checkURLValue("serial", sSerial) +
			    checkURLValue("logmsg", sLogMsg);
		return FSRA2_CheckCertStatusReturn(gsPostMsg);
	}

	
    /**
     * Expects six tab fields: serial, issuer, not-before, not-after, subject and hash. Fields read
     * before a shortfall keep their values even though the code becomes 6112.
     */
    private int FSRA2_ParseCertReturn(String msg) {
    	postServlet(msg);
		
		if (giCode == 0){
			try{
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				gsSerial = str.nextToken();
				gsIssuer = str.nextToken();
				gsNotbefore = str.nextToken();
				gsNotafter = str.nextToken();
				gsSubject = str.nextToken();
				gsCertHash = str.nextToken();
			} catch (NoSuchElementException e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
			}
		}
		return giCode;
	}
	
    /** get certificate information by apply id
     * [In]
	  - nApplyID: the apply id
     *  [Out] 
	 *			int: giCode, 0:success.
     	    - serial, issuer, validity, subject and certhash of the certificate
     */
    public int FSRA2_ParseCert(int nApplyID, String sLogMsg)
    {
		// Looks the certificate up by apply id on the server.
		gsPostMsg = "operation=getcertinfo" +
					checkURLValue("appid", nApplyID) +
                	checkURLValue("logmsg", sLogMsg);
		return FSRA2_ParseCertReturn(gsPostMsg);
    }

    /** get certificate information of the given certificate
     * [In]
	  - sCert: the certificate
     *  [Out] 
	 *			int: giCode, 0:success.
     	    - serial, issuer, validity, subject and certhash of the certificate
     */
    public int FSRA2_ParseCertByCert(String sCert, String sLogMsg)
    {
		// Sends the certificate itself for the server to parse.
		gsPostMsg = "operation=getcertinfo" +
					checkURLValue("cert", sCert )+
                	checkURLValue("logmsg", sLogMsg);
		return FSRA2_ParseCertReturn(gsPostMsg);
    }

    /** check the validity of the card
	  - sCN: the CN of smartcard certificate
	  - sSN: the SN of smartcard certificate
	  - sRandomNum: the random number
	  - sMAC: the MAC
     *  [Out] 
	 *			int: giCode, 0:success.
     */

    public int FSRA2_VerifyCard(String sKey1, String sCN, String sSN, String sRandomNum, String sMAC)
    {
		// Only the status code is kept, so the check passes exactly when it is 0.
		gsPostMsg = "operation=verifycard"+
					checkURLValue("key1", sKey1) +
					checkURLValue("cn", sCN )+
                	checkURLValue("sn", sSN )+
                	checkURLValue("rn", sRandomNum )+
                	checkURLValue("mac", sMAC);
		postServlet(gsPostMsg);

		return giCode;
    }
	
	
    /**
     * Delegates with an empty customer type.
     */
    public int FSRA2_AdmApplyCert(String sUserKey1, String sApplyUserKey1,
		String sCertType, String sEmail, String sCN, String sCertReq, boolean bQueue,
        String sLogMsg)
    {
		return FSRA2_AdmApplyCert(sUserKey1, sApplyUserKey1, 
		sCertType,  sEmail, sCN, sCertReq, bQueue, "", sLogMsg);
    }

    public int FSRA2_AdmApplyCert(String sUserKey1, String sApplyUserKey1,
		String sCertType, String sEmail, String sCN, String sCertReq, boolean bQueue,
        String sCustomerType, String sLogMsg)
    {
				
		// Operator variant: admkey1 identifies the operator and key1 the applicant; the reply
		// split follows bQueue as in FSRA2_ApplyCert.
		gsPostMsg = "operation=applycert"+
		   checkURLValue("admkey1", sUserKey1) +
		   checkURLValue("queue", bQueue) +
		   checkURLValue("certtype", sCertType) +
		   checkURLValue("key1", sApplyUserKey1 )+
		   checkURLValue("email", sEmail) +
		   checkURLValue("pid", sCN) +
		   checkURLValue("key", sCertReq) +
		   checkURLValue("customertype", sCustomerType) +
           checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		if (giCode == 0){
			if (bQueue){
				try{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				} catch (Exception e) {
					setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
				}
			} else {		   
				try{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				} catch (Exception e) {
					setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
				}
			}
		}
		return giCode;

    }

    /** [In]
     * sUserKey1: Administrator's key1
	 * nApplyID: the apply id
     
     *  [Out]
      	int: giCode, 0:success.
      	    - intApplyID: the ApplyID
	    	- gsApplyStatus: the apply status
		    - gsCaApplyId: the CA apply id
    */	

    public int FSRA2_AdmReApplyCert(String sUserKey1, int nApplyID, String sLogMsg)
    {
		// Expects three fields back: apply id, status and CA apply id.
		gsPostMsg = "operation=reapplycert"+
                    checkURLValue("admkey1", sUserKey1) +
		   		    checkURLValue("appid", nApplyID) +
		            checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);						
		if (giCode == 0){
			try{
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	        

    }
				
	/** [In]
	- sUserKey1: Administrator's key1
	- nApplyID: the apply id
	- sCertReq: the Csr of User public key
	
	*  [Out]
	int: giCode, 0:success.
		- intApplyID: the ApplyID
	  - gsApplyStatus: the apply status
	  - gsCaApplyId: the CA apply id
	*/

    public int FSRA2_AdmRenewCert(String sUserKey1, int nApplyID, String sCertReq, String sLogMsg)
    {
		// Always expects three fields back; a shortfall gives 6112.
		gsPostMsg = "operation=renewcert" +
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("key", sCertReq) +
					checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0){
			try{
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	
    }

	public int FSRA2_AdmRenewCertEx(String sUserKey1, int nApplyID, String sEmail,
                                    String sCertReq, boolean bQueue, String sLogMsg)
    {

		// The reply split follows bQueue: two fields when queued, three when direct.
		gsPostMsg = "operation=renewcert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("email", sEmail) +
					checkURLValue("key", sCertReq) +
					checkURLValue("queue", bQueue )+
					checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0){
			try{
				if (bQueue){
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				}else{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				}
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;

    }

	public int FSRA2_AdmRenewCertEx3(String sUserKey1, int nApplyID, String sEmail,
                                     String sCertReq, boolean bQueue, String sCertReqSig, 
						             String sLogMsg)
	{
        // Delegates with an empty customer type.
        return FSRA2_AdmRenewCertEx3(sUserKey1, nApplyID, sEmail, sCertReq, bQueue, sCertReqSig, "", sLogMsg);
	}

	public int FSRA2_AdmRenewCertEx3(String sUserKey1, int nApplyID, String sEmail,
                                     String sCertReq, boolean bQueue, 
									 String sCertReqSig, String sCustomerType, String sLogMsg)
	{
		// The reply split follows bQueue: two fields when queued, three when direct.
		gsPostMsg = "operation=renewcert3" +
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("email", sEmail) +
					checkURLValue("key", sCertReq) +
					checkURLValue("queue", bQueue )+
					checkURLValue("certreqsig", sCertReqSig )+
					checkURLValue("customertype", sCustomerType )+
					checkURLValue("logmsg", sLogMsg);
	
		postServlet(gsPostMsg);
		if (giCode == 0){
			try{
				if (bQueue){
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				}else{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				}
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	
	}

	public int FSRA2_AdmRenewCertEx5(String sUserKey1, int nApplyID, String sEmail,
                                     String sCertReq, boolean bQueue, 
									 String sCertReqSig, String sCertType, String sCustomerType, 
									 String sLogMsg)
	{
		// Adds the certificate type to the operator renewal; the reply split follows bQueue.
		gsPostMsg = "operation=renewcert5" +
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("email", sEmail) +
					checkURLValue("key", sCertReq) +
					checkURLValue("queue", bQueue )+
					checkURLValue("certreqsig", sCertReqSig )+
					checkURLValue("certtype", sCertType )+
					checkURLValue("customertype", sCustomerType )+
					checkURLValue("logmsg", sLogMsg);
	
		postServlet(gsPostMsg);
		if (giCode == 0){
			try{
				if (bQueue){
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				}else{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				}
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	
	}

	/** [In]
	 - sUserKey1: Administrator's key1
	 - nApplyID: the apply id
	 - nRevokeReason: the revoke reason
     - sRevokeMemo: Message
	       		  
     *  [Out]
      	int: giCode, 0:success.
    */	

	public int FSRA2_AdmRevokeCert(String sUserKey1, int nApplyID, int nRevokeReason, String sRevokeMemo, String sLogMsg)
    {
		// Uses the admrevokecert operation instead of revokecert, with revoketype 0 and the
		// caller's reason.
		gsPostMsg = "operation=admrevokecert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("revoketype", REVOKETYPE_REVOKE) +
					checkURLValue("revokereason", nRevokeReason) +
					checkURLValue("revokemsg", sRevokeMemo )+
					checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

    /** Admin Unregister applied certificate
    	[In] 
		 -sUserKey1: Administrator's key1
    	  -nApplyID: the apply id
 	  	          
     *  [Out]
      int: giCode, 0:success.
     */	

    public int FSRA2_AdmUnregisterCert(String sUserKey1, int nApplyID, String sLogMsg)
    {
				
		// Same operation as FSRA2_UnregisterCert; the server tells them apart by admkey1 versus
		// key1.
		gsPostMsg = "operation=unregistercert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
	                checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	        
    }


    /** Unregister applied certificate
    	[In] 
		 -sUserKey1: User's key1
    	  -nApplyID: the apply id
 	  	          
     *  [Out]
      int: giCode, 0:success.
     */	

    public int FSRA2_UnregisterCert(String sUserKey1, int nApplyID, String sLogMsg)
    {
				
		// Only the status code is kept.
		gsPostMsg = "operation=unregistercert"+
					checkURLValue("key1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
	                checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	        
    }


    /** [In]
     * sUserKey1: Administrator's key1
	 * nApplyID: the apply id
    	[Out]
      	int: giCode, 0:success.
	    - intApplyID: the ApplyID
	    - gsApplyStatus: the apply status
		    - gsCaApplyId: the CA apply id
	*/			

    public int FSRA2_AdmExtendCert(String sUserKey1, int nApplyID, String sLogMsg)
	{
		// Expects three fields back: apply id, status and CA apply id.
		gsPostMsg = "operation=extendcert"+
		            checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
		            checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0){
			try{
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}


	/** [In]
	 - sUserKey1: Administrator's key1
	 - nApplyID: the apply id
	 - sRevokeMemo: Message
	
	*  [Out]
	int: giCode, 0:success.
	*/
		   
	public int FSRA2_AdmSuspendCert(String sUserKey1, int nApplyID, String sRevokeMemo, String sLogMsg)
	{
		// Suspension by an operator: admrevokecert with revoketype 1 and reason 6.
		gsPostMsg = "operation=admrevokecert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("revoketype", REVOKETYPE_SUSPEND) +
					checkURLValue("revokereason", REVOKEREASON_CERTIFICATEHOLD) +
					checkURLValue("revokemsg", sRevokeMemo )+
					checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

	/** [In]
	 - sUserKey1: Administrator's key1
	 - nApplyID: the apply id
	 - sRevokeMemo: Message
	
	*  [Out]
	int: giCode, 0:success.
	*/
		   
	public int FSRA2_AdmUnsuspendCert(String sUserKey1, int nApplyID, String sRevokeMemo, String sLogMsg)
	{
		// Lifting a suspension by an operator: admrevokecert with revoketype 2 and reason 8.
		gsPostMsg = "operation=admrevokecert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("revoketype", REVOKETYPE_UNSUSPEND) +
					checkURLValue("revokereason", REVOKEREASON_REMOVEFROMCRL) +
					checkURLValue("revokemsg", sRevokeMemo )+
					checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

    public int FSRA2_AdmSyncCert(String sUserKey1, int nApplyID, String sLogMsg)
    {
        // Only the status code is kept.
        gsPostMsg = "operation=synccert" + checkURLValue("admkey1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
   
        return giCode;
    }
    public int FSRA2_AdmQueryService(String sLogMsg)
    {
        // Sends no key; only the code tells the service state.
        gsPostMsg = "operation=status" + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
  
        return giCode;   
    }

    public int FSRA2_AdmSuspendService(String sUserKey1, String sPass, String sLogMsg)
    {
        // The password travels as pass next to the operator key; only the code is kept.
        gsPostMsg = "operation=suspend" + checkURLValue("admkey1", sUserKey1) +  checkURLValue("pass", sPass) +checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    } 
    public int FSRA2_AdmMoniter(String sLogMsg)
    {
        // Only the status code is kept.
        gsPostMsg = "operation=moniter" + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);

        return giCode;
    } 

    public int FSRA2_AdmStartService(String sUserKey1, String sStartPass, String sLogMsg)
    { 
        // Same parameters as the suspend call under the start operation.
        gsPostMsg = "operation=start" + checkURLValue("admkey1", sUserKey1) +   checkURLValue("pass", sStartPass) +checkURLValue("logmsg", sLogMsg);   
        postServlet(gsPostMsg);
        return giCode;
    }
	 public int FSRA2_AdmChangeStartupPass(String sUserKey1, String sOldPass, String sNewPass, String sLogMsg)
    {
        // The old and new passwords go out as oldpass and newpass.
        gsPostMsg = "operation=chpass" + checkURLValue("admkey1", sUserKey1) +   checkURLValue("oldpass", sOldPass) + checkURLValue("newpass", sNewPass) +checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    }

    public int FSRA2_Login(String sAccount, String sPass, String sLogMsg)
    {   
	      // Emptied first, so a failed login leaves no earlier reply behind.
	      gsAuthKey1 = "";        
        // randomnumber comes from the shared SecureRandom, so two identical logins still produce
        // different request bodies.
        gsPostMsg = "operation=login" + checkURLValue("account", sAccount) + checkURLValue("pass", sPass) +checkURLValue("logmsg", sLogMsg)+ checkURLValue("randomnumber", random.nextInt()); 
        postServlet(gsPostMsg);
        if (giCode == 0)
        { 		
		    // The full reply goes to gsAuthKey1 and its first line to gsUserKey1; for "K1\nextra",
		    // FSRA2_GetKey1 gives "K1" and FSRA2_GetUserFK gives the whole text.
		    gsUserKey1 = gsSuccessMsg;			
					  
			gsAuthKey1 = gsUserKey1;
        	
        		     	
		  if( gsUserKey1.indexOf("\n") >= 0 )
		      gsUserKey1 = gsUserKey1.substring(0, gsUserKey1.indexOf("\n"));					 
	    }
    
        return giCode;
    }
 
    public int FSRA2_Logout(String sUserKey1, String sLogMsg)
    {
        // Only the status code is kept.
        gsPostMsg = "operation=logout" + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
  
        return giCode;
    }

    public int FSRA2_CreateUser(String sUserKey1, String sNewUserKey1, String sUserAccount, String sUserPass, String sOtherInfo, String sLogMsg)
    {
        // Only the status code is kept.
        gsPostMsg = "operation=createuser" + checkURLValue("admkey1", sUserKey1)+checkURLValue("key1",sNewUserKey1) +  checkURLValue("account", sUserAccount) + checkURLValue("pass", sUserPass) + checkURLValue("otherinfo", sOtherInfo) + checkURLValue("logmsg", sLogMsg); 
		postServlet(gsPostMsg);
        return giCode;
    } 	

	public int FSRA2_CreateUserByEncode(String sUserKey1, String sNewUserKey1,String sUserAccount, String sUserPass, String sOtherInfo, String sEncoding,String sLogMsg)
    {
        // otherinfo is converted to sEncoding and Base64-encoded (zipped as well when sEncoding
        // contains "zip"), and reqenctype and reqencfield name the field and its charset. The
        // reply is read as UTF-8.
        gsPostMsg = "operation=createuser" + checkURLValue("admkey1", sUserKey1) + 
                     checkURLValue("key1",sNewUserKey1) +  
                     checkURLValue("account", sUserAccount) + 
                     checkURLValue("pass", sUserPass) + 
                     checkURLValue("otherinfo", sOtherInfo, sEncoding) +
                     checkURLValue("reqenctype", sEncoding) +
                     checkURLValue("reqencfield", "otherinfo") +
                     checkURLValue("logmsg", sLogMsg);
    
		postServlet(gsPostMsg, "utf-8");
		   
        return giCode;
    }
    
    public int FSRA2_DeleteUser(String sAdmKey1, String sUserKey1, String sLogMsg)
    {
        // Only the status code is kept.
        gsPostMsg = "operation=deleteuser" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    }
	public int FSRA2_ChangeUserPass(String sKey1, 
                                     String sOldPass, 
                                     String sNewPass, 
                                     String sLogMsg)
    {
        // The old password is checked by the server; only the code is kept.
        gsPostMsg = "operation=chuserpass" + checkURLValue("key1", sKey1) + 
                     checkURLValue("oldpass", sOldPass) +
                     checkURLValue("newpass", sNewPass) + 
                     checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
	   return giCode;			 
    }
	
	public int FSRA2_AdmChangeUserPass(String sAdmKey1, 
                                        String sKey1, 
                                        String sNewPass, 
                                        String sLogMsg)
    {
        // An operator sets a new password without the old one.
        gsPostMsg = "operation=admchuserpass" + checkURLValue("admkey1", sAdmKey1) + 
                    checkURLValue("key1", sKey1) +
                    checkURLValue("newpass", sNewPass) +  
                    checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
	   return giCode;			 
    }
    public int FSRA2_UnlockUser(String sAdmKey1, String sUserKey1, String sLogMsg)
	 {
        // Only the status code is kept.
        gsPostMsg = "operation=unlockuser" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        
        return giCode;
    }
    public int FSRA2_CheckUserStatus(String sAdmKey1, String sUserKey1, String sLogMsg)
    {
        // Expects four tab fields: status text, then the maximum, failed and allowed login counts.
        // A shortfall gives 6112 and leaves the unread counts at -1.
        gsPostMsg = "operation=chkuserstatus" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
  
        if (giCode == 0)
        {
            StringTokenizer st;
            try
            {
                st = new StringTokenizer(gsSuccessMsg, "\t");
                gsUserStatus = st.nextToken(); 
                giUserMaxLoginCount = Integer.parseInt(st.nextToken()); 
                giUserFailLoginCount = Integer.parseInt(st.nextToken());
                giUserAllowLoginCount = Integer.parseInt(st.nextToken());
            }
            catch (Exception e)
            {
				setErrorMsg(RAF_RTN_INVALID_FORMAT,gsSuccessMsg, e.getMessage());
            }
        }

        return giCode;  
    } 
    public String FSRA2_GetUserStatus()
    {
        return gsUserStatus;
    }
    
    public int FSRA2_GetUserMaxLoginCount()
    {
        return giUserMaxLoginCount;
    }
    
    public int FSRA2_GetUserFailLoginCount()
    {
        return giUserFailLoginCount;
    }
    
    public int FSRA2_GetUserAllowLoginCount()
    {
        return giUserAllowLoginCount;
    }
    
    public int FSRA2_GetKey1BySerial(String sSerial, String sLogMsg)
    {
        // Alias kept for callers; it performs the same request.
        return FSRA2_CheckKey1BySerial(sSerial, sLogMsg);
    }

    public int FSRA2_CheckKey1BySerial(String sSerial, String sLogMsg)
    {
        // The first line of the data becomes gsUserKey1, readable through FSRA2_GetKey1.
        gsPostMsg = "operation=getkey1" + checkURLValue("serial", sSerial) + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
        if (giCode == 0)
        {
            gsUserKey1 = gsSuccessMsg;
            if( gsUserKey1.indexOf("\n") >= 0 )
                gsUserKey1 = gsUserKey1.substring(0, gsUserKey1.indexOf("\n"));
        }
        return giCode;
    }
   
 
    public int FSRA2_GetKey1ByCerthash(String sCerthash, String sLogMsg)
    {
        // Alias kept for callers; it performs the same request.
        return FSRA2_CheckKey1ByCerthash(sCerthash, sLogMsg);
    }

    public int FSRA2_CheckKey1ByCerthash(String sCerthash, String sLogMsg)
    {
        // Same as the serial lookup, selected by certificate hash.
        gsPostMsg = "operation=getkey1" + checkURLValue("certhash", sCerthash) + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
        if (giCode == 0)
        {
            gsUserKey1 = gsSuccessMsg;
            if( gsUserKey1.indexOf("\n") >= 0 )
                gsUserKey1 = gsUserKey1.substring(0, gsUserKey1.indexOf("\n"));
        }
        return giCode;
    }

    public String FSRA2_GetKey1()
    {
        // Cleared before every request, so it must be read right after the call that set it.
        return gsUserKey1;
    }

    /**
     * Returns the whole login reply, of which FSRA2_GetKey1 is the first line.
     */
    public String FSRA2_GetUserFK()
    {
        return gsAuthKey1;
    }
    
    public int FSRA2_CheckMaxID(String sTableName,String sFieldName)
    {
        // The whole data is parsed as an integer without trimming, so a trailing newline or space
        // gives 6112.
        gsPostMsg = "operation=getmaxid" + checkURLValue("tablename", sTableName)+checkURLValue("fieldname",sFieldName); 
        postServlet(gsPostMsg);     
        if (giCode == 0)
        {
            try
            {
                giMaxID = Integer.parseInt(gsSuccessMsg);
            }
            catch (Exception e)
            {
                setErrorMsg(RAF_RTN_INVALID_FORMAT , gsSuccessMsg, e.getMessage());
            }
        }
        return giCode;
    }
    public int FSRA2_GetMaxID(){
        return giMaxID;
    }
    
    public int FSRA2_CheckUserCertOPReturn(String sMsg)
    {  
	   StringTokenizer str;   
       // Same table layout as FSRA2_QueryCertReturn (count line, then tab-separated rows), stored
       // in straCertIdInfo.
       postServlet(sMsg);      
       if (giCode == 0)
       {
           String sCertIDList = ""; 
		   str = new StringTokenizer(gsSuccessMsg,"\n");   
           intCertIdInfoCols = 0;
           intCertIdInfoRows = 0;
           try
           {
               intCertIdInfoRows = Integer.parseInt(str.nextToken().trim());
           }
           catch (Exception e)
           {
		       // A bad count still lets parsing continue with 0 rows, so no table is built.
		       setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
           }
            try
            {
				 sCertIDList = str.nextToken();  			 
                 StringTokenizer str2 = new StringTokenizer(sCertIDList,"\t");
                 intCertIdInfoCols = str2.countTokens();
            }
            catch(NoSuchElementException e)
            {}                 		
			// Both sizes must be positive, otherwise straCertIdInfo keeps its earlier content.
			if ((intCertIdInfoCols > 0) && (intCertIdInfoRows > 0))
            {		
                straCertIdInfo = new String[intCertIdInfoRows][intCertIdInfoCols];  				
                for(int i = 0 ; i < intCertIdInfoRows;i++)
                {  
		            try
                    {  
				        StringTokenizer str2 = new StringTokenizer(sCertIDList,"\t");
                        for(int j = 0; j < intCertIdInfoCols && str2.hasMoreTokens(); j++) 
			            {
					        straCertIdInfo[i][j] = str2.nextToken(); 					 
			            }			        
                        // Past the last line the next row is empty, so its cells stay null;
                        // StringTokenizer also skips blank lines, so they never form rows.
                        sCertIDList = str.hasMoreTokens() ? str.nextToken() : ""; 		 
	                }
                    catch(NoSuchElementException e)
			        {}  
				    catch(Exception e)
                    {}
			        
                }				
		     } 
	    }	 
      return giCode;	
    
    }   
  
    public int FSRA2_CheckUserCertOP(String sKey1, String sCertOP, String sLogMsg)
    {
        // The requested operation goes out as querycertstatus.
        gsPostMsg = "operation=checkusercertop" + checkURLValue("key1", sKey1) +  
                     checkURLValue("querycertstatus", sCertOP) +   
                     checkURLValue("logmsg", sLogMsg); 
		return FSRA2_CheckUserCertOPReturn(gsPostMsg);
		 
	
    } 

    public int FSRA2_GetCertIdCount()
    {
	    return intCertIdInfoRows;
    }

    public int FSRA2_GetCertIdFieldCount()
    {	
	    return intCertIdInfoCols;
    
    }
    public String FSRA2_GetCertIdInfo(int nIdx, int nField)
    {
	    // Indexes must be below FSRA2_GetCertIdCount and FSRA2_GetCertIdFieldCount; cells with no
	    // field are null.
	    return straCertIdInfo[nIdx][nField];
    }

    public int FSRA2_GetCertStatus()
    {
        return giCertStatus;
    }
    public int FSRA2_GetApplyID()
    {
        return intApplyID;
    }

    public int FSRA2_GetSIGApplyID()
    {
        return intSigApplyID;
    }

    public int FSRA2_GetENCApplyID()
    {
        return intEncApplyID;
    }
  
    public String FSRA2_GetApplyStatus()
    {
        // "NULL" appears only before the first request; afterwards the field is "" until a reply
        // sets it.
        if (gsApplyStatus == null)
            return "NULL";
        else
            return gsApplyStatus;
    }

    public String FSRA2_GetSIGApplyStatus()
    {
        if (gsSigApplyStatus == null)
            return "NULL";
        else
            return gsSigApplyStatus;
    }

    public String FSRA2_GetENCApplyStatus()
    {
        if (gsEncApplyStatus == null)
            return "NULL";
        else
            return gsEncApplyStatus;
    }
    public String FSRA2_GetCAApplyID()
    {
        if (gsCaApplyId == null)
            return "NULL";
        else
            return gsCaApplyId;
    }

    
    public String FSRA2_GetSIGCAApplyID()
    {
        if (gsSigCaApplyId == null)
            return "NULL";
        else
            return gsSigCaApplyId;
    }

    public String FSRA2_GetENCCAApplyID()
    {
        if (gsEncCaApplyId == null)
            return "NULL";
        else
            return gsEncCaApplyId;
    }
    public String FSRA2_GetCert()
    {
        // Same rule as the apply status: "NULL" only before the first request, "" after a request
        // that did not set it.
        if (gsCert == null)
            return "NULL";
        else
            return gsCert;
    }
    public int FSRA2_GetCertCount()
    {
       return intCertCount;	
    }
    public int FSRA2_GetFieldCount()
    {
       return intFieldCount;	

    }
    public String FSRA2_GetCertInfo(int nIdx, int nField)
    {
        // Indexes must be below FSRA2_GetCertCount and FSRA2_GetFieldCount; cells with no field
        // are null.
        return straCertInfo[nIdx][nField];
    }

    public int FSRA2_GetExpiringCertCount()
    {
       return intExpiringCertCount;	
    }
    public int FSRA2_GetExpiringFieldCount()
    {
        return intExpiringFieldCount;	
    }

    public String FSRA2_GetExpiringCertInfo(int nIdx, int nField)
    {
        // Indexes must be below the expiring count and field count; cells with no field are null.
        return straExpiringCertInfo[nIdx][nField];
    }


    public String FSRA2_GetCertSerial()
    {
		// A null field is replaced by "NULL" in place, so later reads see "NULL" too; after any
		// request the field is "" instead of null.
		if( gsSerial == null ) gsSerial = "NULL";
		return gsSerial;
    }
    
    public String FSRA2_GetCertIssuer()
    {
    	if( gsIssuer == null ) gsIssuer = "NULL";	
        return gsIssuer;   
    }
    
    public String FSRA2_GetCertNotbefore()
    {
    	if( gsNotbefore == null ) gsNotbefore = "NULL";	
        return gsNotbefore;   
    }
    
    public String FSRA2_GetCertNotafter()
    {
    	if( gsNotafter == null ) gsNotafter = "NULL";	
        return gsNotafter;   
    }
    
    public String FSRA2_GetCertSubject()
    {
    	if( gsSubject == null ) gsSubject = "NULL";	
        return gsSubject;   
    }
    
    public String FSRA2_GetCertFinger()
    {
    	// Copies gsCertHash, so it equals FSRA2_GetCertHash except that each fills its own null
    	// with "NULL".
    	gsCertFinger = gsCertHash;
    	
    	if( gsCertFinger == null ) gsCertFinger = "NULL";	
        return gsCertFinger;   
    }

    public String FSRA2_GetCertHash()
    {
    	if( gsCertHash == null ) gsCertHash = "NULL";	
        return gsCertHash;   
    }

    public String FSRA2_GetBody()
    {
        return gsBody;
    }
  
    public String FSRA2_GetTest()
    {
        return gsTest;
    }
    
    public String FSRA2_GetPostMsg()
    {
        return gsPostMsg;
    }
    public String FSRA2_GetSuccessMsg()
    {
		// After a successful request this is the data part of the reply; after a failed one it is
		// "".
		if( gsSuccessMsg == null ) gsSuccessMsg = "NULL";	
        return gsSuccessMsg;
    }
    public String FSRA2_GetErrorMsg()
    {
        // After a failure this holds either the server's message fields or the text built by
        // setErrorMsg.
        if (gsMessage == null)
            gsMessage = "NULL";
        return gsMessage;  
    }
 
    public int FSRA2_GetErrorCode()
    {
        return giCode;
    }
    public String FSRA2_GetExceptionMsg()
    {
        // Empty unless a client-side error recorded an exception.
        if(gsExceptionMsg == null) 
        {
            gsExceptionMsg = "";
		}
        return gsExceptionMsg; 
    }
    public String FSRA2_GetVersion()
    {
		return  strVersion;
    }

	public String FSRA2_GetRAADDR()
    {
        return gsRA_ADDR;
    }

    public int FSRA2_AdmChangeEmailByCN(String sUserKey1, String sCN, String sEmail, String sLogMsg)
    {
        // Selects the account by CN; only the code is kept.
        gsPostMsg = "operation=changeemail" + checkURLValue("admkey1", sUserKey1) +checkURLValue("cn",sCN) +  checkURLValue("email", sEmail)  +   checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    }
    
    public int FSRA2_AdmChangeEmailByID(String sUserKey1, String sUserID, String sEmail, String sLogMsg)
    {
        // Selects the account by user id; only the code is kept.
        gsPostMsg = "operation=changeemail" + checkURLValue("admkey1", sUserKey1) + checkURLValue("userid",sUserID) +
                     checkURLValue("email", sEmail) +   checkURLValue("logmsg", sLogMsg); 
        
        postServlet(gsPostMsg);
        return giCode;
    }
    
    
    // query account info
    public int FSRA2_QueryAcc(String sKey1, String sUserKey1, String sLogMsg)
    {       
        // Same table layout as the certificate query, stored in straUserInfo.
        gsPostMsg = "operation=queryuser" + checkURLValue("admkey1", sKey1) +
                    checkURLValue("key1",sUserKey1)  + 
                    checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
  
        if (giCode == 0)
        { 
            StringTokenizer str = new StringTokenizer(gsSuccessMsg,"\n");
            String sCertList = "";
            giUserInfoCols = 0;
            giUserInfoRows = 0;   
            
            try
            {
                giUserInfoRows = Integer.parseInt(str.nextToken().trim());
            }
            catch (Exception e)
            {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg,e.toString());
            }
        
            try
            {
                sCertList = str.nextToken();
                StringTokenizer str2 = new StringTokenizer(sCertList,"\t");
                giUserInfoCols = str2.countTokens();
            }
            catch(NoSuchElementException e)
            {}
            // Both sizes must be positive, otherwise straUserInfo keeps its earlier content.
            if ((giUserInfoCols > 0) && (giUserInfoRows > 0))
            {
                straUserInfo = new String[giUserInfoRows][giUserInfoCols];   
                for(int i = 0 ; i < giUserInfoRows; i++)
                {
                    try
                    {
                        StringTokenizer str2 = new StringTokenizer(sCertList,"\t");
                        for(int j=0; j < giUserInfoCols && str2.hasMoreTokens(); j++) 
                        { 
                            straUserInfo[i][j] = str2.nextToken();  
                        }
                             sCertList = str.hasMoreTokens() ? str.nextToken() : ""; 
                    }
                    catch(NoSuchElementException e)
                    {
                    } 
                    catch(Exception e2)
                    {
                    }
                } 
            } 
        }
  
        return giCode;
    }
    
    public int FSRA2_GetAccRows()
    {
        return giUserInfoRows;
    }
   
    public int FSRA2_GetAccCols()
    {
        return giUserInfoCols;
    }
    
    public String FSRA2_GetQueryAccInfo(int i, int j)
    {
        // Indexes must be below FSRA2_GetAccRows and FSRA2_GetAccCols; cells with no field are
        // null.
        return straUserInfo[i][j];
    }

    public int FSLS_LogTransaction(String sUser, int iLogID, String sData, String sSignature, String sLogMsg)
    {
      // Converts the id to decimal text and delegates.
      return FSLS_LogTransaction(sUser, Integer.toString(iLogID), sData, sSignature, sLogMsg);
    }

    public int FSLS_LogTransaction(String sUser, String sLogID, String sData, String sSignature, String sLogMsg)
    {
      // type=10 is fixed in the literal; the receipt variant sends 20 instead.
      gsPostMsg = "operation=log&type=10" + checkURLValue("user", sUser) +
                  checkURLValue("refid", sLogID) + checkURLValue("data", sData) +
                  checkURLValue("signature", sSignature) + checkURLValue("logmsg", sLogMsg);
      postServlet(gsPostMsg);
      return giCode;
    } // end of FSLS_LogTransaction

    public int FSLS_LogReceipt(String sUser, int iLogID, String sData, String sSignature, String sLogMsg)
    {
      // Converts the id to decimal text and delegates.
      return FSLS_LogReceipt(sUser, Integer.toString(iLogID), sData, sSignature, sLogMsg);
    }

    public int FSLS_LogReceipt(String sUser, String sLogID, String sData, String sSignature, String sLogMsg)
    {
      // Same request as the transaction log with type=20.
      gsPostMsg = "operation=log&type=20" + checkURLValue("user", sUser) +
                  checkURLValue("refid", sLogID) + checkURLValue("data", sData) +
                  checkURLValue("signature", sSignature) + checkURLValue("logmsg", sLogMsg);
      postServlet(gsPostMsg);
      return giCode;
    } // end of FSLS_LogReceipt

    /**
     * 讀取log
     * param iTranscID:重要log ID
     * @param sLogMsg
     * @return 如果為0表示成功，可利用FSLS_GetLogxxx()解析，否則為錯誤碼
     */
    public int FSLS_FetchLog(int iTranscId, String sLogMsg) {

        gsPostMsg = "operation=fetchlog"
                +this.checkURLValue("transid",iTranscId)+this.checkURLValue("logmsg", sLogMsg);
        this.postServlet(gsPostMsg);
        if(giCode==0){
            StringTokenizer st = null;
            // Nine fields are required in this order. A shortfall gives 6112, but the fields
            // already read keep their values.
            try {
                st = new StringTokenizer(gsSuccessMsg, "\t");
                gsFSLS_LogTRANSACCT = st.nextToken();
                gsFSLS_LogREFID = st.nextToken();
                gsFSLS_LogTYPE = st.nextToken();
                gsFSLS_LogDATA = st.nextToken();
                gsFSLS_LogSIGNDATA = st.nextToken();
                gsFSLS_LogCERTHASH = st.nextToken();
                gsFSLS_LogTRANSIP = st.nextToken();
                gsFSLS_LogCLIENTMSG = st.nextToken();
                gsFSLS_LogTRANSDATE = st.nextToken();
            }
            catch (Exception ex) {
                setErrorMsg(RAF_RTN_INVALID_FORMAT,gsSuccessMsg,ex.getMessage());
            }
            // CN 欄位可有可無
            try {
                gsFSLS_LogCN = st.nextToken();
            }
            catch (Exception ex) {
            }
        }
        return giCode;
    }

    /**
     * 根據refid查詢transactionID
     * param refid:自定義ID
     * @param sRefid
     * @return 如果為0表示成功，否則為錯誤碼
     */
    public int FSLS_FetchTransid(String sRefid) {

        // The data is the count followed by that many ids, for example "2\t15\t27" gives [15, 27].
        // Fewer ids than the count give 6112 with the array partly filled.
        gsPostMsg = "operation=fetchtransid"
                +this.checkURLValue("refid",sRefid);
        this.postServlet( gsPostMsg);
        if(giCode==0){
            try {
                //接收返回值
                StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");
                giFSLS_TransidCount = Integer.parseInt(str.nextToken());
                giaFSLS_Transid = new int[giFSLS_TransidCount];
                for (int i = 0; i < giFSLS_TransidCount; i++) {
                    giaFSLS_Transid[i] = Integer.parseInt(str.nextToken());
                }
            }
            catch (Exception ex) {
                setErrorMsg( RAF_RTN_INVALID_FORMAT,gsSuccessMsg,ex.getMessage());
            }
        }
        return giCode;
    }
    /**
     * 此指令必須接在FSLS_FetchTransid()後面，否則傳回值會出錯
     * 返回transid的查詢數目
     * @return 返回transid的查詢數目
     */
    public int FSLS_GetTransidCount(){return giFSLS_TransidCount;}
    /**
     * 此指令必須接在FSLS_FetchTransid()後面，否則傳回值會出錯
     * 從FSLS_FetchTransid的返回數組中得到第i個transid值
     * @param i
     * @return
     */
    public int FSLS_GetTransid(int i) {
        // Valid for 0 to FSLS_GetTransidCount() - 1; before any successful fetch the array is null
        // and this throws NullPointerException.
        return giaFSLS_Transid[i];
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogTRANSACCT() {
       // After any request this field is "" rather than null, so "NULL" appears only before the
       // first request; the other log getters below follow the same rule.
       if (gsFSLS_LogTRANSACCT == null) {
           gsFSLS_LogTRANSACCT = "NULL";
       }
       return gsFSLS_LogTRANSACCT;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogREFID() {
       if (gsFSLS_LogREFID == null) {
           gsFSLS_LogREFID = "NULL";
       }
       return gsFSLS_LogREFID;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogTYPE() {
       if (gsFSLS_LogTYPE == null) {
           gsFSLS_LogTYPE = "NULL";
       }
       return gsFSLS_LogTYPE;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogDATA() {
       if (gsFSLS_LogDATA == null) {
           gsFSLS_LogDATA = "NULL";
       }
       return gsFSLS_LogDATA;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogSIGNDATA() {
       if (gsFSLS_LogSIGNDATA == null) {
           gsFSLS_LogSIGNDATA = "NULL";
       }
       return gsFSLS_LogSIGNDATA;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogCERTHASH() {
       if (gsFSLS_LogCERTHASH == null) {
           gsFSLS_LogCERTHASH = "NULL";
       }
       return gsFSLS_LogCERTHASH;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogTRANSIP() {
       if (gsFSLS_LogTRANSIP == null) {
           gsFSLS_LogTRANSIP = "NULL";
       }
       return gsFSLS_LogTRANSIP;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogCLIENTMSG() {
       if (gsFSLS_LogCLIENTMSG == null) {
           gsFSLS_LogCLIENTMSG = "NULL";
       }
       return gsFSLS_LogCLIENTMSG;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogTRANSDATE() {
       if (gsFSLS_LogTRANSDATE == null) {
           gsFSLS_LogTRANSDATE = "NULL";
       }
       return gsFSLS_LogTRANSDATE;
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogCN() {
       if (gsFSLS_LogCN == null) {
           gsFSLS_LogCN = "NULL";
       }
        return gsFSLS_LogCN;
    }
    /**
     * 此指令必須接在FSSS_Verify()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogTransID() {
       // Filled only when a verify reply carries a fifth field after subject, serial, certificate
       // and data.
       if (gsFSLS_LogTransID == null) {
           gsFSLS_LogTransID = "NULL";
       }
        return gsFSLS_LogTransID;
    }

    /**
     * 用指定的key1,keyset簽名
     * param key1
     * param keyset
     * param data  原文
     * param flags 使用的摘要和填充方式
     * param logMsg log訊息
     *
     * @param sUserKey1
     * @param sKeySet
     * @param bData
     * @param flags
     * @return 如果為0表示成功，否則為錯誤碼
     */
    public int FSSS_Sign(String sUserKey1, String sKeySet, byte[] bData, int flags) {
        // Signs without a log message.
        return FSSS_Sign( sUserKey1, sKeySet, bData, flags,"");
    }
    /**
     * Alias that passes the log message through.
     */
    public int FSSS_SignEx(String sUserKey1, String sKeySet, byte[] bData, int flags, String sLogMsg) {
        return FSSS_Sign( sUserKey1, sKeySet, bData, flags, sLogMsg);
    }
    public int FSSS_Sign(String sUserKey1, String sKeySet, byte[] bData, int flags, String sLogMsg) {
        // The signature is the whole success data, kept as is in gsFSSS_Signature.
        gsPostMsg = "operation=sign"
                + "&base64=1"//data數據正文使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("data", bData)//原文
                + this.checkURLValue("flag", flags)//指定hash 和 加密方式
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Signature = gsSuccessMsg;
        }
        return giCode;
    }
    //以下函數以utf-8為編碼方式
    public int FSSS_Sign(String sUserKey1, String sKeySet, String sData, int flags) {
        // Signs text without a log message.
        return FSSS_Sign( sUserKey1, sKeySet, sData, flags,"");
    }
    public int FSSS_SignEx(String sUserKey1, String sKeySet, String sData, int flags, String sLogMsg) {
        return FSSS_Sign( sUserKey1, sKeySet, sData, flags, sLogMsg);
    }
    public int FSSS_Sign(String sUserKey1, String sKeySet, String sData, int flags, String sLogMsg) {
        // Text variant: checkURLValue turns the data into UTF-8 bytes and Base64, reqencfield and
        // reqenctype name that field and its charset, rtnencoding asks for a UTF-8 reply, and the
        // reply is decoded as UTF-8 to match.
        gsPostMsg = "operation=sign"
                + "&base64=0"//data數據正文不使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("rtnencoding","utf-8")
                + this.checkURLValue("data", sData,"utf-8")//原文
                + this.checkURLValue("reqencfield","data")
                + this.checkURLValue("reqenctype","utf-8")
                + this.checkURLValue("flag", flags)//指定hash 和 加密方式
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        this.postServlet(gsPostMsg, "utf-8");
        if (this.giCode == 0) {
            this.gsFSSS_Signature = gsSuccessMsg;
        }
        return giCode;
    }

    /**
     * 用指定的key1,keyset簽名
     * param key1
     * param keyset
     * param xml   xml內容
     * param flags 使用的摘要和填充方式
     * param logMsg log訊息
     *
     * @param sUserKey1
     * @param sKeySet
     * @param bXMLData
     * @param flags
     * @return 如果為0表示成功，否則為錯誤碼
     */
    public int FSSS_XMLSign(String sUserKey1, String sKeySet, byte[] bXMLData, int flags, String sLogMsg) {
        // The XML bytes go out Base64; the signed result is kept as is.
        gsPostMsg = "operation=xmlsign"
                + "&base64=1"//data數據正文使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("xml", bXMLData)//原文
                + this.checkURLValue("flag", flags)//指定hash 和 加密方式
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Signature = gsSuccessMsg;
        }
        return giCode;
    }
    public int FSSS_XMLSign(String sUserKey1, String sKeySet, String sXMLData, int flags, String sLogMsg) {
        // The XML text is URL-encoded as is, without charset conversion, and the reply is decoded
        // as big5.
        gsPostMsg = "operation=xmlsign"
                + "&base64=0"//data數據正文不使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("xml", sXMLData)//原文
                + this.checkURLValue("flag", flags)//指定hash 和 加密方式
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Signature = gsSuccessMsg;
        }
        return giCode;
    }

    /**
     * The reply is decoded as UTF-8. With rtn set, the success data must hold subject, serial,
     * certificate and original data, and it may hold a fifth field, the log transaction id; a
     * shortfall gives 6112.
     */
    private int FSSS_VerifyReturn(String msg,boolean rtn){
        this.postServlet(msg,"utf-8");
        if (this.giCode == 0 && rtn==true) {
            StringTokenizer st = null;
            try {
                st = new StringTokenizer(this.gsSuccessMsg, "\t");
                gsFSSS_Subject = st.nextToken();
                gsFSSS_Serial = st.nextToken();
                gsFSSS_Cert = st.nextToken();
                gsFSSS_Oridata = st.nextToken();
                if(st.hasMoreTokens()){
                  gsFSLS_LogTransID = st.nextToken(); //for Log Transaction id
                }
            }
            catch (Exception ex) {
                setErrorMsg( RAF_RTN_INVALID_FORMAT, gsSuccessMsg, ex.getMessage());
            }
        }
        return giCode;
    }
    /**
     * Like FSSS_VerifyReturn but with only three fields, and it also prints the raw data to
     * standard output.
     */
    private int FSSS_XMLVerifyReturn(String msg, boolean rtn) {
        this.postServlet(msg,"utf-8");
        if (this.giCode == 0 && rtn == true) {
            StringTokenizer st = null;
            try {
                System.out.println("FSSS_XMLVerifyReturn()");
                System.out.println(gsSuccessMsg);
                st = new StringTokenizer(this.gsSuccessMsg, "\t");
                gsFSSS_Subject = st.nextToken();
                gsFSSS_Serial = st.nextToken();
                gsFSSS_Cert = st.nextToken();
            }
            catch (Exception ex) {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, ex.getMessage());
            }
        }
        return giCode;
    }

    /**
     * 驗簽
     * param sign
     * param xml   xml內容
     * param subject 證書訂閱者
     * param flags 驗證證書使用到的驗證要素
     * param ssflags 簽名特徵符
     * param logMsg log訊息
     *
     * @param key1
     * @param keyname
     * @param xml
     * @param flags 使用的摘要和填充方式
     * @param ssflags
     * param rtn = true,XML_Verify 正常後會再多傳回subject、sn、cert
     * @param keyUsage
     * @param logMsg : log訊息
     * @return
     */
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, byte[] bXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyUsage){
        // Delegates with an empty log message.
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, bXMLData, sSubject, flags, ssflags, vTime, rtn, keyUsage,"");
    }
    public int FSSS_XMLVerifyEx(String sUserKey1, String sKeySet, String sSignature, byte[] bXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyUsage, String sLogMsg){
        // Alias that passes the log message through.
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, bXMLData, sSubject, flags, ssflags, vTime, rtn, keyUsage, sLogMsg);
    }
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, byte[] bXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyUsage, String sLogMsg) {
        // time carries seconds since the epoch from timeToString, or "0" for a null date.
        gsPostMsg = "operation=xmlverify"
                + "&base64=1"//data數據正文使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("signature", sSignature)//簽名
                + this.checkURLValue("xml", bXMLData)//原文
                + this.checkURLValue("subject", sSubject)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("ssflag", ssflags)
                + this.checkURLValue("time", timeToString(vTime))
                + this.checkURLValue("rtn", rtn)
                + this.checkURLValue("ku", keyUsage)
                + this.checkURLValue("logmsg", sLogMsg);
        return this.FSSS_XMLVerifyReturn(gsPostMsg, rtn);
    }
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, String sXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyUsage){
        // Delegates with an empty log message.
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, sXMLData, sSubject, flags, ssflags, vTime, rtn, keyUsage,"");
    }
    public int FSSS_XMLVerifyEx(String sUserKey1, String sKeySet, String sSignature, String sXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyUsage, String sLogMsg){
        // Alias that passes the log message through.
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, sXMLData, sSubject, flags, ssflags, vTime, rtn, keyUsage, sLogMsg);    
    }
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, String sXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyUsage, String sLogMsg) {
        // The XML text is URL-encoded as is; the reply still goes through the UTF-8 XML parser.
        gsPostMsg = "operation=xmlverify"
                + "&base64=0"//data數據正文不使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("xml", sXMLData)//原文
                + this.checkURLValue("subject", sSubject)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("ssflag", ssflags)
                + this.checkURLValue("time", timeToString(vTime))
                + this.checkURLValue("rtn", rtn)
                + this.checkURLValue("signature", sSignature)
                + this.checkURLValue("ku", keyUsage)
                + this.checkURLValue("logmsg", sLogMsg);
        return this.FSSS_XMLVerifyReturn(gsPostMsg, rtn);
    }

    /**
     * 驗簽
     * param sign
     * param data
     * param subject 證書訂閱者
     * param flags 驗證證書使用到的驗證要素
     * param ssflags 簽名特徵符
     * param logMsg log訊息
     *
     * @param key1
     * @param keyname
     * @param data
     * @param flags 使用的摘要和填充方式
     * @param ssflags
     * param rtn = true,驗簽正常後會再多傳回subject、sn、cert及原文
     * @param logMsg : log訊息
     * @return
     */
    public int FSSS_Verify(String sUserKey1, String sKeySet, String sSignature, byte[] bData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn){
        // Delegates with an empty log message.
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, bData, sSubject, flags, ssflags, vTime, rtn,"");
    }
    public int FSSS_VerifyEx(String sUserKey1, String sKeySet, String sSignature, byte[] bData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg){
        // Alias that passes the log message through.
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, bData, sSubject, flags, ssflags, vTime, rtn, sLogMsg);
    }
    public int FSSS_Verify(String sUserKey1, String sKeySet, String sSignature, byte[] bData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg) {
        // The data bytes go out Base64; the reply is parsed by FSSS_VerifyReturn according to rtn.
        gsPostMsg = "operation=verify"
                + "&base64=1"//data數據正文使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("data", bData)
                + this.checkURLValue("subject", sSubject)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("ssflag", ssflags)
                + this.checkURLValue("time", timeToString(vTime))
                + this.checkURLValue("rtn", rtn)
                + this.checkURLValue("signature", sSignature)
                + this.checkURLValue("logmsg", sLogMsg);
        return this.FSSS_VerifyReturn(gsPostMsg, rtn);
    }
    //以下函數以utf-8為編碼方式
    public int FSSS_Verify(String sUserKey1, String sKeySet, String sSignature, String sData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn){
        // Delegates with an empty log message.
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, sData, sSubject, flags, ssflags, vTime, rtn,"");
    }
    public int FSSS_VerifyEx(String sUserKey1, String sKeySet, String sSignature, String sData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg){
        // Alias that passes the log message through.
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, sData, sSubject, flags, ssflags, vTime, rtn, sLogMsg);
    }    
    public int FSSS_Verify(String sUserKey1, String sKeySet, String sSignature, String sData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg) {
        // Text variant: the data goes out as Base64 of its UTF-8 bytes, with reqencfield and
        // reqenctype naming that field and rtnencoding asking for a UTF-8 reply.
        gsPostMsg = "operation=verify"
                + "&base64=0"//data數據正文不使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("rtnencoding","utf-8")
                + this.checkURLValue("data", sData,"utf-8")
                + this.checkURLValue("reqencfield","data")
                + this.checkURLValue("reqenctype","utf-8")
                + this.checkURLValue("subject", sSubject)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("ssflag", ssflags)
                + this.checkURLValue("time", timeToString(vTime))
                + this.checkURLValue("rtn", rtn)
                + this.checkURLValue("signature", sSignature)
                + this.checkURLValue("logmsg", sLogMsg);
        return this.FSSS_VerifyReturn(gsPostMsg,rtn);
    }

    /**
     * 檢查OCSP狀態
     *
     * @param key1
     * @param cert     base64的證書
     * @param ocspname
     * @Param logMsg:log訊息
     * @return 0 正常,其他有問題
     */
    public int FSSS_OCSPVerify(String sUserKey1, String sCert, String sOCSPName) {
        // Delegates with an empty log message.
        return this.FSSS_OCSPVerify(sUserKey1, sCert, sOCSPName, "");
    }
    public int FSSS_OCSPVerifyEx(String sUserKey1, String sCert, String sOCSPName, String sLogMsg) {
        // Alias that passes the log message through.
        return this.FSSS_OCSPVerify(sUserKey1, sCert, sOCSPName, sLogMsg);
    }
    public int FSSS_OCSPVerify(String sUserKey1, String sCert, String sOCSPName, String sLogMsg) {
        // No data is parsed from the reply; the status code is the whole result.
        gsPostMsg = "operation=ocsp"
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("cert", sCert)//base64編碼的證書
                + this.checkURLValue("ocspname", sOCSPName) //ocsp服務器名稱
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        this.postServlet(gsPostMsg);
        return giCode;
    }

    public int FSSS_CertEncrypt(String sCert, byte[] data, int flags){
        // Defaults the return cipher type to 0.
        return FSSS_CertEncrypt(sCert, data, 0, flags);
    }
    public int FSSS_CertEncrypt(String sCert, String strData, int flags){
        // Defaults the return cipher type to 0.
        return FSSS_CertEncrypt(sCert, strData,0,flags);
    }

    /**
     * 加密
     *
     * @param cert         證書(base64)
     * @param data         要加密的原文
     * @param rtnCipherType 加密後密文返回格式
     * param flags 設定用途
     *
     *
     * @return 如果為0表示成功，密文存於gsFSSS_Cipher.
     * 如果不等於0,則為錯誤碼
     */
    public int FSSS_CertEncrypt(String sCert, byte[] data, int rtnCipherType,  int flags) {
        // The cipher text is the whole success data, stored in gsFSSS_Cipher.
        gsPostMsg = "operation=encrypt"
                + "&base64=1"//data 數據正文使用BASE64編碼
                + this.checkURLValue("cert", sCert)
                + this.checkURLValue("rtnciphertype", rtnCipherType)
                + this.checkURLValue("flag", flags)
                +this.checkURLValue("data",data);
        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Cipher = gsSuccessMsg;
        }
        return giCode;
    }
    public int FSSS_CertEncrypt(String sCert, String strData, int rtnCipherType, int flags) {
        // The data text is URL-encoded as is, without charset conversion.
        gsPostMsg = "operation=encrypt"
                + "&base64=0"//data 數據正文不使用BASE64編碼
                + this.checkURLValue("cert", sCert)
                + this.checkURLValue("rtnciphertype", rtnCipherType)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("data", strData );
        this.postServlet( gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Cipher = gsSuccessMsg;
        }
        return giCode;
    }

    /**
     * 解密，解密後原文為字串形式
     *
     * @param keyName
     * @param CipherType
     * @param cipher
     * @param flags
     * @return 如果為0表示成功，解密後的原文存於gsDecryptedData
     * 		   如果不等於0,則為錯誤碼
     */
    public int FSSS_CertDecrypt(String sUserKey1, String sKeySet, String sCipher, int flags){
        // Defaults the return cipher type to 0.
        return FSSS_CertDecrypt(sUserKey1, sKeySet,sCipher,0,flags);
    }
    public int FSSS_CertDecrypt(String sUserKey1, String sKeySet, String sCipher, int iRtnCipherType, int flags) {
        // The plain result is stored as text; the reply is decoded as big5.
        gsPostMsg = "operation=decrypt"
        		+ "&base64=0"//cipher不需要base64
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("rtnciphertype",iRtnCipherType)
                + this.checkURLValue("cipher", sCipher);

        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            this.gsDecryptedData = gsSuccessMsg;
        }
        return giCode;
    }
    /**
     * 解密，解密後原文為binary
     *
     * @param keyName
     * @param CipherType
     * @param cipher
     * @param flags
     * @return 如果為0表示成功，解密後的原文存於gbDecryptedDataBin
     * 		   如果不等於0,則為錯誤碼
     */
    public int FSSS_CertDecryptBin(String sUserKey1, String sKeySet, String sCipher, int flags){
        // Defaults the return cipher type to 0.
        return FSSS_CertDecryptBin(sUserKey1, sKeySet,sCipher,0,flags);
    }
    public int FSSS_CertDecryptBin(String sUserKey1, String sKeySet, String sCipher, int iRtnCipherType, int flags) {
        // The success data is decoded from Base64 into gbDecryptedDataBin; a character outside the
        // alphabet makes base64_decode throw IllegalArgumentException out of this method.
        gsPostMsg = "operation=decrypt"
                + "&base64=1"
				+ this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("rtnciphertype",iRtnCipherType)
                + this.checkURLValue("cipher", sCipher );

        this.postServlet( gsPostMsg);
        if (this.giCode == 0) { //收回Base64數據
            this.gbDecryptedDataBin = base64_decode(gsSuccessMsg);
        }
        return giCode;
    }
    /**
     * 加密
     *
     * @param key1
     * @param keyname
     * @param data
     * @param rtnCipherType: 密文返回格式，密文存於gsFSSS_Cipher
     * @return
     */
    public int FSSS_Encrypt(String sKey1, String sKeysetName, String data, int rtnCipherType, int flags) {
        // Sends the key label as keyname, while the matching decrypt sends it as keyset.
        gsPostMsg = "operation=encryptex"
                + "&base64=0"//data 數據正文不使用BASE64編碼
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeysetName) // Key label 對應到 keyset
                + this.checkURLValue("data", data)
                + this.checkURLValue("rtnciphertype",rtnCipherType)
                + this.checkURLValue("flag",flags);
        this.postServlet( gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Cipher = gsSuccessMsg;
        }
        return giCode;
    }
    public int FSSS_Encrypt(String sKey1, String sKeysetName, byte[] data, int rtnCipherType, int flags) {
        // The data bytes go out Base64; the cipher is the whole success data.
        gsPostMsg = "operation=encryptex"
                + "&base64=1"//data 數據正文使用BASE64編碼
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeysetName) // Key label 對應到 keyset
                + this.checkURLValue("data", data)
                + this.checkURLValue("rtnciphertype",rtnCipherType)
                + this.checkURLValue("flag",flags);
        this.postServlet( gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Cipher = gsSuccessMsg;
        }
        return giCode;
    }

    /**
     * Shared by all instances to fill the randomnumber parameter, so otherwise identical requests
     * differ.
     */
    static SecureRandom random=new SecureRandom();

     public int FSSS_Decrypt(String sKey1, String sKeysetName, String sCipher, int iCipherType, int iFlags)
    {
        String sBase64 = "0";
        // The cipher is sent as given and the plain result kept as text.
        gsPostMsg = "operation=decryptex&base64=" + sBase64 +
            checkURLValue("key1", sKey1) +
            checkURLValue("keyset", sKeysetName) +
            checkURLValue("cipher", sCipher) +
            checkURLValue("rtnciphertype", iCipherType) +
            checkURLValue("flag", iFlags);
        postServlet(gsPostMsg);

        if (giCode == 0)
            gsDecryptedData = gsSuccessMsg;

        return giCode;
    }

    public int FSSS_DecryptBin(String sKey1, String sKeysetName, String sCipher, int iCipherType, int iFlags)
    {
        // The success data is Base64 and is decoded into gbDecryptedDataBin.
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
    		String sBase64 = "1";
	        // The data bytes go out Base64; the cipher is the whole success data.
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
	        // The data text is URL-encoded as is.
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
	        // The cipher bytes go out Base64; the plain result is kept as text.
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
	        // The cipher text is URL-encoded as is; the plain result is kept as text.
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
        // Delegates with an empty log message.
        return FSSS_IFXSign(sKey1, sKeysetName, sXMLData, sID, sSignIDs, iFlags, "");
    }

    public int FSSS_IFXSign(String sKey1, String sKeysetName, String sXMLData, String sID, String sSignIDs, int iFlags, String sLogMsg)
    {
        // The XML goes out as Base64 of its UTF-8 bytes, and the signed XML comes back as UTF-8 in
        // the whole success data.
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
         postServlet(msg, "utf-8");
         
         try
         {
             StringTokenizer st = null;

             // Both branches read the same two fields next, error signature and error reference,
             // so a success reply carries them too, ahead of subject, serial and certificate.
             if (giCode == 0)
             {
                 // success
                 st = new StringTokenizer(gsSuccessMsg, "\t");
             }
             else
             {
                 // err
                 st = new StringTokenizer(gsMessage, "\t");
                 // On failure gsMessage is cut to its first field, and the fields after it feed
                 // the error signature and reference.
                 gsMessage = st.nextToken();
             }

             gsFSSS_ErrorSignature = st.nextToken();
             gsFSSS_ErrorReference = st.nextToken();

             if (rtn && giCode == 0)
             {
                 gsFSSS_Subject = st.nextToken();
                 gsFSSS_Serial = st.nextToken();
                 gsFSSS_Cert = st.nextToken();
             }

         }
         catch (Exception e)
         {
             // A success reply with too few tab-separated fields throws NoSuchElementException,
             // which lands here as code 6112; a refusal keeps its own code.
             if (giCode == 0)
                 setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
         }

        return giCode;
    }


    public int FSSS_IFXVerify(String sKey1, String sKeysetName, String sXMLSign,
            String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional)
    {
        // Delegates with an empty log message.
        return FSSS_IFXVerify(sKey1, sKeysetName, sXMLSign, sSubject, iFlags, iSSFlags, iKeyUsage, vTime, rtnAdditional, "");
    }

    public int FSSS_IFXVerify(String sKey1, String sKeysetName, String sXMLSign,
            String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional, String sLogMsg)
    {
        // The signed XML goes out as Base64 of its UTF-8 bytes; the reply goes through
        // FSSS_IFXVerifyReturn.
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

        return FSSS_IFXVerifyReturn(gsPostMsg, rtnAdditional);
    }

    //for signature iD
    public int FSSS_IFXVerifyById(String sKey1, String sKeysetName, String sXMLSign,
            String sSignatureId, String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional, String sLogMsg)
    {
        // Adds sigid so that the server checks the signature with that id.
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
        // Delegates with an empty log message.
        return FSSS_IFXVerifyByPart(sKey1, sKeysetName, sXMLSign, iPart, sSubject, iFlags, iSSFlags, iKeyUsage, vTime, rtnAdditional, "");        
    }

    public int FSSS_IFXVerifyByPart(String sKey1, String sKeysetName, String sXMLSign,
            int iPart, String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean rtnAdditional, String sLogMsg)
    {
        // Adds part, sent in decimal, to select which part of the signature is checked.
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

        // Reset before the code is checked, so a failed call reads as a count of 0.
        giFSSS_SignCount = 0;

        if (giCode == 0)
        {
            try
            {
                giFSSS_SignCount = Integer.parseInt(gsSuccessMsg.trim());
            }
            catch (NumberFormatException e)
            {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
            }
        }

        return giCode;
    }

    public int FSSS_XMLRemoveSignature(String sKey1, String sXMLSign)
    {
        // The XML is URL-encoded as is; the result replaces gsFSSS_OriginalXML only on success and
        // is "" otherwise.
        gsPostMsg = "operation=xmlremovesig" +
                checkURLValue("key1", sKey1) +
                checkURLValue("xml", sXMLSign); 
            postServlet(gsPostMsg);

        gsFSSS_OriginalXML = "";

        if (giCode == 0)
        {
            gsFSSS_OriginalXML = gsSuccessMsg;
        }

        return giCode;
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, byte[] bData, int iFlags)
    {
        // Delegates with an empty log message.
        return FSSS_PureSign(sUserKey1, sKeySet, bData, iFlags, "");
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, byte[] bData, int iFlags, String sLogMsg)
    {
        // The data bytes go out Base64; the signature is the whole success data.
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
        // Delegates with an empty log message.
        return FSSS_PureSign(sUserKey1, sKeySet, sData, iFlags, "");
    }

    public int FSSS_PureSign(String sUserKey1, String sKeySet, String sData, int iFlags, String sLogMsg)
    {
        // The data text is URL-encoded as is; the signature is the whole success data.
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
        // Only the status code is kept.
        gsPostMsg = "operation=registeruserid" +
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

    public int FSSS_UpdateUserID(String sKey1, String sAppID, String sUserID, String sEventID, String sSubject, String sIssuer, String sOtherCertInfo)
    {
        // Same parameters as register under updateuserid; only the code is kept.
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
        // Sent with base64=0 and parsed by FSSS_VerifyReturn, so rtn decides whether subject,
        // serial, certificate and data are read.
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

        return FSSS_VerifyReturn(gsPostMsg, rtn);
    }
    
    public int FSSS_VerifyByUserID(String sKey1, String sKeyname, String sSign, byte[] bData, String sAppID, String sUserID, String sEventID, int flag, int ssflag, Date vTime, int ku, boolean rtn)
    {
        String sBase64 = "1"; //binary
        // The data bytes go out Base64 with base64=1; the parsing is the same as the text variant.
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
        // Same parameters as register under deleteuserid; only the code is kept.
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
        // The data uses its own separators: '$' between count, field count and rows, '^' between
        // rows and '|' between fields. For example, "2$2$a|b^c" gives [[a, b], [c, ""]].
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
                StringTokenizer str = new StringTokenizer(gsSuccessMsg, sFirstChar);
                // row count, then field count, then the rows
                iUserIDCount = Integer.parseInt(str.nextToken());
                iUserIDFieldCount = Integer.parseInt(str.nextToken());
                sUserIDInfoList = str.nextToken();
                // Fewer rows than the count makes lstRow.nextToken throw, which ends the call as
                // 6112, while a missing field within a row becomes "".
                strUserIDInfo = new String[iUserIDCount][iUserIDFieldCount];
                StringTokenizer lstRow = new StringTokenizer(sUserIDInfoList, sRowChar);
                for (int i = 0; i < iUserIDCount; i++)
                {
                    StringTokenizer lstCol = new StringTokenizer(lstRow.nextToken(), sColChar);
                    for (int j = 0; j < iUserIDFieldCount; j++)
                    {
                        try
                        {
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
                gsExceptionMsg = e.toString();
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg);
            }
      }
      return giCode;
    }

    private int FSSS_FetchCertReturn(String msg)
    {
         // The data is the count, a tab, then the certificates joined by '|'; gsFSSS_Cert becomes
         // all of them, each followed by a blank line, so "2\tA|B" gives "A\n\nB\n\n".
         postServlet(msg);

         if (giCode == 0)
         {
             try
             {
                 StringTokenizer st;
                 st = new StringTokenizer(gsSuccessMsg, "\t");

                 giFSSS_CertCount = Integer.parseInt(st.nextToken());

                 st = new StringTokenizer(st.nextToken(), "|");

                 int iLen = st.countTokens();

                 gsFSSS_Certs = new String[iLen];
                 gsFSSS_Cert = "";

                 for (int i = 0; i < iLen; i++)
                 {
                     gsFSSS_Certs[i] = st.nextToken();
                     gsFSSS_Cert = gsFSSS_Cert + gsFSSS_Certs[i] + "\n\n";
                 }
             }
             catch (Exception e)
             {
                 // Here the exception text doubles as the caller text in the message.
                 setErrorMsg(RAF_RTN_INVALID_FORMAT, e.getMessage(), e.toString());
             }
        }

        return giCode;
    }

    public int FSSS_FetchCert(String CertName, String sLogMsg)
    {
        // Selects the certificate by name; parsed by FSSS_FetchCertReturn.
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("certname", CertName) +
            checkURLValue("logmsg", sLogMsg);

        return FSSS_FetchCertReturn(gsPostMsg);

    }

    public int FSSS_FetchCertByCerthash(String CertHash, String sLogMsg)
    {
        // Selects the certificate by hash.
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("certhash", CertHash) +
            checkURLValue("logmsg", sLogMsg);

        return FSSS_FetchCertReturn(gsPostMsg);

    }

    public int FSSS_FetchCertEx(String sCertName, int iCerttype, String sLogMsg)
    {
        // Adds the certificate type, sent in decimal.
        gsPostMsg = "operation=ssfetchcert" +
                checkURLValue("certname", sCertName) +
                checkURLValue("certtype", iCerttype) +
                checkURLValue("logmsg", sLogMsg);
        return FSSS_FetchCertReturn(gsPostMsg);
    }

    public int FSSS_FetchCertBySerial(String sSerial, String sLogMsg)
    {
        // Selects the certificate by serial number.
        gsPostMsg = "operation=ssfetchcert" +
            checkURLValue("serial", sSerial) +
            checkURLValue("logmsg", sLogMsg);
        return FSSS_FetchCertReturn(gsPostMsg);
    }

    public int FSSS_FetchCertByCertid(int iCertid, String sLogMsg)
    {
        // Selects the certificate by certificate id, sent in decimal.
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
        // The key is sent twice, as key1 and skey1, and the IVs go out Base64. The success data
        // must hold at least one field, since the first nextToken below is not guarded; a second
        // field, when present, goes to gsFSSS_ExtraCipher.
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
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();
            if (st.hasMoreTokens())
                gsFSSS_ExtraCipher = st.nextToken();
            else
                gsFSSS_ExtraCipher = "";
        }
        return giCode;
    }

    /* FSSS - DecryptAndReEncrypt++++++++++++++++++++++++++++++++++++++++++++++++*/

    @Deprecated
    public int FSSS_DecryptAndReEncrypt(String skey1,
                                        String sDecryptingKeyName,
                                        byte [] sDecryptingIV,
                                        int iDecryptingFlag,
                                        int ihash,
                                        String sEncryptingKeyName,
                                        byte [] sEncryptingIV,
                                        int iEncryptingFlag,
                                        byte [] bData,
                                        int iflags)
    {
        // Byte variant: the data goes out Base64 under strData with base64=1, and the reply is
        // split the same way.
        gsPostMsg = "operation=decryptandreencrypt" + "&base64=1" +

                checkURLValue("key1", skey1) +

                checkURLValue("skey1", skey1) +

                checkURLValue("sDecryptingKeyName", sDecryptingKeyName) +

                checkURLValue("sDecryptingIV", sDecryptingIV) +

                checkURLValue("iDecryptingFlag", iDecryptingFlag) +

                checkURLValue("ihash", ihash) +

                checkURLValue("sEncryptingKeyName", sEncryptingKeyName) +

                checkURLValue("sEncryptingIV", sEncryptingIV) +

                checkURLValue("iEncryptingFlag", iEncryptingFlag) +

                checkURLValue("strData", bData) +

                checkURLValue("iflags", iflags) +

                checkURLValue("randomnumber", random.nextInt());


        postServlet(gsPostMsg);
        if (giCode == 0) {
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();
            if (st.hasMoreTokens())
                gsFSSS_ExtraCipher = st.nextToken();
            else
                gsFSSS_ExtraCipher = "";
        }
        return giCode;
    }


    public int FSSS_DecryptAndReEncrypt_New(String skey1,
                                        String sDecryptingKeyName,
                                        byte [] sDecryptingIV,
                                        int iDecryptingFlag,
                                        int ihash,
                                        String sEncryptingKeyName,
                                        byte [] sEncryptingIV,
                                        int iEncryptingFlag,
                                        byte [] bData,
                                        byte[] bEnIV,
                                        byte[] bDeIV,
                                        int iflags)
    {
        // Adds eniv and deiv next to the older IV fields; the reply holds the cipher and an
        // optional second cipher.
        gsPostMsg = "operation=decryptandreencrypt" + "&base64=1" +

                checkURLValue("key1", skey1) +

                checkURLValue("skey1", skey1) +

                checkURLValue("sDecryptingKeyName", sDecryptingKeyName) +

                checkURLValue("sDecryptingIV", sDecryptingIV) +

                checkURLValue("iDecryptingFlag", iDecryptingFlag) +

                checkURLValue("ihash", ihash) +

                checkURLValue("sEncryptingKeyName", sEncryptingKeyName) +

                checkURLValue("sEncryptingIV", sEncryptingIV) +

                checkURLValue("iEncryptingFlag", iEncryptingFlag) +

                checkURLValue("strData", bData) +

                checkURLValue("eniv", bEnIV) +

                checkURLValue("deiv", bDeIV) +

                checkURLValue("iflags", iflags) +

                checkURLValue("randomnumber", random.nextInt());


        postServlet(gsPostMsg);
        if (giCode == 0) {
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();
            if (st.hasMoreTokens())
                gsFSSS_ExtraCipher = st.nextToken();
            else
                gsFSSS_ExtraCipher = "";
        }
        return giCode;
    }

    public int FSSS_DecryptAndReEncrypt_New(String skey1,
                                        String sDecryptingKeyName,
                                        byte [] sDecryptingIV,
                                        int iDecryptingFlag,
                                        int ihash,
                                        String sEncryptingKeyName,
                                        byte [] sEncryptingIV,
                                        int iEncryptingFlag,
                                        String strData,
                                        byte[] bEnIV,
                                        byte[] bDeIV,
                                        int iflags)
    {
        // Text variant of the above with base64=0; the data is URL-encoded as is.
        gsPostMsg = "operation=decryptandreencrypt" + "&base64=0" +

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

                checkURLValue("eniv", bEnIV) +

                checkURLValue("deiv", bDeIV) +

                checkURLValue("iflags", iflags) +

                checkURLValue("randomnumber", random.nextInt());


        postServlet(gsPostMsg);
        if (giCode == 0) {
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();
            if (st.hasMoreTokens())
                gsFSSS_ExtraCipher = st.nextToken();
            else
                gsFSSS_ExtraCipher = "";
        }
        return giCode;
    }

    /* FSSS - ReplaceKey++++++++++++++++++++++++++++++++++++++++++++++++*/

    public int FSSS_ReplaceKey(String sKey1,
                               String sReplacingKeyName,
                               String sReplacedKeyName,
                               int iFlags) {

        // The key is sent as both key1 and userkey1; only the status code is kept.
        gsPostMsg = "operation=replacekey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("replacingkeyname", sReplacingKeyName) +

                checkURLValue("replacedkeyname", sReplacedKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);
        if (giCode == 0) {
        }
        return giCode;
    }

    /* FSSS - ImportKeyAndRandom+++++++++++++++++++++++++++++++++++++++++++++++*/

    public int FSSS_ImportKeyAndRandom(String sKey1,
                                       String sEncryptingKeyName,
                                       String sCreatedKeyName,
                                       byte[] bEncryptedKeyValue,
                                       byte[] bICV_RN,
                                       byte[] bEncryptedRN,
                                       int iFlags) {

        // Expects two tab fields back, both kept as text; a shortfall gives 6112.
        gsPostMsg = "operation=importkeyandrandom" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("encryptingkeyname", sEncryptingKeyName) +

                checkURLValue("createdkeyname", sCreatedKeyName) +

                checkURLValue("encryptedkeyvalue", bEncryptedKeyValue) +

                checkURLValue("bicv_rn", bICV_RN) +

                checkURLValue("bencryptedrn", bEncryptedRN) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
                gsFSSS_EncryptedRandomPlusOne = st.nextToken();
                gsFSSS_EncryptedRandomPlusTwo = st.nextToken();
            }
            catch (Exception e) {
                gsExceptionMsg = e.getMessage();
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg);
            }
        }
        return giCode;
    }

    /* FSSS - VerifyABKeyMAC+++++++++++++++++++++++++++++++++++++++++++++++*/

    public int FSSS_VerifyABKeyMAC(String sKey1,
                                   String sKeyName,
                                   byte[] bICV,
                                   String sData,
                                   String sMAC,
                                   int iFlags) {

        // Only the status code is kept, so a code of 0 is what confirms the MAC.
        gsPostMsg = "operation=verifyabkeymac" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("mac", sMAC) +

                checkURLValue("data", sData) +

                checkURLValue("flag", iFlags);


        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - GenerateMAC++++++++++++++++++++++++++++++++++++++++++++++++*/
    public int FSSS_GenerateMAC(String sKey1,
                                String sKeyName,
                                byte[] bICV,
                                byte[] bData,
                                int iFlags) {
        // The data bytes go out Base64. The MAC goes to gsFSSS_ExportSymKeyMAC, the field shared
        // by FSSS_GetMAC, FSSS_GetSymKeyMAC, FSSS_GetMACKey_Value and FSSS_GetMACValue.
        gsPostMsg = "operation=generatemac&base64=1" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }
        return giCode;
    }


    public int FSSS_GenerateMAC(String sKey1,
                                String sKeyName,
                                byte[] bICV,
                                String sData,
                                int iFlags) {
        // Text variant without the base64 marker; the data is URL-encoded as is.
        gsPostMsg = "operation=generatemac" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", sData) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }
        return giCode;
    }


    public int FSSS_GenerateMAC_New(String sKey1,
                                String sKeyName,
                                byte[] bICV,String sData,
                                    byte[] bIV,
                                int iFlags) {
        // Adds an iv field to the text variant; the result goes to the same shared MAC field.
        gsPostMsg = "operation=generatemac" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", sData) +

                checkURLValue("iv", bIV) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }
        return giCode;
    }


    /* FSSS - GenerateMACEx++++++++++++++++++++++++++++++++++++++++++++++++*/
    public int FSSS_GenerateMACEx(String sKey1,
                                  String sMACKey,
                                  String sKeyName,
                                  byte[] bData,
                                  byte[] bICV,
                                  int iFlags,
                                  byte[] bMACICV,
                                  int iMACFlags) {
        // Sends both the key name and a MAC key with separate flags and ICVs; the result goes to
        // the shared MAC field.
        gsPostMsg = "operation=generatemacex" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("mackey", sMACKey) +

                checkURLValue("icv", bICV) +

                checkURLValue("flag", iFlags) +

                checkURLValue("data", bData) +

                checkURLValue("macflag", iMACFlags) +

                checkURLValue("macicv", bMACICV);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }
        return giCode;
    }


    /* FSSS - GetMACKey+++++++++++++++++++++++++++++++++++++++++++++++++*/
    public int FSSS_GetMACKey(String sKey1,
                              String sKeyName,
                              String sMacKeyName,
                              byte[] bICV,
                              int iFlags) {
        // The result goes to the same shared MAC field and is read with FSSS_GetMACKey_Value.
        gsPostMsg = "operation=getmac" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("mackey", sMacKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - GenerateSync+++++++++++++++++++++++++++++++++++++++++++++++++*/
    public int FSSS_GenerateSync(String sKey1,
                                 String sKeyName,
                                 byte[] bICV,
                                 byte[] bData,
                                 int iFlags) {
        // Only the status code is kept.
        gsPostMsg = "operation=generatesync" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - VerifySync+++++++++++++++++++++++++++++++++++++++++++++++++*/
    public int FSSS_VerifySync(String sKey1,
                               String sKeyName,
                               byte[] bICV,
                               byte[] bData,
                               byte[] bSync,
                               int iFlags) {
        // Only the status code is kept, so a code of 0 is what confirms the value.
        gsPostMsg = "operation=verifysync" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("sync", bSync) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - GenerateSymKey+++++++++++++++++++++++++++++++++++++++++++++++++*/
    public int FSSS_GenerateSymKey(String sKey1,
                                   String sKeyName,
                                   String sLabelName,
                                   int iKeyType,
                                   int Wrap,
                                   int iFlags) {
        // Key type and wrap go out in decimal; only the status code is kept.
        gsPostMsg = "operation=generatesymmetrickey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("labelname", sLabelName) +

                checkURLValue("keytype", iKeyType) +

                checkURLValue("wrap", Wrap) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - ExportSymKey+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ExportSymKey(String sKey1,
                                 String sExportSymKeyName,
                                 String sEncryptingKeyName,
                                 int iFlags) {
        // The exported key is the whole success data, read with FSSS_GetExportSymKey.
        gsPostMsg = "operation=exportsymkey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("exportsymkeyname", sExportSymKeyName) +

                checkURLValue("encryptingkeyname", sEncryptingKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymkeyCipher = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - ImportSymKey+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ImportSymKey(String sKey1,
                                 String sKeyName,
                                 String sImportSymLabel,
                                 byte[] bImportSymKey,
                                 String DecryptingKeyName,
                                 int Wrap,
                                 int iFlags) {

        // The success data must be one integer key type, surrounding whitespace allowed; otherwise
        // 6112.
        gsPostMsg = "operation=importsymkey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("importsymlabel", sImportSymLabel) +

                checkURLValue("importsymkey", bImportSymKey) +

                checkURLValue("decryptingkeyname", DecryptingKeyName) +

                checkURLValue("wrap", Wrap) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            try {
                giSymKeyType = Integer.parseInt(gsSuccessMsg.trim());
            }
            catch (Exception e) {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
            }
        }
        return giCode;
    }

    /* FSSS - GenerateKeyPair+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_GenerateKeyPair(String sKey1,
                                    String sKeyName,
                                    String sKeyPairLabelName,
                                    int iKeyLength,
                                    int Wrap,
                                    int iFlags) {

        // The key length goes out under the name KeyLength, capitalised as written; only the
        // status code is kept.
        gsPostMsg = "operation=generatersakey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("keypairlabelname", sKeyPairLabelName) +

                checkURLValue("KeyLength", iKeyLength) +

                checkURLValue("wrap", Wrap) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - ExportKeyPair+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ExportKeyPair(String sKey1,
                                  String sKeyPairName,
                                  String sEncryptingKeyName,
                                  int iFlags) {
        // The exported key pair is the whole success data, read with FSSS_GetExportPriateKey.
        gsPostMsg = "operation=exportrsakey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keypairname", sKeyPairName) +

                checkURLValue("encryptingkeyname", sEncryptingKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportPrivateKeyCipher = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - ImportKeyPair+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ImportKeyPair(String sKey1, String sKeyName, byte[] bPrivateKey,
                                  String sKeyPairLabelName, String sDecryptedKeyName,
                                  int Wrap, int iFlags) {

        // The private key bytes go out Base64; only the status code is kept.
        gsPostMsg = "operation=importrsakey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("privatekey", bPrivateKey) +

                checkURLValue("keypairlabelname", sKeyPairLabelName) +

                checkURLValue("decryptedkeyname", sDecryptedKeyName) +

                checkURLValue("wrap", Wrap) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - DeleteKeyObject+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_DeleteKeyObject(String sKey1,
                                    String sKPKeyName,
                                    int iFlags) {
        // Only the status code is kept.
        gsPostMsg = "operation=deletekeyobj" +
                checkURLValue("key1", sKey1) +

                checkURLValue("kpkeyname", sKPKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - ExportAB+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ExportAB(String sKey1,
                             String sKPSymKeyName,
                             int iFlags) {
        // Expects five tab fields back; a shortfall gives 6112 with the fields already read kept.
        gsPostMsg = "operation=exportab" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("kpsymkeyname", sKPSymKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);
        if (giCode == 0) {
            try {
                // Tab-separated: key A, key B, MAC of A, MAC of B, MAC of the symmetric key
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
                gsFSSS_ExportKeyA = st.nextToken();
                gsFSSS_ExportKeyB = st.nextToken();
                gsFSSS_ExportKeyAMAC = st.nextToken();
                gsFSSS_ExportKeyBMAC = st.nextToken();
                gsFSSS_ExportSymKeyMAC = st.nextToken();
            }
            catch (Exception e) {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
            }
        }
        return giCode;
    }

    /* FSSS - ImportAB+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ImportAB(String sKey1A,
                             String sKeyName,
                             String sDataA,
                             String sDataB,
                             String sMAC,
                             String sLabelName,
                             int Wrap, int iFlags) {

        // Authenticates with userkey1a instead of key1; only the status code is kept.
        gsPostMsg = "operation=importab" +
                checkURLValue("userkey1a", sKey1A) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("sdataa", sDataA) +

                checkURLValue("sdatab", sDataB) +

                checkURLValue("smac", sMAC) +

                checkURLValue("labelname", sLabelName) +

                checkURLValue("wrap", Wrap) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);
        if (giCode == 0) {
            //Nothing to do here
        }
        return giCode;
    }


    /* FSSS - ChangeP11Pin+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ChangeP11Pin(String sKey1,
                                 String sOldPin,
                                 String sNewPin,
                                 int iFlags) {
        // The old and new PINs go out as oldp11pin and newp11pin; only the code is kept.
        gsPostMsg = "operation=changep11pin" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("oldp11pin", sOldPin) +

                checkURLValue("newp11pin", sNewPin) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }

    /* FSSS - P11PinDecrypt+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_P11PinDecrypt(String sKey1) {
        // The result is the whole success data, read with FSSS_GetP11Pin.
        gsPostMsg = "operation=p11pindecrypt" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1);

        postServlet(gsPostMsg);
        if (giCode == 0) {
            gsFSSS_DBP11Pin = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - P11SetKeyUnextractable+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_P11SetKeyUnextractable(String sKey1,
                                 String sKeyName,
                                 int iFlags) {
        // Only the status code is kept.
        gsPostMsg = "operation=p11setkeyunextractable" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {

        }
        return giCode;
    }


    /* FSSS - GenerateCertRequest+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_GenerateCertRequest(String sKey1,
                                        String KeypairName,
                                        String Subject,
                                        int iFlags) {
        // The request text is the whole success data, read with FSSS_GetCertRequest.
        gsPostMsg = "operation=gencsr" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keypairname", KeypairName) +

                checkURLValue("subject", Subject) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);
        if (giCode == 0) {
            gsFSSS_CSR = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - SymEncrypt+++++++++++++++++++++++++++++++++++++++++++++++++ */

    @Deprecated
    public int FSSS_SymEncrypt(String sKey1,
                               String sKeyName,
                               byte [] bICV,
                               byte[] bData,
                               int iFlags
                                ) {
        // The data bytes go out Base64; the cipher is read with FSSS_GetSymCipher.
        gsPostMsg = "operation=symencrypt" + "&base64=1" +

                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("flag", iFlags);


        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_SymCipher = gsSuccessMsg;
        }
        return giCode;
    }

    public int FSSS_SymEncrypt_New(String sKey1,
                               String sKeyName,
                               byte [] bICV,byte [] bData,
                                   byte[] bIV,
                               int iFlags
                                ) {
        // Adds an iv field to the byte variant.
        gsPostMsg = "operation=symencrypt" + "&base64=1" +

                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("iv", bIV) +

                checkURLValue("flag", iFlags);


        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_SymCipher = gsSuccessMsg;
        }
        return giCode;
    }


    @Deprecated
    public int FSSS_SymEncrypt(String sKey1,
                               String sKeyName,
                               byte [] bICV,
                               String sData,
                               int iFlags
                                 ) {
        // Text variant with base64=0; the data is URL-encoded as is.
        gsPostMsg = "operation=symencrypt" + "&base64=0" +

                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", sData) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_SymCipher = gsSuccessMsg;
        }
        return giCode;
    }

    public int FSSS_SymEncrypt_New(String sKey1,
                               String sKeyName,
                               byte [] bICV,String sData, byte[] bIV,
                               int iFlags
                                 ) {
        // Text variant with an iv field.
        gsPostMsg = "operation=symencrypt" + "&base64=0" +

                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", sData) +

                checkURLValue("iv", bIV) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_SymCipher = gsSuccessMsg;
        }
        return giCode;
    }

  @Deprecated
  public int FSSS_SymDecrypt(String sKey1, String sKeyName, byte[] bICV, String sEncryptedData, int iFlags)
  {
    // The plain data goes to gsFSSS_P11DecryptedData, not to gsDecryptedData, and is read with
    // FSSS_GetP11DecryptedData.
    gsPostMsg = "operation=symdecrypt" +
      checkURLValue("key1", sKey1) + checkURLValue("keyname", sKeyName) + checkURLValue("icv", bICV) + checkURLValue("data", sEncryptedData) + checkURLValue("flag", iFlags);
    postServlet(gsPostMsg);

    if (giCode == 0) {
      this.gsFSSS_P11DecryptedData = this.gsSuccessMsg;
    }
    return giCode;
  }

  public int FSSS_SymDecrypt_New(String sKey1, String sKeyName, byte[] bICV, String sEncryptedData, int iFlags, byte[] bIV)
  {
    // Adds an iv field; the result goes to the same field.
    gsPostMsg = "operation=symdecrypt" +
      checkURLValue("key1", sKey1) + checkURLValue("keyname", sKeyName) + checkURLValue("icv", bICV) + checkURLValue("iv", bIV) + checkURLValue("data", sEncryptedData) + checkURLValue("flag", iFlags);
    postServlet(gsPostMsg);

    if (giCode == 0) {
      this.gsFSSS_P11DecryptedData = this.gsSuccessMsg;
    }
    return giCode;
  }

  public int FSSS_Hash(String sKey1, byte[] bData, int iFlags)
  {
    // The data bytes go out Base64; the hash is the whole success data.
    gsPostMsg = "operation=hash" +
      checkURLValue("key1", sKey1) + checkURLValue("userkey1", sKey1) + checkURLValue("data", bData) + checkURLValue("flag", iFlags);
    postServlet(gsPostMsg);
    if (giCode == 0) {
      this.gsFSSS_HashVal = this.gsSuccessMsg;
    }
    return giCode;
  }

  public int FSSS_IFXDummySign(String sKey1, String strXML, String strId, String strSignedIds, int iFlags)
  {
    // The XML goes out as UTF-8 Base64. FSSS_GetIFXSigHand exposes the returned handle, which
    // FSSS_IFXUpdateSignatureValueAndKeyInfo takes as iSigHandle.
    gsPostMsg = "operation=ifxdummysign" + checkURLValue("key1", sKey1) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("id", strId) + 
      checkURLValue("signedids", strSignedIds) + 
      checkURLValue("flag", iFlags);
    postServlet(gsPostMsg, "utf-8");

    if (giCode == 0) {
      try {
        // reply: signature handle, then signer info, tab separated
        StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");

        this.giIFXDummySigHandle = Integer.parseInt(str.nextToken());
        this.gsIFXSignerInfo = str.nextToken();
      } catch (Exception e) {
        this.gsExceptionMsg = e.getMessage();
        setErrorMsg(RAF_RTN_INVALID_FORMAT, this.gsSuccessMsg);
      }
    }

    return giCode;
  }

  public int FSSS_IFXUpdateSignatureValueAndKeyInfo(String sKey1, int iSigHandle, String strSigValue, String strCert, int iFlags)
  {
    // The handle goes out as ihifxsig in decimal; the updated signature is the whole success data.
    gsPostMsg = "operation=ifxupdatesignaturevalueandkeyinfo" + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("ihifxsig", iSigHandle) + 
      checkURLValue("sigval", strSigValue) + 
      checkURLValue("cert", strCert) + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg);
    if (giCode == 0) {
      this.gsFSSS_Signature = this.gsSuccessMsg;
    }
    return giCode;
  }

  public int FSSS_XMLSignByTemplate(String sKey1, String sKeyname, String strXMLTemplate, String sSignIDs, int iFlags)
  {
    // Delegates with an empty log message.
    return FSSS_XMLSignByTemplate(sKey1, sKeyname, strXMLTemplate, sSignIDs, iFlags, "");
  }

  public int FSSS_XMLSignByTemplate(String sKey1, String sKeyname, String strXMLTemplate, String sSignIDs, int iFlags, String sLogMsg)
  {
    // The template goes out as UTF-8 Base64; the signed result comes back as UTF-8.
    gsPostMsg = "operation=xmlsignbytemplate" + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmltemplate", strXMLTemplate, "utf-8") + 
      checkURLValue("reqencfield", "xmltemplate") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("signedids", sSignIDs) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("logmsg", sLogMsg);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      this.gsFSSS_Signature = this.gsSuccessMsg;
    }
    return giCode;
  }

  public int FSSS_XMLVerifyByTemplate(String sKey1, String sKeyName, String sXMLSignature, String sSignatureId, String strSigTemplate, String sSubject, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean bRtn, String sLogMsg)
  {
    // Two fields are converted, so reqencfield lists both names separated by a comma. The reply
    // goes through the IFX parser, which sets the error fields on failure.
    gsPostMsg = "operation=xmlverifybytemplate" + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyName) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", sXMLSignature, "utf-8") + 
      checkURLValue("sigtemplate", strSigTemplate, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature,sigtemplate") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("sigid", sSignatureId) + 
      checkURLValue("subject", sSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("ssflag", iSSFlags) + 
      checkURLValue("ku", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime)) + 
      checkURLValue("rtn", bRtn) + 
      checkURLValue("logmsg", sLogMsg);

    return FSSS_IFXVerifyReturn(this.gsPostMsg, bRtn);
  }

  public int FSSS_XMLVerifyByTemplateWithUserID(String sKey1, String sKeyname, String sXMLSignature, String sSignatureId, String strSigTemplate, String sAppID, String sUserID, String sEventID, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean bRtn, String sLogMsg)
  {
    // Like the template verify, adding appid, userid and eventid; the reply goes through the IFX
    // parser.
    gsPostMsg = "operation=xmlverifybytemplatewithuserid" + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", sXMLSignature, "utf-8") + 
      checkURLValue("sigtemplate", strSigTemplate, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature,sigtemplate") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("sigid", sSignatureId) + 
      checkURLValue("appid", sAppID) + 
      checkURLValue("userid", sUserID) + 
      checkURLValue("eventid", sEventID) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("ssflag", iSSFlags) + 
      checkURLValue("ku", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime)) + 
      checkURLValue("rtn", bRtn) + 
      checkURLValue("logmsg", sLogMsg);

    return FSSS_IFXVerifyReturn(this.gsPostMsg, bRtn);
  }

  // reply: base64 signature, signature id, timestamp, then reference URIs, tab separated
  private void internalParseNewSigMessage()
  {
    StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");

    // The signature arrives Base64 and is decoded to UTF-8 text; a character outside the alphabet
    // makes base64_decode throw out of the calling ECK method.
    byte[] baSig = base64_decode(str.nextToken());
    try {
      this.gsFSSS_Signature = new String(baSig, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      this.gsFSSS_Signature = new String(baSig);
    }
    this.gsFSSS_NowSignatureID = str.nextToken();

    this.gsFSSS_NowSigTimeStamp = str.nextToken();

    // Whatever fields remain after the first three are reference URIs; there may be none, which
    // gives an empty array.
    int iRemainCount = str.countTokens();

    this.gsFSSS_NowReferenceURIs = new String[iRemainCount];

    for (int i = 0; i < iRemainCount; i++) {
      this.gsFSSS_NowReferenceURIs[i] = str.nextToken();
    }
  }

  // reply: certificate, signature id, timestamp, signature value, then reference URIs, tab separated
  private void internalParseVerifySigMessage() {
    StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");

    this.gsFSSS_Cert = str.nextToken();

    this.gsFSSS_NowSignatureID = str.nextToken();

    this.gsFSSS_NowSigTimeStamp = str.nextToken();

    this.gsFSSS_NowSignatureValue = str.nextToken();

    // Fields after the first four are reference URIs; with none, the array is empty.
    int iRemainCount = str.countTokens();

    this.gsFSSS_NowReferenceURIs = new String[iRemainCount];

    for (int i = 0; i < iRemainCount; i++)
      this.gsFSSS_NowReferenceURIs[i] = str.nextToken();
  }

  public int FSSS_ECKNewMsgSig(String sKey1, String sKeyname, int iTypeMsg, String strXML, int iFlags)
  {
    // Only the message-signature pair sends typemsg, one of the FSECK_MSG_ codes; signaturetype
    // goes out as 160.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_MSGSIG) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("typemsg", iTypeMsg) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKVerifyMsgSig(String sKey1, String sKeyname, int iTypeMsg, String strXMLSignature, String strSubject, int iFlags, int iKeyUsage, Date vTime)
  {
    // signaturetype 160 selects the message signature; on success, internalParseVerifySigMessage
    // fills the certificate, signature id, timestamp, value and references.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_MSGSIG) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("typemsg", iTypeMsg) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", strXMLSignature, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("subject", strSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("keyusage", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime));

    postServlet(gsPostMsg, "utf-8");
    // On failure, gsMessage carries three tab-separated fields: the message text, the failing
    // signature id and the failing reference. gsMessage is then cut down to the first field. A
    // field the reply lacks, as in a local connection error, is read as empty.
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_Cert = "";
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewTrnsfSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // signaturetype goes out as 161; the new signature and its id, timestamp and references come
    // from internalParseNewSigMessage.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_TrnsfSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKVerifyTrnsfSig(String sKey1, String sKeyname, String strXMLSignature, String strSubject, int iFlags, int iKeyUsage, Date vTime)
  {
    // Verifies kind 161; the failure split and the success parse match the message-signature
    // verify.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_TrnsfSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", strXMLSignature, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("subject", strSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("keyusage", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime));

    postServlet(gsPostMsg, "utf-8");
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewDepSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // signaturetype goes out as 162.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_DepSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKVerifyDepSig(String sKey1, String sKeyname, String strXMLSignature, String strSubject, int iFlags, int iKeyUsage, Date vTime)
  {
    // Verifies kind 162; on failure FSSS_ECKGetErrorSignatureID and FSSS_GetErrorReference give
    // the split-off fields.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_DepSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", strXMLSignature, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("subject", strSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("keyusage", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime));

    postServlet(gsPostMsg, "utf-8");
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewTrnBckSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // signaturetype goes out as 163.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_TrnBckSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKVerifyTrnBckSig(String sKey1, String sKeyname, String strXMLSignature, String strSubject, int iFlags, int iKeyUsage, Date vTime)
  {
    // Verifies kind 163; on success FSSS_GetCert returns the signer's certificate from the first
    // field.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_TrnBckSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", strXMLSignature, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("subject", strSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("keyusage", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime));

    postServlet(gsPostMsg, "utf-8");
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewCnclSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // signaturetype goes out as 164.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_CnclSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKVerifyCnclSig(String sKey1, String sKeyname, String strXMLSignature, String strSubject, int iFlags, int iKeyUsage, Date vTime)
  {
    // Verifies kind 164 with the same failure split.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_CnclSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", strXMLSignature, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("subject", strSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("keyusage", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime));

    postServlet(gsPostMsg, "utf-8");
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewWdlBkSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // signaturetype goes out as 165.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_WdlBkSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKVerifyWdlBkSig(String sKey1, String sKeyname, String strXMLSignature, String strSubject, int iFlags, int iKeyUsage, Date vTime)
  {
    // Verifies kind 165 with the same failure split.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_WdlBkSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xmlsignature", strXMLSignature, "utf-8") + 
      checkURLValue("reqencfield", "xmlsignature") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("subject", strSubject) + 
      checkURLValue("flag", iFlags) + 
      checkURLValue("keyusage", iKeyUsage) + 
      checkURLValue("time", timeToString(vTime));

    postServlet(gsPostMsg, "utf-8");
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
      this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewDiscntSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // signaturetype goes out as 166.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", FSECK_INTERNALFLAG_DiscntSig) + 
      checkURLValue("key1", sKey1) + 
      checkURLValue("keyname", sKeyname) + 
      checkURLValue("rtnencoding", "utf-8") + 
      checkURLValue("xml", strXML, "utf-8") + 
      checkURLValue("reqencfield", "xml") + 
      checkURLValue("reqenctype", "utf-8") + 
      checkURLValue("flag", iFlags);

    postServlet(gsPostMsg, "utf-8");
    if (giCode == 0) {
      internalParseNewSigMessage();
    }
    return giCode;
  }

    /**
     * Verifies a discount signature. On failure the tab-separated error
     * message is split into the message, the error signature ID and the
     * error reference.
     */
    public int FSSS_ECKVerifyDiscntSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // signaturetype 166; keyusage is a mask such as FS_KU_DIGITAL_SIGNATURE, sent in decimal
        // (0x80 as 128).
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_DiscntSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            // StringTokenizer skips empty tokens, so an empty field in the tab-separated error
            // text shifts the later fields left. A missing token is read as empty, and tokens
            // after the third are dropped.
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewCnclDiscntSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 167.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_CnclDiscntSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyCnclDiscntSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 167 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_CnclDiscntSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewPayingBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 168.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_PayingBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyPayingBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 168 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_PayingBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewAcptBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 169.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_AcptBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyAcptBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 169 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_AcptBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewVisaBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 170.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_VisaBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyVisaBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 170 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_VisaBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewGrntBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 171.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_GrntBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyGrntBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 171 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_GrntBkSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewDrwrSig(String sKey1, String sKeyname, String strXML,
            int iSignType, int iFlags) {
        // signaturetype goes out as 180, and signtype carries one of the FSECK_SIGNTYPE_ codes (0,
        // 1 or 2).
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_DrwrSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("signtype", iSignType)
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyDrwrSig(String sKey1, String sKeyname,
            String strXMLSignature, int iSignType, int iPART,
            String strSubject, int iFlags, int iKeyUsage, java.util.Date vTime) {
        // signaturetype 180 plus signtype and part, both in decimal, select which signature is
        // checked.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_DrwrSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("signtype", iSignType)
                + this.checkURLValue("part", iPART)
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKVerifyAllDrwrSigs(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // signaturetype 181 checks all of them in one request; the failure split names the first
        // failing signature id the server reports.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_AllDrwrSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKCountDrwrSig(String sKey1, int iSignType,
            String strXMLSignature) {
        // The XML goes out as UTF-8 Base64 with signtype in decimal.
        this.gsPostMsg = "operation=eckcountdrwrsig"
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("signtype", iSignType)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8");
        this.postServlet(this.gsPostMsg, "utf-8");

        // Reset before the code is checked, so a failure reads as a count of 0.
        this.giFSSS_DrwrSigCount = 0;
        if (this.giCode == 0) {
            try {
                this.giFSSS_DrwrSigCount = Integer.parseInt(this.gsSuccessMsg
                        .trim());
            } catch (NumberFormatException e) {
                this.setErrorMsg(RAF_RTN_INVALID_FORMAT, this.gsSuccessMsg, e.getMessage());
            }

        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyPrevEndrsSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // signaturetype goes out as 182; there is a verify method for this kind but no method to
        // create it.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_PrevEndrsSig)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewRtnBkDSgn(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 183.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_RtnBkDSgn)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyRtnBkDSgn(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 183 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_RtnBkDSgn)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKNewRtnTCHDSgn(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // signaturetype goes out as 184.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_RtnTCHDSgn)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xml", strXML,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xml")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) {
            this.internalParseNewSigMessage();
        }
        return this.giCode;
    }

    public int FSSS_ECKVerifyRtnTCHDSgn(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // Verifies kind 184 with the same failure split.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", FSECK_INTERNALFLAG_RtnTCHDSgn)
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("keyname", sKeyname)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8")
                + this.checkURLValue("subject", strSubject)
                + this.checkURLValue("flag", iFlags)
                + this.checkURLValue("keyusage", iKeyUsage)
                + this.checkURLValue("time", this.timeToString(vTime));
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorSignatureID = st.hasMoreTokens() ? st.nextToken() : "";
            this.gsFSSS_ErrorReference = st.hasMoreTokens() ? st.nextToken() : "";
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    public int FSSS_ECKSymEncrypt(String sKey1, String strHEXKeyValue,
            byte[] dataAry, boolean bAutoGenerateKey, int iFlags) {
        // The data bytes go out Base64 and the key value as given. The success data must hold two
        // tab fields, the hex key value and the Base64 cipher, because the nextToken calls below
        // are not guarded.
        this.gsPostMsg = "operation=ecksymencrypt" + this.checkURLValue("key1",
                sKey1) + this.checkURLValue("keyvalue", strHEXKeyValue)
                + this.checkURLValue("data", dataAry)
                + this.checkURLValue("autogenerate", bAutoGenerateKey)
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        // Cleared before the code is checked, so a failed call returns "" from
        // FSSS_GetHEXECKKeyValue.
        this.gsFSSS_HEXECKKeyValue = "";
        if (this.giCode == 0) { // Return Key & Cipher
            StringTokenizer st = new StringTokenizer(this.gsSuccessMsg, "\t");
            this.gsFSSS_HEXECKKeyValue = st.nextToken();
            this.gbEncryptedDataBin = RAFacade2.base64_decode(st.nextToken());
        }

        return this.giCode;
    }

    public int FSSS_ECKSymDecrypt(String sKey1, String strHEXKeyValue,
            byte[] cipherAry, int iFlags) {
        // The cipher bytes go out Base64; the plain data comes back Base64 and is decoded into
        // gbDecryptedDataBin.
        this.gsPostMsg = "operation=ecksymdecrypt" + this.checkURLValue("key1",
                sKey1) + this.checkURLValue("keyvalue", strHEXKeyValue)
                + this.checkURLValue("cipher", cipherAry)
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) { // gsSuccessMsg contains the Base64 plain data.
            this.gbDecryptedDataBin = RAFacade2.base64_decode(this.gsSuccessMsg);
        }
        return this.giCode;
    }

    public byte[] FSSS_GetEncryptedDataBin() {
        return gbEncryptedDataBin;
    }

    public String FSSS_GetHEXECKKeyValue() {
        return this.gsFSSS_HEXECKKeyValue;
    }

    public int FSSS_ECKGetDrwrSigCount() {
        return this.giFSSS_DrwrSigCount;
    }

    public String FSSS_ECKGetErrorSignatureID() {
        return this.gsFSSS_ErrorSignatureID;
    }

    public String FSSS_ECKGetNowSignatureID() {
        return this.gsFSSS_NowSignatureID;
    }

    public String[] FSSS_ECKGetNowReferenceURIs() {
        return this.gsFSSS_NowReferenceURIs;
    }

	public String FSSS_ECKGetNowSigTimeStamp() {	return gsFSSS_NowSigTimeStamp;}
	public String FSSS_ECKGetNowSignatureValue() {	return gsFSSS_NowSignatureValue;}

	/**
	 * Token from FSSS_GetCRToken. clearParamaterValue does not reset it, so it keeps the last
	 * successful value.
	 */
	private String gsCRToken = "";
	private static byte[] light_base64_table;
	private static byte light_base64_pad;
	private static byte[] light_reverse_table;
	private static int BASE64LINE;

	static {
		// Sets a JVM-wide system property that lists the packages searched for URL protocol
		// handlers; it applies to every URL handler looked up in the process after this class
		// loads, not just to this class.
		System.setProperty("java.protocol.handler.pkgs", "com.ibm.net.ssl.internal.www.protocol");
		// Index i holds the character that encodes the 6-bit value i; base64_encode uses indexes 0
		// to 63 only.
		light_base64_table = new byte[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
				'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
				'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2',
				'3', '4', '5', '6', '7', '8', '9', '+', '/', 0 };
		light_base64_pad = '=';
		// A newline follows every 64 output characters, that is every 16 groups of three input
		// bytes.
		BASE64LINE = 64;
		// reverse lookup: byte value -> index in the table, -1 if not a base64 character
		light_reverse_table = new byte[256];
		// Builds the inverse of the table once, at class load: 256 entries, each the table index
		// of that byte value or -1, so decoding costs one lookup per character.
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
	
	/**
	 * Defaults validtime to 5.
	 */
	public int FSSS_GetCRToken(String key1){	return FSSS_GetCRToken(key1,5); }
		public int FSSS_GetCRToken(String key1,int time){
		// The token is the whole success data, decoded as UTF-8.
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
		// Always asks FSSS_VerifyReturn to parse subject, serial, certificate and data, as if rtn
		// were true.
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
		// Identifies the user by userid; apid and transid go out in decimal; only the code is
		// kept.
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
		// Identifies the user by cn, branchid and tokensn instead of userid.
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
		// Same identification as the userid form of FSSS_SSOAuth; only the code is kept.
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
		// Same identification as the cn form of FSSS_SSOAuth.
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
	
	/**
	 * FSSS_GetSymKeyMAC, FSSS_GetMAC, FSSS_GetMACKey_Value and FSSS_GetMACValue all return this
	 * one field, written by the MAC calls, FSSS_GetMACbyKey and FSSS_ExportAB.
	 */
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

	/**
	 * Indexes must be below FSSS_GetUserIDCount and FSSS_GetUserIDFieldCount.
	 */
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

	/**
	 * null until a certificate fetch succeeds, and reset to null before every request.
	 */
	public String[] FSSS_GetCerts() { return gsFSSS_Certs; }

	/**
	 * The count stated by the server, which can differ from FSSS_GetCerts().length.
	 */
	public int FSSS_GetCertCount() { return giFSSS_CertCount; }
	
	public String FSSS_GetSerial() { return
			gsFSSS_Serial; }

	public String FSSS_GetSubject() { return gsFSSS_Subject; }

	public String FSSS_GetErrorReference() { return gsFSSS_ErrorReference; }

	public String FSSS_GetErrorSignature() { return gsFSSS_ErrorSignature; }

	public String FSSS_GetOrignalXML() { return gsFSSS_OriginalXML; }

	public int FSSS_GetCountSignature() { return giFSSS_SignCount; }

	public String FSSS_GetContent() { return gsFSSS_Oridata; }
	
	/**
	 * Encodes each three bytes as four characters, with '=' padding for a 1- or 2-byte tail, a
	 * newline after each 64 characters and always one at the end. For example, "Man" gives
	 * "TWFu\n".
	 */
	private static String base64_encode(byte[] data) {
		int len = data.length;
		// This is a capacity, not the exact length: whole groups (one extra group when len is a
		// multiple of 3), room for the line breaks and 2 spare bytes. For 5 bytes that is 8 + 0 +
		// 2 = 10, of which 9 are used.
		int nsize = (len + 3 - len%3)*4/3;
		nsize = nsize + nsize / BASE64LINE + 2;
		byte[] result = new byte[nsize];
		int i = 0;
		int current;
		int nlen = 0;
		int ch1, ch2, ch3;

		for (current = 0; len > 2; len -= 3) {
			// & 0xff turns the signed byte into 0..255, so the shifts do not pull in sign bits.
			ch1 = (int) (data[current++]) & 0xff;
			// The 24 bits of a group become four 6-bit indexes: the top 6 bits of byte 1; its low
			// 2 bits with the top 4 of byte 2; the low 4 of byte 2 with the top 2 of byte 3; then
			// the low 6 of byte 3. For "Man" these are 19, 22, 5 and 46.
			result[i++] = light_base64_table[(ch1 >> 2) & 0x3f];
			ch2 = (int) (data[current++]) & 0xff;
			result[i++] = light_base64_table[((ch1 << 4) & 0x3f) + ((ch2 >> 4) & 0x0f)];
			ch3 = (int) (data[current++]) & 0xff;
			result[i++] = light_base64_table[((ch2 << 2) & 0x3f) + ((ch3 >> 6) & 0x3)];
			result[i++] = light_base64_table[ch3 & 0x3f];

			nlen += 4;
			// After 16 groups (64 characters) a newline is written and the counter starts again.
			if (nlen == BASE64LINE) {
				result[i++] = 0x0a;
				nlen = 0;
			}
		}

		// One leftover byte gives two characters and "==", and two leftover bytes give three
		// characters and "=".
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

		// The final newline is written even for empty input, which therefore encodes to "\n".
		result[i++] = 0x0a; // end of line
		return (new String(result, 0, i));
	}

	/**
	 * Decodes four characters into three bytes. It skips CR and LF, reads a space as '+' (what a
	 * '+' becomes after form decoding) and stops at the first '='. For example, "TWFu" gives the
	 * bytes of "Man".
	 */
	public static byte[] base64_decode(String encdata) {
		int i, j, l, ch1;
		int ch = 0;
		// getBytes uses the platform charset; Base64 text is ASCII, so this matters only for
		// invalid input.
		byte[] data = encdata.getBytes();
		// The output never exceeds the input length, so this buffer is always large enough; the
		// last step trims it to j bytes.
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

			// A character outside the alphabet throws IllegalArgumentException, which propagates
			// to the caller.
			if (ch1 < 0)
				throw new IllegalArgumentException("Invalid encoded data");

			// l counts the characters used, l % 4 is the position within the group, and j is the
			// next output byte. Position 0 fills the top 6 bits of a byte, positions 1 and 2
			// finish one byte and start the next, and position 3 finishes the third byte.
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


		// Padding after 0 or 1 characters of a group returns null, so "T=" and "TWFu=" both give
		// null. After 2 or 3 characters, the partial byte started by the last character is left
		// out by the copy of j bytes.
		if (ch == light_base64_pad) {
			switch (l % 4) {
			case 0:
			case 1:
				return null;
			default:
				break;
			}
		}

		byte[] rtn = new byte[j];

		System.arraycopy(result, 0, rtn, 0, j);

		return rtn;
	}
	/**
	 * Returns the SHA-1 digest of the string, taken in the platform charset, as 40 uppercase hex
	 * digits; null is hashed like "".
	 */
	public String passwordHash(String str) throws NoSuchAlgorithmException{
		//SHA1 passwordHash
		if (str == null)
			str = "";
        MessageDigest md = MessageDigest.getInstance( "SHA" );
        String rtn = new String();
        String sHex;
        String sByteHex;
        int len;
		byte[] bDigest = md.digest(str.getBytes());
		for ( int i = 0; i < bDigest.length; i++ ) {
			// Integer.toHexString of a negative byte gives eight digits such as "ffffffab", so
			// only the last two are kept, and a single digit gets a leading 0.
			int ch = (int)bDigest[i];
			sHex = Integer.toHexString(ch);
			len = sHex.length();
			if ( len == 1 ){
				sByteHex = "0" + sHex;
			} else if ( len == 2 ){
				sByteHex= sHex;
			} else {
				sByteHex = sHex.substring(len-2,len);
			}

			rtn = rtn + sByteHex;
		}
		return rtn.toUpperCase();
	}	

	public int FSRA2_QueryMBDeskOperation(String sUserKey1, String sKey1, String sLogMsg)
	{
		// Same '|'-separated layout and shared fields as FSRA2_QueryDeskOperation, so either query
		// overwrites the other's table.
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
					setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.toString());
					return giCode;
				}
				String sLst = str.nextToken();
				if ( giDeskOpInfoRows > 0 && giDeskOpInfoCols > 0 ) {
					straDeskOpInfo = new String[giDeskOpInfoRows][giDeskOpInfoCols];
					for ( int i=0 ; i < giDeskOpInfoRows; i++ ) {
						try {
							str2 = new StringTokenizer(sLst, "\t");
							for ( int j=0 ; j < giDeskOpInfoCols && str2.hasMoreTokens(); j++ )  straDeskOpInfo[i][j] = str2.nextToken();
							sLst = str.hasMoreTokens() ? str.nextToken() : "";
						} catch (NoSuchElementException e) {
						} catch (Exception e) {
						}
					}
				}
			} catch(Exception e) {
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}
	
	public int FSRA2_AdmApplyMBCert(String sUserKey1, String sCertType, String sEmail, String sCN, String sCertReq, String sLogMsg)
	{
		// The CN goes out both as key1 and as pid; queue is fixed to false and customertype to 7.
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
			// Code 9064 is parsed like a success: its gsMessage holds the text first, then the
			// same fields as a success reply, so the apply id, status and CA id are filled while
			// the code stays 9064.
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
                // A fourth field is the certificate and a fifth the certificate status; both are
                // optional, and a non-numeric status is ignored.
                if ( str.hasMoreTokens() )
				    gsCert = str.nextToken();
                try {
                    if ( str.hasMoreTokens() )
                        giCertStatus = Integer.parseInt(str.nextToken());
                } catch (Exception e) {}
			}
		} catch (Exception e) {
			// Fewer than three fields, or a non-numeric id, turns the result into 6112, even when
			// the server sent 9064.
			setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
		}
		return giCode;
	}

	public int FSRA2_AdmRenewMBCert(String sUserKey1, String sCertType, String sEmail, String sCN,
			String sCertReq, String sCertReqSig, String sSerial, String sLogMsg)
	{
		// The serial of the certificate being renewed goes out as certsn; the reply is parsed
		// exactly like FSRA2_AdmApplyMBCert.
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
			setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
		}
		return giCode;
	}

	public int FSRA2_P1SignToP7(String sCN, String sSerial, byte[] bData, String sP1Sign, int flag, String sLogMsg)
	{
		// The data bytes go out Base64; only the first tab field of the data is kept as the
		// signature.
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
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}

	public int FSRA2_P1SignToP7(String sCN, String sSerial, String sData, String sP1Sign, int flag, String sLogMsg)
	{
		// Text variant with base64=0; only the first tab field is kept.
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
				setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}	

	public String FSRA2_GetSignature() { 
		// Returns the same field as FSSS_GetSignature.
		return gsFSSS_Signature; 
	}
	
	
	/*
	 * 
	 * FEDI signing and verification
	 * 
	 */

	public int FSSS_FEDISign(String sKey1, String fediKeyName, String fedimsg, String logmsg,  int iFlags) throws UnsupportedEncodingException{
		// The message goes out as Base64 of its UTF-8 bytes, and the signature comes back Base64
		// and is decoded to UTF-8 text. fedimsg must not be null, because getBytes runs before any
		// request is sent.
		gsPostMsg = "operation=fedisign"
				+ checkURLValue("key1", sKey1)
				+ checkURLValue("keyname", fediKeyName)
				+ checkURLValue("fedimsg", fedimsg.getBytes("UTF-8"))
				+ checkURLValue("logmsg", logmsg)
				+ checkURLValue("flag", iFlags);
		postServlet(gsPostMsg);
		if (giCode == 0)
			gsFSSS_Signature = new String(base64_decode(gsSuccessMsg), "UTF-8");
		return giCode;
	}

	public int FSSS_FEDIVerifySign(String sKey1, String keyset, String sFEDIData, String sCert, int iFlag, int iSSFlag, Date vTime)
	{
		// sFEDIData is converted to UTF-8 and Base64; the acknowledgement comes back through
		// FSSS_FEDIVerifyReturn.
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

    private int FSSS_FEDIVerifyReturn(String msg) {
        // The reply is decoded as UTF-8, and only its first tab field is kept as the
        // acknowledgement.
        this.postServlet(msg, "utf-8");

        if (giCode == 0) {
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
                gsFSSS_ACK = st.nextToken();
            } catch (Exception e) {
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
            }
        }
        return giCode;
    }

    /**
     * Get the FEDI server acknowledge.
     *
     * @return FEDI server acknowledge.
     */
    public String FSSS_GetFEDIACK() {
        return gsFSSS_ACK;
    }

    /**
     * Get virtual certificate.
     *
     * @return the virtual certificate, or "NULL" if none is set.
     */
    public String FSRA2_GetVirtualCert() {
        // "NULL" only before the first request; afterwards the field is "".
        if (gsVirtualCert == null) {
            return "NULL";
        } else {
            return gsVirtualCert;
        }
    }

    /**
     * Query the virtual certificate.
     * @param ID
     * @param User
     * @param Token
     * @param sLogMsg
     * @return
     */
    public int FSRA2_QueryVirtualCert(String ID, String User, String Token, String sLogMsg) {

        // Reuses the certificate-table parser, so the results are read with FSRA2_GetCertCount,
        // FSRA2_GetFieldCount and FSRA2_GetCertInfo.
        gsPostMsg = "operation=queryvirtualcert"
                + checkURLValue("id", ID)
                + checkURLValue("user", User)
                + checkURLValue("tokensn", Token)
                + checkURLValue("logmsg", sLogMsg);

        return FSRA2_QueryCertReturn(gsPostMsg);
    }

    /**
     * Upload virtual certificate.
     * @param sKey1
     * @param ID
     * @param User
     * @param VirtualCert
     * @param TokenSN
     * @param Date
     * @param sLogMsg
     * @return
     */
    public int FSRA2_UploadVirtualCert(String sKey1, String ID, String User, String VirtualCert, String TokenSN, Date Date, String sLogMsg) {
        // The date goes out as seconds since the epoch, "0" for null; only the code is kept.
        gsPostMsg = "operation=uploadvirtualcert"
                + checkURLValue("key1", sKey1)
                + checkURLValue("id", ID)
                + checkURLValue("user", User)
                + checkURLValue("cert", VirtualCert)
                + checkURLValue("date", timeToString(Date))
                + checkURLValue("tokensn", TokenSN)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        return giCode;
    }

    /**
     * Get pos mac key. <br>
     * The result is got from getposmackey.
     * @param sKey1
     * @param sLogMsg
     * @return
     * 
     * @deprecated
     */
    @Deprecated
    public int FSSS_GetPOSMacKey(String sKey1, String sLogMsg) {

        // Expects two tab fields, the two MAC keys; a shortfall gives 6112.
        gsPostMsg = "operation=getposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");

                gsMACKey1 = st.nextToken();
                gsMACKey2 = st.nextToken();
            } catch (Exception e) {
                gsExceptionMsg = e.getMessage();
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg);
            }
        }

        return giCode;
    }

    /**
     * 送出含IV的getposmackey訊息
     * @param sKey1
     * @param sLogMsg
     * @param bIV
     * @return 
     */
    public int FSSS_GetPOSMacKey_New(String sKey1, String sLogMsg, byte[] bIV) {

        // Adds the IV, Base64-encoded; the reply split is the same.
        gsPostMsg = "operation=getposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("iv", bIV)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");

                gsMACKey1 = st.nextToken();
                gsMACKey2 = st.nextToken();
            } catch (Exception e) {
                gsExceptionMsg = e.getMessage();
                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg);
            }
        }

        return giCode;
    }

    /**
     * Get mac key 1. <br>
     * The result is got from getposmackey.
     *
     * @return 金鑰1
     */
    public String FSSS_GetMACKey1() {

        // Cleared before every request, so it must be read right after the key call.
        return gsMACKey1;
    }

    /**
     * Get mac key 2. <br>
     * The result is got from getposmackey.
     *
     * @return 金鑰2
     */
    public String FSSS_GetMACKey2() {

        return gsMACKey2;
    }

    /**
     * Get FEP mac key. <br>
     * The result is got from getfepmackey.
     * @param sKey1
     * @param eMACKey3
     * @param sLogMsg
     * @return
     * @deprecated 
     */
    @Deprecated
    public int FSSS_GetFEPMacKey(String sKey1, String eMACKey3, String sLogMsg) {

        // The key comes back as the whole success data, read with FSSS_GetMACKey4.
        gsPostMsg = "operation=getfepmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("mackey", eMACKey3)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsMACKey4 = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * 送出含IV的getfepmackey訊息,結果為密鑰4
     * @param sKey1
     * @param eMACKey3
     * @param bIV
     * @param sLogMsg
     * @return 
     */
    public int FSSS_GetFEPMacKey_New(String sKey1, String eMACKey3, byte[] bIV, String sLogMsg) {

        // Adds the IV, Base64-encoded.
        gsPostMsg = "operation=getfepmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("mackey", eMACKey3)
                + checkURLValue("iv", bIV)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsMACKey4 = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * Get FEP mac key. <br>
     * The result is got from getfepmackey.
     * @param sKey1
     * @param eMACKey3
     * @param sLogMsg
     * @return
     * @deprecated 
     */
    @Deprecated
    public int FSSS_GetFEPMacKey_ECB(String sKey1, String eMACKey3, String sLogMsg) {

        // isecbmode is sent as the string "true".
        gsPostMsg = "operation=getfepmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("isecbmode", "true")
                + checkURLValue("mackey", eMACKey3)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsMACKey4 = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * 以ECB模式送出含IV的getfepmackey訊息
     * @param sKey1
     * @param eMACKey3
     * @param bIV
     * @param sLogMsg
     * @return 
     */
    public int FSSS_GetFEPMacKey_ECB_New(String sKey1, String eMACKey3, byte[] bIV, String sLogMsg) {

        // ECB mode plus the IV, Base64-encoded.
        gsPostMsg = "operation=getfepmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("isecbmode", "true")
                + checkURLValue("mackey", eMACKey3)
                + checkURLValue("iv", bIV)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsMACKey4 = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * Get mac key 4. <br>
     * The result is got from getfepmackey.
     *
     * @return 密鑰4
     */
    public String FSSS_GetMACKey4() {

        return gsMACKey4;
    }

    /**
     * Get MAC of data with the given key. <br>
     * The result is got from getmacbykey.
     * @param sKey1
     * @param Data
     * @param eMACKey
     * @param sLogMsg
     * @return
     */
    public int FSSS_GetMACbyKey(String sKey1, String Data, String eMACKey, String sLogMsg) {

        // The MAC goes to the shared MAC field and is read with FSSS_GetMACValue.
        gsPostMsg = "operation=getmacbykey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("data", Data)
                + checkURLValue("mackey", eMACKey)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * Get mac value. <br>
     * The result is got from getmacbykey
     *
     * @return MAC值
     */
    public String FSSS_GetMACValue() {

        return gsFSSS_ExportSymKeyMAC;
    }

    /**
     * Get server response.
     *
     * @param sKey1
     * @param sCompName
     * @param sRnd
     * @param iFlags
     * @param sLogMsg
     * @return
     */
    public int FSSS_GetServerResponse(String sKey1, String sCompName, String sRnd, int iFlags, String sLogMsg) {

        // The reply is decoded as UTF-8 and kept whole.
        gsPostMsg = "operation=getserverresponse"
                + checkURLValue("key1", sKey1)
                + checkURLValue("compname", sCompName)
                + checkURLValue("rnd", sRnd)
                + checkURLValue("flag", iFlags)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg, "utf-8");

        if (giCode == 0) {
            gsServerResponse = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * Get response value. <br>
     * The result is got from FSSS_GetServerResponse
     *
     * @return The server response value
     */
    public String FSSS_GetServRespValue() {

        return gsServerResponse;
    }


    /**
     * Register a certificate for an applicant on behalf of an administrator.
     *
     * @param sUserKey1
     * @param sApplyUserKey1
     * @param sSerial
     * @param sCN
     * @param sRegisterPass
     * @param iMediaType
     * @param iCertUsage
     * @param sCAType
     * @param sLogMsg
     * @return
     */
    public int FSRA2_AdmRegisterCert(String sUserKey1, String sApplyUserKey1, String sSerial, String sCN, String sRegisterPass, int iMediaType, int iCertUsage, String sCAType, String sLogMsg) {

        // Sends the media type and certificate usage in decimal and the register password as
        // revokepass. The reply gives the apply id and status.
        gsPostMsg = "operation=registercert"
                + checkURLValue("admkey1", sUserKey1)
                + checkURLValue("serial", sSerial)
                + checkURLValue("cn", sCN)
                + checkURLValue("key1", sApplyUserKey1)
                + checkURLValue("mediatype", iMediaType)
                + checkURLValue("certusage", iCertUsage)
                + checkURLValue("catype", sCAType)
                + checkURLValue("revokepass", sRegisterPass)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {

            try {
                StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
                intApplyID = Integer.parseInt(str.nextToken());
                gsApplyStatus = str.nextToken();

            } catch (Exception e) {//the response might not be in good format.

                setErrorMsg(RAF_RTN_INVALID_FORMAT, gsSuccessMsg, e.getMessage());
            }

        }

        return giCode;
    }

    /**
     * keyencrypt function with base64 encoded data
     * @param skey1
     * @param sEncryptingKeyName
     * @param iEncryptingFlag
     * @param bData
     * @param iflags
     * @return
     */
   
    public int FSSS_KeyEncrypt(String skey1, String sEncryptingKeyName, int iEncryptingFlag, byte[] bData, int iflags) {

        // randomnumber makes each body unique. The success data must hold at least one field; a
        // second one goes to gsFSSS_ExtraCipher.
        gsPostMsg = "operation=keyencrypt&base64=1"
                + checkURLValue("key1", skey1)
                + checkURLValue("sEncryptingKeyName", sEncryptingKeyName)
                + checkURLValue("iEncryptingFlag", iEncryptingFlag)
                + checkURLValue("strData", bData)
                + checkURLValue("iflags", iflags)
                + checkURLValue("randomnumber", random.nextInt());

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();

            if (st.hasMoreTokens()) {
                gsFSSS_ExtraCipher = st.nextToken();
            } else {
                gsFSSS_ExtraCipher = "";
            }
        }

        return giCode;
    }

    /**
     * keyencrypt function with plain string data
     * @param skey1
     * @param sEncryptingKeyName
     * @param iEncryptingFlag
     * @param sData
     * @param iflags
     * @return
     */
    public int FSSS_KeyEncrypt(String skey1, String sEncryptingKeyName, int iEncryptingFlag, String sData, int iflags) {

        // Text variant with base64=0; the same reply split.
        gsPostMsg = "operation=keyencrypt&base64=0"
                + checkURLValue("key1", skey1)
                + checkURLValue("sEncryptingKeyName", sEncryptingKeyName)
                + checkURLValue("iEncryptingFlag", iEncryptingFlag)
                + checkURLValue("strData", sData)
                + checkURLValue("iflags", iflags)
                + checkURLValue("randomnumber", random.nextInt());

        this.postServlet(gsPostMsg);

        if (giCode == 0) {

            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();

            if (st.hasMoreTokens()) {

                gsFSSS_ExtraCipher = st.nextToken();
            } else {

                gsFSSS_ExtraCipher = "";
            }
        }

        return giCode;
    }

    /**
     * Generate session key.<br>
     * The result is got from svcsgensk.
     *
     * @param sKey1
     * @param strKeyType
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_GenSessionKey(String sKey1, String strKeyType, String sLogMsg) {

        // The session key is the whole success data. It is not cleared by later requests.
        gsPostMsg = "operation=svcsgensk"
                + checkURLValue("key1", sKey1)
                + checkURLValue("keytype", strKeyType)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsSVCS_SessionKeyValue = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * svcsencryptbypubkey function
     * @param sKey1
     * @param strPubKeyName
     * @param strKeyType
     * @param bPlaintext
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_EncryptbyPubKey(String sKey1, String strPubKeyName, String strKeyType, byte[] bPlaintext, String sLogMsg) {

        // The plaintext bytes go out Base64; the cipher is kept as Base64 text and decoded by
        // FSSS_SVCS_GetEncryptedData.
        gsPostMsg = "operation=svcsencryptbypubkey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("pubkeyname", strPubKeyName)
                + checkURLValue("keytype", strKeyType)
                + checkURLValue("plaintext", bPlaintext)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsSVCS_EncryptedData = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * svcsdecryptbyprikey function
     * @param sKey1
     * @param strPriKeyName
     * @param bCiphertext
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_DecryptbyPriKey(String sKey1, String strPriKeyName, byte[] bCiphertext, String sLogMsg) {

        // The ciphertext goes out Base64 under the parameter name chiphertext; the reply is kept
        // as text for FSSS_SVCS_GetDecryptedData to decode.
        gsPostMsg = "operation=svcsdecryptbyprikey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("prikeyname", strPriKeyName)
                + checkURLValue("chiphertext", bCiphertext)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsSVCS_DecryptedData = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * svcsimportpubkey function
     * @param sKey1
     * @param strPubKeyFile
     * @param strPubKeyName
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_ImportPubKey(String sKey1, String strPubKeyFile, String strPubKeyName, String sLogMsg) {

        // Only the status code is kept.
        gsPostMsg = "operation=svcsimportpubkey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("pubkeyfile", strPubKeyFile)
                + checkURLValue("keyname", strPubKeyName)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        return giCode;
    }

    /**
     * svcsexportpubkey function
     * @param sKey1
     * @param strPubKeyName
     * @param strCheckCodeType
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_ExportPubKey(String sKey1, String strPubKeyName, String strCheckCodeType, String sLogMsg) {

        // The exported key is the whole success data.
        gsPostMsg = "operation=svcsexportpubkey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("keyname", strPubKeyName)
                + checkURLValue("checkcodetype", strCheckCodeType)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsSVCS_ExportPubKey = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * fisceftposgendesmac function
     * @param sKey1
     * @param MACdata
     * @param EFTPOSMACKEY
     * @param EFTPOSMasterkeyLabel
     * @param DESMODE
     * @param CBC_IV
     * @param sLogMsg
     * @return
     */
    public int FSSS_FISCEFTPOS_GenDESMAC(String sKey1, String MACdata, String EFTPOSMACKEY, String EFTPOSMasterkeyLabel, String DESMODE, String CBC_IV, String sLogMsg) {

        // All values go out as given; the MAC is the whole success data.
        gsPostMsg = "operation=fisceftposgendesmac"
                + checkURLValue("key1", sKey1)
                + checkURLValue("macdata", MACdata)
                + checkURLValue("eftposmackey", EFTPOSMACKEY)
                + checkURLValue("eftposmasterkeylabel", EFTPOSMasterkeyLabel)
                + checkURLValue("desmode", DESMODE)
                + checkURLValue("cbciv", CBC_IV)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFISCEFTPOS_GetDESMAC = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * fisceftposchangeeftposmackey function
     * @param sKey1
     * @param EFTPOSMACKEY_NEW_CDK
     * @param CDKLabel
     * @param EFTPOSMasterkeyLabel
     * @param sLogMsg
     * @return
     */
    @Deprecated
    public int FSSS_FISCEFTPOS_ChangeEFTPOSMACKEY(String sKey1, String EFTPOSMACKEY_NEW_CDK, String CDKLabel, String EFTPOSMasterkeyLabel, String sLogMsg) {

        // The result is the whole success data, read with FSSS_FISCEFTPOS_GetEFTPOSMACKey.
        gsPostMsg = "operation=fisceftposchangeeftposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("eftposmackeybycdk", EFTPOSMACKEY_NEW_CDK)
                + checkURLValue("cdklabel", CDKLabel)
                + checkURLValue("eftposmasterkeylabel", EFTPOSMasterkeyLabel)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFISCEFTPOS_ChangeEFTPOSMACKEY = gsSuccessMsg;
        }

        return giCode;
    }
    /**
     * 送出含IV的fisceftposchangeeftposmackey訊息
     * @param sKey1
     * @param EFTPOSMACKEY_NEW_CDK
     * @param CDKLabel
     * @param EFTPOSMasterkeyLabel
     * @param bIV
     * @param sLogMsg
     * @return 
     */
    public int FSSS_FISCEFTPOS_ChangeEFTPOSMACKEY_New(String sKey1, String EFTPOSMACKEY_NEW_CDK, String CDKLabel, String EFTPOSMasterkeyLabel, byte[] bIV, String sLogMsg) {

        // Adds the IV, Base64-encoded.
        gsPostMsg = "operation=fisceftposchangeeftposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("eftposmackeybycdk", EFTPOSMACKEY_NEW_CDK)
                + checkURLValue("cdklabel", CDKLabel)
                + checkURLValue("eftposmasterkeylabel", EFTPOSMasterkeyLabel)
                + checkURLValue("iv", bIV)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFISCEFTPOS_ChangeEFTPOSMACKEY = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * encryptex function with base64 encoded data
     * @param sKey1
     * @param sKeysetName
     * @param bData
     * @param iRtnCipherType
     * @param iFlags
     * @return
     */
    public int FSSS_SVCS_Encrypt(String sKey1, String sKeysetName, byte[] bData, int iRtnCipherType, int iFlags) {

        // Same request as FSSS_Encrypt with bytes; the cipher goes to gsFSSS_Cipher.
        gsPostMsg = "operation=encryptex&base64=1"
                + checkURLValue("key1", sKey1)
                + checkURLValue("keyname", sKeysetName)
                + checkURLValue("data", bData)
                + checkURLValue("rtnciphertype", iRtnCipherType)
                + checkURLValue("flag", iFlags);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_Cipher = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * decryptex function
     * @param sKey1
     * @param sKeysetName
     * @param sCipher
     * @param iCipherType
     * @param iFlags
     * @return
     */
    public int FSSS_SVCS_Decrypt(String sKey1, String sKeysetName, String sCipher, int iCipherType, int iFlags) {

        // Same request as FSSS_Decrypt; the plain text goes to gsDecryptedData.
        gsPostMsg = "operation=decryptex&base64=0"
                + checkURLValue("key1", sKey1)
                + checkURLValue("keyset", sKeysetName)
                + checkURLValue("cipher", sCipher)
                + checkURLValue("rtnciphertype", iCipherType)
                + checkURLValue("flag", iFlags);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsDecryptedData = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * Do sign.<br>
     * The result is got from puresign.
     *
     * @param sUserKey1
     * @param sKeySet
     * @param bData
     * @param iFlags
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_PureSign(String sUserKey1, String sKeySet, byte[] bData, int iFlags, String sLogMsg) {

        // Same request as FSSS_PureSign with bytes.
        gsPostMsg = "operation=puresign&base64=1"
                + checkURLValue("key1", sUserKey1)
                + checkURLValue("keyset", sKeySet)
                + checkURLValue("data", bData)
                + checkURLValue("flag", iFlags)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            gsFSSS_Signature = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * Do verify.<br>
     * The result is got from verify.
     *
     * @param sUserKey1
     * @param sKeySet
     * @param sSignature
     * @param bData
     * @param sSubject
     * @param iFlags
     * @param issFlags
     * @param vTime
     * @param rtnAdditional
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_Verify(String sUserKey1, String sKeySet, String sSignature, byte[] bData, String sSubject, int iFlags, int issFlags, Date vTime, boolean rtnAdditional, String sLogMsg) {

        // Same request as the byte form of FSSS_Verify; rtnAdditional controls the reply parsing.
        gsPostMsg = "operation=verify&base64=1"
                + checkURLValue("key1", sUserKey1)
                + checkURLValue("keyset", sKeySet)
                + checkURLValue("data", bData)
                + checkURLValue("subject", sSubject)
                + checkURLValue("flag", iFlags)
                + checkURLValue("ssflag", issFlags)
                + checkURLValue("time", timeToString(vTime))
                + checkURLValue("rtn", rtnAdditional)
                + checkURLValue("signature", sSignature)
                + checkURLValue("logmsg", sLogMsg);

        return FSSS_VerifyReturn(gsPostMsg, rtnAdditional);
    }

    /**
     * Get sessionkey value. <br>
     * The result is got from svcsgensk.
     *
     * @return The generated session key.
     */
    public String FSSS_SVCS_GetSessionKeyValue() {

        return gsSVCS_SessionKeyValue;
    }

    /**
     * Get encrypted data. <br>
     * The result is got from svcsencryptbypubkey.
     *
     * @return
     */
    public byte[] FSSS_SVCS_GetEncryptedData() {

        // Decodes on every call. Before any successful encrypt the field is null, and
        // base64_decode then throws NullPointerException.
        return base64_decode(gsSVCS_EncryptedData);
    }

    /**
     * Get decrypted data. <br>
     * The result is got from svcsdecryptbyprikey. <code>base64_decode()</code>
     *
     * @return
     */
    public byte[] FSSS_SVCS_GetDecryptedData() {

        // Decodes on every call, with the same null rule as the encrypted-data getter.
        return base64_decode(gsSVCS_DecryptedData);
    }

    /**
     * Get public key. <br>
     * The result is got from svcsexportpubkey.
     *
     * @return
     */
    public String FSSS_SVCS_GetExportPubKey() {

        return gsSVCS_ExportPubKey;
    }

    /**
     * Get mac value of EFTPOS. <br>
     * The result is got from FSSS_FISCEFTPOS_GenDESMAC.
     *
     * @return
     */
    public String FSSS_FISCEFTPOS_GetDESMAC() {

        return gsFISCEFTPOS_GetDESMAC;
    }

    /**
     * Get EFTPOS mac key. <br>
     * The result is got from FSSS_FISCEFTPOS_ChangeEFTPOSMACKEY.
     *
     * @return
     */
    public String FSSS_FISCEFTPOS_GetEFTPOSMACKey() {

        return gsFISCEFTPOS_ChangeEFTPOSMACKEY;
    }

    public int FSRA2_RunExpiringWeekReport(String sLogMsg) {
        
        // Only the status code is kept; the report runs on the server.
        gsPostMsg = "operation=runexpiringweekreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunCertStatusReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runcertstatusreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunFXMLCertReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runfxmlcertreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunUnEnrollCertsDeleteReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=rununenrollcertsdeletereport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunExpiringReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runexpiringreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunCertReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runcertreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunCertTransReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runcerttransreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunIKeyExpireAndRevokeReport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runikeyexpireandrevokereport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_CheckTokenCertStatus(String sTokenSN, String sLogMsg) {
        
        // The token serial goes out as sn; the code is the whole result.
        gsPostMsg = "operation=checktokencertstatus"
                + checkURLValue("sn", sTokenSN)
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertAccountExport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runseccertaccountexport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertExport(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runseccertexport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertExport2(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runseccertexport2"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertExport1(String sLogMsg) {
        
        // Only the status code is kept.
        gsPostMsg = "operation=runseccertexport1"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

}
