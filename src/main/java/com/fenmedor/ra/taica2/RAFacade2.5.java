package com.fenmedor.ra.taica2;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// Public request methods build operation strings, post them to the servlet and read back the results.
public class RAFacade2 implements Serializable{
	 
    /**
     * Every request overwrites the shared result fields, so a getter reports only the most recent
     * call on this instance.
     */
    private int intApplyID, intSigApplyID, intEncApplyID; 
    protected String gsRA_ADDR = ""; 
    private String gsMessage, gsSuccessMsg, gsExceptionMsg; 
    private String gsApplyStatus, gsSigApplyStatus, gsEncApplyStatus,   
                   gsCaApplyId, gsSigCaApplyId, gsEncCaApplyId, gsCert, gsSerial, gsIssuer, gsNotbefore, gsNotafter, gsSubject, gsCertFinger, gsCertHash;   
    private String gsAuthKey1 = "";  
    private int intCertIdInfoRows=0,intCertIdInfoCols=0; 
    private String straCertIdInfo[][] = null; 
    private int intCertCount = 0, intFieldCount = 0; 
    private String straCertInfo[][] = null; 
    private int intExpiringCertCount = 0, intExpiringFieldCount = 0; 
    private String straExpiringCertInfo[][] = null; 
    private int giUserInfoRows=0,giUserInfoCols=0;   
    private String straUserInfo[][] = null; 
    private String gsUserStatus = ""; 
    private int giUserFailLoginCount = 0, giUserAllowLoginCount = 0, giUserMaxLoginCount = 0; 

    private String gsUserKey1; 
    private int giCertStatus, giMaxID; 
 
    public String gsTest;    
    private String gsBody;  
    private String gsPostMsg; 
    private int giCode;     

    // source of the random number sent with each login request
    static SecureRandom random;
  
    public int FSRA2_AdmSyncCert(String sUserKey1, int nApplyID, String sLogMsg)
    {
        // The apply ID goes through the int overload of checkURLValue, not as a preformatted
        // string.
        gsPostMsg = "operation=synccert" + checkURLValue("admkey1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
   
        return giCode;
    }
    public int FSRA2_AdmQueryService(String sLogMsg)
    {
        gsPostMsg = "operation=status" + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
  
        return giCode;   
    }

    public int FSRA2_AdmSuspendService(String sUserKey1, String sPass, String sLogMsg)
    {
        gsPostMsg = "operation=suspend" + checkURLValue("admkey1", sUserKey1) +  checkURLValue("pass", sPass) +checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    } 
    public int FSRA2_AdmMoniter(String sLogMsg)
    {
        gsPostMsg = "operation=moniter" + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);

        return giCode;
    } 

    public int FSRA2_AdmStartService(String sUserKey1, String sStartPass, String sLogMsg)
    { 
        gsPostMsg = "operation=start" + checkURLValue("admkey1", sUserKey1) +   checkURLValue("pass", sStartPass) +checkURLValue("logmsg", sLogMsg);   
        postServlet(gsPostMsg);
        return giCode;
    }
	 public int FSRA2_AdmChangeStartupPass(String sUserKey1, String sOldPass, String sNewPass, String sLogMsg)
    {
        gsPostMsg = "operation=chpass" + checkURLValue("admkey1", sUserKey1) +   checkURLValue("oldpass", sOldPass) + checkURLValue("newpass", sNewPass) +checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    }

    public int FSRA2_Login(String sAccount, String sPass, String sLogMsg)
    {   
	      // Cleared first so that a failed login leaves no authentication key from an earlier
	      // session.
	      gsAuthKey1 = "";        
        // The random number makes each login request string differ even when the credentials are
        // the same.
        gsPostMsg = "operation=login" + checkURLValue("account", sAccount) + checkURLValue("pass", sPass) +checkURLValue("logmsg", sLogMsg)+ checkURLValue("randomnumber", random.nextInt()); 
        postServlet(gsPostMsg);
        if (giCode == 0)
        { 		
		    gsUserKey1 = gsSuccessMsg;			
					  
			// gsAuthKey1 keeps the whole reply, while gsUserKey1 below keeps only its first line.
			gsAuthKey1 = gsUserKey1;
        	
        		     	
		  if( gsUserKey1.indexOf("\n") >= 0 )
		      gsUserKey1 = gsUserKey1.substring(0, gsUserKey1.indexOf("\n"));					 
	    }
    
        return giCode;
    }
 
    public int FSRA2_Logout(String sUserKey1, String sLogMsg)
    {
        gsPostMsg = "operation=logout" + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
  
        return giCode;
    }

