/*
 * Checks the first-run country choice for India and USA. Each tap writes three preference values
 * and opens the main screen, and with location services off it also records that Play services was
 * asked for the location settings.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;

/** Choosing the country on the first run. */
public class CountryTest extends AppTest {

	@Test
	public void eachCountryWritesItsThreeSettingsAndOpensTheMainScreen() throws Exception {
		// Turning location off sends the screen down its settings-request branch, which sets
		// LocationAsked.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		// Each row holds the view id name, the stored country name, the country code, and the
		// country id.
		String[][] cases = {{"v_ind", "INDIA", "ind", "5"}, {"v_usa", "USA", "usa", "2"}};
		for (String[] c : cases) {
			CountrySelectionScreen screen = start(CountrySelectionScreen.class, null);
			// The view id is resolved by name, so each case can be plain strings.
			screen.findViewById(app.getResources().getIdentifier(c[0], "id", app.getPackageName())).performClick();
			assertEquals(c[1], prefs().getString("selected_country", ""));
			assertEquals(c[2], prefs().getString("countrycode", ""));
			assertEquals(c[3], prefs().getString("CountryId", ""));
			// location is off: the settings request went to Play services
			assertEquals(true, prefs().getBoolean("LocationAsked", false));
			assertEquals(HiddenIntegratedScreen.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
