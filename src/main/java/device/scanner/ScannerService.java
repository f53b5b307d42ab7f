/*
 * Exposes a barcode-scanner decoder, implemented by a native library, as a Binder service. Most
 * IScannerService methods forward one-to-one to a native Decode* call and log only when DEBUG is
 * set. The constructor reads the module type from a system property, probes and initializes the
 * scanner, and starts a HandlerThread. That thread's handler runs clipboard pasting, scan-wedge
 * enable changes, screen on/off power switching and image-callback delivery one at a time, and
 * every broadcast receiver is registered to run on it. Decode results reach apps through
 * scanResultCallback, which, depending on the configured result type, broadcasts a success flag,
 * types the data as injected key events, or pastes it through the clipboard. The enabled state is
 * mirrored in an ongoing notification whose click broadcast flips it, and on N5600/N5603 modules
 * camera-sync broadcasts disable decoding and later restore the saved state.
 */
package device.scanner;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Most fields are static, so the static helpers scanResultCallback and sendByteArray reach the
 * context, handler, intents and decode result set by whichever constructor ran last; a second
 * instance overwrites them rather than getting its own.
 */
public class ScannerService extends IScannerService.Stub {
	private static final String TAG = "ScannerService";
	private static final boolean DEBUG = false;
	/**
	 * Gates only the two camera state log lines inside CameraSyncReceiver, separately from DEBUG.
	 */
	private static final boolean DEBUG_CAMERA_SYNC = false;

	// CameraSync state values
	private static final int BY_CAMERA = 0;
	/**
	 * A CAMERA_SYNC extra equal to BY_CAMERA, which is also the default when the extra is absent,
	 * disables decoding; any other value, BY_USER included, restores the saved state. BY_CAMERA is
	 * also passed as the isSaved argument, and being 0 it keeps camera-driven changes out of
	 * mSavedDecodeEnable.
	 */
	private static final int BY_USER = 1;

