/*
 * Parses pay-list XML with PurchaseList: a purchase can carry a pay element and a message, and
 * only purchases directly under the root are read.
 */
package com.bridefen.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The pay list that a 402 reply carries. */
public class PurchaseListTest {

	@Test
	public void readsPurchasesWithPayDetailsAndMessage() throws Exception {
		// The second purchase's fee "oops" does not parse and reads as 0. A list holding purchases
		// still reports isSuccess false.
		PurchaseList list = new PurchaseList("<R>"
				+ "<purchase method=\"vcpay\" fee=\"2.5\" type=\"onetime\" id=\"70\">"
				+ "<pay no=\"P1\" unit=\"1\" fee=\"2.0\"/><message>Buy once</message></purchase>"
				+ "<purchase method=\"ali\" fee=\"oops\" type=\"monthly\" id=\"71\"/></R>");

		assertFalse(list.isSuccess());
		assertEquals(2, list.getCount());
		Purchase first = list.getPurchases().get(0);
		assertEquals("vcpay", first.getMethod());
		assertEquals("P1", first.getNo());
		assertEquals(2.0f, first.getPayFee(), 0.0001f);
		assertEquals("Buy once", first.getMessage());
		assertEquals(0f, list.getPurchases().get(1).getFee(), 0.0001f);
	}

	@Test
	public void keepsOnlyPurchasesDirectlyUnderTheRoot() throws Exception {
		// A purchase nested in another element is not read, so the count is 0.
		PurchaseList list = new PurchaseList("<R><list><purchase method=\"ali\" id=\"1\"/></list></R>");

		assertEquals(0, list.getCount());
	}
}
