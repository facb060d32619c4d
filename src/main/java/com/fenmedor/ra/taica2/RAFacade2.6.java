package com.fenmedor.ra.taica2;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *
 * <p>Description: RA客戶端通訊 class</p>
 */
public class RAFacade2 implements Serializable {

    private String gsSuccessMsg; //HTTP讀回的資料

    //for FSLS_FetchTransid
    private int []  			giaFSLS_Transid=null;//查詢出的transid集合
    /**
     * This starts at 0, so FSLS_GetTransidCount returns 0 before any fetch.
     */
    private int 	  			giFSLS_TransidCount=0;//查詢出的transid數目

    //for FSSS_XXXVerify/Sign/FSSS_XXXEncrypt/FSSS_XXXDecrypt
    private String  			gsFSSS_Cert;//FSSS_XXXVerify回傳的cert
    private String  			gsFSSS_Cipher;//FSSS_CertEncrypt/FSSS_Encrypt回傳的密文
    private String  			gsFSSS_Signature;//FSSS_XMLSign/FSSS_Sign回傳的簽名
    private String  			gsFSSS_Subject;//FSSS_XXXVerify回傳的subject

    private String  			gsFSSS_Serial;//FSSS_XXXVerify回傳的sn
    private String  			gsFSSS_Oridata;//FSSS_Verify回傳的原文
    //for FSLS_GetLogXXX/FSLS_FetchLog
    private String gsFSLS_LogTRANSACCT,gsFSLS_LogREFID,gsFSLS_LogTYPE,gsFSLS_LogDATA,gsFSLS_LogSIGNDATA;
    private String gsFSLS_LogCERTHASH,gsFSLS_LogTRANSIP,gsFSLS_LogCLIENTMSG,gsFSLS_LogTRANSDATE,gsFSLS_LogCN,gsFSLS_LogTransID;
    //for FSSS_CertDecrypt/FSSS_CertDecryptBin
    private String 	gsDecryptedData;//FSSS_CertDecrypt解密出來的字串原文
    private byte 	[]gbDecryptedDataBin;//FSSS_CertDecryptBin解密出來的原文
    private String 	gsPostMsg;//post出去的消息


