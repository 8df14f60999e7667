package com.bramemex.mvapi;

import com.bramemex.mvapi.log.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Shared delimiter, command and protocol constants, plus a table that ranks the system delimiters
 * for comparison.
 */
public class MVConstants {
	// System multivalue delimiters
	public static String SM = "\u00ff"; //ÿ
	/**
	 * These delimiter strings are not final. The static block replaces them with the characters
	 * that the "mvsp-encoding" charset decodes from the raw bytes. If that charset is not
	 * supported, they keep these initial values.
	 */
	public static String AM = "\u00fe"; //þ
	public static String VM = "\u00fd"; //ý
	public static String SVM = "\u00fc"; //ü
	public static String SB = "\u00fb"; //û
	public static String DLE = "\u0010"; //0x10
	
	public static final String MVSP_VERSION = "MVSP VERSION";
	
	// The special MVSP account
	public static final String MVSP_USER = "MVSP";
	public static final String MVSP_ACCOUNT = "MVSP";
	public static final String MVSP_MAIN = MVSP_ACCOUNT + ".MAIN";	// the MVSP.MAIN startup program
	
	// The special MVAPI library
	public static final String MVAPI = "MVAPI" + "."; // we add the dot to it's a pattern we search in here.
	public static final String MVAPI_STREAM_START = "[MVAPI_STREAM_START]";
	public static final String MVAPI_QUERY_STREAM = "MVAPI.QUERY.STREAM";
	public static final String MVAPI_QUERY = "MVAPI.QUERY";
	
	// The special MVSP subroutines
	public static final String MVSP_ACCOUNT_MAINT = "MVSP.ACCOUNT.MAINT.SUB";
	public static final String MVSP_ACCOUNT_MAINT_LIST = "GETENABLEDACCOUNTS";
	
	// mvsp client name
	public static final String MVSP_CLIENT_APPNAME = "MVSP_CLIENT_APPNAME";
	
	public static final String DEFAULT_MVAPI_APP_NAME = "MVAPI";
	
	public static final String MVSP_BOD              = "[MVSP000]";
	public static final String MVSP_BOD_ESCAPED      = "[MVSP500]";
	public static final String MVSP_EOD              = "[MVSP001]";
	public static final String MVSP_ERR              = "[MVSP999]";
	public static final String MVSP_CMD              = "[MVSP010]";

	
	// Commands supported
	public static final String MVSP_EXIT             = "EXIT";
	public static final String MVSP_LOGON_USER       = "LOGON";
	public static final String MVSP_LOGTO_ACCOUNT    = "LOGTO";
	public static final String MVSP_LOGTODIFF_ACCOUNT= "LOGTODIFF";
	public static final String MVSP_EXECUTE          = "EXECUTE";
	public static final String MVSP_QUERY			 = "AQLQUERY GRID";
	public static final String MVSP_CALL             = "CALL";
	public static final String MVSP_CALLC            = "CALLC";
	public static final String MVSP_CLEARSELECT      = "CLEARSELECT";
	public static final String MVSP_ROOT             = "ROOT";
	public static final String MVSP_KEY              = "KEY";
	public static final String MVSP_CLOSEROOT        = "CLOSEROOT";
	public static final String MVSP_CALLB            = "CALLB";
	public static final String MVSP_BLOCK_READ_START = "RS";
	public static final String MVSP_BLOCK_READ_END   = "RC";
	public static final String MVSP_FILEB            = "FILEB";
	public static final String MVSP_CONNECT			 = "CONNECTED TO";
	public static final String MVSP_WHO			     = "WHO";	
	
	
	// Returned from D3 when connected, but before user id is entered.
	public static final String D3_SERVER_CONNECT_RESPONSE = "Enter your user id";
	// Returned from mvBase when connected.
	public static final String MVBASE_SERVER_CONNECT_RESPONSE = "Welcome to the mvBase telnet server.";

	public static final String MVAPI_CONNECTION_TIMEOUT_DEFAULT_MILLISECONDS = "5000";
	    
