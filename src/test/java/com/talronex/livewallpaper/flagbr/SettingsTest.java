/*
 * Runs the settings screen under Robolectric and checks four things. Its entries must exist and
 * persist, and a picked gallery image must reach the engine turned by its orientation. An
 * unreadable file must fall back to the default background, and the ad entries must call b_2. A
 * fake provider under the media authority serves both the image bytes and the orientation query.
 * The picture tests also start the wallpaper through StartWallpaper, so the engine listens to the
 * same preferences file.
 */
package com.talronex.livewallpaper.flagbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.provider.MediaStore;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	
	/**
	 * Every key the resource must define; a missing one fails with that key as the message.
	 */
	private static final String[] KEYS = { "flag", "opacity", "wind", "vertical", "show", "quantity", "size", "speed",
		"fps", "smooth", "custom", "load_custom", "ads", "ads_two" };
	/**
	 * Lies under the MediaStore authority, so once Gallery is registered, the resolver sends both
	 * openInputStream and the orientation query to it.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
	
	/** The gallery: one image, a red left half beside a blue right half, taken turned 90 degrees. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; each test sets the file before
		 * registering it.
		 */
		static File image;
		
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 90 });
			return cursor;
		}
		
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
	
	@Test
	public void opensWithEveryEntryAndStoresInSettings() {
		Settings settings = Robolectric.setupActivity(Settings.class);
		for (String key : KEYS)
			assertNotNull(key, settings.findPreference(key));
		SharedPreferences prefs = settings.getSharedPreferences("settings", 0);
		// These pass only because the screen writes the entries' defaults into the file when it
		// opens.
		assertEquals("2", prefs.getString("flag", null));
		assertEquals("30", prefs.getString("fps", null));
		
		((ListPreference) settings.findPreference("quantity")).setValue("24");
		// A click flips the stored boolean, so with its default true the check below expects
		// false.
		settings.findPreference("vertical").performClick(settings.getPreferenceScreen());
		assertEquals("24", prefs.getString("quantity", null));
		assertFalse(prefs.getBoolean("vertical", true));
	}
	
	@Test
	public void pickedImageBecomesTheTurnedBackground() throws Exception {
		Gallery.image = File.createTempFile("picked", ".png");
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xff0000);
		image.setRGB(1, 0, 0x0000ff);
		ImageIO.write(image, "png", Gallery.image);
		// Registered before the activity starts, so the resolver finds it when the result arrives.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		Settings settings = Robolectric.setupActivity(Settings.class);
		// Starting the wallpaper as well makes the engine a listener on the same file, so the
		// stored path reaches it.
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		
		// Turns the custom background on first; the next click starts the pick, which the shadow
		// records instead of launching.
		settings.findPreference("custom").performClick(settings.getPreferenceScreen());
		settings.findPreference("load_custom").performClick(settings.getPreferenceScreen());
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Hands back the picked URI as a successful result, which runs Settings.onActivityResult
		// at once.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		// One frame gives the engine its turn to load the new background before the checks.
		StartWallpaper.frames(1);
		
		assertTrue(engine.customEnabled);
		assertEquals(90, engine.prefs.getInt("custom_orientation", 0));
		Pixmap background = ((PixmapTextureData) engine.controller.backgroundTexture.getTextureData()).consumePixmap();
		// Trace: 2 by 1 stretched to 1024 gives a red left half and a blue right half, and one
		// clockwise quarter turn moves the left half to the top. So pixel (512, 0) is red and
		// (512, 1023) is blue.
		int top = background.getPixel(512, 0), bottom = background.getPixel(512, 1023);
		// getPixel gives RGBA8888, so the top byte (>>> 24) is red and bits 8 to 15 are blue.
		assertTrue("red on top", (top >>> 24) > (top >> 8 & 0xff));
		assertTrue("blue at the bottom", (bottom >> 8 & 0xff) > (bottom >>> 24));
	}
	
	@Test
	public void unreadableImageFallsBackToTheDefaultBackground() throws Exception {
		File notAnImage = File.createTempFile("broken", ".png");
		// These bytes are no image, so decoding throws and loadCustomBackground returns false.
		Files.write(notAnImage.toPath(), new byte[] { 1, 2, 3 });
		// commit writes synchronously, so the engine reads these values when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
			.putBoolean("custom", true).putString("load_custom", notAnImage.getPath()).commit();
		FlagWallpaperEngine engine = StartWallpaper.start();
		StartWallpaper.surface(480, 800);
		StartWallpaper.frames(1);
		
		assertFalse(engine.customEnabled);
		// The very instance the manager holds, showing the engine went back to the loaded default.
		assertSame(engine.controller.assets.get("background.png"), engine.controller.backgroundTexture);
	}
	
	@Test
	public void adEntriesAskTheAdServiceForItsOffer() {
		Settings settings = Robolectric.setupActivity(Settings.class);
		settings.findPreference("ads").performClick(settings.getPreferenceScreen());
		settings.findPreference("ads_two").performClick(settings.getPreferenceScreen());
		// b_2 logs one line per call under this tag, naming the context's class, so two clicks
		// give two lines.
		assertEquals(2, ShadowLog.getLogsForTag("b_2").size());
		assertTrue(ShadowLog.getLogsForTag("b_2").get(0).msg.contains(Settings.class.getName()));
	}
}
