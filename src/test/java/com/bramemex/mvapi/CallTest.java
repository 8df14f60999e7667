/*
 * Calls the server subroutine hello, which puts "Hello " before each argument, through every form
 * the connection offers: a delimited string, a list rewritten in place, an MVSubroutine, a
 * statement command and a rule module. Then it checks that long arguments come back whole and
 * which error codes a bad subroutine name gives.
 */
package com.bramemex.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Subroutine calls in every form. */
public class CallTest extends StandInTest {

	@Test
	public void callsInStringListSubroutineStatementAndRuleModuleForm() throws Exception {
		MVConnection conn = connect("MVTest");
		assertEquals("Hello X" + AM + "Hello Y", conn.call("hello", "X" + AM + "Y"));

		List<String> args = new ArrayList<>(Arrays.asList("A", "B"));
		// The list form writes its results back into the list it was given, so args is compared
		// after the call.
		conn.call("hello", args);
		assertEquals(Arrays.asList("Hello A", "Hello B"), args);

		MVSubroutine sub = conn.mvSub("hello", 2);
		sub.setArg(0, "C");
		// The trailing SM on this argument does not appear in the result read back below.
		sub.setArg(1, "D" + MVConstants.SM);
		sub.mvCall();
		assertEquals("Hello C", sub.getArg(0));
		assertEquals("Hello D", sub.getArg(1));

		MVStatement stmt = conn.createStatement();
		stmt.execute("hello" + AM + "E");
		MVResultSet rs = stmt.getResultSet();
		assertEquals("Hello E", rs.getCurrentRow());

		conn.setRuleModule("hello");
		assertEquals("Hello F", conn.mvCall("F"));
	}

	@Test
	public void longArgumentsGoByBlockTransferAndComeBackWhole() throws Exception {
		MVConnection conn = connect("MVTest");
		// The 2000 characters repeat a six-character pattern of CR, LF and a control character,
		// and all of it must come back unchanged.
		char[] chars = new char[2000];
		for (int i = 0; i < chars.length; i++)
			chars[i] = "ab\r\n\u0010c".charAt(i % 6);
		String big = new String(chars);
		assertEquals("Hello " + big, conn.call("hello", big));

		List<String> args = new ArrayList<>(Arrays.asList("", big));
		conn.call("hello", args);
		assertEquals(Arrays.asList("Hello ", "Hello " + big), args);
	}

	@Test
	public void callErrors() throws Exception {
		MVConnection conn = connect("MVTest");
		assertEquals(1023, errorCode(() -> conn.call("NO.SUCH.SUB", "x")));
		assertEquals(1023, errorCode(() -> conn.call("NO.SUCH.SUB", new ArrayList<>(Arrays.asList("x")))));
		// An empty name is refused with 1011 and a fixed message, in both the string and list
		// forms.
		try {
			conn.call("", "x");
			fail();
		} catch (MVException e) {
			assertEquals(1011, e.getErrorCode());
			assertEquals("No subroutine name given", e.getMessage());
		}
		assertEquals(1011, errorCode(() -> conn.call("", new ArrayList<String>())));
	}
}
