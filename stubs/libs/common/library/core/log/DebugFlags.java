/*
 * Stands in for DebugFlags of the remote-authorisation client's common logging library
 * (common.library.core.log), which no registry serves: the library's switch for debug output,
 * set by Splash from the build's in_debug_mode flag.
 */
package common.library.core.log;

public final class DebugFlags {
    public static boolean debug;

    private DebugFlags() {
    }
}
