/*
 * A circular force field that pushes or pulls any object with a rigidbody inside its radius, drawn
 * as a translucent circle outline. The constructor negates the given intensity and maps it to the
 * force strength that inCollisionWith applies. prepareResourcesForRendering must run before render
 * to create the vertex buffer. Each render then rebuilds the outline by scaling and translating a
 * static unit circle.
 */
package com.oblafen.sride.game;

import android.opengl.GLES20;
import android.util.FloatMath;

import com.oblafen.sride.game.mechanics.CircleCollider;
import com.oblafen.sride.game.mechanics.GameObject;
import com.oblafen.sride.game.mechanics.Mathf2D;
import com.oblafen.sride.game.mechanics.RenderableObject;
import com.oblafen.sride.game.mechanics.Repel;
import com.oblafen.sride.game.mechanics.SimpleGraphics;
import com.oblafen.sride.game.mechanics.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Gravity extends GameObject implements RenderableObject, Repel {
	static final int numPointsOnPerimeter = 90;
	/**
	 * 90 points on the unit circle, spaced 360 / 90 = 4 degrees apart, stored as interleaved x,y
	 * pairs.
	 */
	static float[] unitCircleVertices = new float[2 * numPointsOnPerimeter];
	static {
		float angle = 0;
		for (int i=0;i<numPointsOnPerimeter;i++) {
			unitCircleVertices[i*2] = FloatMath.cos(angle);
			unitCircleVertices[i*2+1] = FloatMath.sin(angle);
			angle += 2 * Math.PI / numPointsOnPerimeter;
		}
	}
	
	FloatBuffer fbVertices;
	
	float[] vertexCoords = new float[unitCircleVertices.length];
	private float radius;
	private float intensity;
	private float repelIntensity;
	
	public Gravity(float posX, float posY, float radius, float intensity) {
		// After negation the value is mapped away from zero: a given 5 becomes -5 and then -4 + 4
		// * -5 / 10 = -6; a given -5 becomes 4 * 5 / 10 + 4 = 6; a given 0 becomes -4.
		intensity *= -1;
		transform.position.set(posX, posY);
		addCollider(new CircleCollider(this, radius, true));
		this.radius = radius;
		this.intensity = intensity > 0 ? 4.0f * intensity / 10.0f + 4.0f : -4.0f + 4.0f * intensity / 10.0f;
		repelIntensity = intensity > 0 ? 0.1f * intensity / 10.0f + 0.1f : -0.05f + 0.05f * intensity / 10.0f;
	}
	
	@Override
	public void prepareResourcesForRendering() {
		// 180 floats at 4 bytes each is 720 bytes, in native byte order as OpenGL expects.
		ByteBuffer bbVertices = ByteBuffer.allocateDirect(unitCircleVertices.length * (Float.SIZE / Byte.SIZE));
		bbVertices.clear();
		bbVertices.order(ByteOrder.nativeOrder());
		fbVertices = bbVertices.asFloatBuffer();
	}
	
	@Override
	public void render(float[] mvpMatrix, GameRenderer gr, SimpleGraphics graphics, float sizeMultiplier) {
		applyTransform();
		GLES20.glLineWidth(12.0f);
		// The sign of the force picks the color: RGB (1,0,1) when it pulls, (1,1,0) when it
		// pushes, both with alpha 0.2666.
		if (intensity < 0)
			graphics.drawShape(vertexCoords, fbVertices, 1.0f, 0.0f, 1.0f, 0.2666f, mvpMatrix, GLES20.GL_LINE_LOOP);
		else
			graphics.drawShape(vertexCoords, fbVertices, 1.0f, 1.0f, 0.0f, 0.2666f, mvpMatrix, GLES20.GL_LINE_LOOP);
		
	}
	
	private void applyTransform() {
		for (int i=0;i<vertexCoords.length;i+=2) {
			// Each unit-circle point is scaled by the radius and moved to the field's position.
			vertexCoords[i] = transform.position.x + unitCircleVertices[i] * radius;
			vertexCoords[i+1] = transform.position.y + unitCircleVertices[i+1] * radius;
		}
	}
	
	@Override
	public float getRepelPosition(boolean x) {
		return x ? transform.position.x : transform.position.y;
	}

	@Override
	public float getRepelRadius() {
		return radius;
	}
	
	@Override
	public float getRepelIntensity() {
		return 0;
	}
	
	@Override
	public void inCollisionWith(GameObject other) {
		if (other.rigidbody != null) {
			float d = Vector2.distance(other.transform.position, transform.position);
			// The offset vector has length d, so the force magnitude is clamp(speed / 10, 0.5, 2)
			// * intensity * (1 - d / radius), falling linearly from center to edge. Example:
			// radius 10, d 5, speed 30 (clamped to 2), intensity 6 gives 2 * 6 * 0.5 = 6. Positive
			// intensity pushes away from the center and negative pulls toward it.
			float intensityRecalculated = Mathf2D.clamp(other.rigidbody.velocity.magnitude() / 10.0f, 0.5f, 2.0f)
					* intensity * (1f - d / radius) / d;
			other.rigidbody.addForce(
					(other.transform.position.x - transform.position.x) * intensityRecalculated,
					(other.transform.position.y - transform.position.y) * intensityRecalculated);
		}
	}
}
