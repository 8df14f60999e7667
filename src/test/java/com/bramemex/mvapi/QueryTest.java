/*
 * Queries CUSTOMERS three ways. executeQuery with a command string gives one row per output line.
 * The statement's streamed executeQuery selects, sorts and projects, handing out rows one at a
 * time through next(). An MVAPI_QUERY string gives an MVAPIResultSet with a count, column names
 * and rows.
 */
package com.bramemex.mvapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramemex.mvapi.ResultSet.MVAPIResultSet;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.utility.MVString;

import org.junit.Test;

/** A query to a result set, the streamed query and the API query. */
public class QueryTest extends StandInTest {

	@Test
	public void executeQueryGivesOneRowPerLine() throws Exception {
		MVResultSet rs = connect("MVTest").executeQuery("LIST CUSTOMERS CITY BY CITY");
		assertArrayEquals(new String[] {"Burlington", "Lincoln", "Mobile", "Sandusky", "Tucson"}, rs.getRows());
	}

	@Test
	public void streamedQuerySelectsSortsAndProjects() throws Exception {
		MVConnection conn = connect("MVTest");
		MVStatement stmt = conn.createStatement();
		// Two customers match, and the space-separated projection becomes the column list.
		MVResultSet rs = stmt.executeQuery("CUSTOMERS", "WITH CONTACTNAME = \"Robert]\"", "BY CITY", "CONTACTNAME CITY");
		assertArrayEquals(new String[] {"CONTACTNAME", "CITY"}, rs.getColumns());
		assertTrue(rs.next());
		// A streamed row joins its columns with AM. getString finds a column by name regardless of
		// case, or by a 1-based index.
		assertEquals("Robert Ames" + AM + "Sandusky", rs.getCurrentRow());
		assertTrue(rs.next());
		assertEquals("Tucson", rs.getString("city"));
		assertEquals("Robert Vance", rs.getString(1));
		assertFalse(rs.next());

		// The projection can also be passed as an array of column names.
		rs = stmt.executeQuery("CUSTOMERS", "WITH STATE # \"OH\"", "BY-DSND BALANCE", new String[] {"NAME", "BALANCE"});
		assertTrue(rs.next());
		assertEquals("Bayview Marine" + AM + "3310.25", rs.getCurrentRow());
		assertEquals("BALANCE", rs.getColumns()[1]);

		// a command in the middle of a stream still gets its own reply
		conn.execute("WHO");
		assertEquals(conn.getServerPort() + " MVTest", MVString.extract(conn.getExecuteCapturing(), 1));

		// A missing file gives 1018 on the streamed query.
		assertEquals(1018, errorCode(() -> stmt.executeQuery("NOFILE", "", "", "NAME")));
	}

	@Test
	public void apiQueryReturnsCountColumnsAndRows() throws Exception {
		MVStatement stmt = connect("MVTest").createStatement();
		// The query string is MVAPI_QUERY, QUERY, the file, the selection, the sort and the
		// projection, joined by AM.
		String query = MVConstants.MVAPI_QUERY + AM + "QUERY" + AM + "CUSTOMERS" + AM + "WITH BALANCE > \"1000\""
				+ AM + "BY NAME" + AM + "NAME CITY";
		MVResultSet rs = stmt.executeQuery(query);
		assertTrue(rs instanceof MVAPIResultSet);
		assertEquals(2, rs.getRowCount());
		assertArrayEquals(new String[] {"NAME", "CITY"}, rs.getColumns());
		assertTrue(rs.next());
		assertEquals("Mobile", rs.getString("CITY"));
		assertTrue(rs.next());
		assertEquals("Prairie Seed Co", rs.getString(1));
		assertFalse(rs.next());

		assertEquals(1002, errorCode(() -> stmt.executeQuery(query.replace("CUSTOMERS", "NOFILE"))));
	}
}
