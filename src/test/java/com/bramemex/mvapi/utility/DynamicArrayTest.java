/*
 * Checks the delimiter ranking in MVConstants and the dynamic array helpers of MVDynArray,
 * MVString and MVSPConnector. Each array is written through dyn so the expected text stays
 * readable. One test reloads MVConstants in a fresh class loader to see its ranking under an
 * unknown encoding.
 */
package com.bramemex.mvapi.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.connector.MVSPConnector;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class DynamicArrayTest {

	private static final String AM = MVConstants.AM;
	private static final String VM = MVConstants.VM;
	private static final String SVM = MVConstants.SVM;

	/** Writes ^ for AM, ] for VM and \ for SVM. */
	private static String dyn(String text) {
		// A test string therefore cannot hold a literal ^, ] or backslash.
		return text.replace("^", AM).replace("]", VM).replace("\\", SVM);
	}

	@Test
	public void delimitersAreRankedSmAboveAmAboveVmAboveSvm() {
		assertTrue(MVConstants.compareSystemDelimiter(MVConstants.SM, AM) > 0);
		assertTrue(MVConstants.compareSystemDelimiter(AM, VM) > 0);
		assertTrue(MVConstants.compareSystemDelimiter(SVM, VM) < 0);
		// A character that is not a system delimiter compares as -1.
		assertEquals(-1, MVConstants.compareSystemDelimiter('x', AM.charAt(0)));
		assertTrue(MVConstants.isSystemDelimiter(VM));
		assertFalse(MVConstants.isSystemDelimiter(MVConstants.SB));
	}

	@Test
	public void anUnsupportedEncodingKeepsTheDelimitersRanked() throws Exception {
		URL classes = MVConstants.class.getProtectionDomain().getCodeSource().getLocation();
		System.setProperty("mvsp-encoding", "NO-SUCH-CHARSET");
		// With the platform loader as parent, the test's loaded MVConstants stays out, so the
		// class initialises again under the unknown encoding; clearing the property afterwards
		// keeps later loads from seeing it.
		try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
			Class<?> constants = Class.forName(MVConstants.class.getName(), true, fresh);
			assertEquals(1, constants.getMethod("compareSystemDelimiter", String.class, String.class).invoke(null, AM, VM));
		} finally {
			System.clearProperty("mvsp-encoding");
		}
	}

	@Test
	public void insertShiftsTheElementAndPadsMissingOnes() {
		// Insert puts X at position 2 and shifts B and C right. Past the end, missing elements are
		// padded as empty ones, so position 3 of A gives A, an empty element, then X.
		assertEquals(dyn("A^X^B^C"), new MVDynArray(dyn("A^B^C")).insert(2, "X"));
		assertEquals(dyn("A^^X"), new MVDynArray("A").insert(3, "X"));
		assertEquals(dyn("A^B]X]C^D"), new MVDynArray(dyn("A^B]C^D")).insert(2, 2, "X"));
		assertEquals(dyn("A^B]C\\X\\D^E"), new MVDynArray(dyn("A^B]C\\D^E")).insert(2, 2, 2, "X"));
		assertEquals(dyn("A^B]]X"), new MVDynArray(dyn("A^B")).insert(2, 3, "X"));
		// a negative position appends after the last element of its level
		assertEquals(dyn("A^B]C]X^D"), new MVDynArray(dyn("A^B]C^D")).insert(2, -1, "X"));
		assertEquals(dyn("A^B^X"), new MVDynArray(dyn("A^B")).insert(-1, "X"));
		assertEquals("X", new MVDynArray().insert(1, "X"));
	}

	@Test
	public void replaceOverwritesOnlyTheAddressedElement() {
		assertEquals(dyn("A^X^C"), new MVDynArray(dyn("A^B^C")).replace(2, "X"));
		assertEquals(dyn("A^B]X^D"), new MVDynArray(dyn("A^B]C^D")).replace(2, 2, "X"));
		assertEquals(dyn("A^B]C\\X^E"), new MVDynArray(dyn("A^B]C\\D^E")).replace(2, 2, 2, "X"));
		// Replace past the end pads the same way insert does.
		assertEquals(dyn("A^^X"), new MVDynArray("A").replace(3, "X"));
	}

	@Test
	public void mvStringExtractDeleteAndSplit() {
		assertEquals("B", MVString.extract(dyn("A^B]C"), 2, 1));
		assertEquals("C", MVString.extract(dyn("A^B]C\\D"), 2, 2, 1));
		assertEquals("", MVString.extract(dyn("A^B"), 3));
		assertEquals("", MVString.extract(dyn("A^B"), 0));
		assertEquals(dyn("A^C"), MVString.delete(dyn("A^B^C"), 2));
		// Deleting the last attribute keeps the attribute mark before it, and a position past the
		// end leaves the text as it was.
		assertEquals(dyn("A^"), MVString.delete(dyn("A^B"), 2));
		assertEquals(dyn("A^B"), MVString.delete(dyn("A^B"), 5));
		// Unlike String.split, the trailing empty field is kept.
		assertArrayEquals(new String[] {"a", "", "b", ""}, MVString.split("a,,b,", ","));
		assertEquals(2, MVString.count(dyn("A]B]C"), VM));
		assertEquals(0, MVString.dcount("", VM));
	}

	@Test
	public void connectorDynamicArrayHelpers() {
		MVSPConnector c = new MVSPConnector();
		assertEquals("C", c.extract(dyn("A^B]C^D"), 2, 2));
		assertEquals("", c.extract(dyn("A^^C"), 2));
		assertEquals(dyn("A^C"), c.delete(dyn("A^B^C"), 2));
		assertEquals("B", c.delete(dyn("A^B"), 1));
		assertEquals(dyn("A^C^D"), c.delete(dyn("A^B]C^D"), 2, 1));
		// Deleting value 2 removes its subvalues with it.
		assertEquals(dyn("A^B]D"), c.delete(dyn("A^B]C\\E]D"), 2, 2));
		assertEquals(dyn("A^B"), c.delete(dyn("A^B"), 4));
		assertEquals("", c.delete(dyn("A^B"), 0));
		assertEquals(2, c.count(dyn("A]B]C"), VM.charAt(0)));
		// count gives the number of delimiters, 2, and dCount gives the number of elements, 3,
		// except that empty text has 0 elements.
		assertEquals(3, c.dCount(dyn("A]B]C"), VM.charAt(0)));
		assertEquals(0, c.dCount("", VM.charAt(0)));
		// Swap replaces non-overlapping matches from the left, so aaa becomes b plus the leftover
		// a, and replacements are not searched again.
		assertEquals("ba", c.swap("aaa", "aa", "b"));
		assertEquals("a--b--c", c.swap("a-b-c", "-", "--"));
		// An empty search text leaves the string unchanged.
		assertEquals("abc", c.swap("abc", "", "x"));
		assertEquals("b", c.field("a,b,c", ",", 2));
	}
}
