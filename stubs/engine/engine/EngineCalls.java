// Stand-in for the native game engine (C++, not here): the shadows in this package record each
// native call here, so a run can read what the engine was told.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineCalls {
    public static final List<String> calls = new ArrayList<>();

    public static synchronized void record(String name, Object... args) {
        calls.add(args.length == 0 ? name : name + " " + Arrays.deepToString(args));
    }

    private EngineCalls() {
    }
}
