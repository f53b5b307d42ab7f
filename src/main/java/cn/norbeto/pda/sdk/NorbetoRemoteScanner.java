/*
 * Implements the scanner interface by forwarding each command and setting as a named call through
 * RemoteApiCaller, packing arguments into a Bundle and reading replies from the returned Bundle,
 * often with a local default for a missing key. Scan results travel separately as broadcasts with
 * a fixed action. init registers a receiver on the application context, which decodes the barcode
 * and symbology name and hands them to the single stored callback under a shared lock. release
 * unregisters that receiver, closes the provider client and drops the callback, so results only
 * arrive between init and release.
 */
package cn.norbeto.pda.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class NorbetoRemoteScanner implements NorbetoScanner {

    /**
     * Broadcast action that carries scan results; the receiver's filter and the check in onReceive
     * both use it, so changing it affects both.
     */
    private static final String ACTION_SCAN_BROADCAST = "cn.norbeto.pda.action.receivescan";
    private final RemoteApiCaller caller;
    private final Context context;
    private NorbetoScannerReceiver scannerReceiver;
    private NorbetoScanner.Callback callback;
    /**
     * Guards callback and scannerReceiver; callScanResult holds it while running the callback, so
     * setScanCallback waits for a delivery in progress to finish.
     */
    private final Object lock = new Object();

    NorbetoRemoteScanner(Context context) {
        // The application context is kept so that registering and unregistering the receiver use
        // the same long-lived context, whichever component created this object.
        this.context = context.getApplicationContext();
        this.caller = new RemoteApiCaller(context);
    }

    @Override
    public void init() {
        registerScannerReceiver();
        PDALog.i("Remote Scanner initialize!");
    }

    @Override
    public void release() {
        // Unregistering first stops new broadcasts before the provider client is closed and the
        // callback is cleared.
        unregisterScannerReceiver();
        caller.close();
        callback = null;
        PDALog.i("RemoteScanner released!");
    }

    @Override
    public void enableSystemScan(boolean enable) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("system_scan", enable);
        call("enableSystemScan", arguments);
    }

    @Override
    public boolean getSystemScanState() {
        Bundle result = call("getSystemScanState");
        // No default is given, so a reply that lacks the key reads as false; call itself throws
        // rather than return null.
        return result.getBoolean("system_scan_state");
    }

    @Override
    public void startScan() {
        call("startScan");
    }

    @Override
    public void stopScan() {
        call("stopScan");
    }

    @Override
    public int getScannerState() {
        Bundle result = call("getScannerState");
        // A reply without the key yields 0, which equals STATE_OFF.
        return result.getInt("scanner_state");
    }

    @Override
    public void setScanCallback(NorbetoScanner.Callback callback) {
        synchronized (lock) {
            this.callback = callback;
        }
    }

    @Override
    public void setReceiveMode(ScanReceiveMode mode) {
        Bundle arguments = new Bundle();
        // The mode is sent as its ordinal and read back through ScanReceiveMode.ofType, so the
        // enum's declaration order is part of the exchange.
        arguments.putInt("receive_mode", mode.ordinal());
        call("setReceiveMode", arguments);
    }

    @Override
    public ScanReceiveMode getReceiveMode() {
        Bundle result = call("getReceiveMode");
        int type = result.getInt("receive_mode");
        return ScanReceiveMode.ofType(type);
    }

    @Override
    public void enableScanKeyTrigger(boolean enable) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("key_trigger", enable);
        call("enableScanKeyTrigger", arguments);
    }

    @Override
    public boolean isScanKeyTriggerEnabled() {
        Bundle result = call("isScanKeyTriggerEnabled");
        // A reply without the key counts as enabled.
        return result.getBoolean("key_trigger", true);
    }

    @Override
    public void enableContinueScan(boolean enable) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("continue_scan", enable);
        call("enableContinueScan", arguments);
    }

    @Override
    public boolean isContinueScanEnabled() {
        Bundle result = call("isContinueScanEnabled");
        return result.getBoolean("continue_scan", true);
    }

    @Override
    public void setContinueScanInterval(int millis) {
        // Only intervals below 60000 ms are sent; for example 60000 returns without any remote
        // call or error, while 0 or negative values pass through unchanged.
        if (millis < 60000) {
            Bundle arguments = new Bundle();
            arguments.putInt("scan_interval", millis);
            call("setContinueScanInterval", arguments);
        }
    }

    @Override
    public int getContinueScanInterval() {
        Bundle result = call("getContinueScanInterval");
        // 200 ms is used when the reply has no interval.
        return result.getInt("scan_interval", 200);
    }

    @Override
    public void enableSound(boolean enable) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("scan_sound", enable);
        call("enableSound", arguments);
    }

    @Override
    public boolean isSoundEnabled() {
        Bundle result = call("isSoundEnabled");
        return result.getBoolean("scan_sound", true);
    }

    @Override
    public void enableVibrator(boolean enable) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("scan_vibrator", enable);
        call("enableVibrator", arguments);
    }

    @Override
    public boolean isVibratorEnabled() {
        Bundle result = call("isVibratorEnabled");
        return result.getBoolean("scan_vibrator", true);
    }

    @Override
    public void setScannerTimeout(int mills) {
        Bundle arguments = new Bundle();
        arguments.putInt("scan_timeout", mills);
        call("setScannerTimeout", arguments);
    }

    @Override
    public int getScannerTimeout() {
        Bundle result = call("getScannerTimeout");
        // 10000 ms is used when the reply has no timeout.
        return result.getInt("scan_timeout", 10000);
    }

    @Override
    public void setScanResultPrefix(String prefix) {
        Bundle arguments = new Bundle();
        arguments.putString("scan_prefix", prefix);
        call("setScanResultPrefix", arguments);
    }

    @Override
    public String getScanResultPrefix() {
        Bundle result = call("getScanResultPrefix");
        // The default applies when the key is absent or its value is null, so this never returns
        // null.
        return result.getString("scan_prefix", "");
    }

    @Override
    public void setScanResultSuffix(String suffix) {
        Bundle arguments = new Bundle();
        arguments.putString("scan_suffix", suffix);
        call("setScanResultSuffix", arguments);
    }

    @Override
    public String getScanResultSuffix() {
        Bundle result = call("getScanResultSuffix");
        return result.getString("scan_suffix", "");
    }

    @Override
    public void setAdditionalKeyCode(int keyCode) {
        Bundle arguments = new Bundle();
        arguments.putInt("keycode", keyCode);
        call("setAdditionalKeyCode", arguments);
    }

    @Override
    public int getAdditionalKeyCode() {
        Bundle result = call("getAdditionalKeyCode");
        // -1 means no key code came back in the reply.
        return result.getInt("keycode", -1);
    }

    /**
     * Runs from onReceive; with no callback set, the result is logged and dropped rather than
     * queued.
     */
    private void callScanResult(String barcode, Symbology symbology) {
        synchronized (lock) {
            if (callback != null) {
                callback.onScanResult(barcode, symbology);
            } else {
                PDALog.i("RemoteScanner not set callback");
            }
        }
    }

    private void registerScannerReceiver() {
        synchronized (lock) {
            // Calling init twice unregisters the earlier receiver first, so each broadcast is
            // delivered once; the nested lock taken in unregisterScannerReceiver is reentrant.
            if (scannerReceiver != null) {
                unregisterScannerReceiver();
            }
            scannerReceiver = new NorbetoScannerReceiver();
            context.registerReceiver(scannerReceiver,
                    new IntentFilter(ACTION_SCAN_BROADCAST));
        }
    }

    private void unregisterScannerReceiver() {
        synchronized (lock) {
            if (scannerReceiver != null) {
                context.unregisterReceiver(scannerReceiver);
                // Clearing the field makes a second release or unregister do nothing.
                scannerReceiver = null;
            }
        }
    }

    @Override
    public void setParameter(String key, String value) {
        Bundle arguments = new Bundle();
        arguments.putString("scanner_parameter_key", key);
        arguments.putString("scanner_parameter_value", value);
        call("setParameter", arguments);
    }

    @Override
    public String getParameter(String key) {
        Bundle arguments = new Bundle();
        arguments.putString("scanner_parameter_key", key);
        Bundle result = call("getParameter", arguments);
        // No default is given, so a parameter the provider does not return comes back as null.
        return result.getString("scanner_parameter_value");
    }

    @Override
    public void setParameter(Map<String, String> parameters) {
        Bundle arguments = new Bundle();
        Bundle scannerParameter = new Bundle();
        // Each entry is copied as a string into a nested Bundle sent under one key, so the whole
        // map goes in a single remote call.
        for (String key : parameters.keySet()) {
            scannerParameter.putString(key, parameters.get(key));
        }
        arguments.putBundle("scanner_parameter", scannerParameter);
        call("setParameters", arguments);
    }

    @Override
    public Map<String, String> getParameter(Set<String> keys) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("scanner_parameter_keys", new ArrayList<>(keys));
        // If the reply has no nested Bundle the method returns null, not an empty map, so callers
        // must check for null.
        Bundle bundle = call("getParameters", arguments).getBundle("scanner_parameter");
        Map<String, String> result = null;
        if (bundle != null) {
            result = new HashMap<>();
            for (String key : bundle.keySet()) {
                result.put(key, bundle.getString(key));
            }
        }
        return result;
    }

    @Override
    public void resetScanner() {
        call("resetScanner");
    }

    @Override
    public String getScannerModel() {
        // The fixed fallback model name is used when the reply lacks the key.
        return call("getScannerModel").getString("scanner_model", "norbeto");
    }

    private Bundle call(String method, Bundle args) {
        return caller.call(method, "callApiServerScanner", args);
    }

    private Bundle call(String method) {
        // An empty Bundle rather than null is passed because RemoteApiCaller calls toString on the
        // extras before sending.
        return caller.call(method, "callApiServerScanner", new Bundle());
    }

    private class NorbetoScannerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing symbology extra gives null, which Symbology.obtain turns into UNKNOWN; a
            // missing barcode is passed on as null.
            if (ACTION_SCAN_BROADCAST.equals(action)) {
                String barcode = intent.getStringExtra("barcode");
                String symbology = intent.getStringExtra("symbology");
                callScanResult(barcode, Symbology.obtain(symbology));
            }
        }
    }

}
