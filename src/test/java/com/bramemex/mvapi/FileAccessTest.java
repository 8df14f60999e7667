/*
 * Works on CUSTOMERS in the MVTest and MVDEMO accounts: item reads, writes and deletes with their
 * status codes, item locks between two connections, a select list read to its end, an index walk,
 * transaction rollback and commit, and the dynamic array helpers. Written ids such as 9001 and
 * 9100 lie outside the ids other tests read.
 */
package com.bramemex.mvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** File access, the index walk, transactions and dynamic arrays. */
public class FileAccessTest extends StandInTest {

	@Test
	public void writesReadsChangesAndDeletesItems() throws Exception {
		MVConnection conn = connect("MVTest");
		// Status 0 follows a good write. Below, a deleted item reads as an empty string with 202,
		// and a missing file gives 201.
		conn.fileWrite("CUSTOMERS", "9001", "Test Co" + AM + "1 Road" + AM + "Austin");
		assertEquals(0, conn.getFileStatusCode());
		assertEquals("Test Co" + AM + "1 Road" + AM + "Austin", conn.fileRead("CUSTOMERS", "9001"));
		// The V forms work on one attribute, here 3, and leave the item's other attributes as they
		// were.
		conn.fileWriteV("CUSTOMERS", "9001", "Dallas", 3);
		assertEquals("Dallas", conn.fileReadV("CUSTOMERS", "9001", 3));
		assertEquals("Test Co" + AM + "1 Road" + AM + "Dallas", conn.fileRead("CUSTOMERS", "9001"));
		conn.fileDelete("CUSTOMERS", "9001");
		assertEquals("", conn.fileRead("CUSTOMERS", "9001"));
		assertEquals(202, conn.getFileStatusCode());
		conn.fileRead("NOFILE", "1");
		assertEquals(201, conn.getFileStatusCode());
		assertFalse(conn.getFileStatusMessage().isEmpty());
		assertTrue(conn.fileCacheRelease("CUSTOMERS"));
	}

	@Test
	public void longRecordsGoByBlockTransfer() throws Exception {
		MVConnection conn = connect("MVTest");
		StringBuilder record = new StringBuilder();
		// Appends line, CR, LF and AM until the record reaches at least 3000 characters, all of
		// which must come back unchanged.
		while (record.length() < 3000)
			record.append("line\r\n").append(AM);
		conn.fileWrite("CUSTOMERS", "9002", record.toString());
		assertEquals(0, conn.getFileStatusCode());
		assertEquals(record.toString(), conn.fileRead("CUSTOMERS", "9002"));
	}

	@Test
	public void anItemLockedByOneConnectionIsRefusedToAnother() throws Exception {
		MVConnection first = connect("MVTest");
		MVConnection second = connect("MVTest");
		// fileReadU locks 2002 for the first connection; attribute 8 holds its contact name.
		assertEquals("Linda Park", first.extract(first.fileReadU("CUSTOMERS", "2002"), 8));
		second.fileReadU("CUSTOMERS", "2002");
		// The refusal code is not fixed: it must only differ from 0, 201 and 202, and a write to
		// the locked item gives the same code.
		int refused = second.getFileStatusCode();
		assertTrue(refused != 0 && refused != 201 && refused != 202);
		second.fileWrite("CUSTOMERS", "2002", "x");
		assertEquals(refused, second.getFileStatusCode());
		assertEquals("Prairie Seed Co", second.extract(second.fileRead("CUSTOMERS", "2002"), 1));

		first.fileRelease("CUSTOMERS", "2002");
		second.fileReadVU("CUSTOMERS", "2002", 3);
		assertEquals(0, second.getFileStatusCode());
		second.fileWriteVU("CUSTOMERS", "2002", "Omaha", 3);
		first.fileWriteU("CUSTOMERS", "2002", "x");
		assertEquals(refused, first.getFileStatusCode());
		// The lock holder puts Lincoln back into attribute 3, which the first connection then
		// reads.
		second.fileWriteV("CUSTOMERS", "2002", "Lincoln", 3);
		assertEquals("Lincoln", first.fileReadV("CUSTOMERS", "2002", 3));
	}

