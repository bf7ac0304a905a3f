/*
 * Starts the wallpaper through StartWallpaper and checks the engine end to end. It covers settings
 * read at start, textures and particle motion, live setting changes, rotation, the frame-rate cap,
 * disposal and one cloth-particle step. The engine stays in Setup under test, so tests that need
 * drawing first run a frame and then call pastCheck.
 */
package com.talronex.livewallpaper.flagbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.Vector3;
import com.talronex.core.ScreenSize;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	
	/**
	 * The same file Settings writes, so edits committed before start are what the engine reads.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	
	/** Does what the package-hash check in applyPendingChanges guards; the check stays in force. */
	static void pastCheck(FlagWallpaperEngine engine) throws Exception {
		engine.controller.setSmooth(engine.prefs.getBoolean("smooth", true));
		// initScene is private and found by name, so renaming it breaks every test that calls
		// pastCheck.
		Method initScene = FlagWallpaperEngine.class.getDeclaredMethod("initScene");
		initScene.setAccessible(true);
		initScene.invoke(engine);
		// Set last, after filtering and building the scene.
		engine.state = EngineState.Running;
	}
	
	static String fileOf(FlagWallpaperEngine engine, Texture texture) {
		return engine.controller.assets.getAssetFileName(texture);
	}
	
	@Test
	public void serviceCreatesTheEngineWhichLoadsEverySetting() {
		// Numbers are stored as strings, the way the list entries store them.
		prefs.edit().putString("opacity", "0.4").putString("wind", "2").putBoolean("vertical", false)
			.putBoolean("show", false).putString("quantity", "6").putString("size", "2").putString("speed", "1.5")
			.putString("fps", "15").putBoolean("custom", true).putString("load_custom", "/none").commit();
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		
		assertSame(StartWallpaper.service, engine.service);
		assertEquals(0.4f, engine.opacity, 0);
		assertEquals(2f, engine.windStrength, 0);
		assertEquals(false, engine.vertical);
		assertEquals(false, engine.showParticles);
		assertEquals(6, engine.quantity);
		assertEquals(2f, engine.sizeScale, 0);
		assertEquals(1.5f, engine.speed, 0);
		// 15 fps gives 1000 / 15 = 66.6, truncated to 66 ms per frame.
		assertEquals(66, engine.frameDelayMs);
		assertTrue(engine.customEnabled);
		// The path need not exist: with no frame run yet, it is only stored, not loaded.
		assertEquals("/none", engine.customFilePath);
	}
	
	@Test
	public void drawsFlagBackgroundAndParticles() throws Exception {
		prefs.edit().putBoolean("smooth", false).commit();
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		StartWallpaper.frames(2);
		assertEquals("flag2.png", fileOf(engine, engine.controller.flagTexture));
		assertEquals("background.png", fileOf(engine, engine.controller.backgroundTexture));
		// Two frames stay in Setup, so no particles are built yet.
		assertEquals(EngineState.Setup, engine.state);
		assertNull(engine.particles);
		
		pastCheck(engine);
		// The smooth value false, committed before start, becomes Nearest once pastCheck applies
		// it.
		assertEquals(TextureFilter.Nearest, engine.controller.flagTexture.getMagFilter());
		assertEquals(12, engine.particles.length);
		FlyingFlag particle = engine.particles[0];
		particle.center.set(200, 400);
		particle.velocity.set(30, 10);
		StartWallpaper.frames(1);
		assertEquals(EngineState.Running, engine.state);
		// One frame must move the centre by velocity times that frame's time: 200 + 30 × dt on x.
		assertEquals(200 + 30 * Gdx.graphics.getDeltaTime(), particle.center.x, 1e-3);
		assertEquals(400 + 10 * Gdx.graphics.getDeltaTime(), particle.center.y, 1e-3);
	}
	
	@Test
	public void clearedForceDoesNotMoveTheCloth() {
		Particle particle = new Particle(new Vector3());
		// A force cleared before a step of 1 must leave the particle at the origin.
		particle.addForce(new Vector3(1, 0, 0));
		particle.clearForce();
		particle.integrate(1);
		assertEquals(0, particle.getPosition().x, 0);
	}
	
	@Test
	public void settingChangesReachTheRunningEngine() throws Exception {
		Settings settings = Robolectric.setupActivity(Settings.class);
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		StartWallpaper.frames(1);
		pastCheck(engine);
		
		((ListPreference) settings.findPreference("opacity")).setValue("0.4");
		((ListPreference) settings.findPreference("wind")).setValue("2");
		((ListPreference) settings.findPreference("speed")).setValue("2");
		assertEquals(0.4f, engine.opacity, 0);
		// Wind 2 gives 1.2 on x without a frame, so the force follows the setting at once.
		assertEquals(1.2f, engine.windForce.x, 1e-6);
		FlyingFlag particle = engine.particles[0];
		particle.center.set(200, 400);
		particle.velocity.set(30, 0);
		StartWallpaper.frames(1);
		// Speed 2 doubles the step: 200 + 30 × dt × 2.
		assertEquals(200 + 30 * Gdx.graphics.getDeltaTime() * 2, particle.center.x, 1e-3);
		
		((ListPreference) settings.findPreference("flag")).setValue("1");
		// A flag change drops the engine back to Setup at once; the new file is loaded on the next
		// frame.
		assertEquals(EngineState.Setup, engine.state);
		StartWallpaper.frames(1);
		assertEquals("flag1.png", fileOf(engine, engine.controller.flagTexture));
	}
	
	@Test
	public void rotationRebuildsTheScene() throws Exception {
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		StartWallpaper.frames(1);
		pastCheck(engine);
		assertEquals(480, engine.camera.viewportWidth, 0);
		
		// Switches the configuration to landscape before the surface changes to 800 by 480.
		RuntimeEnvironment.setQualifiers("+land");
		StartWallpaper.surface(800, 480);
		// A resize in the new orientation sends the engine back to Setup to rebuild the scene.
		assertEquals(EngineState.Setup, engine.state);
		pastCheck(engine);
		assertEquals(800, engine.camera.viewportWidth, 0);
		// ScreenSize is static, so this reads what the engine set for landscape.
		assertEquals(800, ScreenSize.getWidth());
	}
	
	@Test
	public void fpsLimitsTheFrameRate() throws Exception {
		prefs.edit().putString("fps", "10").commit();
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		StartWallpaper.frames(1);
		pastCheck(engine);
		long start = System.currentTimeMillis();
		StartWallpaper.frames(3);
		// At 10 fps, the delay is 100 ms a frame; three frames must take at least 200 ms, a bound
		// that leaves one frame's worth of slack.
		assertTrue(System.currentTimeMillis() - start >= 200);
	}
	
	@Test
	public void disposeFreesTheAssetsAndStopsListening() {
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		StartWallpaper.frames(1);
		engine.dispose();
		// No asset stays loaded after dispose.
		assertEquals(0, engine.controller.assets.getLoadedAssets());
		prefs.edit().putString("opacity", "0.2").commit();
		// The new opacity no longer reaches the engine, which keeps the 0.8 it had before.
		assertEquals(0.8f, engine.opacity, 0);
	}
}
