/*
 * Shows a swipeable, tabbed news screen with one category fragment per page and a sliding side
 * menu for country choice, settings, profile, sharing and outside links. The pages come from a
 * JSON list of categories stored in shared preferences, or from a built-in default of four. The
 * category array also feeds the inner adapter's tab titles, so each time the fragment list is
 * rebuilt (onTaskCompleted, changeTabs), the titles are rewritten in the same order. Startup
 * registers for push notifications on a background thread. It may fetch category preferences from
 * the server when a Mixpanel tweak is on, and it may ask once for location settings. Pause and
 * resume record background state and unregister or register the push registration receiver.
 */
package com.LorbeRex.LorbeRex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.LorbeRex.LorbeRex.Apicalls.CategoryPreferencesTask;
import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.dialogs.ShareDialog;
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
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Besides the menu clicks, it receives push tag callbacks and the CategoryPreferencesTask result
 * through the implemented interfaces.
 */
public class HiddenIntegratedScreen extends BaseActivity implements View.OnClickListener, SendPushTagsCallBack, IAsyncTask {
    private ViewPager pager;
    /**
     * Holds tab titles by page position and is read by MyFragmentAdapter.getPageTitle, so its
     * entries must line up with the adapter's fragment list. It starts with four defaults and is
     * replaced in getListFragments by an array sized to the stored preference list.
     * onTaskCompleted and changeTabs overwrite it in place.
     */
    private String[] category = new String[]{"Popular", "Entertainment", "Business", "Sports"};
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_toobar);
        context = this;

        pushwooshSetup();
        pager = (ViewPager) findViewById(R.id.viewPager);
        // The "sequence" tweak defaults to false. Only when it is true is the flag saved, and only
        // if the user has no custom category preferences is a CategoryPreferencesTask started; its
        // result arrives in onTaskCompleted.
        boolean sequence = MixpanelAPI.booleanTweak("sequence", false).get();
        if (sequence) {
            SharedPreferenceWriter.getInstance(this).writeBooleanValue("sequence", sequence);
            if (!SharedPreferenceWriter.getInstance(this).getBoolean("CustomCategoryPreferences", false)) {
                new CategoryPreferencesTask(this, this, false).execute();
            }
        }
        // Fragments must exist before the adapter is set, and getListFragments also fills
        // category, which the tabs read for their titles.
        List<Fragment> fragments = getListFragments();

        UtilFunctions.getInstance().addEvent(this, "user entered in trends screen", false, null);

        pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments));
        // Keeps up to four pages on each side of the current one alive, so with the default four
        // categories every page stays resident.
        pager.setOffscreenPageLimit(4);
        // Runs after setAdapter because binding the tab layout reads the adapter's page count and
        // titles.
        setTabs();
        setUpMenu();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int position) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Sliding menu swipe is allowed over the whole screen only on the first page
                if (pos == 0) {
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                } else {
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                }
            }
        });

        // The location prompt is shown at most once, because displayLocationSettingsRequest sets
        // "LocationAsked" before doing anything else, even if the user later declines.
        if (!UtilFunctions.getInstance().isLocationEnabled(this) && !SharedPreferenceWriter.getInstance(this).getBoolean("LocationAsked", false)) {
            displayLocationSettingsRequest(this);
        }

    }

    /**
     * Builds one fragment per entry of a JSON array of objects with "Name" and "UiDesign". The
     * stored list is used when the custom flag is set or the stored string is non-empty; otherwise
     * the default JSON is used. Any exception is printed, and the fragments added so far are
     * returned, possibly none. For example, the flag being true with an empty stored string fails
     * parsing and gives an empty list.
     */
    private List<Fragment> getListFragments() {
        List<Fragment> fragments = new Vector<Fragment>();
        try {
            // Example: flag false and stored string "[]" takes this branch, so category becomes
            // length 0 and no pages are built.
            if (SharedPreferenceWriter.getInstance(this).getBoolean("CustomCategoryPreferences", false) || !SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", "").equals("")) {
                JSONArray jSon = new JSONArray(SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", ""));
                category = new String[jSon.length()];
                for (int i = 0; i < jSon.length(); i++) {
                    category[i] = jSon.getJSONObject(i).getString("Name");
                    fragments.add(getFragment(jSon.getJSONObject(i).getString("Name"), jSon.getJSONObject(i).getBoolean("UiDesign")));
                }
            } else {
                // This branch writes into the existing four-slot category array, which matches the
                // four entries of this default list.
                String json = "[{\"Name\":\"Popular\",\"UiDesign\":true},{\"Name\":\"Entertainment\",\"UiDesign\":false},{\"Name\":\"Business\",\"UiDesign\":true},{\"Name\":\"Sports\",\"UiDesign\":false}]";
                JSONArray jSon = new JSONArray(json);
                for (int i = 0; i < jSon.length(); i++) {
                    category[i] = jSon.getJSONObject(i).getString("Name");
                    fragments.add(getFragment(jSon.getJSONObject(i).getString("Name"), jSon.getJSONObject(i).getBoolean("UiDesign")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragments;
    }

    /**
     * UiDesign true gives a NuzzFragment and false gives an EntertainmentFragment. The name goes
     * into the "Category" argument, which onTaskCompleted and changeTabs later match against to
     * reorder pages.
     */
    private Fragment getFragment(String category, boolean uiDesign) {
        Fragment currentFragment;
        if (uiDesign)
            currentFragment = Fragment.instantiate(this, NuzzFragment.class.getName(), null);
        else
            currentFragment = Fragment.instantiate(this, EntertainmentFragment.class.getName(), null);
        Bundle bundle = new Bundle();
        bundle.putString("Category", category);
        currentFragment.setArguments(bundle);
        return currentFragment;
    }

    /**
     * Called again after every adapter.init so the tabs follow the new fragment list and titles.
     */
    private void setTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the background flag so a later launch does not treat the activity's end as a
        // return from background.
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);
    }


    /**
     * When the whole app leaves the foreground, this records the background flag, the exit time in
     * milliseconds as a string, and an exit event. The receiver is unregistered on every pause to
     * pair with the registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (UtilFunctions.getInstance().isApplicationSentToBackground(this)) {
            SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", true);
            SharedPreferenceWriter.getInstance(this).writeStringValue("ExitTime", String.valueOf(System.currentTimeMillis()));
            UtilFunctions.getInstance().addEvent(this, "user exits", true, null);
        }
        unregisterReceivers();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The background flag set in onPause marks a return from background, which starts a new
        // session. The flag is cleared either way.
        if (SharedPreferenceWriter.getInstance(this).getBoolean("InBackground", false)) {
            UtilFunctions.getInstance().changeSession(this);
        }
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("InBackground", false);

        registerReceivers();
        // UtilFunctions.changeTabs is a static one-shot request. It is cleared before changeTabs
        // runs, so each request reorders the pages once.
        if (UtilFunctions.changeTabs) {
            UtilFunctions.changeTabs = false;
            changeTabs();
        }
    }


    /**
     * The menu label shows the stored country in upper case, defaulting to "India", and
     * removeSelected hides that country's row. A failure here is printed, so the listeners below
     * are still attached.
     */
    private void setUpMenu() {
        try {
            String country = SharedPreferenceWriter.getInstance(this).getString("selected_country", "India");
            ((TextView) getSlidingMenu().findViewById(R.id.tv_selected)).setText(country.toUpperCase());
            removeSelected(country);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.tv_menu).setOnClickListener(this);
        findViewById(R.id.menu).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_profile).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_Settings).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_usa).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_india).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_shareapp).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_rateapp).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_likeonfb).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_followontw).setOnClickListener(this);
        getSlidingMenu().findViewById(R.id.ll_privacy).setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Settings, profile and privacy start their screen at once and close
     * the menu 1000 ms later through a main-thread Handler, so the menu closes behind the new
     * screen. Rate, like and follow try an app URI first and fall back to a web URL when that
     * fails. The outer catch prints any remaining failure, including a failed fallback.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ll_usa) {

                // Passes country id, display name and short code, which SelectMenuItem saves as
                // "CountryId", "selected_country" and "countrycode".
                SelectMenuItem("2", "USA", "usa");
                UtilFunctions.getInstance().trackEvent(this, "User is Showing USA Trends");
                UtilFunctions.getInstance().addEvent(this, "user is showing usa trends", false, null);
            } else if (v.getId() == R.id.ll_india) {

                SelectMenuItem("5", "India", "ind");
                UtilFunctions.getInstance().trackEvent(this, "User is Showing India Trends");
                UtilFunctions.getInstance().addEvent(this, "user is showing india trends", false, null);
            } else if (v.getId() == R.id.ll_Settings) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSlidingMenu().toggle();
                    }
                }, 1000);
                startActivity(new Intent(this, NotificationSettingScreen.class));
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            } else if (v.getId() == R.id.ll_profile) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSlidingMenu().toggle();
                    }
                }, 1000);
                startActivity(new Intent(this, ProfileScreen.class));
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            } else if (v.getId() == R.id.tv_menu || v.getId() == R.id.menu) {
                getSlidingMenu().toggle();
            } else if (v.getId() == R.id.ll_shareapp) {
                new ShareDialog(this);
            } else if (v.getId() == R.id.ll_rateapp) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.LorbeRex.LorbeRex")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.LorbeRex.LorbeRex")));
                }
            } else if (v.getId() == R.id.ll_likeonfb) {
                try {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
                }
            } else if (v.getId() == R.id.ll_followontw) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/exampleapp")));
                }
            } else if (v.getId() == R.id.ll_privacy) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSlidingMenu().toggle();
                    }
                }, 1000);
                Intent win = new Intent(this, InAppBrowser.class);
                win.putExtra("url", "http://newsapp.example/privacypolicy/");
                startActivity(win);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes both country rows visible, then hides at most one: the row whose label matches the
     * name, ignoring case, with USA checked first. If neither label matches, both rows stay
     * visible.
     */
    private void removeSelected(String countryname) {
        getSlidingMenu().findViewById(R.id.ll_usa).setVisibility(View.VISIBLE);
        getSlidingMenu().findViewById(R.id.ll_india).setVisibility(View.VISIBLE);

        if (((TextView) findViewById(R.id.tv_usa)).getText().toString().equalsIgnoreCase(countryname)) {
            getSlidingMenu().findViewById(R.id.ll_usa).setVisibility(View.GONE);
        } else if (((TextView) findViewById(R.id.tv_india)).getText().toString().equalsIgnoreCase(countryname)) {
            getSlidingMenu().findViewById(R.id.ll_india).setVisibility(View.GONE);
        }
    }

    /**
     * The menu is closed first whatever the connectivity. isOnline(this, true) gates everything
     * else, so an offline choice is not saved. When online, it saves the three country values,
     * updates the label and the hidden row, refreshes only the page currently shown, then resends
     * push tags and notification data.
     */
    public void SelectMenuItem(String countryid, String countryname, String countrycode) {
        getSlidingMenu().toggle();
        if (UtilFunctions.getInstance().isOnline(this, true)) {
            SharedPreferenceWriter.getInstance(this).writeStringValue("selected_country", countryname);
            SharedPreferenceWriter.getInstance(this).writeStringValue("countrycode", countrycode);
            SharedPreferenceWriter.getInstance(this).writeStringValue("CountryId", countryid);
            ((TextView) findViewById(R.id.tv_selected)).setText(countryname.toUpperCase());
            removeSelected(countryname);
            MyFragmentAdapter adapter = (MyFragmentAdapter) pager.getAdapter();
            // getItem returns the list entry at that index rather than building a new fragment, so
            // refreshData reaches the instance held in the adapter's list.
            Fragment frag = adapter.getItem(pager.getCurrentItem());
            if (frag instanceof NuzzFragment) {
                ((NuzzFragment) frag).refreshData();
            } else if (frag instanceof EntertainmentFragment) {
                ((EntertainmentFragment) frag).refreshData();
            }
            PushManager.sendTags(this, UtilFunctions.generateTags(this), this);
            UtilFunctions.getInstance().sendNotificationData(this);
        }
    }


    /**
     * Serves pages from a replaceable fragment list. init swaps the list and notifies the pager,
     * and titles come from the outer category array by position.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> myFragments;
        /**
         * Stores the position of the most recent title lookup, not the page the user is on.
         */
        public int pos = 0;


        public MyFragmentAdapter(FragmentManager fm, List<Fragment> myFrags) {
            super(fm);
            this.myFragments = myFrags;
        }

        public void init(List<Fragment> myFrags) {
            this.myFragments = myFrags;
            notifyDataSetChanged();
        }

        public List<Fragment> getFragments() {
            return this.myFragments;
        }

        // Forces the pager to rebuild its pages after the fragment list changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int arg0) {
            return myFragments.get(arg0);
        }

        @Override
        public int getCount() {

            return myFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Records the requested position in pos before reading its title, so the title index
            // and pos are always the same value.
            setPos(position);
            return category[pos];
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    /**
     * Handles the push registration broadcast. It clears event extras from the activity intent,
     * stores a non-empty push token as "DeviceToken", resends tags and data, and opens
     * NotificationPreference while no "NotificationPriority" is stored (the empty default).
     */
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
            if (!PushManager.getPushToken(context).equals(""))
                SharedPreferenceWriter.getInstance(context).writeStringValue("DeviceToken", PushManager.getPushToken(context));
            PushManager.sendTags(HiddenIntegratedScreen.this, UtilFunctions.generateTags(HiddenIntegratedScreen.this), HiddenIntegratedScreen.this);
            UtilFunctions.getInstance().sendData(HiddenIntegratedScreen.this);
            if (SharedPreferenceWriter.getInstance(HiddenIntegratedScreen.this).getString("NotificationPriority", "").equalsIgnoreCase("")) {
                startActivity(new Intent(HiddenIntegratedScreen.this, NotificationPreference.class));
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        }
    };

    public void registerReceivers() {
        // The action string is prefixed with the package name, so only broadcasts carrying this
        // app's prefixed action match.
        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, so
     * the exception is caught and ignored.
     */
    public void unregisterReceivers() {
        // Unregister receivers on pause
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a new thread: it registers the receiver, starts the push manager, requests push
     * registration, then handles the launch intent. A failed onStartup is printed, but
     * registration is still attempted.
     */
    private void pushwooshSetup() {
        new Thread(new Runnable() {
            public void run() {
                registerReceivers();
                PushManager pushManager = PushManager.getInstance(HiddenIntegratedScreen.this);
                try {
                    pushManager.onStartup(HiddenIntegratedScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pushManager.registerForPushNotifications();
                checkMessage(getIntent());
            }
        }).start();
    }

    /**
     * A null intent is ignored. Otherwise resetIntentValues acts on getIntent(), not on the
     * argument, so the two must be the same intent, which onNewIntent ensures by calling setIntent
     * first.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            }
            resetIntentValues();
        }
    }

    /**
     * Removes at most one event extra per call: the first one found, in the order listed. The
     * intent is then stored back with setIntent.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        setIntent(mainAppIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkMessage(intent);
    }

    /**
     * Tag upload results are not acted on; success and error are both ignored.
     */
    @Override
    public void onSentTagsSuccess(Map<String, String> map) {

    }

    @Override
    public void onSentTagsError(Exception e) {

    }


    @Override
    public void taskStarted() {

    }

    /**
     * Receives the CategoryPreferencesTask result as a JSON array string. It strips "Rank" and
     * "_id" from each entry, then reorders the existing fragments to the server's order. Names
     * with no matching fragment are skipped, and fragments not listed are dropped. Example: pages
     * Popular, Entertainment, Business, Sports and a reply of Sports, Popular give the list
     * Sports, Popular, with category[0]="Sports" and category[1]="Popular". The later slots are
     * left unchanged but unused, since getCount is 2.
     */
    @Override
    public void onTaskCompleted(Object object) {
        String json = (String) object;
        String currentjson = SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", "");
        List<Fragment> fragments = new Vector<Fragment>();
        MyFragmentAdapter adapter = (MyFragmentAdapter) pager.getAdapter();
        try {
            JSONArray jSon = new JSONArray(json);
            for (int i = 0; i < jSon.length(); i++) {
                jSon.getJSONObject(i).remove("Rank");
                jSon.getJSONObject(i).remove("_id");
                String name = jSon.getJSONObject(i).getString("Name");
                // Matching is by each fragment's "Category" argument, compared case-insensitively.
                // The first match wins and the loop stops; the title takes the page's index.
                for (Fragment fragment : adapter.getFragments()) {
                    String value = fragment.getArguments().getString("Category");
                    if (value.equalsIgnoreCase(name)) {
                        category[fragments.size()] = name;
                        fragments.add(fragment);
                        break;
                    }
                }
            }
            // The stripped array's serialization is compared with the stored string, ignoring
            // case. An unchanged list saves nothing and leaves the pager alone.
            if (!currentjson.equalsIgnoreCase(jSon.toString())) {
                SharedPreferenceWriter.getInstance(this).writeStringValue("CategoryPreferences", jSon.toString());
                adapter.init(fragments);
                setTabs();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reorders the existing fragments to match the stored preference list, using the same matching
     * as onTaskCompleted, and always rebuilds the pager. init runs only at the end, so a parse
     * failure is printed and the adapter keeps its previous list.
     */
    private void changeTabs() {
        List<Fragment> fragments = new Vector<Fragment>();
        MyFragmentAdapter adapter = (MyFragmentAdapter) pager.getAdapter();
        try {
            JSONArray jSon = new JSONArray(SharedPreferenceWriter.getInstance(this).getString("CategoryPreferences", ""));
            for (int i = 0; i < jSon.length(); i++) {
                String name = jSon.getJSONObject(i).getString("Name");
                for (Fragment fragment : adapter.getFragments()) {
                    String value = fragment.getArguments().getString("Category");
                    if (value.equalsIgnoreCase(name)) {
                        category[fragments.size()] = name;
                        fragments.add(fragment);
                        break;
                    }
                }
            }
            adapter.init(fragments);
            setTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelSwipe() {

    }

    /**
     * Marks the prompt as asked first, then connects a client and asks the Settings API whether a
     * high-accuracy request with a 10 s interval and a 5 s fastest interval can be met.
     * setAlwaysShow(true) asks for the dialog to be shown whenever a resolution is needed. Only
     * RESOLUTION_REQUIRED is handled; other statuses do nothing. The dialog's outcome returns to
     * onActivityResult with request code 11.
     */
    private void displayLocationSettingsRequest(Context context) {
        SharedPreferenceWriter.getInstance(this).writeBooleanValue("LocationAsked", true);
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was connected only for this check
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(HiddenIntegratedScreen.this, 11);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so a RESULT_OK from any activity started for a result,
        // including the location dialog, fetches the current location.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                UtilFunctions.getInstance().getCurrentLocation(this);
                break;
            }
        }
    }
}
