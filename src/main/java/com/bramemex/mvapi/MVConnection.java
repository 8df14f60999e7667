package com.bramemex.mvapi;

import com.bramemex.mvapi.MVConstants.LicenseType;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.connector.MVConnectorManager;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.Properties;

/**
 * Thin wrapper over an MVConnector chosen by URL. Nearly every operation checks that a connector
 * exists and then passes the call straight through. The fields hold the parsed URL parts, the
 * properties that connect() reads, and two state flags.
 */
public class MVConnection extends AbstractConnection {
	// This flag mirrors the result of the last connect.
	private boolean m_isAlive;

	// The URL describing the connection
	private String m_url;

	private String m_vendor;
	private String m_host;
	private int m_port;

	private Properties m_props;
	// The License type to connect with
	private LicenseType m_licenseType;

	/**
	 * Null until connect() runs. close() leaves the reference in place.
	 */
	private MVConnector m_MVConnector;

	private boolean m_isConnected;

	/**
	 * Set only by connect(). Before that it is 0.
	 */
	private int m_defaultTimeout;

	/**
	 * Create an unconnected, empty connection.
	 */
	public MVConnection() {
		// No URL parsing and no connector. Delegating methods throw the not-connected error (1001)
		// until a connector exists.
		m_url = "";
		m_props = null;
		m_MVConnector = null;
		m_isConnected = false;
		m_isAlive = false;
	}

	/**
	 * Create a connection.
	 * 
	 * @param url
	 * @param props
	 * @throws MVException
	 */
	public MVConnection(String url, Properties props) throws MVException {
		m_url = url;
		m_props = props;
		m_MVConnector = null;
		m_isConnected = false;
// Placeholder until connect() resolves the license from the properties.
m_licenseType = LicenseType.USER;
		parseURL( m_url );
		
		// Initialize the connection only when required.
		boolean deferConnect = Boolean.parseBoolean( m_props.getProperty("deferredConnect", "false"));
		if( deferConnect ) {
			// Defer connection until connect is explicitly called.
			return;
		}
		connect();
	}
	/**
	 * Connection builder from individual connection parameters.
	 *
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @param account
	 * @param sslConnect
	 * @param enterpriseLicense - true if connecting with an enterprise license
	 * @throws MVException
	 */
	public MVConnection(String host, int port, String user, String password, String account,
			boolean sslConnect, boolean enterpriseLicense) throws MVException {
		// true maps to ENTERPRISE, false to USER. The license is then stored as a property and
		// resolved again in connect().
		this(host, port, user, password, account, sslConnect, (enterpriseLicense ? LicenseType.ENTERPRISE : LicenseType.USER));
	}

	/**
	 * Connection builder from individual connection parameters.
	 *
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @throws MVException
	 */
	public MVConnection(String host, int port, String user, String password) throws MVException {
		// Empty account, no SSL, USER license.
		this(host, port, user, password, "", false, LicenseType.USER);
	}

	/**
	 * Connection builder from individual connection parameters.
	 *
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @param sslConnect
	 * @param enterpriseLicense
	 * @throws MVException
	 */
	public MVConnection(String host, int port, String user, String password,
			boolean sslConnect, boolean enterpriseLicense) throws MVException {
		// Same as the full builder with an empty account.
		this(host, port, user, password, "", sslConnect, (enterpriseLicense ? LicenseType.ENTERPRISE : LicenseType.USER));
	}

