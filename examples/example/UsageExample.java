/*
 * Drives four pieces under Robolectric in turn and prints what each returns: the scan client
 * against an in-process API content provider, the scanner service through its binder interface,
 * the meta-state helper, and a generated peer's registration. The client needs create before
 * scanning and destroy after. Each label reaches the observer only once the main looper is idled
 * after startScan. The service part takes its label from a system property and reports through a
 * broadcast; a local receiver records that broadcast into a shared list, which awaitBroadcasts
 * polls while pumping the main looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norbeto.pda.sdk.NorbetoPDAClient;
import cn.norbeto.pdasdk.provider.NorbetoApiProvider;
import device.common.MetaKeyConst;
import device.scanner.DecodeResult;
import device.scanner.IScannerService;
import device.scanner.ScannerService;
import mono.android.device.MaxqManager_PedInputListenerImplementor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses each part as its host does, under Robolectric, and prints what came back.
 * Run with: mvn -q test -Dtest=UsageExample
 */
@RunWith(RobolectricTestRunner.class)
public class UsageExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("== Client SDK ==");
        NorbetoApiProvider api = Robolectric.setupContentProvider(NorbetoApiProvider.class,
                "cn.norbeto.pdasdk.provider.NorbetoApiProvider");
        NorbetoPDAClient client = NorbetoPDAClient.newClient(app);
        client.create();
        // With the "#" prefix set below, each barcode prints with the prefix joined on, for
        // example "#4006381333931", as the client tests show with "<" and ">".
        client.registerScanObserver((barcode, type) ->
                System.out.println("scanned " + barcode + " (" + type + ")"));
        client.setScanResultPrefix("#");
        String[][] labels = {{"4006381333931", "EAN13"}, {"https://example.org", "QR"}};
        for (String[] label : labels) {
            api.placeLabel(label[0], label[1]);
            client.startScan();
            // Idling the main looper delivers the callback that startScan queued; without it
            // nothing prints before the next label replaces this one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        client.destroy();

        System.out.println("== ScannerService ==");
        // Each USERMSG broadcast appends its EXTRA_USERMSG flag in arrival order, so flags.get(0)
        // belongs to the first trigger and flags.get(1) to the second.
        final List<Boolean> flags = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flags.add(intent.getBooleanExtra("EXTRA_USERMSG", false));
            }
        }, new IntentFilter("device.scanner.USERMSG"));
        IScannerService scanner = IScannerService.Stub.asInterface(new ScannerService(app));
        scanner.aDecodeSetResultType(ScannerService.ResultType.DCD_RESULT_USERMSG);
        // The next trigger decodes the label held in this property, and aDecodeGetResult then
        // returns it.
        System.setProperty("pm_decodeapi.label", "ABC-123");
        scanner.aDecodeSetTriggerOn(1);
        awaitBroadcasts(flags, 1);
        DecodeResult result = new DecodeResult();
        scanner.aDecodeGetResult(result);
        System.out.println("USERMSG " + flags.get(0) + ", result " + result);
        // With the property cleared, the next trigger reads nothing but still broadcasts, this
        // time with the flag false.
        System.clearProperty("pm_decodeapi.label");
        scanner.aDecodeSetTriggerOn(1);
        awaitBroadcasts(flags, 2);
        System.out.println("USERMSG with no label " + flags.get(1));

        System.out.println("== MetaKeyConst ==");
        // The tests expect a lone NUM and a lone OTHER each to move down, so this prints
        // 0x00210000 as the result.
        int meta = MetaKeyConst.META_NUM_ON | MetaKeyConst.META_OTHER_ON;
        System.out.printf("resetShiftedMetaState(0x%08X) = 0x%08X%n", meta,
                MetaKeyConst.resetShiftedMetaState(meta));

        System.out.println("== Xamarin peer ==");
        Object peer = new MaxqManager_PedInputListenerImplementor();
        // The peer's construction is expected to record its type name in this map, and the same
        // name then keys the method table.
        String type = mono.android.TypeManager.activated.get(peer);
        System.out.println("activated " + type);
        System.out.print("method table " + mono.android.Runtime.methods.get(type));
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, idling the main looper every round
     * so queued broadcasts are delivered. It returns without error on timeout, leaving fewer than
     * count flags.
     */
    private static void awaitBroadcasts(List<Boolean> flags, int count) throws InterruptedException {
        for (int i = 0; i < 500 && flags.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
