package com.fenmedor.ra.taica2;

import com.fenmedor.util.base64;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Each instance holds the result of its last call in these fields, and every method overwrites
 * gsPostMsg and reads the shared result fields. Use one instance for one call at a time, and read
 * the results before making the next call.
 */
public class RAFacade2 implements Serializable
{
  private String gsMessage;
  private String gsSuccessMsg;
  private String gsExceptionMsg;
  private String gsFSSS_Cert;
  private String gsFSSS_Signature;
  private String gsFSSS_ErrorSignatureID;
  private String gsFSSS_NowSignatureID;
  private String[] gsFSSS_NowReferenceURIs;
  private String gsFSSS_NowSigTimeStamp;
  private String gsFSSS_NowSignatureValue;
  private String gsFSSS_ErrorReference;
  private String gsFSSS_P11DecryptedData;
  private String gsFSSS_HashVal;
  private String gsIFXSignerInfo;
  private int giIFXDummySigHandle;
  private String gsPostMsg;
  private int   giCode;

  @Deprecated
  public int FSSS_SymDecrypt(String sKey1, String sKeyName, byte[] bICV, String sEncryptedData, int iFlags)
  {
    gsPostMsg = "operation=symdecrypt" +
      checkURLValue("key1", sKey1) + checkURLValue("keyname", sKeyName) + checkURLValue("icv", bICV) + checkURLValue("data", sEncryptedData) + checkURLValue("flag", iFlags);
    postServlet(gsPostMsg);

    // The decrypted data is stored only when the code is zero. After a failure,
    // gsFSSS_P11DecryptedData still holds the value from an earlier call.
    if (giCode == 0) {
      this.gsFSSS_P11DecryptedData = this.gsSuccessMsg;
    }
    return giCode;
  }

