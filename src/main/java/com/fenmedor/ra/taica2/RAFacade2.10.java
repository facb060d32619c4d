package com.fenmedor.ra.taica2;

import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Client facade for FSSS e-check signature and symmetric-cipher operations on the TaiCA Server.
 * Each call builds gsPostMsg, posts it and leaves its outcome in instance fields: giCode is
 * returned, gsMessage holds the error text, and the getters read the rest. Read the results before
 * the next call on the same instance overwrites them.
 */
public class RAFacade2 implements Serializable {

    private String gsMessage; // API or TaiCA Server error message.
    private String gsSuccessMsg; // TaiCA Server success message.
    // FSSS CA op-specific additional information
    private int giFSSS_DrwrSigCount;
    /**
     * Hex key from the last FSSS_ECKSymEncrypt. It is "" after a failed encrypt.
     */
    private String gsFSSS_HEXECKKeyValue;
    private String gsFSSS_ErrorSignatureID;
    private String gsFSSS_NowSignatureID;
    /**
     * Reference URIs of the most recent successful New or Verify call, as filled by the internal
     * parsers.
     */
    private String[] gsFSSS_NowReferenceURIs;
    private String gsFSSS_ErrorReference;
    private byte[] gbEncryptedDataBin;
    private byte[] gbDecryptedDataBin;
    private String gsPostMsg;
    private int giCode; // Error or success code.

