/*
 * Mutable 2D float vector: most operations change x and y in place, mul returns this for chaining,
 * and static helpers give cross product and distances.
 */
package com.oblafen.sride.game.mechanics;

import android.util.FloatMath;

public class Vector2 {
	public float x, y;
	
	/**
	 * final fixes only the reference; set or mul on these shared instances changes them for every
	 * user.
	 */
	public final static Vector2 zero = new Vector2(0.0f, 0.0f);
	public final static Vector2 one = new Vector2(1.0f, 1.0f);

	public Vector2() { x = 0.0f; y = 0.0f; }
	public Vector2(final float x, final float y) {
		this.x = x;
		this.y = y;
	}
	
	
	
	public void set(final float x, final float y) {
		this.x = x;
		this.y = y;
	}
	public void set(final Vector2 v) {
		x = v.x;
		y = v.y;
	}
	

	
	public void add(final float x, final float y) {
		this.x += x;
		this.y += y;
	}
	public void add(Vector2 v) {
		add(v.x, v.y);
	}
	
	public Vector2 mul(final float sc) {
		x *= sc;
		y *= sc;
		return this;
	}
	
	

	public float magnitudeSq() {
		return x*x + y*y;
	}
	public float magnitude() {
		return FloatMath.sqrt(magnitudeSq());
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o == null || o.getClass() != this.getClass())
			result = false;
		else {
			Vector2 v = (Vector2)o;
			if (v.x == this.x && v.y == this.y)
				result = true;
		}
		
		return result;
	}
	
	public boolean isZero() {
		return x == 0.0f && y == 0.0f;
	}
	
	/**
	 * Scales to the given length keeping direction; a zero vector stays zero.
	 */
	public void setSize(final float size) {
		float mag = magnitude();
		if (mag != 0.0f) {
			float koef = size / mag;
			x *= koef;
			y *= koef;
		}
	}
	
	public void normalize() {
		float mag = magnitude();
		if (mag != 0.0f) {
			float koef = 1.0f / mag;
			x *= koef;
			y *= koef;
		}
	}
	
	/**
	 * Bound order does not matter. Example: (3, 4) has length 5; bounds (4, 2) give max 4, koef
	 * 0.8, result (2.4, 3.2).
	 */
	public void clampMagnitude(final float magnitudeA, final float magnitudeB) {
		float mag = magnitude();
		if (mag != 0.0f) {
			float min = Math.min(magnitudeA, magnitudeB);
			float max = Math.max(magnitudeA, magnitudeB);
			float koef;
			
			if (mag < min) {
				koef = min / mag;
				x *= koef;
				y *= koef;
			}
			else if (mag > max) {
				koef = max / mag;
				x *= koef;
				y *= koef;
			}
		}
	}
	public void clampMagnitude(final float maxMagnitude) {
		float mag = magnitude();
		if (mag > maxMagnitude && mag != 0.0f) {
			float koef = maxMagnitude / mag;
			x *= koef;
			y *= koef;
		}
	}
	

	
	/**
	 * The step is clamped to [0, 1]. Example: x 0 toward 10 with step 0.25 gives 2.5.
	 */
	public void lerp(final Vector2 target, final float step) {
		float clamp = Mathf2D.clamp(step, 0.0f, 1.0f);
		x += (target.x - x) * clamp;
		y += (target.y - y) * clamp;
	}

	

	/**
	 * The z component of the 3D cross product; it is positive when b lies counterclockwise from a.
	 */
	public static float cross(final Vector2 a, final Vector2 b) {
		return a.x*b.y - b.x*a.y;
	}
	
	public static float distanceSq(final Vector2 a, final Vector2 b) {
		float dX = a.x - b.x;
		float dY = a.y - b.y;
		return dX*dX + dY*dY;
	}
	public static float distance(final Vector2 a, final Vector2 b) {
		return FloatMath.sqrt(distanceSq(a, b));
	}
}
