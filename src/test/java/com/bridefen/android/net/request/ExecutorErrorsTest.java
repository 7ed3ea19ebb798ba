/*
 * Checks the two client-side error codes the executors report. handleResult is called directly
 * with text that is not valid XML, and both request kinds answer -201. With no active network, the
 * request answers -200 with the no-network tip as its title.
 */
package com.bridefen.android.net.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bridefen.android.net.ResponseCode;

import org.junit.Test;

public class ExecutorErrorsTest extends ServerSession {

	@Test
	public void aUserReplyThatDoesNotParseIsReportedAsError201() {
		Outcome preregister = new Outcome();
		new PreRegisterExe(app, preregister).handleResult("<response><user");
		Outcome login = new Outcome();
		new LoginExecutor(app, "a", "b", login).handleResult("not xml");

		assertEquals(-201, preregister.error.getId());
		assertEquals(-201, login.error.getId());
	}

	@Test
	public void withoutANetworkNothingIsSentAndError200IsReported() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		Outcome outcome = run(l -> new PreRegisterExe(app, l));

		assertEquals(-200, outcome.error.getId());
		assertEquals(ResponseCode.NO_NETWORK_TIP, outcome.error.getTitle());
	}
}
