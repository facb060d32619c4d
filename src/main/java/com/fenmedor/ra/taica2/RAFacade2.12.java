package com.fenmedor.ra.taica2;

import com.fenmedor.util.base64;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Facade of the RA service. Each request method builds a post message, sends
 * it to the servlet and keeps the returned values in result fields.
 */
public class RAFacade2 implements Serializable {

    /**
     * Application ID
     */
    private int intApplyID;

    /**
     * Result fields are set only when giCode is 0, so each holds the value from the last
     * successful call of its operation. A failed call leaves the earlier value in place, and its
     * getter will still return it.
     */
    private String gsSuccessMsg;
    private String gsExceptionMsg;
    private String gsApplyStatus;
    private String gsFSSS_Cipher;
    private String gsFSSS_ExtraCipher;
    private String gsFSSS_Signature;
    private String gsFSSS_ACK;
    private String gsDecryptedData;
    private String gsFSSS_ExportSymKeyMAC;
    private String gsMACKey1;
    private String gsMACKey2;
    private String gsMACKey4;
    private String gsVirtualCert;
    private String gsSVCS_SessionKeyValue;
    private String gsSVCS_EncryptedData;
    private String gsSVCS_DecryptedData;
    private String gsSVCS_ExportPubKey;
    private String gsFISCEFTPOS_GetDESMAC;
    private String gsFISCEFTPOS_ChangeEFTPOSMACKEY;
    private String gsServerResponse;

    /**
     * Holds the full post text of the most recent request. It is overwritten by each request
     * method and is not cleared after sending.
     */
    private String gsPostMsg;
    /**
     * giCode is the code of the last request and is what every request method returns. Only 0
     * leads the methods to read gsSuccessMsg; any other code skips parsing.
     */
    private int giCode;

    private int FSSS_FEDIVerifyReturn(String msg) {
        // Posted with the utf-8 charset, as FSSS_GetServerResponse is, while most requests here
        // use the one-argument postServlet.
        this.postServlet(msg, "utf-8");

        if (giCode == 0) {
            try {
                // The ACK is the first tab-separated token of the reply. An empty reply makes
                // nextToken throw, and this is reported as error 6112.
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
                gsFSSS_ACK = st.nextToken();
            } catch (Exception e) {
                setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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
        // Holds the ACK of the last successful FEDI verify. It is unchanged after a failed verify.
        return gsFSSS_ACK;
    }

    /**
     * Get virtual certificate.
     *
     * @return the virtual certificate, or "NULL" if none is set.
     */
    public String FSRA2_GetVirtualCert() {
        // Returns the literal string "NULL" rather than null, so callers test for that text and
        // not for a null reference.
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

        // The reply is parsed by FSRA2_QueryCertReturn rather than here, and its return value is
        // passed straight back.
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
        gsPostMsg = "operation=uploadvirtualcert"
                + checkURLValue("key1", sKey1)
                + checkURLValue("id", ID)
                + checkURLValue("user", User)
                + checkURLValue("cert", VirtualCert)
                + checkURLValue("date", timeToString(Date))
                + checkURLValue("tokensn", TokenSN)
                + checkURLValue("logmsg", sLogMsg);

        // Only the code is returned. The success text of an upload is not stored in any field.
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

        gsPostMsg = "operation=getposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");

                // The reply must hold two tab-separated tokens, key 1 then key 2. With one token,
                // gsMACKey1 is updated, gsMACKey2 keeps its old value and error 6112 is set.
                gsMACKey1 = st.nextToken();
                gsMACKey2 = st.nextToken();
            } catch (Exception e) {
                // The exception text is stored in gsExceptionMsg here because this form of
                // setErrorMsg takes only the code and the reply.
                gsExceptionMsg = e.getMessage();
                setErrorMsg(6112, gsSuccessMsg);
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

        gsPostMsg = "operation=getposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("iv", bIV)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");

                // Same two-token reply as FSSS_GetPOSMacKey. A short reply updates key 1 only and
                // sets error 6112.
                gsMACKey1 = st.nextToken();
                gsMACKey2 = st.nextToken();
            } catch (Exception e) {
                gsExceptionMsg = e.getMessage();
                setErrorMsg(6112, gsSuccessMsg);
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

        // Holds key 1 from the last getposmackey reply, including a partly parsed one that ended
        // in error 6112.
        return gsMACKey1;
    }

