package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Small working replacement for the DragLinearLayout library (not served by any registry here): a
 * vertical LinearLayout whose draggable children follow the finger on their handle. The children
 * passed over make room while dragging; on release the dragged child takes its new place in the
 * layout's order.
 */
public class DragLinearLayout extends LinearLayout {

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewDraggable(final View child, View handle) {
        handle.setOnTouchListener(new OnTouchListener() {
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        if (getParent() != null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        child.setTranslationY(event.getRawY() - startY);
                        makeRoom(child, targetIndex(child));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        int target = targetIndex(child);
                        for (int i = 0; i < getChildCount(); i++) {
                            getChildAt(i).setTranslationY(0);
                        }
                        if (target != indexOfChild(child)) {
                            removeView(child);
                            addView(child, target);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /** The index whose slot the dragged child's centre is over now. */
    private int targetIndex(View child) {
        float centre = child.getTop() + child.getTranslationY() + child.getHeight() / 2f;
        int from = indexOfChild(child);
        int target = from;
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            float otherCentre = other.getTop() + other.getHeight() / 2f;
            if (i < from && centre < otherCentre)
                return i;
            if (i > from && centre > otherCentre)
                target = i;
        }
        return target;
    }

    /** Shifts the children between the dragged child's slot and the target slot by its height. */
    private void makeRoom(View child, int target) {
        int from = indexOfChild(child);
        for (int i = 0; i < getChildCount(); i++) {
            View other = getChildAt(i);
            if (other == child)
                continue;
            if (i > from && i <= target)
                other.setTranslationY(-child.getHeight());
            else if (i < from && i >= target)
                other.setTranslationY(child.getHeight());
            else
                other.setTranslationY(0);
        }
    }
}