	/**
	 * Connection builder from individual connection parameters.
	 *
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @param account
	 * @param sslConnect
	 * @param licenseType
	 * @throws MVException
	 */
	public MVConnection(String host, int port, String user, String password, String account,
			boolean sslConnect, LicenseType licenseType) throws MVException {
		// Vendor is fixed to d3 here. The URL is built so that parseURL() fills m_vendor, m_host
		// and m_port the same way as for a caller-supplied URL.
		m_url = "jdbc:mv:" + "d3:" + host + ":" + port;
		m_props = new Properties();
		// Properties rejects null values with NullPointerException, so user, password and account
		// must not be null.
		m_props.setProperty("username", user);
		m_props.setProperty("password", password);
		m_props.setProperty("account", account);
		m_props.setProperty( "sslConnect", Boolean.toString( sslConnect));
		// Stored as its string value, so connect() resolves it through the same lookup that
		// URL-based connections use.
		m_props.setProperty( "licenseType", licenseType.getValue());
		m_MVConnector = null;
		m_isConnected = false;
		parseURL( m_url );
		connect();
	}

	/**
	 * The connection factory.  Obtains a connector for the URL and opens the connection
	 * with the configured properties.
	 *
	 * @throws MVException
	 * @return true if the connection was opened
	 */
	public boolean connect() throws MVException {
		String user = m_props.getProperty("username");
		String password = m_props.getProperty("password");
		String account = m_props.getProperty("account");
		// Defaults: client application name "MVAPI", empty connection options.
		String clientAppName = m_props.getProperty("MVSP_CLIENT_APPNAME", "MVAPI");
		String connectOptions = m_props.getProperty("connectionOptions", "");
		// Boolean.valueOf returns false for a missing or non-"true" value, so the connection uses
		// SSL only when sslConnect is "true".
		boolean sslConnect = Boolean.valueOf(m_props.getProperty("sslConnect"));
		
		// Determine the license type to connect with.  If not provided, then select user.
		m_licenseType = LicenseType.USER;
		// License resolution order. A non-empty licenseType property wins and is matched
		// case-insensitively. Otherwise the licEnterprise flag selects ENTERPRISE, and anything
		// else falls back to USER. licEnterprise is ignored whenever licenseType is set.
		String licenseVal = m_props.getProperty("licenseType", "");
		if ( licenseVal.length() != 0)
		{
			// Case insensitive search for the License Type
			m_licenseType = null;
			for( LicenseType ltype : LicenseType.values()) {
				if( ltype.getValue().equalsIgnoreCase(licenseVal) ) {
					m_licenseType = ltype;
					break;
				}
			}
			if( m_licenseType == null) {
				// Each value gets a leading space, so the message reads "Valid values: A B C" for
				// values A, B and C.
				String str="";
				for( LicenseType ltype : LicenseType.values()) {
					str += " " + ltype.getValue();
				}
				throw new MVException("Illegal license type requested; Valid values:" + str );
			}
		} else 	if( Boolean.valueOf(m_props.getProperty("licEnterprise"))) {
			// Legacy flag selecting the enterprise license type.
			m_licenseType = LicenseType.ENTERPRISE;
		}
		
		// 5000 becomes the value that setSoTimeout() with no argument passes to the connector.
		m_defaultTimeout = Integer.parseInt(MVConstants.MVAPI_CONNECTION_TIMEOUT_DEFAULT_MILLISECONDS);
		// A connector is fetched from the manager on every connect(), so reset() and repeated
		// connect() calls replace m_MVConnector.
		m_MVConnector = MVConnectorManager.getConnector(m_url);
		
		// m_host and m_port come from parseURL(), which every constructor runs before connect().
		// Anything that changes m_url must parse it again before connecting.
		m_isConnected = m_MVConnector.openConnection(m_host, m_port, user, password, clientAppName, account, sslConnect, m_licenseType, connectOptions );
		// m_isAlive keeps the result of this open. close() clears only m_isConnected, so ping()
		// still depends on the last connect.
		m_isAlive = m_isConnected;
		return( m_isConnected);
	}

	/**
	 * Returns "" instead of throwing when no connector exists.
	 */
	public String getConnectionProperties() {
		String ret = "";
		if( m_MVConnector != null ) {
			ret = m_MVConnector.getConnectionProperties();
		}
		return( ret);
	}
	
