/*
 * Stand-in for the device's EGL, on the test class path only: the JVM has no EGL, so getEGL()
 * answers the GPU stand-in.
 */
package javax.microedition.khronos.egl;

import device.GpuStandIn;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	
	public static EGL getEGL() {
		// A new proxy each call; Android returns one shared instance.
		return GpuStandIn.of(EGL10.class);
	}
	
	public abstract GL getGL();
}
