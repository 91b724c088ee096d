/*
 * Base for simulated objects: each gets an increasing id and a transform, with an optional
 * rigidbody and collider; subclasses react to collisions.
 */
package com.oblafen.sride.game.mechanics;

public abstract class GameObject {	
	
	private static int lastId = 0;
	
	public Transform transform;
	public Rigidbody rigidbody;
	
	public CircleCollider collider;
	
	protected int id = 0;
	
	protected GameObject(){
		transform = new Transform();
		id = lastId++;
	}
	
	public void update(GameObject[] gameObjects){
		if (rigidbody != null){
			rigidbody.update(transform);
		}
	}
	
	/**
	 * Calling this again updates the existing rigidbody instead of replacing it.
	 */
	public void addRigidbody(float mass, float drag){
		if (rigidbody == null){
			rigidbody = new Rigidbody(mass, drag);
		}		else {
			rigidbody.mass = mass;
			rigidbody.drag = drag;
		}
	}
	
	public void addCollider(CircleCollider collider){
		this.collider = collider;
	}
	
	public abstract void inCollisionWith(GameObject otherGameObject);
}
