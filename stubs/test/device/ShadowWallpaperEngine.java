/*
 * Stand-in for the system's side of a wallpaper engine, on the test class path only: no wallpaper
 * manager attaches the engine here, so it answers that it is no preview.
 */
package device;

import android.service.wallpaper.WallpaperService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	
	@Implementation
	protected boolean isPreview() {
		return false;
	}
}