	public boolean isConnectionPooled() {
		// True only for CONNECTPOOL. The constructors start at USER, and the no-argument
		// constructor leaves it null, so this is false until connect() resolves another type.
		return ( m_licenseType == LicenseType.CONNECTPOOL ? true : false);
	}

	/**
	 * Disconnects from the server and attempts to reconnect.
	 * @throws MVException 
	 *
	 */
	public boolean reset() throws MVException {
		// The current connector is closed before connect() replaces it with a new one from the
		// manager. If connect() throws, the field still refers to the closed connector.
		if( m_MVConnector != null ) {
		   m_MVConnector.closeConnection();
		}
		return( connect() );
	}

	/**
	 * Closes the connection to the server
	 *
	 */
	@Override
	public void close() throws MVException {
		// Cleared before closing, so isClosed() reports true even if closeConnection() throws.
		m_isConnected = false;
		
		if( m_MVConnector != null ) {
			m_MVConnector.closeConnection();
		}
	}
	
	/**
	 * Same as close().
	 */
	public void closeConnection() throws MVException {
		close();
	}
	
	/**
	 * Insert key at field/value/sub-value position into the
	 * (TAB SM VM delimited) string
	 *
	 * @param data of SM VM delimited string
	 * @param field position to insert data at
	 * @param value  position to insert key at
	 * @param subValue position to insert key at
	 * @param key  string to insert
	 * @return updated string with the key inserted in position
	 */
	public String insert(String data, int field, int value, int subValue, String key) throws  MVException  {
		assertConnection();
		return( m_MVConnector.insert(data, field, value, subValue, key));
	}
	/**
	 * Insert key at field/value position into the
	 * (TAB SM VM delimited) string
	 *
	 * @param data of SM VM delimited string
	 * @param field position to insert data at
	 * @param value  position to insert key at
	 * @param key  string to insert
	 * @return updated string with the key inserted in position
	 */
	public String insert(String data, int field, int value, String key) throws  MVException {
		assertConnection();
		return( m_MVConnector.insert(data, field, value, key));
	}

	/**
	 * Insert key at field position into the
	 * (TAB SM VM delimited) string
	 *
	 * @param data of SM VM delimited string
	 * @param field position to insert data at
	 * @param key  string to insert
	 * @return updated string with the key inserted in position
	 */
	public String insert(String data, int field, String key) throws  MVException {
		assertConnection();
		return ( m_MVConnector.insert(data, field, key));
	}

	/**
	 *
	 * Replaces key at field/value/sub-value position into the
	 * (TAB SM VM delimited) string
	 *
	 * @param data of SM VM delimited string
	 * @param field position to replace data at
	 * @param value  position to replace key at
	 * @param subValue position to replace key at
	 * @param key  string to replace
	 * @return updated string with the key replaced in position
	 *
	 */
	public String replace(String data, int field, int value, int subValue, String key) throws  MVException {
		assertConnection();
		return( m_MVConnector.replace(data, field, value, subValue, key));
	}

	/**
	 *
	 * Replaces key at field/value position into the
	 * (TAB SM VM delimited) string
	 *
	 * @param data of SM VM delimited string
	 * @param field position to replace data at
	 * @param value  position to replace key at
	 * @param key  string to replace
	 * @return updated string with the key replaced in position
	 *
	 */
	public String replace(String data, int field, int value, String key) throws  MVException {
		assertConnection();
		return( m_MVConnector.replace(data, field, value, key));
	}

	/**
	 *
	 * Replaces key at field position into the
	 * (SM VM delimited) string
	 *
	 * @param data of SM VM delimited string
	 * @param field position to replace data at
	 * @param key  string to replace
	 * @return updated string with the key replaced in position
	 */
	public String replace(String data, int field, String key) throws  MVException {
		assertConnection();
		return( m_MVConnector.replace(data, field,  key));
	}

