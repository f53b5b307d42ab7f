// Stand-in for the Xamarin.Android runtime's TypeManager, which creates the
// managed object behind a Java peer. This one keeps each activated peer with
// its managed type name, for a caller to read.
package mono.android;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class TypeManager {
	/** Managed type name activated for each peer instance. */
	public static final Map<Object, String> activated = Collections
			.synchronizedMap(new IdentityHashMap<Object, String>());

	/**
	 * Ignores signature and parameters and creates no managed object.
	 */
	public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
		activated.put(instance, typeName);
	}
}
