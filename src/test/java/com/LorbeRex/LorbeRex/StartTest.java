package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the start and where SplashScreen sends the user. */
public class StartTest extends AppTest {

	@Test
	public void firstRunGoesToCountrySelection() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		idleFor(7500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CountrySelectionScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(new java.io.File(app.getCacheDir(), "Others").isDirectory());
	}
}
