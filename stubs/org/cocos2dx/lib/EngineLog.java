// Stand-in for the Cocos2d-x engine and the game's native library (libgame.so): the record of
// everything that reaches them, for the run and the tests to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * What reached the engine, in order, one entry per call written as name(arg1, arg2), for example
 * "evalString(cc.log(1))" or "informCrossPromotionMainGameDownloaded(7)".
 */
public final class EngineLog {
    private static final String TAG = "Engine";
    private static final List<String> sCalls = new ArrayList<>();

    public static synchronized void add(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(", ");
            }
            call.append(args[i]);
        }
        sCalls.add(call.append(')').toString());
        Log.i(TAG, sCalls.get(sCalls.size() - 1));
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized boolean contains(String call) {
        return sCalls.contains(call);
    }

    /**
     * The argument text of each recorded call of that name, for example every evaluated JS string
     * for "evalString".
     */
    public static synchronized List<String> argsOf(String name) {
        List<String> args = new ArrayList<>();
        for (String call : sCalls) {
            if (call.startsWith(name + "(")) {
                args.add(call.substring(name.length() + 1, call.length() - 1));
            }
        }
        return args;
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
