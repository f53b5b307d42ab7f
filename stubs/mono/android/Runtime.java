// Stand-in for the Xamarin.Android runtime's registry of Java peers. The real
// runtime binds each peer's native n_... methods from the method table; this
// one only keeps what each peer registered, for a caller to read.
package mono.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class Runtime {
	/** Java class registered for each managed type name. */
	public static final Map<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();
	/** Method table registered for each managed type name. */
	public static final Map<String, String> methods = new LinkedHashMap<String, String>();

	/**
	 * Unlike the real runtime, this binds no natives, so n_ calls throw UnsatisfiedLinkError.
	 */
	public static synchronized void register(String managedType, Class<?> javaClass, String methodTable) {
		types.put(managedType, javaClass);
		methods.put(managedType, methodTable);
	}
}
