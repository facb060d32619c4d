package com.fenmedor.ra.taica2;
import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Each FSRA2_ call builds one request string in gsPostMsg, posts it and returns giCode; parsed
 * results live in fields that the next call overwrites.
 */
public class RAFacade2 implements Serializable {

	private int intApplyID; // 單面申請注冊ID
	private int intSigApplyID; // 雙面申請注冊IDs
	private int intEncApplyID;

	private String gsSuccessMsg; // FSRA_* 函式呼叫成功的回覆訊息

	private String gsApplyStatus; // 單面申請狀態
	private String gsSigApplyStatus; // 雙面申請狀態s
	private String gsEncApplyStatus;

	private String gsCaApplyId;
	private String gsSigCaApplyId;
	private String gsEncCaApplyId;

	private int giDeskOpInfoRows = 0;
	private int giDeskOpInfoCols = 0;
	private String[][] straDeskOpInfo = null;

	private int giDeskOpValue = 0;

	private String gsPostMsg;

	private int giCode;

	public int FSRA2_RenewCertEx5(String sUserKey1, int nApplyID, String sEmail, String sCertReq, boolean bQueue, String sCertReqSig, String sCertType, String sCustomerType, String sLogMsg)

	{
		gsPostMsg = "operation=renewcert5" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("email", sEmail) + checkURLValue("key", sCertReq)
				+ checkURLValue("queue", bQueue) + checkURLValue("certreqsig", sCertReqSig) + checkURLValue("certtype", sCertType) + checkURLValue("customertype", sCustomerType) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				if (bQueue) {
					// A queued reply holds two tab-separated tokens, the apply ID and its status.
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");

					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();

				} else {
					// A non-queued reply adds a third token, the CA apply ID, which is kept in
					// gsCaApplyId.
					StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
					intApplyID = Integer.parseInt(str.nextToken());
					gsApplyStatus = str.nextToken();
					gsCaApplyId = str.nextToken();

				}
			} catch (Exception e) {
				// A missing token or a non-numeric ID keeps the earlier giCode of 0 from counting
				// as success by recording error 6112 with the raw reply.
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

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
					// All tokens are read before any field is set, so a reply with too few tokens
					// changes nothing and goes to the outer catch as error 6112.
					tmpApplyID = str.nextToken();
					tmpApplyStatus = str.nextToken();
					// Each value pairs the sig and enc parts with a comma, e.g. "12,13" sets
					// intSigApplyID to 12 and intEncApplyID to 13.
					try {
						int idx0 = 0;
						idx0 = tmpApplyID.indexOf(",");
						// Requires a comma after the first character; with no comma, or a leading
						// comma, both fields keep their earlier values.
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							// If the sig part parses but this part does not, intSigApplyID is
							// already updated while intEncApplyID keeps its old value; the error
							// is swallowed.
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					// Each pair is parsed in its own try, so a bad ID pair does not stop the
					// status pair from being read.
					try {
						int idx0 = 0;
						idx0 = tmpApplyStatus.indexOf(",");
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
					tmpApplyID = str.nextToken();
					tmpApplyStatus = str.nextToken();
					tmpCaApplyId = str.nextToken();

					try {
						int idx0 = 0;
						idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = 0;
						idx0 = tmpApplyStatus.indexOf(",");
						if (idx0 > 0) {
							gsSigApplyStatus = tmpApplyStatus.substring(0, idx0);
							gsEncApplyStatus = tmpApplyStatus.substring(idx0 + 1, tmpApplyStatus.length());
						}
					} catch (Exception e) {
					}

					// The CA apply ID pair exists only in the non-queued reply, so the queued
					// branch leaves gsSigCaApplyId and gsEncCaApplyId unchanged.
					try {
						int idx0 = 0;
						idx0 = tmpCaApplyId.indexOf(",");
						if (idx0 > 0) {
							gsSigCaApplyId = tmpCaApplyId.substring(0, idx0);
							gsEncCaApplyId = tmpCaApplyId.substring(idx0 + 1, tmpCaApplyId.length());
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}

		return giCode;
	}

	/**
	 * Same request as FSRA2_RenewAllCert and parsed the same way, except that the caller's key
	 * goes out as admkey1 instead of key1.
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
						int idx0 = 0;
						idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = 0;
						idx0 = tmpApplyStatus.indexOf(",");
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
						int idx0 = 0;
						idx0 = tmpApplyID.indexOf(",");
						if (idx0 > 0) {
							intSigApplyID = Integer.parseInt(tmpApplyID.substring(0, idx0));
							intEncApplyID = Integer.parseInt(tmpApplyID.substring(idx0 + 1, tmpApplyID.length()));
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = 0;
						idx0 = tmpApplyStatus.indexOf(",");
						if (idx0 > 0) {
							gsSigApplyStatus = tmpApplyStatus.substring(0, idx0);
							gsEncApplyStatus = tmpApplyStatus.substring(idx0 + 1, tmpApplyStatus.length());
						}
					} catch (Exception e) {
					}

					try {
						int idx0 = 0;
						idx0 = tmpCaApplyId.indexOf(",");
						if (idx0 > 0) {
							gsSigCaApplyId = tmpCaApplyId.substring(0, idx0);
							gsEncCaApplyId = tmpCaApplyId.substring(idx0 + 1, tmpCaApplyId.length());
						}
					} catch (Exception e) {
					}
				}

			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}
		}
		return giCode;
	}

	/**
	 * Suspension goes through the revokecert operation with revoke type 1 and reason 6.
	 */
	public int FSRA2_SuspendCert(String sUserKey1, int nApplyID, String sRevokeMemo, String sLogMsg) {
		int revokeType_Suspend = 1;
		int RA_RevokeReason_CertificateHold = 6;
		gsPostMsg = "operation=revokecert" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revoketype", revokeType_Suspend)
				+ checkURLValue("revokereason", RA_RevokeReason_CertificateHold) + checkURLValue("revokemsg", sRevokeMemo) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

	/**
	 * Unsuspension also uses revokecert, with revoke type 2 and reason 8, and differs from
	 * FSRA2_SuspendCert only in these two values.
	 */
	public int FSRA2_UnsuspendCert(String sUserKey1, int nApplyID, String sRevokeMemo, String sLogMsg) {
		int revokeType_Unsuspend = 2;
		int RA_RevokeReason_RemoveFromCRL = 8;
		gsPostMsg = "operation=revokecert" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revoketype", revokeType_Unsuspend)
				+ checkURLValue("revokereason", RA_RevokeReason_RemoveFromCRL) + checkURLValue("revokemsg", sRevokeMemo) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		return giCode;
	}

	public int FSRA2_SyncCert(String sUserKey1, int nApplyID, String sLogMsg) {
		gsPostMsg = "operation=synccert" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);

		return giCode;
	}

	public int FSRA2_RegisterCert_OnDesk(String sUserKey1, String sApplyUserKey1, String sSerial, String sRegisterPass, String sLogMsg) {
		// The caller's key is sent as admkey1 and the applicant's key as key1; the register
		// password goes under the revokepass name.
		gsPostMsg = "operation=registercert1" + checkURLValue("admkey1", sUserKey1) + checkURLValue("serial", sSerial) +

		checkURLValue("key1", sApplyUserKey1) + checkURLValue("revokepass", sRegisterPass) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				// The reply must begin with a numeric apply ID followed by a status token, or
				// error 6112 is recorded.
				intApplyID = Integer.parseInt(str.nextToken());
				gsApplyStatus = str.nextToken();
			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	public int FSRA2_RegisterCert_OnDeskEx(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sSubject, int iMediaType, String sCAType, int iEnrollType, String sSerial,
			String sLogMsg) {

		gsPostMsg = "operation=registercertondeskex" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("pass", sPass) + checkURLValue("email", sEmail)
				+ checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sSubject) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) +

				checkURLValue("serial", sSerial) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	public int FSRA2_ApplyCert_OnDesk(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sSubject, int iMediaType, String sCAType, int iEnrollType, String sLogMsg) {

		gsPostMsg = "operation=applycertondesk" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("pass", sPass) + checkURLValue("email", sEmail)
				+ checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sSubject) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	public int FSRA2_ApplyCert_OnDesk2(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sCN, int iMediaType, String sCAType, int iEnrollType, String sSN,
			String sBranchID, String sLogMsg) {

		gsPostMsg = "operation=applycertondesk2" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("email", sEmail) +
				checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sCN) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) + checkURLValue("sn", sSN)
				+ checkURLValue("branchid", sBranchID) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	public int FSRA2_ApplyCert_OnDeskEx(String sUserKey1, String sApplyUserKey1, String sPass, String sEmail, String sCN, int iMediaType, String sCAType, int iEnrollType, String sSN,
			String sBranchID, String sLogMsg) {
		gsPostMsg = "operation=applycertondeskex" + checkURLValue("admkey1", sUserKey1) + checkURLValue("key1", sApplyUserKey1) + checkURLValue("email", sEmail) +
				checkURLValue("mediatype", iMediaType) + checkURLValue("subject", sCN) + checkURLValue("catype", sCAType) + checkURLValue("enrolltype", iEnrollType) + checkURLValue("sn", sSN)
				+ checkURLValue("branchid", sBranchID) +

				checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);

		return giCode;
	}

	public int FSRA2_QueryDeskOperation(String sUserKey1, String sOPType, String sKey1, String sLogMsg) {

		gsPostMsg = "operation=querydeskop" + checkURLValue("admkey1", sUserKey1) + checkURLValue("optype", sOPType) + checkURLValue("key1", sKey1) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				// Rows and cols are reset first, so a failed header leaves both at 0 rather than
				// showing the previous result's size.
				giDeskOpInfoRows = 0;
				giDeskOpInfoCols = 0;
				// The reply is '|'-separated records: the first is "rows\tcols", and each later
				// one holds cols tab-separated fields, e.g. "2\t3|a\tb\tc|d\te\tf" gives a 2 by 3
				// table.
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "|");

				try {
					StringTokenizer str2 = new StringTokenizer(str.nextToken().trim(), "\t");
					giDeskOpInfoRows = Integer.parseInt(str2.nextToken().trim());
					giDeskOpInfoCols = Integer.parseInt(str2.nextToken().trim());
				} catch (Exception e) {
					setErrorMsg(6112, gsSuccessMsg, e.toString());
					// Returns at once so that rows and cols of 0 are never used to build the
					// table.
					return giCode;
				}

				// A header with no following record throws here and falls to the outer catch,
				// which records error 6112.
				String sLst = str.nextToken();

				// If rows or cols is 0, straDeskOpInfo is not rebuilt and keeps the array from an
				// earlier query.
				if (giDeskOpInfoRows > 0 && giDeskOpInfoCols > 0) {
					this.straDeskOpInfo = new String[ giDeskOpInfoRows ][ giDeskOpInfoCols ];
					for (int i = 0; i < giDeskOpInfoRows; i++)
						try {
							StringTokenizer str2 = new StringTokenizer(sLst, "\t");
							for (int j = 0; j < giDeskOpInfoCols; j++) {
								// A record with fewer than giDeskOpInfoCols fields stops the row
								// early, leaving its remaining cells null.
								straDeskOpInfo[ i ][ j ] = str2.nextToken();
							}
							// After the last row there is usually no further record, so this
							// nextToken throws NoSuchElementException, which the catch below
							// ignores; that is the normal way the loop ends.
							sLst = str.nextToken();
						} catch (NoSuchElementException noselemenExp) {
						} catch (Exception e) {
						}

				}

			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	public int FSRA2_GetRows() {
		return giDeskOpInfoRows;
	}

	public int FSRA2_GetCols() {
		return giDeskOpInfoCols;
	}

	/**
	 * i and j must be below FSRA2_GetRows() and FSRA2_GetCols() from the last query; before any
	 * query with rows and cols above 0, straDeskOpInfo is null.
	 */
	public String FSRA2_GetQueryDeskInfo(int i, int j) {
		return straDeskOpInfo[ i ][ j ];
	}

	public int FSRA2_GetDeskoperaion(String sKey1, String CN, String sCol, String sLogMsg) {
		gsPostMsg = "operation=getdeskop" + checkURLValue("admkey1", sKey1) + checkURLValue("CN", CN) + checkURLValue("sCol", sCol) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		if (giCode == 0)
			try {
				StringTokenizer str = new StringTokenizer(gsSuccessMsg, "\t");
				// Only the first tab-separated token is read, and it must be an integer.
				giDeskOpValue = Integer.parseInt(str.nextToken());

			} catch (Exception e) {
				setErrorMsg(6112, gsSuccessMsg, e.getMessage());
			}

		return giCode;
	}

	public int FSRA2_GetDeskValue() {
		return this.giDeskOpValue;
	}

	public int FSRA2_UpdateDeskoperaion(String sKey1, String CN, String sCol, String sLogMsg) {
		gsPostMsg = "operation=updatedeskop" + checkURLValue("admkey1", sKey1) + checkURLValue("CN", CN) + checkURLValue("sCol", sCol) + checkURLValue("logmsg", sLogMsg);
		postServlet(gsPostMsg);
		return giCode;
	}

	/**
	 * Sends an empty deltype in place of a caller-given one.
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
	 * registercert2 has no certsig; registercert3 in FSRA2_RegisterCert_OnLineEx is the same
	 * request with certsig added.
	 */
	public int FSRA2_RegisterCert_OnLine(String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sLogMsg) {
		gsPostMsg = "operation=registercert2" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass) + checkURLValue("cert", sCert)
				+ checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		// The whole success message is kept as gsApplyStatus without any splitting.
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

	public int FSRA2_RegisterCert_OnLineEx(String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sCertSig, String sLogMsg) {
		gsPostMsg = "operation=registercert3" + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass) + checkURLValue("cert", sCert)
				+ checkURLValue("certsig", sCertSig) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

	/**
	 * Same as FSRA2_RegisterCert_OnLineEx, with admkey1 sent before the user's key1.
	 */
	public int FSRA2_AdmRegisterCert_OnLineEx(String sAdmKey1, String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sCertSig, String sLogMsg) {
		gsPostMsg = "operation=registercert3" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass)
				+ checkURLValue("cert", sCert) + checkURLValue("certsig", sCertSig) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

	public int FSRA2_AdmRegisterCert_OnLine(String sAdmKey1, String sUserKey1, int nApplyID, String sRegisterPass, String sCert, String sLogMsg) {
		gsPostMsg = "operation=registercert2" + checkURLValue("admkey1", sAdmKey1) + checkURLValue("key1", sUserKey1) + checkURLValue("appid", nApplyID) + checkURLValue("revokepass", sRegisterPass)
				+ checkURLValue("cert", sCert) + checkURLValue("logmsg", sLogMsg);

		postServlet(gsPostMsg);
		if (giCode == 0)
			gsApplyStatus = gsSuccessMsg;

		return giCode;
	}

}