	@Override
	public boolean isClosed() throws MVException {
		// True before any connect, after close(), and after an open that returned false.
		return !m_isConnected;
	}

	/*
	 * (non-Javadoc)
	 * @see com.bramemex.mvapi.AbstractConnection#createStatement()
	 */
	@Override
	public MVStatement createStatement() throws MVException {
		// The statement is bound to this connection object, not to the current connector.
		return new MVStatement(this);
	}

	/* Parse the URL into its various components. */
	private void parseURL(String dbUrl) throws MVException {
		// Expected form is jdbc:mv:<vendor>:<host>:<port>. Splitting on ':' means the host must
		// not contain a colon. Parts after the port are ignored. A missing part or a non-numeric
		// port is rethrown as MVException code 1000.
		String[] components = dbUrl.split(":");
		try {
			// jdbc:mv:<vendor>:<host>:<port>
			// jdbc:mv:d3:192.168.0.1:8888
			m_vendor = components[2];
			m_host = components[3];
			m_port = Integer.parseInt(components[4]);
		} catch (Exception e) {
			throw new MVException( e, Resources.getText("network.urlparseerror")+ " " + dbUrl, MVErrors.URL_PARSE_ERROR);
		}
	}

	/**
	 * returns if connection is currently open
	 *
	 * @return true if connection is open
	 */
	public boolean isConnected() {
		return m_isConnected;
	}

	/**
	 *  Logs to the given account.
	 * 
	 * @param account Account to log to
	 * @param accountPwd Password of the account
	 * @throws MVException 
	 * @throws UnsupportedOperationException
	 */
	public void logTo(String account, String accountPwd) throws MVException {
		assertConnection();
		m_MVConnector.logTo( account, accountPwd);
	}

	/**
	 * Logs to the given account
	 * 
	 * @param account Account to log to
	 * @param accountPwd Password of the account
	 * @param noDiff True to log to the account without LOGTODIFF, even when the account asks for it.
	 * @throws MVException 
	 * @throws UnsupportedOperationException
	 */
	public void logTo(String account, String accountPwd, boolean noDiff) throws MVException {
		assertConnection();
		m_MVConnector.logTo( account, accountPwd, noDiff);
	}

	/**
    	Returns account user is logged into
	 * @throws MVException
	  */
	public String getCurrentAccount() throws MVException {
		assertConnection();
		return (m_MVConnector.getCurrentAccount() );
	}

	/**
     	Returns account from server, with UID and PWD
	 * @throws MVException
     	 */
	 
	public String getCurrentAccountPwd() throws MVException {
		assertConnection();
		return ( m_MVConnector.getCurrentAccountPwd() );
	}

	/**
     	Clears select (query) results, if present
	 * @throws MVException
	 */
	public void clearSelect() throws MVException {
		assertConnection();
		m_MVConnector.clearSelect();
	}

	/**
     	Calls a given subroutine 
     	Passes a required argument list string
     	Returns any updated argument list
	 *
	 * @param routineName 	the name of the routine to call (on server), optionally including catalog/account name (i.e. ACCOUNT,ROUTINE)
      	 @param args 			the name of string containing args, with first arg containing
    *                 		value of initial string (before updates)
      	 @return the subroutine arguments, in a single string
	 * @throws MVException
	 */
	 
	public String call(String routineName, String args) throws MVException {
		assertConnection();
		return m_MVConnector.call(routineName,args);
	}

	/**
	 * Calls a given subroutine
	 *
	 * @param routineName	the name of the routine to call (on server), optionally including catalog/account name (i.e. ACCOUNT,ROUTINE)
	 * @param args			the name of list of argument list, with first arg containing
	 *                 		value of initial string (before updates)
	 * @return the subroutine arguments, in a single string
	 * @throws MVException
	 */
	 
	public String call(String routineName, List<String> args) throws MVException {
		assertConnection();
		return m_MVConnector.call( routineName,args);
	}

