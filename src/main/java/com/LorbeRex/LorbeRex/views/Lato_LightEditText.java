/*
 * Applies the Lato Light font from assets to an EditText on every construction path, whether the
 * view is made in code or inflated from XML.
 */
package com.LorbeRex.LorbeRex.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the Lato Light typeface from assets/fonts.
 */
public class Lato_LightEditText extends EditText {

	public Lato_LightEditText(Context context) {
		super(context);
		init();
	}

	public Lato_LightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Lato_LightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Loads the font file from assets each time it is called, which is once per instance.
	 */
	private void init() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Light.ttf"));
	}
}