    // Returned from UniVerse when connected.
	public static final String UV_SERVER_CONNECT_RESPONSE = "Welcome to the IBM UniVerse Telnet Server.";
	public static final String UV_SERVER_CONNECT_LOGGEDON_RESPONSE = "logged on:";
	public static final String UV_SERVER_CONNECT_ENTER_USER = "Enter user name:";
	public static final String UV_SERVER_CONNECT_ENTER_PASSWORD = "Enter password:";
	public static final String UV_SERVER_CONNECT_ACCOUNT = "Account name or path";
	public static final String UV_SERVER_CONNECT_INVALID_USER = "Invalid domain/user/password";
	public static final String UNIVERSE = "UNIVERSE";

    
	public static final String API_VERSION_KEY="version";
	public static final String TRX_BEGIN="TRANSACTION BEGIN";
	public static final String TRX_COMMIT="TRANSACTION COMMIT";
	public static final String TRX_ROLLBACK="TRANSACTION ROLLBACK";
	public static final String TRX_STATUS="TRANSACTION STATUS";
	public static final String USERNAME="username";
	public static final String PASSWORD="password";
	public static final String ACCOUNT="account";
	public static final String ACCOUNT_PASSWORD="accountPassword";
	public static final String USE_SSL_CONNECT = "sslConnect";
	public static final String USE_MCP_CONVERSION = "USE-MCP-CONVERSION";
	public static final String USE_ENT_LIC = "licEnterprise";
	public static final String USE_LICENSE_TYPE = "licenseType";
	public static final String CONNECTION_OPTIONS = "connectionOptions";
	
	/**
	 * Milliseconds, so 3000 is three seconds.
	 */
	public static final int MVAPI_CLOSE_READ_RESPONSE_TIMEOUT = 3000; // a maximum of 3 seconds
	
	public static final String MVAPI_CONNECTION_TIMEOUT_PROPERTY =
		                 "MVAPI_CONNECTION_TIMEOUT";
	
	public static final int MVAPI_PING_TIMEOUT_DEFAULT_MILLISECONDS = 5000;
	public static final String MVAPI_PING_COMMAND = "TIME";
	public static final String MVSP_PING_COMMAND = "PING";
	public static final String MVSP_PING_RESPONSE = "PONG";

	/**
	 * These chars are fixed code points and are never re-derived from "mvsp-encoding". Under
	 * another charset they can differ from AM, VM, SVM and SB.
	 */
	public static final char ATTR_MARK = 0xfe;
	public static final char VAL_MARK  = 0xfd;
	public static final char SUBVAL_MARK = 0xfc;
	public static final char EOR_MARK  = 0xfb;

	// Used for network transmission, to distinguish line ending from DLE ending.
	public static final byte LF = 10;
	public static final byte CR = 13;

	// Sequences starting with DLE to be used on the network to "escape"
	// a sequence we do not wand to be treated as a newline. 
	public static final byte[] ESC_LF_SEQ  = { 0x10, LF};
	public static final byte[] ESC_CR_SEQ  = { 0x10, CR};
	/**
	 * A literal DLE is sent doubled, so it is not read as the start of an escape sequence.
	 */
	public static final byte[] ESC_DLE_SEQ = { 0x10, 0x10 };

	public static final int DEFAULT_COORD = -1;
	public static final String EMPTY_STR = "";
	// Current possible values for USE_LICENSE_TYPE.
	public enum LicenseType {
		USER ("User"),
		ENTERPRISE ("Enterprise"),
		CONNECTPOOL ("ConnectPool");

	 private final String  m_licenseStringId;
	 public final String getValue() { return m_licenseStringId; }
	    private LicenseType(String licenseStringId) {
	    	m_licenseStringId = licenseStringId;
	    }
	};
	    
	// Current commands to be sent to the server.
	public enum MVSPServerCommand {
		SET_TIMEOUT("1");
		
		private String m_command;
		private MVSPServerCommand(String command) {
			m_command = command;
		}
		public String getCommand() {
			return m_command;
		}
		/**
		 * Linear scan over the constants. Returns null when no command code matches, including for
		 * a null argument.
		 */
		public static MVSPServerCommand get(String command) {
			MVSPServerCommand rc = null;
			for (MVSPServerCommand c : MVSPServerCommand.values()) {
				if(c.getCommand().equals(command)) {
					rc = c;
					break;
				}
			}
			return rc;
		}
	};	
	
