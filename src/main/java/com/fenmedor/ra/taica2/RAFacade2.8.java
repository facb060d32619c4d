package com.fenmedor.ra.taica2;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * Facade that builds one form-encoded request per FSSS operation, posts it with postServlet and
 * keeps the reply in per-instance fields. Every call overwrites gsPostMsg and the result fields,
 * so one instance serves one call at a time, and a result must be read before the next call on the
 * same instance.
 */
public class RAFacade2 implements Serializable {
    private String gsSuccessMsg;
    private String gsExceptionMsg;
    private String gsFSSS_Cipher;
    private String gsFSSS_ExtraCipher;
    private String gsFSSS_CSR;
    private String gsFSSS_DBP11Pin;

    private String gsFSSS_ExportSymkeyCipher;
    private String gsFSSS_ExportPrivateKeyCipher;
    private String gsFSSS_ExportKeyA;
    private String gsFSSS_ExportKeyB;
    private String gsFSSS_ExportKeyAMAC;
    private String gsFSSS_ExportKeyBMAC;
    private String gsFSSS_ExportSymKeyMAC;
    private String gsFSSS_EncryptedRandomPlusOne;
    private String gsFSSS_EncryptedRandomPlusTwo;

    private String gsFSSS_SymCipher;

    private int giSymKeyType;

    private String gsPostMsg;

    private int giCode;
    /**
     * Static, so one generator is shared by all instances and is not written out when an instance
     * is serialized. It has to be set before any DecryptAndReEncrypt overload runs, because those
     * overloads draw from it.
     */
    static SecureRandom random;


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
        // Deprecated form: byte data goes with base64=1 and there are no eniv or deiv fields. A
        // fresh randomnumber is drawn on every call, so the body changes from call to call even
        // when the arguments are the same.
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
        // The result fields are written only when giCode is 0. On any other code, gsFSSS_Cipher
        // and gsFSSS_ExtraCipher keep whatever an earlier call stored.
        if (giCode == 0) {
            // StringTokenizer skips empty fields, so a reply of "A\t\tB" gives A and then B. A
            // reply with no token at all makes nextToken throw NoSuchElementException out of this
            // method, because nothing here catches it.
            StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
            gsFSSS_Cipher = st.nextToken();
            // A one-token reply resets gsFSSS_ExtraCipher to "" so that a value from an earlier
            // call is not left behind.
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
        // Same request as the deprecated byte form, plus eniv and deiv. key1 and skey1 both carry
        // skey1, so any change has to be made to both.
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

    /**
     * String-data overload: strData is sent under the same "strData" name with base64=0, and the
     * reply is split the same way as in the byte overloads.
     */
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

        // sKey1 goes out twice, as key1 and as userkey1. The same pairing appears in most
        // operations below, so a change to one name has to be matched in the other.
        gsPostMsg = "operation=replacekey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("replacingkeyname", sReplacingKeyName) +

                checkURLValue("replacedkeyname", sReplacedKeyName) +

                checkURLValue("flag", iFlags);

        // Nothing is read from gsSuccessMsg here; the caller gets only giCode.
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
            // With fewer than two tokens, nextToken throws and the catch records 6112. If exactly
            // one token came, gsFSSS_EncryptedRandomPlusOne has already been overwritten while
            // PlusTwo still holds its earlier value.
            try {
                StringTokenizer st = new StringTokenizer(gsSuccessMsg, "\t");
                gsFSSS_EncryptedRandomPlusOne = st.nextToken();
                gsFSSS_EncryptedRandomPlusTwo = st.nextToken();
            }
            catch (Exception e) {
                // The tokenizer's message is kept in gsExceptionMsg before the raw reply is handed
                // to setErrorMsg.
                gsExceptionMsg = e.getMessage();
                setErrorMsg(6112, gsSuccessMsg);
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
        // The byte[] overload marks its data with base64=1, while the String overloads below send
        // no base64 field.
        gsPostMsg = "operation=generatemac&base64=1" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            // Written only when giCode is 0, so after a failure the field still holds the last
            // successful MAC from any of the sharing operations.
            gsFSSS_ExportSymKeyMAC = gsSuccessMsg;
        }
        return giCode;
    }


