/*
 * Reads the result and description attributes of the pay element in a virtual-currency payment
 * reply.
 */
package com.bridefen.android.models;

import org.xml.sax.Attributes;

import com.bridefen.android.exception.WrappedException;

/**
 * 虚拟币支付结果：&lt;pay result description/&gt;
 */
public class VcPayStatus {
	private String result;
	private String description;

	public VcPayStatus(String xml) throws WrappedException {
		Attributes pay = ElementAttributes.read(xml, "pay");
		// An absent element or attribute leaves the field null; only parse errors throw.
		result = pay.getValue("result");
		description = pay.getValue("description");
	}

	public String getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}
}
