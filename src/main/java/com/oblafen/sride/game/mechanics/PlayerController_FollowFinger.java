/*
 * Points acceleration from the screen centre toward the finger, or zero before any touch.
 */
package com.oblafen.sride.game.mechanics;

public class PlayerController_FollowFinger extends PlayerController {

	@Override
	public void recalculateAccelerationDirection(Vector2 playerPos) {
		if (actTouchPos.x == Float.MIN_VALUE){
			accVector.x = 0f; accVector.y = 0f;
		} else {
			// Touch coordinates are in [0, 1], so subtracting 0.5 puts the origin at the screen
			// centre.
			accVector.x = actTouchPos.x - 0.5f; accVector.y = actTouchPos.y - 0.5f;
			accVector.setSize(1.0f);
		}
	}

}
