/*
 * Builds result sets straight from reply strings, with no connection, and maps server error texts
 * to codes through MVErrors.raiseServerError. An MVResultSet takes one row per attribute under the
 * single column OUTPUT. An MVAPIResultSet reads a row count, AM, column names split by VM, AM,
 * then rows split by SB.
 */
package com.bramemex.mvapi.ResultSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.exceptions.MVErrors;
import com.bramemex.mvapi.exceptions.MVException;

import org.junit.Test;

public class ResultSetParsingTest {

	private static final String AM = MVConstants.AM;
	private static final String VM = MVConstants.VM;
	private static final String SB = MVConstants.SB;

	@Test
	public void mvResultSetHasOneRowPerAttribute() throws MVException {
		// Two attributes give two rows; the VM inside the second stays within its row. The cursor
		// starts on row one without a call to next().
		MVResultSet rs = new MVResultSet("one" + AM + "two" + VM + "x");
		assertEquals(2, rs.getRowCount());
		assertEquals("one", rs.getCurrentRow());
		assertTrue(rs.next());
		assertEquals("two" + VM + "x", rs.getString("OUTPUT"));
		assertFalse(rs.next());
		try {
			rs.getString("nosuch");
			fail();
		} catch (MVException e) {
			assertEquals(MVErrors.COLUMN_NOT_FOUND, e.getErrorCode());
		}
	}

	@Test
	public void emptyResultSetRaisesNoRows() throws MVException {
		try {
			new MVResultSet().getCurrentRow();
			fail();
		} catch (MVException e) {
			assertEquals(MVErrors.RESULT_SET_EMPTY, e.getErrorCode());
		}
	}

	@Test
	public void apiResultSetReadsCountColumnsAndSbRows() throws MVException {
		// Count 2, columns ID and CITY, then two rows split at SB, each holding its values joined
		// by AM.
		MVAPIResultSet rs = new MVAPIResultSet("2" + AM + "ID" + VM + "CITY" + AM + "1" + AM + "Austin" + SB + "2" + AM + "Boston");
		assertEquals(2, rs.getRowCount());
		assertArrayEquals(new String[] {"ID", "CITY"}, rs.getColumns());
		assertTrue(rs.next());
		assertEquals("Austin", rs.getString("city"));
		assertTrue(rs.next());
		assertEquals("2", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	public void apiResultSetWithoutACountIsAServerError() {
		try {
			// A first attribute that is not a number gives SERVER_ERROR.
			new MVAPIResultSet("x" + AM + "ID");
			fail();
		} catch (MVException e) {
			assertEquals(MVErrors.SERVER_ERROR, e.getErrorCode());
		}
	}

	/**
	 * Returns the code raiseServerError throws; returning without an exception fails the test.
	 */
	private static int raised(String errorText, String gciText) {
		try {
			MVErrors.raiseServerError(errorText, gciText);
		} catch (MVException e) {
			return e.getErrorCode();
		}
		throw new AssertionError("no error raised");
	}

	@Test
	public void serverErrorsMapToTheirCodes() {
		// Codes come from either text: 1025 rests on the second argument alone, since the first is
		// empty.
		assertEquals(1018, raised("0" + AM + "SUB" + AM + "ERROR: UNABLE TO OPEN" + AM + "NOFILE", ""));
		assertEquals(1019, raised("0" + AM + "SUB" + AM + "ERROR: UNABLE TO READ ADI", ""));
		assertEquals(1017, raised("INVALID USERNAME OR PASSWORD", ""));
		assertEquals(1007, raised("ACCOUNT NOT DEFINED OR MVSP ENABLED", ""));
		assertEquals(1021, raised("0" + AM + "" + AM + "ERROR: UNEXPECTED RETURN CODE FROM AQL", ""));
		assertEquals(1020, raised("EXECUTION ABORTED", "x [MVSP999]"));
		assertEquals(1025, raised("", "Too many users"));
		assertEquals(1110, raised("Read timed out", ""));
		assertEquals(1023, raised("0" + AM + "x" + AM + "ERROR: DOES NOT EXIST IN THE MASTER DICTIONARY OF THIS ACCOUNT", ""));
	}
}
