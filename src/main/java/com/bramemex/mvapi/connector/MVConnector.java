/*
 * Declares what a connection to the MV server offers: opening and closing it, logTo, commands and
 * queries, subroutine calls, file record reads and writes, transactions, and string field helpers.
 * Only signatures are given here. Query results come back as an MVResultSet, whose shown
 * constructors leave the cursor at -1, before the first row, so callers move it with next() or
 * first() before reading columns.
 */
package com.bramemex.mvapi.connector;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

public interface MVConnector {
    /**
     * The overloads build on this four-argument form; later ones add an environment string, an
     * MVIP helper name, an SSL flag, a disconnectExisting flag and a license token.
     */
    public abstract boolean openConnection(String url, int port, String user, String password)
            throws MVException;

    public abstract boolean openConnection(String url, int port, String user, String password, boolean bUseSSL,
            boolean disconnectExisting) throws MVException;

    public abstract boolean openConnection(String url, int port, String user, String password, String env)
            throws MVException;

    public abstract boolean openConnection(String url, int port, String user, String password, String env,
            boolean bUseSSL, boolean disconnectExisting) throws MVException;

    public abstract boolean openConnection(String url, int port, String user, String password, String env,
            String mvipHelperName) throws MVException;

    public abstract boolean openConnection(String url, int port, String user, String password, String env,
            String mvipHelperName, boolean bUseSSL, boolean disconnectExisting, String licenseToken)
            throws MVException;

    /**
     * Takes an MVConstants.LicenseType in place of the disconnectExisting flag.
     * MVClientIDHandler.sendClientIdResponse branches on that same type and treats CONNECTPOOL
     * like SSL when a client ID is present.
     */
    public abstract boolean openConnection(String url, int port, String user, String password, String env,
            String mvipHelperName, boolean bUseSSL, MVConstants.LicenseType licenseType, String licenseToken)
            throws MVException;

    public abstract void closeConnection()
            throws MVException;

    public abstract void logTo(String account, String accountPwd)
            throws MVException;

    /**
     * Each logTo overload adds one boolean to the form before it, so the shorter forms leave
     * noDiff and enable unspecified.
     */
    public abstract void logTo(String account, String accountPwd, boolean noDiff)
            throws MVException;

    public abstract void logTo(String account, String accountPwd, boolean noDiff, boolean enable)
            throws MVException;

    public abstract void execute(String atlcmd)
            throws MVException;

    public abstract void execute(String atlcmd, String options)
            throws MVException;

    /**
     * The returned MVResultSet is read through its own boolean next(), which is separate from the
     * int-returning next() declared below.
     */
    public abstract MVResultSet query(String query)
            throws MVException;

    public abstract boolean isConnected();

    public abstract String getHostName();

    public abstract int getPort();

    public abstract String getServerPort();

    public abstract String getServerPlatform();

    public abstract String getServerEnvironment();

    public abstract String getServerVersion();

    public abstract String getCurrentAccount();

    public abstract String getCurrentAccountPwd();

    public abstract String getExecuteCapturing();

    public abstract String getExecuteReturning();

    /**
     * The two call overloads differ only in passing the parameters as one String or as a List of
     * Strings.
     */
    public abstract String call(String subroutine, String param)
            throws MVException;

    public abstract String call(String subroutine, List<String> param)
            throws MVException;

    public abstract String getQueryOptions();

    public abstract String root(String tableName, String dictName)
            throws MVException;

    public abstract String key(int rootNo, String recordName, String keyValue, String cursorName)
            throws MVException;

    public abstract void closeRoot(int rootNo)
            throws MVException;

    public abstract void setQueryOptions(String queryOptions);

    /**
     * Declares SocketException, the same as java.net.Socket.setSoTimeout, rather than MVException.
     */
    public abstract void setSoTimeout(int msec)
	        throws SocketException;

    public abstract String mvCall(String code)
            throws MVException;

    public abstract int next()
            throws MVException;

    public abstract byte[] getResult();

    public abstract boolean isAccountEnabled(String account)
            throws MVException;

    public abstract void enableAccount(String account)
            throws MVException;

