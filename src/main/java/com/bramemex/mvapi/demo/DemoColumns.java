/*
 * Connects to a D3 server through the MV API, logs to an account, runs commands and prints each
 * returned row to standard output. main runs a LIST of customer columns, then executes one string
 * made of "hello" followed by three parameters joined by attribute marks. test instead passes the
 * file, selection, sort, column and option parts separately and prints the column names before the
 * rows. Both create the statement before calling logTo, and both close the connection in finally
 * only when the constructor succeeded.
 */
package com.bramemex.mvapi.demo;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

public class DemoColumns {

	public static void main(String[] args) {
		MVConnection conn = null;
		final String AM = MVConstants.AM;

		java.util.Properties props = new java.util.Properties();
		props.setProperty("username", "dm");
		props.setProperty("password", "");

		final String connectionString = "jdbc:mv:d3:localhost:9000";
		String accountName = "MVDEMO";

		try {
			conn = new MVConnection(connectionString, props);
			MVStatement stmt = conn.createStatement();
			conn.logTo(accountName, "");

			String sCmd = "LIST CUSTOMERS ID NAME ADDRESS CITY STATE ZIP PHONE BALANCE (I";
			stmt.execute(sCmd);
			MVResultSet set = stmt.getResultSet();
			// next() moves the cursor before each read, so the first getCurrentRow call already
			// returns the first row.
			while(set.next()) {
				String s = set.getCurrentRow();
			    System.out.println(s);
			}

			
			String sSub = "hello";
			String sParam = "X" + AM + "Y" + AM + "Z";
			// With AM as the separator this yields four fields, "hello", "X", "Y" and "Z", sent
			// together as a single execute string.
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
					// A failure while closing is caught and printed here, so it does not propagate
					// out of main.
					conn.close();
				} catch (MVException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void test() {
		
		java.util.Properties props = new java.util.Properties();
		props.setProperty("username", "dm");
		props.setProperty("password", "");

		final String connectionString = "jdbc:mv:d3:localhost:9000";

		MVConnection conn = null;
		try {
			conn = new MVConnection(connectionString, props);
			MVStatement stmt = conn.createStatement();
			conn.logTo("MVDEMO", "");

			String sCmd = "CUSTOMERS";
			String sSelect = "WITH CONTACTNAME = \"Robert]\" ";
			String sSort = "BY CITY";
			String sCols = "CONTACTNAME CITY";
			String sOptions = "";

			MVResultSet set = stmt.executeQuery(sCmd, sSelect, sSort, sCols, sOptions);
			// The loop is bounded by getColumnCount, so getColumns() must return at least that
			// many names.
			for (int i = 0; i < set.getColumnCount(); i++) {
				System.out.println(i + " " + set.getColumns()[i] + " ");				
			}
			while (set.next()) {
				String s = set.getCurrentRow();
			    System.out.println(s);
			}
		} catch (MVException e) {
			e.printStackTrace();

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
