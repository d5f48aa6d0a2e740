/*
 * Shows a two-choice country screen, records which country the user picked and moves on to
 * HiddenIntegratedScreen. On creation it logs an entry event and, if location is off, asks the
 * system location settings check to prompt the user. A successful result from that prompt triggers
 * a current-location fetch. Picking a country stores its name, short code and numeric id as
 * preference strings, then finishes this screen.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class CountrySelectionScreen extends Activity implements OnClickListener {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countries);
		findViewById(R.id.v_ind).setOnClickListener(this);
		findViewById(R.id.v_usa).setOnClickListener(this);

		UtilFunctions.getInstance().trackEvent(this, "User Entered in Country page");
		UtilFunctions.getInstance().addEvent(this, "user entered in country page", false, null);


		// The prompt is only attempted when location is off; the fact that it was attempted is
		// recorded inside displayLocationSettingsRequest.
		if (!UtilFunctions.getInstance().isLocationEnabled(CountrySelectionScreen.this)) {
			displayLocationSettingsRequest(this);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// let the window draw the system bar background:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}

	}


	/**
	 * Builds a location request (high accuracy, 10000 ms interval, 5000 ms fastest) and asks Play
	 * services whether the device settings satisfy it. setAlwaysShow makes the resolution dialog
	 * show without a "never" option. Only RESOLUTION_REQUIRED is acted on; satisfied or
	 * unresolvable settings fall through silently.
	 */
	private void displayLocationSettingsRequest(final Context context) {

		// Written before the client connects, so the flag is set even if the settings check never
		// returns a result.
		SharedPreferenceWriter.getInstance(CountrySelectionScreen.this).writeBooleanValue("LocationAsked", true);
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
		googleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

			@Override
			public void onResult(LocationSettingsResult result) {
				// The client was connected only for this check
				googleApiClient.disconnect();
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					// Show the dialog by calling startResolutionForResult(),
					// and check the result in onActivityResult().
					try {
						// Request code 11 is used here, but onActivityResult does not test it and
						// reacts to any RESULT_OK.
						status.startResolutionForResult(CountrySelectionScreen.this, 11);
					} catch (IntentSender.SendIntentException e) {
					}
					break;

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK means the user accepted the settings change, so location can now be read.
		if (resultCode == RESULT_OK) {
			UtilFunctions.getInstance().getCurrentLocation(CountrySelectionScreen.this);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// The remote boolean "sequence" is stored only when true, so a later false never
			// clears a true that was saved earlier.
			boolean sequence = MixpanelAPI.booleanTweak("sequence", false).get();
			if (sequence) {
				SharedPreferenceWriter.getInstance(CountrySelectionScreen.this).writeBooleanValue("sequence", sequence);
			}

			// India maps to code "ind" and id "5"; USA maps to "usa" and "2". The three values are
			// written to the application-context preferences.
			if (v.getId() == R.id.v_ind) {
				UtilFunctions.getInstance().trackEvent(this, "User Starting App with INDIA");
				UtilFunctions.getInstance().addEvent(this, "user starting app with india", false, null);
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("selected_country", "INDIA");
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("countrycode", "ind");
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("CountryId", "5");
			} else if (v.getId() == R.id.v_usa) {
				UtilFunctions.getInstance().trackEvent(this, "User Starting App with USA");
				UtilFunctions.getInstance().addEvent(this, "user starting app with usa", false, null);
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("selected_country", "USA");
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("countrycode", "usa");
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("CountryId", "2");
			}

			// Runs after either branch; an exception anywhere above skips the navigation and
			// leaves this screen open.
			startActivity(new Intent(getApplicationContext(), HiddenIntegratedScreen.class));
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
