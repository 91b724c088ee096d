package com.oblafen.sride.game.mechanics;

import android.util.FloatMath;

import java.util.Random;

/**
 * 2D math helpers
 */
public class Mathf2D {
	/**
	 * Shared scratch vectors. Concurrent calls from several threads can overwrite each other's
	 * values.
	 */
	private static final Vector2 temp1 = new Vector2(), temp2 = new Vector2();
	
	
	public static float distFromLineSq(float aX, float aY, float bX, float bY, Vector2 point){
		temp1.set(bX - aX, bY - aY);
		temp2.set(point.x - aX, point.y - aY);
		float crossProduct = Vector2.cross(temp1, temp2);
		
		// The squared distance is cross² / |ab|². For a=(0,0), b=(2,0), p=(1,3): cross = 6, so 36
		// / 4 = 9. A zero-length line divides by zero.
		return crossProduct * crossProduct / temp1.magnitudeSq();
	}
	
	public static float distFromLineSq(Vector2 a, Vector2 b, Vector2 point){
		return distFromLineSq(a.x, a.y, b.x, b.y, point);
	}
	
	public static float distFromLine(float aX, float aY, float bX, float bY, Vector2 point){
		temp1.set(bX - aX, bY - aY);
		temp2.set(point.x - aX, point.y - aY);
		float crossProduct = Vector2.cross(temp1, temp2);
		return Math.abs(crossProduct) / temp1.magnitude();
	}
	
	public static float distFromLine(Vector2 a, Vector2 b, Vector2 point){
		return distFromLine(a.x, a.y, b.x, b.y, point);
	}
	
	public static boolean toLeftOf(float aX, float aY, float bX, float bY, Vector2 point){
		temp1.set(bX - aX, bY - aY);
		temp2.set(point.x - aX, point.y - aY);
		// Returns true only for a strictly negative cross product, so collinear points return
		// false.
		return Vector2.cross(temp1, temp2) < 0;
	}
	
	public static boolean toLeftOf(Vector2 a, Vector2 b, Vector2 point){
		return toLeftOf(a.x, a.y, b.x, b.y, point);
	}
	
	public static float angle(Vector2 a, Vector2 b) {
		return angle(a, b.x, b.y);
	}
	
	public static float angle(Vector2 a, float bX, float bY) {
		temp1.set(a); temp1.normalize();
		temp2.set(bX, bY); temp2.normalize();
		// The result is in degrees, from 0 to 180.
		return (float) Math.toDegrees(Math.acos(Mathf2D.dot(temp1, temp2)));
	}
	
	public static float dot(Vector2 a, Vector2 b){
		return (a.x * b.x) + (a.y * b.y);
	}
	
	public static float dot(float aX, float aY, float bX, float bY){
		return (aX * bX) + (aY * bY);
	}
	
	public static float distSq(float aX, float aY, float bX, float bY){
		float dX = aX - bX, dY = aY - bY;
		return dX * dX + dY * dY;
	}
	
	public static float dist(float aX, float aY, float bX, float bY){
		return FloatMath.sqrt( distSq(aX, aY, bX, bY) );
	}
	
	public static float distSq(Vector2 a, float bX, float bY){
		temp1.set(bX, bY);
		return Vector2.distanceSq(a, temp1);
	}
	
	public static float dist(Vector2 a, float bX, float bY){
		temp1.set(bX, bY);
		return Vector2.distance(a, temp1);
	}
	
	public static float dist(float dX, float dY){
		return FloatMath.sqrt(dX * dX + dY * dY);
	}
	
	public static float clamp(float x, float min, float max){
		return x < min? min : x> max? max : x; 
	}
	
	public static float lerp(float a, float b, float step){
		return (b - a) * clamp(step, 0f, 1f) + a; // step<=0 -> a     step>=1 -> b
	}
	
	/**
	 * Intersection of segments p1-p2 and p3-p4
	 * @return [x, y] of the intersection, or null if the segments are parallel or don't intersect
	 */
	public static float[] abscissaIntersection(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y){
		float d34x = p4x - p3x, d34y = p4y - p3y;
		float d12x = p2x - p1x, d12y = p2y - p1y;
		
		float[] result;
		// A near-zero determinant counts as parallel, and this also covers zero-length segments.
		if (Math.abs(d34x * d12y - d12x * d34y) < 0.000001f){
			result = null;
		} else {
			// u = parameter on p1-p2, t = parameter on p3-p4
			float u, t;
			// The second parameter is computed by dividing by the larger component of p3-p4, which
			// avoids a near-zero divisor.
			if (Math.abs(d34x) < Math.abs(d34y)){
				u = ((p3y - p1y) * d34x + (p1x - p3x) * d34y) / (d34x * d12y - d12x * d34y);
				t = (d12y * u + p1y - p3y) / d34y;
			} else {
				u = ((p3x - p1x) * d34y + (p1y - p3y) * d34x) / (d34y * d12x - d12y * d34x);
				t = (d12x * u + p1x - p3x) / d34x;
			}
			// Endpoints count as intersections.
			result = (u >= 0f && u <= 1f && t >= 0f && t <= 1f) ? new float[]{u * d12x + p1x, u * d12y + p1y} : null;
		}
		
		return result;
	}
	
