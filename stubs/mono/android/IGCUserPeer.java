// Stand-in for the Xamarin.Android runtime's IGCUserPeer, which every Java
// peer of a managed object implements; the runtime holds and releases the
// peer's references through it.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
