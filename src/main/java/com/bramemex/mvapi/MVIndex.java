/*
 * Opens an index (a root) on a server file and steps through its keys over the connection's
 * connector. The constructor sends root and keeps the handle it returns. Each fileKey call sends
 * that handle with the current key and item id, then replaces both from the reply, so successive
 * calls carry the position forward. fileCloseRoot releases the handle.
 */
package com.bramemex.mvapi;

import com.bramemex.mvapi.connector.MVConnector;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.i18n.Resources;
import com.bramemex.mvapi.utility.MVString;

public class MVIndex {

	private String m_fileName;
	private String m_indexName;
	private int m_index;
	private String m_key;
	private String m_itemId;
	private final MVConnector m_connector;

	public MVIndex(MVConnection conn, String filename, String indexname) throws MVException {
		if (conn == null || conn.getConnector() == null)
			throw new MVException(Resources.getText("root.not.connected"), MVErrors.NOT_CONNECTED);

		m_connector = conn.getConnector();
		m_fileName = filename;
		m_indexName = indexname;
		m_index = -1;

		String result = m_connector.root(m_fileName, m_indexName);

		// The reply's first field is a status where "0" means success. The second field is the
		// handle, and Integer.valueOf throws NumberFormatException if it is not numeric.
		if (MVString.extract(result, 1).equalsIgnoreCase("0")) {
			m_index = Integer.valueOf(MVString.extract(result, 2));
		} else {
			throw new MVException(Resources.getText("root.error"), MVErrors.ROOT_ERROR);
		}
	}

	public void setKey(String k) {
		m_key = k;
	}

	public String getKey() {
		return m_key;
	}

	public void setItemId(String id) {
		m_itemId = id;
	}

	public String getItemId() {
		return m_itemId;
	}

	public String getFileName() {
		return m_fileName;
	}

	public String getIndexName() {
		return m_indexName;
	}

	public void fileKey(String key) throws MVException {
		// The handle must be non-negative before a key request is sent.
		if (m_index >= 0) {
			String result = m_connector.key(m_index, key, m_key, m_itemId);

			if (MVString.extract(result, 1).equalsIgnoreCase("0")) {
				m_key = MVString.extract(result, 2);
				// Deleting field 1 twice strips the status and the key, so the item id is the rest
				// of the reply and may still hold delimited fields.
				m_itemId = MVString.delete(MVString.delete(result, 1), 1);
			} else
				throw new MVException(Resources.getText("root.error"), MVErrors.ROOT_ERROR);

		} else
			throw new MVException(Resources.getText("key.error"), MVErrors.KEY_INDEX_ERROR);
	}

	public void fileCloseRoot() throws MVException {
		m_connector.closeRoot(m_index);
	}
}