	/**
	 * Runs a given command on the server
	 *
	 * @param command the name of the command
	 * @throws MVException
	 * @throws UnsupportedOperationException
	 */
	public void execute(String command) throws MVException {
		// An empty account runs the command on the current account.
		this.execute( command, "");
	}

	/**
	 * Execute command on given account. If account is
	 * blank, command is run on current account
	 * @param command
	 * @param account
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 */
	public void execute(String command, String account) throws MVException {
		assertConnection();
		m_MVConnector.execute(command, account);

	}

	/**
	 * Get data returned from the EXECUTE command
	 * @return return value from EXECUTE command
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	 
	public String getExecuteReturning() throws MVException {
		assertConnection();
		return ( m_MVConnector.getExecuteReturning());
	}

	/**
	 * Gets the results of $CAPTURING
	 * @return results
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String getExecuteCapturing() throws MVException {
		assertConnection();
		return ( m_MVConnector.getExecuteCapturing());
	}

	/**
	 *  return MVResultSet with results of query, based on
	 *  results of SELECT query
	 * @param query
	 * @return results
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public MVResultSet executeQuery(String query) throws MVException {
		assertConnection();
		return( m_MVConnector.query(query) );
	}

	public MVConnector getConnector() {
		return( m_MVConnector );
	}

	/**
	 * Returns "" when no connector exists, without the not-connected error.
	 */
	public String getServerVersion() {
		String version="";
		if( m_MVConnector != null ) {
			version = m_MVConnector.getServerVersion();
		}
		return( version );
	}

	/**
	 * Sets the rule module on remote server.
	 * Rule module is provided as path/fileName.ext,
	 * with quotes required if spaces are used.
	 *
	 * @param ruleModuleName
	 * @throws MVException 
	 * @throws UnsupportedOperationException
	 */
	 
	public void setRuleModule(String ruleModuleName) throws MVException {
		assertConnection();
		m_MVConnector.setRuleModule( ruleModuleName);
	}

	/**
	 * returns set rule module.
	 * @return
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String getRuleModule() throws MVException {
		assertConnection();
		return( m_MVConnector.getRuleModule() );
	}

	/*
	 * Invokes a TCL/PCL command on the server, passed in the format
	 * 'CALL,ITEM1,ITEM2,ITEM3...', and returns the result.
	 */
	 
	public String mvCall(String command) throws MVException {
		assertConnection();
		return (m_MVConnector.mvCall( command ));
	}

	/**
	 * calls server and returns data at field/form/valueof position
	 * @param data
	 * @param field
	 * @return value returned at field position
	 * @throws MVException
	 */
	public String extract(String data, int field) throws MVException {
		assertConnection();
		return( m_MVConnector.extract(data, field));
	}

	/**
	 * calls server and returns data at field/form/valueof position
	 * @param data
	 * @param field
	 * @param value
	 * @return value returned at field position
	 * @throws MVException
	 */
	public String extract(String data, int field, int value) throws MVException {
		assertConnection();
		return ( m_MVConnector.extract(data, field, value));
	}

	/**
	 * calls server and returns data at field/form/valueof position
	 * @param data
	 * @param field
	 * @param value
	 * @param subValue
	 * @return value returned at field position
	 * @throws MVException
	 */
	public String extract(String data, int field, int value, int subValue) throws MVException {
		assertConnection();
		return( m_MVConnector.extract(data, field, value, subValue));
	}

	/**
	 * returns data at occurance position specified
	 * @param str
	 * @param delimiter
	 * @param occurance
	 * @return
	 * @throws MVException 
	 */
	 
	public String field(String str, String delimiter, int occurance) throws MVException{
		assertConnection();
		return( m_MVConnector.field( str, delimiter, occurance));
	}

	/**
	 * deletes data at field/form/value
	 * @param data
	 * @param field
	 * @return data with field deleted
	 * @throws MVException
	 */
	public String delete(String data, int field) throws MVException {
		assertConnection();
		return( m_MVConnector.delete(data, field));
	}

