/*
 * Declares the contract for a connector to a server session. It covers opening and closing the
 * session, switching account, running commands, queries and subroutine calls, stepping through
 * results, reading and writing file records, string helpers that take position numbers, and
 * transaction control. Callers can hold this type so the concrete connector can be swapped;
 * MVSPConnector in this package fulfils it by forwarding each call to a wrapped connector.
 * Failures are declared as this package's MVException, except for setSoTimeout, and many helper
 * and file methods declare no checked exception at all.
 */
package com.obbetec.mvapi.connector;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.exceptions.MVException;

import java.net.SocketException;
import java.util.List;

public interface MVConnector
{
	/**
	 * The six openConnection overloads differ only in which of environment, platform, the two
	 * message flags and an application name the caller supplies. Each returns a boolean and
	 * declares MVException for failures.
	 */
	public boolean openConnection(String hostName, int port, String account, String password)
		throws MVException;
	
	public boolean openConnection(String hostName, int port, String account, String password,
			boolean fileAssignMessages, boolean setupMessages)
		throws MVException;

	public boolean openConnection(String hostName, int port, String account, String password, String environment)
		throws MVException;

	public boolean openConnection(String hostName, int port, String account, String password, String environment,
			boolean fileAssignMessages, boolean setupMessages)
		throws MVException;

	public boolean openConnection(String hostName, int port, String account, String password, String environment,
			String platform)
		throws MVException;

	public boolean openConnection(String hostName, int port, String account, String password, String environment,
			String platform, boolean fileAssignMessages, boolean setupMessages, String appName)
		throws MVException;

	/**
	 * Typed as Object, so a caller needing anything beyond this contract must cast the result to
	 * the concrete connector type.
	 */
	public Object getBaseConnector ();

	public void closeConnection()
		throws MVException;

	public void logTo(String account, String accountPwd)
		throws MVException;

	public void execute(String text)
		throws MVException;

	public void execute(String command, String options)
		throws MVException;

	/**
	 * Unlike both execute methods, which return nothing, query hands its output back wrapped in an
	 * MVResultSet.
	 */
	public MVResultSet query(String query)
		throws MVException;

	public boolean isConnected ();

	public String getHostName ();

	public int getPort ();

	public String getServerPort ();

	public String getServerPlatform ();

	public String getServerEnvironment ();

	public String getServerVersion ();

	public String getCurrentAccount ();

	public String getCurrentAccountPwd ();

	public String getExecuteCapturing ();

	public String getExecuteReturning ();
	
	/**
	 * The two call overloads take the routine's arguments either as one string or as a list, and
	 * both return a single String.
	 */
	public String call (String routine, String argument)
		throws MVException;

	public String call (String routine, List<String> argument)
		throws MVException;

	public String getQueryOptions ();

	public String root (String file, String item)
		throws MVException;

	public String key (int rootNo, String fileName, String key, String data)
		throws MVException;

	public void closeRoot (int rootNo)
		throws MVException;

	public void setQueryOptions (String options);

	/**
	 * The only member declaring SocketException; it declares no MVException.
	 */
	public void setSoTimeout (int timeoutMillisecs)
		throws SocketException;

	public String mvCall (String text)
		throws MVException;

	/**
	 * next can throw MVException and returns an int, while getResult takes no arguments and
	 * returns raw bytes with no checked exception.
	 */
	public int next()
			throws MVException;

	public byte[] getResult();

	public boolean isAccountEnabled(String accountName)
			throws MVException;
	
	public void enableAccount(String accountName)
			throws MVException;

	public void disableAccount(String accountName)
			throws MVException;

	public String getConnectionProperties ();

	public void setRuleModule (String ruleModule);

	public String getRuleModule ();

	public void clearSelect()
			throws MVException;

	/**
	 * The extract, delete, insert and replace overloads take the array string followed by one, two
	 * or three position numbers. Since Java strings are immutable, each hands back its outcome as
	 * a new String rather than changing the argument.
	 */
	public String extract(String dynArrayValues, int field);

	public String extract(String dynArrayValues, int field, int valueNo);

	public String extract(String dynArrayValues, int field, int valNo, int subValNo);

	public String field(String vmString, String delimiter, int occurrence);

	public String delete(String dynArrayValues, int field);

	public String delete(String dynArrayValues, int field, int valueNo);

	public String delete(String dynArrayValues, int field, int valueNo, int subValueNo);

	public String insert(String dynArrayValues, int field, int valueNo, int subValueNo,
													String newValue);

	public String insert(String dynArrayValues, int field, int valueNo, String newValue);

	public String insert(String dynArrayValues, int field, String newValue);

	public String replace(String dynArrayValues, int field, int valueNo, int subValueNo, String value);

	public String replace(String dynArrayValues, int field, int valueNo, String newValue);

	public String replace(String dynArrayValues, int field, String newValue);

	/**
	 * count and dCount share one signature; both take a string and a single char to scan for and
	 * return an int.
	 */
	public int count(String vmString, char charToScan);

	public int dCount(String vmString, char charToScan);

	public String swap(String vmString, String searchString, String replaceString);

	/**
	 * These three take no arguments, so whatever they report comes from state the connector keeps
	 * between calls.
	 */
	public int getFileStatusCode();

	public boolean getEol();

	public String getFileStatusMessage();

	public boolean fileCacheRelease (String filename);

	/**
	 * The plain and U forms of read, write, delete and release declare no checked exception. The V
	 * forms, which add an int attribute, declare MVException.
	 */
	public String fileRead(String filename, String key);

	public String fileReadU(String filename, String key);

	public String fileReadV(String filename, String key, int attribute)
			throws MVException;

	public String fileReadVU(String filename, String key, int attribute) 
			throws MVException;

	public String fileDelete(String filename, String key);

	public String fileRelease(String filename, String key);

	public String fileWrite(String filename,  String key, String recordData);

	public String fileWriteU(String filename,  String key, String recordData);

	public String fileWriteV(String filename, String key, String data,  int attribute)
			throws MVException;

	public String fileWriteVU(String filename, String key, String data,  int attribute)
			throws MVException;

	/**
	 * fileSelect returns a boolean and fileReadNext takes no arguments, so the latter depends on
	 * state left by earlier calls.
	 */
	public boolean fileSelect(String filename);

	public String fileReadNext();

	public boolean isFileExistCmdSupported ();

	public boolean isQueryKeywordsSupported ();

	public String MVSPClientVersion ();

	/**
	 * Begin, commit and rollback each return a boolean and may throw MVException;
	 * transactionStatus declares no exception.
	 */
	public boolean transactionBegin()
			throws MVException;

	public boolean transactionCommit()
			throws MVException;

	public boolean transactionRollback()
			throws MVException;

	public boolean transactionStatus();
}
