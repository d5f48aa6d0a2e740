/*
 * Tests the profile screen. A new user goes through the email, email-format and terms checks in
 * turn, then registers; this saves the server-assigned id and the name to preferences and finishes
 * the screen. A later open shows the saved values with the email locked and the button turned into
 * UPDATE, and an update changes both the server record and preferences. The terms link opens the
 * in-app browser.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registering and updating the profile. */
public class ProfileTest extends AppTest {

	private static EditText field(ProfileScreen screen, int id) {
		return (EditText) screen.findViewById(id);
	}

	@Test
	public void newUserIsCheckedRegisteredAndCanUpdate() throws Exception {
		final ProfileScreen screen = start(ProfileScreen.class, null);
		screen.findViewById(R.id.tv_register).performClick();
		// Each check stops registration and shows its own error: first an empty email.
		assertEquals("Email can't be empty", field(screen, R.id.et_mail).getError().toString());
		field(screen, R.id.et_mail).setText("abc");
		screen.findViewById(R.id.tv_register).performClick();
		assertEquals("Please enter valid email", field(screen, R.id.et_mail).getError().toString());
		field(screen, R.id.et_name).setText("Asha");
		field(screen, R.id.et_mail).setText("asha@mail.example");
		screen.findViewById(R.id.tv_register).performClick();
		// With a valid name and email, the unchecked terms box shows a toast and the screen stays
		// open.
		assertEquals("Please accept terms & conditions", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((CheckBox) screen.findViewById(R.id.ckbox)).setChecked(true);
		screen.findViewById(R.id.tv_register).performClick();
		waitFor(() -> screen.isFinishing());
		assertTrue(prefs().getBoolean("registered", false));
		// The server gives the first user the id u1.
		assertEquals("u1", prefs().getString("_id", ""));
		assertEquals("Asha", prefs().getString("Name", ""));
		assertEquals("asha@mail.example", server.user("u1").getString("Email"));

		final ProfileScreen again = start(ProfileScreen.class, null);
		assertEquals("Asha", field(again, R.id.et_name).getText().toString());
		assertEquals("asha@mail.example", field(again, R.id.et_mail).getText().toString());
		// Once registered, the email cannot be edited.
		assertFalse(field(again, R.id.et_mail).isEnabled());
		assertEquals("UPDATE", ((TextView) again.findViewById(R.id.tv_register)).getText().toString());
		field(again, R.id.et_name).setText("Asha K");
		again.findViewById(R.id.tv_register).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals("Asha K", server.user("u1").getString("Name"));
		assertEquals("Asha K", prefs().getString("Name", ""));
	}

	@Test
	public void termsLinkOpensTheBrowser() throws Exception {
		ProfileScreen screen = start(ProfileScreen.class, null);
		screen.findViewById(R.id.tv_terms).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(InAppBrowser.class.getName(), next.getComponent().getClassName());
		// The browser receives the terms URL in its "url" extra.
		assertEquals("http://newsapp.example/termsandconditions/", next.getStringExtra("url"));
	}
}