	/**
	 * deletes data at field/form/value
	 * @param data
	 * @param field
	 * @param value
	 * @return data with value deleted
	 * @throws MVException
	 */
	public String delete(String data, int field, int value) throws MVException {
		assertConnection();
		return ( m_MVConnector.delete( data, field, value));
	}

	/**
	 * deletes data at field/form/value/subValue
	 * @param data
	 * @param field
	 * @param value
	 * @param subValue
	 * @return data with sub-value deleted
	 * @throws MVException
	 */
	public String delete(String data, int field, int value, int subValue) throws MVException {
		assertConnection();
		return( m_MVConnector.delete(data, field, value, subValue));
	}

	/**
	 * return occurrence count for a delimiter,
	 * used to count fields, vm, svm, on gived record
	 * @param data
	 * @param delim
	 * @return count of occurance of the delimiter
	 * @throws MVException
	 */
	public int count(String data, char delim) throws MVException {
		assertConnection();
		return( m_MVConnector.count(data, delim));
	}

	/**
	 * returns the occurrence count of a delimiter,
	 * used to count fields, vm, svm, on gived record
	 *
	 * @param data
	 * @param delim
	 * @return count of occurance of the delimiter
	 * @throws MVException
	 */
	public int dCount(String data, char delim) throws MVException {
		assertConnection();
		return( m_MVConnector.dCount(data, delim));
	}

	/**
	 * replaces pattern strings with new strings
	 * @param data
	 * @param oldPattern
	 * @param newPattern
	 * @return string containing new pattern
	 * @throws MVException
	 */
	public String swap(String data, String oldPattern, String newPattern) throws MVException {
		assertConnection();
		return( m_MVConnector.swap(data, oldPattern, newPattern));
	}

