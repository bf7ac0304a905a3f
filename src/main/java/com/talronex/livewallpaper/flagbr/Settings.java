/*
 * Builds the preference screen from an XML resource, wires three entries to click listeners, and
 * turns the result of an image pick into stored settings. For a pick, it copies the content into
 * private storage and asks the media store for the orientation. It then deletes the previous copy
 * and writes the path and orientation in one edit.
 */
package com.talronex.livewallpaper.flagbr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The wallpaper's settings screen. Everything is stored in the preferences named "settings", which
 * the engine reads and listens to.
 */
public class Settings extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the resource is added, so the entries read and write this file rather
		// than the default one.
		getPreferenceManager().setSharedPreferencesName("settings");
		addPreferencesFromResource(R.xml.settings);
		findPreference("load_custom").setOnPreferenceClickListener(new PickImagePreferenceListener(this));
		findPreference("ads").setOnPreferenceClickListener(new AdsPreferenceListener(this));
		findPreference("ads_two").setOnPreferenceClickListener(new AdsPreferenceListenerTwo(this));
	}
	
	/**
	 * The picked image (request code 1) is copied into this app's files, where the engine can read
	 * it, and that path is stored with the image's orientation. A new name each time makes the
	 * engine see the change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data leaves the stored background as it was.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null)
			return;
		Uri image = data.getData();
		File copy = new File(getFilesDir(), "custom" + System.currentTimeMillis());
		try (InputStream in = getContentResolver().openInputStream(image); OutputStream out = new FileOutputStream(copy)) {
			StreamUtils.copyStream(in, out);
		} catch (IOException e) {
			// Removes the partial copy; the preferences are not touched.
			copy.delete();
			return;
		}
		// Stays 0 when the provider gives no cursor or no row, so the image is then used unturned.
		int orientation = 0;
		Cursor cursor = getContentResolver().query(image, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				orientation = cursor.getInt(0);
			cursor.close();
		}
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		// Removes the previous copy before the new path is stored; if the default names no file,
		// delete just returns false.
		new File(prefs.getString("load_custom", "-1")).delete();
		// Both keys change in one edit, so a listener hearing of the new path already finds the
		// matching orientation.
		prefs.edit().putString("load_custom", copy.getPath()).putInt("custom_orientation", orientation).apply();
	}
}
