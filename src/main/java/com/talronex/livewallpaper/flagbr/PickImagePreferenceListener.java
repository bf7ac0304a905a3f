/*
 * On a preference click, opens the image picker over the external images collection. It launches
 * from Settings with request code 1, which Settings' activity result callback receives along with
 * the chosen image.
 */
package com.talronex.livewallpaper.flagbr;

import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;

class PickImagePreferenceListener
	implements Preference.OnPreferenceClickListener
{
	final Settings settings;
	
	PickImagePreferenceListener(Settings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		settings.startActivityForResult(photoPicker, 1);
		
		return true;
	}
}