    public int FSRA2_CreateUser(String sUserKey1, String sNewUserKey1, String sUserAccount, String sUserPass, String sOtherInfo, String sLogMsg)
    {
        gsPostMsg = "operation=createuser" + checkURLValue("admkey1", sUserKey1)+checkURLValue("key1",sNewUserKey1) +  checkURLValue("account", sUserAccount) + checkURLValue("pass", sUserPass) + checkURLValue("otherinfo", sOtherInfo) + checkURLValue("logmsg", sLogMsg); 
		postServlet(gsPostMsg);
        return giCode;
    } 	

	public int FSRA2_CreateUserByEncode(String sUserKey1, String sNewUserKey1,String sUserAccount, String sUserPass, String sOtherInfo, String sEncoding,String sLogMsg)
    {
        gsPostMsg = "operation=createuser" + checkURLValue("admkey1", sUserKey1) + 
                     checkURLValue("key1",sNewUserKey1) +  
                     checkURLValue("account", sUserAccount) + 
                     checkURLValue("pass", sUserPass) + 
                     checkURLValue("otherinfo", sOtherInfo, sEncoding) +
                     checkURLValue("reqenctype", sEncoding) +
                     checkURLValue("reqencfield", "otherinfo") +
                     checkURLValue("logmsg", sLogMsg);
    
		// Only otherinfo is passed sEncoding, and reqenctype and reqencfield name that charset and
		// field in the request.
		postServlet(gsPostMsg, "utf-8");
		   
        return giCode;
    }
    