	/**
	 * returns last io operation status code
	 * @return last io operation status code
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	public int getFileStatusCode() throws MVException {
		assertConnection();
		return( m_MVConnector.getFileStatusCode());
	}

	/**
	 * returns last io operation end of list (EOL) flag
	 * @return last io operation end of list flag
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	public boolean getEol() throws MVException {
		assertConnection();
		return( m_MVConnector.getEol());
	}

	/**
	 * returns last io operation status message
	 * @return last io operation status message
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	public String getFileStatusMessage() throws MVException {
		assertConnection();
		return( m_MVConnector.getFileStatusMessage());
	}

	/**
	 * releases cache for file in the cache
	 * @param fileName
	 * @return boolean, true if cache release successful
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public boolean fileCacheRelease(String fileName) throws MVException {
		assertConnection();
		return( m_MVConnector.fileCacheRelease( fileName ));
	}

	/**
	 * read item from specified file, at record ID passed
	 * @param fileName
	 * @param recordID
	 * @return returns data read from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	public String fileRead(String fileName, String recordID) throws MVException {
		assertConnection();
		return( m_MVConnector.fileRead( fileName, recordID));
	}

	/**
	 * reads item from specified file, using update lock, at record ID passed
	 * @param fileName
	 * @param recordID
	 * @return returns data read from server
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileReadU(String fileName, String recordID) throws MVException {
		assertConnection();
		return( m_MVConnector.fileReadU( fileName, recordID));
	}

	/**
	 * reads item from specified file, at record ID passed
	 * @param fileName
	 * @param recordID
	 * @param pos is the start position to read data. contiguous character position, not field, value, etc.
	 * @return returns data read from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileReadV(String fileName, String recordID, int pos) throws MVException {
		assertConnection();
		return( m_MVConnector.fileReadV( fileName, recordID, pos));
	}

	/**
	 * reads item from specified file, using update lock, at record ID passed
	 * @param fileName
	 * @param recordID
	 * @param pos is the start position to read data. contiguous character position, not field, value, etc.
	 * @return returns data read from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileReadVU(String fileName, String recordID, int pos) throws MVException {
		assertConnection();
		return( m_MVConnector.fileReadVU( fileName, recordID, pos));
	}

	/**
	 * deletes item matching the specified record ID in a given file
	 * @param fileName
	 * @param recordID
	 * @return result returned from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileDelete(String fileName, String recordID) throws MVException {
		assertConnection();
		return( m_MVConnector.fileDelete( fileName, recordID));
	}

	/**
	 * releases any restrictions on specified row
	 * @param fileName
	 * @param recordID
	 * @return result returned from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileRelease(String fileName, String recordID) throws MVException {
		assertConnection();
		return( m_MVConnector.fileRelease( fileName, recordID));
	}

	/**
	 * Writes data to specified row
	 * @param fileName
	 * @param recordID
	 * @param data
	 * @return result returned from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileWrite(String fileName, String recordID, String data) throws MVException {
		assertConnection();
		return( m_MVConnector.fileWrite( fileName, recordID, data));
	}

	/**
	 * writes data to specified row, using update lock
	 * @param fileName
	 * @param recordID
	 * @param data
	 * @return result returned from server
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	
	public String fileWriteU(String fileName, String recordID, String data) throws MVException {
		assertConnection();
		return( m_MVConnector.fileWriteU( fileName, recordID, data));
	}

	/**
     	  Writes at specific position on specified row.
	 * 
	 * @param fileName File name to open
	 * @param recordID ID of record to write
	 * @param data Data to pass
	 * @param dataPosition Position in data to write at
	 * @return
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	 
	public String fileWriteV(String fileName, String recordID, String data, int dataPosition) throws MVException {
		assertConnection();
		return( m_MVConnector.fileWriteV( fileName, recordID, data, dataPosition));
	}

	/**
     	  Writes at specific position on specified row, using update lock.
	 * 
	 * @param fileName File name to open
	 * @param recordID ID of record to write
	 * @param data Data to pass
	 * @param dataPosition Position in data to write at
	 * @return
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	 
	public String fileWriteVU(String fileName, String recordID, String data, int dataPosition) throws MVException {
		assertConnection();
		return( m_MVConnector.fileWriteVU( fileName, recordID, data, dataPosition));
	}
	
	public boolean fileSelect(String fileName) throws MVException {
		assertConnection();
		return( m_MVConnector.fileSelect( fileName));
	}

	/**
	 * reads records in via active fileSelect
	 * @return the record's data
	 * @throws MVException 
	 * @throws UnsupportedOperationException 	 
	 */
	 
	public String fileReadNext() throws MVException {
		assertConnection();
		return( m_MVConnector.fileReadNext());
	}

	public String getServerPort() throws MVException {
		assertConnection();
		return ( m_MVConnector.getServerPort());
	}

	public String getServerEnvironment() throws MVException {
		assertConnection();
		return ( m_MVConnector.getServerEnvironment());
	}

	public String getServerPlatform() throws MVException {
		assertConnection();
		return( m_MVConnector.getServerPlatform());
	}

	public boolean ping() throws MVException {
		assertConnection();
		
		// Beyond the connector check, ping also requires that the last connect succeeded. Code
		// 1008 distinguishes this case from the missing-connector error (1001).
		if( !m_isAlive) {
			throw new MVException( Resources.getText("execute.not.connected"), MVErrors.SOCKET_IO_ERROR);
		}
		return( m_MVConnector.ping());
	}

	// Make sure a connector exists.
	private void assertConnection() throws MVException{
		if( m_MVConnector == null) {
			throw new MVException( Resources.getText("execute.not.connected"), MVErrors.NOT_CONNECTED);
		}
		
	}

