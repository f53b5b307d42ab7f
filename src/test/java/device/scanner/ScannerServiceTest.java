/*
 * Tests the scanner service through its binder interface under Robolectric, building a new service
 * on each start() call. The service keeps state in static fields that outlive an instance, so
 * setUp resets them by reflection, and teardown restores every decoder default. A trigger decodes
 * the label held in the pm_decodeapi.label system property. The result arrives, depending on
 * result type, as a USERMSG broadcast, as key events captured by ShadowRecordingInputManager, or
 * as a clipboard paste. The helpers idle the main and handler loopers and poll until the logged
 * decode callback or its effects appear.
 */
package device.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {

    /**
     * The id under which the service's notification is looked up. The two icon values are what
     * that notification shows with decoding off and on.
     */
    private static final int NOTIFICATION = 27155275;
    private static final int ICON_DISABLED = 17302813;
    private static final int ICON_ENABLED = 17302817;

    private Application app;
    private IScannerService scanner;
    /**
     * Holds the EXTRA_USERMSG flag of each USERMSG broadcast, in arrival order.
     */
    private final List<Boolean> userMsgs = Collections.synchronizedList(new ArrayList<Boolean>());
    /**
     * A static list shared across tests and filled by the input manager shadow; it is cleared in
     * setUp so that keys from earlier tests don't count.
     */
    private final List<KeyEvent> keys = ShadowRecordingInputManager.keys;

    @Before
    public void setUp() throws Exception {
        // The service's static state as a new system process has it
        for (String field : new String[] {"mNM", "mRV", "mNotify", "mCM"}) {
            setStatic(field, null);
        }
        // Without this reset, a scanner type detected in one test would carry into the next.
        setStatic("mScannerType", ScannerService.ScannerType.DCD_MODULE_TYPE_UNKNOWN);
        setStatic("mSuspend", false);
        keys.clear();
        // Otherwise a label left by an earlier test would be read by the first trigger.
        System.clearProperty("pm_decodeapi.label");
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userMsgs.add(intent.getBooleanExtra("EXTRA_USERMSG", false));
            }
        }, new IntentFilter("device.scanner.USERMSG"));
    }

    @After
    public void tearDown() throws Exception {
        // Decoder settings persist across service instances, as the start test shows, so each test
        // restores the defaults for the next.
        scanner.aDecodeSetDefaultAll();
    }

    private IScannerService start() {
        // Each call builds a new service over the same static state, so a second start sees the
        // settings left by the first.
        scanner = IScannerService.Stub.asInterface(new ScannerService(app));
        return scanner;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = ScannerService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the main thread and the service's handler thread have queued. */
    private static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Field handler = ScannerService.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(null)).getLooper()).idle();
        // The main looper is idled again because handler work can queue more work on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the decoder thread's effects. */
    private static void await(BooleanSupplier done) throws Exception {
        // A ten-second deadline, polled every 10 ms, settling the loopers each round so the
        // main-thread effects of a decode can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            settle();
        }
    }

    /**
     * read treats a rise in this count of "DecodeGetResultType(" log lines as the sign that a
     * trigger was handled, even one that read nothing.
     */
    private static int scanCallbacks() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScannerService")) {
            count += item.msg.startsWith("DecodeGetResultType(") ? 1 : 0;
        }
        return count;
    }

    /**
     * A null label clears the property, so the trigger reads nothing. The count is taken before
     * triggering, so only this read's callback ends the wait.
     */
    private void read(String label) throws Exception {
        final int before = scanCallbacks();
        if (label == null) {
            System.clearProperty("pm_decodeapi.label");
        } else {
            System.setProperty("pm_decodeapi.label", label);
        }
        scanner.aDecodeSetTriggerOn(1);
        await(() -> scanCallbacks() > before);
    }

    private int notificationIcon() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NOTIFICATION).icon;
    }

    private List<Integer> keyDowns() {
        List<Integer> downs = new ArrayList<>();
        // Locks the list while walking it, so events added concurrently cannot break the
        // iteration.
        synchronized (keys) {
            for (KeyEvent key : keys) {
                // Only ACTION_DOWN counts, so each key press is listed once whatever up events
                // accompany it.
                if (key.getAction() == KeyEvent.ACTION_DOWN) {
                    downs.add(key.getKeyCode());
                }
            }
        }
        return downs;
    }

    @Test
    public void startDetectsTheScannerAndPostsTheNotification() throws Exception {
        start();
        // A fresh service defaults to the COPYPASTE result type with decoding on, and its
        // notification shows the enabled icon.
        assertEquals(ScannerService.ResultType.DCD_RESULT_COPYPASTE, scanner.aDecodeGetResultType());
        assertEquals(1, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_ENABLED, notificationIcon());

        scanner.aDecodeSetResultType(ScannerService.ResultType.DCD_RESULT_KBDMSG);
        start();
        assertEquals(ScannerService.ResultType.DCD_RESULT_KBDMSG, scanner.aDecodeGetResultType());

        // The default enable state also carries over, so the next start begins with decoding
        // disabled.
        scanner.aDecodeSetDefaultEnable(0);
        start();
        assertEquals(0, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_DISABLED, notificationIcon());
    }

    @Test
    public void scanWedgeSwitchesDecodingAndTheNotification() throws Exception {
        start();
        scanner.aDecodeSetDecodeEnable(0);
        settle();
        assertEquals(0, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_DISABLED, notificationIcon());

        // The ENABLED_SCANWEDGE broadcast with extra 1 turns decoding back on.
        app.sendBroadcast(new Intent("device.scanner.ENABLED_SCANWEDGE").putExtra("EXTRA_ENABLED_SCANWEDGE", 1));
        settle();
        assertEquals(1, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_ENABLED, notificationIcon());

        // FLAG_NO_CREATE returns the pending intent already registered for this action. Its extra
        // holds the opposite of the current state, 0 while enabled, so tapping it toggles decoding
        // and the service then flips the extra to 1.
        PendingIntent tap = PendingIntent.getBroadcast(app, 0,
                new Intent("device.scanner.ENABLED_SCANWEDGE"), PendingIntent.FLAG_NO_CREATE);
        assertEquals(0, shadowOf(tap).getSavedIntent().getIntExtra("EXTRA_ENABLED_SCANWEDGE", -1));
        tap.send();
        settle();
        assertEquals(0, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_DISABLED, notificationIcon());
        assertEquals(1, shadowOf(tap).getSavedIntent().getIntExtra("EXTRA_ENABLED_SCANWEDGE", -1));
    }

    @Test
    public void settingsReachTheDecoderAndComeBack() throws Exception {
        start();
        scanner.aDecodeSetPrefix("<<");
        scanner.aDecodeSetTriggerTimeout(1234);
        // QR settings read back as set, while CODE128, never touched, reports its default maximum.
        scanner.aDecodeSymSetMax(ScannerService.SymbologyID.DCD_SYM_QR, 12);
        scanner.aDecodeSymSetSymId(ScannerService.SymbologyID.DCD_SYM_QR, 'Q');
        scanner.aDecodeSymSetLocalPropEnable(ScannerService.SymbologyID.DCD_SYM_QR, 1, 1);
        assertEquals("<<", scanner.aDecodeGetPrefix());
        assertEquals(1234, scanner.aDecodeGetTriggerTimeout());
        assertEquals(12, scanner.aDecodeSymGetMax(ScannerService.SymbologyID.DCD_SYM_QR));
        assertEquals('Q', scanner.aDecodeSymGetSymId(ScannerService.SymbologyID.DCD_SYM_QR));
        // Local property index 1 reads 1 while index 0 reads 0, so enables are kept per index.
        assertEquals(1, scanner.aDecodeSymGetLocalPropEnable(ScannerService.SymbologyID.DCD_SYM_QR, 1));
        assertEquals(0, scanner.aDecodeSymGetLocalPropEnable(ScannerService.SymbologyID.DCD_SYM_QR, 0));
        int defaultMax = scanner.aDecodeSymGetDefaultMax(ScannerService.SymbologyID.DCD_SYM_CODE128);
        assertEquals(defaultMax, scanner.aDecodeSymGetMax(ScannerService.SymbologyID.DCD_SYM_CODE128));

        // aDecodeSetDefaultAll restores an empty prefix and gives QR the same default maximum that
        // CODE128 reports.
        scanner.aDecodeSetDefaultAll();
        assertEquals("", scanner.aDecodeGetPrefix());
        assertEquals(defaultMax, scanner.aDecodeSymGetMax(ScannerService.SymbologyID.DCD_SYM_QR));
    }

    @Test
    public void userMsgBroadcastsEachReadAndKeepsItsResult() throws Exception {
        start();
        scanner.aDecodeSetResultType(ScannerService.ResultType.DCD_RESULT_USERMSG);
        DecodeResult result = new DecodeResult();
        for (String label : new String[] {"4006381333931", "A-42"}) {
            read(label);
            // read waits only for the logged callback, and the broadcast may still be pending,
            // hence this second wait.
            await(() -> !userMsgs.isEmpty());
            assertTrue(userMsgs.remove(0));
            // The result equals the label, since the default settings add nothing to it.
            scanner.aDecodeGetResult(result);
            assertEquals(label, result.toString());
        }
        // A trigger with nothing to read still broadcasts, with the flag false, and types no keys.
        read(null);
        await(() -> !userMsgs.isEmpty());
        assertFalse(userMsgs.get(0));
        assertTrue(keys.isEmpty());
    }

    @Test
    public void kbdMsgTypesPrefixEscapesAndTheLabel() throws Exception {
        start();
        scanner.aDecodeSetResultType(ScannerService.ResultType.DCD_RESULT_KBDMSG);
        scanner.aDecodeSetPrefixEnable(1);
        // The expected keys begin with a -20 code the service types first. One key per escape
        // follows in order: Enter, Tab, Delete, A for \x29, B for \h1E, and Backslash.
        scanner.aDecodeSetPrefix("\\n\\t\\b\\x29\\h1E\\\\");
        List<Integer> prefix = Arrays.asList(-20, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_TAB,
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_BACKSLASH);
        List<Integer> expected = new ArrayList<>(prefix);
        expected.addAll(Arrays.asList(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1));
        read("a1");
        // Waiting for the exact total keeps the comparison from running while keys are still being
        // injected.
        await(() -> keyDowns().size() == expected.size());
        assertEquals(expected, keyDowns());

        // The second read repeats the whole prefix before its own two keys, so the prefix is typed
        // on every read.
        expected.addAll(prefix);
        expected.addAll(Arrays.asList(KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_2));
        read("b2");
        await(() -> keyDowns().size() == expected.size());
        assertEquals(expected, keyDowns());

        // In this mode an empty read types nothing and sends no USERMSG broadcast.
        read(null);
        assertEquals(expected, keyDowns());
        assertTrue(userMsgs.isEmpty());
    }

    @Test
    public void copyPastePastesEachReadThroughTheClipboard() throws Exception {
        start();
        scanner.aDecodeSetResultType(ScannerService.ResultType.DCD_RESULT_COPYPASTE);
        // With the LF terminator, each read pastes through Ctrl+V and then sends Enter; only the
        // first event is checked for Ctrl held.
        scanner.aDecodeSetTerminator(ScannerService.Terminator.DCD_TERMINATOR_LF);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        read("https://example.org");
        await(() -> keyDowns().size() == 2);
        assertEquals("https://example.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_ENTER), keyDowns());
        assertTrue(keys.get(0).isCtrlPressed());

        // Without a terminator, only the V press is added, bringing the total to three.
        scanner.aDecodeSetTerminator(ScannerService.Terminator.DCD_TERMINATOR_NONE);
        read("second");
        await(() -> keyDowns().size() == 3);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An empty read leaves both the clipboard and the key list as they were.
        read(null);
        settle();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_V), keyDowns());
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void screenOffSuspendsTheDecoderUntilScreenOn() throws Exception {
        start();
        scanner.aDecodeSetResultType(ScannerService.ResultType.DCD_RESULT_USERMSG);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The power state is set to match each screen broadcast before that broadcast is sent.
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertEquals(0, scanner.aDecodeGetTriggerEnable());
        System.setProperty("pm_decodeapi.label", "unread");
        // This trigger fires while the decoder is suspended. The final check expects exactly one
        // true flag, so this trigger must produce no broadcast, even after the screen comes back.
        scanner.aDecodeSetTriggerOn(1);

        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertEquals(1, scanner.aDecodeGetTriggerEnable());
        read("read");
        await(() -> !userMsgs.isEmpty());
        assertEquals(Arrays.asList(true), userMsgs);
    }

    @Test
    public void cameraSyncTurnsDecodingOffAndBackOnlyForN56xxModules() throws Exception {
        // The boot property names the module. With "ex25", a camera-sync off request leaves
        // decoding on, while with "n5603" below it turns decoding off and back on.
        ShadowSystemProperties.override("ro.boot.device.scanner", "ex25");
        start();
        app.sendBroadcast(new Intent("device.scanner.CAMERA_SYNC").putExtra("EXTRA_ENABLED_CAMERASYNC", 0));
        settle();
        assertEquals(1, scanner.aDecodeGetDecodeEnable());

        ShadowSystemProperties.override("ro.boot.device.scanner", "n5603");
        // start() runs again so the service detects the module from the new property value.
        start();
        app.sendBroadcast(new Intent("device.scanner.CAMERA_SYNC").putExtra("EXTRA_ENABLED_CAMERASYNC", 0));
        settle();
        assertEquals(0, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_DISABLED, notificationIcon());
        app.sendBroadcast(new Intent("device.scanner.CAMERA_SYNC").putExtra("EXTRA_ENABLED_CAMERASYNC", 1));
        settle();
        assertEquals(1, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_ENABLED, notificationIcon());
    }

    @Test
    public void imageCaptureComesInChunksAndStreamOnlyWhileStarted() throws Exception {
        start();
        // The buffer is far larger than one image, so the first capture returns the full width
        // times height bytes.
        byte[] whole = new byte[1000 * 1024];
        int size = scanner.aDecodeImageCapture(whole);
        assertEquals(scanner.aDecodeImageCaptureGetWidth() * scanner.aDecodeImageCaptureGetHeight(), size);

        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        // A chunk of a third of the image plus one means three reads: two full chunks, then a
        // short remainder that ends the loop. For a size of 3000 the reads are 1001, 1001 and 998.
        byte[] chunk = new byte[size / 3 + 1];
        int read;
        do {
            read = scanner.aDecodeImageCapture(chunk);
            chunks.write(chunk, 0, read);
        } while (read == chunk.length);
        assertArrayEquals(Arrays.copyOf(whole, size), chunks.toByteArray());
        // A zero-length buffer receives nothing, so 0 comes back.
        assertEquals(0, scanner.aDecodeImageCapture(new byte[0]));

        byte[] frame = new byte[scanner.aDecodeImageStreamGetWidth() * scanner.aDecodeImageStreamGetHeight()];
        // Stream reads return 0 after init and after stop, and a full frame only between start and
        // stop.
        scanner.aDecodeImageStreamInit();
        assertEquals(0, scanner.aDecodeImageStreamRead(frame));
        scanner.aDecodeImageStreamStart();
        assertEquals(frame.length, scanner.aDecodeImageStreamRead(frame));
        scanner.aDecodeImageStreamStop();
        assertEquals(0, scanner.aDecodeImageStreamRead(frame));
    }

    @Test
    public void imageCallbacksGetEachCaptureUntilUnregistered() throws Exception {
        start();
        final List<byte[]> images = new ArrayList<>();
        IImageCallback callback = new IImageCallback.Stub() {
            @Override
            public void onImageTaken(byte[] data) {
                images.add(data);
            }
        };
        // Registration reports true for a real callback; a null one is refused with false, as
        // checked at the end.
        assertTrue(scanner.aRegisterDecodeImageCallback(callback));
        byte[] whole = new byte[1000 * 1024];
        int size = scanner.aDecodeImageCapture(whole);
        // settle lets the callback's delivery run before images is checked. The callback receives
        // the captured bytes, trimmed to the image size.
        settle();
        assertEquals(1, images.size());
        assertArrayEquals(Arrays.copyOf(whole, size), images.get(0));

        assertTrue(scanner.aUnregisterDecodeImageCallback(callback));
        // After unregistering, a further capture must not add a second image.
        scanner.aDecodeImageCapture(whole);
        settle();
        assertEquals(1, images.size());
        assertFalse(scanner.aRegisterDecodeImageCallback(null));
    }

    @Test
    public void bootCompletedDetectsTheScannerAgainOnce() throws Exception {
        start();
        scanner.aDecodeSetDecodeEnable(0);
        settle();
        // The first BOOT_COMPLETED re-runs detection, which turns decoding and the enabled icon
        // back on. The second is ignored, leaving decoding off.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(1, scanner.aDecodeGetDecodeEnable());
        assertEquals(ICON_ENABLED, notificationIcon());

        scanner.aDecodeSetDecodeEnable(0);
        settle();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(0, scanner.aDecodeGetDecodeEnable());
    }
}