	@Test
	public void selectReadsEveryIdToTheEndOfTheList() throws Exception {
		MVConnection conn = connect("MVDEMO");
		assertTrue(conn.fileSelect("CUSTOMERS"));
		List<String> ids = new ArrayList<>();
		String id = conn.fileReadNext();
		// getEol turns true only on the read past the last id, so each id is added before the next
		// read.
		while (!conn.getEol()) {
			ids.add(id);
			id = conn.fileReadNext();
		}
		assertEquals(Arrays.asList("1001", "1002", "1003", "1004", "1005"), ids);

		assertTrue(conn.fileSelect("CUSTOMERS"));
		conn.fileReadNext();
		// clearSelect ends the list at once, and a later fileReadNext keeps getEol true.
		conn.clearSelect();
		assertTrue(conn.getEol());
		conn.fileReadNext();
		assertTrue(conn.getEol());
	}

	@Test
	public void indexWalksKeysForwardAndBack() throws Exception {
		MVConnection conn = connect("MVDEMO");
		MVIndex index = new MVIndex(conn, "CUSTOMERS", "CITY");
		// fileKey("c") finds the first key from F on, which is Fresno. Then "n" steps to the next
		// key and "p" steps back, each setting the item id, and starting from Z gives 1027.
		index.setKey("F");
		index.fileKey("c");
		assertEquals("Fresno", index.getKey());
		assertEquals("1002", index.getItemId());
		index.fileKey("n");
		assertEquals("Madison", index.getKey());
		assertEquals("1005", index.getItemId());
		index.fileKey("p");
		assertEquals("1002", index.getItemId());
		index.setKey("Z");
		assertEquals(1027, errorCode(() -> index.fileKey("c")));
		index.fileCloseRoot();

		assertEquals(1027, errorCode(() -> new MVIndex(conn, "CUSTOMERS", "NOSUCH")));
	}

	@Test
	public void rollbackUndoesTheWritesSinceBegin() throws Exception {
		MVConnection conn = connect("MVTest");
		assertTrue(conn.transactionBegin());
		assertTrue(conn.transactionStatus());
		conn.fileWrite("CUSTOMERS", "9100", "New");
		conn.fileDelete("CUSTOMERS", "2005");
		assertTrue(conn.transactionRollback());
		conn.fileRead("CUSTOMERS", "9100");
		assertEquals(202, conn.getFileStatusCode());
		assertEquals("Foxglove Books", conn.extract(conn.fileRead("CUSTOMERS", "2005"), 1));

		conn.transactionBegin();
		conn.fileWrite("CUSTOMERS", "9101", "Kept");
		assertTrue(conn.transactionCommit());
		assertEquals("Kept", conn.fileRead("CUSTOMERS", "9101"));
		assertEquals(1023, errorCode(() -> conn.transactionCommit()));
	}

	@Test
	public void dynamicArraysOnAConnection() throws Exception {
		MVConnection conn = connect("MVTest");
		String rec = "A" + AM + "B" + VM + "C";
		// rec holds A in attribute 1 and B and C as values of attribute 2. Positions count from 1;
		// count finds one AM and dCount finds two values.
		assertEquals("C", conn.extract(rec, 2, 2));
		assertEquals("A" + AM + "X" + AM + "B" + VM + "C", conn.insert(rec, 2, "X"));
		assertEquals("A" + AM + "B" + VM + "X", conn.replace(rec, 2, 2, "X"));
		assertEquals("A" + AM + "C", conn.delete(rec, 2, 1));
		assertEquals("b", conn.field("a.b.c", ".", 2));
		assertEquals(1, conn.count(rec, AM.charAt(0)));
		assertEquals(2, conn.dCount(rec, VM.charAt(0)));
		assertEquals("A" + AM + "B" + AM + "C", conn.swap(rec, VM, AM));
	}
}
