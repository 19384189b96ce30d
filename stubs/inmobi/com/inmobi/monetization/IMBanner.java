/*
 * Stand-in for the InMobi ad service's banner view, which cannot be had here: it shows a plain
 * grey bar and loads no ad.
 */
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class IMBanner extends View {

	public IMBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadBanner() {
	}
}
