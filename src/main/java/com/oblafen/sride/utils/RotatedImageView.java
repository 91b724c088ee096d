/*
 * An ImageView draws its image turned a quarter turn either way, a half turn or not at all, chosen
 * in the XML constructor from the view tag or later through setRot. For quarter turns, onMeasure
 * measures with the width and height specs swapped and swaps the result back, so the rotated
 * content gets the space it needs. onDraw rotates the canvas about the view centre before the
 * normal drawing.
 */
package com.oblafen.sride.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatedImageView extends ImageView {
    /**
     * Codes: 0 turns 90 degrees clockwise, 2 turns minus 90, 3 turns 180.
     */
    int rot = 1; // not rotated

    public RotatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must give a String tag; without one, tag is null and equalsIgnoreCase throws.
        String tag = (String)this.getTag();
 
        if (tag.equalsIgnoreCase("L")) {
            // 270 degrees or -90 degrees
            rot = 2; 
        }
        else if(tag.equalsIgnoreCase("R")) {
            // 90 degrees clockwise
            rot = 0;
        }
        else if(tag.equalsIgnoreCase("D")) {
            // 180 degrees or -180 degrees
            rot = 3; 
        }
        else {
        	rot = 1; 
        }
    }

    public void setRot(int newRot) {
        // Java keeps the sign of %, so setRot(6) gives 2, but setRot(-1) stays -1, which onMeasure
        // and onDraw treat as unrotated.
        rot = newRot % 4; 
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
        if (rot % 2 == 0) {
            // Rotated by 90 degrees: measure with width and height swapped
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
 
            // Setting measured dimensions with width and height interchanged.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from reaching later drawing on the same canvas.
        canvas.save();
        switch(rot) {
        case 0:
            //Rotate Right
            canvas.rotate(90, this.getWidth()/2, this.getHeight()/2);  
            break;
        case 2:
            //Rotate Left
            canvas.rotate(-90, this.getWidth()/2, this.getHeight()/2);  
            break;
        case 3:
            //Rotate upside down
            canvas.rotate(180, this.getWidth()/2, this.getHeight()/2);
            break;
        default:
            break;
        }
        
        super.onDraw(canvas);
        canvas.restore();         
    }
}
