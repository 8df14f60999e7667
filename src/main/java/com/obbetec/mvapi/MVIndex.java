package com.obbetec.mvapi;

import com.obbetec.mvapi.exceptions.MVException;

/**
 * This class holds the information needed for reading and writing to/ from an MV index.
 * The methods include:
 * <pre>
 * fileKey       - format the key.
 * getIndexName  - gets the name of the index.
 * setItemId     - sets the ID of the item.
 * getItemId     - gets the ID of the item.
 * fileCloseRoot - close the index and the underlying data file.
 * </pre>
 */
public class MVIndex {
    /**
     * Only the constructor assigns it. The index stays tied to the connection it was created with.
     */
    private com.bramemex.mvapi.MVIndex m_MVIndex;
    
    /**
     * Create an MVIndex object.
     * @param conn the connection on which this is valid.
     * @param fileName the name of the file over which this index is valid.
     * @param index the name of the index to use.
     * @throws MVException if unable to create index.
     */
    public MVIndex(MVConnection conn, String fileName, String index) throws MVException {
        try {
            // The cast holds because getBaseConnection() returns the wrapped base connection. A
            // null conn throws NullPointerException here, not MVException.
            m_MVIndex = new com.bramemex.mvapi.MVIndex((com.bramemex.mvapi.MVConnection)conn.getBaseConnection(), fileName, index);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }
    
    /**
     * The key and item ID setters and getters delegate without translation, so any base error
     * passes through unchanged.
     */
    public void setKey(String key){
        m_MVIndex.setKey(key);
    }

    public String getKey(){
        return m_MVIndex.getKey();
    }
    
    public void setItemId(String itemId){
        m_MVIndex.setItemId(itemId);
    }

    public String getItemId(){
        return m_MVIndex.getItemId();
    }


    public String getFileName(){
        return m_MVIndex.getFileName();
    }
        
    public String getIndexName() {
        return m_MVIndex.getIndexName();
    }    
    
    public void fileKey(String key) throws MVException {
        try {
            // Errors keep only their message and code, as in MVConnection.
            m_MVIndex.fileKey(key);
        } catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }
    }
    
    /**
     * Close the index and the underlying data file.
     * @throws MVException if we could not close the root.
     */
    public void fileCloseRoot() throws MVException {
        try {
            m_MVIndex.fileCloseRoot();
        }catch (com.bramemex.mvapi.exceptions.MVException e) {
            throw new MVException(e.getErrorMessage(), e.getErrorCode());
        }              
    }
}