    public int FSSS_GenerateMAC(String sKey1,
                                String sKeyName,
                                byte[] bICV,
                                String sData,
                                int iFlags) {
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


    /**
     * Adds an iv field to the String form. Nothing in this request marks the data as base64.
     */
    public int FSSS_GenerateMAC_New(String sKey1,
                                String sKeyName,
                                byte[] bICV,String sData,
                                    byte[] bIV,
                                int iFlags) {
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
        gsPostMsg = "operation=generatemacex" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("mackey", sMACKey) +

                checkURLValue("icv", bICV) +

                checkURLValue("flag", iFlags) +

                checkURLValue("data", sMACKey) +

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
        gsPostMsg = "operation=getmac" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("mackey", sMacKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            // The MAC key result lands in the same field as GenerateMAC's output, so a later
            // successful MAC call replaces it.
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
        gsPostMsg = "operation=generatesync" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        // Only giCode reports the result. No field is filled from the reply.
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
        gsPostMsg = "operation=verifysync" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("sync", bSync) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        // Only giCode reports the result; gsSuccessMsg is not parsed.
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
        gsPostMsg = "operation=exportsymkey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("exportsymkeyname", sExportSymKeyName) +

                checkURLValue("encryptingkeyname", sEncryptingKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            // On a non-zero giCode, gsFSSS_ExportSymkeyCipher keeps the value from an earlier
            // export.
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
                // The trim lets a reply such as " 16\n" parse as 16. A non-numeric or empty reply
                // goes to the catch, and giSymKeyType keeps its earlier value.
                giSymKeyType = Integer.parseInt(gsSuccessMsg.trim());
            }
            catch (Exception e) {
                setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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
        gsPostMsg = "operation=exportrsakey" +
                checkURLValue("key1", sKey1) +

                checkURLValue("keypairname", sKeyPairName) +

                checkURLValue("encryptingkeyname", sEncryptingKeyName) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);

        if (giCode == 0) {
            // On a non-zero giCode, gsFSSS_ExportPrivateKeyCipher keeps the value from an earlier
            // export.
            gsFSSS_ExportPrivateKeyCipher = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - ImportKeyPair+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_ImportKeyPair(String sKey1, String sKeyName, byte[] bPrivateKey,
                                  String sKeyPairLabelName, String sDecryptedKeyName,
                                  int Wrap, int iFlags) {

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
                // Fields are filled in order. A reply with three tokens overwrites key A, key B
                // and A's MAC, then the fourth nextToken throws, so B's MAC and the symmetric-key
                // MAC keep their earlier values. Tokens past the fifth are ignored.
                gsFSSS_ExportKeyA = st.nextToken();
                gsFSSS_ExportKeyB = st.nextToken();
                gsFSSS_ExportKeyAMAC = st.nextToken();
                gsFSSS_ExportKeyBMAC = st.nextToken();
                // gsFSSS_ExportSymKeyMAC is shared with GenerateMAC, GenerateMAC_New,
                // GenerateMACEx and GetMACKey, and whichever of them succeeds last holds it.
                gsFSSS_ExportSymKeyMAC = st.nextToken();
            }
            catch (Exception e) {
                setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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

        // This request carries sKey1A only, under userkey1a. Unlike the other operations it has no
        // key1 field.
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
        gsPostMsg = "operation=p11pindecrypt" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1);

        postServlet(gsPostMsg);
        if (giCode == 0) {
            // Written only on success. Otherwise gsFSSS_DBP11Pin keeps its earlier content.
            gsFSSS_DBP11Pin = gsSuccessMsg;
        }
        return giCode;
    }

    /* FSSS - P11SetKeyUnextractable+++++++++++++++++++++++++++++++++++++++++++++++++ */

    public int FSSS_P11SetKeyUnextractable(String sKey1,
                                 String sKeyName,
                                 int iFlags) {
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
        gsPostMsg = "operation=gencsr" +
                checkURLValue("key1", sKey1) +

                checkURLValue("userkey1", sKey1) +

                checkURLValue("keypairname", KeypairName) +

                checkURLValue("subject", Subject) +

                checkURLValue("flag", iFlags);

        postServlet(gsPostMsg);
        if (giCode == 0) {
            // The CSR is stored only on success. After a failure, gsFSSS_CSR still holds the
            // previous request.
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
        // Deprecated byte form: base64=1 and no iv field. The result goes to the same
        // gsFSSS_SymCipher as the other three overloads.
        gsPostMsg = "operation=symencrypt" + "&base64=1" +

                checkURLValue("key1", sKey1) +

                checkURLValue("keyname", sKeyName) +

                checkURLValue("icv", bICV) +

                checkURLValue("data", bData) +

                checkURLValue("flag", iFlags);


        postServlet(gsPostMsg);

        if (giCode == 0) {
            // gsFSSS_SymCipher is shared by all four SymEncrypt overloads, and only the last
            // successful call's cipher survives.
            gsFSSS_SymCipher = gsSuccessMsg;
        }
        return giCode;
    }

    /**
     * Byte form with an extra iv field and base64=1.
     */
    public int FSSS_SymEncrypt_New(String sKey1,
                               String sKeyName,
                               byte [] bICV,byte [] bData,
                                   byte[] bIV,
                               int iFlags
                                ) {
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


    /**
     * Deprecated String form: base64=0 and no iv field.
     */
    @Deprecated
    public int FSSS_SymEncrypt(String sKey1,
                               String sKeyName,
                               byte [] bICV,
                               String sData,
                               int iFlags
                                 ) {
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

    /**
     * String form with an iv field and base64=0.
     */
    public int FSSS_SymEncrypt_New(String sKey1,
                               String sKeyName,
                               byte [] bICV,String sData, byte[] bIV,
                               int iFlags
                                 ) {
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



}
