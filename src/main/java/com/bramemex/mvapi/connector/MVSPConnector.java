/*
 * Speaks a line-based protocol to a multivalue database server over a plain or TLS socket.
 * openConnection negotiates an optional client id, reads the greeting, turns the server version
 * into feature flags and logs on. After that, logTo, execute, query, call, the file commands and
 * transactions send commands and pass each reply through strip, which cuts the payload out of its
 * [MVSP...] markers. All of these share one socket, one reusable byte buffer and the stream flag.
 * A stream opened by openStream must therefore be drained with next, or closeStream reconnects
 * before the next command. The remaining methods edit mark-delimited dynamic array strings
 * locally, without the server.
 */
package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.log.Log;
import com.bramemex.mvapi.utility.MVDynArray;
import com.bramemex.mvapi.utility.MVString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * MVSPConnector class
 */
public class MVSPConnector implements MVConnector {

    private String                m_hostName;                     // host name
    private int                   m_port;                         // port number
    private String                m_user;                         // user name
    private String                m_userPwd;                      // user's password
    private String                m_clientId;                     // client id (default = MVAPI)
    private String                m_clientConnectionOptions;      // client connection options for the LOGON command
    /**
     * Public and replaced on every openConnection; doCloseConnection sets it to null after closing
     * it.
     */
    public Socket                        m_socket                 = null;        // socket corresponding to this connection.

    private InputStreamReader     m_inputStreamReader             = null;

    /**
     * Wraps a BufferedOutputStream in MVString.ENCODING, so nothing reaches the server until a
     * flush; writeToServer and the block-send paths flush after each write.
     */
    private OutputStreamWriter    m_outputStreamWriter            = null;

    /**
     * Set from logonUser's result in openConnection and cleared in the finally of
     * doCloseConnection; the command methods throw NOT_CONNECTED while it is false.
     */
    private boolean               m_isConnected                   = false;
    /**
     * Greeting text from MVSP VERSION onward, kept whole; getConnectionProperties hands out its
     * third field.
     */
    private String                m_connectionProperties;
    private String                m_serverVersion;                // server version
    /**
     * Numeric parts of m_serverVersion, parsed in setConnectionProperties and compared in
     * setSupportedFeatures.
     */
    private int                   m_versionMajor;
    private int                   m_versionMinor;
    private int                   m_versionPatch;
    /**
     * Words four and six of the greeting's second field, plus its whole third field, as split in
     * setConnectionProperties.
     */
    private String                m_serverPort;
    private String                m_serverPlatform;
    private String                m_serverEnvironment;

    /**
     * Field 1 and the remainder of the last EXECUTE reply, as split in execute.
     */
    private String                m_returning;
    private String                m_capturing;

    /**
     * Sent as the middle field of every AQLQUERY command; empty until setQueryOptions is called.
     */
    private String                m_queryOptions;

    /**
     * Size of both socket buffers and of the first m_buffer; next swaps in a larger array when an
     * item exceeds it.
     */
    private static final int      READ_BUFFER_SIZE                = 64 * 1024;
    /**
     * A stream item starts with one byte giving how many length digits follow it.
     */
    private static final int      HEADER_SIZE                     = 1;
    private static final int      ERROR_BUFFER_READ_SIZE          = 4 * 1024; // Arbitrary size to file read error messages
    /**
     * logonUser counts any reply containing this text as a successful logon.
     */
    private static final String   MVSP_LOGON_USER_RESPONSE        = "LOGON OK";

    /**
     * Collects one reply up to its [MVSP001] marker and is emptied at the start of every read.
     */
    private StringBuilder         m_readBuffer                    = new StringBuilder();
    /**
     * Holds bytes consumed during client id negotiation; the next connect-mode read takes them
     * first and then empties it.
     */
    private StringBuilder         m_readAheadBuffer               = new StringBuilder();
    private StringBuilder         m_writeBuffer                   = new StringBuilder();

    /**
     * Remembered only after a confirmed logTo, so resetConnection can return to the same account.
     */
    private String                m_currentAccount                = ""; // the current account
    private String                m_currentAccountPwd             = ""; // the current account password

    /**
     * Shared by every socket read, the stream item reader and getResult, so its contents are valid
     * only until the next read.
     */
    private byte[]                m_buffer                        = new byte[READ_BUFFER_SIZE];
    private BufferedInputStream   m_inputStream                   = null;
    /**
     * True from openStream until next reads the end-of-stream header; closeStream and
     * doCloseConnection check it because unread stream bytes would otherwise be taken as the next
     * reply.
     */
    private boolean               m_bStreamOpen                   = false;

    /**
     * Escape sequences for LF, CR and DLE, built once by escape the first time a message needs
     * escaping.
     */
    public String                        m_ESC_LF                 = null;
    public String                        m_ESC_CR                 = null;
    public String                        m_ESC_DLE                = null;

    /**
     * The feature flags start false and are only ever raised, by setSupportedFeatures once the
     * greeting has been parsed.
     */
    private boolean               m_isEscapeCharSupported         = false;        // supports the LF/CR/DLE escape sequences
    private boolean               m_isFileExistCmdSupported       = false;        // supports the FILEEXIST command
    private boolean               m_isReadVWriteVSupported        = false;        // supports the READV/WRITEV commands
    private boolean               m_isTransactionSupported        = false;        // supports the transaction command set
    private boolean               m_isQueryKeywordsSupported      = false;        // supports the QUERYKEYWORDS command
    private boolean               m_isLogtoDiffSupported          = false;        // supports the LOGTODIFF command
    private boolean               m_isBlockReadSupported          = false;        // supports processing of large packets in CALL and FILE e.g. "CALLB"
    /**
     * Arguments at least this many characters long use the CALLB or FILEB block protocol when the
     * server allows it; a negative value turns block sends off.
     */
    private int                   m_minBlockReadSize              = 1024;         // minimum size of the packet to use block read
    private boolean               m_isPingSupported               = false;        // supports the PING command

    private boolean               m_isSSL                         = false;        // open SSL connection
    private MVConstants.LicenseType m_licenseType                 = MVConstants.LicenseType.USER; // client license type (USER/ENTERPRISE/CONNECTPOOL)
    /**
     * The factory is created on the first SSL connect and reused by later reconnects;
     * MVSPTrustManager fills m_trustManager and m_X509Certificates.
     */
    private SSLContext            m_sslContext                    = null;
    private SSLSocketFactory      m_sslSocketFactory              = null;
    private X509Certificate[]     m_X509Certificates              = new X509Certificate[1];
    private X509TrustManager      m_trustManager                  = null;

    private boolean               m_isDebugging                   = false;

    /**
     * Client id bytes built by buildClientId for ENTERPRISE and CONNECTPOOL licences; only the
     * first m_netClientIdSize bytes are meaningful.
     */
    private byte[]                m_netClientId                   = null;
    private int                   m_netClientIdSize;
    private final int             NET_CLIENT_ID_BUFFER_SIZE       = 1024;
    /**
     * Milliseconds allowed for the server's client id request; read from the
     * mvsp-client-request-timeout property, where -1 selects the MVIPConstants default.
     */
    private int                   m_internalNegotiationTimeout;
    /**
     * Once setForceTimeout sets this, the read loop in readFromServer no longer runs.
     */
    private boolean               m_bTimeOut                      = false;
    /**
     * Set by strip when a reply was a server command packet, which makes readFromServer read the
     * next packet as the real answer.
     */
    private boolean               m_bRestart                      = false;
    /**
     * Last value given to setSoTimeout; a SET_TIMEOUT server command without seconds falls back to
     * it.
     */
    private int                   m_socketTimeout                 = 0;
    /**
     * Target of log; openConnection chooses it from MVAPI-LOGFILE, the platform log directory or
     * the temp directory.
     */
    private String                m_logFilePath                   = "";

    /**
     * Subroutine name that mvCall sends its argument to.
     */
    private String                m_ruleModule;                    // rule module name

    // file access read result code and error code
    private int                   m_fileResultCode                = 0;
    // file access end of list flag
    private boolean               m_fileEol                       = true;

    // file access error message
    private String                m_fileError                     = "";

    // platform line separator used by the log writer
    private String                m_newLine;

    /**
     * Command run by isConnectionPoolingSupported after it installs the MVSP-LIST item; the second
     * field of the captured output decides the result.
     */
    private static final String  GCPL                  = "MVSP-LIST MD 'MD' A0 CONV \"F;C8;(U7C)\" (IHCN";
    private static final String  MVSP_LIST_ID          = "MVSP-LIST";
    /**
     * Item body written to MD and read back, to confirm the write took effect before GCPL runs.
     */
    private static final String  MVSP_LIST             = "va" + MVConstants.AM + "aa" + MVConstants.VM + "57" + MVConstants.AM + "b";
    /**
     * Default log directories, used only when the chosen one exists; see openConnection.
     */
    private static final String  DEBUG_LOG_PATH_WIN    = "C:\\Program Files (x86)\\Rocket Software\\MVS\\server\\logs";
    private static final String  DEBUG_LOG_PATH_UX     = "/usr/local/BrameMex/mvs/server/logs";
    private static final String  DEBUG_LOG_FILE        = "mvapi.log";

    /**
     * Counts the 1 ms sleeps readStream makes while it waits for the rest of an item.
     */
    static public long  readms       = 0;
    static public long  timing_header_read_ms     = 0;
    static public long  timing_data_read_ms       = 0;
    static public long  timing_string_convert_ms  = 0;

    /**
     * Sets the same defaults as the field initializers; nothing touches the network until
     * openConnection.
     */
    public MVSPConnector() {
        super();
        m_hostName      = ""; // host name
        m_port          = -1; // port number
        m_socket        = null;
        m_inputStreamReader = null;
        m_outputStreamWriter = null;
        m_readBuffer      = new StringBuilder();
        m_readAheadBuffer = new StringBuilder();
        m_writeBuffer     = new StringBuilder();
        m_currentAccount    = ""; // the current account
        m_currentAccountPwd = ""; // the current account password
        m_queryOptions      = ""; // no query options until setQueryOptions

        m_buffer = new byte[READ_BUFFER_SIZE];
        m_inputStream = null;
        m_bStreamOpen   = false;

        m_ESC_LF        = null;
        m_ESC_CR        = null;
        m_ESC_DLE       = null;
        // at creation version flags are not set
        m_isEscapeCharSupported      = false;
        m_isFileExistCmdSupported    = false;
        m_isReadVWriteVSupported     = false;
        m_isTransactionSupported     = false;
        m_isQueryKeywordsSupported   = false;
        m_isLogtoDiffSupported       = false;
        m_isBlockReadSupported       = false;
        m_isPingSupported            = false;

        // start off normal USER type and without SSL
        m_isSSL         = false;
        m_licenseType   = MVConstants.LicenseType.USER;

        m_sslContext  = null;
        m_sslSocketFactory = null;
        m_X509Certificates = new X509Certificate[1];
        m_trustManager = null;

        m_netClientId = null;
        m_bTimeOut = false;
        m_bRestart = false;
        m_socketTimeout = 0;

        m_logFilePath = "";

        // create newline member once as platform specific constant
        m_newLine = System.getProperty( "line.separator", "\n" );
    }

