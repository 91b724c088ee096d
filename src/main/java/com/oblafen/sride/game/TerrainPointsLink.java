/*
 * Joins two terrain points into a segment that is sampled by interpolation for rendering, for
 * centres and for positions along it, and can mark the pair as checkpoint partners. Coordinates
 * are read through getX/getY on every call, so results follow the points as they move.
 */
package com.oblafen.sride.game;

import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.Vector2;

public class TerrainPointsLink {
	
	TerrainPoint pointA, pointB;
	
	/**
	 * Creates a link between two terrain points<br>
	 * if checkpoint is set, the points become each other's checkpointFriend
	 */
	public TerrainPointsLink(TerrainPoint tpA, TerrainPoint tpB, boolean checkpoint){
		pointA = tpA; pointB = tpB;
		if (checkpoint){
			tpA.checkpointFriend = tpB;
			tpB.checkpointFriend = tpA;
		}
	}
	
	/**
	 * Writes the part between fractions distA and distB of the A-to-B segment as four floats at
	 * slot id*4; lerp clamps the fractions, so distA 0.25 and distB 1.5 on A(0,0), B(8,0) give 2,
	 * 0, 8, 0.
	 */
	public void update(float[] renderCoords, int id, float distA, float distB){
		float aX = pointA.getX(), bX = pointB.getX();
		float aY = pointA.getY(), bY = pointB.getY();
		
		renderCoords[id * 4    ] = Mathf2D.lerp(aX, bX, distA);
		renderCoords[id * 4 + 1] = Mathf2D.lerp(aY, bY, distA);
		renderCoords[id * 4 + 2] = Mathf2D.lerp(aX, bX, distB);
		renderCoords[id * 4 + 3] = Mathf2D.lerp(aY, bY, distB);
	}
	
	
	public void getCenter(Vector2 result){
		result.x = (pointA.getX() + pointB.getX())/2f;
		result.y = (pointA.getY() + pointB.getY())/2f;
	}
	
	public float getCenter(boolean x){
		return x? (pointA.getX() + pointB.getX())/2f :  (pointA.getY() + pointB.getY())/2f;
	}
	
	public void getPointOnLink(Vector2 result, float koef){
		result.x = Mathf2D.lerp(pointA.getX(), pointB.getX(), koef);
		result.y = Mathf2D.lerp(pointA.getY(), pointB.getY(), koef);
	}
	
	public float getPointOnLink(boolean x, float koef){
		return x? Mathf2D.lerp(pointA.getX(), pointB.getX(), koef) : Mathf2D.lerp(pointA.getY(), pointB.getY(), koef);
	}
	
}
