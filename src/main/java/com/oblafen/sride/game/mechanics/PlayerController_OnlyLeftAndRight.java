/*
 * Steers by turning a heading 7.5 degrees per recalculation while the right or left half is
 * touched, and outputs the unit vector at that angle.
 */
package com.oblafen.sride.game.mechanics;

import android.util.FloatMath;

public class PlayerController_OnlyLeftAndRight extends PlayerController {
	
	private float rot;
	
	public PlayerController_OnlyLeftAndRight(){
		super();
		this.rot = 0f;
	}

	
	@Override
	public void recalculateAccelerationDirection(Vector2 playerPos) {
		if (actTouchPos.x != Float.MIN_VALUE){
			if (actTouchPos.x >= 0.5f){
				rot += 7.5f;
			} else {
				rot -= 7.5f;
			}
		}
		
		// With no touch rot stays put, so the last heading is kept; starting at 0 it points along
		// +x.
		float rads = (float) Math.toRadians(rot);
		accVector.x = FloatMath.cos(rads);
		accVector.y = FloatMath.sin(rads);
	}
}
