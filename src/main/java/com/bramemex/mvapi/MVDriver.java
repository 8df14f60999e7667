package com.bramemex.mvapi;

import com.bramemex.mvapi.exceptions.MVException;

import java.sql.SQLException;

/**
 * This class implements the java.sql.Driver interface.
 */
public class MVDriver extends com.bramemex.mvapi.AbstractDriver {

	 /**
	  * an array of String objects that contains the URLs accepted by this
	  * driver
	  */
	 private final String[] acceptedURLs = {"jdbc:mv"}; 

	 /**
	  * Driver major version number
	  */
	 private final static int DRIVER_MAJOR_VERSION = 1;

	 /**
	  * Driver minor version number
	  */
	 private final static int DRIVER_MINOR_VERSION = 0;	 
	 
	 /**
	  * This method will return an MVConnection object using the url specified
	  *
	  * @param url String specifying the URL
	  * @param properties a java.util.Properties object  
	  * @return an MVConnection object   
	  */
	 public MVConnection connect(String url, java.util.Properties properties) throws MVException
	 {
		// The session is opened before the connection is returned, and failures propagate as
		// MVException. acceptsURL is not consulted here. The constructor has already connected
		// unless deferredConnect is set, and a second connect would leave that session open.
		MVConnection connectInstance = new MVConnection(url, properties);
		if (!connectInstance.isConnected())
			connectInstance.connect();
	    return connectInstance;
	 }

	 /**
	  * Determines whether the driver understands the URL passed
	  *
	  * @param url  a String that contains the URL to check  
	  * @return a boolean value identifying the URL, true if acceptable, false
	  *         otherwise
	  */
	 public boolean acceptsURL(String url) throws SQLException
	 {
		 boolean result = false;

		 for (int i = 0; i < acceptedURLs.length; i++)
		 {
			// This is a prefix match, so any URL beginning with "jdbc:mv" is accepted. A null url
			// throws.
			if ( url.startsWith(acceptedURLs[i]) )
			{
				result = true;
				break;
			}
		 }
		return result;
	 }

	 /**
	  * Gets Driver major version number
	  *
	  * @return Driver major version number
	  */ 
	 public int getMajorVersion()
	 {
		 return DRIVER_MAJOR_VERSION;
	 }

	/**
	 * Gets Driver Minor version number
	 *
	 * @return Driver minor version number
	 */
	 public int getMinorVersion()
	 {
		 return DRIVER_MINOR_VERSION;
	 }	
	
}
