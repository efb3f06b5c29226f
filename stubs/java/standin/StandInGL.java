package standin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1 context, which Robolectric has no EGL for. glGenTextures
 * hands out new texture names; every other call gets the default value. No rendering: each call
 * is kept in order as its name followed by its arguments, e.g. "glBindTexture 3553 1".
 */
public final class StandInGL {
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private int nextTexture = 1;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				StringBuilder call = new StringBuilder(method.getName());
				for (Object arg : args == null ? new Object[0] : args) {
					call.append(' ').append(arg instanceof int[] ? Arrays.toString((int[]) arg) : arg);
				}
				if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
					for (int i = 0; i < (Integer) args[0]; i++) {
						((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
					}
				}
				calls.add(call.toString());
				Class<?> type = method.getReturnType();
				// Calls that return an object, such as glGetString, give null here, whereas a real
				// context gives a value.
				return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
			});
}
