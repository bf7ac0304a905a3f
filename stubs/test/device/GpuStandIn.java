/*
 * Stand-in for the device's GPU, on the test class path only: an EGL10, GL10 or GL20 that draws
 * nothing. It reports one config, hands out fresh object ids, compiles and links every shader and
 * names each active attribute and uniform ""; other calls answer true, zero, "" or null.
 */
package device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public final class GpuStandIn implements InvocationHandler {
	
	private int nextId = 1;
	
	public static <T> T of(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new GpuStandIn()));
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.equals("eglChooseConfig"))
			((int[]) args[4])[0] = 1;
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
			((IntBuffer) args[2]).put(0, 1);
		if (type == int.class)
			return name.startsWith("glGen") || name.startsWith("glCreate") ? nextId++ : 0;
		if (type == boolean.class)
			return true;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		return type == String.class ? "" : null;
	}
}
