/*
 * Keeps a sprite's centre, size and motion as shared mutable objects; the references are final, so
 * any code holding one sees every later change, and nothing here updates them by itself.
 */
package com.talronex.core;

import com.badlogic.gdx.math.Vector2;

/**
 * A sprite at a position with a size; subclasses move it by velocity and acceleration, and phase
 * is theirs to use.
 */
public class BaseSprite {
	
	public final Vector2 center;
	public final Vector2 velocity = new Vector2();
	public final Vector2 acceleration = new Vector2();
	public final Vector2 phase = new Vector2();
	public final Size size;
	
	public BaseSprite(float x, float y, float width, float height) {
		center = new Vector2(x, y);
		size = new Size(width, height);
	}
	
	/**
	 * The size reference in BaseSprite is final, but width and height stay writable, so a sprite
	 * can be resized in place.
	 */
	public static class Size {
		public float width, height;
		
		public Size(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}
}