	/**
	 * Tests whether segments p1-p2 and p3-p4 intersect (parallel segments never do)
	 */
	public static boolean isAbscissaIntersection(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y){
		float d34x = p4x - p3x, d34y = p4y - p3y;
		float d12x = p2x - p1x, d12y = p2y - p1y;
		
		if (Math.abs(d34x * d12y - d12x * d34y) < 0.000001f){
			return false;
		}
		
		// u = parameter on p1-p2, t = parameter on p3-p4
		float u, t;
		if (Math.abs(d34x) < Math.abs(d34y)){
			u = ((p3y - p1y) * d34x + (p1x - p3x) * d34y) / (d34x * d12y - d12x * d34y);
			t = (d12y * u + p1y - p3y) / d34y;
		} else {
			u = ((p3x - p1x) * d34y + (p1y - p3y) * d34x) / (d34y * d12x - d12y * d34x);
			t = (d12x * u + p1x - p3x) / d34x;
		}
		
		return u >= 0f && u <= 1f && t >= 0f && t <= 1f;
	}
	
	public static float[] bounce(float px, float py, float forceX, float forceY){
		float[] result = new float[2];
				
		// reflection of p across the direction (forceX, forceY)
		float koef = (2f * (px * forceX + py * forceY) / (forceX * forceX + forceY * forceY));

		result[0] = koef * forceX - px;
		result[1] = koef * forceY - py;
		
		return result;
	}
	
	public static void bounce(Vector2 p, float forceX, float forceY, float bounceForce) {
		// Mirrors p about the line along (forceX, forceY), then scales it by bounceForce.
		float koef = (2f * (p.x * forceX + p.y * forceY) / (forceX * forceX + forceY * forceY));

		p.x = koef * forceX - p.x;
		p.y = koef * forceY - p.y;
		p.x *= bounceForce;
		p.y *= bounceForce;
	}
	
	public static float[] vectorAddition(float[] p1, float[] p2) {
		return new float[]{p1[0] + p2[0],  p1[1] + p2[1]}; 
	}
	
	
	/**
	 * Tests whether point wP lies in polygon with a list of perimeter points pP
	 * @param wP - point to test
	 * @param pP - perimeter points, each [x, y]
	 * @return true if wP lies in polygon or on the height of one of its points
	 * (method based on counting crossings of a ray cast to the right)
	 */
	public static boolean isPointInPolygon(Vector2 wP, float[][] pP){
		boolean result = false;
		
		//Find intersections
		int countIntersections = 0;
		int pPlength = pP.length;
		for (int i = 0; i < pPlength ; i++){
			float[] p1, p2;
			p1 = pP[i];
			p2 = pP[i < pPlength - 1 ? i + 1 : 0];
						
			if (p1[1] == wP.y || p2[1] == wP.y){ result = true; break; }
			// both points to the left
			if (!(p1[0] >= wP.x || p2[0] >= wP.x)) { continue; }

			// edge doesn't cross the height of wP
			if (!(p1[1] < wP.y && p2[1] > wP.y) && !(p1[1] > wP.y && p2[1] < wP.y)) { continue; }
		
			float sP1 = (wP.y - p1[1]) / (p2[1] - p1[1]);
			float x_ = p1[0] + (p2[0] - p1[0]) * sP1; //x of the crossing
			if (x_ >= wP.x){
				countIntersections++;
			}
								
		}
		
		//Evaluate intersections
		if (countIntersections % 2 == 1) { result = true; }
		
		return result;
	}
	
	/**
	 * Shared buffer, with the same threading limit as the scratch vectors.
	 */
	private static float[] pointInPolygonHelper_4 = new float[8];

	public static boolean pointInPolygon(Vector2 p,
			boolean preferedUncertainityValue, 
			float p1x, float p1y, float p2x, float p2y,
			float p3x, float p3y, float p4x, float p4y) {
		
		pointInPolygonHelper_4[0] = p1x; pointInPolygonHelper_4[1] = p1y;
		pointInPolygonHelper_4[2] = p2x; pointInPolygonHelper_4[3] = p2y;
		pointInPolygonHelper_4[4] = p3x; pointInPolygonHelper_4[5] = p3y;
		pointInPolygonHelper_4[6] = p4x; pointInPolygonHelper_4[7] = p4y;
		int pointsLength = pointInPolygonHelper_4.length;

		
		//Find intersections
		int countIntersections = 0;
		
		for (int i = 0; i < pointsLength; i += 2 ){
			
			float tp1x, tp1y, tp2x, tp2y;
			tp1x = pointInPolygonHelper_4[i]; tp1y = pointInPolygonHelper_4[i + 1];
			// The modulo wraps the last vertex back to the first, which closes the quad.
			tp2x = pointInPolygonHelper_4[(i + 2) % pointsLength]; tp2y = pointInPolygonHelper_4[(i + 3) % pointsLength];
						
			if (tp1x < p.x && tp2x < p.x) { continue; } //both to the left

			if (tp1y < p.y && tp2y < p.y) { continue; } //both on one side
			if (tp1y > p.y && tp2y > p.y){ continue; } //both on the other side
			
			// When a vertex lies exactly at the point's height, the method returns the caller's
			// chosen value instead of risking a double count.
			if (tp1y == p.y || tp2y == p.y) return preferedUncertainityValue; 
			float sP1 = (p.y - tp1y) / (tp2y - tp1y);
			float x_ = tp1x + (tp2x - tp1x) * sP1; //x of the crossing
			if (x_ >= p.x){
				countIntersections++;
			}
		}
		
		//Evaluate intersections
		if (countIntersections % 2 == 1) { return true; } 
		else { return false; }
	}


	static final Random r = new Random();
	
	public static int randomInt(int upTo, boolean evenNegative){
		if (evenNegative){
			// The remainder keeps the sign of nextInt, so the result is in (-upTo, upTo). upTo
			// must not be 0.
			return r.nextInt() % upTo;
		}
		int result = 0;
		// Zero is rejected, so the result is in [0, upTo - 1]. An upTo of 0 loops forever.
		while (result == 0){
			result = r.nextInt(upTo + 1);
		}
		
		return result - 1;
	}
}
