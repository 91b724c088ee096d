/*
 * Simulates one deformable terrain vertex whose x and y sit in a shared coordinate array at
 * localId and localId+1. Each step adds forces into resultantForce: pulls toward the neighbours, a
 * pull toward the rest position, and repel pushes. updatePosition then applies them with damping,
 * and the forces keep adding up until resetForces zeroes them. hitObject and stopObjectsPass test
 * an object against the edge to each neighbour and trade velocity with it on contact.
 */
package com.oblafen.sride.game;

import android.util.FloatMath;

import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.Repel;
import com.oblafen.sride.game.mechanics.Rigidbody;
import com.oblafen.sride.game.mechanics.Transform;

public class TerrainPoint {

	public TerrainPoint[] neighbours;
	public TerrainPoint checkpointFriend;
	
	float[] posDef, posPrev, speed, resultantForce;

	int id, localId;
	/**
	 * The array is stored, not copied, so position writes land in the caller's array.
	 */
	float[] terrainPointsRef;
	
	public TerrainPoint(int id_, int localId_, float[] terrainPointsRef_, float stability_) {
		posDef = new float[2];
		posPrev = new float[2];
		speed = new float[2];
		checkpointFriend = null;
		resultantForce = new float[]{0, 0};
		
		avg = new float[2];
		
		id = id_;
		localId = localId_;
		terrainPointsRef = terrainPointsRef_;
		posDef[0] = terrainPointsRef[localId]; posDef[1] = terrainPointsRef[localId +1];
		speed[0]= 0; speed[1] = 0;

		stability = stability_;
	}
	
	public void setNeighbours(TerrainPoint[] neighbours_){
		neighbours = neighbours_;
	}
	
	static final float DEF_POS_FORCE = 125f;
	static final float INTERPOINT_FORCE = 7.5f;
	static final float FRICTION = .9f;

	final float stability;

	public void resetForces(){	
		resultantForce[0] = 0; resultantForce[1] = 0;
	}
	
	public void applyInterpointForces(){
		for (TerrainPoint neighb : neighbours){
			resultantForce[0] += (neighb.getX() - terrainPointsRef[localId]) / INTERPOINT_FORCE;
			resultantForce[1] += (neighb.getY() - terrainPointsRef[localId + 1]) / INTERPOINT_FORCE;
		}
		// Pull toward the rest position; the divisor 125 - stability shrinks as stability grows,
		// e.g. stability 25 turns a 10-unit offset into 0.1 force.
		resultantForce[0] += (posDef[0] - terrainPointsRef[localId]) / (DEF_POS_FORCE - stability);
		resultantForce[1] += (posDef[1] - terrainPointsRef[localId +1]) / (DEF_POS_FORCE - stability);
	}

	public void updatePosition(){
		// Saved before moving so that revertPos and the swept-edge test in hitObject can use the
		// last position.
		posPrev[0] = terrainPointsRef[localId]; posPrev[1] = terrainPointsRef[localId +1];
		
		speed[0] += resultantForce[0];
		speed[1] += resultantForce[1];
		// Damping is applied after the force, so from rest a force of 1 gives speed 0.9 and moves
		// the point 0.9.
		speed[0] *= FRICTION;
		speed[1] *= FRICTION;
		
		terrainPointsRef[localId] += speed[0];
		terrainPointsRef[localId + 1] += speed[1];
	}
	
	private float[] avg;
	public void smoothen() {
		avg[0] = 0; avg[1] = 0;
		for (TerrainPoint neighb : neighbours){
			avg[0] += neighb.getX();
			avg[1] += neighb.getY();
		}
		// Moves halfway to the neighbour average, e.g. x 10 with average 20 becomes 15; neighbours
		// moved earlier contribute their new positions.
		terrainPointsRef[localId] += (avg[0] / neighbours.length - terrainPointsRef[localId]) / 2f;
		terrainPointsRef[localId + 1] += (avg[1] / neighbours.length - terrainPointsRef[localId + 1]) / 2f;
	}	

