/*
 * Bridges the decoder listener's two Java callbacks to a managed .NET peer. At class load, the
 * static block registers a method table with the Mono runtime. Each interface method then simply
 * forwards its arguments to the matching native method.
 */
package mono.com.zltd.decoder;

public class DecoderManager_IDecoderStatusListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.zltd.decoder.DecoderManager.IDecoderStatusListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method name, its JNI signature and the managed
		// handler that binds it.
		__md_methods = 
			"n_onDecoderResultChanage:(Ljava/lang/String;Ljava/lang/String;)V:GetOnDecoderResultChanage_Ljava_lang_String_Ljava_lang_String_Handler:Com.Zltd.Decoder.DecoderManager/IDecoderStatusListenerInvoker, NewLandBindingLibrary\n" +
			"n_onDecoderStatusChanage:(I)V:GetOnDecoderStatusChanage_IHandler:Com.Zltd.Decoder.DecoderManager/IDecoderStatusListenerInvoker, NewLandBindingLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Zltd.Decoder.DecoderManager+IDecoderStatusListenerImplementor, NewLandBindingLibrary", DecoderManager_IDecoderStatusListenerImplementor.class, __md_methods);
	}


	public DecoderManager_IDecoderStatusListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, so subclasses skip it.
		if (getClass () == DecoderManager_IDecoderStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Zltd.Decoder.DecoderManager+IDecoderStatusListenerImplementor, NewLandBindingLibrary", "", this, new java.lang.Object[]  {  });
	}


	public void onDecoderResultChanage (java.lang.String p0, java.lang.String p1)
	{
		n_onDecoderResultChanage (p0, p1);
	}

	private native void n_onDecoderResultChanage (java.lang.String p0, java.lang.String p1);


	public void onDecoderStatusChanage (int p0)
	{
		n_onDecoderStatusChanage (p0);
	}

	private native void n_onDecoderStatusChanage (int p0);

	/**
	 * Holds objects handed over by the runtime so they stay reachable. The list is created on the
	 * first add, and clearing empties it but keeps it.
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