	static {
		// Loads the native library that backs every native Decode* method; class initialization
		// runs this before any instance is built or any static native method is called.
		try {
			System.loadLibrary("pm_decodeapi");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Module type codes. loadModuleType maps the ro.boot.device.scanner property onto five of them
	 * and otherwise leaves DCD_MODULE_TYPE_UNKNOWN, and the constructor and CameraSyncReceiver
	 * compare mScannerType against N5600 and N5603.
	 */
	public static final class ScannerType {
		private ScannerType() {
		}

		public static final int DCD_MODULE_TYPE_UNKNOWN = -1;
		public static final int DCD_MODULE_TYPE_NONE = 0;
		public static final int DCD_MODULE_TYPE_IT4000 = 1;
		public static final int DCD_MODULE_TYPE_IT4100 = 2;
		public static final int DCD_MODULE_TYPE_IT4300 = 3;
		public static final int DCD_MODULE_TYPE_IT5100 = 4;
		public static final int DCD_MODULE_TYPE_IT5300 = 5;
		public static final int DCD_MODULE_TYPE_IS4813 = 6;
		public static final int DCD_MODULE_TYPE_SE955 = 7;
		public static final int DCD_MODULE_TYPE_SE4500 = 8;
		public static final int DCD_MODULE_TYPE_SE655 = 9;
		public static final int DCD_MODULE_TYPE_N4313 = 10;
		public static final int DCD_MODULE_TYPE_N5600 = 11;
		public static final int DCD_MODULE_TYPE_N5603 = 12;
		public static final int DCD_MODULE_TYPE_UE966 = 13;
		public static final int DCD_MODULE_TYPE_SE965 = 14;
		public static final int DCD_MODULE_TYPE_EX25 = 15;
	}

	public static final class ScanMode {
		private ScanMode() {
		}

		public static final int DCD_MODE_SCAN = 0;
		public static final int DCD_MODE_IMAGE = 1;
	}

	public static final class DecodeMode {
		private DecodeMode() {
		}

		public static final int DCD_DECODE_MODE_STANDARD = 0;
		public static final int DCD_DECODE_MODE_QUICK_OMNI = 1;
	}

	public static final class LightMode {
		private LightMode() {
		}
		public static final int DCD_LIGHT_MODE_OFF		= 0x00;
		public static final int DCD_LIGHT_MODE_AIM_ON		= 0x01;
		public static final int DCD_LIGHT_MODE_ILLUM_ON		= 0x02;
		/**
		 * DCD_LIGHT_MODE_ON (0x03) is the bitwise OR of AIM_ON (0x01) and ILLUM_ON (0x02).
		 */
		public static final int DCD_LIGHT_MODE_ON 		= 0x03;
	}

	public static final class Inverse1DMode {
		private Inverse1DMode() {
		}

		public static final int DCD_INVERSE_1D_MODE_REGULAR_ONLY = 0;
		public static final int DCD_INVERSE_1D_MODE_INVERSE_ONLY = 1;
		public static final int DCD_INVERSE_1D_MODE_AUTO_DETECT = 2;
	}

	public static final class LinearSecurityLevel {
		private LinearSecurityLevel() {
		}

		public static final int DCD_LINEAR_SECURITY_LEVEL_1 = 1;
		public static final int DCD_LINEAR_SECURITY_LEVEL_2 = 2;
		public static final int DCD_LINEAR_SECURITY_LEVEL_3 = 3;
		public static final int DCD_LINEAR_SECURITY_LEVEL_4 = 4;
	}

	public static final class PowerSaveMode {
		private PowerSaveMode() {
		}

		public static final int POWER_SAVE_OFF 		= 0x00;
		public static final int POWER_SAVE_SLEEP 	= 0x01;
		public static final int POWER_SAVE_HIBERNATE = 0x02;

	}

	public static final class LastError {
		private LastError() {
		}

		public static final int ERROR_NO_ERROR = 0;
		public static final int ERROR_NOT_SUPPORTED = 1;
		public static final int ERROR_INVALID_PARAMETER = 2;
		public static final int ERROR_CANCELLED = 3;

	}
	public static final class DefinedTemplate {
		private DefinedTemplate() {
		}

		public static final int DCD_OCR_USER_TEMPLATE			 = 0x0001;
		public static final int DCD_OCR_PASSPORT_TEMPLATE		 = 0x0002;
		public static final int DCD_OCR_ISBN_TEMPLATE			 = 0x0003;
		public static final int DCD_OCR_PRICE_FIELD_TEMPLATE	 = 0x0008;
		public static final int DCD_OCR_MICRE13B_TEMPLATE		 = 0x0010;
	}

	public static final class OCRFont {
		private OCRFont() {
		}

		public static final int DCD_OCRFONT_DISABLED  = 0x00;
		public static final int DCD_OCRFONT_A         = 0x01;
		public static final int DCD_OCRFONT_B         = 0x02;
		public static final int DCD_OCRFONT_MONEY     = 0x03;
	}

	/**
	 * Values run consecutively from DCD_SYM_NIL at 0x00 to 0x44; DCD_SYM_LAST, although declared
	 * before DCD_SYM_SWEDENPOST, is 0x45, one above it.
	 */
	public static final class SymbologyID {
		private SymbologyID() {
		}

		public static final int DCD_SYM_NIL = 0x00;
		public static final int DCD_SYM_AIRLINE_2OF5_13_DIGIT = 0x01;
		public static final int DCD_SYM_AIRLINE_2OF5_15_DIGIT = 0x02;
		public static final int DCD_SYM_AZTEC = 0x03;
		public static final int DCD_SYM_AUSTRALIAN_POSTAL = 0x04;		
		public static final int DCD_SYM_BOOKLAND_EAN = 0x05;
		public static final int DCD_SYM_BPO = 0x06;
		public static final int DCD_SYM_CANPOST = 0x07;
		public static final int DCD_SYM_CHINAPOST = 0x08;
		public static final int DCD_SYM_CHINESE_2OF5 = 0x09;
		public static final int DCD_SYM_CODABAR = 0x0A;
		public static final int DCD_SYM_CODABLOCK = 0x0B;
		public static final int DCD_SYM_CODE11 = 0x0C;
		public static final int DCD_SYM_CODE128 = 0x0D;
		public static final int DCD_SYM_CODE16K = 0x0E;
		public static final int DCD_SYM_CODE32 = 0x0F;
		public static final int DCD_SYM_CODE39 = 0x10;
		public static final int DCD_SYM_CODE49 = 0x11;
		public static final int DCD_SYM_CODE93 = 0x12;
		public static final int DCD_SYM_COMPOSITE = 0x13;
		public static final int DCD_SYM_COUPON_CODE = 0x14;	
		public static final int DCD_SYM_DATAMATRIX = 0x15;
		public static final int DCD_SYM_DISCRETE_2OF5 = 0x16;
		public static final int DCD_SYM_DUTCH_POSTAL = 0x17;
		public static final int DCD_SYM_EAN128 = 0x18;
		public static final int DCD_SYM_EAN13 = 0x19;
		public static final int DCD_SYM_EAN8 = 0x1A;
		public static final int DCD_SYM_GS1_DATABAR_14 = 0x1B;
		public static final int DCD_SYM_GS1_DATABAR_EXPANDED = 0x1C;
		public static final int DCD_SYM_GS1_DATABAR_LIMITED = 0x1D;
		public static final int DCD_SYM_HONGKONG_2OF5 = 0x1E;
		public static final int DCD_SYM_IATA_2OF5 = 0x1F;
		public static final int DCD_SYM_IDTAG = 0x20;
		public static final int DCD_SYM_INTERLEAVED_2OF5 = 0x21;
		public static final int DCD_SYM_ISBT128 = 0x22;
		public static final int DCD_SYM_JAPANESE_POSTAL = 0x23;
		public static final int DCD_SYM_KOREAN_POSTAL = 0x24;
		public static final int DCD_SYM_MATRIX_2OF5 = 0x25;
		public static final int DCD_SYM_MAXICODE = 0x26;
		public static final int DCD_SYM_MESA = 0x27;
		public static final int DCD_SYM_MICRO_PDF417 = 0x28;
		public static final int DCD_SYM_MICRO_QR = 0x29;
		public static final int DCD_SYM_MSI = 0x2A;
		public static final int DCD_SYM_NEC_2OF5 = 0x2B;
		public static final int DCD_SYM_OCR = 0x2C; 
		public static final int DCD_SYM_PDF417 = 0x2D;
		public static final int DCD_SYM_PLESSEY = 0x2E;
		public static final int DCD_SYM_POSICODE = 0x2F;
		public static final int DCD_SYM_POST_US4 = 0x30;
		public static final int DCD_SYM_QR = 0x31;
		public static final int DCD_SYM_STRAIGHT_2OF5 = 0x32;
		public static final int DCD_SYM_STANDARD_2OF5 = 0x33;
		public static final int DCD_SYM_TELEPEN = 0x34;
		public static final int DCD_SYM_TLCODE39 = 0x35;
		public static final int DCD_SYM_TRIOPTIC = 0x36;
		public static final int DCD_SYM_UK_POSTAL = 0x37;
		public static final int DCD_SYM_UPCA = 0x38;
		public static final int DCD_SYM_UPCE = 0x39;
		public static final int DCD_SYM_UPCE1 = 0x3A;
		public static final int DCD_SYM_US_PLANET = 0x3B;
		public static final int DCD_SYM_US_POSTNET = 0x3C;
		public static final int DCD_SYM_USPS_4CB = 0x3D;
		public static final int DCD_SYM_RSS = 0x3E;
		public static final int DCD_SYM_LABEL = 0x3F;
		public static final int DCD_SYM_HANXIN = 0x40;
		public static final int DCD_SYM_GRIDMATRIX = 0x41;
		public static final int DCD_SYM_INFO_MAIL = 0x42;
		public static final int DCD_SYM_INTELLIGENT_MAIL = 0x43;
		public static final int DCD_SYM_LAST = 0x45;
		public static final int DCD_SYM_SWEDENPOST = 0x44;		
	}

	public static final class Terminator {
		private Terminator() {
		}

		public static final int DCD_TERMINATOR_NONE = 0x0;
		public static final int DCD_TERMINATOR_CRLF = 0x1;
		public static final int DCD_TERMINATOR_SPACE = 0x2;
		public static final int DCD_TERMINATOR_TAB = 0x3;
		public static final int DCD_TERMINATOR_TAB_LF = 0x4;
		public static final int DCD_TERMINATOR_LF = 0x5;
	}

	public static final class TriggerMode {
		private TriggerMode() {
		}

		public static final int DCD_TRIGGER_MODE_ONESHOT = 0x0;
		public static final int DCD_TRIGGER_MODE_AUTO = 0x1;
		public static final int DCD_TRIGGER_MODE_CONTINUOUS = 0x2;
	}

	public static final class LED {
		private LED() {
		}

		public static final int DISABLE_ALL = 0x0;
		public static final int MIDDLE_ONLY = 0x1;
		public static final int BOTTOM_ONLY = 0x2;
		/**
		 * ENABLE_ALL (0x3) is MIDDLE_ONLY (0x1) OR BOTTOM_ONLY (0x2).
		 */
		public static final int ENABLE_ALL = 0x3;
	}

	/**
	 * These three values pick the delivery path in scanResultCallback: broadcast only the success
	 * flag, type the data as key events, or paste it through the clipboard. detectScanner replaces
	 * USERMSG with COPYPASTE when the default-enable setting is 1.
	 */
	public static final class ResultType {
		private ResultType() {
		}

		public static final int DCD_RESULT_USERMSG = 0x0;
		public static final int DCD_RESULT_KBDMSG = 0x1;
		public static final int DCD_RESULT_COPYPASTE = 0x2;
	}

	/**
	 * Used only by the DEBUG log line in the constructor.
	 */
	private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat(
			"MM-dd-HH:mm:ss", Locale.getDefault());
	/**
	 * One intent object is reused for every USERMSG broadcast; each call overwrites its
	 * EXTRA_USERMSG boolean before sending.
	 */
	private static Intent mUserMsgIntent = new Intent("device.scanner.USERMSG");
	/**
	 * Template for the notification's click broadcast; shootNotification rewrites its
	 * EXTRA_ENABLED_SCANWEDGE each time and adds FLAG_RECEIVER_NO_ABORT when it builds the
	 * notification objects.
	 */
	private static Intent mScanWedgeIntent = new Intent(
			"device.scanner.ENABLED_SCANWEDGE");
	private static Intent mCameraSyncIntent = new Intent(
			"device.scanner.CAMERA_SYNC");
	/**
	 * Held for the whole of onReceive by the screen, camera-sync and scan-wedge receivers, so
	 * those callbacks never interleave.
	 */
	private final Object mLock = new Object();
	/**
	 * Target for the USERMSG broadcast, sent as the current user rather than the service's own
	 * user.
	 */
	private static UserHandle mUser = new UserHandle(UserHandle.USER_CURRENT);
	private static Context mContext;
	private static PowerManager mPM;
	private static PowerManager.WakeLock mWakeLock;
	private static RemoteViews mRV;
	private static NotificationManager mNM;
	private static Notification mNotify;
	private static Handler mHandler;
	private static HandlerThread mThread;
	private static ClipboardManager mCM;
	/**
	 * Single result object refilled by DecodeGetResult in scanResultCallback. The COPYPASTE path
	 * turns it into a String before queuing, so a later refill cannot change what the handler
	 * pastes.
	 */
	private static DecodeResult mDecodeResult = new DecodeResult();
	/**
	 * Sends the Ctrl+V, Enter and KBDMSG key events synchronously, blocking the calling thread
	 * until each is dispatched.
	 */
	private static Instrumentation instrument = new Instrumentation();
	/**
	 * Image callbacks registered through aRegisterDecodeImageCallback; handler message 3
	 * broadcasts each captured image to them.
	 */
	private static RemoteCallbackList<IImageCallback> mImageCallbacks = new RemoteCallbackList<IImageCallback>();
	/**
	 * True after onPause ran for a screen-off. It stops repeated screen-off messages from calling
	 * onPause again until a screen-on clears it.
	 */
	private static boolean mSuspend = false;
	/**
	 * mBuffer and mRandom are created together the first time getByte runs.
	 */
	private static byte[] mBuffer = null;
	private static Random mRandom = null;
	/**
	 * Last enabled state chosen outside camera sync (constructor probe, app call or notification
	 * click); CameraSyncReceiver re-applies it when the camera releases.
	 */
	private static int mSavedDecodeEnable = 0;
	private static int mScannerType = ScannerType.DCD_MODULE_TYPE_UNKNOWN;
	/**
	 * True only while CameraSyncReceiver is applying a change; aDecodeGetDecodeEnable reports 0
	 * during that time.
	 */
	private static boolean mCameraSyncLock = false;
	/**
	 * Holds one whole captured image (1000 * 1024 = 1,024,000 bytes) that aDecodeImageCapture
	 * hands out in caller-sized chunks. mPosition is the next byte to copy and mRemainder the
	 * bytes still owed; 0 or less means a fresh capture is due.
	 */
	private static byte mLargeBuffer[] = new byte [1000 * 1024];
	private static int mPosition = 0;
	private static int mRemainder = 0;

	// Constructor
	public ScannerService(Context context) {
		if (DEBUG)
			Log.d(TAG,
					LOG_DATE_FORMAT.format(new java.util.Date()) + "> init()");
		// mContext and the wake lock are set before detectScanner, whose shootNotification needs
		// mContext. The module type is loaded first so the camera-sync registration below can test
		// it.
		mContext = context;
		mPM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		// Get scanner model
		loadModuleType();

		// Initialize ScannerService
		if (detectScanner()) {
			if (DEBUG)
				Log.v(TAG, "Scanner detection is successful.");
		}

		// Initialize handler
		mThread = new HandlerThread("CLIPBOARD_LABEL");
		// The handler thread must exist before the receivers are registered, because each receiver
		// is given mHandler and so has its onReceive run on this thread instead of the main
		// thread. detectScanner runs before the handler exists and posts no messages.
		mThread.start();
		mHandler = new Handler(mThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 pastes text, 1 applies an enable change, 2 reacts to the screen
				// state, 3 delivers a captured image. All of them and all receiver callbacks run
				// one at a time on this thread.
				switch (msg.what) {
				case 0: { // paste the decoded text through the clipboard
					String text = msg.obj.toString();
					boolean crlf = false;

					if (DEBUG)
						Log.e(TAG, "message -> " + text + "," + text.length());

					// A single trailing newline is removed and replayed as an Enter key after the
					// paste, e.g. "ABC\n" pastes "ABC" and then presses Enter. The length test
					// matters: for "" lastIndexOf gives -1, which equals length - 1, and
					// substring(0, -1) would throw.
					if (text.length() != 0
							&& text.lastIndexOf('\n') == text.length() - 1) {
						text = text.substring(0, text.length() - 1);
						crlf = true;
					}
					if (DEBUG)
						Log.e(TAG, "message2 -> " + text + "," + text.length());

					ClipData clip = ClipData.newPlainText("CLIPBOARD_LABEL",
							text);
					// The clipboard manager is fetched on the first paste and cached in the static
					// field afterwards.
					if (mCM == null) {
						mCM = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
					}
					mCM.setPrimaryClip(clip);

					// Ctrl+V is sent as a down/up pair sharing one down time, so the focused view
					// receives the paste shortcut for the clip just set. sendKeySync returns only
					// after dispatch, which keeps the optional Enter after the paste.
					long now = SystemClock.uptimeMillis();
					instrument.sendKeySync(new KeyEvent(now, now,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0,
							KeyEvent.META_CTRL_MASK));
					instrument.sendKeySync(new KeyEvent(
							SystemClock.uptimeMillis(), now, KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_MASK));

					if (crlf) {
						now = SystemClock.uptimeMillis();
						instrument.sendKeySync(new KeyEvent(now, now,
								KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_ENTER, 0, 0));
						instrument.sendKeySync(new KeyEvent(
								SystemClock.uptimeMillis(), now,
								KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0,
								0));
					}
				}
					break;
				case 1: // change the enabled state of the scan wedge
					if (DEBUG)
						Log.v(TAG, "MESSAGE_CHANGE_ENABLED_SCANWEDGE -> "
								+ msg.arg1 + "," + msg.arg2);
					// arg1 is the requested state and arg2 the save flag. Only when the native
					// call succeeds and arg2 is 1 does arg1 become mSavedDecodeEnable, so
					// camera-sync changes (arg2 0) can be undone later. The notification icon
					// follows every successful change, saved or not.
					if (DecodeSetDecodeEnable(msg.arg1)) {
						if (msg.arg2 == 1) {
							mSavedDecodeEnable = msg.arg1;
						}
						shootNotification(msg.arg1);
					} else {
						Log.e(TAG, "Fail to set enabled decode");
					}
					break;
				case 2: // screen state changed
					if (DEBUG)
						Log.v(TAG, "MESSAGE_SCREEN_STATE");
					// The wake lock is held across the power switch so the device cannot suspend
					// partway through. onResume runs on every screen-on, while onPause runs once
					// per off period because mSuspend blocks repeats.
					if (mPM != null) {
						if (mWakeLock != null) {
							if (DEBUG)
								Log.v(TAG, "mWakeLock.acquire()");
							mWakeLock.acquire();
						}

						if (mPM.isScreenOn()) {
							ScannerService.this.onResume();
							mSuspend = false;
						} else {
							if (!mSuspend) {
								ScannerService.this.onPause();
								mSuspend = true;
							}
						}

						if (mWakeLock != null) {
							if (DEBUG)
								Log.v(TAG, "mWakeLock.release()");
							mWakeLock.release();
						}
					}
					break;

				case 3: { // deliver a captured image to the registered callbacks
					if (DEBUG)
						Log.v(TAG, "MESSAGE_DECODE_IMAGE_CALLBACK");
					// beginBroadcast must be paired with finishBroadcast. A RemoteException from
					// one callback is logged and the remaining callbacks still receive the same
					// image array.
					int count = mImageCallbacks.beginBroadcast();
					for (int i = 0; i < count; i++) {
						try {
							mImageCallbacks.getBroadcastItem(i)
									.onImageTaken((byte[]) msg.obj);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					mImageCallbacks.finishBroadcast();
				}
					break;

				default:
					break;
				}
			}

		};

		// ScanWedge receiver
		IntentFilter intentWedge = new IntentFilter();
		// Receives the notification's click broadcast and any other ENABLED_SCANWEDGE broadcast;
		// ScanWedgeReceiver saves the requested state.
		intentWedge.addAction("device.scanner.ENABLED_SCANWEDGE");
		context.registerReceiver(new ScanWedgeReceiver(), intentWedge, null,
				mHandler);

		// Receiver for screen on/off
		IntentFilter intentScreen = new IntentFilter();
		intentScreen.addAction(Intent.ACTION_SCREEN_ON);
		intentScreen.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on and off share one receiver; the handler reads isScreenOn instead of the
		// action.
		context.registerReceiver(new ScreenReceiver(), intentScreen, null,
				mHandler);

		// Receiver for boot completed
		context.registerReceiver(new BootCompletedReceiver(), new IntentFilter(
				Intent.ACTION_BOOT_COMPLETED), null, mHandler);

		// Receiver for CameraSync
		switch (mScannerType) {
		// Camera-sync handling exists only for N5600 and N5603 modules; other modules never
		// register the receiver.
		case ScannerType.DCD_MODULE_TYPE_N5600:
		case ScannerType.DCD_MODULE_TYPE_N5603:
			IntentFilter intentCameraSync = new IntentFilter();
			intentCameraSync.addAction("device.scanner.CAMERA_SYNC");
			context.registerReceiver(new CameraSyncReceiver(),
					intentCameraSync, null, mHandler);
			if (DEBUG)
				Log.v(TAG, "Ready to receive the CAMERA_STATE.");
			break;
		default:
			break;
		}

		if (DEBUG)
			Log.v(TAG, "Scanner Module = " + mScannerType);
	}

	// Get scanner type
	private void loadModuleType() {
		// An absent property yields "unknown", which, like any string not listed, leaves
		// mScannerType at its initial DCD_MODULE_TYPE_UNKNOWN. Matching is exact and
		// case-sensitive, so "N5600" would not match "n5600".
		String module = SystemProperties.get("ro.boot.device.scanner", "unknown");
		if(module.equals("n4313")) {
			mScannerType = ScannerType.DCD_MODULE_TYPE_N4313;
		} else if(module.equals("se965")) {
			mScannerType = ScannerType.DCD_MODULE_TYPE_SE965;
		} else if(module.equals("ex25")) {
			mScannerType = ScannerType.DCD_MODULE_TYPE_EX25;
		} else if(module.equals("n5603")) {
			mScannerType = ScannerType.DCD_MODULE_TYPE_N5603;
		} else if(module.equals("n5600")) {
			mScannerType = ScannerType.DCD_MODULE_TYPE_N5600;
		}
		if (DEBUG) {
			Log.v(TAG, "Scanner Module : " + module + "=" + mScannerType);
		}
	}

	// Packs RGBA components into one int, red in the lowest byte
	private static int pack8888(int r, int g, int b, int a) {
		// Red lands in bits 0-7 and alpha in bits 24-31; e.g. (0x12, 0x34, 0x56, 255) gives
		// 0xFF563412.
		return r << 0 | g << 8 | b << 16 | a << 24;
	}

	/**
	 * The (byte) cast keeps only the low byte of the packed color, so each of the n bytes is set
	 * to the random red component; green, blue and alpha are drawn but do not reach the buffer.
	 */
	private static void makeColor(byte[] buffer, int n) {
		int color = pack8888(mRandom.nextInt(256), mRandom.nextInt(256),
				mRandom.nextInt(256), 255);
		for (int i = 0; i < n; i++) {
			buffer[i] = (byte) color;
		}
	}

	// Returns a buffer filled with a random color
	private static byte[] getByte() {
		// The same 40000-byte array is refilled and returned on every call, so an array from an
		// earlier call changes when getByte runs again.
		if (mBuffer == null) {
			mRandom = new Random();
			mBuffer = new byte[40000];
		}
		makeColor(mBuffer, 40000);
		return mBuffer;
	}

	// Binding Interface
	@Override
	public void aDecodeAPIInit() throws RemoteException {
		// Like most Binder methods below, this forwards directly to the native method of the same
		// name without the leading "a", adding only DEBUG logging.
		if (DEBUG)
			Log.v(TAG, "aDecodeAPIInit()");
		DecodeAPIInit();
	}

	@Override
	public void aDecodeAPIDeinit() throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeAPIDeinit()");
		DecodeAPIDeinit();
	}

	@Override
	public int aDecodeAPIGetVersion() throws RemoteException {
		int version;
		if (DEBUG)
			Log.v(TAG, "aDecodeAPIGetVersion()");
		version = DecodeAPIGetVersion();
		if (DEBUG)
			Log.v(TAG, "aDecodeAPIGetVersion -> " + version);
		return version;
	}

	@Override
	public int aDecodeGetModuleType() throws RemoteException {
		int type;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetModuleType()");
		type = DecodeGetModuleType();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetModuleType -> " + type);
		return type;
	}

	@Override
	public String aDecodeGetModuleName() throws RemoteException {
		String name;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetModuleName()");
		name = DecodeGetModuleName();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetModuleName -> " + name);
		return name;
	}

	@Override
	public String aDecodeGetModuleVersion() throws RemoteException {
		String version;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetModuleVersion()");
		version = DecodeGetModuleVersion();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetModuleVersion -> " + version);
		return version;
	}

	@Override
	public String aDecodeGetAPIVersion() throws RemoteException {
		String version;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetAPIVersion()");
		version = DecodeGetAPIVersion();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetAPIVersion -> " + version);
		return version;
	}

	@Override
	public String aDecodeGetDriverVersion() throws RemoteException {
		String version;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetDriverVersion()");
		version = DecodeGetDriverVersion();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetDriverVersion -> " + version);
		return version;
	}

	@Override
	public int aDecodeGetSupport2D() throws RemoteException {
		int support2D;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetSupport2D()");
		support2D = DecodeGetSupport2D();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetSupport2D -> " + support2D);
		return support2D;
	}

	@Override
	public void aDecodeOemInit() throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeOemInit()");
		DecodeOemInit();
	}

	@Override
	public void aDecodeSetDefaultAll() throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetDefaultAll()");
		DecodeSetDefaultAll();
	}

