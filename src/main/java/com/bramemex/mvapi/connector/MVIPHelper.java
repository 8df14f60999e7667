/*
 * Static native entry points from the d3iphelper library, which is loaded once when the class
 * initializes.
 */
package com.bramemex.mvapi.connector;

public class MVIPHelper {
    static {
        System.loadLibrary("d3iphelper");
    }

    public MVIPHelper() {
    }

    public native static int SendTelnetClientId(Object socket, char optionChar, Object outputStream, boolean flush);
    public native static int BuildClientId2(Object clientData, byte[] requests, int CACHE_ID_NODE);
}
