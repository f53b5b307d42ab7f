/*
 * Sends a named call to a fixed content provider URI and returns its Bundle reply, throwing
 * PDAException when the call fails or yields nothing. On API 17 and up it caches a
 * ContentProviderClient and falls back to ContentResolver.call when none can be acquired; older
 * versions always use the resolver. call and close are synchronized on the instance, so the cached
 * client is not closed while a call is using it.
 */
package cn.norbeto.pda.sdk;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

final class RemoteApiCaller {

    private ContentProviderClient contentProviderClient;
    private static final String API_PROVIDER = "content://cn.norbeto.pdasdk.provider.NorbetoApiProvider";
    private final Uri serverUri = Uri.parse(API_PROVIDER);
    private final ContentResolver contentResolver;

    RemoteApiCaller(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    synchronized Bundle call(String method, String arg, Bundle extras) {
        PDALog.d("Remote Api Call -----");
        Bundle result = null;
        try {
            PDALog.i("Call Method: " + method + "\nCall Args: " + extras.toString());
            // Android 4.2 及以上优先通过 ContentProviderClient 调用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The acquired client is stored in the field, so later calls reuse it until close
                // clears it.
                contentProviderClient = acquireContentProviderClient();
                if (contentProviderClient != null) {
                    result = contentProviderClient.call(method, arg, extras);
                } else {
                    result = contentResolver.call(serverUri, method, arg, extras);
                }
            } else {
                result = contentResolver.call(serverUri, method, arg, extras);
            }
            if (result != null) {
                PDALog.i("Call " + method + " Success\n" + result.toString());
            }
        } catch (Exception e) {
            PDALog.e("call remote api failure!", e);
            // 调用失败时释放缓存的 ContentProviderClient（如服务进程已退出），下次调用重新获取
            close();
            throw new PDAException(e);
        }
        // A null reply also counts as failure, so callers can read the returned Bundle without
        // checking for null.
        if (result == null) {
            PDALog.e("Remote call did not return results!");
            throw new PDAException("Remote call did not return results!");
        }
        return result;
    }

    private ContentProviderClient acquireContentProviderClient() {
        if (contentProviderClient != null) {
            return contentProviderClient;
        }
        return contentResolver.acquireContentProviderClient(serverUri);
    }

   /**
    * Also called from the scanner's release; repeated calls do nothing once the field is null.
    */
   synchronized void close() {
        // ContentProviderClient.close() 仅在 Android 7.0 及以上可用，之前的版本使用 release()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (contentProviderClient != null) {
                contentProviderClient.close();
                contentProviderClient = null;
            }
        } else if (contentProviderClient != null) {
            contentProviderClient.release();
            contentProviderClient = null;
        }
    }
}
