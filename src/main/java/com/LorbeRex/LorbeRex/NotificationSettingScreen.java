/*
 * Shows five category switches (Night, Popular, Entertainment, Sports, Business), each stored as a
 * boolean preference that defaults to true, plus links to the priority and category preference
 * screens. A switch click logs analytics, writes the new state, and then calls sendTag. sendTag
 * sends the tags from generateTags through Pushwoosh's PushManager and then calls
 * sendNotificationData. The preference write always comes before sendTag within a click. onPause
 * and onResume keep the shared "InBackground" flag and "ExitTime" so that a return from the
 * background calls changeSession.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.Map;

public class NotificationSettingScreen extends Activity implements View.OnClickListener{
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notification_screen);
    // Each switch is restored from its own key, and a key that was never written counts as on.
    if(SharedPreferenceWriter.getInstance(this).getBoolean("Notification_Night", true))
    {
      ((ToggleButton) findViewById(R.id.iv_night_switch)).setChecked(true);
    }
    else
    {
      ((ToggleButton) findViewById(R.id.iv_night_switch)).setChecked(false);
    }
    if(SharedPreferenceWriter.getInstance(this).getBoolean("Notification_Popular", true))
    {
      ((ToggleButton) findViewById(R.id.iv_popular_switch)).setChecked(true);
    }
    else
    {
      ((ToggleButton) findViewById(R.id.iv_popular_switch)).setChecked(false);
    }
    if(SharedPreferenceWriter.getInstance(this).getBoolean("Notification_Entertainment", true))
    {
      ((ToggleButton) findViewById(R.id.iv_entertainment_switch)).setChecked(true);
    }
    else
    {
      ((ToggleButton) findViewById(R.id.iv_entertainment_switch)).setChecked(false);
    }
    if(SharedPreferenceWriter.getInstance(this).getBoolean("Notification_Sports", true))
    {
      ((ToggleButton) findViewById(R.id.iv_sports_switch)).setChecked(true);
    }
    else
    {
      ((ToggleButton) findViewById(R.id.iv_sports_switch)).setChecked(false);
    }
    if(SharedPreferenceWriter.getInstance(this).getBoolean("Notification_Business", true))
    {
      ((ToggleButton) findViewById(R.id.iv_business_switch)).setChecked(true);
    }
    else
    {
      ((ToggleButton) findViewById(R.id.iv_business_switch)).setChecked(false);
    }
    // Listeners are registered only after the switches are restored, and each switch click is then
    // handled in onClick.
    findViewById(R.id.iv_menu).setOnClickListener(this);
    findViewById(R.id.iv_night_switch).setOnClickListener(this);
    findViewById(R.id.iv_popular_switch).setOnClickListener(this);
    findViewById(R.id.iv_entertainment_switch).setOnClickListener(this);
    findViewById(R.id.iv_sports_switch).setOnClickListener(this);
    findViewById(R.id.iv_business_switch).setOnClickListener(this);
    findViewById(R.id.tv_notification_preferences).setOnClickListener(this);
    findViewById(R.id.tv_category_preferences).setOnClickListener(this);
    UtilFunctions.getInstance().trackEvent(this, "user entered in notification setting screen");
     UtilFunctions.getInstance().addEvent(this,"user entered in notification setting screen",false,null);
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    {
      Window w = getWindow();
      w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      w.setStatusBarColor(getResources().getColor(R.color.status_bar));
    }
  }
  
  
  /**
   * Sends the tag set with a callback that only logs the outcome, then calls sendNotificationData
   * regardless of how the send turns out.
   */
  private void sendTag(){
    
    PushManager.sendTags(this, UtilFunctions.generateTags(this), new SendTagsListenerImpl());
    UtilFunctions.getInstance().sendNotificationData(this);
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
      }
    else if(v.getId()==R.id.tv_notification_preferences){
      startActivity(new Intent(this,NotificationPreference.class));
      overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
    }
    else if(v.getId()==R.id.tv_category_preferences){
      startActivity(new Intent(this,CategoryPreferences.class));
      overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
    }
    else
    {
      // Only the five switches reach here, so the ToggleButton casts hold; the default case still
      // falls through to sendTag.
      switch (v.getId()) {
      case R.id.iv_night_switch:
        trackNotificationSwitch("Night",((ToggleButton) v).isChecked());
        // isChecked already gives the new state after the tap, so tapping an on Night switch logs
        // "switched off" and writes false.
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("Notification_Night", ((ToggleButton) v).isChecked());
        break;
      case R.id.iv_popular_switch:
        trackNotificationSwitch("Popular",((ToggleButton) v).isChecked());
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("Notification_Popular", ((ToggleButton) v).isChecked());
        break;
      case R.id.iv_entertainment_switch:
        trackNotificationSwitch("Entertainment",((ToggleButton) v).isChecked());
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("Notification_Entertainment", ((ToggleButton) v).isChecked());
        break;
      case R.id.iv_sports_switch:
        trackNotificationSwitch("Sports",((ToggleButton) v).isChecked());
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("Notification_Sports", ((ToggleButton) v).isChecked());
        break;
      case R.id.iv_business_switch:
        trackNotificationSwitch("Business",((ToggleButton) v).isChecked());
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("Notification_Business", ((ToggleButton) v).isChecked());
        break;
      default:
        break;
      }
      // Runs after the write above, once for every switch click.
      sendTag();
    }}catch(Exception e){e.printStackTrace();}
  }
  
  
  /**
   * Receives the PushManager result and only logs "added" or "failed" under the tag "tag";
   * taskStarted does nothing.
   */
  final class SendTagsListenerImpl implements SendPushTagsCallBack 
  {

    @Override
    public void onSentTagsSuccess(Map<String, String> skippedTags) 
    {
      Log.e("tag", "added");
    }

    @Override
    public void onSentTagsError(Exception e) 
    {
      Log.e("tag", "failed");
    }

    @Override
    public void taskStarted() 
    {
    }
    
  }
  
  
  /**
   * Records the switch change for both analytics calls.
   */
  private void trackNotificationSwitch(String notification_type, boolean switchedOn) 
  {
    // The message is the type plus a fixed suffix, so "Sports" with false gives "Sports
    // notification switched off", and the same text goes to both trackEvent and addEvent.
    if(switchedOn)
    {
       UtilFunctions.getInstance().trackEvent(this, notification_type+" notification switched on");
       UtilFunctions.getInstance().addEvent(this,notification_type+" notification switched on",false,null);
    }
    else
    {
       UtilFunctions.getInstance().trackEvent(this, notification_type+" notification switched off");
       UtilFunctions.getInstance().addEvent(this,notification_type+" notification switched off",false,null);
    }
  }
  @Override
  protected void onPause() {
    super.onPause();
    // Only a real move to the background sets the flag, stores the exit time in milliseconds and
    // logs "user exits".
    if (UtilFunctions.getInstance().isApplicationSentToBackground(this)) {
      SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", true);
      SharedPreferenceWriter.getInstance(this).writeStringValue("ExitTime", String.valueOf(System.currentTimeMillis()));
      UtilFunctions.getInstance().addEvent(this, "user exits", true, null);
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // The flag is read, then cleared, so changeSession runs once per return from the background.
    if (SharedPreferenceWriter.getInstance(this).getBoolean("InBackground", false)) {
      UtilFunctions.getInstance().changeSession(this);
    }
    SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);
  }
}