    public abstract void disableAccount(String account)
            throws MVException;

    public abstract String getConnectionProperties();

    public abstract void setRuleModule(String module);

    public abstract String getRuleModule();

    public abstract void clearSelect()
            throws MVException;

    /**
     * The extract, delete, insert and replace families take the source string and then one to
     * three positions, the same shape as the single-position MVString.extract and MVString.delete
     * calls the result sets make; insert and replace take their new value last.
     */
    public abstract String extract(String source, int index);

    public abstract String extract(String source, int index, int index1);

    public abstract String extract(String source, int index, int index1, int index2);

    public abstract String field(String source, String f, int l);

    public abstract String delete(String source, int index);

    public abstract String delete(String source, int index, int index1);

    public abstract String delete(String source, int index, int index1, int index2);

    public abstract String insert(String source, int index, int index1, int index2, String value);

    public abstract String insert(String source, int index, int index1, String value);

    public abstract String insert(String source, int index, String value);

    public abstract String replace(String source, int index, int index1, int index2, String rvalue);

    public abstract String replace(String source, int index, int index1, String rvalue);

    public abstract String replace(String source, int index, String rvalue);

    /**
     * count and dCount share one signature, a source string and a single delimiter char, so
     * callers pick between them by name alone.
     */
    public abstract int count(String source, char delimiter);

    public abstract int dCount(String source, char delimiter);

    public abstract String swap(String source, String key, String value);

    public abstract int getFileStatusCode();

    public abstract boolean getEol();

    public abstract String getFileStatusMessage();

    public abstract boolean fileCacheRelease(String file);

    /**
     * File operations without an attribute number declare no checked exception, while fileReadV,
     * fileReadVU, fileWriteV and fileWriteVU, which take an int attr, declare MVException.
     */
    public abstract String fileRead(String file, String id);

    public abstract String fileReadU(String file, String id);

    public abstract String fileReadV(String file, String id, int attr)
            throws MVException;

    public abstract String fileReadVU(String file, String id, int attr)
            throws MVException;

    public abstract String fileDelete(String file, String id);

    public abstract String fileRelease(String file, String id);

    public abstract String fileWrite(String file, String id, String value);

    public abstract String fileWriteU(String file, String id, String value);

    public abstract String fileWriteV(String file, String id, String value, int attr)
            throws MVException;

    public abstract String fileWriteVU(String file, String id, String value, int attr)
            throws MVException;

    public abstract boolean fileSelect(String file);

    public abstract String fileReadNext();

    public abstract boolean isFileExistCmdSupported();

    public abstract boolean isQueryKeywordsSupported();

    public abstract boolean isLogtoDiffSupported();

    public abstract String MVSPClientVersion();

    /**
     * Begin, commit and rollback report with a boolean and declare MVException; transactionStatus
     * declares no exception.
     */
    public abstract boolean transactionBegin()
            throws MVException;

    public abstract boolean transactionCommit()
            throws MVException;

    public abstract boolean transactionRollback()
            throws MVException;

    public abstract boolean transactionStatus();

    /**
     * Returned as Object, so callers must cast to the concrete type they expect.
     */
    public abstract Object getBaseConnector();

    /**
     * readFromServer declares MVException, while writeToServer declares IOException, so the two
     * directions raise different checked exceptions.
     */
    public abstract String readFromServer(boolean useAvailable, boolean connectMode)
            throws MVException;

    public abstract void writeToServer(String msg)
            throws IOException;

    public abstract boolean isConnectionPoolingSupported();

    public abstract boolean ping()
            throws MVException;

    public abstract void setForceTimeout();

    /**
     * This form takes the client ID as a String, while MVClientIDHandler.sendClientIdResponse
     * sends it as a byte array.
     */
    public abstract boolean logonUser(String user, String userPwd, String clientId, String options)
            throws MVException;

    public abstract boolean logonUser(String user, String userPwd)
            throws MVException;

    public abstract int clearInput();

    public abstract int getMinBlockReadSize();

    public abstract void setMinBlockReadSize(int minBlockReadSize);
}
