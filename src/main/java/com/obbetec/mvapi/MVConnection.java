package com.obbetec.mvapi;

import com.obbetec.mvapi.ResultSet.MVResultSet;
import com.obbetec.mvapi.connector.MVConnector;
import com.obbetec.mvapi.connector.MVSPConnector;
import com.obbetec.mvapi.exceptions.MVException;

import java.util.List;
import java.util.Properties;

/**
 * Wraps a com.bramemex.mvapi.MVConnection, rethrowing its errors
 * as com.obbetec.mvapi.exceptions.MVException.
 */
public class MVConnection {
    /**
     * The wrapped connection. Only the constructors assign it, and every public method delegates
     * to it.
     */
    private com.bramemex.mvapi.MVConnection m_MVConnection;
    /**
     * Null until connect() succeeds. Each successful connect() replaces it with a new wrapper. No
     * other method clears it, so close() and reset() leave the last connector in place.
     */
    private MVSPConnector m_MVConnector;

	/**
	 * Instantiates an MVConnection using a URL and properties.
	 * @param url the url to use.
	 * @param info the connection properties.
	 * @throws MVException if an error occurs.
	 */
	public MVConnection(String url, Properties info) throws MVException {        
            m_MVConnector = null;
            try {
		 // If the base constructor fails, this constructor throws, so a caller never gets a
		 // wrapper without a base connection.
		 m_MVConnection= new com.bramemex.mvapi.MVConnection(url, info);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                // Only the error message and error code are carried over. The caught exception is
                // not passed on, so its stack trace is lost. Every method in this class translates
                // errors the same way.
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
	}

	/**
	 * Instantiates an MVConnection using all the parameters.
	 * @param ip The TCP/IP of the server.
	 * @param port The server port.
	 * @param user The user name to use to connect.
	 * @param password The password for the user name.
	 * @param acct The Account to start out in.
	 * @param logged Whether or not the connection is to
	 * be logged.
	 * @param logEvery Whether or not we should open a log
	 * file each time we connect.
	 * @throws MVException if an error occurs.
	 */
	public MVConnection(
		String ip,
		int port,
		String user,
		String password,
		String acct,
		boolean logged,
		boolean logEvery)
            throws MVException 
        {
            m_MVConnector = null;
            try {
		m_MVConnection = new com.bramemex.mvapi.MVConnection(ip,
                                            port,
					    user,
					    password,
					    acct,
                                            logged,
                                            logEvery);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }

        }

	/**
	 * Instantiates an MVConnection using just the host, port, user
	 * and password.
	 * @param ip The TCP/IP of the server.
	 * @param port The server port.
	 * @param user The user name to use to connect.
	 * @param password The password for the user name.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public MVConnection(String ip, int port, String user, String password)
		throws MVException 
                
        {
            m_MVConnector = null;
            try {
                m_MVConnection = new com.bramemex.mvapi.MVConnection(ip, port, user, password);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
		throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
	}

	/**
	 * Instantiates an MVConnection using the host, port,
	 * user and password.
	 * @param ip The TCP/IP of the server.
	 * @param port The server port.
	 * @param user The user name to use to connect.
	 * @param password The password for the user name.
	 * @param logged Whether or not the connection is to
	 * be logged.
	 * @param logEvery Whether or not we should open a log
	 * file each time we connect.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public MVConnection(
		String ip,
		int port,
		String user,
		String password,
		boolean logged,
		boolean logEvery)
		throws MVException {
            m_MVConnector = null;
            try {
                m_MVConnection = new com.bramemex.mvapi.MVConnection(ip, port, user, password, logged, logEvery);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
	}
    
    /**
     * Stores conn as given and opens no connection. A null conn makes every later delegating call
     * throw NullPointerException. The connector stays null even if conn is already connected,
     * until connect() is called on this wrapper.
     */
    public MVConnection(com.bramemex.mvapi.MVConnection conn) {
        m_MVConnector = null;
        m_MVConnection = conn;
    }

	/**
	 * Creates a connection to the server.
	 * @return a boolean that returns true if connected.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public boolean connect() throws MVException {
            
            boolean status; 
            try {    
                // If this throws, m_MVConnector keeps its previous value, which is null on the
                // first attempt.
                status = m_MVConnection.connect();    
                // The base connector is read only after the base connect() has run, so this line
                // must follow it. The cast assumes the base connector is the bramemex
                // MVSPConnector. Any other type raises ClassCastException, which is not translated
                // into MVException. The connector is built even when connect() returns false.
                m_MVConnector = new com.obbetec.mvapi.connector.MVSPConnector(
                        (com.bramemex.mvapi.connector.MVSPConnector)
                               (m_MVConnection.getConnector().getBaseConnector()));
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            return status;
 	}

	/**
	 * Returns the connection properties in a formatted
	 * string.
	 * @return a String the properties of the connection.
	 */
	public String getConnectionProperties() {
            // No exception translation here, so anything the base throws passes through unchanged.
            return m_MVConnection.getConnectionProperties();
 	}

	/**
	 * Resets the connection.
	 * @return true if resetting worked fine.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public boolean reset() throws MVException  {
            boolean status;
            try {
                status = m_MVConnection.reset();
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            
            return status;
	}

	/**
	 * Closes this connection.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public void close() throws MVException {
            try {
                // m_MVConnector is not cleared, so getConnector() still returns the connector from
                // the last connect() after closing.
                m_MVConnection.close();
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
		throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
	}
    
    public void closeConnection() throws MVException {
        try {
            // Calls a different base method from close(). Both delegate directly and translate
            // errors the same way.
            m_MVConnection.closeConnection();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }        
    }

	/**
	 * Inserts a string at the given field, value and subvalue position.
	 * @return the resulting string.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public String insert (
		String data,
		int field,
		int value,
		int subValue,
		String key)
		throws MVException {
                String returnedString;    
                
                try {
                    // Arguments go to the base insert in the same order, with no range check on
                    // the positions.
                    returnedString = m_MVConnection.insert(data,field, value,subValue,key);
                } catch (com.bramemex.mvapi.exceptions.MVException e) {    
                    throw new MVException(e.getErrorMessage(), e.getErrorCode());
                }
                
            return returnedString;
	}

	/**
	 * Inserts a string at the given field and value position.
	 * @return the resulting string.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public String insert (
		String data,
		int field,
		int value,
		String key)
		throws MVException {
                String returnedString;
            try {
                // The four-argument overload passes the two positions straight through, unchecked.
                returnedString = m_MVConnection.insert(data, field,value,key);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            
            return returnedString;
	}

	/**
	 * Inserts a string at the given field position.
	 * @return the resulting string.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public String insert(
		String data,
		int field,
		String key)
		throws MVException {
            String returnedString;    
            try {
                returnedString = m_MVConnection.insert(data, field, key);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());    
            }
            
            return returnedString;
	}

	/**
	 * Replaces the string at the given field, value and subvalue position.
	 * @return the resulting string.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public String replace (
		String data,
		int field,
		int value,
		int subValue,
		String key)
		throws MVException {
            String returnedString;    
            try {
                // Arguments go to the base replace unchanged. The result is the string the base
                // returns, and data itself is not modified here.
                returnedString = m_MVConnection.replace(data, field, value, subValue, key);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            } 
            return returnedString;
	}

	/**
	 * Replaces the string at the given field and value position.
	 * @return the resulting string.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public String replace(
		String data,
		int field,
		int value,
		String key)
		throws MVException {
            String returnedString;    
            try {
                returnedString = m_MVConnection.replace(data, field, value, key);
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            return returnedString;
	}

	/**
	 * Replaces the string at the given field position.
	 * @return the resulting string.
	 * @throws com.obbetec.mvapi.exceptions.MVException if an error occurs.
	 */
	public String replace(String data, int field, String key)
		throws MVException {
            String returnedString;    
           
            try {    
                returnedString = m_MVConnection.replace(data, field, key);
            }catch (com.bramemex.mvapi.exceptions.MVException e){
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            
            return returnedString;
	}    

	/**
	 * Reports the base connection's state. It does not consult m_MVConnector.
	 */
	public boolean isClosed() throws MVException {
            boolean status;
            
            try {
                status = m_MVConnection.isClosed();
            } catch (com.bramemex.mvapi.exceptions.MVException e) {
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            return status;
	}    
        
        
	public MVStatement createStatement() throws MVException {
            try {
                // Each call wraps a new base statement in a new MVStatement. Nothing is cached on
                // this connection.
                return new MVStatement(m_MVConnection.createStatement());
            }catch (com.bramemex.mvapi.exceptions.MVException e){
                throw new MVException(e.getErrorMessage(), e.getErrorCode());        
            }    
            
	}    

	public boolean isConnected(){
            // No exception translation here, unlike isClosed().
            return m_MVConnection.isConnected();	   
	}    

	public void logTo(String account, String accountPwd) throws MVException {
            try {
                m_MVConnection.logTo(account, accountPwd);
            }catch (com.bramemex.mvapi.exceptions.MVException e){
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
            }
            
	}

    public String getCurrentAccount() throws MVException {
        try {
            return m_MVConnection.getCurrentAccount();
        }catch (com.bramemex.mvapi.exceptions.MVException e){
                throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String getCurrentAccountPwd() throws MVException {
        try {
            return m_MVConnection.getCurrentAccountPwd();
        }catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }        
    }
    
    public void clearSelect() throws MVException {
        try { 
            m_MVConnection.clearSelect();
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }    
    }

    public String call(String routineName, String args) throws MVException {
        try {
            return m_MVConnection.call(routineName, args);
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }    
    }

    /**
     * Same as call(String, String), except the arguments go to the base as a list, unchanged.
     */
    public String call(String routineName, List<String> args) throws MVException {
        try {
            return m_MVConnection.call(routineName, args);
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }        
    }

    public void execute(String command) throws MVException {
        try {
            m_MVConnection.execute(command);
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }            
    }

    /**
     * Passes both strings to the base execute. The captured and returned output are read
     * afterwards through getExecuteReturning() and getExecuteCapturing().
     */
    public void execute(String command, String account) throws MVException {
        try {
            m_MVConnection.execute(command, account);
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }        
    }

    public String getExecuteReturning() throws MVException {
        try {
            return m_MVConnection.getExecuteReturning();
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }            
    }

    public String getExecuteCapturing() throws MVException {
        try {
            return m_MVConnection.getExecuteCapturing();
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }            
    }

    public MVResultSet executeQuery(String query) throws MVException {
        try {
            // Each query yields a new MVResultSet that wraps the base result set.
            return new com.obbetec.mvapi.ResultSet.MVResultSet(m_MVConnection.executeQuery(query));
        } catch (com.bramemex.mvapi.exceptions.MVException e){
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        } 
    }

    public MVConnector getConnector(){
        // Null before the first successful connect(). This includes every connection returned by
        // MVDriver.connect, until connect() is called on it.
        return m_MVConnector;
    }

    public String getServerVersion() {
        // Passed through with no exception translation.
        return m_MVConnection.getServerVersion();
    }

    public void setRuleModule(String ruleModuleName) throws MVException {
        try {
            m_MVConnection.setRuleModule(ruleModuleName);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String getRuleModule() throws MVException {
        try {
            return m_MVConnection.getRuleModule();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String mvCall(String command) throws MVException {
        try {
            return m_MVConnection.mvCall(command);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String extract(String data, int field) throws MVException {
        try {
            // The extract, delete and field overloads pass their positions to the base unchanged.
            // Which position each int selects is decided there.
            return m_MVConnection.extract(data, field);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String extract(String data, int field, int value) throws MVException {
        try {
            return m_MVConnection.extract(data, field, value);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String extract(String data, int field, int value, int subValue) throws MVException {
        try {
            return m_MVConnection.extract(data, field, value, subValue);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String field(String str, String delimiter, int occurance) throws MVException {
        try {
            return m_MVConnection.field(str, delimiter, occurance);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String delete(String data, int field) throws MVException {
        try {
            return m_MVConnection.delete(data, field);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String delete(String data, int field, int value) throws MVException {
        try {
            return m_MVConnection.delete(data, field, value);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String delete(String data, int field, int value, int subValue) throws MVException {
        try {
            return m_MVConnection.delete(data, field, value, subValue);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public int count(String data, char delim) throws MVException {
        try {
            // count and dCount take a single char delimiter and return the base result as is.
            return m_MVConnection.count(data, delim);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public int dCount(String data, char delim) throws MVException {
        try {
            return m_MVConnection.dCount(data, delim);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String swap(String data, String oldPattern, String newPattern) throws MVException {
        try {
            return m_MVConnection.swap(data, oldPattern, newPattern);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public int getFileStatusCode() throws MVException {
        try {
            return m_MVConnection.getFileStatusCode();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean getEol() throws MVException {
        try {
            return m_MVConnection.getEol();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            // Read after fileReadNext() to learn whether the selection is exhausted. The value
            // comes straight from the base.
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String getFileStatusMessage() throws MVException {
        try {
            return m_MVConnection.getFileStatusMessage();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean fileCacheRelease(String fileName) throws MVException {
        try {
            return m_MVConnection.fileCacheRelease(fileName);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileRead(String fileName, String recordID) throws MVException {
        try {
            return m_MVConnection.fileRead(fileName, recordID);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileReadU(String fileName, String recordID) throws MVException {
        try {
            return m_MVConnection.fileReadU(fileName, recordID);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileReadV(String fileName, String recordID, int pos) throws MVException {
        try {
            return m_MVConnection.fileReadV(fileName, recordID, pos);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileReadVU(String fileName, String recordID, int pos) throws MVException {
        try {
            return m_MVConnection.fileReadVU(fileName, recordID, pos);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileDelete(String fileName, String recordID) throws MVException {
        try {
            return m_MVConnection.fileDelete(fileName, recordID);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileRelease(String fileName, String recordID) throws MVException {
        try {
            return m_MVConnection.fileRelease(fileName, recordID);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileWrite(String fileName, String recordID, String data) throws MVException {
        try {
            return m_MVConnection.fileWrite(fileName, recordID, data);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileWriteU(String fileName, String recordID, String data) throws MVException {
        try {
            return m_MVConnection.fileWriteU(fileName, recordID, data);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileWriteV(String fileName, String recordID, String data, int dataPosition) throws MVException {
        try {
            return m_MVConnection.fileWriteV(fileName, recordID, data, dataPosition);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileWriteVU(String fileName, String recordID, String data, int dataPosition) throws MVException {
        try {
            return m_MVConnection.fileWriteVU(fileName, recordID, data, dataPosition);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    /**
     * Starts a selection on the base connection. fileReadNext() reads from it, and clearSelect()
     * is a separate base call.
     */
    public boolean fileSelect(String fileName) throws MVException {
        try {
            return m_MVConnection.fileSelect(fileName);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String fileReadNext() throws MVException {
        try {
            return m_MVConnection.fileReadNext();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String getServerPort() throws MVException {
        try {
            return m_MVConnection.getServerPort();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String getServerEnvironment() throws MVException {
        try {
            return m_MVConnection.getServerEnvironment();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String getServerPlatform() throws MVException {
        try {
            return m_MVConnection.getServerPlatform();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean ping() throws MVException {
        try {
            return m_MVConnection.ping();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public MVSubroutine mvSub(String subName, int nArgs) {
        // A new MVSubroutine wraps each base subroutine, so repeated calls return distinct
        // wrappers. Nothing is translated here.
        return new MVSubroutine(m_MVConnection.mvSub(subName, nArgs));
    }

    public MVSubroutine mvSub(String subName) {
        return new MVSubroutine(m_MVConnection.mvSub(subName));
    }

    public boolean isFileExistCmdSupported() throws MVException {
        try {
            return m_MVConnection.isFileExistCmdSupported();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean isQueryKeywordsSupported() throws MVException {
        try {
            return m_MVConnection.isQueryKeywordsSupported();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public String MVSPClientVersion() throws MVException {
        try {
            return m_MVConnection.MVSPClientVersion();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    /**
     * The transaction calls return the base boolean unchanged. Only MVException is translated.
     */
    public boolean transactionBegin() throws MVException {
        try {
            return m_MVConnection.transactionBegin();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean transactionCommit() throws MVException {
        try {
            return m_MVConnection.transactionCommit();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean transactionRollback() throws MVException {
        try {
            return m_MVConnection.transactionRollback();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public boolean transactionStatus() throws MVException {
        try {
            return m_MVConnection.transactionStatus();
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }

    public Object getBaseConnection() {
        // Returns the wrapped instance itself, typed as Object. MVIndex casts it back, so it must
        // stay a com.bramemex.mvapi.MVConnection. Closing it through this reference also
        // closes this wrapper's connection.
        return m_MVConnection;
    }
}
