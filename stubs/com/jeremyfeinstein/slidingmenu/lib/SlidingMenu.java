package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small working replacement for the SlidingMenu library (not served by any registry here): the
 * activity's content with a menu over its left side. toggle() shows or hides the menu; a swipe to
 * the right opens it (from anywhere in TOUCHMODE_FULLSCREEN, from the left edge in
 * TOUCHMODE_MARGIN) and a swipe to the left closes it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout content;
    private View menu;
    private int touchMode = TOUCHMODE_MARGIN;
    private final int margin;
    private final int touchSlop;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        margin = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FrameLayout getContent() {
        return content;
    }

    /** The menu view, hidden until the menu is opened. */
    public void setMenu(View view) {
        if (menu != null)
            removeView(menu);
        menu = view;
        menu.setVisibility(GONE);
        addView(menu);
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    /**
     * Shows or hides the menu at once, where the library's toggle() slides it open or shut with an
     * animation.
     */
    public void toggle() {
        if (menu != null)
            menu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                boolean open = !isMenuShowing() && dx > touchSlop
                        && (touchMode == TOUCHMODE_FULLSCREEN || downX < margin);
                if (open || (isMenuShowing() && dx < -touchSlop)) {
                    toggle();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
