/*
 * Fixes the rectangle at construction and takes the texture on each draw, so the picture can
 * change without a new Background; draw belongs between the batch's begin and end.
 */
package com.talronex.livewallpaper.flagbr;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A texture stretched over a fixed rectangle of the virtual screen.
 */
public class Background {
	
	private final float x, y, width, height;
	
	public Background(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void draw(SpriteBatch batch, Texture texture) {
		batch.draw(texture, x, y, width, height);
	}
}
