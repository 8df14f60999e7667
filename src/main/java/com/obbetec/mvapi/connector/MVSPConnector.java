/*
 * Adapts a connector from the parallel mvapi connector package to this package's MVConnector
 * contract. It holds one instance and forwards each call to it with the same arguments. Methods
 * whose target call can fail catch that package's MVException and rethrow this package's
 * MVException with the same message and code, so callers deal only in local exception types. query
 * also wraps the returned result in a local MVResultSet. This class holds no state of its own
 * beyond the wrapped object, and getBaseConnector exposes that object directly.
 */
package com.obbetec.mvapi.connector;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.exceptions.MVException;

import java.net.SocketException;
import java.util.List;

public class MVSPConnector implements MVConnector
{
	/**
	 * The only field. Only the constructors assign it, so every method acts on this one instance
	 * for the wrapper's whole life.
	 */
	private com.bramemex.mvapi.connector.MVSPConnector m_MVSPConnector;

	/**
	 * Creates a new target connector that no other code references, except through what
	 * getBaseConnector later returns.
	 */
	public MVSPConnector ()
	{
		m_MVSPConnector = new com.bramemex.mvapi.connector.MVSPConnector();
	}

	/**
	 * Wraps an existing target instead of creating one. The reference is stored as given, so the
	 * caller and this wrapper drive the same object, and changes made through either are seen by
	 * both.
	 */
	public MVSPConnector (com.bramemex.mvapi.connector.MVSPConnector connector)
	{
		// Only runs Object's constructor; it has no effect on the field assigned below.
		super();
		m_MVSPConnector = connector;
	}

