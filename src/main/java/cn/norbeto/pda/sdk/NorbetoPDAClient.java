package cn.norbeto.pda.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PDAClient，管理PDA设备功能的入口，可通过 {@link #newClient(Context)} 创建。
 */
public final class NorbetoPDAClient {

    /**
     * Every public method below forwards to this scanner. A failed provider call or an empty reply
     * reaches callers as PDAException.
     */
    private final NorbetoScanner scanner;
    /**
     * Guarded by its own monitor. Duplicates are rejected by equals, so each observer is notified
     * at most once per result.
     */
    private final List<ScanObserver> observers = new LinkedList<>();
    /**
     * Bound to the main looper so results arriving on other threads still reach observers on the
     * main thread, as ScanObserver promises.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    NorbetoPDAClient(Context context) {
        scanner = new NorbetoRemoteScanner(context);
    }

    /**
     * 创建 NorbetoPDAClient。
     *
     * @param context 上下文
     * @return PDAClient
     */
    public static NorbetoPDAClient newClient(Context context) {
        return new NorbetoPDAClient(context);
    }

    /**
     * 获取 SDK 版本号
     *
     * @return 版本号
     */
    public static String getSDKVersion() {
        return "1.2";
    }

    /**
     * 创建 NorbetoPDAClient，获取 PDAClient 后必须首先调用此方法。
     */
    public void create() {
        PDALog.i("NorbetoPDAClient[" + getSDKVersion() + "] create!");
        // The receiver is registered before the callback is installed. A scan broadcast landing in
        // between is logged and dropped rather than delivered.
        scanner.init();
        // Calling create() again replaces both the receiver and the callback, so results are not
        // delivered twice.
        scanner.setScanCallback(new NorbetoScanner.Callback() {
            @Override
            public void onScanResult(final String barcode, final Symbology symbology) {
                // A receiver registered without a handler runs on the main thread, so broadcasts
                // normally take this direct path instead of being posted.
                if (isRunOnMainThread()) {
                    notifyScanResultChanged(barcode, symbology);
                } else {
                    // Off the main thread, delivery is posted. barcode and symbology are final so
                    // the Runnable can capture them.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyScanResultChanged(barcode, symbology);
                        }
                    });
                }
            }
        });
    }

    /**
     * 销毁KaicomPDAClient，应该在主动退出使用或者应用整体退出前销毁Client，释放已获取的资源。
     * 销毁后需要再次使用必须重新创建。
     */
    public void destroy() {
        // Observers stay registered, but the scanner callback is cleared. No results reach them
        // until create() runs again.
        scanner.release();
    }

    /**
     * 系统扫描开启/关闭（启用IntentAPI使用系统扫描前必须开启系统扫描）
     *
     * @param enable 是否开启系统扫描
     */
    public void enableSystemScan(boolean enable) {
        scanner.enableSystemScan(enable);
    }

    /**
     * 获取系统扫描开关状态。
     * @return 系统扫描状态，true 代表开启系统扫描，false 代表关闭系统扫描。
     */
    public boolean getSystemScanState() {
        return scanner.getSystemScanState();
    }

    /**
     * 条码模块状态，开启、关闭、忙碌、空闲
     *
     * @return 模块当前状态
     */
    public int getScannerState() {
        return scanner.getScannerState();
    }

    /**
     * 启动一次性扫描，扫描结果会通过 {@link ScanObserver} 通知
     */
    public void startScan() {
        scanner.startScan();
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        scanner.stopScan();
    }

    /**
     * Iterates over a copy so an observer may register or unregister from inside onScanResult. The
     * lock is reentrant, so such calls on the same thread do not block.
     */
    private void notifyScanResultChanged(String barcode, Symbology symbology) {
        synchronized (observers) {
            for (ScanObserver observer : new LinkedList<>(observers)) {
                observer.onScanResult(barcode, symbology);
            }
        }
    }

    /**
     * 注册条码结果接受通知者，注册后可收到条码结果。
     *
     * @param observer 通知者
     */
    public void registerScanObserver(ScanObserver observer) {
        synchronized (observers) {
            // An observer equal to one already registered is kept only once.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * 注销通知者，注销后将不再收到扫码结果。
     *
     * @param observer 通知者
     */
    public void unregisterScanObserver(ScanObserver observer) {
        synchronized (observers) {
            // Removing an observer that was never registered does nothing.
            observers.remove(observer);
        }
    }

    /**
     * 设置条码结果接受模式,默认是 {@link ScanReceiveMode#BROADCAST_CALLBACK}
     *
     * @param mode 条码结果接受模式
     * @see #getReceiveMode()
     * @see ScanReceiveMode
     */
    public void setScanReceiveMode(ScanReceiveMode mode) {
        scanner.setReceiveMode(mode);
    }

    /**
     * 获取条码结果接受模式
     *
     * @return 条码结果接受模式
     * @see #setScanReceiveMode(ScanReceiveMode)
     */
    public ScanReceiveMode getReceiveMode() {
        return scanner.getReceiveMode();
    }

    /**
     * 设置是否启用扫描按键控制扫描，默认为true,如果关闭了该功能，{@link #setScanReceiveMode(ScanReceiveMode)}
     * 必须使用 {@link ScanReceiveMode#BROADCAST_CALLBACK} 广播回调模式
     *
     * @param enable true表示启用扫描按键控制扫描
     * @see #isScanKeyTriggerEnabled()
     * @see #setScanReceiveMode(ScanReceiveMode)
     */
    public void enableScanKeyTrigger(boolean enable) {
        scanner.enableScanKeyTrigger(enable);
    }

    /**
     * 是否启用扫描按键控制扫描
     *
     * @return 当前扫描按键是否启用
     * @see #enableScanKeyTrigger(boolean)
     */
    public boolean isScanKeyTriggerEnabled() {
        return scanner.isScanKeyTriggerEnabled();
    }

    /**
     * 设置连续扫描开关,默认是开启的
     *
     * @param enable 开启或关闭连续扫描
     */
    public void enableContinueScan(boolean enable) {
        scanner.enableContinueScan(enable);
    }

    /**
     * 判断当前连续扫描是否开启
     *
     * @return 连续启用状态
     * @see #enableContinueScan(boolean)
     */
    public boolean isContinueScanEnabled() {
        return scanner.isContinueScanEnabled();
    }

    /**
     * 设置连续扫描时间间隔
     *
     * @param millis 时间间隔，单位：毫秒
     * @see #getContinueScanInterval()
     */
    public void setContinueScanInterval(int millis) {
        scanner.setContinueScanInterval(millis);
    }

    /**
     * 获取当前连续扫描时间间隔
     *
     * @return 当前连续扫描时间间隔
     * @see #setContinueScanInterval(int)
     */
    public int getContinueScanInterval() {
        return scanner.getContinueScanInterval();
    }

    /**
     * 开启或关闭扫描成功提示音
     *
     * @param enable true 开启
     */
    public void enableScanSound(boolean enable) {
        scanner.enableSound(enable);
    }

    /**
     * 查询扫码成功提示音状态
     *
     * @return 开启或关闭
     */
    public boolean isScanSoundEnabled() {
        return scanner.isSoundEnabled();
    }

    /**
     * 开启或关闭扫码成功震动提示
     *
     * @param enable true 开启
     */
    public void enableScanVibrator(boolean enable) {
        scanner.enableVibrator(enable);
    }

    /**
     * 查询扫码成功震动提示状态
     *
     * @return 开启或关闭
     */
    public boolean isVibratorEnabled() {
        return scanner.isVibratorEnabled();
    }

    /**
     * 在打开扫描头超时的情况下同时获得扫描结果的超时毫秒数
     *
     * @param mills 超时毫秒
     * @see #getScannerTimeout()
     */
    public void setScannerTimeout(int mills) {
        scanner.setScannerTimeout(mills);
    }

    /**
     * 获取扫描超时时间
     *
     * @return 当前超时时间，单位：毫秒
     * @see #setScannerTimeout(int)
     */
    public int getScannerTimeout() {
        return scanner.getScannerTimeout();
    }

    /**
     * 设置扫码结果前缀，如果设置了结果前缀，扫描结果会拼接在前缀后面
     *
     * @param prefix 扫码结果前缀
     * @see #getScanResultPrefix()
     */
    public void setScanResultPrefix(String prefix) {
        scanner.setScanResultPrefix(prefix);
    }

    /**
     * 获取当前扫码结果前缀
     *
     * @return 扫码结果前缀
     * @see #setScanResultPrefix(String)
     */
    public String getScanResultPrefix() {
        return scanner.getScanResultPrefix();
    }

    /**
     * 设置扫码结果后缀，如果设置了结果后缀，扫描结果会拼接在后缀前面
     *
     * @param suffix 扫码结果后缀
     * @see #getScanResultSuffix()
     */
    public void setScanResultSuffix(String suffix) {
        scanner.setScanResultSuffix(suffix);
    }

    /**
     * 获取当前扫码结果后缀
     *
     * @return 扫码结果后缀
     * @see #setScanResultSuffix(String)
     */
    public String getScanResultSuffix() {
        return scanner.getScanResultSuffix();
    }

    /**
     * 设置扫码附加键码，如果设置了附加键码，扫描结果会在最后拼接上附加键码，如果设置了结果后缀，扫描结果会拼接在后缀前面。
     * 如果希望在扫码完附加一个回车键，该接口可以直接使用{@link android.view.KeyEvent} 来设置，事例：
     * <pre>
     *     client.setAdditionalKeyCode(KeyEvent.KEYCODE_ENTER);
     * </pre>
     *
     * @param keyCode 附加按键键码
     * @see #getAdditionalKeyCode()
     */
    public void setAdditionalKeyCode(int keyCode) {
        scanner.setAdditionalKeyCode(keyCode);
    }

    /**
     * 获取当前附加按键码
     *
     * @return 当前附加按键码
     * @see #setAdditionalKeyCode(int)
     */
    public int getAdditionalKeyCode() {
        return scanner.getAdditionalKeyCode();
    }

    /**
     * 开启或关闭某编码类型，例如：QR码、Code128码、Code39码等
     *
     * @param symbology 编码类型
     * @param enable    是否开启
     * @see #isSymbologyEnabled(Symbology)
     */
    public void enableSymbology(Symbology symbology, boolean enable) {
        // Boolean flags travel as "1"/"0" strings. For example, enabling CODE128 sets
        // sym_code128_enable to "1".
        setScannerParameter(symbology.getEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取当前编码类型是否开启
     *
     * @param symbology 编码类型
     * @return 是否开启
     * @see #enableSymbology(Symbology, boolean)
     */
    public boolean isSymbologyEnabled(Symbology symbology) {
        // Any value other than "1", including null for an unset key, reads as disabled.
        return "1".equals(getScannerParameter(symbology.getEnableCommand()));
    }

    /**
     * 当开启条码码制有校验时开启，如UPCA、EAN8等这类存在校验位的码制，设置当前码制是否开启校验
     *
     * @param symbology 编码类型
     * @param enable    是否开启
     * @see #isSymbologyCheckEnabled(Symbology)
     */
    public void enableSymbologyCheck(Symbology symbology, boolean enable) {
        setScannerParameter(symbology.getCheckEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取当前码制校验是否开启
     *
     * @param symbology 编码类型
     * @return 是否开启
     * @see #enableSymbologyCheck(Symbology, boolean)
     */
    public boolean isSymbologyCheckEnabled(Symbology symbology) {
        return "1".equals(getScannerParameter(symbology.getCheckEnableCommand()));
    }

    /**
     * 当开启条码码制有校验时开启，条码尾部出现校验位时，调用该方法 ，设置条码结果是否上传校验位
     *
     * @param symbology 编码类型
     * @param enable    是否开启
     * @see #isSymbologyCheckTransmitEnabled(Symbology)
     */
    public void enableSymbologyCheckTransmit(Symbology symbology, boolean enable) {
        setScannerParameter(symbology.getCheckTransmitEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取当前码制校验结果上传状态
     *
     * @param symbology 编码类型
     * @see #enableSymbologyCheckTransmit(Symbology, boolean)
     */
    public boolean isSymbologyCheckTransmitEnabled(Symbology symbology) {
        return "1".equals(getScannerParameter(symbology.getCheckTransmitEnableCommand()));
    }

    /**
     * 设置当前码制条码的最大长度
     *
     * @param symbology 码制
     * @param maxLength 最大长度
     * @see #getSymbologyMaxLength(Symbology)
     */
    public void setSymbologyMaxLength(Symbology symbology, int maxLength) {
        // The length is sent as a decimal string with no range check. For example, EAN13 with 48
        // writes "48" under sym_ean13_max.
        setScannerParameter(symbology.getMaxLengthCommand(), String.valueOf(maxLength));
    }

    /**
     * 获取该码制设置的最大长度,没有设置返回-1
     *
     * @param symbology 码制
     * @return 最大长度
     * @see #setSymbologyMaxLength(Symbology, int)
     */
    public int getSymbologyMaxLength(Symbology symbology) {
        String sLen = getScannerParameter(symbology.getMaxLengthCommand());
        // Both an unset key and a non-numeric value yield -1. For example, "20" gives 20 and "abc"
        // gives -1.
        if (sLen != null) {
            try {
                return Integer.parseInt(sLen);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 设置当前码制条码的最小长度
     *
     * @param symbology 码制
     * @param minLength 最小长度
     * @see #getSymbologyMinLength(Symbology)
     */
    public void setSymbologyMinLength(Symbology symbology, int minLength) {
        setScannerParameter(symbology.getMinLengthCommand(), String.valueOf(minLength));
    }

    /**
     * 获取该码制设置的最小长度,没有设置返回-1
     *
     * @param symbology 码制
     * @return 最小长度
     * @see #setSymbologyMinLength(Symbology, int)
     */
    public int getSymbologyMinLength(Symbology symbology) {
        String sLen = getScannerParameter(symbology.getMinLengthCommand());
        // Same fallback as getSymbologyMaxLength: an unset or non-numeric value yields -1.
        if (sLen != null) {
            try {
                return Integer.parseInt(sLen);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 开启或关闭条码起始位与结束位上传
     *
     * @param symbology 码制
     * @param enable    使能状态
     * @see #isSymbologyStartStopTransmitEnabled(Symbology)
     */
    public void enableSymbologyStartStopTransmit(Symbology symbology, boolean enable) {
        setScannerParameter(symbology.getStartStopTransmitEnableCommand(), enable ? "1" : "0");
    }

    /**
     * 获取该码制是否开启起始位与结束位上传
     * @param symbology 码制
     * @return 开启使能状态
     * @see #enableSymbologyStartStopTransmit(Symbology, boolean)
     */
    public boolean isSymbologyStartStopTransmitEnabled(Symbology symbology) {
        return "1".equals(getScannerParameter(symbology.getStartStopTransmitEnableCommand()));
    }

    /**
     * 设置扫描参数
     *
     * @param key   参数名
     * @param value 参数值
     * @see #getScannerParameter(String)
     */
    public void setScannerParameter(String key, String value) {
        // Key and value pass through unchanged. All the symbology helpers above funnel through
        // here.
        scanner.setParameter(key, value);
    }

    /**
     * 获取扫描参数
     *
     * @param key 参数名
     * @return 返回参数，参数不存在返回null
     * @see #setScannerParameter(String, String)
     */
    public String getScannerParameter(String key) {
        return scanner.getParameter(key);
    }

    /**
     * 设置多个扫描参数，通过键值对设置多个扫描参数
     *
     * @param parameters 键值对的扫描参数，key为参数名，value为参数值
     * @see #getParameter(Set)
     * @see #setScannerParameter(String, String)
     */
    public void setParameter(Map<String, String> parameters) {
        scanner.setParameter(parameters);
    }

    /**
     * 批量获取扫描参数值
     *
     * @param keys 需要查询的参数名列表
     * @return 对应的参数值，key为参数名，value为参数值
     * @see #getScannerParameter(String)
     * @see #setParameter(Map)
     */
    public Map<String, String> getParameter(Set<String> keys) {
        // Null when the provider reply carries no parameter bundle. Otherwise the map holds only
        // the keys the provider returned.
        return scanner.getParameter(keys);
    }

    /**
     * 恢复扫描头出厂设置
     */
    public void resetScanner() {
        scanner.resetScanner();
    }

    /**
     * 条码结果观察者
     */
    public interface ScanObserver {
        /**
         * 扫码结果通知接口实现，所有PDA设备的扫码结果在主线程上回调
         *
         * @param barcode 原始条码结果
         * @param type    结果返回的类型
         */
        void onScanResult(String barcode, Symbology type);
    }

    /**
     * Compares looper identity. A thread with no looper gets null here and counts as off the main
     * thread.
     */
    private static boolean isRunOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
