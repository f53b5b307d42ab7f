// Stand-in for the PDA's scanner API, the ContentProvider that lives on the
// device at authority cn.norbeto.pdasdk.provider.NorbetoApiProvider. It keeps
// settings and scanner parameters in memory, and reads the label that
// placeLabel put in front of the scanner.
package cn.norbeto.pdasdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import cn.norbeto.pda.sdk.NorbetoScanner;

public class NorbetoApiProvider extends ContentProvider {

    private static final String ACTION_SCAN_BROADCAST = "cn.norbeto.pda.action.receivescan";
    // Getter method -> the setting it answers
    private static final Map<String, String> GETTERS = new HashMap<>();
    // Setter method -> the setting it stores
    private static final Map<String, String> SETTERS = new HashMap<>();

    static {
        setting("enableSystemScan", null, "system_scan");
        setting("setReceiveMode", "getReceiveMode", "receive_mode");
        setting("enableScanKeyTrigger", "isScanKeyTriggerEnabled", "key_trigger");
        setting("enableContinueScan", "isContinueScanEnabled", "continue_scan");
        setting("setContinueScanInterval", "getContinueScanInterval", "scan_interval");
        setting("enableSound", "isSoundEnabled", "scan_sound");
        setting("enableVibrator", "isVibratorEnabled", "scan_vibrator");
        setting("setScannerTimeout", "getScannerTimeout", "scan_timeout");
        setting("setScanResultPrefix", "getScanResultPrefix", "scan_prefix");
        setting("setScanResultSuffix", "getScanResultSuffix", "scan_suffix");
        setting("setAdditionalKeyCode", "getAdditionalKeyCode", "keycode");
    }

    private final Bundle settings = new Bundle();
    private final Bundle parameters = new Bundle();
    private String labelBarcode;
    private String labelSymbology;

    private static void setting(String setter, String getter, String key) {
        SETTERS.put(setter, key);
        if (getter != null) {
            GETTERS.put(getter, key);
        }
    }

    /**
     * Places a label in front of the scanner, read by the next startScan; a null barcode takes it away.
     */
    public synchronized void placeLabel(String barcode, String symbology) {
        labelBarcode = barcode;
        labelSymbology = symbology;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String key;
        if ((key = SETTERS.get(method)) != null) {
            settings.putAll(extras);
        } else if ((key = GETTERS.get(method)) != null) {
            if (settings.containsKey(key)) {
                result.putAll(settings);
                for (String other : settings.keySet()) {
                    if (!other.equals(key)) {
                        result.remove(other);
                    }
                }
            }
        } else if ("getSystemScanState".equals(method)) {
            result.putBoolean("system_scan_state", settings.getBoolean("system_scan"));
        } else if ("getScannerState".equals(method)) {
            result.putInt("scanner_state", settings.getBoolean("system_scan")
                    ? NorbetoScanner.STATE_IDLE : NorbetoScanner.STATE_OFF);
        } else if ("startScan".equals(method)) {
            if (labelBarcode != null) {
                Intent intent = new Intent(ACTION_SCAN_BROADCAST);
                intent.putExtra("barcode", settings.getString("scan_prefix", "") + labelBarcode
                        + settings.getString("scan_suffix", ""));
                intent.putExtra("symbology", labelSymbology);
                getContext().sendBroadcast(intent);
            }
        } else if ("stopScan".equals(method)) {
            // startScan reads the label at once, so no read is left to stop.
        } else if ("setParameter".equals(method)) {
            parameters.putString(extras.getString("scanner_parameter_key"),
                    extras.getString("scanner_parameter_value"));
        } else if ("getParameter".equals(method)) {
            key = extras.getString("scanner_parameter_key");
            if (parameters.containsKey(key)) {
                result.putString("scanner_parameter_value", parameters.getString(key));
            }
        } else if ("setParameters".equals(method)) {
            parameters.putAll(extras.getBundle("scanner_parameter"));
        } else if ("getParameters".equals(method)) {
            Bundle found = new Bundle();
            for (String wanted : extras.getStringArrayList("scanner_parameter_keys")) {
                if (parameters.containsKey(wanted)) {
                    found.putString(wanted, parameters.getString(wanted));
                }
            }
            result.putBundle("scanner_parameter", found);
        } else if ("resetScanner".equals(method)) {
            settings.clear();
            parameters.clear();
        } else if ("getScannerModel".equals(method)) {
            result.putString("scanner_model", "stand-in");
        } else {
            return null;
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