	/**
	 * Creates an MVSubroutine object for the supplied subroutine name and argument count
	 * 
	 * @param subName Name of the subroutine in the Server
	 * @param nArgs Number of arguments the subroutine takes
	 * @return MVSubroutine object
	 */
	public MVSubroutine mvSub( String subName, int nArgs) {
		// No connection check here. The subroutine receives m_MVConnector as it is, which is null
		// before connect().
		return( new MVSubroutine( m_MVConnector, subName, nArgs));
	}

	/**
	 * Creates an MVSubroutine object for the supplied subroutine name and zero arguments
	 * 
	 * @param subName Name of the subroutine in the Server
	 *
	 * @return MVSubroutine object
	 */
	public MVSubroutine mvSub( String subName) {
		// Zero declared arguments.
		return( new MVSubroutine( m_MVConnector, subName, 0));
	}

	public boolean isFileExistCmdSupported() throws MVException {
		assertConnection();
		return ( m_MVConnector.isFileExistCmdSupported());
	}

	public boolean isQueryKeywordsSupported() throws MVException  {
		assertConnection();
		return( m_MVConnector.isQueryKeywordsSupported());
	}

	public boolean isLogtoDiffSupported() throws MVException {
		assertConnection();
		return( m_MVConnector.isLogtoDiffSupported());
	}

	public String MVSPClientVersion() throws MVException {
		assertConnection();
		return( m_MVConnector.MVSPClientVersion());
	}

	public boolean transactionBegin() throws MVException {
		assertConnection();
		return( m_MVConnector.transactionBegin());
	}

	
	public boolean transactionCommit() throws MVException {
		assertConnection();
		return( m_MVConnector.transactionCommit());
	}

	
	public boolean transactionRollback() throws MVException {
		assertConnection();
		return( m_MVConnector.transactionRollback());
	}

	
	public boolean transactionStatus() throws MVException {
		assertConnection();
		return( m_MVConnector.transactionStatus());
	}

	/**
	 * Unlike most methods, readFromServer, writeToServer, isConnectionPoolingSupported, the
	 * logonUser overloads, setSoTimeout and clearInput do not call assertConnection(). Before
	 * connect() they dereference a null connector.
	 */
	public String readFromServer(boolean useAvailable, boolean connectMode) throws MVException {
		return( m_MVConnector.readFromServer( useAvailable, connectMode));
	}

	public void writeToServer(String str) throws IOException {
		m_MVConnector.writeToServer( str);
	}

	public final boolean isConnectionPoolingSupported()  {
		return( m_MVConnector.isConnectionPoolingSupported());
	}

	/**
	 * Uses the stored credentials with the same name and option defaults as connect().
	 */
	public boolean logonUser() throws MVException {
		return (m_MVConnector.logonUser( 
				m_props.getProperty("username"), m_props.getProperty("password"), 
				m_props.getProperty("MVSP_CLIENT_APPNAME", "MVAPI"), m_props.getProperty("connectionOptions", "")));
	}	
	
	/**
	 * Overrides only the credentials. Application name and options still come from the properties
	 * with connect()'s defaults.
	 */
	public boolean logonUser(String user, String password) throws MVException  {
		return (m_MVConnector.logonUser( user, password,
				m_props.getProperty("MVSP_CLIENT_APPNAME", "MVAPI"), m_props.getProperty("connectionOptions", "")));
	}
	
	public boolean logonUser(String user, String password, String appname, String connectOption) throws MVException {
		return( m_MVConnector.logonUser( user, password, appname, connectOption) );
	}

	/**
	 * Sets the default timeout
	 */
	public void setSoTimeout() throws SocketException {
		// Uses the value set by connect(). Before connect() this is 0.
		setSoTimeout(m_defaultTimeout);
	}

	/**
	 * Sets a specific timeout value
	 * @param timeOut
	 */
	public void setSoTimeout(int timeOut) throws SocketException {
		m_MVConnector.setSoTimeout( timeOut);
	}
	
	public void clearInput() {
		m_MVConnector.clearInput();
	}
	
}
