/*
 * Turns the on-screen joystick's position into the player's acceleration vector. It rotates the
 * position in quarter turns according to the inherited orientation and scales it by 1.25.
 */
package com.oblafen.sride.game.mechanics;

import com.oblafen.sride.utils.VirtualJoystickView;

public class PlayerController_VirtualJoystick extends PlayerController {
	final VirtualJoystickView virtualJoystick;
	
	public PlayerController_VirtualJoystick(VirtualJoystickView vjv) {
		virtualJoystick = vjv;
	}

	@Override
	public void recalculateAccelerationDirection(Vector2 playerPos) {
		Vector2 joyPos = virtualJoystick.getPosition();
		// Orientation 1 maps (x, y) to (-y, x). For example, joystick (0.4, 0.2) becomes (-0.2,
		// 0.4), then (-0.25, 0.5) after scaling; other orientation values leave the vector
		// unchanged before scaling.
		switch (orientation) {
			case 0: accVector.set(joyPos.x, joyPos.y); break;
			case 1: accVector.set(-joyPos.y, joyPos.x); break;
			case 2: accVector.set(-joyPos.x, -joyPos.y); break;
			case 3: accVector.set(joyPos.y, -joyPos.x); break;
			default: break;
		}
		accVector.mul(1.25f);
	}
}