    public int FSRA2_DeleteUser(String sAdmKey1, String sUserKey1, String sLogMsg)
    {
        gsPostMsg = "operation=deleteuser" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    }
	public int FSRA2_ChangeUserPass(String sKey1, 
                                     String sOldPass, 
                                     String sNewPass, 
                                     String sLogMsg)
    {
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
        gsPostMsg = "operation=admchuserpass" + checkURLValue("admkey1", sAdmKey1) + 
                    checkURLValue("key1", sKey1) +
                    checkURLValue("newpass", sNewPass) +  
                    checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
	   return giCode;			 
    }
    public int FSRA2_UnlockUser(String sAdmKey1, String sUserKey1, String sLogMsg)
	 {
        gsPostMsg = "operation=unlockuser" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        
        return giCode;
    }
    public int FSRA2_CheckUserStatus(String sAdmKey1, String sUserKey1, String sLogMsg)
    {
        gsPostMsg = "operation=chkuserstatus" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
  
        if (giCode == 0)
        {
            StringTokenizer st;
            try
            {
                // The reply is tab-separated: status, max login count, failed login count, allowed
                // login count, in that order.
                st = new StringTokenizer(gsSuccessMsg, "\t");
                gsUserStatus = st.nextToken(); 
                giUserMaxLoginCount = Integer.parseInt(st.nextToken()); 
                giUserFailLoginCount = Integer.parseInt(st.nextToken());
                giUserAllowLoginCount = Integer.parseInt(st.nextToken());
            }
            catch (Exception e)
            {
				// Fields parsed before the failing token keep their new values; later ones keep
				// whatever the previous call left.
				setErrorMsg(6112,gsSuccessMsg, e.getMessage());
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
        // Identical to FSRA2_CheckKey1BySerial; the result is read with FSRA2_GetKey1.
        return FSRA2_CheckKey1BySerial(sSerial, sLogMsg);
    }

    public int FSRA2_CheckKey1BySerial(String sSerial, String sLogMsg)
    {
        gsPostMsg = "operation=getkey1" + checkURLValue("serial", sSerial) + checkURLValue("logmsg", sLogMsg);
        postServlet(gsPostMsg);
        if (giCode == 0)
        {
            gsUserKey1 = gsSuccessMsg;
            // Only the first line of the reply is taken as the key; a reply without a newline is
            // used whole.
            if( gsUserKey1.indexOf("\n") >= 0 )
                gsUserKey1 = gsUserKey1.substring(0, gsUserKey1.indexOf("\n"));
        }
        return giCode;
    }
   
 
    public int FSRA2_GetKey1ByCerthash(String sCerthash, String sLogMsg)
    {
        return FSRA2_CheckKey1ByCerthash(sCerthash, sLogMsg);
    }

    public int FSRA2_CheckKey1ByCerthash(String sCerthash, String sLogMsg)
    {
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
        return gsUserKey1;
    }

    /**
     * Returns the same value as FSRA2_GetKey1.
     */
    public String FSRA2_GetUserFK()
    {
        return gsUserKey1;
    }
    
    public int FSRA2_CheckMaxID(String sTableName,String sFieldName)
    {
        gsPostMsg = "operation=getmaxid" + checkURLValue("tablename", sTableName)+checkURLValue("fieldname",sFieldName); 
        postServlet(gsPostMsg);     
        if (giCode == 0)
        {
            try
            {
                // If parsing fails, giMaxID keeps its previous value and code 6112 is recorded.
                giMaxID = Integer.parseInt(gsSuccessMsg);
            }
            catch (Exception e)
            {
                setErrorMsg(6112 , gsSuccessMsg, e.getMessage());
            }
        }
        return giCode;
    }
    public int FSRA2_GetMaxID(){
        return giMaxID;
    }
    
    /**
     * Posts sMsg exactly as given, so gsPostMsg is only updated when FSRA2_CheckUserCertOP builds
     * the message. The reply's first line is the row count and each later line is one
     * tab-separated row, e.g. "2\nA\tB\nC\tD" gives 2 rows of 2 columns: {A,B},{C,D}.
     */
    public int FSRA2_CheckUserCertOPReturn(String sMsg)
    {  
	   StringTokenizer str;   
       postServlet(sMsg);      
       if (giCode == 0)
       {
           String sCertIDList = ""; 
		   str = new StringTokenizer(gsSuccessMsg,"\n");   
           // Both counts are reset before parsing, so a failed or empty reply reports 0 rows even
           // though straCertIdInfo still holds the previous table.
           intCertIdInfoCols = 0;
           intCertIdInfoRows = 0;
           try
           {
               // An unparseable count is reported with code 6112 and leaves the row count at 0, so
               // no table is built.
               intCertIdInfoRows = Integer.parseInt(str.nextToken().trim());
           }
           catch (Exception e)
           {
		       setErrorMsg(6112, gsSuccessMsg, e.toString());
           }
            try
            {
				 sCertIDList = str.nextToken();  			 
                 StringTokenizer str2 = new StringTokenizer(sCertIDList,"\t");
                 // The column count comes from the first data row only; extra fields in later rows
                 // are ignored.
                 intCertIdInfoCols = str2.countTokens();
            }
            catch(NoSuchElementException e)
            {}                 		
			if ((intCertIdInfoCols > 0) && (intCertIdInfoRows > 0))
            {		
                // The array is sized from the declared row count, which may exceed the rows
                // actually sent, so cells with no data stay null.
                straCertIdInfo = new String[intCertIdInfoRows][intCertIdInfoCols];  				
                for(int i = 0 ; i < intCertIdInfoRows;i++)
                {  
		            try
                    {  
				        StringTokenizer str2 = new StringTokenizer(sCertIDList,"\t");
                        for(int j = 0; j < intCertIdInfoCols; j++) 
			            {
					        straCertIdInfo[i][j] = str2.nextToken(); 					 
			            }			        
                        // Reading past the last line throws and is swallowed, so the current row
                        // stays filled; StringTokenizer also skips blank lines, so they never form
                        // rows.
                        sCertIDList = str.nextToken(); 		 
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
        gsPostMsg = "operation=checkusercertop" + checkURLValue("key1", sKey1) +  
                     checkURLValue("querycertstatus", sCertOP) +   
                     checkURLValue("logmsg", sLogMsg); 
		return FSRA2_CheckUserCertOPReturn(gsPostMsg);
		 
	
    } 

    /**
     * This is the declared row count, not the number of rows actually received.
     */
    public int FSRA2_GetCertIdCount()
    {
	    return intCertIdInfoRows;
    }

    public int FSRA2_GetCertIdFieldCount()
    {	
	    return intCertIdInfoCols;
    
    }
    /**
     * nIdx must be below FSRA2_GetCertIdCount and nField below FSRA2_GetCertIdFieldCount, or the
     * array access throws.
     */
    public String FSRA2_GetCertIdInfo(int nIdx, int nField)
    {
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
  
    /**
     * Returns the string "NULL" rather than null when no status has been stored; the field itself
     * is left unchanged.
     */
    public String FSRA2_GetApplyStatus()
    {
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
        return straExpiringCertInfo[nIdx][nField];
    }


    public String FSRA2_GetCertSerial()
    {
		// Unlike the apply-status getters, this writes "NULL" back into the field, so later reads
		// see the string rather than null.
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
    	// Recopied from gsCertHash on every call, so the fingerprint always matches the current
    	// hash value.
    	gsCertFinger = gsCertHash;
    	
    	// Only the fingerprint field gets "NULL" here; gsCertHash itself stays null.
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
    
    /**
     * Holds the last message built by a request method; a direct call to
     * FSRA2_CheckUserCertOPReturn does not change it.
     */
    public String FSRA2_GetPostMsg()
    {
        return gsPostMsg;
    }
    public String FSRA2_GetSuccessMsg()
    {
		// Writes "NULL" back, so after this call a null reply can no longer be told apart from a
		// literal "NULL" reply.
		if( gsSuccessMsg == null ) gsSuccessMsg = "NULL";	
        return gsSuccessMsg;
    }
    public String FSRA2_GetErrorMsg()
    {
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
        // Returns an empty string rather than "NULL" when no exception text is stored.
        if(gsExceptionMsg == null) 
        {
            gsExceptionMsg = "";
		}
        return gsExceptionMsg; 
    }
    public String FSRA2_GetVersion()
    {
		return  "1.5.11.328";
    }
    
  
	
	public String FSRA2_GetRAADDR()
    {
        return gsRA_ADDR;
    }
	
	
    
    public int FSRA2_AdmChangeEmailByCN(String sUserKey1, String sCN, String sEmail, String sLogMsg)
    {
        gsPostMsg = "operation=changeemail" + checkURLValue("admkey1", sUserKey1) +checkURLValue("cn",sCN) +  checkURLValue("email", sEmail)  +   checkURLValue("logmsg", sLogMsg); 
        postServlet(gsPostMsg);
        return giCode;
    }
    
    public int FSRA2_AdmChangeEmailByID(String sUserKey1, String sUserID, String sEmail, String sLogMsg)
    {
        gsPostMsg = "operation=changeemail" + checkURLValue("admkey1", sUserKey1) + checkURLValue("userid",sUserID) +
                     checkURLValue("email", sEmail) +   checkURLValue("logmsg", sLogMsg); 
        
        postServlet(gsPostMsg);
        return giCode;
    }
    
    
    // query account info
    public int FSRA2_QueryAcc(String sKey1, String sUserKey1, String sLogMsg)
    {       
        // sKey1 goes out as admkey1 and sUserKey1 as key1, matching the order used by the other
        // administrator calls.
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
                // Same layout as the certificate list: a row-count line, then tab-separated rows
                // whose first row fixes the column count.
                giUserInfoRows = Integer.parseInt(str.nextToken().trim());
            }
            catch (Exception e)
            {
                setErrorMsg(6112, gsSuccessMsg,e.toString());
            }
        
            try
            {
                sCertList = str.nextToken();
                StringTokenizer str2 = new StringTokenizer(sCertList,"\t");
                giUserInfoCols = str2.countTokens();
            }
            catch(NoSuchElementException e)
            {}
            if ((giUserInfoCols > 0) && (giUserInfoRows > 0))
            {
                // Sized from the declared row count; rows the reply does not supply keep null
                // cells.
                straUserInfo = new String[giUserInfoRows][giUserInfoCols];   
                for(int i = 0 ; i < giUserInfoRows; i++)
                {
                    try
                    {
                        StringTokenizer str2 = new StringTokenizer(sCertList,"\t");
                        for(int j=0; j < giUserInfoCols; j++) 
                        { 
                            straUserInfo[i][j] = str2.nextToken();  
                        }
                             sCertList = str.nextToken(); 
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
    
    /**
     * i must be below FSRA2_GetAccRows and j below FSRA2_GetAccCols.
     */
    public String FSRA2_GetQueryAccInfo(int i, int j)
    {
        return straUserInfo[i][j];
    }

    public int FSLS_LogTransaction(String sUser, int iLogID, String sData, String sSignature, String sLogMsg)
    {
      // The numeric ID is sent as its decimal string, e.g. 42 becomes "42".
      return FSLS_LogTransaction(sUser, Integer.toString(iLogID), sData, sSignature, sLogMsg);
    }

    public int FSLS_LogTransaction(String sUser, String sLogID, String sData, String sSignature, String sLogMsg)
    {
      // Transactions use type=10 and receipts type=20; otherwise the two requests carry the same
      // fields.
      gsPostMsg = "operation=log&type=10" + checkURLValue("user", sUser) +
                  checkURLValue("refid", sLogID) + checkURLValue("data", sData) +
                  checkURLValue("signature", sSignature) + checkURLValue("logmsg", sLogMsg);
      postServlet(gsPostMsg);
      return giCode;
    } // end of FSLS_LogTransaction

    public int FSLS_LogReceipt(String sUser, int iLogID, String sData, String sSignature, String sLogMsg)
    {
      return FSLS_LogReceipt(sUser, Integer.toString(iLogID), sData, sSignature, sLogMsg);
    }

    public int FSLS_LogReceipt(String sUser, String sLogID, String sData, String sSignature, String sLogMsg)
    {
      gsPostMsg = "operation=log&type=20" + checkURLValue("user", sUser) +
                  checkURLValue("refid", sLogID) + checkURLValue("data", sData) +
                  checkURLValue("signature", sSignature) + checkURLValue("logmsg", sLogMsg);
      postServlet(gsPostMsg);
      return giCode;
    } // end of FSLS_LogReceipt

}
