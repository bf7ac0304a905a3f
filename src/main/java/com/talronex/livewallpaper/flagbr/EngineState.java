/*
 * Setup rebuilds the scene on the next frame; Running draws it.
 */
package com.talronex.livewallpaper.flagbr;

enum EngineState{
	Setup,
	Running
}
