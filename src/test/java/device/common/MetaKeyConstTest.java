/*
 * Checks resetShiftedMetaState one flag group at a time: NUM, CAPS and OTHER, each either paired
 * with its extra bit and META_LOCK_ON or set alone. A pair loses all three bits while the
 * unrelated low bits survive. A lone NUM or OTHER is replaced by its lower bit, while a lone CAPS
 * stays as it is.
 */
package device.common;

import static device.common.MetaKeyConst.META_CAPS_ON;
import static device.common.MetaKeyConst.META_LOCK_ON;
import static device.common.MetaKeyConst.META_NUM_ON;
import static device.common.MetaKeyConst.META_OTHER_ON;
import static device.common.MetaKeyConst.resetShiftedMetaState;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetaKeyConstTest {

    @Test
    public void numPairIsClearedWithLockAndLoneNumMovesDown() {
        assertEquals(0x1, resetShiftedMetaState(META_NUM_ON | 0x00200000 | META_LOCK_ON | 0x1));
        assertEquals(0x00200000, resetShiftedMetaState(META_NUM_ON));
    }

    @Test
    public void capsPairIsClearedWithLockAndLoneCapsStays() {
        assertEquals(0x2, resetShiftedMetaState(META_CAPS_ON | 0x00100000 | META_LOCK_ON | 0x2));
        assertEquals(META_CAPS_ON, resetShiftedMetaState(META_CAPS_ON));
    }

    @Test
    public void otherPairIsClearedWithLockAndLoneOtherMovesDown() {
        assertEquals(0x3, resetShiftedMetaState(META_OTHER_ON | 0x00010000 | META_LOCK_ON | 0x3));
        assertEquals(0x00010000, resetShiftedMetaState(META_OTHER_ON));
    }

    @Test
    public void branchesReadTheOriginalStateTogether() {
        // A lone NUM moved down to 0x00200000 must not then count as a NUM pair, and a
        // lone OTHER beside it moves down too.
        assertEquals(0x00210000, resetShiftedMetaState(META_NUM_ON | META_OTHER_ON));
        // A state carrying none of the tested flags passes through unchanged.
        assertEquals(0x00000012, resetShiftedMetaState(0x00000012));
    }
}
