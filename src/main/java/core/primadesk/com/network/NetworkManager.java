/*
 * Performs blocking HTTP calls on a named HandlerThread and packs each outcome into a
 * NetworkResult holding a success flag, status code, body text, error text and an optional result
 * object. Each request method sets the process-wide Authenticator and cookie handler when given
 * them, then encodes and opens the URL. On a status from 200 to 206 it reads the body; on any
 * other status it reads the error stream and takes an "error" field from JSON. On an
 * authentication failure, sendRequest and both download methods call the subclass's reLogin, take
 * a cookie manager from updateCookieManager and call themselves once more, guarded by the static
 * reloginCount. sendRequestWithoutRelogin follows the same path with no retry.
 */
package core.primadesk.com.network;

import android.net.Uri;
import android.os.HandlerThread;
import android.util.Pair;

import core.primadesk.com.models.Document;
import core.primadesk.com.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply reLogin and updateCookieManager; every request method is synchronized on the
 * instance, so one manager runs one request at a time.
 */
public abstract class NetworkManager extends HandlerThread {

    /**
     * HTTP method names passed as strRequestType; both download methods always use GET.
     */
    protected static final String GET_REQUEST = "GET";
    protected static final String POST_REQUEST = "POST";
    protected static final String PUT_REQUEST = "PUT";
    protected static final String DELETE_REQUEST = "DELETE";

    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private static final String HTTPS_PROTOCOL_PREFIX = "https://";

    /**
     * Retry guard shared by all instances because it is static: 0 means a re-login may be tried, 1
     * means the current call is already the retry. Each retry path raises it before recursing and
     * sets it back to 0 afterwards.
     */
    private static int reloginCount = 0;

    /**
     * Passes the thread name to HandlerThread; as with any HandlerThread, the caller still has to
     * start it.
     */
    public NetworkManager(String name) {
        super(name);
    }

    /**
     * Called at most once per failed request chain; true lets the recursive retry run, false makes
     * the request report failure.
     */
    protected abstract boolean reLogin();

    /**
     * Receives the cookie manager of the failed attempt, possibly null, and returns the one the
     * retry installs; a null return leaves the current default cookie handler in place.
     */
    protected abstract CookieManager updateCookieManager(CookieManager oldCookieManager);

