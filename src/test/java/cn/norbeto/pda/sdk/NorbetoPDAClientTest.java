/*
 * Tests the scan client end to end against an in-process API content provider under Robolectric.
 * Each test gets a fresh provider and a created client; teardown destroys the client and turns
 * debug logging off again. Every scan follows one order: place a label on the provider, call
 * startScan, idle the main looper so the callback is delivered, then stopScan. The tests cover
 * observer registration and delivery, the system-scan switch, setting defaults and round trips,
 * symbology parameter keys, bulk parameters and reset, failure when no provider answers, and gated
 * debug logging.
 */
package cn.norbeto.pda.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.norbeto.pdasdk.provider.NorbetoApiProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NorbetoPDAClientTest {

    private NorbetoApiProvider api;
    private NorbetoPDAClient client;
    /**
     * Lines recorded by the first observer, in delivery order.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Installs the provider under the authority the client resolves, so every client call in
        // these tests is served in-process.
        api = Robolectric.setupContentProvider(NorbetoApiProvider.class,
                "cn.norbeto.pdasdk.provider.NorbetoApiProvider");
        client = NorbetoPDAClient.newClient(RuntimeEnvironment.getApplication());
        // create runs before every test body. The one test that needs a client without a provider
        // destroys this one and builds its own.
        client.create();
    }

    @After
    public void tearDown() {
        client.destroy();
        // Debug logging is switched through a static call, so it is turned off here to keep one
        // test's enableDebug from reaching the next.
        PDALog.enableDebug(false);
    }

    /**
     * Records "barcode type" for each callback and appends " off main thread" when delivery
     * happens on another looper, so every equality check on these lists also asserts main-thread
     * delivery.
     */
    private NorbetoPDAClient.ScanObserver recorder(final List<String> into) {
        return (barcode, type) -> into.add(barcode + " " + type
                + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main thread"));
    }

    /**
     * placeLabel must come first, since it sets the label that startScan then reads. The idle
     * delivers the queued callback before stopScan ends the scan.
     */
    private void scan(String barcode, String symbology) {
        api.placeLabel(barcode, symbology);
        client.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        client.stopScan();
    }

    @Test
    public void scansReachTheObserverOnlyUntilDestroy() {
        assertEquals("1.2", NorbetoPDAClient.getSDKVersion());
        client.registerScanObserver(recorder(results));
        scan("4006381333931", "EAN13");
        assertEquals(Arrays.asList("4006381333931 EAN13"), results);

        // After destroy, a second scan must add nothing, so results stays at one entry.
        client.destroy();
        scan("4006381333931", "EAN13");
        assertEquals(1, results.size());
    }

    @Test
    public void scansReachEveryRegisteredObserverOnTheMainThread() {
        List<String> second = new ArrayList<>();
        NorbetoPDAClient.ScanObserver secondObserver = recorder(second);
        client.registerScanObserver(recorder(results));
        client.registerScanObserver(secondObserver);
        // Registering the same observer twice must not double its deliveries: second still gets
        // each label once.
        client.registerScanObserver(secondObserver);

        scan("https://example.org", "QRCODE");
        scan("A123", "CODE128");
        // The type comes back normalized: a label placed as "QRCODE" is reported as "QR".
        List<String> expected = Arrays.asList("https://example.org QR", "A123 CODE128");
        assertEquals(expected, results);
        assertEquals(expected, second);

        client.unregisterScanObserver(secondObserver);
        scan("9", "QR");
        // An unrecognized symbology name and a null one both come back as "UNKNOWN".
        scan("10", "NoSuchCode");
        scan("11", null);
        assertEquals(Arrays.asList("https://example.org QR", "A123 CODE128", "9 QR",
                "10 UNKNOWN", "11 UNKNOWN"), results);
        assertEquals(expected, second);

        // A placed null label produces no callback, so the count stays at five.
        api.placeLabel(null, null);
        client.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, results.size());

        NorbetoPDAClient.ScanObserver thirdObserver = recorder(second);
        // This observer registers thirdObserver during a callback. The scan being delivered must
        // not reach the new observer, so second gets "13" but not "12", and later re-registrations
        // add no duplicates.
        client.registerScanObserver((barcode, type) -> client.registerScanObserver(thirdObserver));
        scan("12", "QR");
        scan("13", "QR");
        assertEquals(Arrays.asList("https://example.org QR", "A123 CODE128", "13 QR"), second);
    }

    @Test
    public void systemScanSwitchesTheScannerState() {
        // System scan starts off, and toggling it moves the scanner state between STATE_OFF and
        // STATE_IDLE in step.
        assertFalse(client.getSystemScanState());
        assertEquals(NorbetoScanner.STATE_OFF, client.getScannerState());
        client.enableSystemScan(true);
        assertTrue(client.getSystemScanState());
        assertEquals(NorbetoScanner.STATE_IDLE, client.getScannerState());
        client.enableSystemScan(false);
        assertFalse(client.getSystemScanState());
        assertEquals(NorbetoScanner.STATE_OFF, client.getScannerState());
    }

    @Test
    public void scanSettingsRoundTripAndDefaultWhenNeverSet() {
        // These values come back before any setter has run, so they are the client's defaults.
        assertEquals(ScanReceiveMode.BROADCAST_CALLBACK, client.getReceiveMode());
        assertTrue(client.isScanKeyTriggerEnabled());
        assertTrue(client.isContinueScanEnabled());
        assertEquals(200, client.getContinueScanInterval());
        assertTrue(client.isScanSoundEnabled());
        assertTrue(client.isVibratorEnabled());
        assertEquals(10000, client.getScannerTimeout());
        assertEquals("", client.getScanResultPrefix());
        assertEquals("", client.getScanResultSuffix());
        assertEquals(-1, client.getAdditionalKeyCode());

        client.setScanReceiveMode(ScanReceiveMode.AUTO_ENTER_IN_FOCUS);
        client.enableScanKeyTrigger(false);
        client.enableContinueScan(false);
        client.setContinueScanInterval(500);
        // 60000 is expected to be rejected, leaving 500 in place, as the getter below shows.
        client.setContinueScanInterval(60000);
        client.enableScanSound(false);
        client.enableScanVibrator(false);
        client.setScannerTimeout(3000);
        client.setScanResultPrefix("<");
        client.setScanResultSuffix(">");
        client.setAdditionalKeyCode(66);

        assertEquals(ScanReceiveMode.AUTO_ENTER_IN_FOCUS, client.getReceiveMode());
        assertFalse(client.isScanKeyTriggerEnabled());
        assertFalse(client.isContinueScanEnabled());
        assertEquals(500, client.getContinueScanInterval());
        assertFalse(client.isScanSoundEnabled());
        assertFalse(client.isVibratorEnabled());
        assertEquals(3000, client.getScannerTimeout());
        assertEquals("<", client.getScanResultPrefix());
        assertEquals(">", client.getScanResultSuffix());
        assertEquals(66, client.getAdditionalKeyCode());

        client.registerScanObserver(recorder(results));
        // With prefix "<" and suffix ">" set, barcode 42 reaches the observer as "<42>", while the
        // type stays CODE39.
        scan("42", "CODE39");
        assertEquals(Arrays.asList("<42> CODE39"), results);

        // Both 2 and -1 resolve to BROADCAST_CALLBACK, the same mode the client reports by
        // default.
        assertEquals(ScanReceiveMode.BROADCAST_CALLBACK, ScanReceiveMode.ofType(2));
        assertEquals(ScanReceiveMode.BROADCAST_CALLBACK, ScanReceiveMode.ofType(-1));
    }

    @Test
    public void symbologySettingsLandUnderSymParameters() {
        client.enableSymbology(Symbology.QR, true);
        client.enableSymbologyCheck(Symbology.QR, false);
        client.enableSymbologyCheckTransmit(Symbology.QR, true);
        client.enableSymbologyStartStopTransmit(Symbology.QR, true);
        client.setSymbologyMaxLength(Symbology.QR, 30);
        client.setSymbologyMinLength(Symbology.QR, 4);

        // Each symbology setting is stored as a raw parameter named sym_ plus the lowercase
        // symbology plus the setting, with booleans as "1" or "0" and lengths as decimal strings.
        // The typed getters and getScannerParameter therefore read the same value.
        assertEquals("1", client.getScannerParameter("sym_qr_enable"));
        assertEquals("0", client.getScannerParameter("sym_qr_check_enable"));
        assertEquals("1", client.getScannerParameter("sym_qr_check_transmit_enable"));
        assertEquals("1", client.getScannerParameter("sym_qr_start_stop_transmit_enable"));
        assertEquals("30", client.getScannerParameter("sym_qr_max"));
        assertEquals("4", client.getScannerParameter("sym_qr_min"));
        assertTrue(client.isSymbologyEnabled(Symbology.QR));
        assertFalse(client.isSymbologyCheckEnabled(Symbology.QR));
        assertTrue(client.isSymbologyCheckTransmitEnabled(Symbology.QR));
        assertTrue(client.isSymbologyStartStopTransmitEnabled(Symbology.QR));
        assertEquals(30, client.getSymbologyMaxLength(Symbology.QR));
        assertEquals(4, client.getSymbologyMinLength(Symbology.QR));

        // A symbology never configured reads as disabled, and its lengths read as -1.
        assertFalse(client.isSymbologyEnabled(Symbology.EAN8));
        assertEquals(-1, client.getSymbologyMaxLength(Symbology.EAN8));
        // A stored length that is not a number also reads back as -1 rather than throwing.
        client.setScannerParameter("sym_ean8_min", "short");
        assertEquals(-1, client.getSymbologyMinLength(Symbology.EAN8));
    }

    @Test
    public void parametersRoundTripUntilReset() {
        // Single and bulk setters feed one parameter store. The bulk getter returns only keys that
        // hold a value, so "unset" is left out of the returned map.
        client.setScannerParameter("illumination", "on");
        Map<String, String> bulk = new HashMap<>();
        bulk.put("aim", "1");
        bulk.put("volume", "7");
        client.setParameter(bulk);

        assertEquals("on", client.getScannerParameter("illumination"));
        assertNull(client.getScannerParameter("unset"));
        Map<String, String> expected = new HashMap<>(bulk);
        expected.put("illumination", "on");
        assertEquals(expected, client.getParameter(
                new HashSet<>(Arrays.asList("aim", "volume", "illumination", "unset"))));

        client.setScanResultPrefix("<");
        // resetScanner clears every stored parameter, including the prefix set through its own
        // setter, which then reads as the empty default.
        client.resetScanner();
        assertNull(client.getScannerParameter("illumination"));
        assertTrue(client.getParameter(new HashSet<>(bulk.keySet())).isEmpty());
        assertEquals("", client.getScanResultPrefix());
    }

    @Test
    public void callsWithoutTheScannerApiThrowPDAException() {
        // Destroys the setUp client and drops all registered providers, so the new client has
        // nothing to call.
        client.destroy();
        ShadowContentResolver.reset();
        client = NorbetoPDAClient.newClient(RuntimeEnvironment.getApplication());
        try {
            // With no provider registered, the first remote call must surface as PDAException.
            client.getScannerState();
            fail();
        } catch (PDAException expected) {
        }

        // The scanner API's process dies once and the system starts it again
        DyingApiProvider dying = Robolectric.setupContentProvider(DyingApiProvider.class,
                "cn.norbeto.pdasdk.provider.NorbetoApiProvider");
        // The client answers once a provider is registered, even though the client was built while
        // none existed.
        assertEquals(NorbetoScanner.STATE_OFF, client.getScannerState());
        // The test expects the client to keep using the dead instance for one failing call, and to
        // reach the newly registered provider on the call after.
        dying.dead = true;
        Robolectric.setupContentProvider(NorbetoApiProvider.class, "cn.norbeto.pdasdk.provider.NorbetoApiProvider");
        try {
            client.getScannerState();
            fail();
        } catch (PDAException expected) {
        }
        assertEquals(NorbetoScanner.STATE_OFF, client.getScannerState());
    }

    /**
     * Provider whose call throws once dead is set, imitating the API process dying; until then it
     * delegates unchanged.
     */
    public static class DyingApiProvider extends NorbetoApiProvider {
        boolean dead;

        @Override
        public synchronized Bundle call(String method, String arg, Bundle extras) {
            if (dead) {
                throw new IllegalStateException("scanner API process died");
            }
            return super.call(method, arg, extras);
        }
    }

    @Test
    public void debugLogsOnlyAfterEnableDebug() {
        // Clearing first keeps entries from earlier tests under the same tag from satisfying the
        // checks. The message must appear at DEBUG level only after enableDebug(true).
        ShadowLog.clear();
        PDALog.d("hidden");
        assertTrue(ShadowLog.getLogsForTag("--NorbetoPDALog").isEmpty());
        PDALog.enableDebug(true);
        PDALog.d("shown");
        assertEquals("shown", ShadowLog.getLogsForTag("--NorbetoPDALog").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("--NorbetoPDALog").get(0).type);
    }
}
