package com.oblafen.sride.menu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Gallery that sets its own selection listener, which shows the selected item fully and dims the
 * others. Screens that need more wrap this listener and call it first.
 */
public class MyGallery extends Gallery {
	private static final float UNSELECTED_ALPHA = .4f;
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for(int i=0; i<parent.getChildCount(); i++)
					parent.getChildAt(i).setAlpha(parent.getChildAt(i)==view? 1f : UNSELECTED_ALPHA);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
}