    /**
     * @param loginAndPass first login, second password
     */
    protected synchronized NetworkResult sendRequest(final String strUrl, final String strRequestType, ArrayList<Pair<String, String>> requestPropertys, byte[] body, boolean allowAllSSL, final Pair<String, String> loginAndPass, CookieManager cookieManager) {
        // Fresh result per call: not successful, code -1 and empty strings until a branch below
        // fills it.
        NetworkResult networkResult = new NetworkResult();

        // Installs a JVM-wide default Authenticator, used by every later connection that meets an
        // authentication challenge, not only this one; when loginAndPass is null the previously
        // set one stays active.
        if (loginAndPass != null) {
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(loginAndPass.first, loginAndPass.second.toCharArray());
                }
            });
        }

        // Also global: CookieHandler.setDefault affects every URL connection in the process, and a
        // null argument keeps the prior handler.
        if (cookieManager != null) {
            CookieHandler.setDefault(cookieManager);
        }

        HttpURLConnection urlConnection = null;

        try {
            // The whole URL string is encoded here, while the HTTPS test below looks at the
            // unencoded string.
            URL url = citrix.java.net.URL.createObject(Uri.encode(strUrl, ALLOWED_URI_CHARS));

            if (strUrl.startsWith(HTTPS_PROTOCOL_PREFIX)) {
                urlConnection = (HttpsURLConnection) citrix.java.net.URL.openConnection(url);
            } else {
                urlConnection = (HttpURLConnection) citrix.java.net.URL.openConnection(url);
            }

            // Output must be enabled before connect(); caching is switched off only for requests
            // that carry a body.
            if (body != null) {
                citrix.java.net.HttpURLConnection.setDoOutput(urlConnection, true);
                citrix.java.net.HttpURLConnection.setUseCaches(urlConnection, false);
            }

            // Method, redirect policy and headers are all set before connect(), since
            // HttpURLConnection rejects such changes once connected. Redirects are not followed,
            // so a 3xx lands in the failure branch with its code recorded.
            citrix.java.net.HttpURLConnection.setRequestMethod(urlConnection, strRequestType);
            citrix.java.net.HttpURLConnection.setInstanceFollowRedirects(urlConnection, false);

            // addRequestProperty appends rather than replaces, so a header name listed twice is
            // sent with both values.
            if (requestPropertys != null) {
                for (Pair<String, String> headerProp : requestPropertys) {
                    citrix.java.net.HttpURLConnection.addRequestProperty(urlConnection, headerProp.first, headerProp.second);
                }
            }
            citrix.java.net.HttpURLConnection.connect(urlConnection);

            // The body is written and closed before the response code is requested; an empty array
            // writes nothing but output stays enabled.
            if (body != null) {
                OutputStream os = new BufferedOutputStream(citrix.java.net.HttpURLConnection.getOutputStream(urlConnection));
                os.write(body);
                os.flush();
                os.close();
            }

            // Stored before branching so every outcome, including failures, reports the status.
            final int rspCode = citrix.java.net.HttpURLConnection.getResponseCode(urlConnection);
            networkResult.setResponseCode(rspCode);
            // HTTP_OK is 200 and HTTP_PARTIAL is 206, so 200 through 206 count as delivered.
            if (rspCode >= HttpURLConnection.HTTP_OK && rspCode <= HttpURLConnection.HTTP_PARTIAL) {
                InputStream is = citrix.java.net.HttpURLConnection.getInputStream(urlConnection);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();

                String line;
                // readLine strips line endings and one "\n" is appended per line, so a body with
                // no final newline gains one and "\r\n" becomes "\n".
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                bufferedReader.close();
                String rspString = builder.toString();

                networkResult.setResponseString(rspString);

                // Plain substring test on the raw text, not JSON parsing:
                // {"success":false,"error":"Bad"} gives error "Bad", while a space after the colon
                // does not match and the call counts as a success.
                if (rspString.contains("\"success\":false")) {
                    networkResult.setErrorMessage(parseError(rspString));
                    networkResult.setSucces(false);
                } else {
                    networkResult.setSucces(true);
                }
            } else if (rspCode == HttpURLConnection.HTTP_UNAUTHORIZED && reloginCount < 1 && reLogin()) {
                reloginCount++;
                // The nested call's whole result replaces this one, including its code and
                // messages.
                networkResult = sendRequest(strUrl, strRequestType, requestPropertys, body, allowAllSSL, loginAndPass, updateCookieManager(cookieManager));
                reloginCount = 0;
            } else {
                // getErrorStream can return null when there is no error body, which leaves
                // errorMessage empty.
                InputStream errStream = citrix.java.net.HttpURLConnection.getErrorStream(urlConnection);
                if (errStream != null) {
                    InputStreamReader errStreamReader = new InputStreamReader(errStream);
                    BufferedReader bufferedReaderErr = new BufferedReader(errStreamReader);
                    StringBuilder stringBuilderErr = new StringBuilder();

                    String line;
                    while ((line = bufferedReaderErr.readLine()) != null) {
                        stringBuilderErr.append(line).append("\n");
                    }
                    bufferedReaderErr.close();

                    // parseError yields the "error" field, or the whole text when it is not JSON.
                    networkResult.setErrorMessage(parseError(stringBuilderErr.toString()));
                }

                networkResult.setSucces(false);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            networkResult.setSucces(false);
        } catch (IOException e) {
            // Handshake failures overwrite the code with SSL_ERROR (-500) so callers can tell them
            // apart from HTTP statuses.
            if (e instanceof SSLHandshakeException) {
                networkResult.setResponseCode(NetworkResult.SSL_ERROR);
            }
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());

            // These two exception messages are compared exactly and treated like a 401, under the
            // same single-retry guard; any other IOException ends as a failure carrying its
            // localized message.
            if (("No authentication challenges found".equals(e.getMessage()) || "Received authentication challenge is null".equals(e.getMessage())) && reloginCount < 1 && reLogin()) {
                reloginCount++;
                networkResult = sendRequest(strUrl, strRequestType, requestPropertys, body, allowAllSSL, loginAndPass, updateCookieManager(cookieManager));
                reloginCount = 0;
            } else {
                networkResult.setErrorMessage(e.getLocalizedMessage());
                networkResult.setSucces(false);
            }
        } finally {
            // Runs on every path; a retry has already opened and closed its own connection.
            if (urlConnection != null) {
                citrix.java.net.HttpURLConnection.disconnect(urlConnection);
            }
        }

        return networkResult;
    }

    /**
     * Delegates to a static method of TrustManagerManipulator, so its effect does not depend on
     * this instance.
     */
    public void allowSSL() {
        TrustManagerManipulator.allowAllSSL();
    }

    /**
     * Counterpart of allowSSL, also a static delegation.
     */
    public void disallowSSL() {
        TrustManagerManipulator.dissAllowSSL();
    }

    /**
     * Same steps as sendRequest with no retry: a 401 or an authentication exception ends in a
     * failed result, and reloginCount is neither read nor changed.
     */
    protected synchronized NetworkResult sendRequestWithoutRelogin(final String strUrl, final String strRequestType, ArrayList<Pair<String, String>> requestPropertys, byte[] body, boolean allowAllSSL, final Pair<String, String> loginAndPass, CookieManager cookieManager) {
        NetworkResult networkResult = new NetworkResult();

        if (loginAndPass != null) {
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(loginAndPass.first, loginAndPass.second.toCharArray());
                }
            });
        }

        if (cookieManager != null) {
            CookieHandler.setDefault(cookieManager);
        }

        HttpURLConnection urlConnection = null;

        try {
            URL url = citrix.java.net.URL.createObject(Uri.encode(strUrl, ALLOWED_URI_CHARS));

            if (strUrl.startsWith(HTTPS_PROTOCOL_PREFIX)) {
                urlConnection = (HttpsURLConnection) citrix.java.net.URL.openConnection(url);
            } else {
                urlConnection = (HttpURLConnection) citrix.java.net.URL.openConnection(url);
            }

            if (body != null) {
                citrix.java.net.HttpURLConnection.setDoOutput(urlConnection, true);
                citrix.java.net.HttpURLConnection.setUseCaches(urlConnection, false);
            }

            citrix.java.net.HttpURLConnection.setRequestMethod(urlConnection, strRequestType);
            citrix.java.net.HttpURLConnection.setInstanceFollowRedirects(urlConnection, false);

            if (requestPropertys != null) {
                for (Pair<String, String> headerProp : requestPropertys) {
                    citrix.java.net.HttpURLConnection.addRequestProperty(urlConnection, headerProp.first, headerProp.second);
                }
            }
            citrix.java.net.HttpURLConnection.connect(urlConnection);

            if (body != null) {
                OutputStream os = new BufferedOutputStream(citrix.java.net.HttpURLConnection.getOutputStream(urlConnection));
                os.write(body);
                os.flush();
                os.close();
            }

            final int rspCode = citrix.java.net.HttpURLConnection.getResponseCode(urlConnection);
            networkResult.setResponseCode(rspCode);
            if (rspCode >= HttpURLConnection.HTTP_OK && rspCode <= HttpURLConnection.HTTP_PARTIAL) {
                InputStream is = citrix.java.net.HttpURLConnection.getInputStream(urlConnection);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                bufferedReader.close();
                String rspString = builder.toString();

                networkResult.setResponseString(rspString);

                if (rspString.contains("\"success\":false")) {
                    networkResult.setErrorMessage(parseError(rspString));
                    networkResult.setSucces(false);
                } else {
                    networkResult.setSucces(true);
                }
            } else {
                // With no relogin branch, a 401 body is read here like any other failure.
                InputStream errStream = citrix.java.net.HttpURLConnection.getErrorStream(urlConnection);
                if (errStream != null) {
                    InputStreamReader errStreamReader = new InputStreamReader(errStream);
                    BufferedReader bufferedReaderErr = new BufferedReader(errStreamReader);
                    StringBuilder stringBuilderErr = new StringBuilder();

                    String line;
                    while ((line = bufferedReaderErr.readLine()) != null) {
                        stringBuilderErr.append(line).append("\n");
                    }
                    bufferedReaderErr.close();

                    // Like sendRequest and unlike the download methods, a body that is not JSON is
                    // kept whole as the message.
                    String errorMessage = parseError(stringBuilderErr.toString());
                    networkResult.setErrorMessage(errorMessage);
                }

                networkResult.setSucces(false);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            networkResult.setSucces(false);
        } catch (IOException e) {
            // Only the response code marks SSL failures; every IOException ends this call as a
            // failure.
            if (e instanceof SSLHandshakeException) {
                networkResult.setResponseCode(NetworkResult.SSL_ERROR);
            }
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            networkResult.setSucces(false);

        } finally {
            if (urlConnection != null) {
                citrix.java.net.HttpURLConnection.disconnect(urlConnection);
            }
        }

        return networkResult;
    }

    /**
     * Streams a GET response into the File given as downloadFileDir, which is opened as the output
     * file itself, not as a directory. On success the result object is that File and
     * responseString holds its absolute path; a 401 or the "No authentication challenges found"
     * message gets one re-login retry.
     */
    protected synchronized NetworkResult<ArrayList<Document>> downloadFile(final String strUrl, boolean allowAllSSL, File downloadFileDir, CookieManager cookieManager) {
        NetworkResult networkResult = new NetworkResult();

        if (cookieManager != null) {
            CookieHandler.setDefault(cookieManager);
        }

        HttpURLConnection urlConnection = null;

        try {
            URL url = citrix.java.net.URL.createObject(Uri.encode(strUrl, ALLOWED_URI_CHARS));
            if (strUrl.startsWith(HTTPS_PROTOCOL_PREFIX)) {
                urlConnection = (HttpsURLConnection) citrix.java.net.URL.openConnection(url);
            } else {
                urlConnection = (HttpURLConnection) citrix.java.net.URL.openConnection(url);
            }

            // No body is sent, so only input is enabled; redirects are not switched off here,
            // unlike sendRequest.
            citrix.java.net.HttpURLConnection.setRequestMethod(urlConnection, GET_REQUEST);
            citrix.java.net.HttpURLConnection.setDoInput(urlConnection, true);
            citrix.java.net.HttpURLConnection.connect(urlConnection);

            final int rspCode = citrix.java.net.HttpURLConnection.getResponseCode(urlConnection);
            networkResult.setResponseCode(rspCode);
            if (rspCode >= HttpURLConnection.HTTP_OK && rspCode <= HttpURLConnection.HTTP_PARTIAL) {
                // Try-with-resources closes the file even if reading fails; an existing file is
                // overwritten from the start.
                try (FileOutputStream fileOutput = new FileOutputStream(downloadFileDir)) {
                    InputStream inputStream = citrix.java.net.HttpURLConnection.getInputStream(urlConnection);
                    // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0; //used to store a temporary size of the buffer

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                }
                networkResult.setSucces(true);
                // Holds a File, not the list type in the signature, which compiles because the
                // result was created as a raw NetworkResult.
                networkResult.setResultObj(downloadFileDir);
                networkResult.setResponseString(downloadFileDir.getAbsolutePath());
            } else {
                // Here the counter is raised before reLogin runs and reset in both outcomes, so a
                // failed re-login also leaves it at 0.
                if(rspCode == HttpURLConnection.HTTP_UNAUTHORIZED && reloginCount < 1) {
                    reloginCount++;
                    if (reLogin()) {
                        networkResult = downloadFile(strUrl, allowAllSSL, downloadFileDir, updateCookieManager(cookieManager));
                        reloginCount = 0;
                    } else {
                        reloginCount = 0;
                        // The 401 body is read only when no retry happens.
                        InputStream errStream = citrix.java.net.HttpURLConnection.getErrorStream(urlConnection);
                        String errorMsg = "";
                        if (errStream != null) {
                            InputStreamReader errStreamReader = new InputStreamReader(errStream);
                            BufferedReader bufferedReaderErr = new BufferedReader(errStreamReader);
                            StringBuilder stringBuilderErr = new StringBuilder();

                            String line;
                            while ((line = bufferedReaderErr.readLine()) != null) {
                                stringBuilderErr.append(line).append("\n");
                            }

                            bufferedReaderErr.close();
                            try {
                                // Parsed directly: a body that is not JSON leaves errorMsg empty
                                // instead of holding the raw text, and JSON without "error" also
                                // gives an empty string.
                                JSONObject jsonObject = new JSONObject(stringBuilderErr.toString());
                                errorMsg = jsonObject.optString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        networkResult.setErrorMessage(errorMsg);
                        networkResult.setSucces(false);
                    }
                } else {
                    // Non-401 failures, and a 401 while a retry is already running, end here
                    // without any re-login.
                    InputStream errStream = citrix.java.net.HttpURLConnection.getErrorStream(urlConnection);
                    String errorMsg = "";
                    if (errStream != null) {
                        InputStreamReader errStreamReader = new InputStreamReader(errStream);
                        BufferedReader bufferedReaderErr = new BufferedReader(errStreamReader);
                        StringBuilder stringBuilderErr = new StringBuilder();

                        String line;
                        while ((line = bufferedReaderErr.readLine()) != null) {
                            stringBuilderErr.append(line).append("\n");
                        }

                        bufferedReaderErr.close();
                        try {
                            JSONObject jsonObject = new JSONObject(stringBuilderErr.toString());
                            errorMsg = jsonObject.optString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    networkResult.setErrorMessage(errorMsg);
                    networkResult.setSucces(false);
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            networkResult.setSucces(false);
        } catch (IOException e) {
            if (e instanceof SSLHandshakeException) {
                networkResult.setResponseCode(NetworkResult.SSL_ERROR);
            }
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            // Only this one message triggers a retry here; the second text checked in sendRequest
            // does not.
            if ("No authentication challenges found".equals(e.getMessage())) {
                if (reloginCount < 1) {
                    reloginCount++;
                    if(reLogin()) {
                        networkResult = downloadFile(strUrl, allowAllSSL, downloadFileDir, updateCookieManager(cookieManager));
                        reloginCount = 0;
                    } else {
                        reloginCount = 0;
                        networkResult.setErrorMessage(e.getLocalizedMessage());
                        networkResult.setSucces(false);
                    }
                } else {
                    networkResult.setErrorMessage(e.getLocalizedMessage());
                    networkResult.setSucces(false);
                }
            } else {
                networkResult.setErrorMessage(e.getLocalizedMessage());
                networkResult.setSucces(false);
            }
        } finally {
            if (urlConnection != null) {
                citrix.java.net.HttpURLConnection.disconnect(urlConnection);
            }
            
        }

        return networkResult;
    }

    /**
     * Works like downloadFile but picks its own target: it creates the directory at path, asks
     * Utils for a file name based on the document's name and writes there. The result object and
     * responseString refer to that chosen file.
     */
    protected synchronized NetworkResult<ArrayList<Document>> downloadFavoriteFile(final String strUrl, Document document, String path, CookieManager cookieManager) {
        NetworkResult networkResult = new NetworkResult();

        if (cookieManager != null) {
            CookieHandler.setDefault(cookieManager);
        }

        HttpURLConnection urlConnection = null;
        try {
            URL url = citrix.java.net.URL.createObject(Uri.encode(strUrl, ALLOWED_URI_CHARS));

            if (strUrl.startsWith(HTTPS_PROTOCOL_PREFIX)) {
                urlConnection = (HttpsURLConnection) citrix.java.net.URL.openConnection(url);
            } else {
                urlConnection = (HttpURLConnection) citrix.java.net.URL.openConnection(url);
            }

            citrix.java.net.HttpURLConnection.setRequestMethod(urlConnection, GET_REQUEST);
            citrix.java.net.HttpURLConnection.setDoInput(urlConnection, true);
            citrix.java.net.HttpURLConnection.connect(urlConnection);

            final int rspCode = citrix.java.net.HttpURLConnection.getResponseCode(urlConnection);
            networkResult.setResponseCode(rspCode);
            if (rspCode >= HttpURLConnection.HTTP_OK && rspCode <= HttpURLConnection.HTTP_PARTIAL) {
                // Directories are made only after a status from 200 to 206, so a failed request
                // creates none; a false return from mkdirs is not checked.
                File downloadFileDir = new File(path);
                downloadFileDir.mkdirs();

                // Whatever name Utils returns is used unchanged as the file name inside the
                // directory.
                String fileName = Utils.getFileNameIfFileExits(downloadFileDir, document.getName(), 1);
                File outFile = new File(downloadFileDir, fileName);


                try (FileOutputStream fileOutput = new FileOutputStream(outFile)) {
                    InputStream inputStream = citrix.java.net.HttpURLConnection.getInputStream(urlConnection);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0; //used to store a temporary size of the buffer

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                }
                networkResult.setSucces(true);
                networkResult.setResultObj(outFile);
                networkResult.setResponseString(outFile.getAbsolutePath());
            } else {
                // Same retry rule as downloadFile; the retry repeats the whole call, so the file
                // name is chosen again.
                if(rspCode == HttpURLConnection.HTTP_UNAUTHORIZED && reloginCount < 1) {
                    reloginCount++;
                    if (reLogin()) {
                        networkResult = downloadFavoriteFile(strUrl, document, path, updateCookieManager(cookieManager));
                        reloginCount = 0;
                    } else {
                        reloginCount = 0;
                        InputStream errStream = citrix.java.net.HttpURLConnection.getErrorStream(urlConnection);
                        String errorMsg = "";
                        if (errStream != null) {
                            InputStreamReader errStreamReader = new InputStreamReader(errStream);
                            BufferedReader bufferedReaderErr = new BufferedReader(errStreamReader);
                            StringBuilder stringBuilderErr = new StringBuilder();

                            String line;
                            while ((line = bufferedReaderErr.readLine()) != null) {
                                stringBuilderErr.append(line).append("\n");
                            }

                            bufferedReaderErr.close();
                            try {
                                JSONObject jsonObject = new JSONObject(stringBuilderErr.toString());
                                errorMsg = jsonObject.optString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        networkResult.setErrorMessage(errorMsg);
                        networkResult.setSucces(false);
                    }
                } else {
                    // Non-401 failures, or a 401 during a retry, give the "error" field or an
                    // empty message.
                    InputStream errStream = citrix.java.net.HttpURLConnection.getErrorStream(urlConnection);
                    String errorMsg = "";
                    if (errStream != null) {
                        InputStreamReader errStreamReader = new InputStreamReader(errStream);
                        BufferedReader bufferedReaderErr = new BufferedReader(errStreamReader);
                        StringBuilder stringBuilderErr = new StringBuilder();

                        String line;
                        while ((line = bufferedReaderErr.readLine()) != null) {
                            stringBuilderErr.append(line).append("\n");
                        }

                        bufferedReaderErr.close();
                        try {
                            JSONObject jsonObject = new JSONObject(stringBuilderErr.toString());
                            errorMsg = jsonObject.optString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    networkResult.setErrorMessage(errorMsg);
                    networkResult.setSucces(false);
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            networkResult.setSucces(false);
        } catch (IOException e) {
            if (e instanceof SSLHandshakeException) {
                networkResult.setResponseCode(NetworkResult.SSL_ERROR);
            }
            e.printStackTrace();
            networkResult.setErrorMessage(e.getLocalizedMessage());
            // As in downloadFile, only this first authentication message triggers the single
            // retry.
            if ("No authentication challenges found".equals(e.getMessage())) {
                if (reloginCount < 1) {
                    reloginCount++;
                    if(reLogin()) {
                        networkResult = downloadFavoriteFile(strUrl, document, path, updateCookieManager(cookieManager));
                        reloginCount = 0;
                    } else {
                        reloginCount = 0;
                        networkResult.setErrorMessage(e.getLocalizedMessage());
                        networkResult.setSucces(false);
                    }
                } else {
                    networkResult.setErrorMessage(e.getLocalizedMessage());
                    networkResult.setSucces(false);
                }
            } else {
                networkResult.setErrorMessage(e.getLocalizedMessage());
                networkResult.setSucces(false);
            }
        } finally {
            if (urlConnection != null) {
                citrix.java.net.HttpURLConnection.disconnect(urlConnection);
            }
        }
        return networkResult;
    }

    /**
     * Returns the "error" field of a JSON object, "" when that field is absent, or the input
     * unchanged when it does not parse: {"error":"Denied"} gives "Denied", and "Server down" gives
     * "Server down".
     */
    private String parseError(String responseErrorString) {
        String errMsg = responseErrorString;
        try {
            JSONObject jsonObject = new JSONObject(responseErrorString);
            errMsg = jsonObject.optString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errMsg;
    }

    /**
     * Non-static inner class, so each instance belongs to a NetworkManager and outside code needs
     * an enclosing instance to create one; T is the type of resultObj.
     */
    public class NetworkResult<T> {

        /**
         * Negative codes sit outside the HTTP range so they cannot be mistaken for a status; of
         * these, only SSL_ERROR is set in this class.
         */
        public static final int JSON_PARSE_ERROR = -100;
        public static final int FACEBOOK_LOGIN_ERROR = -200;
        public static final int PASSWORD_RECOVERY_ERROR = -300;
        public static final int LOCAL_FILE_ERROR = -400;
        public static final int SSL_ERROR = -500;

        private boolean isSucces = false;
        /**
         * -1 means no status was received, for example when building the URL or connecting failed
         * before getResponseCode.
         */
        private int responseCode = -1;
        /**
         * Empty rather than null by default, so the strings can be read without null checks unless
         * a setter stored null.
         */
        private String responseString = "";
        private String errorMessage = "";
        /**
         * Only the download methods fill it, with the File they wrote.
         */
        private T resultObj = null;

        public boolean isSucces() {
            return isSucces;
        }

        public void setSucces(boolean succes) {
            isSucces = succes;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseString() {
            return responseString;
        }

        public void setResponseString(String responseString) {
            this.responseString = responseString;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public T getResultObj() {
            return resultObj;
        }

        public void setResultObj(T resultObj) {
            this.resultObj = resultObj;
        }
    }
}
