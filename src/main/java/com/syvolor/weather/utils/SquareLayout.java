package com.syvolor.weather.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/*A class to make a  square layout*/
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the width spec in both directions, so they are laid out
		// inside a square whose side is the given width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    //Sets a square dimension to SquareLayout
		int height = View.MeasureSpec.getSize(widthMeasureSpec);
		// Height is taken from the width spec, so the view stays square whatever height the parent
		// offers.
		setMeasuredDimension(height, height);
	}
}
