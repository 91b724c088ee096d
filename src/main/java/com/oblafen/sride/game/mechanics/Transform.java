/*
 * Position and rotation of an object; getPosition returns the field itself, not a copy.
 */
package com.oblafen.sride.game.mechanics;

public class Transform {
	public Vector2 position = new Vector2();
	public float rotation = 0.0f;
	
	public Vector2 getPosition() { return position; }
}
