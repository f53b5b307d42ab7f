package cn.norbeto.pda.sdk;

import java.util.Map;
import java.util.Set;

/**
 * 扫描器管理和控制接口。
 *
 */
public interface NorbetoScanner {

    /**
     * 条码模块初始化完成，开启
     */
    int STATE_ON = 1;
    /**
     * 条码模块已关闭
     */
    int STATE_OFF = 0;
    /**
     * 条码模块忙碌，正在执行扫描动作
     */
    int STATE_BUSY = 3;
    /**
     * 条码模块空闲
     */
    int STATE_IDLE = 2;

    /**
     * 初始化扫码器，使用前调用。
     */
    void init();

    /**
     * 释放扫码资源，不使用时调用。
     */
    void release();

    /**
     * 系统扫描开启/关闭（启用IntentAPI使用系统扫描前必须开启系统扫描）
     *
     * @param enable 是否开启系统扫描
     */
    void enableSystemScan(boolean enable);

    /**
     * 获取系统扫描开关状态。
     *
     * @return 系统扫描状态，true 代表开启系统扫描，false 代表关闭系统扫描。
     */
    boolean getSystemScanState();

    /**
     * 启动一次性扫描，扫描结果会通过 {@link Callback} 通知
     */
    void startScan();

    /**
     * 停止扫描
     */
    void stopScan();

    /**
     * 条码模块状态，开启、关闭、忙碌、空闲
     *
     * @return 模块当前状态
     */
    int getScannerState();

    /**
     * 设置扫描回调
     *
     * @param callback 回调对象
     */
    void setScanCallback(NorbetoScanner.Callback callback);

    /**
     * 设置条码结果接受模式,默认是 {@link ScanReceiveMode#BROADCAST_CALLBACK}
     *
     * @param mode 条码结果接受模式
     * @see #getReceiveMode()
     * @see ScanReceiveMode
     */
    void setReceiveMode(ScanReceiveMode mode);

    /**
     * 获取条码结果接受模式
     *
     * @return 条码结果接受模式
     * @see #setReceiveMode(ScanReceiveMode)
     */
    ScanReceiveMode getReceiveMode();

    /**
     * 设置是否启用扫描按键控制扫描，默认为true,如果关闭了该功能，{@link #setReceiveMode(ScanReceiveMode)}
     * 必须使用 {@link ScanReceiveMode#BROADCAST_CALLBACK} 广播回调模式
     *
     * @param enable true表示启用扫描按键控制扫描
     * @see #isScanKeyTriggerEnabled()
     * @see #setReceiveMode(ScanReceiveMode)
     */
    void enableScanKeyTrigger(boolean enable);

    /**
     * 是否启用扫描按键控制扫描
     *
     * @return 当前扫描按键是否启用
     * @see #enableScanKeyTrigger(boolean)
     */
    boolean isScanKeyTriggerEnabled();

    /**
     * 设置连续扫描开关,默认是开启的
     *
     * @param enable 开启或关闭连续扫描
     */
    void enableContinueScan(boolean enable);

    /**
     * 判断当前连续扫描是否开启
     *
     * @return 连续启用状态
     * @see #enableContinueScan(boolean)
     */
    boolean isContinueScanEnabled();

    /**
     * 设置连续扫描时间间隔
     *
     * @param millis 时间间隔，单位：毫秒
     * @see #getContinueScanInterval()
     */
    void setContinueScanInterval(int millis);

    /**
     * 获取当前连续扫描时间间隔
     *
     * @return 当前连续扫描时间间隔
     * @see #setContinueScanInterval(int)
     */
    int getContinueScanInterval();

    /**
     * 开启或关闭扫描成功提示音
     *
     * @param enable true 开启
     */
    void enableSound(boolean enable);

    /**
     * 查询扫码成功提示音状态
     *
     * @return 开启或关闭
     */
    boolean isSoundEnabled();

    /**
     * 开启或关闭扫码成功震动提示
     *
     * @param enable true 开启
     */
    void enableVibrator(boolean enable);

    /**
     * 查询扫码成功震动提示状态
     *
     * @return 开启或关闭
     */
    boolean isVibratorEnabled();

    /**
     * 在打开扫描头超时的情况下同时获得扫描结果的超时毫秒数
     *
     * @param mills 超时毫秒
     * @see #getScannerTimeout()
     */
    void setScannerTimeout(int mills);

    /**
     * 获取扫描超时时间
     *
     * @return 当前超时时间，单位：毫秒
     * @see #setScannerTimeout(int)
     */
    int getScannerTimeout();

    /**
     * 设置扫码结果前缀，如果设置了结果前缀，扫描结果会拼接在前缀后面
     *
     * @param prefix 扫码结果前缀
     * @see #getScanResultPrefix()
     */
    void setScanResultPrefix(String prefix);

    /**
     * 获取当前扫码结果前缀
     *
     * @return 扫码结果前缀
     * @see #setScanResultPrefix(String)
     */
    String getScanResultPrefix();

    /**
     * 设置扫码结果后缀，如果设置了结果后缀，扫描结果会拼接在后缀前面
     *
     * @param suffix 扫码结果后缀
     * @see #getScanResultSuffix()
     */
    void setScanResultSuffix(String suffix);

    /**
     * 获取当前扫码结果后缀
     *
     * @return 扫码结果后缀
     * @see #setScanResultSuffix(String)
     */
    String getScanResultSuffix();

    /**
     * 设置扫码附加键码，如果设置了附加键码，扫描结果会在最后拼接上附加键码，如果设置了结果后缀，扫描结果会拼接在后缀前面。
     * 如果希望在扫码完附加一个回车键，该接口可以直接使用{@link android.view.KeyEvent} 来设置，事例：
     * <pre>
     *     scanner.setAdditionalKeyCode(KeyEvent.KEYCODE_ENTER);
     * </pre>
     *
     * @param keyCode 附加按键键码
     * @see #getAdditionalKeyCode()
     */
    void setAdditionalKeyCode(int keyCode);

    /**
     * 获取当前附加按键码
     *
     * @return 当前附加按键码
     * @see #setAdditionalKeyCode(int)
     */
    int getAdditionalKeyCode();

    /**
     * 设置扫描参数
     *
     * @param key   参数名
     * @param value 参数值
     * @see #getParameter(String)
     */
    void setParameter(String key, String value);

    /**
     * 获取扫描参数
     *
     * @param key 参数名
     * @return 返回参数，参数不存在返回null
     * @see #setParameter(String, String)
     */
    String getParameter(String key);

    /**
     * 设置多个扫描参数，通过键值对设置多个扫描参数
     *
     * @param parameters 键值对的扫描参数，key为参数名，value为参数值
     * @see #getParameter(Set)
     * @see #setParameter(String, String)
     */
    void setParameter(Map<String, String> parameters);

    /**
     * 批量获取扫描参数值
     *
     * @param keys 需要查询的参数名列表
     * @return 对应的参数值，key为参数名，value为参数值
     * @see #getParameter(String)
     * @see #setParameter(Map)
     */
    Map<String, String> getParameter(Set<String> keys);

    /**
     * 恢复扫描头出厂设置
     */
    void resetScanner();

    /**
     * 获取扫码头型号
     *
     * @return 扫描头型号
     */
    String getScannerModel();

    /**
     * 扫描回调接口。
     */
    interface Callback {
        /**
         * 扫描结果回调接口实现。
         *
         * @param barcode       扫描结果
         * @param symbology     结果编码类型
         */
        void onScanResult(String barcode, Symbology symbology);
    }

}
