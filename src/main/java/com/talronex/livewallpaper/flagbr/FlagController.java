/*
 * Owns the wallpaper's textures: the flag, the default background and the particle come through
 * one AssetManager, while a custom background is built by hand from a decoded file and freed here.
 * init must run first because every other method uses the manager. setSmooth needs a flag and a
 * background loaded, since it filters all three. Every load blocks until done, so each call
 * returns with its texture usable.
 */
package com.talronex.livewallpaper.flagbr;

import android.service.wallpaper.WallpaperService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Loads the wallpaper's textures: the chosen flag ("flag" + id + ".png"), the default or custom
 * background, and the particle.
 */
public class FlagController {
	
	// Side of the square that a custom background is scaled into before it is turned.
	private static final int CUSTOM_SIZE = 1024;
	
	/**
	 * Package-private, so code in this package, such as the tests, reads these textures directly.
	 */
	AssetManager assets;
	Texture flagTexture;
	Texture backgroundTexture;
	TextureRegion particleTexture;
	private Texture customTexture;
	private Pixmap customPixmap;
	
	public void init() {
		assets = new AssetManager();
		assets.load("background.png", Texture.class);
		assets.load("particle.png", Texture.class);
		assets.finishLoading();
		particleTexture = new TextureRegion(assets.get("particle.png", Texture.class));
	}
	
	public void setFlag(String id) {
		// Frees the previous flag by its file name; on the first call no flag is loaded yet, so
		// this is skipped.
		if (flagTexture != null)
			assets.unload(assets.getAssetFileName(flagTexture));
		String flagFile = "flag" + id + ".png";
		assets.load(flagFile, Texture.class);
		assets.finishLoading();
		flagTexture = assets.get(flagFile, Texture.class);
	}
	
	public void loadDefaultBackground() {
		disposeCustom();
		// The default background stays loaded from init onwards, so switching back is only a
		// lookup.
		backgroundTexture = assets.get("background.png", Texture.class);
	}
	
	/**
	 * The image at path, scaled into a square and turned clockwise by orientation degrees (0, 90,
	 * 180 or 270), becomes the background. Returns false when the file can't be read or decoded.
	 */
	public boolean loadCustomBackground(String path, int orientation, WallpaperService service) {
		Pixmap image;
		try {
			image = new Pixmap(Gdx.files.absolute(path));
		} catch (GdxRuntimeException e) {
			// Returns before anything is freed, so a bad file leaves the current background in
			// place.
			return false;
		}
		Pixmap square = new Pixmap(CUSTOM_SIZE, CUSTOM_SIZE, image.getFormat());
		// Stretches the whole image into the square without keeping its aspect ratio, so a 2 by 1
		// image becomes two 512-wide halves.
		square.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight(), 0, 0, CUSTOM_SIZE, CUSTOM_SIZE);
		image.dispose();
		// Makes orientation / 90 quarter turns: 270 gives three, while 45 rounds down to none and
		// a negative value also gives none.
		for (int turn = 0; turn < orientation / 90; turn++) {
			Pixmap turned = new Pixmap(CUSTOM_SIZE, CUSTOM_SIZE, square.getFormat());
			for (int y = 0; y < CUSTOM_SIZE; y++)
				for (int x = 0; x < CUSTOM_SIZE; x++)
					turned.drawPixel(CUSTOM_SIZE - 1 - y, x, square.getPixel(x, y));
			square.dispose();
			square = turned;
		}
		disposeCustom();
		// Managed, so it is uploaded again from the kept pixmap after the GL context is lost.
		customPixmap = square;
		// A null format keeps the pixmap's own, mipmaps are off, and the texture data leaves the
		// pixmap alone, so it stays owned here until disposeCustom.
		customTexture = new Texture(new PixmapTextureData(square, null, false, false, true));
		backgroundTexture = customTexture;
		return true;
	}
	
	public void setSmooth(boolean smooth) {
		TextureFilter filter = smooth ? TextureFilter.Linear : TextureFilter.Nearest;
		// Both textures must already be set; a null one throws here.
		flagTexture.setFilter(filter, filter);
		backgroundTexture.setFilter(filter, filter);
		particleTexture.getTexture().setFilter(filter, filter);
	}
	
	private void disposeCustom() {
		// The texture and the pixmap are always set together, so testing one covers both; clearing
		// the field makes a second call do nothing.
		if (customTexture != null) {
			customTexture.dispose();
			customPixmap.dispose();
		}
		customTexture = null;
	}
}
