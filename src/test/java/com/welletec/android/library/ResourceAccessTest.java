/*
 * Reads assets through ResourceAccess, which returns an opaque handle from openForRead and takes
 * it back for length, positional reads and close. The tests rely on level.bin holding ten bytes
 * whose digits match their offsets, and on music.zip opening with length 10.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's asset access. */
@RunWith(RobolectricTestRunner.class)
public class ResourceAccessTest {

    private final ResourceAccess access =
            new ResourceAccess(RuntimeEnvironment.getApplication().getAssets());

    @Test
    public void assetIsOpenedMeasuredReadAtOffsetsAndClosed() {
        Object handle = access.openForRead("level.bin");
        assertEquals(10, access.length(handle));
        byte[] buffer = new byte[4];
        assertEquals(4, access.read(handle, 6, buffer));
        assertEquals("6789", new String(buffer));
        assertEquals(4, access.read(handle, 2, buffer));
        assertEquals("2345", new String(buffer));
        // A read at offset 10, the end of the asset, returns 0 rather than failing.
        assertEquals(0, access.read(handle, 10, buffer));
        access.close(handle);
    }

    @Test
    public void archiveFallsBackToItsOggAndMissingGivesNull() {
        Object music = access.openForRead("music.zip");
        assertEquals(10, access.length(music));
        assertNull(access.openForRead("missing.sio2"));
        assertNull(access.openForRead("music.bin"));
    }

    @Test
    public void otherObjectsAreNoAssets() {
        // Any object that openForRead did not return is rejected: length gives -1 and read gives
        // 0.
        assertEquals(-1, access.length("not a handle"));
        assertEquals(0, access.read("not a handle", 0, new byte[1]));
    }
}
