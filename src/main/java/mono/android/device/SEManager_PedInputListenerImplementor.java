/*
 * Bridges the SEManager PedInputListener callback into a Mono managed peer, in the same way as the
 * MaxqManager listener. The static registration of the onChanged signature comes first.
 * Construction activates the managed object only for this exact class. Native dispatch receives
 * the callback's arguments untouched. The reference list holds objects for the peer until cleared.
 */
package mono.android.device;

public class SEManager_PedInputListenerImplementor
	implements
		mono.android.IGCUserPeer,
		android.device.SEManager.PedInputListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onChanged:(II[B)V:GetOnChanged_IIarrayBHandler:Android.Device.SEManager/IPedInputListenerInvoker, UrovoSQ42ScanLibWrapper\n" +
			"";
		mono.android.Runtime.register ("Android.Device.SEManager+IPedInputListenerImplementor, UrovoSQ42ScanLibWrapper", SEManager_PedInputListenerImplementor.class, __md_methods);
	}


	public SEManager_PedInputListenerImplementor ()
	{
		super ();
		// Subclass instances do not trigger activation here.
		if (getClass () == SEManager_PedInputListenerImplementor.class)
			mono.android.TypeManager.Activate ("Android.Device.SEManager+IPedInputListenerImplementor, UrovoSQ42ScanLibWrapper", "", this, new java.lang.Object[] {  });
	}


	public void onChanged (int p0, int p1, byte[] p2)
	{
		n_onChanged (p0, p1, p2);
	}

	private native void n_onChanged (int p0, int p1, byte[] p2);

	/**
	 * Stays null until the first reference is added, so clearing before any add does nothing.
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