    /**
     * Get mac key 2. <br>
     * The result is got from getposmackey.
     *
     * @return 金鑰2
     */
    public String FSSS_GetMACKey2() {

        // Holds key 2 from the last getposmackey reply that had two tokens.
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

        gsPostMsg = "operation=getfepmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("mackey", eMACKey3)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // The whole success message is key 4, with no tab splitting. The same holds for the IV
            // and ECB variants.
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

        // Set by any of the four getfepmackey forms, whichever last succeeded.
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

        gsPostMsg = "operation=getmacbykey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("data", Data)
                + checkURLValue("mackey", eMACKey)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // The MAC is the whole success message. It is read back through FSSS_GetMACValue.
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

        gsPostMsg = "operation=getserverresponse"
                + checkURLValue("key1", sKey1)
                + checkURLValue("compname", sCompName)
                + checkURLValue("rnd", sRnd)
                + checkURLValue("flag", iFlags)
                + checkURLValue("logmsg", sLogMsg);

        // Posted with the utf-8 charset. The reply is kept whole and read back through
        // FSSS_GetServRespValue.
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

        // Holds the reply of the last successful getserverresponse.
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
                // The reply is "applyID<TAB>status", for example "12\tOK", which gives intApplyID
                // 12 and gsApplyStatus "OK". The ID is stored before the status is read. A reply
                // with only an ID updates intApplyID, keeps the old status and reports 6112.
                intApplyID = Integer.parseInt(str.nextToken());
                gsApplyStatus = str.nextToken();

            } catch (Exception e) {//the response might not be in good format.

                // A bad number or a missing token turns a success into error 6112, with the raw
                // reply and the exception text passed along.
                setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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

        // The byte[] overload sends base64=1 and the String overload sends base64=0. Both send the
        // data under strData, so the servlet tells the two forms apart only by this flag.
        gsPostMsg = "operation=keyencrypt&base64=1"
                + checkURLValue("key1", skey1)
                + checkURLValue("sEncryptingKeyName", sEncryptingKeyName)
                + checkURLValue("iEncryptingFlag", iEncryptingFlag)
                + checkURLValue("strData", bData)
                + checkURLValue("iflags", iflags)
                + checkURLValue("randomnumber", random.nextInt());

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // The reply is tab separated: the first token is the cipher and the optional second is
            // the extra cipher. If the success message has no token, nextToken throws
            // NoSuchElementException to the caller, because this parse has no catch.
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();

            // A one-token reply sets the extra cipher to "" rather than leaving the value from an
            // earlier call. For example, "AbC=" gives cipher "AbC=" and extra cipher "".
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

        gsPostMsg = "operation=keyencrypt&base64=0"
                + checkURLValue("key1", skey1)
                + checkURLValue("sEncryptingKeyName", sEncryptingKeyName)
                + checkURLValue("iEncryptingFlag", iEncryptingFlag)
                + checkURLValue("strData", sData)
                + checkURLValue("iflags", iflags)
                + checkURLValue("randomnumber", random.nextInt());

        this.postServlet(gsPostMsg);

        if (giCode == 0) {

            // Same tab-separated reply as the byte[] overload. A missing first token throws
            // NoSuchElementException here too.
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

        gsPostMsg = "operation=svcsgensk"
                + checkURLValue("key1", sKey1)
                + checkURLValue("keytype", strKeyType)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // The whole reply is the session key value, read back through
            // FSSS_SVCS_GetSessionKeyValue.
            gsSVCS_SessionKeyValue = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * svcsencryptbypubkey function
     * @param sKey1
     * @param strPubKeyName
     * @param strKeyType
     * @param strPlaintext
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_EncryptbyPubKey(String sKey1, String strPubKeyName, String strKeyType, byte[] strPlaintext, String sLogMsg) {

        gsPostMsg = "operation=svcsencryptbypubkey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("pubkeyname", strPubKeyName)
                + checkURLValue("keytype", strKeyType)
                + checkURLValue("plaintext", strPlaintext)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // This is kept as reply text and decoded from base64 only when
            // FSSS_SVCS_GetEncryptedData is called.
            gsSVCS_EncryptedData = gsSuccessMsg;
        }

        return giCode;
    }

    /**
     * svcsdecryptbyprikey function
     * @param sKey1
     * @param strPriKeyName
     * @param strCiphertext
     * @param sLogMsg
     * @return
     */
    public int FSSS_SVCS_DecryptbyPriKey(String sKey1, String strPriKeyName, byte[] strCiphertext, String sLogMsg) {

        gsPostMsg = "operation=svcsdecryptbyprikey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("prikeyname", strPriKeyName)
                + checkURLValue("chiphertext", strCiphertext)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // This is kept as reply text and decoded from base64 only when
            // FSSS_SVCS_GetDecryptedData is called.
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

        gsPostMsg = "operation=svcsimportpubkey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("pubkeyfile", strPubKeyFile)
                + checkURLValue("keyname", strPubKeyName)
                + checkURLValue("logmsg", sLogMsg);

        // Only the code is returned. An import stores no result field.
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

        gsPostMsg = "operation=svcsexportpubkey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("keyname", strPubKeyName)
                + checkURLValue("checkcodetype", strCheckCodeType)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // The whole reply is kept as text. Unlike the SVCS encrypt and decrypt results, it is
            // not decoded from base64 by its getter.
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
            // The whole reply is the MAC, read back through FSSS_FISCEFTPOS_GetDESMAC.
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

        gsPostMsg = "operation=fisceftposchangeeftposmackey"
                + checkURLValue("key1", sKey1)
                + checkURLValue("eftposmackeybycdk", EFTPOSMACKEY_NEW_CDK)
                + checkURLValue("cdklabel", CDKLabel)
                + checkURLValue("eftposmasterkeylabel", EFTPOSMasterkeyLabel)
                + checkURLValue("logmsg", sLogMsg);

        this.postServlet(gsPostMsg);

        if (giCode == 0) {
            // The whole reply is stored. It is read back through FSSS_FISCEFTPOS_GetEFTPOSMACKey,
            // which this method and its IV variant share.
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

        // The data is sent as byte[] with base64=1 under the name keyname. The cipher reply is
        // stored in gsFSSS_Cipher, the same field keyencrypt uses.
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

        // The decrypt request names the keyset field keyset, not keyname. It sends iCipherType
        // under rtnciphertype with base64=0.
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

        // The signature is the whole reply, stored in gsFSSS_Signature.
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

        // FSSS_VerifyReturn posts the message and reads the reply. It is given rtnAdditional as
        // well, so that flag also reaches the reply parsing.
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

        // This decodes again on every call. The field holds base64 text from the last successful
        // svcsencryptbypubkey.
        return base64.decode(gsSVCS_EncryptedData);
    }

    /**
     * Get decrypted data. <br>
     * The result is got from svcsdecryptbyprikey. <code>base64.decode()</code>
     *
     * @return
     */
    public byte[] FSSS_SVCS_GetDecryptedData() {

        // This decodes again on every call. The field holds base64 text from the last successful
        // svcsdecryptbyprikey.
        return base64.decode(gsSVCS_DecryptedData);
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

    /**
     * The report and export requests below send only an operation name and logmsg. They return the
     * code and store no reply.
     */
    public int FSRA2_RunExpiringWeekReport(String sLogMsg) {
        
        gsPostMsg = "operation=runexpiringweekreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunCertStatusReport(String sLogMsg) {
        
        gsPostMsg = "operation=runcertstatusreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunFXMLCertReport(String sLogMsg) {
        
        gsPostMsg = "operation=runrunfxmlcertreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunUnEnrollCertsDeleteReport(String sLogMsg) {
        
        gsPostMsg = "operation=rununenrollcertsdeletereport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunExpiringReport(String sLogMsg) {
        
        gsPostMsg = "operation=runexpiringreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunCertReport(String sLogMsg) {
        
        gsPostMsg = "operation=runcertreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunCertTransReport(String sLogMsg) {
        
        gsPostMsg = "operation=runcerttransreport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunIKeyExpireAndRevokeReport(String sLogMsg) {
        
        gsPostMsg = "operation=runikeyexpireandrevokereport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    /**
     * The token serial number is sent under the field name sn. Only the code is returned.
     */
    public int FSRA2_CheckTokenCertStatus(String sTokenSN, String sLogMsg) {
        
        gsPostMsg = "operation=checktokencertstatus"
                + checkURLValue("sn", sTokenSN)
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertAccountExport(String sLogMsg) {
        
        gsPostMsg = "operation=runseccertaccountexport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertExport(String sLogMsg) {
        
        gsPostMsg = "operation=runseccertexport"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertExport2(String sLogMsg) {
        
        gsPostMsg = "operation=runseccertexport2"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    public int FSRA2_RunSECCertExport1(String sLogMsg) {
        
        gsPostMsg = "operation=runseccertexport1"
                + checkURLValue("logmsg", sLogMsg);
        
        this.postServlet(gsPostMsg);
        
        return giCode;
    }

    // Source of the random number sent with keyencrypt requests
    static SecureRandom random;
}
