/*
 * Handles a preference click by passing the owning Settings to b_2.a().a, then returns true to
 * mark the click handled.
 */
package com.talronex.livewallpaper.flagbr;

import android.preference.Preference;

import com.appbrain.b_2;

class AdsPreferenceListener
	implements Preference.OnPreferenceClickListener
{
	final Settings settings;
	
	AdsPreferenceListener(Settings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		b_2.a().a(settings);
		
		return true;
	}
}
