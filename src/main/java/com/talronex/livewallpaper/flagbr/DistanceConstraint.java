/*
 * Keeps two particles at the distance they had when the constraint was built. Each call to satisfy
 * moves both particles a step toward that distance.
 */
package com.talronex.livewallpaper.flagbr;

import com.badlogic.gdx.math.Vector3;

public class DistanceConstraint {
	
	private float length;
	private Vector3 correction;
	
	public Particle particleA, particleB;
	private float restLength;
	private Vector3 delta;

	public DistanceConstraint(Particle particleA, Particle particleB) {
		this.particleA = particleA;
		this.particleB = particleB;
		this.delta = new Vector3();
		// Rest length is taken from the positions at construction time. On the starting grid it is
		// 1 for neighbours, about 1.414 for cell diagonals and 2 for particles two apart.
		this.restLength = particleA.getPosition().dst(particleB.getPosition());
	}
	
	public void satisfy() {
		delta.x = particleB.getPosition().x - particleA.getPosition().x;
		delta.y = particleB.getPosition().y - particleA.getPosition().y;
		delta.z = particleB.getPosition().z - particleA.getPosition().z;
		length = delta.len();
		// The factor 1 - rest/length is positive when the link is stretched, so A moves toward B
		// and B moves back toward A, each by half the gap. A pinned particle ignores translate, so
		// only the other one moves. The particles must not coincide, since length is a divisor.
		correction = delta.scl(1 - restLength / length).scl(0.5f);
		particleA.translate(correction);
		particleB.translate(correction.scl(-1.0f));
	}
}
