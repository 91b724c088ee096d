/*
 * Fills a gallery from an array of MyGalleryItem. Each row gets an inflated layout with a rotated
 * preview image, up to two texts in a shared font, and three extra image slots. A slot is hidden
 * when the item returns Integer.MIN_VALUE for it. When reversed, getView and getItem both map
 * position p to length-1-p, so a clicked row matches what was drawn.
 */
package com.oblafen.sride.menu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.sride.R;
import com.oblafen.sride.utils.RotatedImageView;

public class MyGalleryAdapter<T extends MyGalleryItem> extends ArrayAdapter<T> {
	/**
	 * Static, so the font asset is loaded once by the first adapter built and shared by all of
	 * them.
	 */
	static Typeface font = null;
	int layoutResourceId;    
	Context context;
	T[] data = null;
	private int rot = 1;
	private boolean reversedOrder = false;
	
	public MyGalleryAdapter(Context context, int layoutResourceId, T[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		if(font==null)
			font = Typeface.createFromAsset(context.getAssets(), "MainF");
	}
	
	public void setRot(int rot) {
		// Keeps non-negative values in 0..3, so 5 becomes 1; in Java a negative value stays
		// negative.
		this.rot = rot%4;
	}
	
	/**
	 * Reversal cannot be undone on an instance.
	 */
	public void reverseOrder() {
		this.reversedOrder = true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 5 items, position 0 shows item 4.
		if(reversedOrder)
			position = data.length - 1 - position;
		
		T item = data[position];
	    
	    // Requires the context to be an Activity, or the cast throws.
	    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	    View actView = inflater.inflate(layoutResourceId, parent, false);
	    	
	    RotatedImageView itemImage = (RotatedImageView)actView.findViewById(R.id.imageView_mygallery_preview);
	    itemImage.setRot(rot);
	    itemImage.setImageResource(item.getPreviewDrawableId());
	    
	    String t1 = item.getText1();
	    // A null text leaves the inflated TextView as it is.
	    if(t1 != null) {
	    	TextView mTV = (TextView)actView.findViewById(R.id.textView_mygallery_text1);
	    	mTV.setTypeface(font);
	    	mTV.setText(t1);
	    }
	    String t2 = item.getText2();
	    if(t2 != null) {
	    	TextView mTV = (TextView)actView.findViewById(R.id.textView_mygallery_text2);
	    	mTV.setTypeface(font);
	    	mTV.setText(t2);
	    }
	    
	    // Stars
	    int[] additionalImg = {
	    		R.id.imageView_mygallery_star1,
	    		R.id.imageView_mygallery_star2,
	    		R.id.imageView_mygallery_star3
	    };
	    for(int c=0; c<additionalImg.length; c++) {
    		// Slot c maps to image c of the item; slot 0 is star1.
    		int drawableId = data[position].getAdditionalImageId(c);
    		ImageView additionalView = (ImageView)actView.findViewById(additionalImg[c]);
    		if(drawableId==Integer.MIN_VALUE)
    			additionalView.setVisibility(View.GONE);
    		else {
    			additionalView.setVisibility(View.VISIBLE);
    			additionalView.setImageResource(drawableId);
    		}
	    }
	    
	    return actView;
	}

	@Override
	public T getItem(int position) {
		// Must use the same mapping as getView.
		if(reversedOrder)
			position = data.length - 1 - position;
		return data[position];
	}
}
