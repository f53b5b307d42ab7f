/*
 * Bridges the MaxqManager PedInputListener callback into a Mono managed peer. The static block
 * registers the onChanged signature with the runtime before any instance exists. The constructor
 * then activates the matching managed object. Each onChanged call passes its two ints and byte
 * array unchanged to the native method. The reference list keeps objects reachable for the peer
 * until they are cleared.
 */
package mono.android.device;

public class MaxqManager_PedInputListenerImplementor
	implements
		mono.android.IGCUserPeer,
		android.device.MaxqManager.PedInputListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onChanged:(II[B)V:GetOnChanged_IIarrayBHandler:Android.Device.MaxqManager/IPedInputListenerInvoker, UrovoSQ42ScanLibWrapper\n" +
			"";
		mono.android.Runtime.register ("Android.Device.MaxqManager+IPedInputListenerImplementor, UrovoSQ42ScanLibWrapper", MaxqManager_PedInputListenerImplementor.class, __md_methods);
	}


	public MaxqManager_PedInputListenerImplementor ()
	{
		super ();
		// The exact-class check means subclasses skip this activation.
		if (getClass () == MaxqManager_PedInputListenerImplementor.class)
			mono.android.TypeManager.Activate ("Android.Device.MaxqManager+IPedInputListenerImplementor, UrovoSQ42ScanLibWrapper", "", this, new java.lang.Object[] {  });
	}


	public void onChanged (int p0, int p1, byte[] p2)
	{
		n_onChanged (p0, p1, p2);
	}

	private native void n_onChanged (int p0, int p1, byte[] p2);

	/**
	 * Created lazily on the first add; clearing empties it but keeps the instance.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}

}