	/**
	 * Only the first character is checked, and an empty string throws. SB and DLE are never
	 * registered, so they give false. If the static block failed, every input gives false.
	 */
	public static boolean isSystemDelimiter(String delim) {
		return SYSTEM_DELIMITERS.containsKey(delim.charAt(0));
	}

	/**
	 * Ranks are SM 255 > AM 254 > VM 253 > SVM 252. An unranked a returns -1 before b is looked
	 * at, so two unranked chars give -1 in both orders.
	 */
	public static int compareSystemDelimiter(char a, char b) {
		Integer ia = SYSTEM_DELIMITERS.get(a);
		Integer ib = SYSTEM_DELIMITERS.get(b);
		if (ia == null)
			return -1;
		if (ib == null)
			return 1;
		return ia.compareTo(ib);
	}

	public static int compareSystemDelimiter(String a, String b) {
		return compareSystemDelimiter(a.charAt(0), b.charAt(0));
	}
	
	/**
	 * Must stay above the static block: static initializers run in textual order. Declared below,
	 * the puts would hit null.
	 */
	private static final HashMap<Character, Integer> SYSTEM_DELIMITERS = new HashMap<Character, Integer>();
		
	public static final String MSG_ACCOUNT_MAINT_INVALID_ACCOUNT = "accountmaint.invalidaccount";
	public static final String MSG_ACCOUNT_MAINT_ENABLED = "accountmaint.alreadyenabled";
	public static final String MSG_ACCOUNT_MAINT_DISABLED = "accountmaint.alreadydisabled";
	public static final String MSG_ACCOUNT_MAINT_OPEN = "accountmaint.openfailed";
	public static final String MSG_ACCOUNT_MAINT_ERROR = "accountmaint.error";

	public static final List<String> EMPTY_STR_LST = new ArrayList<String>();
	public static final Properties API_PROPERTIES = new Properties();
	
	static {
		// An empty list that may be returned for a NULL select list.
		EMPTY_STR_LST.add("");
	    // A missing mvapi.properties (a null URL) only leaves the properties empty, and an unknown
	    // encoding name keeps the initial delimiters. Either failure is logged, and the delimiter
	    // ranks are set in both cases.
	    try {
	    	InputStream is = null;
	        URL fileURL = MVConstants.class.getResource("mvapi.properties");
	        URLConnection connection = fileURL.openConnection();
	        try {
	        	// Assigned inside the call so that the finally block can close the stream once it
	        	// has been opened.
	        	API_PROPERTIES.load(is = connection.getInputStream());
	        } finally {
	        	if (is != null) is.close();
	        }
	    } catch (Exception e) {
	    	Log.error("mvapi.properties not loaded: " + e);
	    }
	    try {
	        // Load mvsp delimiters.
			String encoding = System.getProperty("mvsp-encoding", "ISO-8859-1");
			// The byte order matters. Positions 0 to 5 become SM, AM, VM, SVM, SB and DLE below.
			byte[] bytes = { (byte) 0xff, (byte) 0xfe, (byte) 0xfd, (byte) 0xfc, (byte) 0xfb,
					0x10};
			String sp = new String(bytes, encoding);
			SM = sp.substring(0, 1);
			AM = sp.substring(1, 2);
			VM = sp.substring(2, 3);
			SVM = sp.substring(3, 4);
			SB = sp.substring(4, 5);
			DLE = sp.substring(5, 6);
	    } catch (Exception e) {
	    	Log.error("mvsp-encoding not supported, the delimiters stay ISO-8859-1: " + e);
	    }
		SYSTEM_DELIMITERS.put(SM.charAt(0), 255);
		SYSTEM_DELIMITERS.put(AM.charAt(0), 254);
		SYSTEM_DELIMITERS.put(VM.charAt(0), 253);
		SYSTEM_DELIMITERS.put(SVM.charAt(0), 252);
	}
	
	
}
