// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.pelvaro.mdx.lib;

/**
 * Stand-in for the host's native file encryption, which these machines lack: it keeps the log
 * level it is given.
 */
public class MDXTransparentFileEnc {

    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