	@Override
	public void aDecodeSetDecodeEnable(int isEnabled) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetDecodeEnable(" + isEnabled + ")");
		// Queued to the handler rather than applied here, so this returns before the native state
		// changes. Save flag 1 makes the value the one camera sync restores, and the notification
		// is updated if the native call succeeds.
		changeEnabledScanWedge(isEnabled, 1);
	}

	@Override
	public int aDecodeGetDecodeEnable() throws RemoteException {
		int isEnabled = 0;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetDecodeEnable()");
		// While CameraSyncReceiver is mid-change this reports 0 without asking the native layer.
		if (mCameraSyncLock) {
			isEnabled = 0;
		} else {
			isEnabled = DecodeGetDecodeEnable();
		}
		if (DEBUG)
			Log.v(TAG, "aDecodeGetDecodeEnable -> " + isEnabled);
		return isEnabled;
	}

	@Override
	public void aDecodeSetResultType(int resultType) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetResultType(" + resultType + ")");
		// scanResultCallback reads the type anew through DecodeGetResultType for every result
		// rather than caching it, and detectScanner may rewrite it at startup or after boot.
		DecodeSetResultType(resultType);
	}

	@Override
	public int aDecodeGetResultType() throws RemoteException {
		int resultType = 0;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResultType()");
		resultType = DecodeGetResultType();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResultType -> " + resultType);
		return resultType;
	}

	@Override
	public void aDecodeSetResultSymIdEnable(int enable) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetResultSymIdEnable(" + enable + ")");
		DecodeSetResultSymIdEnable(enable);
	}

	@Override
	public int aDecodeGetResultSymIdEnable() throws RemoteException {
		int enable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResultSymIdEnable()");
		enable = DecodeGetResultSymIdEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResultSymIdEnable -> " + enable);
		return enable;
	}

	@Override
	public void aDecodeSetResultAimIdEnable(int enable) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetResultAimIdEnable(" + enable + ")");
		DecodeSetResultAimIdEnable(enable);
	}

	@Override
	public int aDecodeGetResultAimIdEnable() throws RemoteException {
		int enable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResultAimIdEnable()");
		enable = DecodeGetResultAimIdEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResultAimIdEnable -> " + enable);
		return enable;
	}

	@Override
	public void aDecodeSetGroupSeparator(int symSep) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetGroupSeparator(" + symSep + ")");
		DecodeSetGroupSeparator(symSep);
	}

	@Override
	public int aDecodeGetGroupSeparator() throws RemoteException {
		int symSep;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetGroupSeparator()");
		symSep = DecodeGetGroupSeparator();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetGroupSeparator -> " + symSep);
		return symSep;
	}

	@Override
	public void aDecodeGetResult(DecodeResult decodeResult)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResult(" + decodeResult + ")");
		// The native call fills the caller's DecodeResult in place; nothing is returned.
		DecodeGetResult(decodeResult);
		if (DEBUG)
			Log.v(TAG, "aDecodeGetResult -> " + decodeResult.toString()
					+ ", length : " + decodeResult.decodeBytesValue.length);
	}

	@Override
	public void aDecodeSetPrefixEnable(int enable) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetPrefixEnable(" + enable + ")");
		DecodeSetPrefixEnable(enable);
	}

	@Override
	public int aDecodeGetPrefixEnable() throws RemoteException {
		int enable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPrefixEnable()");
		enable = DecodeGetPrefixEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPrefixEnable -> " + enable);
		return enable;
	}

	@Override
	public void aDecodeSetPrefix(String prefix) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetPrefix(" + prefix + ")");
		// The prefix text is what sendByteArray looks for in typed data to find where backslash
		// escapes apply.
		DecodeSetPrefix(prefix);
	}

	@Override
	public String aDecodeGetPrefix() throws RemoteException {
		String prefix;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPrefix()");
		prefix = DecodeGetPrefix();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPrefix -> " + prefix);
		return prefix;
	}

	@Override
	public void aDecodeSetPostfixEnable(int enable) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetPostfixEnable(" + enable + ")");
		DecodeSetPostfixEnable(enable);
	}

	@Override
	public int aDecodeGetPostfixEnable() throws RemoteException {
		int enable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPostfixEnable()");
		enable = DecodeGetPostfixEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPostfixEnable -> " + enable);
		return enable;
	}

	@Override
	public void aDecodeSetPostfix(String postfix) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetPostfix(" + postfix + ")");
		// The postfix text is matched at its last occurrence in typed data by sendByteArray to
		// mark the second escape range.
		DecodeSetPostfix(postfix);
	}

	@Override
	public String aDecodeGetPostfix() throws RemoteException {
		String postfix;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPostfix()");
		postfix = DecodeGetPostfix();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetPostfix -> " + postfix);
		return postfix;
	}

	@Override
	public void aDecodeSetTerminator(int terminator) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetTerminator(" + terminator + ")");
		DecodeSetTerminator(terminator);
	}

	@Override
	public int aDecodeGetTerminator() throws RemoteException {
		int terminator;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTerminator()");
		terminator = DecodeGetTerminator();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTerminator -> " + terminator);
		return terminator;
	}

	@Override
	public void aDecodeSetTriggerMode(int triggerMode) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetTriggerMode(" + triggerMode + ")");
		DecodeSetTriggerMode(triggerMode);
	}

	@Override
	public int aDecodeGetTriggerMode() throws RemoteException {
		int triggerMode;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerMode()");
		triggerMode = DecodeGetTriggerMode();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerMode -> " + triggerMode);
		return triggerMode;
	}

	@Override
	public void aDecodeSetTriggerInterval(int millisecond)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetTriggerInterval(" + millisecond + ")");
		DecodeSetTriggerInterval(millisecond);
	}

	@Override
	public int aDecodeGetTriggerInterval() throws RemoteException {
		int millisecond;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerInterval()");
		millisecond = DecodeGetTriggerInterval();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerInterval -> " + millisecond);
		return millisecond;
	}

	@Override
	public void aDecodeSetTriggerOn(int triggerOn) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetTriggerOn(" + triggerOn + ")");
		DecodeSetTriggerOn(triggerOn);
	}

	@Override
	public void aDecodeSetTriggerEnable(int isEnabled) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetTriggerEnable(" + isEnabled + ")");
		// onPause and onResume make the same native call with 0 and 1, so a screen off/on cycle
		// leaves the trigger enabled whatever value was set here.
		DecodeSetTriggerEnable(isEnabled);
	}

	@Override
	public int aDecodeGetTriggerEnable() throws RemoteException {
		int isEnabled;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerEnable()");
		isEnabled = DecodeGetTriggerEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerEnable -> " + isEnabled);
		return isEnabled;
	}

	@Override
	public void aDecodeSetTriggerTimeout(int timeout) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetTriggerTimeout(" + timeout + ")");
		DecodeSetTriggerTimeout(timeout);
	}

	@Override
	public int aDecodeGetTriggerTimeout() throws RemoteException {
		int timeout;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerTimeout()");
		timeout = DecodeGetTriggerTimeout();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetTriggerTimeout -> " + timeout);
		return timeout;
	}

	@Override
	public void aDecodeSetLedEnable(int ledEnable) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetLedEnable(" + ledEnable + ")");
		DecodeSetLedEnable(ledEnable);
	}

	@Override
	public int aDecodeGetLedEnable() throws RemoteException {
		int ledEnable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetLedEnable()");
		ledEnable = DecodeGetLedEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetLedEnable -> " + ledEnable);
		return ledEnable;
	}

	@Override
	public void aDecodeSetBeepEnable(int beepEnable) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetBeepEnable(" + beepEnable + ")");
		DecodeSetBeepEnable(beepEnable);
	}

	@Override
	public int aDecodeGetBeepEnable() throws RemoteException {
		int beepEnable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetBeepEnable()");
		beepEnable = DecodeGetBeepEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetBeepEnable -> " + beepEnable);
		return beepEnable;
	}

	@Override
	public void aDecodeSetBeepSuccessFile(String file) throws RemoteException {
		if (DEBUG) {
			Log.v(TAG, "aDecodeSetBeepSuccessFile()");
		}
		DecodeSetBeepSuccessFile(file);
	}

	@Override
	public String aDecodeGetBeepSuccessFile() throws RemoteException {
		String file;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetBeepSuccessFile()");
		file = DecodeGetBeepSuccessFile();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetBeepSuccessFile -> " + file);
		return file;
	}

	@Override
	public void aDecodeSetBeepFailFile(String file) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetBeepFailFile()");
		DecodeSetBeepFailFile(file);
	}

	@Override
	public String aDecodeGetBeepFailFile() throws RemoteException {
		String file;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetBeepFailFile()");
		file = DecodeGetBeepFailFile();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetBeepFailFile -> " + file);
		return file;
	}

	@Override
	public void aDecodeSetVibratorEnable(int vibratorEnable)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetVibratorEnable(" + vibratorEnable + ")");
		DecodeSetVibratorEnable(vibratorEnable);
	}

	@Override
	public int aDecodeGetVibratorEnable() throws RemoteException {
		int vibratorEnable;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetVibratorEnable()");
		vibratorEnable = DecodeGetVibratorEnable();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetVibratorEnable -> " + vibratorEnable);
		return vibratorEnable;
	}

	@Override
	public void aDecodeSetVibratorSuccessInterval(int intervalTime)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetVibratorSuccessInterval(" + intervalTime
					+ ")");
		DecodeSetVibratorSuccessInterval(intervalTime);
	}

	@Override
	public int aDecodeGetVibratorSuccessInterval() throws RemoteException {
		int intervalTime;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetVibratorSuccessInterval()");
		intervalTime = DecodeGetVibratorSuccessInterval();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetVibratorSuccessInterval -> " + intervalTime);
		return intervalTime;
	}

	@Override
	public void aDecodeSetVibratorFailInterval(int intervalTime)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetVibratorFailInterval(" + intervalTime + ")");
		DecodeSetVibratorFailInterval(intervalTime);
	}

	@Override
	public int aDecodeGetVibratorFailInterval() throws RemoteException {
		int intervalTime;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetVibratorFailInterval()");
		intervalTime = DecodeGetVibratorFailInterval();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetVibratorFailInterval -> " + intervalTime);
		return intervalTime;
	}

	@Override
	public void aDecodeSymSetEnable(int symID, int isEnabled)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymSetEnable(" + symID + ", " + isEnabled + ")");
		DecodeSymSetEnable(symID, isEnabled);
	}

	@Override
	public int aDecodeSymGetEnable(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetEnable(" + symID + ")");
		int result = DecodeSymGetEnable(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetEnable -> " + result);
		return result;
	}

	@Override
	public String aDecodeSymGetName(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetName(" + symID + ")");
		String nameStr = DecodeSymGetName(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetName -> " + nameStr);
		return nameStr;
	}

	@Override
	public int aDecodeSymGetMinMaxEnable(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetMinMaxEnable(" + symID + ")");
		int result = DecodeSymGetMinMaxEnable(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetMinMaxEnable -> " + result);
		return result;
	}

	@Override
	public void aDecodeSymSetMin(int symID, int minVal) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymSetMin(" + symID + ", " + minVal + ")");
		DecodeSymSetMin(symID, minVal);
	}

	@Override
	public int aDecodeSymGetMin(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetMin(" + symID + ")");
		int result = DecodeSymGetMin(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetMin -> " + result);
		return result;
	}

	@Override
	public void aDecodeSymSetMax(int symID, int maxVal) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymSetMax(" + symID + ", " + maxVal + ")");
		DecodeSymSetMax(symID, maxVal);
	}

	@Override
	public int aDecodeSymGetMax(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetMax(" + symID + ")");
		int result = DecodeSymGetMax(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetMax -> " + result);
		return result;
	}

	@Override
	public int aDecodeSymGetDefaultMin(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetDefaultMin(" + symID + ")");
		int result = DecodeSymGetDefaultMin(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetDefaultMin -> " + result);
		return result;
	}

	@Override
	public int aDecodeSymGetDefaultMax(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetDefaultMax(" + symID + ")");
		int result = DecodeSymGetDefaultMax(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetDefaultMax -> " + result);
		return result;
	}

	@Override
	public int aDecodeSymGetRangeMin(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetRangeMin(" + symID + ")");
		int result = DecodeSymGetRangeMin(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetRangeMin -> " + result);
		return result;
	}

	@Override
	public int aDecodeSymGetRangeMax(int symID) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetRangeMax(" + symID + ")");
		int result = DecodeSymGetRangeMax(symID);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetRangeMax -> " + result);
		return result;
	}

	@Override
	public void aDecodeSymSetSymId(int symId, char symIdch)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymSetSymId(" + symId + ", " + symIdch + ")");
		DecodeSymSetSymId(symId, symIdch);
	}

	@Override
	public char aDecodeSymGetSymId(int symId) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetSymId(" + symId + ")");
		char result = DecodeSymGetSymId(symId);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetSymId -> " + result);
		return result;
	}

	@Override
	public int aDecodeSymGetLocalPropCount(int symId) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetLocalPropCount(" + symId + ")");
		int result = DecodeSymGetLocalPropCount(symId);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetLocalPropCount -> " + result);
		return result;
	}

	@Override
	public String aDecodeSymGetLocalPropName(int symId, int index)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetLocalPropName(" + symId + ", " + index
					+ ")");
		String nameStr = DecodeSymGetLocalPropName(symId, index);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetLocalPropName -> " + nameStr);
		return nameStr;
	}

	@Override
	public void aDecodeSymSetLocalPropEnable(int symId, int index, int enable)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymSetLocalPropEnable(" +
					symId + ", " + index + ", " + enable + ")");
		DecodeSymSetLocalPropEnable(symId, index, enable);
	}

	@Override
	public int aDecodeSymGetLocalPropEnable(int symId, int index)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetLocalPropEnable(" + symId + ", " + index
					+ ")");
		int enable = DecodeSymGetLocalPropEnable(symId, index);
		if (DEBUG)
			Log.v(TAG, "aDecodeSymGetLocalPropEnable -> " + enable);
		return enable;
	}

	@Override
	public void aDecodeSetClockMode24Mhz(int enableClockMode)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetClockMode24Mhz(" + enableClockMode + ")");
		DecodeSetClockMode24Mhz(enableClockMode);
	}

	@Override
	public int aDecodeGetClockMode24Mhz() throws RemoteException {
		int enableClockMode;
		if (DEBUG)
			Log.v(TAG, "aDecodeGetClockMode24Mhz()");
		enableClockMode = DecodeGetClockMode24Mhz();
		if (DEBUG)
			Log.v(TAG, "aDecodeGetClockMode24Mhz -> " + enableClockMode);
		return enableClockMode;
	}

	@Override
	public void aDecodeSetExposureSettings(ExposureSettings exposureSetting)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeSetExposureSettings()");
		// The caller's ExposureSettings is handed to the native layer as is;
		// aDecodeGetExposureSettings fills a caller-supplied object in place the same way.
		DecodeSetExposureSettings(exposureSetting);
	}

	@Override
	public void aDecodeGetExposureSettings(ExposureSettings exposureSetting)
			throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeGetExposureSettings()");
		DecodeGetExposureSettings(exposureSetting);
		if (DEBUG)
			Log.v(TAG,
					"aDecodeGetExposureSettings -> "
							+ exposureSetting.toString());
	}
	@Override
	public void aDecodeSetOCRTemplates(OCRProperty OCRTemplates) throws RemoteException{
		if (DEBUG)
			Log.v(TAG, "aDecodeSetOCRTemplates()");
		// OCRProperty objects pass through unchanged in both directions; the getter fills the
		// caller's object.
		DecodeSetOCRTemplates(OCRTemplates);
	}

	@Override
	public void aDecodeGetOCRTemplates(OCRProperty OCRTemplates) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aDecodeGetOCRTemplates()");
		DecodeGetOCRTemplates(OCRTemplates);
		if (DEBUG)
			Log.v(TAG, "aDecodeGetOCRTemplates -> " + OCRTemplates.toString());
	}

	@Override
	public void aDecodeImageStreamInit() throws RemoteException {
		// The image-stream methods log on every call regardless of DEBUG.
		Log.d(TAG, "[SCANNERSERVICE]aDecodeImageStreamInit()");
		DecodeImageStreamInit();
	}

	@Override
	public void aDecodeImageStreamStart() throws RemoteException {
		Log.d(TAG,"[SCANNERSERVICE]aDecodeImageStreamStart()");
		DecodeImageStreamStart();
	}

	@Override
	public int aDecodeImageStreamRead(byte[] lowImageData) throws RemoteException {
		Log.d(TAG,"[SCANNERSERVICE]aDecodeImageStreamRead()");
		// The native call fills the caller's array and its int result is returned unchanged.
		return DecodeImageStreamRead(lowImageData);
	}

	@Override
	public void aDecodeImageStreamStop() throws RemoteException {
		Log.d(TAG,"[SCANNERSERVICE]aDecodeImageStreamStop()");
		DecodeImageStreamStop();
	}

	@Override
	public int aDecodeImageStreamGetWidth() throws RemoteException {
		return DecodeImageStreamGetWidth();
	}

	@Override
	public int aDecodeImageStreamGetHeight() throws RemoteException {
		return DecodeImageStreamGetHeight();
	}

	@Override
	public int aDecodeImageCapture(byte[] lowCaptureData) throws RemoteException {
		int partialImageSize = 0;
		
		Log.d(TAG,"[SCANNERSERVICE]aDecodeImageCapture()");
		// An empty caller buffer is rejected with 0 before any capture, so it neither starts nor
		// advances a transfer.
		if(lowCaptureData.length <= 0) {
			Log.e(TAG,"Invalid buffer size");
			return partialImageSize;
		}

		// A new image is captured only when nothing is owed from the previous one; position and
		// remainder are reset and the whole buffer zeroed before the native call fills it.
		if(mRemainder <= 0){
			mPosition = 0;
			mRemainder = 0;
			Arrays.fill(mLargeBuffer, (byte)0);

			mRemainder = DecodeImageCapture(mLargeBuffer);
			// A copy trimmed to the captured length is queued for the image callbacks, so they get
			// the whole image once per capture while the caller receives it in pieces.
			mHandler.obtainMessage(3,
					Arrays.copyOf(mLargeBuffer, mRemainder)).sendToTarget();

			Log.d(TAG, "Total image capture size : " + mRemainder);
		}
		
		// Each chunk is the smaller of the bytes owed and the caller's buffer size.
		if(mRemainder > lowCaptureData.length) {
			partialImageSize = lowCaptureData.length;
		}
		else {
			partialImageSize = mRemainder;
		}

		Log.d(TAG, "Partial position : " + mPosition);
		Log.d(TAG, "Partial size : " + partialImageSize);

		System.arraycopy(mLargeBuffer, mPosition, lowCaptureData, 0, partialImageSize);

		mPosition += partialImageSize;
		// mRemainder drops by the caller's buffer length, not by the bytes copied, and a negative
		// result resets the transfer. E.g. a 2500-byte image read with a 1000-byte buffer gives
		// chunks of 1000, 1000 and 500 (remainders 1500, 500, then -500 reset to 0), and the
		// fourth call captures a new image. A 3000-byte image leaves exactly 0 after the third
		// chunk, which also triggers a fresh capture next time.
		mRemainder -= lowCaptureData.length;
		Log.d(TAG, "Remainder : " + mRemainder);
		
		if(mRemainder < 0) {
			mPosition = 0;
			mRemainder = 0;
		}
		
		return partialImageSize;
	}

	@Override
	public int aDecodeImageCaptureGetWidth() throws RemoteException {
		return DecodeImageCaptureGetWidth();
	}

	@Override
	public int aDecodeImageCaptureGetHeight() throws RemoteException {
		return DecodeImageCaptureGetHeight();
	}

	@Override
	public boolean aRegisterDecodeImageCallback(IImageCallback cb) throws RemoteException {
		if (DEBUG)
			Log.v(TAG, "aRegisterDecodeImageCallback()");

		boolean ret = false;
		// A null callback is refused with false; otherwise the result is whatever
		// RemoteCallbackList.register reports.
		if (cb != null)
			ret = mImageCallbacks.register(cb);

		if (DEBUG)
			Log.v(TAG, "mImageCallbacks.register() return : " + ret);

		return ret;
	}

	@Override
	public boolean aUnregisterDecodeImageCallback(IImageCallback cb) throws RemoteException{
		if (DEBUG)
			Log.v(TAG, "aUnregisterDecodeImageCallback()");

		boolean ret = false;
		// A null callback returns false; otherwise unregister reports whether the callback was
		// registered.
		if (cb != null)
			ret = mImageCallbacks.unregister(cb);

		if (DEBUG)
			Log.v(TAG, "mImageCallbacks.unregister() return : " + ret);

		return ret;
	}

	@Override
	public void aDecodeSetScanImageMode(int scanMode) throws RemoteException{
		DecodeSetScanImageMode(scanMode);
	}

	@Override
	public int aDecodeGetScanImageMode() throws RemoteException {
		return DecodeGetScanImageMode();
	}

	@Override
	public void aDecodeSetCenterWindowEnable(int enable) throws RemoteException{
		DecodeSetCenterWindowEnable(enable);
	}

	@Override
	public int aDecodeGetCenterWindowEnable() throws RemoteException {
		return DecodeGetCenterWindowEnable();
	}

	@Override
	public void aDecodeSetDecodeMode(int mode) throws RemoteException{
		DecodeSetDecodeMode(mode);
	}

	@Override
	public int aDecodeGetDecodeMode() throws RemoteException {
		return DecodeGetDecodeMode();
	}

	@Override
	public void aDecodeSetDecodeDelay(int delayMs) throws RemoteException{
		DecodeSetDecodeDelay(delayMs);
	}

	@Override
	public int aDecodeGetDecodeDelay() throws RemoteException {
		return DecodeGetDecodeDelay();
	}

	@Override
	public void aDecodeImageSetLightMode(int lightMode) throws RemoteException{
		DecodeImageSetLightMode(lightMode);
	}

	@Override
	public int aDecodeImageGetLightMode() throws RemoteException {
		return DecodeImageGetLightMode();
	}

	@Override
	public void aDecodeSetAimOn(int aim) throws RemoteException{
		DecodeSetAimOn(aim);
	}

	@Override
	public int aDecodeGetAimOn() throws RemoteException {
		return DecodeGetAimOn();
	}

	@Override
	public void aDecodeSetIllumOn(int illum) throws RemoteException{
		DecodeSetIllumOn(illum);
	}

	@Override
	public int aDecodeGetIllumOn() throws RemoteException {
		return DecodeGetIllumOn();
	}

	@Override
	public void aDecodeGetEngineConfig(EngineConfig engineConfig) throws RemoteException {
		DecodeGetEngineConfig(engineConfig);
	}

	@Override
	public void aDecodeSetInverse1DMode(int inverseMode) throws RemoteException {
		DecodeSetInverse1DMode(inverseMode);
	}

	@Override
	public int aDecodeGetInverse1DMode() throws RemoteException {
		return DecodeGetInverse1DMode();
	}

	@Override
	public void aDecodeSetLinearSecurityLevel(int linearSecurityLevel) throws RemoteException{
		DecodeSetLinearSecurityLevel(linearSecurityLevel);
	}

	@Override
	public int aDecodeGetLinearSecurityLevel() throws RemoteException {
		return DecodeGetLinearSecurityLevel();
	}

	@Override
	public void aDecodeSetBidirectionalMode(int bidirectionalMode) throws RemoteException{
		DecodeSetBidirectionalMode(bidirectionalMode);
	}

	@Override
	public int aDecodeGetBidirectionalMode() throws RemoteException{
		return DecodeGetBidirectionalMode();
	}

	@Override
	public void aDecodeSetPowerSaveMode(int powerSaveMode) throws RemoteException{
		DecodeSetPowerSaveMode(powerSaveMode);
	}

	@Override
	public int aDecodeGetPowerSaveMode() throws RemoteException{
		return DecodeGetPowerSaveMode();
	}

	@Override
	public void aDecodeSetPowerSaveTimeOut(int powerSaveTimeOut) throws RemoteException{
		DecodeSetPowerSaveTimeOut(powerSaveTimeOut);
	}

	@Override
	public int aDecodeGetPowerSaveTimeOut() throws RemoteException{
		return DecodeGetPowerSaveTimeOut();
	}

	@Override
	public void aDecodeSymSetRedundancy(int symID, int enable) throws RemoteException{
		DecodeSymSetRedundancy(symID, enable);
	}

	@Override
	public int aDecodeSymGetRedundancy(int symID) throws RemoteException{
		return DecodeSymGetRedundancy(symID);
	}

	@Override
	public void aDecodeSetImagerPower(int power) throws RemoteException{
		DecodeSetImagerPower(power);
	}

	@Override
	public int aDecodeGetImagerPower() throws RemoteException{
		return DecodeGetImagerPower();
	}

	@Override
	public void aDecodeSetMultipleConfirm(int confirmEnable) throws RemoteException {
		DecodeSetMultipleConfirm(confirmEnable);
	}

	@Override
	public int aDecodeGetMultipleConfirm() throws RemoteException {
		return DecodeGetMultipleConfirm();
	}

	@Override
	public void aDecodeSetScanAngle(int scanAngle) throws RemoteException {
		DecodeSetScanAngle(scanAngle);
	}

	@Override
	public int aDecodeGetScanAngle() throws RemoteException {
		return DecodeGetScanAngle();
	}

	@Override
	public void aDecodeSetAdaptiveScanningMode(int adaptiveScanning) throws RemoteException {
		DecodeSetAdaptiveScanningMode(adaptiveScanning);
	}

	@Override
	public int aDecodeGetAdaptiveScanningMode() throws RemoteException {
		return DecodeGetAdaptiveScanningMode();
	}

	@Override
	public void aDecodeSetAimerEnable(int enable) throws RemoteException {
		DecodeSetAimerEnable(enable);
	}

	@Override
	public int aDecodeGetAimerEnable() throws RemoteException {
		return DecodeGetAimerEnable();
	}

	@Override
	public void aDecodeSetAimerTimeOut(int timeout) {
		DecodeSetAimerTimeOut(timeout);
	}

	@Override
	public int aDecodeGetAimerTimeOut() {
		return DecodeGetAimerTimeOut();
	}

	@Override
	public void aDecodeSetSameReadDataValidation(int level) {
		DecodeSetSameReadDataValidation(level);
	}

	@Override
	public int aDecodeGetSameReadDataValidation() {
		return DecodeGetSameReadDataValidation();
	}

	@Override
	public void aDecodeSetCenterWindowTolerance(int level) {
		DecodeSetCenterWindowTolerance(level);
	}

	@Override
	public int aDecodeGetCenterWindowTolerance() {
		return DecodeGetCenterWindowTolerance();
	}

	@Override
	public void aDecodeSetDefaultEnable(int defaultEnable) throws RemoteException {
		// detectScanner picks its branch from DecodeGetDefaultEnable, so this setting matters at
		// the next probe in the constructor or after boot.
		DecodeSetDefaultEnable(defaultEnable);
	}

	@Override
	public int aDecodeGetDefaultEnable() throws RemoteException {
		return DecodeGetDefaultEnable();
	}

	@Override
	public void aDecodeSwitchPower(int isSuspend) throws RemoteException {
		// The native int result is dropped. onPause passes 1 and onResume passes 0, matching the
		// isSuspend name.
		DecodeSwitchPower(isSuspend);
	}

	@Override
	public int aDecodeGetLastError() throws RemoteException {
		return DecodeGetLastError();
	}

	/**
	 * Powers the module up before re-enabling the trigger, the reverse of onPause, so the trigger
	 * is turned on only after power is back. Runs on the handler thread for every screen-on
	 * message.
	 */
	private void onResume() {
		Log.d(TAG, "[SCANNERSERVICE]onResume(+++)");
		DecodeSwitchPower(0);
		DecodeSetTriggerEnable(1);
		Log.d(TAG, "[SCANNERSERVICE]onResume(---)");
	}

	/**
	 * Waits 300 ms on the handler thread, which holds back any other queued messages, then
	 * disables the trigger before suspending power. An interrupt only shortens the wait.
	 */
	private void onPause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}

		Log.d(TAG, "[SCANNERSERVICE]onPause(+++)");

		DecodeSetTriggerEnable(0);
		DecodeSwitchPower(1);
		Log.d(TAG, "[SCANNERSERVICE]onPause(---)");
	}

	private boolean detectScanner() {
		// A failed native probe returns false without touching decode settings or the
		// notification. This runs from the constructor and again from BootCompletedReceiver.
		if (!DetectScanner()) {
			Log.e(TAG, "Failed to detect scanner!!!");
			return false;
		} else {
			int decoderDefaultEnable = DecodeGetDefaultEnable();

			// With default enable 1, decoding is switched on and stays on; a USERMSG result type
			// is replaced by COPYPASTE and any other type is written back unchanged.
			if (decoderDefaultEnable == 1) {
				DecodeSetDecodeEnable(1);
				DecodeOemInit();

				int resultType = DecodeGetResultType();
				if (resultType == ResultType.DCD_RESULT_USERMSG)
					DecodeSetResultType(ResultType.DCD_RESULT_COPYPASTE);
				else {
					DecodeSetResultType(resultType);
				}
			} else {
				// Otherwise the decoder is enabled just long enough for DecodeOemInit, held for 1
				// s, then disabled again, so it ends up off.
				DecodeSetDecodeEnable(1);
				DecodeOemInit();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				DecodeSetDecodeEnable(0);
			}

			// The state read back from the decoder, not the value requested, becomes the saved
			// state and the notification icon.
			mSavedDecodeEnable = DecodeGetDecodeEnable();
			shootNotification(mSavedDecodeEnable);
			return true;
		}
	}

	private void shootNotification(int enabledDecode) {
		int resId;
		// -1 tears down: it cancels the notification and drops the cached manager, views and
		// Notification so the next call rebuilds them. Any other value shows or refreshes the
		// notification.
		if (enabledDecode == -1) {
			if (mNM != null) {
				mNM.cancel(27155275);
			}
			mNM = null;
			mRV = null;
			mNotify = null;
		} else {
			// The manager, RemoteViews and Notification are built together and reused; if any one
			// is null all three are rebuilt. The flags make the notification ongoing and not
			// clearable by the user.
			if ((mNM == null) || (mRV == null) || (mNotify == null)) {
				mNM = ((NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE));
				mRV = new RemoteViews(mContext.getPackageName(),
						17367183);

				mNotify = new Notification();
				mNotify.tickerText = mContext
						.getString(17040719);
				mNotify.flags = Notification.FLAG_ONGOING_EVENT
						| Notification.FLAG_NO_CLEAR;
				mNotify.priority = Notification.PRIORITY_MAX;
				mNotify.contentView = mRV;

				mRV.setTextViewText(16909100, mContext
						.getString(17040720));
				mRV.setTextViewText(16909101, mContext
						.getString(17040721));

				mScanWedgeIntent.addFlags(Intent.FLAG_RECEIVER_NO_ABORT);
			}

			// 0 selects one icon and every other value, not only 1, selects the other.
			if (enabledDecode == 0)
				resId = 17302813;
			else {
				resId = 17302817;
			}

			mNotify.icon = resId;
			mRV.setImageViewResource(16909099, resId);
			// Tapping the notification toggles the current state
			mScanWedgeIntent
					.putExtra(
							"EXTRA_ENABLED_SCANWEDGE",
							enabledDecode == 0 ? 1 : 0);
			// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extra is
			// replaced on each call, so a click always carries the opposite of the state just
			// shown: 0 sends 1 and any other value sends 0.
			PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
					mScanWedgeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRV.setOnClickPendingIntent(16909099, pIntent);

			// The fixed id makes each call replace the earlier notification rather than add
			// another.
			mNM.notify(27155275, mNotify);
			Log.d(TAG,
					"*****shootNotification("
							+ (enabledDecode == 0 ? "Disabled" : "Enabled")
							+ ")");
		}
	}

	/**
	 * Posts message 1 with the state in arg1 and the save flag in arg2. It returns at once; the
	 * native change happens later on the handler thread, in queue order with the other messages.
	 */
	private void changeEnabledScanWedge(int enable, int isSaved) {
		Message m = mHandler.obtainMessage();
		m.what = 1;
		m.arg1 = enable;
		m.arg2 = isSaved;
		mHandler.sendMessage(m);
	}

	/**
	 * Forward linear scan from start; returns -1 when start is at or past the end or the byte does
	 * not occur.
	 */
	private static int indexOf(byte[] data, byte b, int start) {
		for (int i = start; i < data.length; i++) {
			if (data[i] == b)
				return i;
		}
		return -1;
	}

	private static int indexOf(byte[] data, byte[] subData) {
		int subStart = 0;
		int subLength = subData.length;
		int dataCount = data.length;

		// First-occurrence search: find the next copy of the first pattern byte, compare the rest,
		// and on a mismatch restart one byte later. E.g. data "AB12AB34" and subData "AB3": the A
		// at 0 fails at '1', the A at 4 matches, result 4.
		if (subLength > 0) {
			if (subLength > dataCount) {
				return -1;
			} else {
				byte firstByte = subData[0];

				while (true) {
					int index = indexOf(data, firstByte, subStart);
					if (index == -1)
						return -1;
					// A candidate too close to the end cannot hold the whole pattern and every
					// later one is closer still, so the search stops with -1; this also keeps
					// data[++i] within bounds.
					if (index + subLength > dataCount)
						return -1;

					int i = index;
					int j = 0;
					while (++j < subLength) {
						if (data[++i] != subData[j]) {
							break;
						}
					}
					if (j == subLength)
						return index;
					subStart = index + 1;
				}
			}
		} else {
			// An empty pattern yields 0 for any data, empty data included.
			return subStart < dataCount ? subStart : dataCount;
		}
	}

	/**
	 * Backward scan. A start past the end is clamped to the last index; a negative start, or empty
	 * data (which clamps to -1), returns -1.
	 */
	private static int lastIndexOf(byte[] data, byte b, int start) {
		int dataLength = data.length;

		if (start >= 0) {
			if (start >= dataLength) {
				start = dataLength - 1;
			}
			while (start >= 0) {
				if (data[start] == b) {
					return start;
				}
				start--;
			}
		}
		return -1;
	}

	private static int lastIndexOf(byte[] data, byte[] subdata) {
		int dataOffset = data.length;
		int subLength = subdata.length;
		int dataCount = data.length;

		// dataOffset starts at data.length, so only the length comparison can fail here.
		if ((subLength > dataCount) || (dataOffset < 0))
			return -1;

		if (subLength > 0) {
			// The start is pulled back to the last position where the whole pattern fits, so the
			// forward compare cannot overrun. E.g. data "X12X12" and subdata "X1": offset 6
			// becomes 4, the X at 3 matches, result 3.
			if (dataOffset > dataCount - subLength) {
				dataOffset = dataCount - subLength;
			}
			byte byteFirst = subdata[0];
			while (true) {
				int index = lastIndexOf(data, byteFirst, dataOffset);
				if (index == -1) {
					break;
				}
				int i = index;
				int j = 0;
				while (++j < subLength) {
					if (data[++i] != subdata[j]) {
						break;
					}
				}
				if (j == subLength) {
					return index;
				}
				// After a mismatch the backward search resumes just before the failed candidate;
				// running out of candidates ends with -1.
				dataOffset = index - 1;
			}
		} else {
			// An empty pattern returns data.length, which in sendByteArray makes an empty postfix
			// range.
			return dataOffset < dataCount ? dataOffset : dataCount;
		}
		return -1;
	}

	private static void sendKeyEvents(KeyEvent[] events) {
		// Null or empty input sends nothing; this is also how unmapped characters and unknown
		// escapes end up typing nothing.
		if ((events == null) || (events.length <= 0))
			return;

		for (int i = 0; i < events.length; i++) {
			if (events[i] == null)
				continue;

			// Each event is restamped with the current uptime plus its index so down/up pairs keep
			// increasing times, and WAIT_FOR_RESULT makes each injection finish before the next
			// starts.
			InputManager.getInstance().injectInputEvent(
					KeyEvent.changeTimeRepeat(events[i],
							SystemClock.uptimeMillis() + i, 0),
					InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_RESULT);
		}
	}

	// Types the data as key events. Inside the prefix and the postfix a
	// backslash starts an escape sequence that is translated to a key code.
	private static void sendByteArray(byte[] data) {
		if (null == data) {
			return;
		}

		// -1 bounds mean no range, because the range test below requires a start of at least 0.
		int firstPrefixIndex = -1;
		int lastPrefixIndex = -1;
		int firstPostfixIndex = -1;
		int lastPostfixIndex = -1;

		// The prefix range is [first, first + length) around the first occurrence of the current
		// prefix text; if it is not found the start is -1 and the range is ignored. E.g. prefix
		// "\n" (backslash, n) in data "\nABC" gives [0, 2).
		if (DecodeGetPrefixEnable() >= 1) {
			byte[] prefixData = DecodeGetPrefix().getBytes();
			firstPrefixIndex = indexOf(data, prefixData);
			lastPrefixIndex = firstPrefixIndex + prefixData.length;
			Log.d(TAG, "prefixStartIndex=" + firstPrefixIndex
					+ ", prefixEndIndex=" + lastPrefixIndex);
		}

		// The postfix range uses the last occurrence, so postfix text that also appears earlier in
		// the data gets escape handling only at its final position.
		if (DecodeGetPostfixEnable() >= 1) {
			byte[] postfixData = DecodeGetPostfix().getBytes();
			firstPostfixIndex = lastIndexOf(data, postfixData);
			lastPostfixIndex = firstPostfixIndex + postfixData.length;
			Log.d(TAG, "postfixStartIndex=" + firstPostfixIndex
					+ ", postfixEndIndex=" + lastPostfixIndex);
		}

		// Characters are turned into key events through the virtual keyboard map; getEvents
		// returns null for a character it cannot produce, and then that byte sends nothing.
		KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

		for (int i = 0; i < data.length; i++) {
			// Only bytes inside a prefix or postfix range get escape handling; everywhere else a
			// backslash is typed as an ordinary character.
			if (((firstPrefixIndex >= 0) && (firstPrefixIndex <= i) && (i < lastPrefixIndex))
					|| ((firstPostfixIndex >= 0)
							&& (firstPostfixIndex <= i) && (i < lastPostfixIndex))) {

				if (data[i] != '\\') {
					char[] chars = new char[1];
					chars[0] = (char) data[i];
					KeyEvent[] events = kcm.getEvents(chars);
					sendKeyEvents(events);
				} else {
					// A backslash opens an escape only when the next byte is still inside a range;
					// a backslash at the very end of a range is skipped and types nothing.
					if (((firstPrefixIndex <= i + 1) && (i + 1 < lastPrefixIndex))
							|| ((firstPostfixIndex <= i + 1) && (i + 1 < lastPostfixIndex))) {
						i++;
					} else {
						continue;
					}
					// A doubled backslash falls to the else branch and types one backslash. An
					// escape letter with no case below is consumed and sends nothing, since its
					// null array makes sendKeyEvents return.
					if (data[i] != '\\') {
						KeyEvent[] eventPrefixes = new KeyEvent[2];
						switch (data[i]) {
						case 'n': // \n: Enter
							eventPrefixes[0] = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_ENTER);
							eventPrefixes[1] = new KeyEvent(KeyEvent.ACTION_UP,
									KeyEvent.KEYCODE_ENTER);
							break;
						case 't': // \t: Horizontal Tab (TAB)
							eventPrefixes[0] = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_TAB);
							eventPrefixes[1] = new KeyEvent(KeyEvent.ACTION_UP,
									KeyEvent.KEYCODE_TAB);
							break;
						case 'x': // \x: decimal key code
						case 'h': { // \h: hexadecimal key code
							// Digits are read while they stay inside a range and are valid for the
							// radix; e.g. "\h1F" gives 0x1F = 31 and "\x42" gives 42, each sent as
							// one down/up pair with that key code. With no digits, as in "\xA", v
							// stays 0 and the A is typed on the next pass.
							int radix = data[i] == 'x' ? 10 : 16;
							int v = 0;
							int maxPre = Integer.MAX_VALUE / radix;
							int vs;
							// maxPre stops before v * radix could overflow and next < v catches a
							// wrap, so an over-long number ends at the last value reached; its
							// remaining digits are then typed as ordinary characters.
							while ((((firstPrefixIndex <= i + 1) && (i + 1 < lastPrefixIndex)) || ((firstPostfixIndex <= i + 1) && (i + 1 < lastPostfixIndex)))
									&& ((vs = Character.digit(data[i + 1],
											radix)) >= 0) && (maxPre >= v)) {
								int next = v * radix + vs;
								if (next < v) {
									break;
								}
								v = next;
								i++;
							}
							eventPrefixes[0] = new KeyEvent(KeyEvent.ACTION_DOWN, v);
							eventPrefixes[1] = new KeyEvent(KeyEvent.ACTION_UP, v);
						}
							break;
						case 'b': { // \b: Backspace (BS)
							eventPrefixes[0] = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL);
							eventPrefixes[1] = new KeyEvent(KeyEvent.ACTION_UP,
									KeyEvent.KEYCODE_DEL);
						}
							break;
						default:
							eventPrefixes = null;
							break;
						}

						sendKeyEvents(eventPrefixes);
					} else {
						char[] chars = new char[1];
						chars[0] = (char) data[i];
						KeyEvent[] events = kcm.getEvents(chars);
						sendKeyEvents(events);
					}
				}
			} else {
				// Each byte is cast straight to char, one byte per character; since byte is
				// signed, a byte at or above 0x80 becomes a char between 0xFF80 and 0xFFFF.
				char[] chars = new char[1];
				chars[0] = (char) data[i];
				KeyEvent[] events = kcm.getEvents(chars);
				sendKeyEvents(events);
			}
		}
	}

	// Delivers a decode result according to the configured result type.
	private static void scanResultCallback(boolean result) {
		if (DEBUG) {
			Log.v(TAG, "[SCAN]Enter scanResultCallback()");
		}

		// Nothing is delivered before a ScannerService constructor has set mContext.
		if (mContext == null) {
			return;
		}

		int resultType = DecodeGetResultType();
		// A result type outside ScanConst.RESULT_TYPE is logged and dropped, which also keeps the
		// array lookup in the next log line within bounds.
		if ((ScanConst.RESULT_TYPE.length <= resultType) || (resultType < 0)) {
			Log.d(TAG, "DecodeGetResultType(RESULT_UNKNOWN)");
			return;
		}

		Log.d(TAG, "DecodeGetResultType("
				+ ScanConst.RESULT_TYPE[resultType] + ", " + result + ")");
		switch (resultType) {
		case ResultType.DCD_RESULT_USERMSG:
			// true on success, false on failure
			mUserMsgIntent.putExtra("EXTRA_USERMSG", result);
			// Sent to the current user; this broadcast carries only the success flag, not the
			// decoded data.
			mContext.sendBroadcastAsUser(mUserMsgIntent, mUser);
			break;
		case ResultType.DCD_RESULT_KBDMSG:
			// The result is fetched even on failure, but keys are sent only on success: first a
			// down/up pair with key code -20, then the data bytes through sendByteArray. All
			// injection happens synchronously on the calling thread.
			DecodeGetResult(mDecodeResult);
			if (result) {
				long now = SystemClock.uptimeMillis();
				instrument.sendKeySync(new KeyEvent(now, now,
						KeyEvent.ACTION_DOWN, -20, 0, 0));
				instrument.sendKeySync(new KeyEvent(SystemClock.uptimeMillis(),
						now, KeyEvent.ACTION_UP, -20, 0, 0));

				sendByteArray(mDecodeResult.decodeBytesValue);
			}
			break;
		case ResultType.DCD_RESULT_COPYPASTE:
			DecodeGetResult(mDecodeResult);
			if (result) {
				Message msgCopy = mHandler.obtainMessage();
				msgCopy.what = 0;
				// Converted to a String here so the handler pastes this result even if
				// mDecodeResult is refilled before message 0 runs.
				msgCopy.obj = mDecodeResult.toString();
				mHandler.sendMessage(msgCopy);
			}
			break;
		}
	}

	/**
	 * Broadcast receiver for screen on/off
	 */
	private final class ScreenReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			synchronized (mLock) {
				// Only queues message 2; the handler checks isScreenOn itself, so the current
				// screen state, not which broadcast arrived, decides between onResume and onPause.
				mHandler.obtainMessage(2).sendToTarget();
			}
		}
	}

	/**
	 * Broadcast receiver for CameraSync
	 */
	private final class CameraSyncReceiver extends BroadcastReceiver {
		private static final String TAG = "CameraSyncReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (mLock) {
				if (DEBUG) {
					Log.v(TAG, "CAMERA_SYNC Intent is received.");
				}
				String action = intent.getAction();
				// The module and action are checked again even though registration already limits
				// this receiver to these modules and this action.
				if ((mScannerType == ScannerType.DCD_MODULE_TYPE_N5600 || mScannerType == ScannerType.DCD_MODULE_TYPE_N5603)
						&& action.equals("device.scanner.CAMERA_SYNC")) {
					int nCameraSync = intent.getIntExtra(
							"EXTRA_ENABLED_CAMERASYNC", BY_CAMERA);
					if (DEBUG) {
						Log.v(TAG, "CAMERA_SYNC Intent value = "
								+ nCameraSync);
					}

					// Raised for the whole change so aDecodeGetDecodeEnable reports 0, and lowered
					// again before onReceive returns.
					mCameraSyncLock = true;

					if (nCameraSync == BY_CAMERA) {
						if (DEBUG_CAMERA_SYNC) {
							Log.v(TAG, "Turned Camera State On");
						}
						// Camera taking over: decoding is disabled with save flag 0, keeping
						// mSavedDecodeEnable as the state to restore. This receiver runs on the
						// handler thread, so the queued change is handled only after this method,
						// including its 1 s sleep, returns.
						changeEnabledScanWedge(0,
								BY_CAMERA);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} else {
						if (DEBUG_CAMERA_SYNC) {
							Log.v(TAG, "Turned Camera State Off");
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						// Camera released: the saved state is re-applied between two 500 ms
						// pauses, again with save flag 0 so it is not re-saved.
						changeEnabledScanWedge(mSavedDecodeEnable,
								BY_CAMERA);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}

					mCameraSyncLock = false;
				}

				if (DEBUG) {
					Log.v(TAG, "CAMERA_SYNC Intent process is ended.");
				}
			}
		}
	}

	/**
	 * Broadcast receiver for ScanWedge
	 */
	private final class ScanWedgeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			synchronized (mLock) {
				if (intent.getAction().equals("device.scanner.ENABLED_SCANWEDGE")) {
					// A missing extra counts as 0 and disables decoding; save flag 1 makes the
					// value the state camera sync restores.
					int enable = intent.getIntExtra(
							"EXTRA_ENABLED_SCANWEDGE",
							0);

					changeEnabledScanWedge(enable, 1);
				}
			}
		}
	}

	/**
	 * Broadcast receiver for BootCompleted
	 */
	private final class BootCompletedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (DEBUG) {
				Log.v(TAG, "BOOT_COMPLETED");
			}
			// Unregisters itself so the re-detection runs once per service instance.
			mContext.unregisterReceiver(this);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// setThreadPriority changes the calling thread, here the handler thread, so
					// the background priority also applies to every later message on it.
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

					// Runs the full probe again, re-applying the startup enable and result-type
					// rules and refreshing the notification.
					ScannerService.this.detectScanner();
				}
			});
		}
	}

	// native methods
	private native void DecodeAPIInit();

	private native void DecodeAPIDeinit();

	private native int DecodeAPIGetVersion();

	private native int DecodeGetModuleType();

	private native String DecodeGetModuleName();

	private native String DecodeGetModuleVersion();

	private native String DecodeGetAPIVersion();

	private native String DecodeGetDriverVersion();

	private native int DecodeGetSupport2D();

	private native void DecodeOemInit();

	private native void DecodeSetDefaultAll();

	/**
	 * Returns true on success; handler message 1 saves the state and updates the notification only
	 * when this is true.
	 */
	private native boolean DecodeSetDecodeEnable(int isEnabled);

	private native int DecodeGetDecodeEnable();

	private native void DecodeSetResultType(int resultType);

	/**
	 * Static, as are the other getters reached from the static scanResultCallback and
	 * sendByteArray paths.
	 */
	private static native int DecodeGetResultType();

	private native void DecodeSetResultTarget();

	private native void DecodeSetResultSymIdEnable(int enable);

	private native int DecodeGetResultSymIdEnable();

	private native void DecodeSetResultAimIdEnable(int enable);

	private native int DecodeGetResultAimIdEnable();

	private native void DecodeSetGroupSeparator(int symSep);

	private native int DecodeGetGroupSeparator();

	/**
	 * Fills the given object in place; scanResultCallback passes the shared mDecodeResult.
	 */
	private static native void DecodeGetResult(DecodeResult decodeResult);

	private native void DecodeSetPrefixEnable(int prefixEnable);

	/**
	 * sendByteArray treats any value of 1 or more as enabled.
	 */
	private static native int DecodeGetPrefixEnable();

	private native void DecodeSetPrefix(String prefix);

	private static native String DecodeGetPrefix();

	private native void DecodeSetPostfixEnable(int postfixEnable);

	private static native int DecodeGetPostfixEnable();

	private native void DecodeSetPostfix(String postfix);

	private static native String DecodeGetPostfix();

	private native void DecodeSetTerminator(int terminator);

	private static native int DecodeGetTerminator();

	private native void DecodeSetTriggerMode(int triggerMode);

	private native int DecodeGetTriggerMode();

	private native void DecodeSetTriggerInterval(int msec);

	private native int DecodeGetTriggerInterval();

	private native void DecodeSetTriggerOn(int triggerOn);

	/**
	 * Called by aDecodeSetTriggerEnable and also by onPause with 0 and onResume with 1.
	 */
	private native void DecodeSetTriggerEnable(int triggerEnable);

	private native int DecodeGetTriggerEnable();

	private native void DecodeSetTriggerTimeout(int timeout);

	private native int DecodeGetTriggerTimeout();

	private native void DecodeSetLedEnable(int ledEnable);

	private static native int DecodeGetLedEnable();

	private native void DecodeSetBeepEnable(int beepEnable);

	private static native int DecodeGetBeepEnable();

	private native void DecodeSetBeepSuccessFile(String fileName);

	private native String DecodeGetBeepSuccessFile();

	private native void DecodeSetBeepFailFile(String fileName);

	private native String DecodeGetBeepFailFile();

	private native void DecodeSetVibratorEnable(int vibratorEnable);

	private static native int DecodeGetVibratorEnable();

	private native void DecodeSetVibratorSuccessInterval(
			int vibratorSuccessInterval);

	private native int DecodeGetVibratorSuccessInterval();

	private native void DecodeSetVibratorFailInterval(int vibratorFailInterval);

	private native int DecodeGetVibratorFailInterval();

	private native void DecodeSymSetEnable(int symId, int isEnabled);

	private native int DecodeSymGetEnable(int symId);

	private native String DecodeSymGetName(int symId);

	private native int DecodeSymGetMinMaxEnable(int symId);

	private native void DecodeSymSetMin(int symId, int min);

	private native int DecodeSymGetMin(int symId);

	private native void DecodeSymSetMax(int symId, int max);

	private native int DecodeSymGetMax(int symId);

	private native int DecodeSymGetDefaultMin(int symId);

	private native int DecodeSymGetDefaultMax(int symId);

	private native int DecodeSymGetRangeMin(int symId);

	private native int DecodeSymGetRangeMax(int symId);

	private native void DecodeSymSetSymId(int symId, char symIdch);

	private native char DecodeSymGetSymId(int symId);

	private native int DecodeSymGetLocalPropCount(int symId);

	private native String DecodeSymGetLocalPropName(int symId, int idx);

	private native void DecodeSymSetLocalPropEnable(int symId, int idx, int enable);

	private native int DecodeSymGetLocalPropEnable(int symId, int idx);

	private native void DecodeSetClockMode24Mhz(int isEnabled);

	private native int DecodeGetClockMode24Mhz();

	private native void DecodeSetExposureSettings(ExposureSettings exposureSetting);

	private native void DecodeGetExposureSettings(ExposureSettings exposureSetting);

	private native void DecodeSetOCRTemplates(OCRProperty OCRTemplates);

	private native void DecodeGetOCRTemplates(OCRProperty OCRTemplates);

	private native void DecodeImageStreamInit();

	private native void DecodeImageStreamStart();

	private native int DecodeImageStreamRead(byte[] data);

	private native void DecodeImageStreamStop();

	private native int DecodeImageStreamGetWidth();

	private native int DecodeImageStreamGetHeight();

	/**
	 * Fills the given array and returns the number of image bytes, which aDecodeImageCapture
	 * stores in mRemainder and uses as the copy length for the callbacks.
	 */
	private native int DecodeImageCapture(byte[] data);

	private native int DecodeImageCaptureGetWidth();

	private native int DecodeImageCaptureGetHeight();

	/**
	 * detectScanner returns false without further setup when this is false.
	 */
	private native boolean DetectScanner();

	private native int DecodeGetLastError();

	private native void DecodeSetScanImageMode(int scanMode);

	private static native int DecodeGetScanImageMode();

	private native void DecodeSetCenterWindowEnable(int enable);

	private native int DecodeGetCenterWindowEnable();

	private native void DecodeSetDecodeMode(int mode);

	private native int DecodeGetDecodeMode();

	private native void DecodeSetDecodeDelay(int delay_msec);

	private native int DecodeGetDecodeDelay();

	private native void DecodeImageSetLightMode(int lightMode);

	private native int DecodeImageGetLightMode();

	private native void DecodeSetAimOn(int aim_mode);

	private native int DecodeGetAimOn();

	private native void DecodeSetIllumOn(int illum_mode);

	private native int DecodeGetIllumOn();

	private native void DecodeGetEngineConfig(EngineConfig engineConfig);

	private native void DecodeSetInverse1DMode(int inverseMode);

	private native int DecodeGetInverse1DMode();

	private native void DecodeSetLinearSecurityLevel(int linearSecurityLevel);

	private native int DecodeGetLinearSecurityLevel();

	private native void DecodeSetBidirectionalMode(int bidirectionalMode);

	private native int DecodeGetBidirectionalMode();

	private native void DecodeSetPowerSaveMode(int powerSaveMode);

	private native int DecodeGetPowerSaveMode();

	private native void DecodeSetPowerSaveTimeOut(int powerSaveTimeout);

	private native int DecodeGetPowerSaveTimeOut();

	private native void DecodeSymSetRedundancy(int symId, int redundancy);

	private native int DecodeSymGetRedundancy(int symId);

	private native void DecodeSetImagerPower(int power);

	private native int DecodeGetImagerPower();

	private native void DecodeSetMultipleConfirm(int enable);

	private native int DecodeGetMultipleConfirm();

	private native void DecodeSetScanAngle(int angle);

	private native int DecodeGetScanAngle();

	private native void DecodeSetAdaptiveScanningMode(int mode);

	private native int DecodeGetAdaptiveScanningMode();

	private native void DecodeSetAimerEnable(int enable);

	private native int DecodeGetAimerEnable();

	private native void DecodeSetAimerTimeOut(int timeout);

	private native int DecodeGetAimerTimeOut();

	private native void DecodeSetSameReadDataValidation(int level);

	private native int DecodeGetSameReadDataValidation();

	private native void DecodeSetCenterWindowTolerance(int level);

	private native int DecodeGetCenterWindowTolerance();

	private native void DecodeSetDefaultEnable(int defaultEnable);

	/**
	 * A value of 1 selects the keep-enabled branch in detectScanner; any other value leaves
	 * decoding off after the probe.
	 */
	private native int DecodeGetDefaultEnable();

	/**
	 * aDecodeSwitchPower, onPause and onResume all ignore the returned int.
	 */
	private native int DecodeSwitchPower(int isSuspend);

}
