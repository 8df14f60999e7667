package com.bramemex.mvapi.exceptions;

import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

/**
 * This class holds error codes and business rules for mapping from 
 * action and return codes to MVException objects
 */
public class MVErrors {
	//errors
	/** Errors in the JDBC URL being used */
	public static final int URL_PARSE_ERROR = 1000;
	/** The call to GCI or another method was issued prior to device init */
	public static final int NOT_CONNECTED = 1001;
	/** Generic error when a GCI call returns an error code */
	public static final int CALL_RETURNED_ERROR = 1002;	
	/** Result set row type was invalid - method runs on the client */
	public static final int RESULT_SET_INVALID_ROW = 1003;	
	/** Attempting to read beyond the upper row count in a result set */
	public static final int RESULT_SET_EOF = 1004;	
	/** The result set is empty */
	public static final int RESULT_SET_EMPTY = 1005;
	/** Non-socket I/O errors */
	public static final int CONNECTION_ERROR = 1006;
	/** Login to MVBCD; invalid account or password */
	public static final int INVALID_ACCOUNT_OR_PASSWORD = 1007;
	/** Socket I/O errors */
	public static final int SOCKET_IO_ERROR = 1008;
	/** Errors relating to creating accounts and modifying MVBCD (account maintenance) */
	public static final int MVSP_ACCOUNT_MAINT_ERROR = 1009;
	/** Issued when .execute(String "") is called with "" as the parameter */
	public static final int EXECUTE_CMD_NULL = 1010;
	/** Issued when .call(String "") is called with "" as the routine name parameter */
	public static final int CALL_SUBNAME_NULL = 1011;
	/** Issued when there was problem setting up a stream subscription to get-next */
	public static final int STREAM_OPEN_ERROR = 1012;
	/** Issued when there was problem reading a stream header block */
	public static final int STREAM_HEADER_READ_ERROR = 1013;
	/** Issued when there was a count error reading a stream (byte count misalignment) */
	public static final int ITEM_BYTE_COUNT_ERROR = 1014;
	/** Issued when we can't understand what the server is saying back */
	public static final int MVSP_PROTOCOL_ERROR = 1015;
	/** Issued when a stream was not opened on the connection (get next) */
	public static final int STREAM_NOT_OPEN = 1016;
	/** Issued when the user or password is invalid */
	public static final int INVALID_USER_OR_PASSWORD = 1017;
	/** Issued when a file can't be opened on the host, will display the file name */
	public static final int FILE_NOT_FOUND = 1018;
	/** Issued when an ADI is not found on the host */
	public static final int ADI_NOT_FOUND = 1019;
	/** Issued when the server reports that execution was aborted */
	public static final int EXECUTION_ABORTED = 1020;
	/** Issued when AQL fails to retrieve data */
	public static final int AQL_ERROR = 1021;
	/** Issued when the column specified is not found in the select list */
	public static final int COLUMN_NOT_FOUND = 1022;
	/** Generic error reported by the server */
	public static final int SERVER_ERROR = 1023;
	/** Issued when a Socket connect operation fails */
	public static final int SERVER_CONNECT = 1024; 
	/** Issued when a user cannot log to the server because it has too many users already */
	public static final int TOO_MANY_USERS = 1025;
	/** Issued when the root file is null */
	public static final int ROOT_FILE_NULL = 1026;
	public static final int ROOT_ERROR = 1027;
	/** Issued when a field/column listed in a VJOIN config is missing if disableinvalidkeys is false */
	public static final int KEY_ERROR = 1028;
	/** Issued when VJOIN has disableinvalidkeys = true and indexcolumn not found */
	public static final int KEY_INDEX_ERROR = 1029;
	
	
	/** Issued when a JDBC transaction method (commit, rollback, etc) is called */
	public static final int TRX_NOT_SUPPORTED = 1100;
	/** Issued when a socket read timed out */
	public static final int SOCKET_TIMED_OUT = 1110;
	
	
	//String for errors from the host
	public static final String S_FILE_NOT_FOUND = "ERROR: UNABLE TO OPEN";
	/**
	 * These strings are matched case-sensitively as prefixes or substrings, so any change in the
	 * host's wording stops the match and falls through to SERVER_ERROR.
	 */
	public static final String S_ADI_NOT_FOUND = "ERROR: UNABLE TO READ ADI";
	public static final String S_INVALID_USER = "INVALID USERNAME OR PASSWORD";
	public static final String S_INVALID_ACCOUNT = "INVALID USERNAME OR PASSWORD";
	public static final String S_ACCOUNT_NOT_ENABLED = "ACCOUNT NOT DEFINED OR MVSP ENABLED";
	public static final String S_EXECUTION_ABORTED = "EXECUTION ABORTED";
	public static final String S_AQL_ERROR = "ERROR: UNEXPECTED RETURN CODE FROM AQL";
	public static final String S_SUB_NOT_IN_MD = "ERROR: DOES NOT EXIST IN THE MASTER DICTIONARY OF THIS ACCOUNT";
	public static final String S_SUB_FILE_NOT_FOUND = "ERROR: UNABLE TO OPEN DICT";
	public static final String S_SUB_NOT_BIN = "ERROR: NOT A BINARY ITEM";
	public static final String S_SUB_NOT_CAT = "ERROR: NOT A CATALOGED SUBROUTINE";
	public static final String S_TOO_MANY_USERS = "Too many users";
	public static final String S_SOCKET_TIMED_OUT = "Read timed out";
	
	
	//status - the status codes to return that indicate extra status information
	public static final int MV_FILE_NOT_FOUND = 201;
	public static final int MV_ITEM_NOT_FOUND = 202;
	
