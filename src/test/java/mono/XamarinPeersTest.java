/*
 * Checks three Java peer classes against the static registries kept by the Runtime and TypeManager
 * stubs. For each managed type name it compares the registered class and method table with the
 * peer, and matches every table entry to a native method by rebuilding its JNI descriptor through
 * reflection. Other tests cover forwarding to unbound native methods, activation of exact peer
 * classes only, and the ordered reference list.
 */
package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.android.device.MaxqManager_PedInputListenerImplementor;
import mono.android.device.SEManager_PedInputListenerImplementor;
import mono.com.zltd.decoder.DecoderManager_IDecoderStatusListenerImplementor;
import org.junit.Test;

public class XamarinPeersTest {

    /**
     * Managed type names in Type, Assembly form; each one is a key into Runtime.types,
     * Runtime.methods and TypeManager.activated.
     */
    private static final String MAXQ = "Android.Device.MaxqManager+IPedInputListenerImplementor, UrovoSQ42ScanLibWrapper";
    private static final String SE = "Android.Device.SEManager+IPedInputListenerImplementor, UrovoSQ42ScanLibWrapper";
    private static final String DECODER = "Com.Zltd.Decoder.DecoderManager+IDecoderStatusListenerImplementor, NewLandBindingLibrary";

    /**
     * The order must match the types array and the index checks below; each call builds new
     * instances.
     */
    private static IGCUserPeer[] peers() {
        return new IGCUserPeer[] {
                new MaxqManager_PedInputListenerImplementor(),
                new SEManager_PedInputListenerImplementor(),
                new DecoderManager_IDecoderStatusListenerImplementor()};
    }

    @Test
    public void eachPeerRegistersItsTypeAndATableOfItsNativeMethods() throws Exception {
        String[] types = {MAXQ, SE, DECODER};
        IGCUserPeer[] peers = peers();
        for (int i = 0; i < peers.length; i++) {
            Class<?> peerClass = peers[i].getClass();
            assertSame(peerClass, Runtime.types.get(types[i]));
            String table = Runtime.methods.get(types[i]);
            // get(null) reads the public static __md_methods field, which must equal the string
            // registered for the type.
            assertEquals(peerClass.getField("__md_methods").get(null), table);
            // Each entry must end in a newline; split then yields one entry per line, each with
            // four colon-separated parts.
            assertTrue(table.endsWith("\n"));
            for (String entry : table.split("\n")) {
                String[] parts = entry.split(":");
                assertEquals(4, parts.length);
                Method nativeMethod = findMethod(peerClass, parts[0]);
                assertTrue(Modifier.isNative(nativeMethod.getModifiers()));
                // parts[1] must equal the descriptor rebuilt from the native method; parts[2] is
                // only the failure message.
                assertEquals(parts[2], jniSignature(nativeMethod), parts[1]);
            }
        }
    }

    @Test
    public void listenerCallsAreForwardedToTheNativeMethods() {
        // fail() throws AssertionError, which this catch lets pass, so the test fails if the call
        // returns instead of throwing UnsatisfiedLinkError.
        try {
            new MaxqManager_PedInputListenerImplementor().onChanged(1, 2, new byte[] {3});
            fail();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("n_onChanged"));
        }
        try {
            new DecoderManager_IDecoderStatusListenerImplementor().onDecoderStatusChanage(1);
            fail();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("n_onDecoderStatusChanage"));
        }
    }

    @Test
    public void onlyThePeerClassItselfActivatesAManagedPeer() {
        IGCUserPeer[] peers = peers();
        // The constructors are expected to have called TypeManager.Activate with each peer's
        // managed type name.
        assertEquals(MAXQ, TypeManager.activated.get(peers[0]));
        assertEquals(SE, TypeManager.activated.get(peers[1]));
        assertEquals(DECODER, TypeManager.activated.get(peers[2]));

        // Each { } is an anonymous subclass, so getClass() differs from the peer class and no
        // activation may be recorded.
        IGCUserPeer[] subclasses = {
                new MaxqManager_PedInputListenerImplementor() { },
                new SEManager_PedInputListenerImplementor() { },
                new DecoderManager_IDecoderStatusListenerImplementor() { }};
        for (IGCUserPeer subclass : subclasses) {
            assertFalse(TypeManager.activated.containsKey(subclass));
        }
    }

    @Test
    public void referencesAreKeptUntilCleared() throws Exception {
        for (IGCUserPeer peer : peers()) {
            // Clearing first starts the count at zero, whatever the constructor added.
            peer.monodroidClearReferences();
            Object first = new Object();
            Object second = new Object();
            peer.monodroidAddReference(first);
            peer.monodroidAddReference(second);
            List<?> refs = references(peer);
            assertEquals(2, refs.size());
            assertSame(first, refs.get(0));
            assertSame(second, refs.get(1));
            peer.monodroidClearReferences();
            // Clearing must leave an empty list, not null, or isEmpty throws NullPointerException.
            assertTrue(references(peer).isEmpty());
        }
    }

    private static List<?> references(IGCUserPeer peer) throws Exception {
        Field field = peer.getClass().getDeclaredField("refList");
        field.setAccessible(true);
        return (List<?>) field.get(peer);
    }

    /**
     * Matches on name only, among methods the class itself declares.
     */
    private static Method findMethod(Class<?> type, String name) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * For onChanged(int, int, byte[]) returning void, this gives (II[B)V.
     */
    private static String jniSignature(Method method) {
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            signature.append(descriptor(parameter));
        }
        return signature.append(')').append(descriptor(method.getReturnType())).toString();
    }

    /**
     * Arrays recurse, so byte[][] gives [[B; types other than int, byte and void take the object
     * form, e.g. Ljava/lang/String;.
     */
    private static String descriptor(Class<?> type) {
        if (type.isArray()) {
            return "[" + descriptor(type.getComponentType());
        }
        if (type == int.class) {
            return "I";
        }
        if (type == byte.class) {
            return "B";
        }
        if (type == void.class) {
            return "V";
        }
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
