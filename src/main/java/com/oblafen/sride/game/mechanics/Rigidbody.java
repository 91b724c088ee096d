/*
 * Simple point-mass motion: forces change velocity in proportion to 1/mass, and update moves a
 * Transform by the velocity, then damps it.
 */
package com.oblafen.sride.game.mechanics;

import android.util.FloatMath;

public class Rigidbody {
	public Vector2 velocity = new Vector2();
	public float mass = 1.0f;
	public float drag = 0.0f;
	/**
	 * Defaults give 1/(0+1) = 1, meaning no damping; the constructor recomputes it, but later
	 * writes to mass or drag do not.
	 */
	private float velocityMultiplierPerFrame = mass / (drag + mass);
	
	public Rigidbody(float mass, float drag) {
		this.mass = mass;
		this.drag = drag;
		velocityMultiplierPerFrame = mass / (drag + mass);
	}
	
	public void addForce(float x, float y) {
		velocity.x += x / mass;
		velocity.y += y / mass;
	}
	public void addForce(Vector2 f) {
		addForce(f.x, f.y);
	}
	/**
	 * Rescales direction (dX, dY) to the intended length before applying it; a zero direction adds
	 * nothing. Example: (3, 4) with magnitude 10 gives force (6, 8).
	 */
	public void addForce(float dX, float dY, float intendedMagnitude) {
		float actMagnitude = FloatMath.sqrt(dX*dX + dY*dY);
		if (actMagnitude != 0.0f) {
			float koef = intendedMagnitude / actMagnitude;
			addForce(dX * koef, dY * koef);
		}
	}
	public void addForce(Vector2 d, float intendedMagnitude) {
		addForce(d.x, d.y, intendedMagnitude);
	}
	/**
	 * Changes velocity directly, without dividing by mass.
	 */
	public void addPureForce(float vX, float vY) {
		velocity.add(vX, vY);
	}
	public void applyFriction(float intensity) {
		velocity.mul(1.0f - intensity);
	}
	
	/**
	 * Moves by the current velocity first, then damps it. With mass 2 and drag 0.5, velocity keeps
	 * 0.8 of itself per call.
	 */
	public void update(Transform objTransform) {
		objTransform.position.x += velocity.x;
		objTransform.position.y += velocity.y;
		velocity.mul(velocityMultiplierPerFrame);
	}
	
	public void stop() {
		velocity.x = 0.0f;
		velocity.y = 0.0f;
	}
	public void setVelocity(float vX, float vY) {
		velocity.x = vX;
		velocity.y = vY;
	}
}
