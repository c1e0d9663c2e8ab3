/*
 * Checks LasUserInfoParse against reader-service replies. A login reply gives the reader's fields
 * from z303 and z305, or an error text. An account reply sorts loans and holds into separate lists
 * and ignores fines. Renew and reserve replies give either their result or the first error text.
 */
package com.talsara.dataparse;

import static com.talsara.dataparse.DataPullParseTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talsara.datainfo.LasUserInfo;
import com.talsara.resultlist.LasBorrowResult;
import com.talsara.resultlist.LasRenewResult;
import com.talsara.resultlist.LasReserveResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LasUserInfoParseTest {

	@Test
	public void loginReadsReaderOrError() throws Throwable {
		LasUserInfo u = LasUserInfoParse.parseUserInfoXml(xml("<bor-auth><z303><z303-id>U001</z303-id>"
				+ "<z303-name>张三</z303-name><z303-home-library>LIBA</z303-home-library></z303>"
				+ "<z305><z305-registration-date>20120101</z305-registration-date>"
				+ "<z305-expiry-date>20151231</z305-expiry-date></z305></bor-auth>"));
		assertNull(u.getError());
		// The id, name and home library are read from z303.
		assertEquals("U001", u.getUserId());
		assertEquals("张三", u.getName());
		assertEquals("LIBA", u.getHomelibrary());
		// The z305 registration and expiry dates become dateFrom and dateTo.
		assertEquals("20120101", u.getDateFrom());
		assertEquals("20151231", u.getDateTo());
		// A reply holding only an error element yields that text from getError.
		assertEquals("Error in Verification", LasUserInfoParse.parseUserInfoXml(
				xml("<bor-auth><error>Error in Verification</error></bor-auth>")).getError());
	}

	@Test
	public void loansAndHoldsGoToTheirOwnLists() throws Throwable {
		LasBorrowResult r = LasUserInfoParse.parseDetailBorrowInfo(xml("<bor-info>"
				+ "<item-l><z36><z36-due-date>20140301</z36-due-date></z36><z30><z30-barcode>B0001</z30-barcode></z30>"
				+ "<z13><z13-title>书名</z13-title><z13-author>作者</z13-author></z13></item-l>"
				+ "<item-h><z37><z37-request-date>20140105</z37-request-date><z37-end-request-date>20140205</z37-end-request-date></z37>"
				+ "<z13><z13-title>书名2</z13-title></z13></item-h>"
				+ "<fine><z13><z13-title>罚款</z13-title></z13></fine></bor-info>"));
		// item-l entries become loans and item-h entries become holds, while the fine element goes
		// to neither list, so each list has 1 entry.
		assertEquals(1, r.getLasBorrowInfo().size());
		assertEquals("书名", r.getLasBorrowInfo().get(0).getTitle());
		// A loan's due date comes from z36, its barcode from z30 and its title from z13, all
		// inside the same item-l.
		assertEquals("20140301", r.getLasBorrowInfo().get(0).getShouldreturntime());
		assertEquals("B0001", r.getLasBorrowInfo().get(0).getBarcode());
		assertEquals(1, r.getLasReserveInfo().size());
		assertEquals("书名2", r.getLasReserveInfo().get(0).getTitle());
		// For a hold, dateTo comes from the end-request date, not from the request date.
		assertEquals("20140205", r.getLasReserveInfo().get(0).getDateTo());
	}

	@Test
	public void renewGivesDueDateOrErrorText() throws Throwable {
		LasRenewResult ok = LasUserInfoParse.parseNenewInfo(xml("<renew><reply>ok</reply><due-date>20140401</due-date></renew>"));
		// A reply of ok leaves the error code null and takes the due date.
		assertNull(ok.getErrorCode());
		assertEquals("20140401", ok.getDuedate());
		LasRenewResult no = LasUserInfoParse.parseNenewInfo(xml("<renew><reply>error</reply><error-text-1>已超过续借次数</error-text-1></renew>"));
		// error-text-1 becomes the error code, and no due date is set.
		assertEquals("已超过续借次数", no.getErrorCode());
		assertNull(no.getDuedate());
	}

	@Test
	public void reserveGivesReplyOrErrorText() throws Throwable {
		// The reply text is passed through unchanged as the reply state, whether it is ok or
		// error.
		assertEquals("ok", LasUserInfoParse.parseReserveInfo(xml("<hold-req-nlc><reply>ok</reply></hold-req-nlc>")).getReplyState());
		LasReserveResult no = LasUserInfoParse.parseReserveInfo(xml(
				"<hold-req-nlc><reply>error</reply><error-text-1>已达到预约上限</error-text-1></hold-req-nlc>"));
		assertEquals("error", no.getReplyState());
		assertEquals("已达到预约上限", no.getErrorString1());
	}
}