  public int FSSS_SymDecrypt_New(String sKey1, String sKeyName, byte[] bICV, String sEncryptedData, int iFlags, byte[] bIV)
  {
    // This differs from the deprecated variant only by the extra iv field, sent right after icv.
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
    // The same sKey1 is sent under both key1 and userkey1.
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
    // Every field passed to checkURLValue with "utf-8" is named in reqencfield. When a UTF-8 field
    // is added or renamed, update reqencfield to match.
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

        // StringTokenizer skips empty fields, so "\t\tx" gives a single token. If the handle is
        // not numeric, parseInt throws. If there are fewer than two tokens, nextToken throws.
        this.giIFXDummySigHandle = Integer.parseInt(str.nextToken());
        this.gsIFXSignerInfo = str.nextToken();
      } catch (Exception e) {
        // The exception text is kept before setErrorMsg, so a malformed reply is reported as code
        // 6112 with the raw reply instead of being thrown to the caller.
        this.gsExceptionMsg = e.getMessage();
        setErrorMsg(6112, this.gsSuccessMsg);
      }
    }

    return giCode;
  }

  public int FSSS_IFXUpdateSignatureValueAndKeyInfo(String sKey1, int iSigHandle, String strSigValue, String strCert, int iFlags)
  {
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
    // Same as the six-argument form with an empty log message.
    return FSSS_XMLSignByTemplate(sKey1, sKeyname, strXMLTemplate, sSignIDs, iFlags, "");
  }

  public int FSSS_XMLSignByTemplate(String sKey1, String sKeyname, String strXMLTemplate, String sSignIDs, int iFlags, String sLogMsg)
  {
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

    // This method does not post itself. Posting and reading the reply are left to
    // FSSS_IFXVerifyReturn, which gets the built message and bRtn. bRtn is also sent as the rtn
    // field.
    return FSSS_IFXVerifyReturn(this.gsPostMsg, bRtn);
  }

  public int FSSS_XMLVerifyByTemplateWithUserID(String sKey1, String sKeyname, String sXMLSignature, String sSignatureId, String strSigTemplate, String sAppID, String sUserID, String sEventID, int iFlags, int iSSFlags, int iKeyUsage, Date vTime, boolean bRtn, String sLogMsg)
  {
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
    // This helper catches nothing. A reply with fewer than three non-empty fields makes nextToken
    // throw NoSuchElementException out of the calling FSSS_ECKNew method.
    StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");

    String strTemp = str.nextToken();

    // The first field is base64 text. Its decoded bytes are read as UTF-8 and fall back to the
    // platform default charset only if UTF-8 is refused.
    byte[] baSig = base64.decode(strTemp);
    try {
      this.gsFSSS_Signature = new String(baSig, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      this.gsFSSS_Signature = new String(baSig);
    }
    this.gsFSSS_NowSignatureID = str.nextToken();

    this.gsFSSS_NowSigTimeStamp = str.nextToken();

    this.gsFSSS_NowReferenceURIs = null;

    // countTokens counts only the fields left after the three already read. A reply with five
    // fields gives two reference URIs; a reply with exactly three gives an empty array, not null.
    int iRemainCount = str.countTokens();

    // A fresh array is built on each parse, so URIs from an earlier reply never carry over.
    this.gsFSSS_NowReferenceURIs = new String[iRemainCount];

    for (int i = 0; i < iRemainCount; i++) {
      this.gsFSSS_NowReferenceURIs[i] = str.nextToken();
    }
  }

  // reply: certificate, signature id, timestamp, signature value, then reference URIs, tab separated
  private void internalParseVerifySigMessage() {
    // Same layout rule as internalParseNewSigMessage, but with four fixed leading fields. The
    // certificate and signature value are stored as received, without base64 decoding.
    StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");

    this.gsFSSS_Cert = str.nextToken();

    this.gsFSSS_NowSignatureID = str.nextToken();

    this.gsFSSS_NowSigTimeStamp = str.nextToken();

    this.gsFSSS_NowSignatureValue = str.nextToken();

    this.gsFSSS_NowReferenceURIs = null;

    // With seven fields in the reply, three remain after the four fixed ones, so the array has
    // length 3.
    int iRemainCount = str.countTokens();

    this.gsFSSS_NowReferenceURIs = new String[iRemainCount];

    for (int i = 0; i < iRemainCount; i++)
      this.gsFSSS_NowReferenceURIs[i] = str.nextToken();
  }

  public int FSSS_ECKNewMsgSig(String sKey1, String sKeyname, int iTypeMsg, String strXML, int iFlags)
  {
    // Every ECK signing call uses the operation ecknewsig, and every ECK check uses eckverifysig.
    // Only signaturetype tells the kinds apart, and each New and Verify pair sends the same value.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 160) + 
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
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", 160) + 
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
    // signature id and the failing reference. gsMessage is then cut down to the first field. If
    // the reply has fewer than three fields, nextToken throws NoSuchElementException out of this
    // method.
    if (giCode != 0) {
      StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
      this.gsMessage = st.nextToken();
      this.gsFSSS_ErrorSignatureID = st.nextToken();
      this.gsFSSS_ErrorReference = st.nextToken();
      // This check clears gsFSSS_Cert on failure, so no certificate from an earlier call stays
      // readable after a failed check.
      this.gsFSSS_Cert = "";
    } else {
      // On success, the certificate, signature id, timestamp, signature value and reference URIs
      // are all replaced from the reply.
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewTrnsfSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    // The signaturetype differs from the message signature; the rest of the request has the same
    // layout, without typemsg.
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 161) + 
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
    // This must send the same signaturetype as FSSS_ECKNewTrnsfSig. On failure gsFSSS_Cert is left
    // as it was.
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", 161) + 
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
      this.gsMessage = st.nextToken();
      this.gsFSSS_ErrorSignatureID = st.nextToken();
      this.gsFSSS_ErrorReference = st.nextToken();
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewDepSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 162) + 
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
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", 162) + 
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
      this.gsMessage = st.nextToken();
      this.gsFSSS_ErrorSignatureID = st.nextToken();
      this.gsFSSS_ErrorReference = st.nextToken();
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewTrnBckSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 163) + 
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
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", 163) + 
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
      this.gsMessage = st.nextToken();
      this.gsFSSS_ErrorSignatureID = st.nextToken();
      this.gsFSSS_ErrorReference = st.nextToken();
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewCnclSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 164) + 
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
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", 164) + 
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
      this.gsMessage = st.nextToken();
      this.gsFSSS_ErrorSignatureID = st.nextToken();
      this.gsFSSS_ErrorReference = st.nextToken();
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewWdlBkSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 165) + 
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
    gsPostMsg = "operation=eckverifysig" + 
      checkURLValue("signaturetype", 165) + 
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
      this.gsMessage = st.nextToken();
      this.gsFSSS_ErrorSignatureID = st.nextToken();
      this.gsFSSS_ErrorReference = st.nextToken();
    } else {
      internalParseVerifySigMessage();
    }
    return giCode;
  }

  public int FSSS_ECKNewDiscntSig(String sKey1, String sKeyname, String strXML, int iFlags)
  {
    gsPostMsg = "operation=ecknewsig" + 
      checkURLValue("signaturetype", 166) + 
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

}
