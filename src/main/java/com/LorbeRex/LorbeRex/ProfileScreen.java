/*
 * Lets the user register with a name and email, or, once registered, update them, posting the form
 * to the server and storing the returned id. onCreate reads the registered flag from shared
 * preferences to switch the screen into update mode. The register button leads to registerUser,
 * which validates the fields and starts a DownloadPostTask. The task's reply arrives in
 * onTaskCompleted, which saves the profile and closes the screen. onPause and onResume maintain
 * the InBackground flag, which SplashScreen also resets, so that a new session starts after a
 * return from the background.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.LorbeRex.LorbeRex.Apicalls.DownloadPostTask;
import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.LorbeRex.LorbeRex.views.Lato_LightEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ProfileScreen extends Activity implements OnClickListener, IAsyncTask {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		// In update mode the saved name and email are prefilled, the terms checkbox and link are
		// hidden, the button reads UPDATE and the email field is locked, so only the name can be
		// changed.
		if (SharedPreferenceWriter.getInstance(this).getBoolean("registered", false)) {
			((Lato_LightEditText) findViewById(R.id.et_name))
					.setText(SharedPreferenceWriter.getInstance(this).getString("Name", null));
			((Lato_LightEditText) findViewById(R.id.et_mail))
					.setText(SharedPreferenceWriter.getInstance(this).getString("Email", null));
			findViewById(R.id.ckbox).setVisibility(View.GONE);
			findViewById(R.id.tv_terms).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_register)).setText("UPDATE");
			((Lato_LightEditText) findViewById(R.id.et_mail)).setEnabled(false);
		}
		findViewById(R.id.iv_menu).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_terms).setOnClickListener(this);
		// Entry is reported through both trackEvent and addEvent, as are registration and update
		// below.
		UtilFunctions.getInstance().trackEvent(this, "user entered in profile screen");
		UtilFunctions.getInstance().addEvent(this, "user entered in profile screen", false, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
	}

	@Override
	public void onClick(View v) {
		try {
			// The menu icon and cancel both close the screen with the same back animation that
			// onBackPressed uses.
			if (v.getId() == R.id.iv_menu) {
				ProfileScreen.this.finish();
				this.overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
			} else if (v.getId() == R.id.tv_cancel) {
				ProfileScreen.this.finish();
				this.overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
			} else if (v.getId() == R.id.tv_register) {
				registerUser();

			} else if (v.getId() == R.id.tv_terms) {
				// Opens the terms page in the in-app browser, passing its address as the url
				// extra.
				Intent intent = new Intent(this, InAppBrowser.class);
				intent.putExtra("url", "http://newsapp.example/termsandconditions/");
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks stop at the first failure, so one message shows per tap: an empty email, then an
	 * invalid one, sets an error on the email field, and a new user must also tick the terms box.
	 */
	private void registerUser() {
		if (!SharedPreferenceWriter.getInstance(this).getBoolean("registered", false)) {
			if (((Lato_LightEditText) findViewById(R.id.et_mail)).getText() == null
					|| (((Lato_LightEditText) findViewById(R.id.et_mail)).getText() != null
							&& ((Lato_LightEditText) findViewById(R.id.et_mail)).getText().length() == 0)) {
				((Lato_LightEditText) findViewById(R.id.et_mail)).setError("Email can't be empty");
			} else if (!UtilFunctions.getInstance()
					.verifyEmail(((Lato_LightEditText) findViewById(R.id.et_mail)).getText().toString())) {
				((Lato_LightEditText) findViewById(R.id.et_mail)).setError("Please enter valid email");
			} else if (!((CheckBox) findViewById(R.id.ckbox)).isChecked()) {
				Toast.makeText(getApplicationContext(), "Please accept terms & conditions", Toast.LENGTH_SHORT).show();
			} else {
				// A null name becomes an empty string, so the request always carries a Name field.
				String name = "";
				if (((Lato_LightEditText) findViewById(R.id.et_name)).getText() != null)
					name = ((Lato_LightEditText) findViewById(R.id.et_name)).getText().toString();

				String email = ((Lato_LightEditText) findViewById(R.id.et_mail)).getText().toString();
				try {
					// Name and email are URL-encoded into a form body, and IsAccept=true is sent
					// because the checkbox was ticked. Both events are logged as soon as the
					// request starts, before its outcome is known.
					new DownloadPostTask(ProfileScreen.this, ProfileScreen.this, true)
							.execute(APIHelper.registerUser(), "Name=" + URLEncoder.encode(name, "UTF-8") + "&Email="
									+ URLEncoder.encode(email, "UTF-8") + "&IsAccept=true&IsVerified=false");
					UtilFunctions.getInstance().trackEvent(this, "User Registered");
					UtilFunctions.getInstance().addEvent(this, "user registered", false, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			if (((Lato_LightEditText) findViewById(R.id.et_mail)).getText() == null
					|| (((Lato_LightEditText) findViewById(R.id.et_mail)).getText() != null
							&& ((Lato_LightEditText) findViewById(R.id.et_mail)).getText().length() == 0)) {
				((Lato_LightEditText) findViewById(R.id.et_mail)).setError("Email can't be empty");
			} else if (!UtilFunctions.getInstance()
					.verifyEmail(((Lato_LightEditText) findViewById(R.id.et_mail)).getText().toString())) {
				((Lato_LightEditText) findViewById(R.id.et_mail)).setError("Please enter valid email");
			} else {
				String name = "";
				if (((Lato_LightEditText) findViewById(R.id.et_name)).getText() != null)
					name = ((Lato_LightEditText) findViewById(R.id.et_name)).getText().toString();

				String email = ((Lato_LightEditText) findViewById(R.id.et_mail)).getText().toString();
				// The stored _id identifies the profile to update; it is an empty string when none
				// was saved.
				String id = SharedPreferenceWriter.getInstance(this).getString("_id", "");
				try {
					// The update sends IsAccept=false and appends the id after the encoded fields.
					new DownloadPostTask(ProfileScreen.this, ProfileScreen.this, true)
							.execute(APIHelper.updateProfile(), "Name=" + URLEncoder.encode(name, "UTF-8") + "&Email="
									+ URLEncoder.encode(email, "UTF-8") + "&IsAccept=false&IsVerified=false&_id=" + id);
					UtilFunctions.getInstance().trackEvent(this, "User Updated Profile");
					UtilFunctions.getInstance().addEvent(this, "updated profile", false, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Expects the reply as a JSON string. Only a reply with an _id saves the profile and sets
	 * registered, so later visits open in update mode. A null or empty reply saves nothing, and a
	 * parse error shows a toast; either way the screen still closes.
	 */
	@Override
	public void onTaskCompleted(Object result) {
		try {
			if (result != null && !((String) result).equals("")) {
				JSONObject obj = new JSONObject((String) result);
				if (obj != null && obj.has("_id")) {
					// Name and email are read back from the fields, which still hold the values
					// that were sent.
					SharedPreferenceWriter.getInstance(this).writeStringValue("Name",
							((Lato_LightEditText) findViewById(R.id.et_name)).getText().toString());
					SharedPreferenceWriter.getInstance(this).writeStringValue("Email",
							((Lato_LightEditText) findViewById(R.id.et_mail)).getText().toString());
					SharedPreferenceWriter.getInstance(this).writeStringValue("_id", obj.getString("_id"));
					SharedPreferenceWriter.getInstance(this).writeBooleanValue("registered", true);
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		ProfileScreen.this.finish();
		this.overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
	}

	@Override
	public void cancelSwipe() {
	}

	@Override
	protected void onPause() {
		super.onPause();

		// When the whole app goes to the background, the flag and the exit time in milliseconds
		// are stored so the next onResume that sees the flag starts a new session.
		if (UtilFunctions.getInstance().isApplicationSentToBackground(this)) {
			// if in background,mark this condition
			SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", true);
			SharedPreferenceWriter.getInstance(ProfileScreen.this).writeStringValue("ExitTime",
					String.valueOf(System.currentTimeMillis()));
			UtilFunctions.getInstance().addEvent(this, "user exits", true, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// changeSession runs only after a return from the background. The flag is then cleared so
		// that moving between screens does not start another session.
		if (SharedPreferenceWriter.getInstance(this).getBoolean("InBackground", false)) {
			// returning from background
			UtilFunctions.getInstance().changeSession(this);
		}
		SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);
	}

}
