/*
 * Runs the same sequence as DemoColumns.main, but against port 9003 and the MVTest account. It
 * logs in, prints every row of a customer LIST, then executes "hello" with X, Y and Z joined by
 * attribute marks and prints those rows too.
 */
package com.bramemex.mvapi.demo;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

public class demo {

	public static void main(String[] args) {

		MVConnection conn = null;
		final String AM = MVConstants.AM;

		java.util.Properties props = new java.util.Properties();
		props.setProperty("username", "dm");
		props.setProperty("password", "");

		final String connectionString = "jdbc:mv:d3:localhost:9003";
		String accountName = "MVTest";

		try {
			conn = new MVConnection(connectionString, props);
			MVStatement stmt = conn.createStatement();
			conn.logTo(accountName, "");

			String sCmd = "LIST CUSTOMERS ID NAME ADDRESS CITY STATE ZIP PHONE BALANCE (I";
			stmt.execute(sCmd);
			MVResultSet set = stmt.getResultSet();
			while(set.next()) {
				String s = set.getCurrentRow();
			    System.out.println(s);
			}

			
			String sSub = "hello";
			String sParam = "X" + AM + "Y" + AM + "Z";
			// Fields are separated by AM: the first is "hello" and the next three are the values
			// built in sParam.
			String strArgs = sSub + AM + sParam;
			stmt.execute(strArgs);
			set = stmt.getResultSet();
			while(set.next()) {
				String s = set.getCurrentRow();
			    System.out.println(s);
			}

			
		} catch (MVException e1) {
			e1.printStackTrace();

		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch (MVException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
