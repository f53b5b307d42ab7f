// Stand-in for the device SDK's SEManager: only the listener interface that the
// Xamarin peer in mono.android.device implements.
package android.device;

public class SEManager {
	public interface PedInputListener {
		void onChanged(int p0, int p1, byte[] p2);
	}
}