	/**
	 * The pattern used by every throwing method: call the target, and on its MVException build a
	 * local MVException from getErrorMessage and getErrorCode. Only those two values carry over;
	 * the caught exception is not attached, so its stack trace is not part of the rethrown one.
	 */
	public boolean openConnection(String hostName, int port, String account, String password) throws MVException
	{
		try {
			return m_MVSPConnector.openConnection(hostName, port, account, password);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * The overloads appear here in a different order than in the interface, but each forwards its
	 * arguments unchanged to the target overload with the same parameter list.
	 */
	public boolean openConnection(String hostName, int port, String account, String password, String environment,
			String platform) throws MVException
	{
		try {
			return m_MVSPConnector.openConnection( hostName, port, account, password, environment, platform);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean openConnection(String hostName, int port, String account, String password, String environment)
			throws MVException
	{
		try {
			return m_MVSPConnector.openConnection( hostName, port, account, password, environment);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean openConnection(String hostName, int port, String account, String password, boolean fileAssignMessages,
			boolean setupMessages) throws MVException
	{
		try {
			return m_MVSPConnector.openConnection( hostName, port, account, password, fileAssignMessages, setupMessages);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean openConnection(String hostName, int port, String account, String password, String environment,
			boolean fileAssignMessages, boolean setupMessages) throws MVException
	{
		try {
			return m_MVSPConnector.openConnection( hostName, port, account, password, environment, fileAssignMessages, setupMessages);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean openConnection(String hostName, int port, String account, String password, String environment,
			String platform, boolean fileAssignMessages, boolean setupMessages, String appName) throws MVException
	{
		try {
			return m_MVSPConnector.openConnection( hostName, port, account, password, environment, platform, fileAssignMessages, setupMessages, appName);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public void clearSelect() throws MVException
	{
		try {
			m_MVSPConnector.clearSelect();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public void closeConnection() throws MVException
	{
		try {
			m_MVSPConnector.closeConnection();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public void logTo(String account, String accountPwd) throws MVException
	{
		try {
			m_MVSPConnector.logTo(account, accountPwd);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * Both account getters read straight from the target; this class keeps no copy of the account
	 * or password, so they reflect whatever the target holds at the time of the call.
	 */
	public String getCurrentAccount()
	{
		return m_MVSPConnector.getCurrentAccount();
	}

	public String getCurrentAccountPwd()
	{
		return m_MVSPConnector.getCurrentAccountPwd();
	}

	public void enableAccount(String accountName) throws MVException
	{
		try {
			m_MVSPConnector.enableAccount(accountName);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public void disableAccount(String accountName) throws MVException
	{
		try {
			m_MVSPConnector.disableAccount(accountName);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean isAccountEnabled(String accountName) throws MVException
	{
		try {
			return m_MVSPConnector.isAccountEnabled(accountName);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}
	
	public void execute(String text) throws MVException
	{
		try {
			m_MVSPConnector.execute(text);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public void execute(String text, String options) throws MVException
	{
		try {
			m_MVSPConnector.execute(text, options);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * One of four synchronized methods, together with both call overloads and openStream. They
	 * lock on this wrapper, so they exclude each other but not the unsynchronized methods. They
	 * also do not exclude code using the target through getBaseConnector or through another
	 * wrapper built around the same instance.
	 */
	public synchronized MVResultSet query(String text) throws MVException
	{
		try {
			// Each call builds a new MVResultSet around the target's result, so results from
			// successive queries are separate wrapper objects.
			return new MVResultSet(m_MVSPConnector.query(text));
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean isConnected()
	{
		return m_MVSPConnector.isConnected();
	}

	public String getExecuteCapturing()
	{
		return m_MVSPConnector.getExecuteCapturing();
	}

	public String getExecuteReturning()
	{
		return m_MVSPConnector.getExecuteReturning();
	}

	public synchronized String call(String subName, List<String> argumentList)
		throws MVException
	{
		try {
			return m_MVSPConnector.call(subName, argumentList);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public synchronized String call(String subName, String arg)
		throws MVException
	{
		try {
			return m_MVSPConnector.call(subName, arg);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * Not part of MVConnector, so it is reachable only through a reference typed as MVSPConnector.
	 */
	public synchronized String openStream(String subName, String arg)
		throws MVException
	{
		try {
			return m_MVSPConnector.openStream(subName, arg);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * next goes through the usual translation. getResult, below, returns the target's array
	 * without adding a copy of its own.
	 */
	public int next()
		throws MVException
	{
		try {
			return m_MVSPConnector.next();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public byte[] getResult ()
	{
		return m_MVSPConnector.getResult();
	}

	public String getHostName()
	{
		return m_MVSPConnector.getHostName();
	}

	public int getPort()
	{
		return m_MVSPConnector.getPort();
	}

	/**
	 * root, key and closeRoot each forward with exception translation, and no root number is
	 * tracked on this side.
	 */
	public String root(String filename, String item) throws MVException
	{
		try {
			return m_MVSPConnector.root(filename, item);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public String key(int rootNo, String fileName, String key, String data) throws MVException
		{
			try {
				return m_MVSPConnector.key(rootNo, fileName, key, data);
			} catch (com.bramemex.mvapi.exceptions.MVException e) {
				throw new MVException(e.getErrorMessage(), e.getErrorCode());
			}
		}

	public void closeRoot(int rootNo) throws MVException
	{
		try {
			m_MVSPConnector.closeRoot(rootNo);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * No try block: a SocketException from the target passes through unchanged, as the interface
	 * declares for this method.
	 */
	public void setSoTimeout (int timeoutMillisecs)
		throws SocketException
	{
		m_MVSPConnector.setSoTimeout(timeoutMillisecs);
	}

	public String getServerVersion ()
	{
		return m_MVSPConnector.getServerVersion();
	}

	public String getServerPlatform ()
	{
		return m_MVSPConnector.getServerPlatform();
	}

	public String getServerPort ()
	{
		return m_MVSPConnector.getServerPort();
	}

	public String getQueryOptions ()
	{
		return m_MVSPConnector.getQueryOptions();
	}

	/**
	 * The options are handed to the target and not stored here, so getQueryOptions returns
	 * whatever the target reports.
	 */
	public void setQueryOptions (String queryOptions)
	{
		m_MVSPConnector.setQueryOptions(queryOptions);
	}

	public String getConnectionProperties ()
	{
		return m_MVSPConnector.getConnectionProperties();
	}

	public void setRuleModule (String ruleModule)
	{
		m_MVSPConnector.setRuleModule(ruleModule);
	}

	public String getRuleModule ()
	{
		return m_MVSPConnector.getRuleModule();
	}

	/**
	 * Same translation as execute, but unlike execute it returns the target's String result.
	 */
	public String mvCall (String text)
		throws MVException
	{
		try {
			return m_MVSPConnector.mvCall(text);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * The helpers from here through swap forward directly with no try block, so any unchecked
	 * exception from the target reaches the caller unchanged.
	 */
	public String extract(String dynArrayValues, int field)
	{
		return m_MVSPConnector.extract(dynArrayValues, field);
	}

	public String extract(String dynArrayValues, int field, int valueNo)
	{
		return m_MVSPConnector.extract(dynArrayValues, field, valueNo);
	}

	public String extract(String dynArrayValues, int field, int valNo, int subValNo)
	{
		return m_MVSPConnector.extract(dynArrayValues, field, valNo, subValNo);
	}

	public String insert(String dynArrayValues, int field, int valueNo, int subValueNo, String newValue)
	{
		return m_MVSPConnector.insert(dynArrayValues, field, valueNo, subValueNo, newValue);
	}

	public String insert(String dynArrayValues, int field, int valueNo, String newValue)
	{
		return m_MVSPConnector.insert(dynArrayValues, field, valueNo, newValue);
	}

	public String insert(String dynArrayValues, int field, String newValue)
	{
		return m_MVSPConnector.insert(dynArrayValues, field, newValue);
	}

	public String replace(String dynArrayValues, int field, int valueNo, int subValueNo, String value)
	{
		return m_MVSPConnector.replace(dynArrayValues, field, valueNo, subValueNo, value);
	}

	public String replace(String dynArrayValues, int field, int valueNo, String value)
	{
		return m_MVSPConnector.replace(dynArrayValues, field, valueNo, value);
	}

	public String replace(String dynArrayValues, int field, String value)
	{
		return m_MVSPConnector.replace(dynArrayValues, field, value);
	}

	public String field(String vmString, String delimiter, int occurrence)
	{
		return m_MVSPConnector.field(vmString, delimiter, occurrence);
	}

	public String delete(String dynArrayValues, int field)
	{
		return m_MVSPConnector.delete(dynArrayValues, field);
	}

	public String delete(String dynArrayValues, int field, int valueNo)
	{
		return m_MVSPConnector.delete(dynArrayValues, field, valueNo);
	}

	public String delete(String dynArrayValues, int field, int valueNo, int subValueNo)
	{
		return m_MVSPConnector.delete(dynArrayValues, field, valueNo, subValueNo);
	}

	public int count(String vmString, char charToScan)
	{
		return m_MVSPConnector.count(vmString, charToScan);
	}

	public int dCount(String vmString, char charToScan)
	{
		return m_MVSPConnector.dCount(vmString, charToScan);
	}

	public String swap(String vmString, String searchString, String replaceString)
	{
		return m_MVSPConnector.swap(vmString, searchString, replaceString);
	}

	/**
	 * The status getters and getEol read the target's current values; this class caches none of
	 * them.
	 */
	public int getFileStatusCode()
	{
		return m_MVSPConnector.getFileStatusCode();
	}

	public boolean getEol()
	{
		return m_MVSPConnector.getEol();
	}

	public String getFileStatusMessage()
	{
		return m_MVSPConnector.getFileStatusMessage();
	}

	/**
	 * fileRead, fileWrite, fileDelete, fileRelease and their U forms pass straight through. Only
	 * the V forms taking an attribute number are wrapped in translation, matching the interface,
	 * which declares MVException only for those.
	 */
	public String fileRead(String filename, String key)
	{
		return m_MVSPConnector.fileRead(filename, key);
	}

	public String fileReadU(String filename, String key)
	{
		return m_MVSPConnector.fileReadU(filename, key);
	}

	public boolean fileCacheRelease (String filename)
	{
		return m_MVSPConnector.fileCacheRelease(filename);
	}

	/**
	 * The attribute number is forwarded untouched, and no range check is done on this side.
	 */
	public String fileReadV(String filename, String key, int attribute)
		throws MVException
	{
		try {
			return m_MVSPConnector.fileReadV(filename, key, attribute);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public String fileReadVU(String filename, String key, int attribute)
		throws MVException
	{
		try {
			return m_MVSPConnector.fileReadVU(filename, key, attribute);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public String fileDelete(String filename, String key)
	{
		return m_MVSPConnector.fileDelete(filename, key);
	}

	public String fileRelease(String filename, String key)
	{
		return m_MVSPConnector.fileRelease(filename, key);
	}

	public String fileWrite(String filename,  String key, String recordData)
	{
		return m_MVSPConnector.fileWrite(filename,  key, recordData);
	}

	public String fileWriteU(String filename,  String key, String recordData)
	{
		return m_MVSPConnector.fileWriteU(filename,  key, recordData);
	}

	public String fileWriteV(String filename, String key, String data,  int attribute)
		throws MVException
	{
		try {
			return m_MVSPConnector.fileWriteV(filename, key, data,  attribute);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public String fileWriteVU(String filename, String key, String data,  int attribute)
		throws MVException
	{
		try {
			return m_MVSPConnector.fileWriteVU(filename, key, data,  attribute);
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * fileSelect and fileReadNext forward with no state held here, so the target is what keeps the
	 * position between them.
	 */
	public boolean fileSelect(String filename)
	{
		return m_MVSPConnector.fileSelect(filename);
	}

	public String fileReadNext()
	{
		return m_MVSPConnector.fileReadNext();
	}

	public String getServerEnvironment()
	{ 
		return m_MVSPConnector.getServerEnvironment();  
    }

	public boolean isFileExistCmdSupported ()
	{
		return m_MVSPConnector.isFileExistCmdSupported();
	}

	public boolean isQueryKeywordsSupported ()
	{
		return m_MVSPConnector.isQueryKeywordsSupported();
	}

	public String MVSPClientVersion ()
	{
		return m_MVSPConnector.MVSPClientVersion();
	}

	/**
	 * Begin, commit and rollback translate exceptions like the other throwing methods and return
	 * the target's boolean as is.
	 */
	public boolean transactionBegin()
			throws MVException
	{
		try {
			return m_MVSPConnector.transactionBegin();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean transactionCommit()
			throws MVException
	{
		try {
			return m_MVSPConnector.transactionCommit();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	public boolean transactionRollback()
			throws MVException
	{
		try {
			return m_MVSPConnector.transactionRollback();
		} catch (com.bramemex.mvapi.exceptions.MVException e) {
			throw new MVException(e.getErrorMessage(), e.getErrorCode());
		}
	}

	/**
	 * Declares no exception, so it is forwarded without a try block.
	 */
	public boolean transactionStatus()
	{
		return m_MVSPConnector.transactionStatus();
	}

	/**
	 * Returns the wrapped target itself, typed as Object. Calls made on it after a cast skip this
	 * class's exception translation and the locking of its synchronized methods.
	 */
	public Object getBaseConnector ()
	{
		return m_MVSPConnector;
	}
}
