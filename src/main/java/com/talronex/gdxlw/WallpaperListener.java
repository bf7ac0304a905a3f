/*
 * Joins libGDX's application callbacks, the Android wallpaper callbacks and preference-change
 * callbacks in one abstract type, so a single object can serve the backend and be registered on
 * the preferences.
 */
package com.talronex.gdxlw;

import android.content.SharedPreferences;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

/**
 * Base of a libGDX live wallpaper: it draws, hears the wallpaper's events and follows setting
 * changes. Preview and icon drops are ignored unless a subclass overrides them.
 */
public abstract class WallpaperListener
	implements ApplicationListener, AndroidWallpaperListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	public void previewStateChange(boolean isPreview) {
	}
	
	@Override
	public void iconDropped(int x, int y) {
	}
}
