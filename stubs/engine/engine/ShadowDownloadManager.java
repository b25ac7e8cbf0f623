// Stand-in for the native game engine: records the downloads it is handed, with their data.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(className = "com.welletec.android.library.DownloadManager")
public class ShadowDownloadManager {
    /** The buffers of the last completed download. */
    public static volatile byte[][] lastDataSet;

    @Implementation
    protected static void downloadCompleted(int id, int[] lengths, byte[][] dataSet) {
        lastDataSet = dataSet;
        EngineCalls.record("downloadCompleted", id, Arrays.toString(lengths));
    }

    @Implementation
    protected static void downloadFailed(int id) {
        EngineCalls.record("downloadFailed", id);
    }
}
