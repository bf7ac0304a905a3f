/*
 * A cloth point moved by damped Verlet steps: velocity is the gap between the current and previous
 * position. Forces accumulate until integrate applies and clears them, and pinned points ignore
 * both integration and translation.
 */
package com.talronex.livewallpaper.flagbr;

import com.badlogic.gdx.math.Vector3;

public class Particle {
	
	private Vector3 position, oldPosition;
	private Vector3 tmpPosition;
	private Vector3 force;
	private float mass;
	private boolean movable;

	public Particle(Vector3 position){
		this.position = position.cpy();
		this.oldPosition = position.cpy();
		this.mass = 1.0f;
		this.movable = true;
		
		tmpPosition = new Vector3();
		force = new Vector3();
	}
	
	public void addForce(Vector3 force) { this.force.add(force); }
	
	public void integrate(float elapsed) {
		if (movable) {
			
			tmpPosition.x = position.x;
			tmpPosition.y = position.y;
			tmpPosition.z = position.z;
			
			final float damping = 0.98f;
			
			// Example: x = 5, old x = 4.9, force 0.6 and elapsed 0.033 give 5 + 0.098 + 0.0198 =
			// 5.1178.
			position.x += (position.x - oldPosition.x) * damping + force.x * elapsed;
			position.y += (position.y - oldPosition.y) * damping + force.y * elapsed;
			position.z += (position.z - oldPosition.z) * damping + force.z * elapsed;
			
			final float stopStrength = 0.6f; 
			// Depth is clamped to ±0.6, so the cloth cannot bulge further out of its plane.
			if(position.z>=stopStrength)
				position.z = stopStrength;
			else if(position.z<=-stopStrength)
				position.z = -stopStrength;
			
			// The position saved before the step becomes the previous one, keeping the implied
			// velocity for the next step.
			oldPosition.set(tmpPosition);
			
			force.set(0, 0, 0);
		}
	}
	
	public Vector3 getPosition() { return position; }
	
	public void translate(Vector3 translation) { if (movable) position.add(translation); }
	
	public void pin() { movable = false; }
	
	public void clearForce() { force.set(0, 0, 0); }
	
}
