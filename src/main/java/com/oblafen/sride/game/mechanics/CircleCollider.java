/*
 * Circle bounds for a game object that share the object's transform and rigidbody, used for
 * pairwise overlap tests.
 */
package com.oblafen.sride.game.mechanics;

public class CircleCollider {
	
	public GameObject gameObject;
	public Transform transform;
	public Rigidbody rigidbody;
	
	public boolean trigger;
	
	public float radius, radiusSq;
	
	public CircleCollider(GameObject gameObject, float radius, boolean trigger){
		this.gameObject = gameObject;
		this.transform = gameObject.transform;
		this.rigidbody = gameObject.rigidbody;
		
		this.radius = radius;
		this.radiusSq = radius * radius;
		
		this.trigger = trigger;
	}
	
	/**
	 * Only the lower-id object reports, so a pair that tests both ways is reported once; circles
	 * that just touch count, since the test uses <=.
	 */
	public void testCollisionWith(CircleCollider otherCollider){
		if (gameObject.id < otherCollider.gameObject.id){
			if (Vector2.distanceSq(transform.position, otherCollider.transform.position) <= (radius + otherCollider.radius) * (radius + otherCollider.radius)){
				gameObject.inCollisionWith(otherCollider.gameObject);
			}
		}
	}
}
