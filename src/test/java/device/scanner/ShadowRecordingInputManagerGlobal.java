/*
 * Shadows the hidden InputManagerGlobal so that key events injected through it join the same
 * shared list that ShadowRecordingInputManager fills, in injection order.
 */
package device.scanner;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/** Records the key events that Instrumentation.sendKeySync injects through InputManagerGlobal. */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowRecordingInputManagerGlobal extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        // Any event that is not a KeyEvent throws ClassCastException here.
        ShadowRecordingInputManager.keys.add((KeyEvent) event);
        return true;
    }
}
