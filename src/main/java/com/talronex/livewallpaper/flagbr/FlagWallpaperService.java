/*
 * Is the service Android binds to; once the superclass has run its own step, the application is
 * started with a new engine as listener and the default configuration.
 */
package com.talronex.livewallpaper.flagbr;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The wallpaper service that Android starts; libGDX calls onCreateApplication once it has a
 * surface, and the engine becomes its listener.
 */
public class FlagWallpaperService extends AndroidLiveWallpaperService {
	
	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		initialize(new FlagWallpaperEngine(this), new AndroidApplicationConfiguration());
	}
}
