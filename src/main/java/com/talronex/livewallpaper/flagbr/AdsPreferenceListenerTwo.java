/*
 * Same as the other ads listener: a preference click passes the held Settings to b_2.a().a and
 * counts as handled.
 */
package com.talronex.livewallpaper.flagbr;

import android.preference.Preference;

import com.appbrain.b_2;

class AdsPreferenceListenerTwo
	implements Preference.OnPreferenceClickListener
{
	final Settings settings;
	
	AdsPreferenceListenerTwo(Settings settings)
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
