/*
 * Collects the constants that describe modifier-key state: a broadcast action name, the extra keys
 * used with it, four high-bit flags, numbered meta-key state codes and test-mode values. The one
 * method, resetShiftedMetaState, works on the high flags together with lower bits of the same int,
 * and it is a pure function with no shared state.
 */
package device.common;

/**
 * 修飾キー関連の定数を定義する
 */

public class MetaKeyConst {
	/** 修飾キー状態変更通知action */
	public static final String METAKEY_STATE_CHANGED_ACTION = "device.common.METAKEY_STATE_CHANGED";
	
	/** 修飾キー状態格納エリア */
	public static final String EXTRA_METAKEY_KEYSTAT = "MetaKeyStat";
	/** 押下されたキーコード */
	public static final String EXTRA_METAKEY_KEYCODE = "MetaKeyCode";
	public static final String EXTRA_METAKEY_KEYDOWN = "MetaKeyDown";	
    public static final String EXTRA_METAKEY_KEYDONE = "MetaKeyDone";
	
    /** 他状態 */
    public static final int META_OTHER_ON   = 0x80000000;
    /** CapsLock状態 */
    public static final int META_CAPS_ON    = 0x40000000;
    /** NumLock状態 */
    public static final int META_NUM_ON     = 0x20000000;
    /** Lock状態 */
    public static final int META_LOCK_ON	= 0x10000000;

	/** メタキー状態 */
    public static final int METAKEY_NUM_UNSHIFTED  	= 0x00000000;
    /**
     * The state codes run without gaps from 0x0 to 0xF, so each one fits in the lowest four bits.
     */
    public static final int METAKEY_UNSHIFTED   	= 0x00000001;
    public static final int METAKEY_S_ONCE			= 0x00000002;
    public static final int METAKEY_S_LOCK			= 0x00000003;

    public static final int METAKEY_B_ONCE			= 0x00000004;
    public static final int METAKEY_B_ONCE_S_ONCE	= 0x00000005;
    public static final int METAKEY_B_ONCE_S_LOCK   = 0x00000006;
    public static final int METAKEY_B_LOCK			= 0x00000007;
    public static final int METAKEY_B_LOCK_S_ONCE   = 0x00000008;
    public static final int METAKEY_B_LOCK_S_LOCK   = 0x00000009;

    public static final int METAKEY_Y_ONCE			= 0x0000000A;
    public static final int METAKEY_Y_ONCE_S_ONCE	= 0x0000000B;
    public static final int METAKEY_Y_ONCE_S_LOCK	= 0x0000000C;
    public static final int METAKEY_Y_LOCK			= 0x0000000D;
    public static final int METAKEY_Y_LOCK_S_ONCE	= 0x0000000E;
    public static final int METAKEY_Y_LOCK_S_LOCK	= 0x0000000F;

    /**
     * This value equals METAKEY_S_LOCK (3), and METAKEY_CAPSLOCK_STATE equals METAKEY_UNSHIFTED
     * (1), so a code alone cannot tell these names apart.
     */
    public static final int METAKEY_SPECIAL_STATE   = 0x00000003;
	public static final int METAKEY_CAPSLOCK_STATE	= 0x00000001;
	public static final int METAKEY_NUMLOCK_BASE	= 0x00000002;
	public static final int METAKEY_NUMLOCK_STATE=METAKEY_NUMLOCK_BASE;
	public static final int METAKEY_BASE_STATE		= METAKEY_NUM_UNSHIFTED;
	
	/** イエローキー使用 */
	public static final int METAKEY_USE_YELLOWKEY	= 0x00000001;

    /** テストモード */
    public static final int TESTMODE_OFF	= 0x00000000;
    public static final int TESTMODE_FUNCTION_BLOCK = 0x00000001;
    public static final int TESTMODE_ALL_BLOCK = 0x00000002;

    /** 上位の独自メタビットと対応する下位ビットの組み合わせに応じて、シフト状態を解除または置き換える */
    public static int resetShiftedMetaState(int meta) {
        // Every test below reads the original meta, so clearing done by an earlier branch never
        // changes which later branch runs.
        int retMeta = meta;
        // When META_NUM_ON and 0x00200000 are both set, the mask clears both of them and
        // META_LOCK_ON too; for example, 0x20200000 becomes 0x00000000.
        if (((meta & META_NUM_ON) != 0) && ((meta & 0x00200000) != 0)) {
            retMeta = (meta & 0xCFDFFFFF);
        } else {
            if ((meta & META_NUM_ON) != 0) {
                // META_NUM_ON on its own is moved down to the lower bit: 0x20000000 becomes
                // 0x00200000.
                retMeta = (meta & 0xDFFFFFFF) | 0x00200000;
            }
        }
        // The mask clears META_CAPS_ON, META_LOCK_ON and 0x00100000. There is no else branch, so
        // META_CAPS_ON without 0x00100000 stays unchanged.
        if (((meta & META_CAPS_ON) != 0) && ((meta & 0x00100000) != 0)) {
            retMeta = (retMeta & 0xAFEFFFFF);
        }
        // The mask clears META_OTHER_ON, META_LOCK_ON and 0x00010000. META_OTHER_ON on its own
        // becomes 0x00010000, and because that flag is the sign bit, a negative input comes back
        // non-negative.
        if (((meta & META_OTHER_ON) != 0) && ((meta & 0x00010000) != 0)) {
            retMeta = (retMeta & 0x6FFEFFFF);
        } else {
            if ((meta & META_OTHER_ON) != 0) {
                retMeta = (retMeta & 0x7FFFFFFF) | 0x00010000;
            }
        }
        return retMeta;
    }

}
