/*
 * Checks how AlipayResult splits a pay answer: the status is the text in resultStatus's braces and
 * the result the text in result's braces. Empty braces give an empty string, a missing result key
 * gives null, and nested braces in memo leave the status intact.
 */
package com.bridefen.android.screen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The answer of the Alipay pay task: resultStatus={..};memo={..};result={..}. */
public class AlipayResultTest {

	@Test
	public void readsTheStatusAndTheOrderResult() {
		AlipayResult paid = new AlipayResult("resultStatus={9000};memo={};result={out_trade_no=\"1002-1\"&total_fee=\"1.5\"}");
		AlipayResult failed = new AlipayResult("resultStatus={4000};memo={系统繁忙={稍后}};result={}");
		AlipayResult cut = new AlipayResult("resultStatus={6001}");

		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=\"1002-1\"&total_fee=\"1.5\"", paid.getResult());
		assertEquals("4000", failed.getResultStatus());
		assertEquals("", failed.getResult());
		assertEquals("6001", cut.getResultStatus());
		assertNull(cut.getResult());
	}
}
