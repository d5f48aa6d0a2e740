package com.LorbeRex.LorbeRex.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own VideoView type for the Vine and Instagram rows.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds no behaviour. Layouts refer to it by the app's own package.
	 */
	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
