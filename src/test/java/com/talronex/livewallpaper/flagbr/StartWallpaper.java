/*
 * Drives the libGDX Android backend by hand. start builds the service and engine and puts a proxy
 * GL20 into Gdx.graphics. surface and frames then call AndroidGraphics's renderer callbacks on the
 * test thread. They must follow start, since they reach the backend through the static
 * Gdx.graphics it sets up. Each start replaces the static service and Gdx state, which lets the
 * other tests reuse these helpers; the test here only prints what one start produced.
 */
package com.talronex.livewallpaper.flagbr;

import android.service.wallpaper.WallpaperService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import device.GpuStandIn;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper as a device would: Android creates the service, its engine gets a surface
 * so libGDX initialises, and the GL thread's part (create, resize, frames) is played here on the
 * GPU stand-in. Run: mvn -q test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
	
	/**
	 * One shared GL10 proxy for every renderer callback; its id counter runs on across calls and
	 * tests.
	 */
	private static final GL10 GL = GpuStandIn.of(GL10.class);
	
	static FlagWallpaperService service;
	
	/** Creates the service and hands its engine a surface; returns the listener it made. */
	static FlagWallpaperEngine start() {
		service = Robolectric.setupService(FlagWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// The first surface is what makes libGDX call onCreateApplication, so the listener and
		// Gdx.graphics exist only after this line.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Gives the backend a proxy GL20, so its draw calls reach no real driver.
		Gdx.graphics.setGL20(GpuStandIn.of(GL20.class));
		// The listener is the engine that FlagWallpaperService passed to initialize; the cast
		// fails if that changes.
		return (FlagWallpaperEngine) service.getLiveWallpaper().getApplicationListener();
	}
	
	/** The surface gets its size: the first time, the listener is created, then resized. */
	static void surface(int width, int height) {
		((AndroidGraphics) Gdx.graphics).onSurfaceChanged(GL, width, height);
	}
	
	static void frames(int count) {
		for (int i = 0; i < count; i++)
			((AndroidGraphics) Gdx.graphics).onDrawFrame(GL);
	}
	
	@Test
	public void start_wallpaper() {
		FlagWallpaperEngine engine = start();
		// Prints only; this test asserts nothing.
		System.out.println("The service made " + engine.getClass().getSimpleName() + " for " + service.getPackageName());
		surface(480, 800);
		frames(3);
		System.out.println("Settings loaded: flag " + engine.prefs.getString("flag", "2") + ", opacity " + engine.opacity
				+ ", wind " + engine.windStrength + ", vertical " + engine.vertical + ", particles " + engine.showParticles
				+ " x" + engine.quantity + ", size " + engine.sizeScale + ", speed " + engine.speed + ", fps " + engine.fps
				+ ", custom background " + engine.customEnabled);
		System.out.println("Textures: flag " + engine.controller.assets.getAssetFileName(engine.controller.flagTexture)
				+ ", background " + engine.controller.assets.getAssetFileName(engine.controller.backgroundTexture)
				+ ", particle " + engine.controller.assets.getAssetFileName(engine.controller.particleTexture.getTexture())
				+ "; " + engine.controller.assets.getLoadedAssets() + " assets loaded");
		System.out.println("State after 3 frames: " + engine.state + " (the package-hash check holds it in Setup)");
		// Frees the loaded assets, so later tests in the same JVM start from a clean manager.
		engine.dispose();
	}
}
