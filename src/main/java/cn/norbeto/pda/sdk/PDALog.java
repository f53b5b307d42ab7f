package cn.norbeto.pda.sdk;

import android.util.Log;

/**
 * PDA SDK 内部日志工具，开发需要调试时可打开该日志。
 */
public final class PDALog {

    private static final String TAG = "--NorbetoPDALog";
    private static final int TRACE_COUNT = 5;
    /**
     * Only gates d(); i() and e() always log.
     */
    private static boolean SHOW_DEBUG = false;

    /**
     * 是否打印输出 {@link #d(String)} 输出的日志，默认是关闭的，如果开发调试，
     * 可在 {@link android.app.Application#onCreate() } 里开启
     *
     @param enable 是否开启调试日志 */
    public static void enableDebug(boolean enable) {
        SHOW_DEBUG = enable;
    }

    /**
     * 打印普通的日志消息
     *
     * @param msg 需要打印的日志
     */
    public static void i(String msg) {
        i(PDALog.TAG, msg);
    }

    /**
     * 打印普通的日志消息
     *
     * @param tag 日志标签
     * @param msg 需要打印的日志
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 打印调试消息和调用栈信息
     *
     * @param msg 需要打印的日志
     */
    public static void d(String msg) {
        if (SHOW_DEBUG) {
            Log.d(PDALog.TAG, msg);
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Skips the three innermost frames and prints at most TRACE_COUNT of the rest. max
            // keeps the index in bounds for shallow stacks.
            int max = stackTrace.length - 3;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < TRACE_COUNT && i < max; i++) {
                StackTraceElement element = stackTrace[i + 3];
                stringBuilder
                        .append("\r\nat Class: ")
                        .append(element.getClassName())
                        .append("#")
                        .append(element.getMethodName())
                        .append(" line: ")
                        .append(element.getLineNumber());
            }
            Log.d(PDALog.TAG, stringBuilder.toString());
        }
    }

    /**
     * 打印错误信息
     *
     * @param msg 需要打印的日志
     */
    public static void e(String msg) {
        Log.e(PDALog.TAG, msg);
    }

    /**
     * 打印错误 Throwable 信息
     *
     * @param msg  需要打印的日志
     * @param tr   错误 Throwable 信息
     */
    public static void e(String msg, Exception tr) {
        Log.e(PDALog.TAG, msg, tr);
    }

}
