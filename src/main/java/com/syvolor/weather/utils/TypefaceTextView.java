package com.syvolor.weather.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvolor.weather.R;

import java.util.HashMap;
import java.util.Map;

/*This is a custom Textview class to add custom font to textview in the app*/
public class TypefaceTextView extends TextView {

	/*Cache of typefaces loaded from assets, keyed by asset path*/
	private static Map<String, Typeface> typefaceCache;

	/**
	 * The XML constructor passes a default style of 0.
	 */
	public TypefaceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// One cache is shared by all instances, so each asset font is loaded only once per
		// process.
		if (typefaceCache == null) {
			typefaceCache = new HashMap<String, Typeface>();
		}

		/*Check if the instance is in edit mode meaning viewed in xml editor window*/
		if (isInEditMode()) {
			return;
		}
		
    //Gets style attributes from xml file
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);

		if (typedArray != null) {
			// Index 0 is the first attribute of the styleable; it is null when the XML sets no
			// font, and then the default typeface stays.
			String typefaceAssetPath = typedArray.getString(0);

			if (typefaceAssetPath != null) {
				Typeface typeface = null;

				if (typefaceCache.containsKey(typefaceAssetPath)) {
					typeface = typefaceCache.get(typefaceAssetPath);
				}

				else {
          //Create a new typeface from the asset and add it to the cache.
					typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
					typefaceCache.put(typefaceAssetPath, typeface);
				}

				setTypeface(typeface);
			}

			// The attribute array must be recycled once its values are read.
			typedArray.recycle();
		}
	}
}
