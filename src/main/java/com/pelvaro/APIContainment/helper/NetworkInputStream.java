package com.pelvaro.APIContainment.helper;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A socket's input stream as the layer hands it to the app; every call goes to the wrapped
 * stream.
 */
public class NetworkInputStream extends FilterInputStream {

    public NetworkInputStream(InputStream in) {
        super(in);
    }
}
