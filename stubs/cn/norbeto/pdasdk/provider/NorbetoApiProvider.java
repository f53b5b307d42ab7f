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
        keep("enableSystemScan", null, "system_scan");
        keep("setReceiveMode", "getReceiveMode", "receive_mode");
        keep("enableScanKeyTrigger", "isScanKeyTriggerEnabled", "key_trigger");
        keep("enableContinueScan", "isContinueScanEnabled", "continue_scan");
        keep("setContinueScanInterval", "getContinueScanInterval", "scan_interval");
        keep("enableSound", "isSoundEnabled", "scan_sound");
        keep("enableVibrator", "isVibratorEnabled", "scan_vibrator");
        keep("setScannerTimeout", "getScannerTimeout", "scan_timeout");
        keep("setScanResultPrefix", "getScanResultPrefix", "scan_prefix");
        keep("setScanResultSuffix", "getScanResultSuffix", "scan_suffix");
        keep("setAdditionalKeyCode", "getAdditionalKeyCode", "keycode");
    }

    // Each setting as the setter sent it
    private final Map<String, Bundle> settings = new HashMap<>();
    private final Bundle parameters = new Bundle();
    private String labelBarcode;
    private String labelSymbology;

    private static void keep(String setter, String getter, String key) {
        SETTERS.put(setter, key);
        if (getter != null) {
            GETTERS.put(getter, key);
        }
    }

    private Bundle setting(String key) {
        Bundle stored = settings.get(key);
        return stored != null ? stored : new Bundle();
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
            settings.put(key, new Bundle(extras));
        } else if ((key = GETTERS.get(method)) != null) {
            result.putAll(setting(key));
        } else if ("getSystemScanState".equals(method)) {
            result.putBoolean("system_scan_state", setting("system_scan").getBoolean("system_scan"));
        } else if ("getScannerState".equals(method)) {
            result.putInt("scanner_state", setting("system_scan").getBoolean("system_scan")
                    ? NorbetoScanner.STATE_IDLE : NorbetoScanner.STATE_OFF);
        } else if ("startScan".equals(method)) {
            if (labelBarcode != null) {
                Intent intent = new Intent(ACTION_SCAN_BROADCAST);
                intent.putExtra("barcode", setting("scan_prefix").getString("scan_prefix", "")
                        + labelBarcode + setting("scan_suffix").getString("scan_suffix", ""));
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
