/*
 * Turns touches into a stick offset from the view's centre. The offset is scaled by half the
 * shorter side and is kept within the unit circle. Readers poll it through getPosition. onDraw
 * draws the background in the central square and the stick inside it. Each touch triggers a
 * redraw, and lifting the finger returns the offset to zero.
 */
package com.oblafen.sride.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblafen.sride.R;
import com.oblafen.sride.game.mechanics.Vector2;

/**
 * On-screen joystick: the stick (attr stickDrawable) follows the finger within the view's circle,
 * drawn over virtualjoystick_background.
 */
public class VirtualJoystickView extends View {
	/**
	 * The stick's radius as a fraction of the background radius.
	 */
	private static final float STICK_SIZE = .35f;
	
	private final Drawable background;
	private final Drawable stick;
	/**
	 * Stick offset from the centre, x to the right and y down, 1 at the rim.
	 */
	private final Vector2 position = new Vector2();
	
	public VirtualJoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VirtualJoystick);
		stick = a.getDrawable(R.styleable.VirtualJoystick_stickDrawable);
		a.recycle();
		background = context.getResources().getDrawable(R.drawable.virtualjoystick_background);
	}
	
	/**
	 * Returns the live vector, which later touches keep overwriting, so callers read the current
	 * stick offset.
	 */
	public Vector2 getPosition() {
		return position;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Lifting or cancelling the touch centres the stick again.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			position.set(0, 0);
		} else {
			// Half the shorter side, so a 200x100 view gives a radius of 50. A touch at (150, 50)
			// then gives (150-100)/50 = 1 for x and (50-50)/50 = 0 for y.
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			position.set((event.getX() - getWidth() / 2f) / radius, (event.getY() - getHeight() / 2f) / radius);
			// A touch past the rim, such as x = 200 in the view above (raw value 2), is held to
			// the rim value given in the field's range.
			position.clampMagnitude(1f);
		}
		invalidate();
		// Consuming DOWN is what makes the view receive the MOVE and UP events that follow.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Integer maths here, so odd sizes round down: a 101-pixel-wide view gets radius 50 and
		// centre 50.
		int radius = Math.min(getWidth(), getHeight()) / 2;
		int cX = getWidth() / 2, cY = getHeight() / 2;
		background.setBounds(cX - radius, cY - radius, cX + radius, cY + radius);
		background.draw(canvas);
		int stickRadius = (int)(radius * STICK_SIZE);
		// The stick travels only radius - stickRadius. With radius 50 the stickRadius is (int)17.5
		// = 17, so a full-right stick sits at cX+33 and its edge reaches exactly cX+50.
		int sX = cX + (int)(position.x * (radius - stickRadius)), sY = cY + (int)(position.y * (radius - stickRadius));
		stick.setBounds(sX - stickRadius, sY - stickRadius, sX + stickRadius, sY + stickRadius);
		stick.draw(canvas);
	}
}
