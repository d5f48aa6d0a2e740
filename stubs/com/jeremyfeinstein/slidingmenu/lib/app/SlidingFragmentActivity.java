package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Small working replacement for the SlidingMenu library's FragmentActivity: the content view goes
 * into a SlidingMenu, and the view set with setBehindContentView is its menu. The menu is part of
 * the window, so the activity's findViewById finds the menu's views too.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getContent(), false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.getContent().removeAllViews();
        slidingMenu.getContent().addView(view);
    }

    /**
     * Unlike the library, nothing here throws when onCreate never calls this.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