    /**
     * Verifies a discount signature. On failure the tab-separated error
     * message is split into the message, the error signature ID and the
     * error reference.
     */
    public int FSSS_ECKVerifyDiscntSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        // reqencfield names the one field whose value is encoded with an explicit charset
        // (xmlsignature here), and reqenctype repeats that charset. If either the field or the
        // charset changes, the other must change with it.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 166)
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
        // Posted with the same utf-8 that rtnencoding and reqenctype name in the request.
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode != 0) { // Error or warning
            // StringTokenizer skips empty tokens, so an empty field in the tab-separated error
            // text shifts the later fields left. Fewer than three tokens makes nextToken throw
            // NoSuchElementException instead of returning the code, and tokens after the third are
            // dropped.
            StringTokenizer st = new StringTokenizer(this.gsMessage, "\t");
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            // This branch does not set gsFSSS_ErrorSignatureID or gsFSSS_ErrorReference itself, so
            // any reset of an earlier failure's values has to come from
            // internalParseVerifySigMessage.
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a signature of type 167 over strXML. The new signature ID and reference URIs are
     * parsed only when giCode is 0. On failure gsMessage stays as sent, without the tab split the
     * Verify methods apply.
     */
    public int FSSS_ECKNewCnclDiscntSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        // Each New method sends the same signaturetype as its matching Verify method, for example
        // 167 here and in FSSS_ECKVerifyCnclDiscntSig, so change the pair together.
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 167)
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

    /**
     * Verifies a type 167 signature. Failure handling is the same three-field split as in
     * FSSS_ECKVerifyDiscntSig.
     */
    public int FSSS_ECKVerifyCnclDiscntSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 167)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 168 signature. Results are parsed only when giCode is 0.
     */
    public int FSSS_ECKNewPayingBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 168)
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

    /**
     * Verifies a type 168 signature. On failure the message is split into message, error signature
     * ID and error reference.
     */
    public int FSSS_ECKVerifyPayingBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 168)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 169 signature. Results are parsed only when giCode is 0.
     */
    public int FSSS_ECKNewAcptBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 169)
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

    /**
     * Verifies a type 169 signature, with the same three-field failure split.
     */
    public int FSSS_ECKVerifyAcptBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 169)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 170 signature. Results are parsed only when giCode is 0.
     */
    public int FSSS_ECKNewVisaBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 170)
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

    /**
     * Verifies a type 170 signature, with the same three-field failure split.
     */
    public int FSSS_ECKVerifyVisaBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 170)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 171 signature. Results are parsed only when giCode is 0.
     */
    public int FSSS_ECKNewGrntBkSig(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 171)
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

    /**
     * Verifies a type 171 signature, with the same three-field failure split.
     */
    public int FSSS_ECKVerifyGrntBkSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 171)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 180 signature. Unlike the other New methods it also sends iSignType as
     * signtype.
     */
    public int FSSS_ECKNewDrwrSig(String sKey1, String sKeyname, String strXML,
            int iSignType, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 180)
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

    /**
     * Verifies a type 180 signature. signtype and part are sent in addition to the usual verify
     * fields, and the same three-field failure split applies.
     */
    public int FSSS_ECKVerifyDrwrSig(String sKey1, String sKeyname,
            String strXMLSignature, int iSignType, int iPART,
            String strSubject, int iFlags, int iKeyUsage, java.util.Date vTime) {
        // signtype and part sit between reqenctype and subject. The order only affects the built
        // string, not which fields are present.
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 180)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Verifies with signaturetype 181. It sends no signtype or part, unlike FSSS_ECKVerifyDrwrSig.
     */
    public int FSSS_ECKVerifyAllDrwrSigs(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 181)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Sends no keyname, signaturetype, subject, flag or time. Only giCode 0 together with a
     * numeric reply sets a non-zero count.
     */
    public int FSSS_ECKCountDrwrSig(String sKey1, int iSignType,
            String strXMLSignature) {
        // This operation is eckcountdrwrsig, not eckverifysig, so the reply body is the count
        // rather than signature details.
        this.gsPostMsg = "operation=eckcountdrwrsig"
                + this.checkURLValue("key1", sKey1)
                + this.checkURLValue("signtype", iSignType)
                + this.checkURLValue("rtnencoding", "utf-8")
                + this.checkURLValue("xmlsignature", strXMLSignature,
                        "utf-8")
                + this.checkURLValue("reqencfield", "xmlsignature")
                + this.checkURLValue("reqenctype", "utf-8");
        this.postServlet(this.gsPostMsg, "utf-8");

        // Reset before the code check, so a failed or unparsable reply never leaves the previous
        // call's count for FSSS_ECKGetDrwrSigCount.
        this.giFSSS_DrwrSigCount = 0;
        if (this.giCode == 0) {
            try {
                // The success text is the count in decimal. trim drops surrounding whitespace such
                // as a trailing newline, so a reply of " 3\n" gives 3.
                this.giFSSS_DrwrSigCount = Integer.parseInt(this.gsSuccessMsg
                        .trim());
            } catch (NumberFormatException e) {
                // A non-numeric reply is reported through setErrorMsg with 6112, the raw reply and
                // the parse message, and the count stays 0.
                this.setErrorMsg(6112, this.gsSuccessMsg, e.getMessage());
            }

        }
        return this.giCode;
    }

    /**
     * Verifies a type 182 signature, with the same three-field failure split.
     */
    public int FSSS_ECKVerifyPrevEndrsSig(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 182)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 183 signature. Results are parsed only when giCode is 0.
     */
    public int FSSS_ECKNewRtnBkDSgn(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 183)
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

    /**
     * Verifies a type 183 signature, with the same three-field failure split.
     */
    public int FSSS_ECKVerifyRtnBkDSgn(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 183)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Creates a type 184 signature. Results are parsed only when giCode is 0.
     */
    public int FSSS_ECKNewRtnTCHDSgn(String sKey1, String sKeyname,
            String strXML, int iFlags) {
        this.gsPostMsg = "operation=ecknewsig"
                + this.checkURLValue("signaturetype", 184)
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

    /**
     * Verifies a type 184 signature, with the same three-field failure split.
     */
    public int FSSS_ECKVerifyRtnTCHDSgn(String sKey1, String sKeyname,
            String strXMLSignature, String strSubject, int iFlags,
            int iKeyUsage, java.util.Date vTime) {
        this.gsPostMsg = "operation=eckverifysig"
                + this.checkURLValue("signaturetype", 184)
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
            this.gsMessage = st.nextToken();
            this.gsFSSS_ErrorSignatureID = st.nextToken();
            this.gsFSSS_ErrorReference = st.nextToken();
        } else {
            this.internalParseVerifySigMessage();
        }

        return this.giCode;
    }

    /**
     * Encrypts dataAry with strHEXKeyValue, or with a key the server picks when bAutoGenerateKey
     * is set. No reqencfield is sent, unlike the signature calls. Keep the returned hex key for
     * FSSS_ECKSymDecrypt.
     */
    public int FSSS_ECKSymEncrypt(String sKey1, String strHEXKeyValue,
            byte[] dataAry, boolean bAutoGenerateKey, int iFlags) {
        this.gsPostMsg = "operation=ecksymencrypt" + this.checkURLValue("key1",
                sKey1) + this.checkURLValue("keyvalue", strHEXKeyValue)
                + this.checkURLValue("data", dataAry)
                + this.checkURLValue("autogenerate", bAutoGenerateKey)
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        // Cleared before the code check, so after a failure FSSS_GetHEXECKKeyValue returns ""
        // rather than an older key.
        this.gsFSSS_HEXECKKeyValue = "";
        if (this.giCode == 0) { // Return Key & Cipher
            // A success reply holds two tab-separated fields: the hex key value, then the Base64
            // cipher. A reply with fewer tokens makes nextToken throw NoSuchElementException.
            StringTokenizer st = new StringTokenizer(this.gsSuccessMsg, "\t");
            this.gsFSSS_HEXECKKeyValue = st.nextToken();
            // gbEncryptedDataBin is only replaced here, so after a failed call it still holds the
            // previous cipher.
            this.gbEncryptedDataBin = RAFacade2.base64_decode(st.nextToken());
        }

        return this.giCode;
    }

    /**
     * Decrypts cipherAry with strHEXKeyValue. On success the Base64 reply is decoded into
     * gbDecryptedDataBin.
     */
    public int FSSS_ECKSymDecrypt(String sKey1, String strHEXKeyValue,
            byte[] cipherAry, int iFlags) {
        this.gsPostMsg = "operation=ecksymdecrypt" + this.checkURLValue("key1",
                sKey1) + this.checkURLValue("keyvalue", strHEXKeyValue)
                + this.checkURLValue("cipher", cipherAry)
                + this.checkURLValue("flag", iFlags);
        this.postServlet(this.gsPostMsg, "utf-8");

        if (this.giCode == 0) { // gsSuccessMsg contains the Base64 plain data.
            // Only replaced on success. A failed call leaves the earlier plain data in place.
            this.gbDecryptedDataBin = RAFacade2.base64_decode(this.gsSuccessMsg);
        }
        return this.giCode;
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller show in later reads.
     */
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

    /**
     * Returns the stored array itself, so changes made by the caller show in later reads.
     */
    public String[] FSSS_ECKGetNowReferenceURIs() {
        return this.gsFSSS_NowReferenceURIs;
    }
}// Class
