/*
 * Unit tests of UtilTool's string helpers: null and blank handling of input, the VPN and OPAC
 * field checks, ISBN digit filtering, and call-number formats for search and for the OPAC URL.
 */
package com.talsara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilToolTest {

	@Test
	public void inputChecks() {
		assertEquals("", UtilTool.convertInputString(null));
		assertEquals("a b", UtilTool.convertInputString(" a b "));
		assertFalse(UtilTool.checkInputValid("  "));
		assertTrue(UtilTool.checkVpnValid("u", "p"));
		assertFalse(UtilTool.checkVpnValid("u", " "));
		assertFalse(UtilTool.checkOpacInfoValid("NULL"));
		assertTrue(UtilTool.checkOpacInfoValid("TP312"));
		assertEquals("", UtilTool.str_BlankNull("&nbsp;"));
		assertEquals("x", UtilTool.str_BlankNull(" x "));
	}

	@Test
	public void isbnAndCallNumberRules() {
		assertEquals("9787111123456", UtilTool.filter("ISBN 978-7-111-12345-6"));
		// filter keeps 13 digits. From the 16 digits 9787111123456789 it returns the last 13,
		// 7111123456789.
		assertEquals("7111123456789", UtilTool.filter("9787111123456789"));
		// getSearchNo takes the first ';' entry, keeps what follows its '$', and turns '/' into a
		// space: 0012$TP312/C123 gives TP312 C123.
		assertEquals("TP312 C123", UtilTool.getSearchNo("0012$TP312/C123;0013$TP313"));
		assertEquals("A%20B", UtilTool.call_noForINOPAC("A/B"));
	}
}
