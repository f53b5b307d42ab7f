/*
 * Unchecked, so callers need not declare it; it carries either a message or the underlying cause.
 */
package cn.norbeto.pda.sdk;

/**
 * PDA 远程接口调用失败或未返回结果时抛出。
 */
public class PDAException extends RuntimeException {

    public PDAException(String message) {
        super(message);
    }

    public PDAException(Throwable cause) {
        super(cause);
    }
}
