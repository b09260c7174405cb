/*
 * Checks how the network manager treats an HTTPS server whose certificate is self-signed. Two
 * throwaway servers each get a newly generated certificate and answer every request with the same
 * failed-login JSON, so a 200 reply shows the handshake got through. The test switches the
 * manager's URL between the two and expects the user's allowance to cover only the first server's
 * certificate. disallowSSL runs in the finally block before both servers stop.
 */
package core.primadesk.com.network;

import static core.primadesk.com.network.ServerTestSupport.await;
import static core.primadesk.com.network.ServerTestSupport.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class UntrustedCertificateTest {

    /** A server with a self-signed certificate, made with the JDK's keytool. */
    private static HttpsServer selfSignedServer() throws Exception {
        File keystore = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-dname", "CN=127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start();
        // Waits for keytool to finish; a non-zero exit fails here, before the keystore file is
        // read.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // The server presents the generated key; the null trust managers and random source fall
        // back to the JDK defaults.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which the test reads back through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every path gets the same body, so reading its error text shows the request passed TLS.
        server.createContext("/", exchange -> {
            byte[] body = "{\"success\":false,\"error\":\"Wrong e-mail or password\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void sslErrorIsReportedThenAllowedByTheUserForThatCertificateAlone() throws Exception {
        HttpsServer server = selfSignedServer();
        HttpsServer other = selfSignedServer();
        try {
            ValtarenNetworkManager.setUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/cloudhub");
            // -500 is the code the test expects when the manager rejects the self-signed
            // handshake.
            assertEquals(-500, await(l -> manager().loginWithEmailPassword("a@b.c", "x", false, l)).getResponseCode());
            manager().allowSSL();
            // After allowSSL the same call reaches the server: code 200, with the body's error
            // text passed through.
            NetworkManager.NetworkResult answer = await(l -> manager().loginWithEmailPassword("a@b.c", "x", false, l));
            assertEquals(200, answer.getResponseCode());
            assertEquals("Wrong e-mail or password", answer.getErrorMessage());
            // The second server has a certificate of its own, which the allowance does not cover.
            ValtarenNetworkManager.setUrl("https://127.0.0.1:" + other.getAddress().getPort() + "/cloudhub");
            assertEquals(-500, await(l -> manager().loginWithEmailPassword("a@b.c", "x", false, l)).getResponseCode());
        } finally {
            manager().disallowSSL();
            server.stop(0);
            other.stop(0);
        }
    }
}
