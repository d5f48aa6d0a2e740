/*
 * Lets the user choose exactly one of five notification priority levels through toggle switches.
 * onCreate requests the priority list, and onTaskCompleted stores the raw response. It then labels
 * each row, tags each switch with the server "_id" for priorities P1 to P5, and checks the switch
 * whose tag matches the stored "NotificationPriority". A click checks only the clicked switch,
 * stores its tag and calls sendNotificationData. If no priority is stored yet, the P1 switch
 * becomes the default.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.LorbeRex.LorbeRex.Apicalls.PostPageTask;
import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.APIHelper;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationPreference extends Activity implements View.OnClickListener,IAsyncTask {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_preference);
		findViewById(R.id.iv_menu).setOnClickListener(this);
		findViewById(R.id.iv_all_switch).setOnClickListener(this);
		findViewById(R.id.iv_most_switch).setOnClickListener(this);
		findViewById(R.id.iv_few_switch).setOnClickListener(this);
		findViewById(R.id.iv_minimum_switch).setOnClickListener(this);
		findViewById(R.id.iv_zero_switch).setOnClickListener(this);
		UtilFunctions.getInstance().trackEvent(this, "user entered in notification preferences screen");
         UtilFunctions.getInstance().addEvent(this,"user entered in notification preferences screen",false,null);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
		Window w = getWindow();
	    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    w.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}
		 // This activity is passed as the IAsyncTask argument; the switch tags stay null until
		 // this response is handled in onTaskCompleted.
		 new PostPageTask(this, this, true).execute(APIHelper.getNotificationPriorities());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
	}

	@Override
	public void onClick(View v) {
try{
		if (v.getId() == R.id.iv_menu) {
			finish();
			overridePendingTransition(R.anim.back_left_to_right, R.anim.back_right_to_left);
		} else {
			// Apart from iv_menu, only the five ToggleButtons are registered, so this cast holds
			// for every other click.
			setNotificationPreferences(v.getId(), ((ToggleButton) v).isChecked());
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void cancelSwipe() {
	}

/**
 * Works like a radio group. Tapping an unchecked switch arrives with ischecked true and clears the
 * other four, while tapping the checked one arrives false and is turned back on.
 */
private void setNotificationPreferences(int id,boolean ischecked )
{
	if(ischecked){
		((ToggleButton) findViewById(R.id.iv_all_switch)).setChecked(false);
		((ToggleButton) findViewById(R.id.iv_most_switch)).setChecked(false);
		((ToggleButton) findViewById(R.id.iv_few_switch)).setChecked(false);
		((ToggleButton) findViewById(R.id.iv_minimum_switch)).setChecked(false);
		((ToggleButton) findViewById(R.id.iv_zero_switch)).setChecked(false);
		((ToggleButton) findViewById(id)).setChecked(true);
		// The tag is the server "_id" set in onTaskCompleted; before that it is null, and the
		// exception from toString goes to onClick's catch after the switches have already been
		// reset.
		String tag=findViewById(id).getTag().toString();
		SharedPreferenceWriter.getInstance(this).writeStringValue("NotificationPriority", tag);
		UtilFunctions.getInstance().sendNotificationData(this);
	}else{
		// one option always stays selected
		((ToggleButton) findViewById(id)).setChecked(true);
	}
}

	/**
	 * Checks the given switch alone only when its tag equals the stored priority, ignoring case;
	 * otherwise it leaves all switches as they are.
	 */
	private void setDefault(int id)
	{
		String tag=findViewById(id).getTag().toString();
		if(tag.equalsIgnoreCase(SharedPreferenceWriter.getInstance(this).getString("NotificationPriority", "")))
		{
			((ToggleButton) findViewById(R.id.iv_all_switch)).setChecked(false);
			((ToggleButton) findViewById(R.id.iv_most_switch)).setChecked(false);
			((ToggleButton) findViewById(R.id.iv_few_switch)).setChecked(false);
			((ToggleButton) findViewById(R.id.iv_minimum_switch)).setChecked(false);
			((ToggleButton) findViewById(R.id.iv_zero_switch)).setChecked(false);
			((ToggleButton) findViewById(id)).setChecked(true);
		}

	}

@Override
public void onTaskCompleted(Object result) {
	try
	{
		// The raw response is stored before parsing, so it is kept even if a later entry fails.
		SharedPreferenceWriter.getInstance(this).writeStringValue("NotificationPreferences", result.toString());
		JSONArray jsonarray=new JSONArray(result.toString());
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject json=jsonarray.getJSONObject(i);
			// P1 to P5 map to the five rows. P2 to P4 append the range, so "3-5" gives "Most
			// Notifications (3-5)", while P1 and P5 show a fixed label; an unknown Priority is
			// skipped.
			if(json.get("Priority").toString().equalsIgnoreCase("P1"))
			{
				((TextView)findViewById(R.id.tv_all_notification)).setText("All Notifications");
				findViewById(R.id.iv_all_switch).setTag(json.getString("_id"));
				setDefault(R.id.iv_all_switch);
			}
			else if(json.get("Priority").toString().equalsIgnoreCase("P2"))
			{
			((TextView)findViewById(R.id.tv_most_notification)).setText("Most Notifications" +" (" + json.getString("NotificationRange")+")");
			findViewById(R.id.iv_most_switch).setTag(json.getString("_id"));
			setDefault(R.id.iv_most_switch);
			}
			else if(json.get("Priority").toString().equalsIgnoreCase("P3"))
			{
				((TextView)findViewById(R.id.tv_few_notification)).setText("Few Notifications"+" (" + json.getString("NotificationRange")+")");
				findViewById(R.id.iv_few_switch).setTag(json.getString("_id"));
				setDefault(R.id.iv_few_switch);
			}
			else if(json.get("Priority").toString().equalsIgnoreCase("P4"))
			{
				((TextView)findViewById(R.id.tv_minimum_notification)).setText("Minimum Notifications" +" (" + json.getString("NotificationRange")+")");
				findViewById(R.id.iv_minimum_switch).setTag(json.getString("_id"));
				setDefault(R.id.iv_minimum_switch);
			}
			else if(json.get("Priority").toString().equalsIgnoreCase("P5"))
			{
				((TextView)findViewById(R.id.tv_zero_notification)).setText("Zero Notifications");
				findViewById(R.id.iv_zero_switch).setTag(json.getString("_id"));
				setDefault(R.id.iv_zero_switch);
			}
		}
		// The centre panel appears only if every entry parsed without an exception.
		findViewById(R.id.rl_center).setVisibility(View.VISIBLE);
	}catch(Exception e){e.printStackTrace();}

	// First run with no stored priority defaults to "All" and notifies the server, once P1 has
	// given that switch its tag.
	if (SharedPreferenceWriter.getInstance(this).getString("NotificationPriority", "").equalsIgnoreCase("")
			&& findViewById(R.id.iv_all_switch).getTag() != null) {
		SharedPreferenceWriter.getInstance(this).writeStringValue("NotificationPriority", findViewById(R.id.iv_all_switch).getTag().toString());
		((ToggleButton) findViewById(R.id.iv_all_switch)).setChecked(true);
		UtilFunctions.getInstance().sendNotificationData(this);
	 }
}

@Override
protected void onResume() {
	super.onResume();
	// This screen only reads and clears the background flag; it has no onPause of its own to set
	// it.
	if (SharedPreferenceWriter.getInstance(this).getBoolean("InBackground", false)) {
		UtilFunctions.getInstance().changeSession(this);
	}
	SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);
}

}