    /**
     * Opens a connection to the specified host, port.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @return boolean true if OK; false if NOK.
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port, final String user, final String userPwd ) throws MVException {
        // Defaults are client id MVAPI, no logon options, a plain socket and the USER licence.
        return openConnection( hostName, port, user, userPwd, "MVAPI", "", false, MVConstants.LicenseType.USER, "" );
    }

    /**
     * Opens a connection to the specified host, port with a client ID.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @param clientId optional client ID, default = "MVAPI"
     * @param options optional client connection options for the LOGON command
     * @return boolean true if OK; false if NOK.
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port,
                                   final String user, final String userPwd,
                                   final String clientId, final String options ) throws MVException {
        return openConnection( hostName, port, user, userPwd, clientId, options, false, MVConstants.LicenseType.USER, "" );
    }

    /**
     * Opens a connection to the specified host, port with a client ID.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @param clientId optional client ID, default = "MVAPI"
     * @return boolean true if OK; false if NOK.
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port, final String user, final String userPwd, final String clientId ) throws MVException {
        return openConnection( hostName, port, user, userPwd, clientId, "", false, MVConstants.LicenseType.USER, "" );
    }

    /**
     * Opens a connection to the specified host, port using SSL and with a client ID.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @return boolean true if OK; false if NOK.
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port, final String user, final String userPwd, final boolean isSSL, final boolean enterprise ) throws MVException {
        // enterprise selects the ENTERPRISE licence, which makes openConnection build and send a
        // client id.
        return openConnection( hostName, port, user, userPwd, "MVAPI", "", isSSL, ( enterprise ? MVConstants.LicenseType.ENTERPRISE : MVConstants.LicenseType.USER ), "" );
    }

    /**
     * Opens a connection to the specified host, port using SSL and with a client ID.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @param clientId optional client ID, default = "MVAPI"
     * @return boolean true if OK; false if NOK.
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port, final String user, final String userPwd, final String clientId, final boolean isSSL, final boolean enterprise ) throws MVException {
        return openConnection( hostName, port, user, userPwd, clientId, "", isSSL, ( enterprise ? MVConstants.LicenseType.ENTERPRISE : MVConstants.LicenseType.USER ), "" );
    }

    /**
     * Opens a connection to the specified host, port with a client ID.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @param clientId optional client ID, default = "MVAPI"
     * @param options ignored, an empty string is passed on
     * @param isSSL open a SSL connection
     * @param enterprise use the ENTERPRISE license type instead of USER
     * @param extraOptions ignored
     * @return boolean true if OK; false if NOK.
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port,
                                   final String user, final String userPwd,
                                   final String clientId, final String options,
                                   final boolean isSSL, final boolean enterprise,
                                   final String extraOptions ) throws MVException {
        return openConnection( hostName, port, user, userPwd, clientId, "", isSSL, ( enterprise ? MVConstants.LicenseType.ENTERPRISE : MVConstants.LicenseType.USER ), "" );
    }

    /**
     * Opens a connection to the specified host, port with a client ID.
     *
     * @param hostName logon host name.
     * @param port port number.
     * @param user user name
     * @param userPwd user password (can be null if none)
     * @param clientId optional client ID, default = "MVAPI"
     * @param options unused
     * @param isSSL open a SSL connection
     * @param licenseType client license type
     * @param clientConnectionOptions optional client connection options for the LOGON command
     * @return true or false
     * @throws MVException
     */
    @Override
    public boolean openConnection( final String hostName, final int port,
                                   final String user, final String userPwd,
                                   final String clientId, final String options,
                                   final boolean isSSL, final MVConstants.LicenseType licenseType,
                                   final String clientConnectionOptions ) throws MVException {
        // Every detail is stored so resetConnection can reopen with exactly the same values.
        m_hostName                  = hostName;
        m_port                      = port;
        m_user                      = user;
        m_userPwd                   = userPwd;
        m_clientId                  = clientId;
        m_clientConnectionOptions   = clientConnectionOptions;
        m_isSSL                     = isSSL;
        m_licenseType               = licenseType;
        m_socket                    = null;

        m_inputStreamReader = null;
        m_outputStreamWriter = null;
        // check for debugging system parms
        m_isDebugging = Boolean.valueOf( System.getProperty( "MVAPI-DEBUG", "false" ) );

        // check for Log file path
        m_logFilePath = System.getProperty( "MVAPI-LOGFILE", "" );
        // Without MVAPI-LOGFILE, the log is mvapi.log in the platform directory when that
        // directory exists, otherwise in java.io.tmpdir.
        if ( m_logFilePath.length() == 0 ) {
            final String logPath = getLogPath();
            if ( new File( logPath ).exists() ) {
                m_logFilePath = logPath + File.separator + DEBUG_LOG_FILE;
            }
            else {
                m_logFilePath = System.getProperty( "java.io.tmpdir" ) + File.separator + DEBUG_LOG_FILE;
            }
        }
        // A non-numeric property value makes parseInt throw NumberFormatException, which leaves
        // openConnection before any socket is made.
        m_internalNegotiationTimeout = Integer.parseInt( System.getProperty( "mvsp-client-request-timeout", "-1" ) );
        if ( m_internalNegotiationTimeout == -1 ) {
            m_internalNegotiationTimeout = MVIPConstants.m_internalNegotiationTimeout;
        }
        final InetSocketAddress address;
        try {
            if ( m_isSSL ) {
                // The TLS context, factory and trust manager are built once per connector and
                // reused on every reconnect.
                if ( m_sslSocketFactory == null ) {
                    m_sslContext = SSLContext.getInstance( "TLS" );
                    m_sslContext.init( null, new TrustManager[] { ( new MVSPTrustManager() ) }, new SecureRandom() );
                    m_sslSocketFactory = m_sslContext.getSocketFactory();
                }
                // The SSL factory has already connected here, so the connect below is skipped for
                // SSL. The server's certificate must also name the host connected to.
                final SSLSocket sslSocket = (SSLSocket) m_sslSocketFactory.createSocket( m_hostName, m_port );
                final SSLParameters sslParameters = sslSocket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm( "HTTPS" );
                sslSocket.setSSLParameters( sslParameters );
                m_socket = sslSocket;
            }
            else {
                // A plain socket is created unconnected and is connected below, after its buffer
                // sizes are set.
                m_socket = new Socket();
            }

            address = new InetSocketAddress( m_hostName, m_port );
            // Both socket buffers match READ_BUFFER_SIZE, and TCP_NODELAY stops short command
            // lines from waiting to be batched by Nagle's algorithm.
            m_socket.setSendBufferSize( READ_BUFFER_SIZE );
            m_socket.setReceiveBufferSize( READ_BUFFER_SIZE );
            m_socket.setTcpNoDelay( true );

            if ( !m_socket.isConnected() ) {
                m_socket.connect( address );
            }
            m_outputStreamWriter = new OutputStreamWriter ( new BufferedOutputStream( m_socket.getOutputStream() ), MVString.ENCODING );
            m_inputStream = new BufferedInputStream( m_socket.getInputStream() );

            // This read timeout covers the whole negotiation and logon; the finally block resets
            // it to 0, which means no limit.
            final String property = System.getProperty( "MVAPI_CONNECTION_TIMEOUT", MVConstants.MVAPI_CONNECTION_TIMEOUT_DEFAULT_MILLISECONDS );
            m_socket.setSoTimeout( Integer.parseInt( property ) );

            // Create the client ID as appropriate for this connection
            if ( m_licenseType == MVConstants.LicenseType.ENTERPRISE || m_licenseType == MVConstants.LicenseType.CONNECTPOOL ) {
                buildClientId();
                if ( m_isDebugging ) {
                    System.out.println( "MVSPConnector.buildClientId(), client id: " + convertByteArrayToHexString( m_netClientId, m_netClientIdSize ) +
                                        " size: " + m_netClientIdSize );
                }
            }
            // Now talk to the server...
            String welcomeMsg;
            // Over SSL the id is sent at once, without waiting for a request; sendClientIdResponse
            // itself sends nothing for USER licences.
            if ( m_isSSL ) {
                // first gift the server with the client id
                sendClientIdResponse();
            }
            else if ( ( m_licenseType == MVConstants.LicenseType.ENTERPRISE ) || ( m_licenseType == MVConstants.LicenseType.CONNECTPOOL ) )  {
                // Without SSL the server asks first, and the id is sent only if a valid request
                // arrives within m_internalNegotiationTimeout. m_readAheadBuffer is handed to the
                // handler, and whatever it holds afterwards is read first by the next connect-mode
                // read.
                if ( getClientIdRequest( m_internalNegotiationTimeout ) ) {
                    // first gift the server with the client id
                    sendClientIdResponse();
                }
                if ( m_isDebugging ) {
                    System.out.println( "MVSPConnector.getClientIdRequest(): " + m_readAheadBuffer.toString() );
                }
            }
            // *ask* for the MVSP greeting header
            writeToServer( "" );
            // The empty line sent above is just a CR that prompts the greeting. The connect-mode
            // read returns early on a telnet banner instead of waiting for [MVSP001].
            welcomeMsg = readConnectResponse();

            // A CONNECTPOOL server that reports Too many users gets one retry after 200 ms; a
            // second refusal is not retried.
            if ( ( m_licenseType == MVConstants.LicenseType.CONNECTPOOL ) && welcomeMsg.contains( "Too many users" ) ) {
                debug( "*****MVSPConnector.openConnection: retry logon after Too many users error" );
                try {
                    Thread.sleep( 200 );
                }
                catch ( final InterruptedException e ) {
                    e.printStackTrace();
                }
                writeToServer( "MVSP" );
                welcomeMsg = readConnectResponse();
            }

            // The first telnet banner means a gateway answers first; connectMVBase drives it until
            // a real MVSP VERSION greeting arrives.
            if ( welcomeMsg.contains( "Welcome to the mvBase telnet server." ) ) {
                welcomeMsg = connectMVBase( welcomeMsg );
            }
            // special problem with LOGTO MVSP from accounts on UniVerse/UniData
            if ( welcomeMsg.contains( "Welcome to the IBM UniVerse Telnet Server." ) ) {
                // The second telnet banner asks for operating-system credentials first. The user
                // and password are sent in turn, MVSP is then started by LOGTO or directly, and
                // MVSP.MAIN yields the greeting. A rejected password closes the connection and
                // throws INVALID_USER_OR_PASSWORD.
                writeToServer( user );
                readConnectResponse( "Enter password:" );
                writeToServer( userPwd );
                welcomeMsg = readConnectResponse( new String[] { "logged on:", "Account name or path", "Invalid domain/user/password" } );
                if ( welcomeMsg.contains( "Invalid domain/user/password" ) ) {
                    closeConnection();
                    throw new MVException( Resources.getText( "invalid.user.or.password" ), MVErrors.INVALID_USER_OR_PASSWORD );
                }
                writeToServer( "MVSP" );
                welcomeMsg = readConnectResponse();
                // If the reply says the user is logged on, LOGTO MVSP switches account; otherwise
                // MVSP is sent as a plain command.
                if ( welcomeMsg.contains( "logged on:" ) ) {
                    writeToServer( "LOGTO MVSP" );
                }
                else {
                    writeToServer( "MVSP" );
                }
                readFromServer();
                writeToServer( "MVSP.MAIN" );
                welcomeMsg = readFromServer();

            }
            // This sets the version and feature flags that escape and the block-send checks read,
            // so it must run before logonUser writes the logon line.
            setConnectionProperties( welcomeMsg );

            // A logon that the server rejects returns false here rather than throwing.
            m_isConnected = logonUser( user, userPwd, clientId, m_clientConnectionOptions );
        }
        catch ( final SocketTimeoutException e ) {
            Log.log( e.getMessage() );
            Log.log( "*** SocketTimeoutException: closing connection ***" );
            try {
                writeToServer( "" );
                doCloseConnection( true );
            }
            catch ( final Exception e1 ) {
                Log.log( e.getMessage() );
                Log.log( "*** SocketTimeoutException: closing connection ***" );
            }
            throw new MVException( Resources.getText( "server.connect" ), MVErrors.SERVER_CONNECT );
        }
        catch ( final IOException e ) {
            Log.log( e.getMessage() );
            throw new MVException( Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
        }
        catch ( final MVException e ) {
            Log.log( e.getErrorMessage() );
            closeConnection();
            throw e;
        }
        catch ( final NoSuchAlgorithmException e ) {
            Log.log( e.getMessage() );
            throw new MVException( e.getMessage(), MVErrors.CONNECTION_ERROR );
        }
        catch ( final KeyManagementException e ) {
            Log.log( e.getMessage() );
            throw new MVException( e.getMessage(), MVErrors.CONNECTION_ERROR );
        }
        finally {
            // reset soTimeout after connection
            if ( m_socket != null ) {
                try {
                    m_socket.setSoTimeout( 0 );
                }
                catch ( final SocketException e ) {
                    Log.log( e.getMessage() );
                }
            }
        }

        return m_isConnected;
    }

    @Override
    public void clearSelect() throws MVException {
        // Afterwards getEol reports end of list; the reply is read only to keep the protocol in
        // step.
        try {
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "clearselect.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            closeStream();
            writeToServer( "CLEARSELECT" );
            readFromServer();
            m_fileEol = true;
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
    }

    @Override
    public void closeConnection() throws MVException {
        doCloseConnection( false );
    }

    /**
     * forced skips the one-second pause and the final reply read; the connect-timeout path uses
     * it, when the server may not answer. Each close failure is logged and the next resource is
     * still closed, and m_isConnected ends false in every case.
     */
    private void doCloseConnection( final boolean forced ) throws MVException {
        try {
            if ( m_outputStreamWriter != null ) {
                // EXIT is sent only when a writer exists, that is, once the socket got far enough
                // to open its streams.
                writeToServer( "EXIT" );
                if ( !forced ) {
                    // allow command loop to exit properly
                    try {
                        Thread.sleep( 1000 );
                    }
                    catch ( final InterruptedException e ) {
                        // empty
                    }
                    // flush any left over messages
                    try {
                        // While a stream is open, the pending bytes are stream data rather than an
                        // EXIT reply, so the read is skipped. Otherwise the read waits at most
                        // MVAPI_CLOSE_READ_RESPONSE_TIMEOUT and then the timeout is cleared.
                        if ( !m_bStreamOpen ) {
                            setSoTimeout( MVConstants.MVAPI_CLOSE_READ_RESPONSE_TIMEOUT );
                            readFromServer();
                            setSoTimeout( 0 );
                        }
                    }
                    catch ( final MVException e ) {
                        // no response
                    }
                }
            }
            if ( m_inputStreamReader != null ) {
                try {
                    m_inputStreamReader.close();
                    m_inputStreamReader = null;
                }
                catch ( final IOException e ) {
                    // eat this one
                    Log.error( "closeConnection: close input stream raised an IOException" );
                }
            }

            if ( m_outputStreamWriter != null ) {
                try {
                    m_outputStreamWriter.close();
                    m_outputStreamWriter = null;
                }
                catch ( final IOException e ) {
                    // eat this one
                    Log.error( "closeConnection: close output stream raised an IOException" );
                }
            }

            // Closing the socket also closes m_inputStream, which is not closed on its own.
            if ( m_socket != null ) {
                try {
                    m_socket.close();
                    m_socket = null;
                }
                catch ( final IOException e ) {
                    // eat this one, oh well
                    Log.error( "closeConnection: close socket raised an IOException" );
                }
            }
        }
        catch ( final IOException e ) {
            // ignore error we are exiting anyway and will stop talking to the server
            Log.log( e.getMessage() );
        }
        finally {
            m_isConnected = false;
        }
    }

    /**
     * Reopens with the stored host, port, user, client id, SSL setting, license type and logon
     * options. The account is re-entered without LOGTODIFF.
     */
    private void resetConnection() throws MVException {
        // close client side and re-open
        try {
            // A failed close is only logged, so the reopen still runs.
            closeConnection();
        }
        catch ( final MVException e ) {
            Log.error( "resetConnection: closeConnection exception: " + e.getErrorMessage() );
        }
        // m_bStreamOpen stays true during the close above, which stops it reading stream bytes as
        // the EXIT reply. It is cleared before the reopen so that later commands do not reset
        // again.
        m_bStreamOpen = false;
        openConnection( m_hostName, m_port, m_user, m_userPwd, m_clientId, "", m_isSSL, m_licenseType, m_clientConnectionOptions );
        // If no account was ever entered, m_currentAccount is empty and this logTo throws
        // INVALID_ACCOUNT_OR_PASSWORD.
        logTo( m_currentAccount, m_currentAccountPwd, true );
    }

    @Override
    public void logTo( final String account, final String accountPwd ) throws MVException {
        logTo( account, accountPwd, false );
    }

    @Override
    public void logTo( final String account, final String accountPwd, final boolean noDiff ) throws MVException {
        // On error 1007 retry with the account enabled
        try {
            // Only INVALID_ACCOUNT_OR_PASSWORD triggers the single retry, which first enables the
            // account; other errors are wrapped again. An empty account name fails with that same
            // code before enabling, so it is retried once and fails again.
            logTo( account, accountPwd, noDiff, false );
        }
        catch ( final MVException e ) {
            if ( e.getErrorCode() != MVErrors.INVALID_ACCOUNT_OR_PASSWORD ) {
                throw new MVException( e );
            }
            logTo( account, accountPwd, noDiff, true );
        }
    }

    @Override
    public void logTo( final String account, final String accountPwd, final boolean noDiff, final boolean enable ) throws MVException {

        // A null password is treated as no password.
        final String password = ( accountPwd != null ) ? accountPwd : "";

        try {
            if ( account == null || account.length() <= 0 ) {
                throw new MVException( Resources.getText( "logto.no.account" ), MVErrors.INVALID_ACCOUNT_OR_PASSWORD );
            }
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "logto.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            String accountName = account;
            String logtoFlag;
            String logToCmd;

            logtoFlag = "0";
            // An account may carry a flag after an attribute mark. For SALES + AM + 1, the name is
            // SALES and the flag 1, which asks for LOGTODIFF.
            if ( accountName.contains( MVConstants.AM ) ) {
                logtoFlag = MVString.extract( accountName, 2 );
                accountName = MVString.extract( accountName, 1 );
            }

            // enable account or not
            if ( enable ) {
                enableAccount( accountName );
            }

            logToCmd = "";
            // use LOGTODIFF when flagged and supported
            if ( !noDiff && logtoFlag.equals( "1" ) && m_isLogtoDiffSupported ) {
                // LOGTODIFF also needs server support from version 1.8.8; noDiff, as
                // resetConnection passes it, forces plain LOGTO.
                logToCmd = "LOGTODIFF " + accountName;
            }
            else {
                logToCmd = "LOGTO " + accountName;
            }
            // The password goes in a second field only when it is non-empty, for example LOGTO
            // SALES + AM + pw.
            if ( ( password != null ) && ( password.length() > 0 ) ) {
                logToCmd += MVConstants.AM + password;
            }
            writeToServer( logToCmd );
            final String serverResponse = readFromServer();
            // check if server can't logto the account
            if ( !MVString.extract( serverResponse, 1 ).equalsIgnoreCase( accountName ) ) {
                // Write the WHO output to the log
                log( "LOGTO unexpected server response; account = " + accountName
                     + " pib = " + getServerPort() + "; server response = " + serverResponse );
                // A mismatch is diagnosed by logging the WHO output under a 3-second timeout. Any
                // failure there is only logged and the timeout is reset. Then
                // INVALID_ACCOUNT_OR_PASSWORD is thrown, which makes the three-argument logTo
                // retry with the account enabled.
                try {
                    setSoTimeout( 3000 );
                    execute( "WHO" );
                    log( "WHO command output: " + getExecuteCapturing() );
                }
                catch ( final MVException e ) {
                    log( "exception running WHO command " + e.getErrorMessage() );
                }
                catch ( final Exception e ) {
                    log( "exception running WHO command " + e.getMessage() );
                    e.printStackTrace();
                }
                finally {
                    setSoTimeout( 0 );
                }
                throw new MVException( Resources.getText( "logto.invalid.account" ), MVErrors.INVALID_ACCOUNT_OR_PASSWORD );
            }

            // The account and password are remembered only after the server has echoed the account
            // name.
            m_currentAccount    = accountName;
            m_currentAccountPwd = password;
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
    }

    @Override
    public String getCurrentAccount() {
        return m_currentAccount;
    }

    @Override
    public String getCurrentAccountPwd() {
        return m_currentAccountPwd;
    }

    @Override
    public void enableAccount( final String account ) throws MVException {
        // The enabled list is fetched first, so an account that is already enabled costs one call
        // and no change.
        if ( !isAccountEnabled( account ) ) {
            enableAccount( account, true );
        }
    }

    @Override
    public void disableAccount( final String account ) throws MVException {
        enableAccount( account, false );
    }

    /**
     * Calls MVSP.ACCOUNT.MAINT.SUB with ENABLE or DISABLE and the account as two fields; the first
     * field of the reply is a status code.
     */
    private void enableAccount( final String account, final boolean enable ) throws MVException {
        final int statusCode;
        final String callData = ( enable ? "ENABLE" : "DISABLE" ) + MVConstants.AM + account;
        final String result = call( "MVSP.ACCOUNT.MAINT.SUB", callData );

        // A non-numeric status makes parseInt throw NumberFormatException, which is unchecked and
        // reaches the caller.
        statusCode  = Integer.parseInt( MVString.extract( result, 1 ) );

        String errorKey = "";
        // 0 succeeds, and 5 (already in that state) only prints the message key. 4, 6, 7 and any
        // other code throw MVSP_ACCOUNT_MAINT_ERROR with the code appended.
        switch ( statusCode ) {
        case 0 :
            break;
        case 4 :
            errorKey = "accountmaint.invalidaccount";
            break;
        case 5 :
            System.out.println( enable ? "accountmaint.alreadyenabled" : "accountmaint.alreadydisabled" );
            break;
        case 6 :
        case 7 :
            errorKey = "accountmaint.openfailed";
            break;
        default :
            errorKey = "accountmaint.error";
            break;
        }
        if ( errorKey.length() > 0 ) {
            throw new MVException( Resources.getText( errorKey ) + " " + statusCode, MVErrors.MVSP_ACCOUNT_MAINT_ERROR );
        }
    }

    @Override
    public boolean isAccountEnabled( final String account ) throws MVException {

        boolean isEnabled = false;
        // Field 1 of the GETENABLEDACCOUNTS reply is dropped; the rest is value-mark separated
        // names, compared without regard to case.
        final String accountList = MVString.delete( call( "MVSP.ACCOUNT.MAINT.SUB", "GETENABLEDACCOUNTS" ), 1 );

        final String[] accounts = accountList.split( MVConstants.VM );
        for ( int i = 0; i < accounts.length; i++ ) {
            if ( accounts[i].equalsIgnoreCase( account ) ) {
                isEnabled = true;
                break;
            }
        }
        return isEnabled;
    }

    @Override
    public void execute( final String command ) throws MVException {
        execute( command, "" );
    }

    @Override
    public void execute( final String command, final String options ) throws MVException {
        try {
            if ( command == null || command.length() <= 0 ) {
                throw new MVException( Resources.getText( "execute.cmd.null" ), MVErrors.EXECUTE_CMD_NULL );
            }
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "execute.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            // Called first so that bytes of an open stream are not read as this command's answer.
            closeStream();
            // The options always follow an attribute mark, even when empty.
            writeToServer( "EXECUTE " + command + MVConstants.AM + options );
            // An attribute mark and a CR are appended before splitting. Field 1 becomes the
            // returning value, and the rest, which always ends with that CR, is the captured
            // output.
            final String executeResult = readFromServer() + MVConstants.AM + "\r";
            setExecuteReturning( MVString.extract( executeResult, 1 ) );
            setExecuteCapturing( MVString.delete( executeResult, 1 ) );
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
    }

    private void setExecuteReturning( final String returning ) {
        m_returning = returning;
    }

    private void setExecuteCapturing( final String capturing ) {
        m_capturing = capturing;
    }

    @Override
    synchronized public MVResultSet query( final String command ) throws MVException {
        final MVResultSet resultSet = new MVResultSet();

        try {
            if ( command == null || command.length() <= 0 ) {
                throw new MVException( Resources.getText( "execute.cmd.null" ), MVErrors.EXECUTE_CMD_NULL );
            }
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "execute.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            closeStream();
            // Sends AQLQUERY GRID, the query options and the command as three fields; the reply is
            // handed to MVResultSet.setResults as it is.
            writeToServer( "AQLQUERY GRID" + MVConstants.AM + getQueryOptions() + MVConstants.AM + command );
            resultSet.setResults( readFromServer() );
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }

        return resultSet;
    }

    @Override
    public boolean isConnected() {
        return m_isConnected;
    }

    @Override
    public String getExecuteCapturing() {
        return m_capturing;
    }

    @Override
    public String getExecuteReturning() {
        return m_returning;
    }

    @Override
    synchronized public String call( final String subName, final List<String> args ) throws MVException {

        String rc = "";

        // Special case, process as a stream.
        if ( subName.startsWith( "MVAPI.QUERY.STREAM" ) ) {
            // Only the first argument goes to the stream subroutine, and an empty list makes
            // get(0) throw. The returned text is the stream start marker, and items are then
            // fetched with next.
            rc = openStream( subName, args.get( 0 ) );
        }
        else {
            try {
                if ( subName.length() <= 0 ) {
                    throw new MVException( Resources.getText( "call.subname.null" ), MVErrors.CALL_SUBNAME_NULL );
                }
                if ( !isConnected() ) {
                    throw new MVException( Resources.getText( "call.not.connected" ), MVErrors.NOT_CONNECTED );
                }
                closeStream();

                // Check for large packaets e.g. >= m_minBlockReadSize
                // These will be sent using the 'CALLB' command.
                if ( m_isBlockReadSupported && m_minBlockReadSize >= 0 ) {
                    // A single argument at or above m_minBlockReadSize sends the whole call
                    // through callB.
                    boolean hasLargeArg = false;
                    for ( final String arg : args ) {
                        if ( arg.length() >= m_minBlockReadSize ) {
                            hasLargeArg = true;
                            break;
                        }
                    }
                    // If one big one found then send all arguments as blocks
                    if ( hasLargeArg ) {
                        return callB( subName, args );
                    }
                }
                // The subroutine name and argument count are joined by a value mark. Each argument
                // then goes on its own line, escaped by writeToServer.
                writeToServer( "CALL " + subName + MVConstants.VM + String.valueOf( args.size() ) );
                for ( final String element : args ) {
                    writeToServer( element );
                }
                // useAvailable false reads one byte at a time, so no read takes bytes beyond this
                // packet; bytes after the end marker would be dropped with m_readBuffer. The first
                // packet is read, then one packet per argument replaces that argument in args, so
                // args must be modifiable. The method returns the last argument's new value, or
                // the first packet when there are no arguments.
                rc = readFromServer( false, false );

                for ( int i = 0; i < args.size(); i++ ) {
                    rc = readFromServer( false, false );
                    args.set( i, rc );
                }
            }
            catch ( final SocketException e ) {
                throw new MVException( e, Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
            }
            catch ( final IOException e ) {
                throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
            }
        }
        return rc;
    }

    @Override
    synchronized public String call( final String subName, final String arg ) throws MVException {

        String rc = "";

        // Special case, process as a stream.
        if ( subName.startsWith( "MVAPI.QUERY.STREAM" ) ) {
            rc = openStream( subName, arg );
        }
        else {
            try {
                if ( subName.length() <= 0 ) {
                    throw new MVException( Resources.getText( "call.subname.null" ), MVErrors.CALL_SUBNAME_NULL );
                }
                if ( !isConnected() ) {
                    throw new MVException( Resources.getText( "call.not.connected" ), MVErrors.NOT_CONNECTED );
                }
                closeStream();
                // Subroutines whose names start with MVAPI. use CALLC; all others use CALL.
                final String verb = ( subName.startsWith( "MVAPI." ) ) ? "CALLC" : "CALL";
                final String baseCommand = verb + " " + subName;

                // Worked through for a 2000-character argument with the default 1024 limit: CALLB
                // sub goes out, then 1 2000, and the server must answer RS 2000. The raw text
                // follows without escaping or a CR, and RC 2000 confirms receipt. Lengths count
                // Java chars, not encoded bytes.
                if ( m_isBlockReadSupported && m_minBlockReadSize >= 0 && arg.length() >= m_minBlockReadSize ) {
                    writeToServer( "CALLB " + subName );
                    final String argLenStr = String.valueOf( arg.length() );
                    writeToServer( "1 " + argLenStr );
                    rc = readFromServer( false, false );
                    if ( !rc.equals( "RS " + argLenStr ) ) {
                        throw new MVException( "Unexpected response from block read start " + rc );
                    }
                    m_outputStreamWriter.write( arg );
                    m_outputStreamWriter.flush();
                    rc = readFromServer( false, false );
                    if ( !rc.equals( "RC " + argLenStr ) ) {
                        throw new MVException( "Unexpected response from block read complete " + rc );
                    }
                }
                else {
                    writeToServer( baseCommand + MVConstants.AM + arg );
                }
                // Both paths end with one reply whose first two fields are removed before it is
                // returned.
                rc = MVString.delete( MVString.delete( readFromServer(), 1 ), 1 );
            }
            catch ( final SocketException e ) {
                throw new MVException( e, Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
            }
            catch ( final IOException e ) {
                throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
            }
        }
        return rc;
    }

    /*
     * Process CALL special case as a stream.
     */
    synchronized public String openStream( final String subName, final String arg ) throws MVException {

        // The argument goes as a second field of CALLC. The first packet must be
        // [MVAPI_STREAM_START], in any letter case; any other reply is passed to
        // MVErrors.raiseServerError. On success m_bStreamOpen is set and items are read with next
        // until it returns -1.
        String rc = "";
        try {
            if ( subName == null || subName.length() <= 0 ) {
                throw new MVException( Resources.getText( "call.subname.null" ), MVErrors.CALL_SUBNAME_NULL );
            }
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "call.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            closeStream();
            final String baseCommand = "CALLC " + subName;
            writeToServer( baseCommand + MVConstants.AM + arg );
            // Read byte by byte so that the first item's header stays in the input stream for
            // next.
            rc = readFromServer( false, false );
            if ( !rc.equalsIgnoreCase( "[MVAPI_STREAM_START]" ) ) {
                MVErrors.raiseServerError( rc, "" );
            }
            m_bStreamOpen = true;
        }
        catch ( final SocketException e ) {
            throw new MVException( e, Resources.getText( "network.connection.error" ), MVErrors.CONNECTION_ERROR );
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
        return rc;
    }

    /**
     * If item bytes have already arrived, one item is consumed with next; when that was the end
     * header, next clears m_bStreamOpen and no reset follows. Otherwise the connection is closed,
     * reopened and logged back into the current account, so the next command starts on clean
     * input. Any failure also leads to a reset, and a failed reset is only logged.
     */
    private void closeStream() {
        if ( m_bStreamOpen ) {
            try {
                if ( m_inputStream.available() > 0 ) {
                    next();
                }

                // do this to recover for next access
                if ( m_bStreamOpen ) {
                    resetConnection();
                }
            }
            catch ( final Exception e ) {
                Log.error( "closeStream exception: " + e.getMessage() );
                if ( m_bStreamOpen ) {
                    try {
                        resetConnection();
                    }
                    catch ( final MVException me ) {
                        Log.error( "closeStream exception on connection reset: " + e.getMessage() );
                    }
                }
            }
        }
    }

    private String readConnectResponse() throws MVException {
        // Connect mode puts the read-ahead bytes first and returns early on a telnet banner.
        return readFromServer( true, true );
    }

    private String readConnectResponse( final String expected ) throws MVException {
        return readFromServer( true, true, new String[] { expected } );
    }

    private String readConnectResponse( final String[] expectedList ) throws MVException {
        return readFromServer( true, true, expectedList );
    }


    private String readFromServer() throws MVException {
        // The default read takes whole available chunks and waits for [MVSP001].
        return readFromServer( true, false );
    }

    /**
     * read from server.
     *
     * @exception MVException
     */
    public String readFromServer( final boolean useAvailable, final boolean connectMode ) throws MVException {
        return readFromServer( useAvailable, connectMode, null );
    }

    /**
     * Reads until [MVSP001] arrives, then strip returns the payload; after a server command packet
     * the outer loop reads the next reply. In connect mode the buffer is checked after every
     * chunk, and a telnet banner or any string in expectedList returns the raw text at once,
     * without strip.
     */
    private String readFromServer( final boolean useAvailable, final boolean connectMode, final String[] expectedList ) throws MVException {

        int numberOfBytesToRead;

        String rc = "";
        // In a single-byte encoding each byte maps straight to the char of the same value, 0 to
        // 255, with no decoder; otherwise each chunk is decoded with MVString.ENCODING.
        final boolean sbEnc = MVString.isSBEncoding();
        try {
            do {
                m_readBuffer.setLength( 0 );       // clear...
                // Bytes already consumed during client id negotiation go in front of this reply.
                if ( connectMode && ( m_readAheadBuffer.length() > 0 ) ) {
                    rc = m_readAheadBuffer.toString();
                    clearReadAheadBuffer();
                    m_readBuffer.append( rc );
                }
                // A read-ahead that already holds the end marker is used without touching the
                // socket.
                boolean isEndOfData = m_readBuffer.indexOf( "[MVSP001]" ) != -1;
                while ( !isEndOfData && !m_bTimeOut ) {
                    if ( useAvailable ) {
                        // With useAvailable, every byte that has arrived is taken at once, and at
                        // least one, so read blocks until data comes. Without it exactly one byte
                        // is read per pass. The count is capped at the length of m_buffer.
                        numberOfBytesToRead = ( m_inputStream.available() > 0 ) ? m_inputStream.available() : 1;
                    }
                    else {
                        numberOfBytesToRead = 1;
                    }
                    final int bufferLength =
                        ( m_buffer.length > numberOfBytesToRead ) ? numberOfBytesToRead : m_buffer.length;
                    final int numRead = m_inputStream.read( m_buffer, 0, bufferLength );
                    // read returns -1 when the server has closed the connection, which ends in
                    // SOCKET_IO_ERROR below.
                    if ( numRead >= 0 ) {
                        if ( sbEnc ) {
                            for ( int i = 0; i < numRead; i++ ) {
                                m_readBuffer.append( ( char ) ( m_buffer[i] & 0xff ) );
                            }
                        }
                        else {
                            m_readBuffer.append( new String( m_buffer, 0, numRead, MVString.ENCODING ) );
                        }
                        // Only need to check the last few characters for the [MVSP001]
                        final int checkIndex = ( m_readBuffer.length() > 50 ) ? m_readBuffer.length() - 50 : 0;
                        // Searching the last 50 characters, more than the marker's 9, still finds
                        // a marker that was split across two reads.
                        isEndOfData = m_readBuffer.indexOf( "[MVSP001]", checkIndex ) != -1;

                        if ( connectMode ) {
                            rc = m_readBuffer.toString();
                            if ( rc.contains( "Welcome to the mvBase telnet server." )
                                 || rc.contains( "Welcome to the IBM UniVerse Telnet Server." ) ) {
                                return rc;
                            }
                            // Expected strings let prompts such as Enter password:, which never
                            // end in [MVSP001], finish a read.
                            if ( expectedList != null ) {
                                for ( int i = 0; i < expectedList.length; i++ ) {
                                    if ( rc.contains( expectedList[i] ) ) {
                                        return m_readBuffer.toString();
                                    }
                                }
                            }
                        }
                    }
                    else {
                        throw new MVException( Resources.getText( "io.error" ), MVErrors.SOCKET_IO_ERROR);
                    }
                }
                // strip also resets m_bRestart, so the loop repeats only after a server command
                // packet.
                rc = strip( m_readBuffer );
            } while ( m_bRestart );
        }
        catch ( final SocketTimeoutException e ) {
            // A connect timeout is accepted once a user id prompt has arrived. rc holds buffer
            // text only in connect mode, so a normal read always throws SOCKET_TIMED_OUT with the
            // buffer contents in the message.
            if ( connectMode && rc.contains( "Enter your user id" ) ) {
                return rc;
            }
            e.printStackTrace();
            throw new MVException( e, Resources.getText( "io.timeout" ) + ", buffer: " + m_readBuffer.toString(), MVErrors.SOCKET_TIMED_OUT );
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
        return rc;
    }

    /**
     * Reads the next item of an open stream into the result buffer.
     *
     * @return length of the item, or -1 when no stream is open or the stream has ended.
     * @throws MVException if data could not be read from stream.
     */
    @Override
    public int next() throws MVException {

        // An item is one digit giving the number of length digits, then those digits in ASCII,
        // then the item bytes. For header 3 and digits 120, the next 120 bytes are the item and
        // 120 is returned.
        if ( !m_bStreamOpen ) {
            return -1;
        }
        if ( readStream( HEADER_SIZE ) != HEADER_SIZE ) {
            throw new MVException( Resources.getText( "stream.item.header.read.error" ), MVErrors.STREAM_HEADER_READ_ERROR );
        }
        // the initial byte is the number of digits in the size specification
        final int headerLength = m_buffer[0] - '0';

        // A first byte below '0' is not a header; the server text that has already arrived is read
        // as the error message and SERVER_ERROR is thrown.
        if ( headerLength < 0 ) {
            final String msg = Resources.getText( "stream.item.header.read.error" ) + " " +
                               Resources.getText( "server.response" ) + readStreamError();
            throw new MVException( msg, MVErrors.SERVER_ERROR );
        }
        if ( headerLength == 0 ) {
            // no more data - end stream
            readFromServer();
            // The closing reply after a 0 header is read and dropped before the stream is marked
            // closed, so the next command starts in step.
            m_bStreamOpen = false;
            return -1;
        }
        if ( readStream( headerLength ) != headerLength ) {
            final String msg = Resources.getText( "stream.item.header.read.error" ) + " " +
                               Resources.getText( "server.response" ) + readStreamError();
            throw new MVException( msg, MVErrors.STREAM_HEADER_READ_ERROR );
        }
        String sizeString = "";
        int itemLength;

        try {
            sizeString = new String( m_buffer, 0, headerLength, MVString.ENCODING );
            itemLength = Integer.parseInt( sizeString );
        }
        catch ( final NumberFormatException e ) {
            final String msg = Resources.getText( "stream.item.header.read.error" ) + " " +
                               Resources.getText( "server.response" ) + sizeString + readStreamError();
            throw new MVException( msg, MVErrors.STREAM_HEADER_READ_ERROR );
        }
        catch ( final Exception e ) {
            throw new MVException( e );
        }
        // if the buffer is currently too small, create one that is big enough;
        if ( itemLength > m_buffer.length ) {
            // The buffer only grows, so getResult may hand out a different array after each next,
            // and bytes past the returned length are left over from earlier reads.
            m_buffer = new byte[itemLength];
        }
        final int returnValue = readStream( itemLength );
        if ( returnValue < 0 || returnValue != itemLength ) {
            throw new MVException( Resources.getText( "io.error" ) + " =  " + returnValue,
                                   MVErrors.SOCKET_IO_ERROR );
        }

       return itemLength;
    }

    /**
     * Returns the buffer holding the item read by the last call to next().
     *
     * @return byte [] result buffer.
     */
    @Override
    public byte[] getResult() { return m_buffer; }

    // Attempt to read error string from the server
    private String readStreamError() {
        // Reads only what has already arrived, up to 4 KB, without waiting; a failed read gives
        // the localized stream.read.error text instead.
        String rc = "";
        try {
            rc = getServerOutput( ERROR_BUFFER_READ_SIZE );
        }
        catch ( final MVException e ) {
            rc = Resources.getText( "stream.read.error" );
        }
        return rc;
    }

    private String getServerOutput( final int length ) throws MVException {

        String rc = "";
        try {
            // waitForData false shrinks the request to the bytes available, so when nothing has
            // arrived the result is an empty string.
            final int charsRead = readStream( length, false );
            if ( charsRead > 0 ) {
                rc = new String( m_buffer, 0, charsRead, MVString.ENCODING );
            }
        }
        catch ( final UnsupportedEncodingException e ) {
            throw new MVException( e );
        }
        return rc;
    }

    private int readStream( final int length ) throws MVException {
        return readStream( length, true );
    }

    /**
     * Fills m_buffer from offset 0 until length bytes are in, sleeping 1 ms between partial reads;
     * if the stream ends first, ITEM_BYTE_COUNT_ERROR is thrown. Callers must make sure m_buffer
     * can hold length bytes, as next does by growing it.
     */
    private int readStream( int length, final boolean waitForData ) throws MVException {

        int totalNumRead = 0;
        int numRead;
        try {
            if ( !waitForData ) {
                // Shrinks the request to the bytes already available, so the loop below ends with
                // what has arrived.
                if ( length > m_inputStream.available() ) {
                    length = m_inputStream.available();
                }
            }
            do {
                if ( ( numRead = m_inputStream.read( m_buffer, totalNumRead, length - totalNumRead ) ) < 0 ) {
                    break;
                }
                totalNumRead += numRead;
                if ( totalNumRead < length ) {
                    try {
                        Thread.sleep( 1 );
                        readms++;
                    }
                    catch ( final InterruptedException e ) {
                       // empty
                    }
                }
            } while ( totalNumRead < length );
            if ( totalNumRead != length ) {
                throw new MVException( Resources.getText( "resultset.rowsize" ), MVErrors.ITEM_BYTE_COUNT_ERROR );
            }
        }
        catch ( final IOException e ) {
            throw new MVException( Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
        return totalNumRead;
    }

    /*
     * Write a finite number of bytes
     */

    public void write( final byte[] buffer, final int offset, final int count ) throws IOException {
        // The arguments go to OutputStream.write(b, off, len). This write bypasses the writer and
        // escaping.
        m_socket.getOutputStream().write( buffer, offset, count );
    }

    /**
     * Each message becomes one line ending in CR after escaping and is flushed at once; an empty
     * message sends a lone CR.
     */
    public void writeToServer( final String msg ) throws IOException {

        m_outputStreamWriter.write( escape( msg ) + "\r" );
        m_outputStreamWriter.flush();
    }

    /*
     * Replace LF, CR and DLE with the server escape sequences
     */

    private String escape( final String text ) throws UnsupportedEncodingException {

        // Escaping is on only from server version 1.0.20, as set by setSupportedFeatures; on a new
        // connector, messages sent before the greeting is parsed go out unchanged.
        if ( !m_isEscapeCharSupported ) {
            return text;
        }
        if ( ( text.indexOf( "\n" ) == -1 ) && ( text.indexOf( "\r" ) == -1 ) && ( text.indexOf( MVConstants.DLE ) == -1 ) ) {
            return text;
        }
        if ( m_ESC_LF == null ) {
            m_ESC_LF = new String( MVConstants.ESC_LF_SEQ, 0, MVConstants.ESC_LF_SEQ.length, MVString.ENCODING );
            m_ESC_CR = new String( MVConstants.ESC_CR_SEQ, 0, MVConstants.ESC_CR_SEQ.length, MVString.ENCODING );
            m_ESC_DLE = new String( MVConstants.ESC_DLE_SEQ, 0, MVConstants.ESC_DLE_SEQ.length, MVString.ENCODING );
        }
        // DLE is replaced first, so any DLE characters inside the LF and CR sequences are not
        // escaped again. replaceAll reads its first argument as a regular expression.
        return text.replaceAll( MVConstants.DLE, m_ESC_DLE ).replaceAll( "\n", m_ESC_LF ).replaceAll( "\r", m_ESC_CR );
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Special case for access into the mvBase gateway.
    // If nothing arrives, the gateway is sent the MVSP logon sequence once
    // and the response is read until the MVSP greeting is complete.
    //
    ///////////////////////////////////////////////////////////////////////////////////////

    private String connectMVBase( final String preText ) throws  SocketTimeoutException, IOException, MVException {
        // preText, the banner already read, seeds m_readBuffer so a greeting that arrived with it
        // is found at once.
        int loopCount = 0;
        int bytesAvailable;
        m_readBuffer.setLength( 0 );
        m_readBuffer.append( preText );

        // Process until we have a header and closing brace
        String result = getConnectResponse();
        while ( result.length() == 0 ) {
            bytesAvailable = m_inputStream.available();
            // Only the first idle pass sends the logon lines and waits 500 ms; later idle passes
            // read a single byte, blocking until data comes.
            if ( bytesAvailable == 0 ) {
                // Not been here before so tickle gateway
                if ( loopCount++ == 0 ) {
                    writeToServer( "\r" );
                    writeToServer( "MVSP" );
                    writeToServer( "\r" );
                    writeToServer( "MVSP.MAIN" );
                    // small delay to let response generate
                    try {
                        Thread.sleep( 500 );
                    }
                    catch ( final InterruptedException irex ) {
                    }
                    bytesAvailable = m_inputStream.available();
                }
            }
            if ( bytesAvailable == 0 ) {
                bytesAvailable = 1;
            }

            final int bufferLength = ( m_buffer.length > bytesAvailable ) ? bytesAvailable : m_buffer.length;
            final int numRead = m_inputStream.read( m_buffer, 0, bufferLength );

            if ( numRead >= 0 ) {
                m_readBuffer.append( new String( m_buffer, 0, numRead, MVString.ENCODING ) );
                // see if we have received a response
                result = getConnectResponse();
            }
            else {
                throw new MVException( Resources.getText( "io.error" ), MVErrors.SOCKET_IO_ERROR);
            }
        }
        return result;
    }

    /**
     * Returns the text between [MVSP000] plus one separator and [MVSP001], but only when it starts
     * with MVSP VERSION; an incomplete or different packet gives an empty string, which keeps
     * connectMVBase reading.
     */
    private String getConnectResponse() {
        String rc = "";

        final int startIndex = m_readBuffer.indexOf( "[MVSP000]" );
        if ( startIndex != -1 ) {
            int startData = startIndex + "[MVSP000]".length() + 1;
            if ( startData <= m_readBuffer.length() ) {
                final int endIndex = m_readBuffer.indexOf( "[MVSP001]", startData );
                if ( endIndex != -1 ) {
                    rc = m_readBuffer.substring( startData, endIndex );
                    // test for actual greeting
                    final String checkSig = "MVSP VERSION";
                    if ( ( rc != null ) && rc.startsWith( checkSig ) ) {
                        // That's it
                    }
                    else {
                        rc = "";
                    }
                }
            }
        }
        return rc;
    }

    @Override
    public String getHostName() {
        return m_hostName;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    @Override
    public String root( final String file, final String item ) throws MVException {
        String rc = "";

        try {
            // Both the file and the item are required, and a missing one raises the same
            // ROOT_FILE_NULL error.
            if ( ( file == null ) || ( file.length() <= 0 ) ||
                 ( item == null ) || ( item.length() <= 0 ) ) {
                throw new MVException( Resources.getText( "root.file.null" ), MVErrors.ROOT_FILE_NULL );
            }
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "root.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            closeStream();
            // File and item go as two fields, and the reply payload is returned as it is.
            writeToServer( "ROOT " + file + MVConstants.AM + item );
            rc = readFromServer();
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
        return rc;
    }

    @Override
    public String key( final int rootNo, final String fileName, final String recordId, final String data ) throws MVException {
        String rc = "";

        try {
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "root.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            closeStream();
            // Root number, file, record id and data go as four fields; none of them is checked
            // here.
            writeToServer( "KEY " + rootNo + MVConstants.AM + fileName + MVConstants.AM + recordId + MVConstants.AM + data );
            rc = readFromServer();
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
        return rc;
    }

    @Override
    public void closeRoot( final int rootNo ) throws MVException {
        try {
            if ( !isConnected() ) {
                throw new MVException( Resources.getText( "root.not.connected" ), MVErrors.NOT_CONNECTED );
            }
            closeStream();
            writeToServer( "CLOSEROOT " + rootNo );
            readFromServer();
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
    }

    /**
     * [MVSP000] starts a normal payload, [MVSP999] an error and [MVSP010] a server command, tried
     * in that order. The payload runs up to one character before [MVSP001]. For [MVSP000] + sep +
     * abc + sep + [MVSP001], the start is 10 and the end 13, giving abc.
     */
    private String strip( final CharSequence sb ) throws MVException {

        final String answer = sb.toString();
        String returnValue = "";
        int start = 0;

        final int startComplete = answer.indexOf( "[MVSP500]" );
        final int startValid = answer.indexOf( "[MVSP000]" );
        final int startServerError = answer.indexOf( "[MVSP999]" );
        final int endOfData = answer.indexOf( "[MVSP001]" );
        final int startServerCommand = answer.indexOf( "[MVSP010]" );
        boolean isValidCommand = false;

        m_bRestart = false;
        if ( startValid >= 0 ) {
            start = startValid + "[MVSP000]".length() + 1;
        }
        else if ( startServerError >= 0 ) {
            start = startServerError + "[MVSP999]".length() + 1;
        }
        else if ( startServerCommand >= 0 ) {
            // server command packet, processed before reading again
            start = startServerCommand + "[MVSP010]".length() + 1;
            isValidCommand = true;
        }
        // [MVSP500] marks a payload that may hold binary data, and it overrides whichever start
        // was chosen above.
        if ( startComplete >= 0 ) {
            start = startComplete + "[MVSP500]".length() + 1;
        }
        int end;
        if ( endOfData > 0 ) {
            end = endOfData - 1;
        }
        else {
            log( "MVSP protocol error: missing data end: " + answer );
            end = 0;
        }
        returnValue = answer.substring( start, end );
        if ( startComplete >= 0 ) {
            // permit binary data to 'contain' the end of data sequence
            returnValue = returnValue.replace( "[MVSP@001]", "[MVSP001]" );
        }

        // An error payload is passed, with the whole reply, to raiseServerError.
        if ( startServerError != -1 ) {
            MVErrors.raiseServerError( returnValue, answer );
        }

        // A command packet is acted on and its payload returned; m_bRestart makes readFromServer
        // discard that payload and read the real reply.
        if ( isValidCommand ) {
            processServerCommand( returnValue );
            m_bRestart = true;
        }
        return returnValue;
    }

    private void processServerCommand( final String packet ) {

        debug( "processServerCommand: " + packet );

        // Field 1 names the command, and values 1 and 2 of field 2 are its arguments; only
        // SET_TIMEOUT is acted on, and anything else is just printed when debugging.
        final String cmd = MVString.extract( packet, 1 );
        final String commandArg1 = MVString.extract( packet, 2, 1 );
        final String commandArg2 = MVString.extract( packet, 2, 2 );

        final MVConstants.MVSPServerCommand serverCommand = MVConstants.MVSPServerCommand.get( cmd );

        if ( serverCommand != null ) {
            switch ( serverCommand ) {
            case SET_TIMEOUT :
                setTimeout( commandArg1, commandArg2 );
                break;
            default :
                debug( "processServerCommand unknown command, packet = " + packet );
                break;
            }
        }
        else {
            debug( "processServerCommand contains invalid command, packet = " + packet );
        }
    }

    /**
     * arg1 0 removes the read timeout. arg1 1 sets arg2 seconds, so 30 gives 30000 ms, or falls
     * back to m_socketTimeout when arg2 is empty or not a number. Other arg1 values change
     * nothing, and m_socketTimeout itself is left alone.
     */
    private void setTimeout( final String arg1, final String arg2 ) {
        if ( m_socket != null ) {
            try {
                if ( arg1.equals( "0" ) ) {
                    m_socket.setSoTimeout( 0 );
                }
                else if ( arg1.equals( "1" ) ) {
                    int soTimeout = m_socketTimeout;
                    if ( arg2.length() > 0 ) {
                        try {
                            // convert seconds to millisecond
                            soTimeout = Integer.valueOf( arg2 ) * 1000;
                        }
                        catch ( final NumberFormatException numEx ) {
                            debug( numEx.getMessage() );
                        }
                    }
                    m_socket.setSoTimeout( soTimeout );
                }
            }
            catch ( final SocketException e ) {
                debug( e.getMessage() );
            }
        }
    }

    @Override
    public void setSoTimeout( final int timeoutMillisecs ) throws SocketException {
        // The value is recorded even without a socket and becomes the fallback for SET_TIMEOUT.
        if ( m_socket != null ) {
            m_socket.setSoTimeout( timeoutMillisecs );
        }
        m_socketTimeout = timeoutMillisecs;
    }

    private void setConnectionProperties( final String properties ) throws MVException {
        // The greeting may have been embedded in other output during logon.
        // Remove and front cruft to get a clean result for connection table.
        String cleanedProperties;
        // Anything before MVSP VERSION is cut off; when the text is missing, indexOf gives -1 and
        // the whole text is used.
        final int firstIndex = properties.indexOf( "MVSP VERSION" );
        if ( firstIndex > 0 ) {
            cleanedProperties = properties.substring( firstIndex );
        }
        else {
            cleanedProperties = properties;
        }
        m_connectionProperties = cleanedProperties;
        // Get version data from the first line
        final String[] parts = MVString.extract( cleanedProperties, 1 ).split( " " );
        if ( parts.length < 3 ) {
            throw new MVException( "invalid connect response<1> " + cleanedProperties );
        }
        m_serverVersion = parts[2];
        // Get port number, platform and other data from second line
        final String[] line2Parts = MVString.extract( cleanedProperties, 2 ).split( " " );
        // Field 2 needs at least six words; the fourth is the server port and the sixth the
        // platform.
        if ( line2Parts.length < 6 ) {
            throw new MVException( "invalid connect response<2> " + cleanedProperties );
        }
        m_serverPort     = line2Parts[3];
        m_serverPlatform = line2Parts[5];
        // ...and the environmental details
        m_serverEnvironment = MVString.extract( cleanedProperties, 3 );

        // calculate switches
        final int[] versionIntParts = new int[3];
        int beginIndex = 0;
        int endIndex = 0;
        for ( int i = 0; i < 3; i++ ) {
            versionIntParts[i] = 0;
            endIndex = m_serverVersion.indexOf( ".", endIndex );
            final String versionSubstring = m_serverVersion.substring( beginIndex, endIndex );
            versionIntParts[i] = Integer.valueOf( versionSubstring );
            endIndex += 1;
            beginIndex = endIndex;
        }
        m_versionMajor = versionIntParts[0];
        m_versionMinor = versionIntParts[1];
        m_versionPatch = versionIntParts[2];

        setSupportedFeatures();
    }

    /**
     * Worked example: version 1.8.8 turns on escaping, FILEEXIST, READV/WRITEV, transactions,
     * QUERYKEYWORDS and LOGTODIFF, but not PING. Flags are only raised here, never lowered.
     */
    private void setSupportedFeatures() {
        // mvbase 1.0.20 supports the escape character
        if ( ( ( m_versionMajor == 1 ) &&
                ( ( ( m_versionMinor == 0 ) && ( m_versionPatch >= 20  ) ) ||
                  ( m_versionMinor >= 1 ) ) ) ||
             m_versionMajor > 1 ) {
            m_isEscapeCharSupported         = true;
            m_isFileExistCmdSupported       = true;
        }
        // mvbase 1.2.0 supports the new read/writev commands
        if ( ( ( m_versionMajor == 1 ) && ( m_versionMinor >= 2 ) ) ||
             m_versionMajor > 1 ) {
            m_isReadVWriteVSupported        = true;
        }
        // mvbase 1.4.0 support the new transaction commands
        if ( ( ( m_versionMajor == 1 ) && ( m_versionMinor >= 4 ) ) ||
             m_versionMajor > 1 ) {
            m_isTransactionSupported        = true;
        }
        // mvbase 1.5.0 and above supports the QUERY KEYWORDS command
        if ( ( ( m_versionMajor == 1 ) && ( m_versionMinor >= 5 ) ) ||
             m_versionMajor > 1 ) {
            m_isQueryKeywordsSupported      = true;
        }
        // mvbase 1.8.8 support LOGTODIFF
        if ( ( ( m_versionMajor == 1 ) && ( m_versionMinor == 8 ) && ( m_versionPatch >= 8 ) ) ||
             ( ( m_versionMajor == 1 ) && ( m_versionMinor >= 9 ) ) ||
             m_versionMajor > 1 ) {
            m_isLogtoDiffSupported          = true;
        }
        // Minor 8 or above needs patch 11, unless minor is 9 or more; so 1.8.10 has no PING, and
        // ping() falls back to EXECUTE TIME.
        if ( ( ( m_versionMajor == 1 ) && ( m_versionMinor >= 8 ) && ( m_versionPatch >= 11 ) ) ||
             ( ( m_versionMajor == 1 ) && ( m_versionMinor >= 9 ) ) ||
             ( m_versionMajor > 1 ) ) {
            m_isPingSupported         = true;
        }
        // check if block read is supported
        final String blockReadFlag = MVString.extract( m_serverEnvironment, 1, 2 );
        // Block sends are allowed only when value 2 of the first field of the environment text is
        // 1; unlike the version flags, this one is set again on every greeting.
        m_isBlockReadSupported = ( blockReadFlag != null && blockReadFlag.equals( "1" ) );
    }

    @Override
    public boolean logonUser( final String user, final String userPwd ) throws MVException {
        return logonUser( user, userPwd, "MVAPI", "" );
    }

    @Override
    public boolean logonUser( final String user, final String userPwd, final String clientId, final String options ) throws MVException {
        try {
            // Build logon command with user details
            boolean isLoggedOn = false;
            final String am = MVConstants.AM;
            // The logon fields, in order and joined by attribute marks, are user, password,
            // operating-system user, local host name, client id, Java, client version and options.
            String connectValues = user + am + userPwd;
            connectValues += am + System.getProperty( "user.name" );
            connectValues += am + getLocalHostName();
            connectValues += am + clientId;
            connectValues += am + "Java";
            connectValues += am + MVSPClientVersion();
            connectValues += am + options;

            writeToServer( "LOGON " + connectValues );

            // Success is judged only by LOGON OK appearing anywhere in the reply; any other reply
            // returns false.
            if ( readFromServer().indexOf( MVSP_LOGON_USER_RESPONSE ) != -1 ) {
                isLoggedOn = true;
            }
            return isLoggedOn;
        }
        catch ( final IOException e ) {
            throw new MVException( e, Resources.getText( "io.exception" ), MVErrors.SOCKET_IO_ERROR );
        }
    }

    private static String getLocalHostName() {

        // If the local host cannot be resolved, that is logged and an empty field is sent.
        String hostName = "";
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch ( final UnknownHostException e ) {
            Log.error( Resources.getText( "network.getlocalhostname" ) + e.getMessage() );
        }
        return hostName;
    }

    @Override
    public String getServerVersion() {
        return m_serverVersion;
    }

    @Override
    public String getServerPlatform() {
        return m_serverPlatform;
    }

    @Override
    public String getServerPort() {
        return m_serverPort;
    }

    @Override
    public String getQueryOptions() {
        return m_queryOptions;
    }

    @Override
    public void setQueryOptions( final String queryOptions ) {
        m_queryOptions = queryOptions;
    }

    @Override
    public String getConnectionProperties() {
        // Field 3 of the stored greeting, the same text that is kept in m_serverEnvironment.
        return MVString.extract( m_connectionProperties, 3 );
    }

    @Override
    public void setRuleModule( final String ruleModule ) {
        m_ruleModule = ruleModule;
    }

    @Override
    public String getRuleModule() {
        return m_ruleModule;
    }

    @Override
    public String mvCall( final String args ) throws MVException {
        try {
            // Uses the single-argument call, so the rule module must be set first; its name
            // decides between CALL and CALLC.
            return call( m_ruleModule, args );
        }
        catch ( final MVException e ) {
            throw e;
        }
    }

    @Override
	public String extract( final String dynArray, final int fieldNbr ) {
	    // The extract overloads work locally, with no server: field first, then value within it,
	    // then subvalue, each through extractCore.
	    return extractCore( dynArray, MVConstants.AM, fieldNbr );
	}

    @Override
    public String extract( final String dynArray, final int fieldNbr, final int valueNbr ) {
        return extractCore( extractCore( dynArray, MVConstants.AM, fieldNbr ), MVConstants.VM, valueNbr );
	}

	@Override
	public String extract( final String dynArray, final int fieldNbr, final int valueNbr,final int subValueNbr ) {
	    return extractCore( extractCore( extractCore( dynArray, MVConstants.AM, fieldNbr ), MVConstants.VM, valueNbr ), MVConstants.SVM, subValueNbr );
	}

    /**
     * nbr counts from 1; 0, negative numbers and positions past the end give an empty string.
     * String.split drops trailing empty parts and reads seperator as a regular expression. So for
     * x + AM + y, position 2 gives y and position 3 an empty string.
     */
    private String extractCore( final String dynArray, final String seperator, final int nbr ) {
        if ( nbr <= 0 ) {
            return "";
        }
        final String[] parts = dynArray.split( seperator );
        final int partsIndex = nbr - 1;
        if ( partsIndex >= parts.length ) {
            return "";
        }
        return parts[partsIndex];
    }

    @Override
	public String insert( final String dynArray, final int fieldNbr, final int valueNbr, final int subValueNbr, final String value) {
	    // Delegates to MVDynArray; the shorter overloads pass 0 for the levels they leave out.
	    return insertCore( dynArray, fieldNbr, valueNbr, subValueNbr, value );
	}
	
	@Override
	public String insert( final String dynArray, final int fieldNbr, final int valueNbr, final String value) {
	    return insertCore( dynArray, fieldNbr, valueNbr, 0, value );
	}
	
	@Override
	public String insert( final String dynArray, final int fieldNbr, final String value) {
	    return insertCore( dynArray, fieldNbr, 0, 0, value );
	}

	@Override
	public String replace( final String dynArray, final int fieldNbr, final int valueNbr, final int subValueNbr, final String value) {
	    return replaceCore(dynArray, fieldNbr, valueNbr, subValueNbr, value);
	}
	
	@Override
	public String replace( final String dynArray, final int fieldNbr, final int valueNbr, final String value) {
	    return replaceCore(dynArray, fieldNbr, valueNbr, 0, value);
	}
	
	@Override
	public String replace( final String dynArray, final int fieldNbr, final String value) {
	    return replaceCore(dynArray, fieldNbr, 0, 0, value);
	}

	private String insertCore(final String dynArray, final int fieldNbr, final int valueNbr, final int subValueNbr, final String value) {
		final MVDynArray dyn = new MVDynArray(dynArray);
		return dyn.insert(fieldNbr, valueNbr, subValueNbr, value);

	}

	private String replaceCore(final String dynArray, final int fieldNbr, final int valueNbr, final int subValueNbr, final String value) {
		final MVDynArray dyn = new MVDynArray(dynArray);
		return dyn.replace(fieldNbr, valueNbr, subValueNbr, value);
	}

	@Override
	public String field(final String string, final String delimiter, final int occurrence) {
	    // Delegates to MVString.extract with any delimiter and occurrence.
	    return MVString.extract(string, delimiter, occurrence);
	}

	@Override
	public String delete(final String source, final int field) {
	    return deleteCore(source, field, 0, 0);
	}

	@Override
	public String delete(final String source, final int field, final int value) {
	    return deleteCore(source, field, value, 0);
	}

	@Override
	public String delete(final String source, final int field, final int value, final int subValue) {
	    return deleteCore(source, field, value, subValue);
	}

	/**
	 * Removes a whole field, a value in a field or a subvalue in a value, together with its
	 * delimiter, working on a char copy of source. A field of 0 or less, or a negative value or
	 * subvalue, gives an empty string; a level that does not exist returns source unchanged. With
	 * ^ for the attribute mark, deleting field 2 of A^B^C gives A^C, field 1 gives B^C and field 3
	 * gives A^B.
	 */
	private String deleteCore(final String source, final int field, final int value, final int subValue) {

		final char attMark = MVConstants.AM.charAt(0);
		final char valueMark = MVConstants.VM.charAt(0);
		final char subValueMark = MVConstants.SVM.charAt(0);
		if ((field <= 0) || (value < 0) || (subValue < 0)) {
			// illegal field, value or subvalue
			return "";
		}
		final int sourceLength = source.length();
		final char[] sourceChars = new char[sourceLength];
		source.getChars(0, sourceLength, sourceChars, 0);
		// no other values, start at zero byte, assume oldFieldPos is not last
		// field
		int currentPos = 0;
		int endPos = 0;
		boolean isLastField = false;
		boolean needSingleDelete = false;
		// try to reach field position
		int currentFieldNbr = 1;
		// Walks to the first character of the requested field by counting attribute marks; for
		// field 2 of A^B^C it stops at index 2.
		while ((currentFieldNbr < field && currentPos < sourceLength)) {
			if (sourceChars[currentPos] == attMark) {
				currentFieldNbr += 1;
			}
			currentPos += 1;
		}
		if (currentFieldNbr < field) {
			// requested field does not exist
			return source;
		}
		// found the correct field to delete, point to end pos before doing a
		// value compare on field boundary
		endPos = currentPos;
		// value 0 deletes the whole field; otherwise the same walk is repeated over value marks
		// from the start of the field.
		if (value != 0) {
			int currentValueNbr = 1;
			while ((currentValueNbr < value && currentPos < sourceLength)) {
				if (sourceChars[currentPos] == valueMark) {
					currentValueNbr += 1;
				}
				currentPos += 1;
			}
			if (currentValueNbr < value) {
				// requested value does not exist
				return source;
			}
			// found the correct value to delete, point to end pos before doing a
			// subvalue compare on field boundary
			endPos = currentPos;
			if (subValue != 0) {
				int currentSubValueNbr = 1;
				while ((currentSubValueNbr < subValue && currentPos < sourceLength)) {
					if (sourceChars[currentPos] == subValueMark) {
						currentSubValueNbr += 1;
					}
					currentPos += 1;
				}
				if (currentSubValueNbr < subValue) {
					// requested subValue does not exist
					return source;
				}
				// found the correct subValue to delete, point to end pos before
				// starting on some other field more to the right
				endPos = currentPos;
				// try to find field boundary, scanning from start of correct
				// subValue
				while ((currentPos < sourceLength)) {
					if (sourceChars[currentPos] == subValueMark) {
						needSingleDelete = true;
						break;
					}
					if (sourceChars[currentPos] == valueMark) {
						break;
					}
					if (sourceChars[currentPos] == attMark) {
						break;
					}
					currentPos += 1;
				}
				// single value attribute, delete only single subvalue, careful!
				if (subValue == 1) {
					isLastField = true;
				}
			} else {
				// try to find field boundary, scanning from start of correct
				// field
				while ((currentPos < sourceLength)) {
					if (sourceChars[currentPos] == valueMark) {
						needSingleDelete = true;
						break;
					}
					if (sourceChars[currentPos] == attMark) {
						break;
					}
					currentPos += 1;
				}
				// single value attribute, delete only single subvalue, careful!
				if (value == 1) {
					isLastField = true;
				}
			}
		} else {
			// value was not given point to end pos field scanning from start of
			// field
			while ((currentPos < sourceLength)) {
				// Looks for the field's closing attribute mark; finding one means a mark exists
				// next to the field to remove with it.
				if (sourceChars[currentPos] == attMark) {
					needSingleDelete = true;
					break;
				}
				currentPos += 1;
			}
			// Field 1 has no mark before it, so the mark after it goes instead; for A^B^C the scan
			// stops at index 1, skips to 2 and copies B^C to the front.
			if (field == 1) {
				isLastField = true;
			}
		}
		// values found, do the deletion
		if (isLastField) {
			// delete last field
			if (currentPos < sourceLength) {
				// encountered (just) av or vm or svm
				if (needSingleDelete) {
					currentPos += 1;
				}
			} else {
				// reached EOS
				endPos -= 1;
			}
		} else {
			// delete field
			endPos -= 1;
		}
		// close the gap
		while ((currentPos < sourceLength)) {
			// Copies the tail over the deleted span. For field 2 of A^B^C, endPos starts at 1 on
			// the preceding mark, and the tail ^C from index 3 lands at index 1.
			sourceChars[endPos] = sourceChars[currentPos];
			endPos += 1;
			currentPos += 1;
		}
		// An end of zero or less, as after deleting the only field of A, gives an empty string.
		if (endPos <= 0) {
			return "";
		}

		return new String(sourceChars, 0, endPos);
	}
	
	@Override
	public int count(final String source, final char charToScan) {
	    int len = source.length();
	    // An empty string gives 0; otherwise every occurrence of the character is counted.
	    if (len == 0) {
	        return 0;
	    }
        int matchCount = 0;
        final char[] sourceArray = new char[len];
        source.getChars(0, len, sourceArray, 0);
        for (int i = 0; i < len; i++) {
            if (sourceArray[i] == charToScan) {
                matchCount += 1;
            }
        }
        return matchCount;
	}

	@Override
    public int dCount(final String source, final char charToScan) {
        // Counts delimited parts: 0 for null or empty, otherwise delimiters plus one, so a,b with
        // a comma gives 2 and a gives 1.
        if (source == null || source.length() == 0) {
            return 0;
        }
        return count(source, charToScan) + 1;
    }
	
	@Override
    public String swap(final String source, final String search, final String replace) {

        // Replaces every non-overlapping match from left to right, and an empty search returns
        // source. A longer replacement goes through the two-pass swapLongWay.
        String swapped = source;
        boolean isMatchFound = false;
        int startPos = 0;
        int oldSearchLen = search.length();

        // swapping the empty string is a nop
        if (oldSearchLen == 0) {
            return swapped;
        }

        int newSearchLen = replace.length();
        if (newSearchLen > oldSearchLen) {
            swapped = swapLongWay(source, search, replace);
        }
        else {
            final int sourceLen = source.length();
            // last position where a complete match can start, plus one
            int allowance = sourceLen - oldSearchLen + 1;
            final char[] sourceArray = new char[sourceLen];
            source.getChars(0, sourceLen, sourceArray, 0);
            final char[] search_array = new char[oldSearchLen];
            search.getChars(0, oldSearchLen, search_array, 0);
            // Nothing is copied until the first match; then the prefix is taken once and later
            // characters are appended one by one. For aXbX with X replaced by nothing, the result
            // is ab, and with no match source itself is returned.
            while (startPos < allowance) {

                boolean match = false;
                if (sourceArray[startPos] == search_array[0]) {
                    int pos1 = 1;
                    int pos2 = startPos + 1;
                    match = true;
                    while (pos1 < oldSearchLen) {
                        if (search_array[pos1] != sourceArray[pos2]) {
                            match = false;
                            break;
                        }
                        pos1++;
                        pos2++;
                    }
                }
                // match was found over the whole sequence
                if (match) {
                    // start the result with the text before the first match
                    if (!isMatchFound) {
                        isMatchFound = true;
                        swapped = source.substring(0, startPos);
                    }
                    swapped = swapped.concat(replace);
                    // Jumping past the whole match means overlaps are not matched: XX in XXX is
                    // replaced once and the last X is kept.
                    startPos += oldSearchLen;
                }
                else if (isMatchFound) {
                    swapped = swapped.concat(source.substring(startPos, startPos + 1));
                    startPos++;
                }
                else {
                    startPos++;
                }
            }

            // append the text after the last possible match
            if (isMatchFound) {
                swapped = swapped.concat(source.substring(startPos, sourceLen));
            }
        }
        return swapped;
    }

    // Counts the matches first, then copies into an array of the final size
    private String swapLongWay(final String source, final String search, final String replace) {

        // The first pass counts matches, and the second copies into an array of sourceLen + (new -
        // old) × count chars; for a-b with - replaced by --, that is 3 + 1 = 4 chars, giving a--b.
        String swapped = source;
        int startPos = 0;
        int oldSearchLen = search.length();
        int newSearchLen = replace.length();
        int sourceLen = source.length();
        // last position where a complete match can start, plus one
        int allowance = sourceLen - oldSearchLen + 1;
        final char[] sourceArray = new char[sourceLen];
        source.getChars(0, sourceLen, sourceArray, 0);
        final char[] search_array = new char[oldSearchLen];
        search.getChars(0, oldSearchLen, search_array, 0);
        final char[] replace_array = new char[newSearchLen];
        replace.getChars(0, newSearchLen, replace_array, 0);

        int swapCount = 0;
        while (startPos < allowance) {

            boolean match = false;
            if (sourceArray[startPos] == search_array[0]) {
                int pos1 = 1;
                int pos2 = startPos + 1;
                match = true;
                while (pos1 < oldSearchLen) {
                    if (search_array[pos1] != sourceArray[pos2]) {
                        match = false;
                        break;
                    }
                    pos1++;
                    pos2++;
                }
            }

            if (match) {
                swapCount += 1;
                startPos += oldSearchLen;
            }
            else {
                startPos++;
            }
        }

        if (swapCount == 0) {
            return swapped;
        }
        final int swappedLen = sourceLen + ( ( newSearchLen - oldSearchLen ) * swapCount );
        final char[] swappedArray = new char[swappedLen];
        startPos = 0;
        int i = 0;

        while (startPos < sourceLen) {

            boolean match = false;
            // startPos < allowance stops a match attempt that would run past the end of source,
            // while the copy goes on to the last character.
            if (startPos < allowance && sourceArray[startPos] == search_array[0]) {
                int pos1 = 1;
                int pos2 = startPos + 1;
                match = true;
                while (pos1 < oldSearchLen) {
                    if (search_array[pos1] != sourceArray[pos2]) {
                        match = false;
                        break;
                    }
                    pos1++;
                    pos2++;
                }
            }

            if (match) {
                int pos1 = 0;
                while (pos1 < newSearchLen) {
                    swappedArray[i] = replace_array[pos1];
                    i++;
                    pos1++;
                }
                startPos += oldSearchLen;
            }
            else {
                swappedArray[i] = sourceArray[startPos];
                i++;
                startPos++;
            }
        }
        return new String(swappedArray, 0 , i);
    }

    public int getFileStatusCode() {
        return m_fileResultCode;
    }

    public boolean getEol() {
        return m_fileEol;
    }

    public String getFileStatusMessage() {
        return m_fileError;
    }

    /**
     * File commands return data on success and never throw for server errors; the outcome code and
     * message are left in m_fileResultCode and m_fileError, read through getFileStatusCode and
     * getFileStatusMessage.
     */
    public String fileRead( final String path, final String itemId ) {
        return fileCore( "READ", path, itemId );
    }

    public String fileReadU( final String path, final String itemId ) {
        return fileCore( "READU", path, itemId );
    }

    public boolean fileCacheRelease( final String path ) {
    	// The CACHERELEASE result is ignored and true is always returned; its status is in
    	// getFileStatusCode.
    	fileCore( "CACHERELEASE", path, "" );
    	return true;
    }

    public String fileReadV( final String path, final String itemId, final int attribute ) throws MVException {

        // READV needs server version 1.2 or later; otherwise an MVException names the server
        // version.
        if ( m_isReadVWriteVSupported ) {
            return fileCore( "READV", path, itemId, attribute );
        }
        else  {
            throw new MVException( Resources.getText( "feature.readwritev.notsupported" ) + " " + m_serverVersion );
        }
    }

    public String fileReadVU( final String path, final String itemId, final int attribute ) throws MVException {

        if ( m_isReadVWriteVSupported ) {
            return fileCore( "READVU", path, itemId, attribute );
        }
        else  {
            throw new MVException( Resources.getText( "feature.readwritev.notsupported" ) + " " + m_serverVersion );
        }
    }

    public String fileDelete(final String path, final String itemId) {
        return fileCore("DELETE", path, itemId);
    }

    public String fileRelease(final String path, final String itemId) {
        return fileCore("RELEASE", path, itemId);
    }

    public String fileWrite(final String path, final String itemId, final String data) {
        // The item id and data travel as one argument joined by an attribute mark, so fileCore's
        // block-send threshold applies to their combined length.
        return fileCore("WRITE", path, itemId + MVConstants.AM + data);
    }

    /**
     * Sends FILEB with the argument's char length and expects RS with that length. It then writes
     * the raw argument unescaped and expects RC with that length. Finally it reads the file reply,
     * which fileCore parses like an ordinary one. Failures are printed, and whatever rc holds is
     * returned.
     */
    private String fileCoreB(final String cmd, final String path, final String itemId, final int attribute) {

        String rc = "";

        try {
            // The attribute field is added only when attribute is not -99, the value fileCore
            // passes for none.
            final String argument = cmd + MVConstants.AM + path + MVConstants.AM + itemId +
                                    ((attribute != -99) ? MVConstants.AM + attribute : "");
            final int argLen = argument.length();
            writeToServer("FILEB " + argLen);
            rc = readFromServer();
            if (!rc.equals( "RS " + argLen )) {
                throw new MVException( "Unexpected response from block read start " + rc );
            }
            m_outputStreamWriter.write( argument );
            m_outputStreamWriter.flush();
            rc = readFromServer(false, false);
            if ( !rc.equals( "RC " + argLen ) ) {
                throw new MVException( "Unexpected response from block read complete " + rc );
            }
            rc = readFromServer();
        }
        catch ( final IOException e ) {
            e.printStackTrace();
        }
        catch ( final MVException e ) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * Block form of a multi-argument call. It sends CALLB with sub + VM + count, then each
     * argument's 1-based number and length; non-empty arguments get the RS/RC handshake around
     * their raw text, and empty ones only the header. The replies are then read as in call: one
     * status packet, then one per argument into args.
     */
    private String callB( final String subName, final List<String> args) throws MVException {

        String rc = "";
        try {
            final String baseCommand = subName + MVConstants.VM + String.valueOf( args.size() );
            writeToServer("CALLB " + baseCommand );
            int argNo = 0;
            for (final String arg : args) {
                final int numChars = arg.length();
                writeToServer(++argNo + " " + numChars);
                if (numChars > 0) {
                    rc = readFromServer(false, false);
                    if (!rc.equals("RS " + numChars)) {
                        throw new MVException("Unexpected response from block read start " + rc);
                    }
                    m_outputStreamWriter.write(arg);
                    m_outputStreamWriter.flush();
                    rc = readFromServer(false, false);
                    if (!rc.equals("RC " + numChars)) {
                        throw new MVException("Unexpected response from block read complete " + rc);
                    }
                }
            }
            rc = readFromServer(false, false);

            for (int i = 0; i < args.size(); i++) {
                rc = readFromServer(false, false);
                args.set(i, rc);
            }

        }
        catch (final SocketException e ) {
            throw new MVException(e, Resources.getText("network.connection.error"), MVErrors.CONNECTION_ERROR);
        }
        catch (final IOException e) {
            throw new MVException(e, Resources.getText("io.exception"), MVErrors.SOCKET_IO_ERROR);
        }
        return rc;
    }

    public String fileWriteU(final String path, final String itemId, final String data) {
        return fileCore("WRITEU", path, itemId + MVConstants.AM + data);
    }

    public String fileWriteV(final String path, final String itemId, final String data, final int attribute) throws MVException {

        if (m_isReadVWriteVSupported) {
            return fileCore("WRITEV", path, itemId + MVConstants.AM + data, attribute);
        }
        throw new MVException(Resources.getText("feature.readwritev.notsupported") + " " + m_serverVersion);
    }

    public String fileWriteVU(final String path, final String itemId, final String data, final int attribute) throws MVException {

        if (m_isReadVWriteVSupported) {
            return fileCore("WRITEVU", path, itemId + MVConstants.AM + data, attribute);
        }
        throw new MVException(Resources.getText("feature.readwritev.notsupported") + " " + m_serverVersion);
    }

    public boolean fileSelect(final String path) {

        // Result code 0 starts a list, setting m_fileEol false and returning true; any other code
        // marks end of list and returns false.
        fileCore("SELECT", path, "");
        boolean rc = true;
        if (m_fileResultCode == 0) {
            m_fileEol = false;
        }
        else {
            m_fileEol = true;
            rc = false;
        }
        return rc;
    }

    public String fileReadNext() {

        // READNEXT is sent with an empty path and id. Code 1 means the list is used up; any other
        // code, errors included, leaves m_fileEol false.
        final String result = fileCore("READNEXT", "", "");
        if (m_fileResultCode == 1) {
            m_fileEol = true;
        }
        else {
            m_fileEol = false;
        }
        return result;
    }

    public String getServerEnvironment() {
        return m_serverEnvironment;
    }

    public boolean isFileExistCmdSupported() {
        return m_isFileExistCmdSupported;
    }

    public boolean isQueryKeywordsSupported() {
        return m_isQueryKeywordsSupported;
    }

    public boolean isLogtoDiffSupported() {
        return m_isLogtoDiffSupported;
    }


    ///////////////////////////////////////////////////////////////
    //
    // Enterprise type client logic body
    //
    ///////////////////////////////////////////////////////////////

    @Override
    public String MVSPClientVersion() {
        // Read from MVConstants.API_PROPERTIES and sent as the client version field at logon.
        return MVConstants.API_PROPERTIES.getProperty( "version" );
    }

    @Override
    public boolean transactionBegin() throws MVException {
        return transactionCore( "TRANSACTION BEGIN" );
    }

    @Override
    public boolean transactionCommit() throws MVException {
        return transactionCore( "TRANSACTION COMMIT" );
    }

    @Override
    public boolean transactionRollback() throws MVException {
        return transactionCore( "TRANSACTION ROLLBACK" );
    }

    @Override
    public Object getBaseConnector() {
        return this;
    }

    @Override
    public boolean transactionStatus() {
        boolean isTransactionOpen = false;
        try {
            // Gives true whenever the status command completes a round trip, and false only when
            // transactionCore throws, for example on a server without transaction support.
            isTransactionOpen = transactionCore( "TRANSACTION STATUS" );
        }
        catch ( final MVException e ) {
        }
        return isTransactionOpen;
    }

    private String fileCore( final String cmd, final String path, final String itemId ) {
        return fileCore( cmd, path, itemId, -99 );
    }

    private String fileCore(final String cmd, final String path, final String itemId, final int attribute) {

        String answer;

        // Block mode applies once the itemId argument, which for writes includes the data, reaches
        // m_minBlockReadSize.
        if (m_isBlockReadSupported && m_minBlockReadSize >= 0 && itemId.length() >= m_minBlockReadSize) {
            answer = fileCoreB( cmd, path, itemId, attribute );
        }
        else {
            String serverCommand;
            try {
                serverCommand = "FILE " + cmd + MVConstants.AM + path + MVConstants.AM + itemId;
                if ( attribute != -99 ) {
                    serverCommand += MVConstants.AM + attribute;
                }
                writeToServer( serverCommand );
            }
            catch ( final IOException e ) {
                // Write failures set code 1 and the exception text, while read failures take the
                // MVException's code and message; either way an empty string is returned.
                m_fileResultCode = 1;
                m_fileError = e.getMessage();
                return "";
            }

            try {
                answer = readFromServer();
            }
            catch ( final MVException e ) {
                m_fileError = e.getErrorMessage();
                m_fileResultCode = e.getErrorCode();
                return "";
            }
        }

        if ( m_isDebugging ) {
            System.out.println( "************ DEBUG ************ " );
            System.out.println( "cmd: " + cmd );
            System.out.println( "path:" + path );
            System.out.println( "itemId: " + itemId );
            System.out.println( "attribute: " + attribute );
            System.out.println( "response:" + answer );
        }

        // the response is <result code> AM <data or error message>
        int upperLimitOfAMIndex = 10;
        int i = 0;
        boolean isAMFound = false;
        upperLimitOfAMIndex = Math.min( upperLimitOfAMIndex, answer.length() );
        while ( i < upperLimitOfAMIndex ) {
            if ( answer.substring( i, i + 1 ).equals( ( MVConstants.AM ) ) ) {
                isAMFound = true;
                break;
            }
            i++;
        }
        if (isAMFound) {
            // A non-numeric code makes parseInt throw NumberFormatException to the caller.
            m_fileResultCode = Integer.parseInt(answer.substring(0, i));
            // value of 0 = success, any other value = error
            if (m_fileResultCode != 0) {
                m_fileError = answer.substring(i + 1);
                return "";
            }
            else {
                // protect against a response ending with the AM separator
                final int valueStartIndex = Math.min(i + 1, answer.length());
                return answer.substring(valueStartIndex);
            }
        }
        // no a/m found!
        else {
            // this is an MVSP error assume unrecoverable
            m_fileError = answer;
            // With no mark in the first 10 characters, the whole reply is stored as the error and
            // the code is -999.
            m_fileResultCode = -999;
            return "";
        }
    }

    private boolean transactionCore(final String serverCommand) throws MVException {
        // Needs the transaction flag from version 1.4. The reply is read to keep in step but not
        // examined, so any completed round trip returns true.
        boolean rc = true;
        if (!m_isTransactionSupported) {
            throw new MVException(Resources.getText("trx.not.supported"), MVErrors.TRX_NOT_SUPPORTED);
        }
        // version check complete, now attempt to talk
        try {
            writeToServer(serverCommand);
            readFromServer();
        }
        catch (final IOException e) {
            Log.log(e.getMessage());
            throw new MVException(Resources.getText("network.connection.error"), MVErrors.CONNECTION_ERROR);
        }
        return rc;
    }

    /**
     * read the client id request from the server, but don't reply (see below how we send the response).
     *
     * @return true if we received a valid client id request; false if not
     */
    private boolean getClientIdRequest( final int timeOut ) throws IOException {
        // m_readAheadBuffer is passed in, and whatever it holds afterwards is read first by the
        // next connect-mode read.
        return MVClientIDHandler.getClientIdRequest( m_socket, m_readAheadBuffer, m_isDebugging, timeOut );
    }

    /**
     * sendClientIdResponse sends the generated client id to the server
     * for ENTERPRISE and CONNECTPOOL licenses.
     */
    private void sendClientIdResponse() throws IOException {
        // Nothing is sent for USER licences or when no id bytes were built.
        if ( ( m_licenseType == MVConstants.LicenseType.ENTERPRISE || m_licenseType == MVConstants.LicenseType.CONNECTPOOL ) && ( m_netClientId != null && m_netClientId.length > 0 ) ) {
            final int rc = MVClientIDHandler.sendClientIdResponse( m_socket, m_netClientId, m_isSSL, m_licenseType, m_isDebugging );
            if ( m_isDebugging ) {
                System.out.println( "MVSPConnector.sendClientIdResponse(), client id: " + convertByteArrayToHexString( m_netClientId, m_netClientIdSize ) + " size: " + m_netClientIdSize + " result: " + rc );
            }
        }
    }

    /**
     * ENTERPRISE fills a 1024-byte buffer through MVIPHelper.BuildClientId2, whose return value is
     * the size used. CONNECTPOOL copies the fixed MVIPConstants id into an array of exactly its
     * length. Any other licence clears the id, so sendClientIdResponse sends nothing.
     */
    private void buildClientId() {
        switch ( m_licenseType ) {
        case ENTERPRISE:
            /*
             * the ENTERPRISE client id...
             */
            m_netClientId = new byte[NET_CLIENT_ID_BUFFER_SIZE];
            m_netClientIdSize = MVIPHelper.BuildClientId2( m_socket, m_netClientId, m_netClientId.length );

            debug( "buildClientId: ENTERPRISE " + m_netClientId );
            break;

        case CONNECTPOOL:
            /*
             * copy of the fixed connection pool client id
             */
            m_netClientIdSize = MVIPConstants.c_ClientIdResponseConnectPool.length;
            m_netClientId = new byte[m_netClientIdSize];
            System.arraycopy( MVIPConstants.c_ClientIdResponseConnectPool, 0, m_netClientId, 0, m_netClientIdSize );

            debug( "buildClientId: CONNECTPOOL " + m_netClientId );
            break;

        default:
            debug( "buildClientId: **** ERROR **** unknown license type: " + m_licenseType );
            m_netClientId = null;
            m_netClientIdSize = 0;
        }
    }

    ///////////////////////////////////////////////////////////////
    //
    // Misc. utilities for Enterprise type client
    //
    ///////////////////////////////////////////////////////////////

    private void clearReadAheadBuffer() {
        // Emptied right after its contents move into m_readBuffer, so they are used only once.
        m_readAheadBuffer.delete ( 0, m_readAheadBuffer.length() );
    }

    /*
     * convertByteArrayToHexString( byte[] pArray, int pSize ) is a utility routine for debugging
     */
    private String convertByteArrayToHexString( final byte[] pArray, final int pSize ) {
        // Writes two lowercase hex digits per byte for the first pSize bytes, so 0x0A and 0xFF
        // give 0aff.
        final StringBuilder sb = new StringBuilder( 256 );
        int i;
        for ( i = 0; i < pSize; i++ ) {
            sb.append( String.format( "%02x", pArray[i] & 0xFF ) );
        }
        return sb.toString();
    }

    /*
     * Private logging utility
     */
    private void debug( final String message ) {
        if ( m_isDebugging ) {
            System.out.println( message );
        }
    }

    /*
     * Log file writer
     */
    private void log( final String message ) {
        // Appends the platform line separator, a yyyy.MM.dd.HH.mm.ss timestamp and the message to
        // m_logFilePath, opening and closing the file each time; failures are only printed.
        final String timeStamp;
        FileWriter lfw;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy.MM.dd.HH.mm.ss" );
            timeStamp = sdf.format( new Date() );
            lfw = new FileWriter( m_logFilePath, true );
            lfw.write( m_newLine + " " + timeStamp + " " + message );
            lfw.flush();
            lfw.close();
            lfw = null;
        }
        catch ( final IOException e ) {
            e.printStackTrace();
        }
    }

    private static String getLogPath() {
        String logPath;
        // An os.name containing Windows picks the Windows directory; any other name picks the
        // Unix-style one.
        if ( System.getProperty( "os.name" ).contains( "Windows" ) ) {
            logPath = DEBUG_LOG_PATH_WIN;
        }
        else {
            logPath = DEBUG_LOG_PATH_UX;
        }
        return logPath;
    }

    /**
     * Test for connection pool package on D3
     * @return true if supported
     */
    @Override
    public final boolean isConnectionPoolingSupported() {
        // Runs only on the one platform name checked below, and any exception inside leaves the
        // answer false.
        boolean rc = false;
        String result;
        // Only supported for D3
        if ( m_serverPlatform.equalsIgnoreCase( "D3" ) ) {
            try {
                // Install if necessary
                fileWrite( "MD", MVSP_LIST_ID, MVSP_LIST );
                // Reading back the written item confirms that MD holds exactly MVSP_LIST before
                // the list command runs.
                result = fileRead( "MD", MVSP_LIST_ID );
                // If value unchanged then get value out of saved list
                if ( MVSP_LIST.equals( result ) ) {
                    execute( GCPL );
                    // 1 (not 0) for support
                    rc = MVString.extract( getExecuteCapturing(), 2 ).equals( "1" );
                }
            }
            catch ( final Exception ex ) {
            }
        }
        return rc;
    }

    @Override
    public boolean ping() throws MVException {
        boolean isAvailable = false;
        try {
            String rc = "";
            // Leftover input is discarded first, so the reply that is read belongs to this probe;
            // reads then time out after the ping default, which the finally block resets to none.
            clearInput();
            setSoTimeout( MVConstants.MVAPI_PING_TIMEOUT_DEFAULT_MILLISECONDS );
            if ( m_isPingSupported ) {
                // With PING support, up to two PINGs are sent until one gets PONG; a timeout is an
                // MVException and leaves the method instead of retrying.
                for ( int i = 0; i < 2; i++ ) {
                    if ( !isAvailable ) {
                        writeToServer( "PING" );
                        rc = readFromServer();
                        isAvailable = rc.equalsIgnoreCase( "PONG" );
                    }
                }
            }
            else {
                // Servers without PING are probed with EXECUTE TIME, and any reply counts as
                // available.
                execute( "TIME" );
                rc = getExecuteCapturing();
                isAvailable = true;
            }
            debug( "ping response: " + rc );
        }
        catch ( final IOException e1 ) {
            // nop
            e1.printStackTrace();
        }
        finally {
            try {
                setSoTimeout( 0 );
            }
            catch ( final SocketException e2 ) {
            }
        }
        return isAvailable;
    }

    /**
     * Clear any unwanted chars in input stream
     * @return the number of bytes In case anyone is interested.
     */
    public int clearInput() {
        // Discards only bytes that have already arrived, without waiting, and returns how many
        // were read.
        int nbrChars = 0;
        int available, bufferLength;
        try {
            if ( m_inputStream != null ) {
                while ( m_inputStream.available() > 0 ) {
                    available = m_inputStream.available();
                    bufferLength = ( m_buffer.length > available ) ? available : m_buffer.length;
                    nbrChars += m_inputStream.read( m_buffer, 0, bufferLength );
                }
            }
        }
        catch ( final IOException e ) {
            log( e.getMessage() );
        }
        return nbrChars;
    }

    /**
     * Set the timeout mode for a CALL
     */
    @Override
    public void setForceTimeout() {
        // Nothing in this class clears the flag again, so readFromServer stops waiting for replies
        // from now on.
        m_bTimeOut = true;
    }

    /**
     * Get minimum read size defining large packets
     */
    @Override
    public int getMinBlockReadSize() {
        return m_minBlockReadSize;
    }

    /**
     * Set default block read size
     */
    @Override
    public void setMinBlockReadSize( final int minBlockReadSize ) {
        // A negative size turns CALLB and FILEB off; 0 sends every argument in block form when the
        // server allows it.
        m_minBlockReadSize = minBlockReadSize;
    }

    /**
     * Delegates certificate checks to the JVM's default X509 trust manager, taken from the SunX509
     * factory initialised with a null KeyStore, which selects the default trust store. It stores
     * that manager and its accepted issuers in the enclosing connector's fields. If none is found,
     * every check throws CertificateException.
     */
    private class MVSPTrustManager implements X509TrustManager {

        public MVSPTrustManager() {
            // Keeps the accepted issuers of the first X509 trust manager found
            try {
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( "SunX509" );
                trustManagerFactory.init( ( KeyStore ) null );
                for ( final TrustManager trustManager : trustManagerFactory.getTrustManagers() ) {
                    if ( trustManager instanceof X509TrustManager ) {
                        m_trustManager = (X509TrustManager) trustManager;
                        m_X509Certificates = m_trustManager.getAcceptedIssuers();
                        break;
                    }
                }
            }
            catch ( final KeyStoreException ksEx ) {
                Log.error( ksEx.getMessage() );
            }
            catch ( final NoSuchAlgorithmException naEx ) {
                Log.error( naEx.getMessage() );
            }
        }

        @Override
        public void checkClientTrusted( final X509Certificate[] certs, final String authType ) throws CertificateException {
            getDelegate().checkClientTrusted( certs, authType );
        }

        @Override
        public void checkServerTrusted( final X509Certificate[] certs, final String authType ) throws CertificateException {
            getDelegate().checkServerTrusted( certs, authType );
        }

        private X509TrustManager getDelegate() throws CertificateException {
            if ( m_trustManager == null ) {
                throw new CertificateException( "no X509 trust manager available" );
            }
            return m_trustManager;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Issuers captured when the trust manager was created; if none was found, the initial
            // one-slot array holding null remains.
            return m_X509Certificates;
        }
	}
}
