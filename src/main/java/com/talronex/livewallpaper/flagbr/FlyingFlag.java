/*
 * Sprite that drifts at a constant velocity and fades its alpha linearly. update moves it and
 * wraps it, advance steps the fade, and draw tints the batch with the current alpha. Leaving the
 * screen triggers a respawn with random placement, speed and a repeating fade.
 */
package com.talronex.livewallpaper.flagbr;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.talronex.core.BaseSprite;
import com.talronex.core.ScreenSize;

import java.util.Random;

public class FlyingFlag
	extends BaseSprite
{
	boolean repeat = false;
	
	float alpha = 1f;
	float startAlpha = 1f;
	float endAlpha = 1f;
	float alphaDelta = 0f;
	float duration = 0f;
	float elapsed = 0f;
	float progress = 0f;
	
	public final Vector2 position;
	
	public FlyingFlag(float x, float y, float width, float height)
	{
		super(x, y, width, height);
		position = new Vector2(x, y);
	}
	
	public void update(float dt)
	{
		center.add(velocity.x * dt, velocity.y * dt);
		
		wrapIfOffscreen();
	}
	
	public void advance(float dt)
	{
		elapsed += dt;
		// For example, 0.5 elapsed of a 2.0 duration gives progress 0.25, so a fade from 0 to 0.8
		// sets alpha to 0.2 in the else branch.
		progress = (elapsed / duration);
		
		if (elapsed >= duration)
		{
			alpha = endAlpha;
			
			// Fade back towards the start value when repeating
			if (repeat)
			{
				// setFade resets elapsed to zero, so a repeating fade swaps direction each cycle.
				setFade(endAlpha, startAlpha, duration);
			}
		}
		else
		{
			alpha = startAlpha + (alphaDelta * progress);
		}
	}
	
	public void startFade(float a0, float a1, float dur, boolean repeatable)
	{
		setFade(a0, a1, dur);
		repeat = repeatable;
	}
	
	public void setFade(float a0, float a1, float dur)
	{
		alpha = a0;
		startAlpha = a0;
		endAlpha = a1;
		alphaDelta = a1 - a0;
		
		elapsed = 0f;
		duration = dur;
	}
	
	public void draw(SpriteBatch batch, TextureRegion texture)
	{
		batch.setColor(1f, 1f, 1f, alpha);
		batch.draw(texture, center.x, center.y, size.width, size.height);
	}
	
	// Respawns the flag once it has left the screen by more than a 50 px margin
	public void wrapIfOffscreen()
	{
		if (center.y > ScreenSize.getHeight() + 50f)
		{
			respawn();
		}
		else
		{
			if (center.x > ScreenSize.getWidth() + 50f)
				respawn();
		}
		
		// The lower and left limits use twice the height plus 50, so a 32 px tall flag respawns
		// once its y drops below -114.
		if (center.y < -(size.height * 2f) - 50f)
		{
			respawn();
		}
		else
		{
			if (center.x < -(size.height * 2f) - 50f)
				respawn();
		}
	}
	
	public void respawn()
	{
		Random random = new Random();
		
		center.x = (random.nextFloat() * ScreenSize.getWidth());
		// This places y in the middle half of the screen, between one quarter and three quarters
		// of the height.
		center.y = (random.nextFloat() * (ScreenSize.getHeight() / 4f * 2f)) + (ScreenSize.getHeight() / 4f);
		
		velocity.set((random.nextFloat() * 70f) + 10f, (random.nextFloat() * 15f) + 5f);
		acceleration.set(0f, 0f);
		
		// Fades in from transparent to an alpha between 0.6 and 1.0, over a duration between 0.4
		// and 2.0, repeating.
		startFade(0f, (random.nextFloat() * 0.4f) + 0.6f, (random.nextFloat() * 1.6f) + 0.4f, true);
	}
}
