// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.pelvaro.mdx.lib;

import android.content.Intent;

/**
 * Stand-in for the device-management host's library: the intent that opens the host's logon
 * screen. The host app is not on these machines, so the intent names its action only.
 */
public class MDXProvider {

    public static Intent createAuthenticateIntent() {
        return new Intent("com.pelvaro.mdx.AUTHENTICATE");
    }
}
