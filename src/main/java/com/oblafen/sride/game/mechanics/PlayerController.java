/*
 * Abstract source of the player's acceleration direction. Subclasses fill accVector in
 * recalculateAccelerationDirection, and getAccelerationDirection recomputes it before returning
 * the same vector object each call.
 */
package com.oblafen.sride.game.mechanics;

/**
 * Acceleration direction generator
 */
public abstract class PlayerController {
	
	protected Vector2 actTouchPos;
	protected Vector2 accVector;
	
	protected int orientation;
	
	protected PlayerController(){
		// Float.MIN_VALUE marks that no touch has been set; subclasses compare the x coordinate
		// against it.
		actTouchPos = new Vector2(Float.MIN_VALUE, Float.MIN_VALUE);
		accVector = new Vector2(0f, 0f);
		
		orientation = 0;
	}
	
	/**
	 * Sets actual touch on screen position
	 * @param x [0, 1]
	 * @param y [0, 1]
	 */
	public void setActualTouchPosition(float x, float y){
		actTouchPos.x = x; actTouchPos.y = y;
	}
	
	public Vector2 getAccelerationDirection(Vector2 playerPos){
		recalculateAccelerationDirection(playerPos);
		return accVector;
	}
	
	public void setOrientation(int orientation){
		this.orientation = orientation;
	}
	
	public abstract void recalculateAccelerationDirection(Vector2 playerPos);
}
