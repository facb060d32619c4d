package com.fenmedor.ra.taica2;
import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Each call stores its request text in gsPostMsg and its parsed reply in instance fields,
 * replacing what the previous call left. Read the results before the next call on the same
 * instance.
 */
public class RAFacade2 implements Serializable{

    private int intApplyID;
    private String gsSuccessMsg;
    private String gsApplyStatus;
    private String gsCaApplyId;
    private String gsCert;
	private String[] gsCerts;
    private String gsSerial;
    private String gsIssuer;
    private String gsNotbefore;
    private String gsNotafter;
    private String gsSubject;
    private String gsCertHash;
    /**
     * Set by certificate queries as the row count of straCertInfo, and also by FEDI fetches as the
     * length of gsCerts. It holds whichever of these ran last.
     */
    private int intCertCount = 0;
    private int intFieldCount = 0;
    private String[][] straCertInfo = null;
    private int intExpiringCertCount = 0;
    private int intExpiringFieldCount = 0;
    private String[][] straExpiringCertInfo = null;
    private int giCertStatus;
    
    
    private String gsPostMsg;
    private int   giCode;

   

    /** query applied certificate informations
     *  [Out] 
	 *			int: giCode, 0:success.
     	  - the certificate information is stored into the string array straCertInfo[x][y]
     	          x : the number of apply
     	          y : the field of certificate
     */
    public int FSRA2_QueryCertReturn(String sMsg )
    {
    	postServlet(sMsg);
    	
		if (giCode == 0){
			// The reply is line-based. The first line holds the row count and each later line
			// holds one row of tab-separated fields. For example "2\nA\tB\tC\nD\tE\tF" gives
			// intCertCount 2, intFieldCount 3 and straCertInfo {{A,B,C},{D,E,F}}.
			StringTokenizer str = new StringTokenizer(gsSuccessMsg,"\n");
			// Both counts are reset before parsing, so a failed or empty reply cannot keep the
			// sizes from an earlier query.
			intFieldCount=0;
			intCertCount=0;
			try{
				// Trimmed so spaces or a carriage return around the count do not fail the parse.
				// If the parse fails, the count stays 0 and no rows are built.
				intCertCount = Integer.parseInt(str.nextToken().trim());
			} catch (Exception e){
				setErrorMsg(6112, gsSuccessMsg, e.toString());
			}
			String sCertList = "";
			try{
				sCertList = str.nextToken();
				StringTokenizer str2 = new StringTokenizer(sCertList, "\t");
				// The column count comes from the first row only and is used for every row.
				// StringTokenizer merges adjacent tabs, so an empty field shifts later fields left
				// and lowers the count.
				intFieldCount = str2.countTokens();
			} catch (NoSuchElementException e) {
				
			}
			// The array is only allocated when the reply has a positive row count and at least one
			// field.
			if (intFieldCount > 0  && intCertCount > 0){
				straCertInfo = new String[intCertCount][intFieldCount];
				for (int i=0;i<intCertCount;i++){
					try{
						StringTokenizer str2 = new StringTokenizer(sCertList, "\t");
						for (int j=0;j<intFieldCount;j++){
							// If a row has fewer fields than the first row, nextToken throws and
							// the rest of that row's cells stay null.
							straCertInfo[i][j] = str2.nextToken();
						}
						// Reading the next line after the final row finds none and throws. The
						// catch below takes that exception, so a complete reply still fills
						// exactly intCertCount rows.
						sCertList = str.nextToken();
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
		postServlet(sMsg);			

		if (giCode == 0){
			// Same layout and parsing as FSRA2_QueryCertReturn, but into the separate
			// expiring-certificate fields, so the two queries never overwrite each other's
			// results.
			StringTokenizer str = new StringTokenizer(gsSuccessMsg,"\n");
			intExpiringFieldCount=0;
			intExpiringCertCount=0;
			try{
				intExpiringCertCount = Integer.parseInt(str.nextToken().trim());
			} catch (Exception e){
				setErrorMsg(6112, gsSuccessMsg, e.toString());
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
						for (int j=0;j<intExpiringFieldCount;j++){
							straExpiringCertInfo[i][j] = str2.nextToken();
						}
						sCertList = str.nextToken();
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
		// A null or empty format falls back to PKCS7, so the format parameter always carries a
		// value.
		if (sCertFormat == null || sCertFormat.length()==0) sCertFormat = "PKCS7";
		gsPostMsg = "operation=fetchcert" +
					checkURLValue("appid", nApplyID) +
					checkURLValue("format", sCertFormat )+
                	checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		// gsCert is replaced only when giCode is 0. A failed fetch leaves the certificate from an
		// earlier call.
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
		gsPostMsg = "operation=fetchfedicert" +
			checkURLValue("serial", sSerial)+
			checkURLValue("logmsg", sLogMsg);
		return FSRA2_FetchFEDICertReturn(gsPostMsg);
    }

    private int FSRA2_FetchFEDICertReturn(String sMsg) {
    	postServlet(sMsg);
		
		if (giCode == 0){
			try{
				// Here the whole reply is one tab-separated list with one certificate per token.
				// Adjacent tabs merge, so empty entries are dropped.
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				// This overwrites the count that is also used for straCertInfo rows. After this
				// call intCertCount describes gsCerts, not the last query result.
				intCertCount = str.countTokens();
				gsCerts = new String[intCertCount];
				for (int i=0;i<intCertCount;i++) {
					gsCerts[i] = str.nextToken();
					// The first certificate is also exposed through gsCert. An empty reply leaves
					// gsCerts as an empty array and gsCert unchanged.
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
    	// The one-element array holding the string "NULL" is returned only while gsCerts was never
    	// set. After a successful fetch with no certificates, the empty array is returned instead.
    	if (gsCerts==null) {
    		String[] sCerts = {"NULL"};
    		return sCerts;
    	} else {
    		// This is the instance's own array, so changes the caller makes show up in later
    		// calls.
    		return gsCerts;
    	}
	}
	
    private int FSRA2_CheckCertStatusReturn(String msg) {
    	postServlet(msg);
		
		if (giCode == 0){
			try{
				// Trimmed so a trailing line break in the reply does not fail the parse. If the
				// parse fails, giCertStatus keeps its previous value.
				giCertStatus = Integer.parseInt(gsSuccessMsg.trim());
			}catch(NumberFormatException e)
			{
				setErrorMsg(6112, gsSuccessMsg, e.toString());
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
		gsPostMsg = "operation=checkcert" +
			    checkURLValue("serial", sSerial) +
			    checkURLValue("logmsg", sLogMsg);
		return FSRA2_CheckCertStatusReturn(gsPostMsg);
	}

	
    private int FSRA2_ParseCertReturn(String msg) {
    	postServlet(msg);
		
		if (giCode == 0){
			try{
				// Expects six tab-separated fields in this fixed order. If the reply is short,
				// fields read before the missing one take new values and the rest keep the values
				// from an earlier call.
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				gsSerial = str.nextToken();
				gsIssuer = str.nextToken();
				gsNotbefore = str.nextToken();
				gsNotafter = str.nextToken();
				gsSubject = str.nextToken();
				gsCertHash = str.nextToken();
			} catch (NoSuchElementException e) {
				setErrorMsg(6112, gsSuccessMsg, e.toString());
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
		gsPostMsg = "operation=verifycard"+
					checkURLValue("key1", sKey1) +
					checkURLValue("cn", sCN )+
                	checkURLValue("sn", sSN )+
                	checkURLValue("rn", sRandomNum )+
                	checkURLValue("mac", sMAC);
		postServlet(gsPostMsg);

		return giCode;
    }
	
	
    public int FSRA2_AdmApplyCert(String sUserKey1, String sApplyUserKey1,
		String sCertType, String sEmail, String sCN, String sCertReq, boolean bQueue,
        String sLogMsg)
    {
		// Delegates with an empty customer type, so the customertype parameter is still sent.
		return FSRA2_AdmApplyCert(sUserKey1, sApplyUserKey1, 
		sCertType,  sEmail, sCN, sCertReq, bQueue, "", sLogMsg);
    }

    public int FSRA2_AdmApplyCert(String sUserKey1, String sApplyUserKey1,
		String sCertType, String sEmail, String sCN, String sCertReq, boolean bQueue,
        String sCustomerType, String sLogMsg)
    {
				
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
			// A queued request answers with two fields, the apply id and the status. A direct
			// request adds a third, the CA apply id. In the queued case gsCaApplyId keeps its
			// previous value.
			if (bQueue){
				try{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					// A non-numeric apply id goes to the catch below, and then gsApplyStatus and
					// gsCaApplyId are not updated.
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
				} catch (Exception e) {
					setErrorMsg(6112, gsSuccessMsg, e.getMessage());
				}
			} else {		   
				try{
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();
				} catch (Exception e) {
					setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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
		gsPostMsg = "operation=reapplycert"+
                    checkURLValue("admkey1", sUserKey1) +
		   		    checkURLValue("appid", nApplyID) +
		            checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);						
		if (giCode == 0){
			try{
				// The reply must hold apply id, status and CA apply id, separated by tabs. A
				// shorter reply leaves the later fields as they were.
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
				gsCaApplyId = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	
    }



	public int FSRA2_AdmRenewCertEx(String sUserKey1, int nApplyID, String sEmail,
                                    String sCertReq, boolean bQueue, String sLogMsg)
    {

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
				// Same two-or-three field reply as FSRA2_AdmApplyCert, chosen by bQueue. In the
				// queued case gsCaApplyId is not updated.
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
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;

    }

	public int FSRA2_AdmRenewCertEx3(String sUserKey1, int nApplyID, String sEmail,
                                     String sCertReq, boolean bQueue, String sCertReqSig, 
						             String sLogMsg)
	{
        // Delegates with an empty customer type to the overload that sends customertype.
        return FSRA2_AdmRenewCertEx3(sUserKey1, nApplyID, sEmail, sCertReq, bQueue, sCertReqSig, "", sLogMsg);
	}

	public int FSRA2_AdmRenewCertEx3(String sUserKey1, int nApplyID, String sEmail,
                                     String sCertReq, boolean bQueue, 
									 String sCertReqSig, String sCustomerType, String sLogMsg)
	{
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
				// Queued replies carry two fields and direct replies three. gsCaApplyId changes
				// only in the direct case.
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
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	
	}

	public int FSRA2_AdmRenewCertEx5(String sUserKey1, int nApplyID, String sEmail,
                                     String sCertReq, boolean bQueue, 
									 String sCertReqSig, String sCertType, String sCustomerType, 
									 String sLogMsg)
	{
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
				// Queued replies carry two fields and direct replies three. gsCaApplyId changes
				// only in the direct case.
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
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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
		gsPostMsg = "operation=admrevokecert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("revoketype", 0) +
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
				
		// Same operation as FSRA2_AdmUnregisterCert. The only difference is that key1 is sent
		// instead of admkey1.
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
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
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
		gsPostMsg = "operation=admrevokecert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("revoketype", 1) +
					checkURLValue("revokereason", 6) +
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
		gsPostMsg = "operation=admrevokecert"+
					checkURLValue("admkey1", sUserKey1) +
					checkURLValue("appid", nApplyID) +
					checkURLValue("revoketype", 2) +
					checkURLValue("revokereason", 8) +
					checkURLValue("revokemsg", sRevokeMemo )+
					checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}
		   
		   

}