	//Error message if the host machine is out of license
	public static final String S_USER_LIC_EXCEEDED = "user licenses exceeded";
	
	/**
	 * Parses the result text from MVBCD and raises the appropriate error,
	 * mapping certain error messages returned by MVBCD to more 
	 * client-friendly error objects
	 * @throws MVException 
	 */
	public static void raiseServerError(String sErrorText, String sGciText) throws MVException {
		String sLine = null;
		
		// Field 3 is the message line. Fields 4 to 6 hold the detail appended to the messages
		// below.
		sLine = MVString.extract(sErrorText, 3); 
		
		//test the line for some common well known conditions we know
		if(sLine.startsWith(S_FILE_NOT_FOUND)) {
			throw new MVException(MVString.extract(sErrorText, 4) + " " + Resources.getText("file.not.found"), FILE_NOT_FOUND);
		}
		else if(sLine.startsWith(S_ADI_NOT_FOUND)) {
			throw new MVException(MVString.extract(sErrorText, 4) + " " + Resources.getText("adi.not.found"), ADI_NOT_FOUND);
		}
		else if(sErrorText.startsWith(S_INVALID_USER)) {
			throw new MVException(Resources.getText("invalid.user.or.password"), INVALID_USER_OR_PASSWORD);
		}
		else if(sErrorText.startsWith(S_INVALID_ACCOUNT)) {
			throw new MVException(Resources.getText("logto.invalid.account"), INVALID_ACCOUNT_OR_PASSWORD);
		}
		else if(sErrorText.startsWith(S_ACCOUNT_NOT_ENABLED)) {
			throw new MVException(Resources.getText("logto.invalid.account"), INVALID_ACCOUNT_OR_PASSWORD);
		}
		else if(sLine.startsWith(S_AQL_ERROR)) {
			// The AQL message and fields 4, 5 and 6 are joined with the platform line separator,
			// giving four lines.
			final String EOL = System.getProperty("line.separator");
			StringBuilder sb = new StringBuilder();
			sb.append(Resources.getText("aql.error")).append(EOL);
			sb.append(MVString.extract(sErrorText, 4)).append(EOL);
			sb.append(MVString.extract(sErrorText, 5)).append(EOL);
			sb.append(MVString.extract(sErrorText, 6));
			throw new MVException(sb.toString(), AQL_ERROR);
		}
		else if(sErrorText.startsWith(S_EXECUTION_ABORTED)) {
			//keep only the text before [MVSP999], if found
			int nLoc = sGciText.indexOf("[MVSP999]");
			// The character just before the marker is dropped too. With "Stopped [MVSP999]" the
			// marker is at 8, and substring(0, 7) gives "Stopped". When the marker is at index 0
			// or not found (-1), the whole text is kept.
			String s2 = (nLoc > 0) ? sGciText.substring(0, nLoc - 1) : sGciText;
			
			throw new MVException(Resources.getText("execution.aborted") + ":" + s2, EXECUTION_ABORTED);
		}
		else if (sGciText.contains(S_TOO_MANY_USERS)) {
			throw new MVException(Resources.getText("too.many.users"), TOO_MANY_USERS);
		}
		else if (sGciText.contains(S_USER_LIC_EXCEEDED)) {
			throw new MVException(Resources.getText("too.many.users"), TOO_MANY_USERS);
		}
		else if (sErrorText.contains(S_SOCKET_TIMED_OUT)) {
			throw new MVException(Resources.getText("io.timeout"), SOCKET_TIMED_OUT);
		}
		else {
			//Default to a generic error type
			throw new MVException(Resources.getText("server.error") + sLine + " " + sGciText, SERVER_ERROR);
		}
	}
	
}
