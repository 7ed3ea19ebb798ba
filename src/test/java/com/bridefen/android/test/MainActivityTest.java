/*
 * Drives the test MainActivity: registering a new name shows it in the name view, a login with a
 * wrong password gives a toast starting with 411 -, and the right password shows the name again.
 */
package com.bridefen.android.test;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.bridefen.android.R;
import com.bridefen.android.net.request.ServerSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerSession {

	@Test
	public void theButtonsRegisterAndLogInAndShowAWrongPassword() throws Exception {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView nameView = screen.findViewById(R.id.btn_test_midify_name);
		// A nanoTime suffix below one million makes repeat runs unlikely to reuse a registered
		// name.
		String name = "screen" + System.nanoTime() % 1000000;

		((EditText) screen.findViewById(R.id.btn_test_register_name)).setText(name);
		((EditText) screen.findViewById(R.id.btn_test_register_pswd)).setText("secret1");
		screen.findViewById(R.id.btn_test_register).performClick();
		await(() -> name.contentEquals(nameView.getText()));

		// Clearing the view stops the last wait from passing on the text left by the register
		// step.
		nameView.setText("");
		((EditText) screen.findViewById(R.id.btn_test_login_name)).setText(name);
		((EditText) screen.findViewById(R.id.btn_test_login_pswd)).setText("secret2");
		screen.findViewById(R.id.btn_test_login).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("411 - "));

		((EditText) screen.findViewById(R.id.btn_test_login_pswd)).setText("secret1");
		screen.findViewById(R.id.btn_test_login).performClick();
		await(() -> name.contentEquals(nameView.getText()));
	}
}