    /**
     * Every public call overwrites gsPostMsg, gsSuccessMsg and giCode. Result fields are written
     * only when giCode is 0. After a failed call, the getters still return the last successful
     * result. Results must be read before the next call on the same instance. Overlapping calls on
     * one instance from several threads would mix their state.
     */
    private int 		giCode;//HTTP_Post,以下函數回傳的返回碼(客戶端HTTP通訊返回碼)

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
        // The reply is parsed only when the HTTP call returned 0. On any other code, every log
        // field keeps its previous value.
        if(giCode==0){
            StringTokenizer st = null;
            try {
                // The nine required fields must arrive in this exact tab-separated order. A
                // missing token stops the assignments midway, so the fields before it hold new
                // values and the fields after it hold old ones.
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
                setErrorMsg(6112,gsSuccessMsg,ex.getMessage());
            }
            // CN 欄位可有可無
            try {
                // CN is the tenth, optional token. If the first nine tokens could not be read, st
                // may still be null. The resulting exception is ignored here, and gsFSLS_LogCN
                // keeps its earlier value.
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

        gsPostMsg = "operation=fetchtransid"
                +this.checkURLValue("refid",sRefid);
        this.postServlet( gsPostMsg);
        // On failure, the count and array from the previous fetch remain readable through the
        // getters.
        if(giCode==0){
            try {
                //接收返回值
                StringTokenizer str = new StringTokenizer(this.gsSuccessMsg, "\t");
                // The first token is the count and the ids follow. The count is stored before the
                // array is built. If the count is negative or larger than the number of ids sent,
                // an exception is raised. giFSLS_TransidCount can then disagree with the array, or
                // with the array from a previous call. For example, "3\t11\t12" sets the count to
                // 3 and fails on the third id, leaving giaFSLS_Transid = {11, 12, 0}.
                giFSLS_TransidCount = Integer.parseInt(str.nextToken());
                giaFSLS_Transid = new int[giFSLS_TransidCount];
                for (int i = 0; i < giFSLS_TransidCount; i++) {
                    giaFSLS_Transid[i] = Integer.parseInt(str.nextToken());
                }
            }
            catch (Exception ex) {
                setErrorMsg( 6112,gsSuccessMsg,ex.getMessage());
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
        // i must lie in 0..FSLS_GetTransidCount()-1. Before any successful FSLS_FetchTransid, the
        // array is still null and this line throws.
        return giaFSLS_Transid[i];
    }
    /**
     * 此指令必須接在FSLS_FetchLog()後面，否則傳回值會出錯
     * @return Log Information
     */
    public String FSLS_GetLogTRANSACCT() {
       // A missing value is replaced by the literal string "NULL" and stored back. Callers must
       // test for "NULL" rather than null, and later calls keep returning "NULL" until a fetch
       // overwrites the field. The same applies to every FSLS_GetLog getter below.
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
       // This value is set only by FSSS_Verify with rtn true and a fifth response token.
       // FSLS_FetchLog never sets it.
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
        // This is the same as the five-argument FSSS_Sign with an empty log message.
        return FSSS_Sign( sUserKey1, sKeySet, bData, flags,"");
    }
    /**
     * This is identical to the five-argument FSSS_Sign. Only the name differs.
     */
    public int FSSS_SignEx(String sUserKey1, String sKeySet, byte[] bData, int flags, String sLogMsg) {
        return FSSS_Sign( sUserKey1, sKeySet, bData, flags, sLogMsg);
    }
    public int FSSS_Sign(String sUserKey1, String sKeySet, byte[] bData, int flags, String sLogMsg) {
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
        // This is the same as the five-argument String FSSS_Sign with an empty log message.
        return FSSS_Sign( sUserKey1, sKeySet, sData, flags,"");
    }
    public int FSSS_SignEx(String sUserKey1, String sKeySet, String sData, int flags, String sLogMsg) {
        return FSSS_Sign( sUserKey1, sKeySet, sData, flags, sLogMsg);
    }
    public int FSSS_Sign(String sUserKey1, String sKeySet, String sData, int flags, String sLogMsg) {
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
        // The String overloads send data as utf-8 text and ask for a utf-8 reply, so non-ASCII
        // text survives without a base64 step.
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
    /**
     * This String overload uses the one-argument postServlet and sends no encoding fields, unlike
     * the String FSSS_Sign and FSSS_Verify.
     */
    public int FSSS_XMLSign(String sUserKey1, String sKeySet, String sXMLData, int flags, String sLogMsg) {
        gsPostMsg = "operation=xmlsign"
                + "&base64=0"//data數據正文不使用BASE64編碼
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)//sign key name
                + this.checkURLValue("xml", sXMLData)//原文
                + this.checkURLValue("flag", flags)//指定hash 和 加密方式
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        // A successful XML signature goes into the same gsFSSS_Signature field as FSSS_Sign,
        // replacing any earlier signature.
        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            this.gsFSSS_Signature = gsSuccessMsg;
        }
        return giCode;
    }

    private int FSSS_VerifyReturn(String msg,boolean rtn){
        // Both the byte[] and String overloads of FSSS_Verify reach this method, so every verify
        // response is read as utf-8 regardless of the base64 flag.
        this.postServlet(msg,"utf-8");
        // When rtn is false, a successful verify stores nothing, and the subject, serial, cert and
        // original-data fields keep the previous call's values.
        if (this.giCode == 0 && rtn==true) {
            StringTokenizer st = null;
            try {
                // StringTokenizer merges consecutive tabs and drops empty fields. An empty subject
                // or serial therefore shifts every later token one place left. For example,
                // "A\t\tC\tD" yields subject=A, serial=C, cert=D, and then nextToken fails with no
                // fourth token.
                st = new StringTokenizer(this.gsSuccessMsg, "\t");
                gsFSSS_Subject = st.nextToken();
                gsFSSS_Serial = st.nextToken();
                gsFSSS_Cert = st.nextToken();
                gsFSSS_Oridata = st.nextToken();
                // The transaction id is an optional fifth token. When it is absent,
                // gsFSLS_LogTransID keeps whatever an earlier verify left there and is not
                // cleared.
                if(st.hasMoreTokens()){
                  gsFSLS_LogTransID = st.nextToken(); //for Log Transaction id
                }
            }
            catch (Exception ex) {
                setErrorMsg( 6112, gsSuccessMsg, ex.getMessage());
            }
        }
        return giCode;
    }
    private int FSSS_XMLVerifyReturn(String msg, boolean rtn) {
        // This fills only subject, serial and cert from three tab-separated tokens. Unlike
        // FSSS_VerifyReturn, it never sets gsFSSS_Oridata or gsFSLS_LogTransID, so those keep the
        // values from an earlier FSSS_Verify. The raw response is printed to standard output
        // before it is parsed.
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
                setErrorMsg(6112, gsSuccessMsg, ex.getMessage());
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
     * @param keyue
     * @param logMsg : log訊息
     * @return
     */
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, byte[] bXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyue){
        // This is the same as the eleven-argument byte[] FSSS_XMLVerify with an empty log message.
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, bXMLData, sSubject, flags, ssflags, vTime, rtn, keyue,"");
    }
    public int FSSS_XMLVerifyEx(String sUserKey1, String sKeySet, String sSignature, byte[] bXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyue, String sLogMsg){
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, bXMLData, sSubject, flags, ssflags, vTime, rtn, keyue, sLogMsg);
    }
    /**
     * The response is parsed only when rtn is true. In that case, subject, serial and cert are
     * available afterwards.
     */
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, byte[] bXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyue, String sLogMsg) {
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
                + this.checkURLValue("ku", keyue)
                + this.checkURLValue("logmsg", sLogMsg);
        return this.FSSS_XMLVerifyReturn(gsPostMsg, rtn);
    }
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, String sXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyue){
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, sXMLData, sSubject, flags, ssflags, vTime, rtn, keyue,"");
    }
    public int FSSS_XMLVerifyEx(String sUserKey1, String sKeySet, String sSignature, String sXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyue, String sLogMsg){
        return this.FSSS_XMLVerify(sUserKey1, sKeySet, sSignature, sXMLData, sSubject, flags, ssflags, vTime, rtn, keyue, sLogMsg);    
    }
    public int FSSS_XMLVerify(String sUserKey1, String sKeySet, String sSignature, String sXMLData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, int keyue, String sLogMsg) {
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
                + this.checkURLValue("ku", keyue)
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
        // This is the same as the ten-argument byte[] FSSS_Verify with an empty log message.
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, bData, sSubject, flags, ssflags, vTime, rtn,"");
    }
    public int FSSS_VerifyEx(String sUserKey1, String sKeySet, String sSignature, byte[] bData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg){
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, bData, sSubject, flags, ssflags, vTime, rtn, sLogMsg);
    }
    public int FSSS_Verify(String sUserKey1, String sKeySet, String sSignature, byte[] bData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg) {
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
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, sData, sSubject, flags, ssflags, vTime, rtn,"");
    }
    public int FSSS_VerifyEx(String sUserKey1, String sKeySet, String sSignature, String sData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg){
        return this.FSSS_Verify(sUserKey1, sKeySet, sSignature, sData, sSubject, flags, ssflags, vTime, rtn, sLogMsg);
    }    
    /**
     * This sends the utf-8 encoding fields, as the String FSSS_Sign does. The byte[] overload
     * sends base64=1 and none of these fields.
     */
    public int FSSS_Verify(String sUserKey1, String sKeySet, String sSignature, String sData, String sSubject, int flags, int ssflags, java.util.Date vTime, boolean rtn, String sLogMsg) {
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
        // This is the same as the four-argument FSSS_OCSPVerify with an empty log message.
        return this.FSSS_OCSPVerify(sUserKey1, sCert, sOCSPName, "");
    }
    public int FSSS_OCSPVerifyEx(String sUserKey1, String sCert, String sOCSPName, String sLogMsg) {
        return this.FSSS_OCSPVerify(sUserKey1, sCert, sOCSPName, sLogMsg);
    }
    public int FSSS_OCSPVerify(String sUserKey1, String sCert, String sOCSPName, String sLogMsg) {
        gsPostMsg = "operation=ocsp"
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("cert", sCert)//base64編碼的證書
                + this.checkURLValue("ocspname", sOCSPName) //ocsp服務器名稱
                + this.checkURLValue("logmsg", sLogMsg);//log訊息
        // OCSP returns only a status code and stores no response data in any field.
        this.postServlet(gsPostMsg);
        return giCode;
    }

    public int FSSS_CertEncrypt(String sCert, byte[] data, int flags){
        // The three-argument form passes 0 as rtnCipherType.
        return FSSS_CertEncrypt(sCert, data, 0, flags);
    }
    public int FSSS_CertEncrypt(String sCert, String strData, int flags){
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
        gsPostMsg = "operation=encrypt"
                + "&base64=1"//data 數據正文使用BASE64編碼
                + this.checkURLValue("cert", sCert)
                + this.checkURLValue("rtnciphertype", rtnCipherType)
                + this.checkURLValue("flag", flags)
                +this.checkURLValue("data",data);
        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            // The ciphertext shares gsFSSS_Cipher with FSSS_Encrypt, so each successful encrypt
            // replaces the previous one.
            this.gsFSSS_Cipher = gsSuccessMsg;
        }
        return giCode;
    }
    public int FSSS_CertEncrypt(String sCert, String strData, int rtnCipherType, int flags) {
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
        // The four-argument form passes 0 as iRtnCipherType.
        return FSSS_CertDecrypt(sUserKey1, sKeySet,sCipher,0,flags);
    }
    public int FSSS_CertDecrypt(String sUserKey1, String sKeySet, String sCipher, int iRtnCipherType, int flags) {
        gsPostMsg = "operation=decrypt"
        		+ "&base64=0"//cipher不需要base64
                + this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("rtnciphertype",iRtnCipherType)
                + this.checkURLValue("cipher", sCipher);

        this.postServlet(gsPostMsg);
        if (this.giCode == 0) {
            // The reply is stored as text without decoding. Use FSSS_CertDecryptBin when the
            // plaintext is binary.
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
        // The four-argument form passes 0 as iRtnCipherType.
        return FSSS_CertDecryptBin(sUserKey1, sKeySet,sCipher,0,flags);
    }
    public int FSSS_CertDecryptBin(String sUserKey1, String sKeySet, String sCipher, int iRtnCipherType, int flags) {
        // base64=1 here means the reply comes back base64 encoded. It is decoded below into
        // gbDecryptedDataBin, and gsDecryptedData is left untouched.
        gsPostMsg = "operation=decrypt"
                + "&base64=1"
				+ this.checkURLValue("key1", sUserKey1)
                + this.checkURLValue("keyset", sKeySet)
                + this.checkURLValue("flag", flags)
                + this.checkURLValue("rtnciphertype",iRtnCipherType)
                + this.checkURLValue("cipher", sCipher );

        this.postServlet( gsPostMsg);
        if (this.giCode == 0) { //收回Base64數據
            // Only this decrypt path fills gbDecryptedDataBin. The String variant fills
            // gsDecryptedData instead.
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
        // This posts operation encryptex with the key addressed by key1 and keyname.
        // FSSS_CertEncrypt instead addresses the key by certificate.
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
}