	public void applyRepel(Repel repel) {		
		float repelRadius = repel.getRepelRadius();
		float repelIntensity = repel.getRepelIntensity();
		
		float dX = repel.getRepelPosition(true) - terrainPointsRef[localId];
		float dY = repel.getRepelPosition(false) - terrainPointsRef[localId + 1];
		
		if (Math.abs(dX) < repelRadius && Math.abs(dY) < repelRadius){
			float distance = FloatMath.sqrt(dX * dX + dY * dY);
			if (distance < repelRadius){
				// Replaces d with -(r - d)^2 / r, which is negative so the push points away from
				// the repel centre and fades to zero at the rim; e.g. r 100, d 50 gives -25, a
				// factor of -0.25 on dX at stability 0.
				distance = - (repelRadius - distance) * (repelRadius - distance) / repelRadius;
				
				resultantForce[0] += repelIntensity * dX * ((100f-stability) * distance / 10000f); 
				resultantForce[1] += repelIntensity * dY * ((100f-stability) * distance / 10000f);
			}
		}
	}
	
	public float getX(){
		return terrainPointsRef[localId];
	}
	
	public float getY(){
		return terrainPointsRef[localId + 1];
	}

	public void revertPos() {
		terrainPointsRef[localId] = posPrev[0]; terrainPointsRef[localId + 1] = posPrev[1];
	}

	public void hitObject(Transform objTransform, Rigidbody objRigidbody) {
		if (Math.abs(objTransform.position.x - getX()) > 150f) return;
		if (Math.abs(objTransform.position.y - getY()) > 150f) return;
		
		for (TerrainPoint tp : neighbours){
			// The id check handles each edge only from its higher-id end; the quad spans the
			// edge's current and previous positions, and a point level with a corner counts as
			// inside.
			if (id >= tp.id && Mathf2D.pointInPolygon(objTransform.position, true, getX(), getY(), tp.getX(), tp.getY(), tp.posPrev[0], tp.posPrev[1], posPrev[0], posPrev[1])){
				speed[0] = objRigidbody.velocity.x; speed[1] = objRigidbody.velocity.y;
				tp.speed[0] = objRigidbody.velocity.x; tp.speed[1] = objRigidbody.velocity.y;	
				
				// The object takes the edge's average movement this step, which needs posPrev to
				// still differ from the position, so revertPos must come after this.
				objRigidbody.setVelocity(
						(this.getX() - posPrev[0] + tp.getX() - tp.posPrev[0])/2f, 
						(this.getY() - posPrev[1] + tp.getY() - tp.posPrev[1])/2f);
				revertPos(); tp.revertPos();
			}
		}
	}
	
	public void stopObjectsPass(Transform objTransform, Rigidbody objRigidbody){
		if (Math.abs(objTransform.position.x - getX()) > 150f) return;
		if (Math.abs(objTransform.position.y - getY()) > 150f) return;
		
		for (TerrainPoint tp : neighbours){
			// The object's path runs 10% past one step of velocity; a zero velocity or a
			// zero-length edge tests as parallel and returns false, so koefA and koefB never
			// divide by zero.
			if (id >= tp.id && Mathf2D.isAbscissaIntersection(
					objTransform.position.x, objTransform.position.y,
					objTransform.position.x + objRigidbody.velocity.x * 1.1f, objTransform.position.y + objRigidbody.velocity.y * 1.1f,
					this.getX(), this.getY(), tp.getX(), tp.getY())){
				
				speed[0] = objRigidbody.velocity.x * 2f; speed[1] = objRigidbody.velocity.y * 2f;
				tp.speed[0] = objRigidbody.velocity.x * 2f; tp.speed[1] = objRigidbody.velocity.y * 2f;
				
				float koefA = 1f / Mathf2D.dist(this.getX(), this.getY(), tp.getX(), tp.getY());
				float koefB = 1f / objRigidbody.velocity.magnitude();
				// This is the absolute cosine between edge and velocity, so after reflecting
				// across the edge the object keeps 0.9 of its speed on a grazing hit and 0.1
				// head-on.
				float dotProduct = Math.abs(Mathf2D.dot(
						(this.getX() - tp.getX()) * koefA, (this.getY() - tp.getY()) * koefA, 
						objRigidbody.velocity.x * koefB, objRigidbody.velocity.y * koefB));
				
				Mathf2D.bounce(objRigidbody.velocity, tp.getX() - this.getX(), tp.getY() - this.getY(), 0.1f + dotProduct * 0.8f);
			}
		}
	}
	
}
