package com.pelvaro.APIContainment.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A socket's output stream as the layer hands it to the app; every call goes to the wrapped
 * stream.
 */
public class NetworkOutputStream extends FilterOutputStream {

    public NetworkOutputStream(OutputStream out) {
        super(out);
    }

    // FilterOutputStream writes arrays a byte at a time; hand them on whole.
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
