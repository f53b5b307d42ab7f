package device.scanner;

import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

/** Records the key events injected through InputManager, which Robolectric drops. */
@Implements(InputManager.class)
public class ShadowRecordingInputManager extends ShadowInputManager {

    /** Key events injected through InputManager and InputManagerGlobal, in order. */
    public static final List<KeyEvent> keys = Collections.synchronizedList(new ArrayList<KeyEvent>());

    /**
     * Robolectric calls this in place of InputManager.injectInputEvent, so injected events end up
     * in the list below and are not dropped.
     */
    @Implementation
    @Override
    protected boolean injectInputEvent(InputEvent event, int mode) {
        // Only key events are expected here; any other InputEvent fails this cast with
        // ClassCastException.
        keys.add((KeyEvent) event);
        // Reporting success lets the sender go on as if the event had been delivered.
        return true;
    }
}
