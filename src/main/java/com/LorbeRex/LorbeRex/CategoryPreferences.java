/*
 * Lets the user reorder the category buttons by dragging and saves the new order when the screen
 * stops. onCreate reads the stored JSON array under "CategoryPreferences" and labels the layout's
 * buttons in that order, tagging each with its bare name. onStop rebuilds the array from the
 * buttons' tags in their current order and writes it back only when it differs from the stored
 * one. That write also raises the flags other screens read to rebuild their tabs.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPreferences extends Activity implements OnClickListener {
	/**
	 * Holds one Button per category; child order here is the order that onStop saves.
	 */
	DragLinearLayout dragLinearLayout;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorypreferences);
		JSONArray js = null;

		// An empty stored string leaves js null, so each button keeps the text from its layout.
		if (!SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", "").equals("")) {

			try {
				js = new JSONArray(SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dragLinearLayout = (DragLinearLayout) findViewById(R.id.container);

		for (int i = 0; i < dragLinearLayout.getChildCount(); i++) {
			Button child = (Button) dragLinearLayout.getChildAt(i);
			// If js is null or has fewer entries than there are buttons, the exception is caught
			// and that button keeps its layout text and tag, but it is still made draggable.
			try {
				// For a stored entry {"Name":"Sports"} the button shows "Sports News" and is
				// tagged "Sports"; onStop reads the tag, not the text.
				child.setText(js.getJSONObject(i).getString("Name") + " News");
				child.setTag(js.getJSONObject(i).getString("Name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			dragLinearLayout.setViewDraggable(child, child);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			// let the window draw the system bar background:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}
		findViewById(R.id.iv_menu).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
	}

	@Override
	protected void onStop() {
		try {
			String currentjson = SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", "");
			JSONArray jsarr = new JSONArray();
			for (int i = 0; i < dragLinearLayout.getChildCount(); i++) {
				View child = dragLinearLayout.getChildAt(i);
				JSONObject obj = new JSONObject();
				obj.put("Name", child.getTag().toString());
				// Only Popular and Business get UiDesign true, matched without regard to case;
				// every other category gets false.
				if (child.getTag().toString().equalsIgnoreCase("Popular")
						|| child.getTag().toString().equalsIgnoreCase("Business")) {
					obj.put("UiDesign", true);
				} else {
					obj.put("UiDesign", false);
				}
				jsarr.put(obj);
			}
			// Comparing with the stored string skips the write and the flags when the user only
			// opened the screen without dragging.
			if (!jsarr.toString().equalsIgnoreCase(currentjson)) {
				SharedPreferenceWriter.getInstance(this).writeStringValue("CategoryPreferences", jsarr.toString());
				SharedPreferenceWriter.getInstance(this).writeBooleanValue("CustomCategoryPreferences", true);
				UtilFunctions.changeTabs = true;
			}
		} catch (JSONException j) {
			j.printStackTrace();
		}
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			finish();
			overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read before it is cleared below, so changeSession runs once per return from
		// the background.
		if (SharedPreferenceWriter.getInstance(CategoryPreferences.this).getBoolean("InBackground", false)) {
			UtilFunctions.getInstance().changeSession(CategoryPreferences.this);
		}
		SharedPreferenceWriter.getInstance(CategoryPreferences.this).writeBooleanValue("InBackground", false);

	}
}
