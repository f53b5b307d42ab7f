/*
 * Lists the ways scan results are delivered; ofType turns a received ordinal back into a constant.
 */
package cn.norbeto.pda.sdk;

import android.util.Log;

/**
 * 扫码结果接受模式，默认是广播回调模式
 *
 */
public enum ScanReceiveMode {
    /**
     * 扫码结果通过广播回调
     */
    BROADCAST_CALLBACK,
    /**
     * 扫码结果自动输入到当前焦点输入框
     */
    AUTO_ENTER_IN_FOCUS;

    /**
     * 通过Type取出对应的接收模式，未知的Type返回默认模式
     *
     * @param type 接收模式序号
     * @return 对应的接收模式
     */
    public static ScanReceiveMode ofType(int type) {
        ScanReceiveMode mode;
        // For example 1 gives AUTO_ENTER_IN_FOCUS, while 2 or -1 is logged and mapped to
        // BROADCAST_CALLBACK.
        if (type >= 0 && type < values().length) {
            mode = values()[type];
        } else {
            Log.e("Norbeto SDK", "unknown type: " + type);
            mode = getDefault();
        }
        return mode;
    }

    /**
     * 默认条码结果接收模式
     *
     * @return 默认接收模式
     */
    public static ScanReceiveMode getDefault() {
        return BROADCAST_CALLBACK;
    }
}
