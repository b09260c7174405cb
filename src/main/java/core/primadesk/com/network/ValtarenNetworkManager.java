/*
 * Turns each server call into a form-encoded GET or POST against "<root>/<name>.action" and posts
 * it to the manager's own looper thread through a Handler, so requests run one at a time in the
 * order they were queued. A successful JSON answer is converted into model objects by a Parser
 * before the ResponseListener receives the result. A single instance is created lazily; its
 * constructor starts the thread, loads the chosen API root from preferences and installs the
 * certificate checks. Session cookies come from the Credentials held by UserMgr, read when each
 * request actually runs. reLogin lets the base class log on again with the stored password. Copies
 * of files go to folders below external storage.
 */
package core.primadesk.com.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.models.Document;
import core.primadesk.com.models.SearchDocument;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.user.Credentials;
import core.primadesk.com.user.UserInfo;
import core.primadesk.com.user.UserMgr;

/**
 * The app's server API. Requests run one after another on this thread and end in the listener's
 * deliverResult. The server is reached at the API URL the user chose (kept in the "ValtarenCore"
 * preferences); its calls are "*.action" names under that URL, answered in JSON with "success"
 * and, on failure, "error". A server document is named by its full path "/accountId/path".
 */
public class ValtarenNetworkManager extends NetworkManager {

    /**
     * Used when no URL is stored or when preferences are unavailable, and as the fallback while
     * apiUrl is still null.
     */
    public static final String DEFAULT_SERVER_API_URL = "https://www.cloudhub.example/cloudhub";

    /** Below external storage. */
    public static final String TEMP_DOCUMENT_FOLDER = "/Primadesk/Temp";
    /** Below external storage. */
    public static final String SAVE_DOCUMENT_FOLDER = "/Primadesk/Download";
    /** Absolute: the folder the favourites are synced into. */
    public static final String FAVORIATES_DOCUMENT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Primadesk/Favorites";

    /**
     * This is the same preference file that TrustManagerManipulator uses for the allowed
     * certificates.
     */
    private static final String PREFS_NAME = "ValtarenCore";
    private static final String SERVER_URL_KEY = "SERVER_URL";
    /**
     * Every POST body built by form() is sent with this type, including log-on, profile and
     * sharing calls.
     */
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * Created once by getInstanceSharedManager. Each construction starts a thread, so a second
     * instance would add a second worker.
     */
    private static ValtarenNetworkManager instance;
    /**
     * Static so that the URL helpers work before the manager exists. It is set by the constructor
     * and by setUrl.
     */
    private static String apiUrl;

    /**
     * Bound to this manager's own looper, so every Runnable posted here runs on the worker thread
     * in posting order.
     */
    private final Handler handler;

    private ValtarenNetworkManager() {
        super("ValtarenNetworkManager");
        // start() comes first so that the thread has a looper for the Handler to bind to.
        start();
        handler = new Handler(getLooper());
        SharedPreferences prefs = prefs();
        // The stored URL wins over the default, so a server chosen with setUrl survives a restart.
        apiUrl = prefs == null ? DEFAULT_SERVER_API_URL : prefs.getString(SERVER_URL_KEY, DEFAULT_SERVER_API_URL);
        // The checks are installed before any request can run. When the stored allow-SSL flag is
        // set, allowSSL is called here as well.
        TrustManagerManipulator.watch();
        if (prefs != null && prefs.getBoolean(ValtarenCoreApplication.ALLOW_SSL, false)) {
            allowSSL();
        }
    }

    /**
     * Synchronized so that two threads asking at once cannot each build a manager and start two
     * threads.
     */
    public static synchronized ValtarenNetworkManager getInstanceSharedManager() {
        if (instance == null) {
            instance = new ValtarenNetworkManager();
        }
        return instance;
    }

    /**
     * Returns null when no application context exists yet; every caller checks for this.
     */
    private static SharedPreferences prefs() {
        Context context = ValtarenCoreApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The API root, e.g. https://host:port/cloudhub. */
    public static String SERVER_API_URL() {
        return apiUrl != null ? apiUrl : DEFAULT_SERVER_API_URL;
    }

    /** scheme://host[:port] of the API root. */
    public static String SERVER_BASE_URL() {
        Uri uri = Uri.parse(SERVER_API_URL());
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /** host[:port] of the API root. */
    public static String SERVER_URL() {
        return Uri.parse(SERVER_API_URL()).getEncodedAuthority();
    }

    /** The web page where accounts the app cannot add itself are added. */
    public static String WEB_LOGIN_URL() {
        return SERVER_API_URL() + "/webLogin.action";
    }

    /** Points the app at another server; the choice is kept for the next start. */
    public static void setUrl(String url) {
        String trimmed = url.trim();
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        apiUrl = trimmed;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // commit writes the choice before returning, so the URL is stored by the time the
            // caller continues.
            prefs.edit().putString(SERVER_URL_KEY, trimmed).commit();
        }
    }

    /** The fields of a new account, in the order the add-account screens pass them. */
    public class AddProviderParams {
        /**
         * Indexed in parallel with ADD_PROVIDER_FIELDS, so the constructor's argument order
         * decides which form field each value fills.
         */
        final String[] values;

        public AddProviderParams(String displayName, String userName, String password, String confirmPassword,
                                 String providerId, String authType, String privateKey, String domain, String url,
                                 String sharepointUrl, String ftpUrl, String popImapUrl, String smtpUrl,
                                 String popImapPort, String smtpPort, String providerName) {
            values = new String[] { displayName, userName, password, confirmPassword, providerId, authType, privateKey,
                    domain, url, sharepointUrl, ftpUrl, popImapUrl, smtpUrl, popImapPort, smtpPort, providerName };
        }
    }

    /**
     * Paired by index with AddProviderParams.values. Both lists hold sixteen entries and must keep
     * the same order.
     */
    private static final String[] ADD_PROVIDER_FIELDS = { "displayName", "userName", "password", "confirmPassword",
            "providerId", "authType", "privateKey", "domain", "url", "sharepointUrl", "ftpUrl", "popImapUrl", "smtpUrl",
            "popImapPort", "smtpPort", "providerName" };

    // ---- transport -------------------------------------------------------------------------

    /** What a successful answer becomes: the result object. */
    private interface Parser {
        /**
         * Throwing JSONException here makes parsed() turn the result into a JSON_PARSE_ERROR
         * failure.
         */
        Object parse(JSONObject json) throws JSONException;
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty string. Spaces become "+" and reserved characters
            // are percent-encoded; for example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name, value, name, value... as a form or query string. */
    private static String form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        // Reads the arguments two at a time, so there must be an even number of them. Names are
        // appended unencoded, so they must already be URL-safe.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
        }
        return form.toString();
    }

    private static String action(String name) {
        // For example, "login" becomes "<root>/login.action". The root is read on every call, so
        // setUrl takes effect for later requests.
        return SERVER_API_URL() + "/" + name + ".action";
    }

    private CookieManager cookies() {
        // Returns null when no user is logged in; the request is then sent with a null cookie
        // manager.
        Credentials credentials = UserMgr.getInstance().getCredentials();
        return credentials != null ? credentials.getCookieManager() : null;
    }

    private static ArrayList<Pair<String, String>> contentType(String type) {
        ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(new Pair<String, String>("Content-Type", type));
        return headers;
    }

    private NetworkResult post(String url, String form, CookieManager cookieManager) {
        // getBytes uses the platform charset, but the body is already percent-encoded ASCII, so
        // that choice does not change the bytes.
        return sendRequest(url, POST_REQUEST, contentType(FORM), form.getBytes(), true, null, cookieManager);
    }

    /** Turns a successful JSON answer into its result object; a bad answer fails the result. */
    private static NetworkResult parsed(NetworkResult result, Parser parser) {
        // A failed request passes through unchanged. With a null parser the result object stays
        // unset and only the success flag matters.
        if (result.isSucces() && parser != null) {
            try {
                result.setResultObj(parser.parse(new JSONObject(result.getResponseString())));
            } catch (JSONException e) {
                // An answer that is not the expected JSON becomes a failed result, so listeners
                // never receive a half-built object.
                result.setSucces(false);
                result.setResponseCode(NetworkResult.JSON_PARSE_ERROR);
                result.setErrorMessage(e.getLocalizedMessage());
            }
        }
        return result;
    }

    private void run(final ResponseListener listener, final Request request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // deliverResult runs on this manager's thread, not on the thread that queued the
                // request.
                listener.deliverResult(request.send());
            }
        });
    }

    private interface Request {
        NetworkResult send();
    }

    private void get(final String url, final Parser parser, ResponseListener listener) {
        // cookies() is evaluated inside the lambda, at send time, so a log-on queued before this
        // request is already in effect.
        run(listener, () -> parsed(sendRequest(url, GET_REQUEST, null, null, true, null, cookies()), parser));
    }

    private void post(final String url, final String form, final Parser parser, ResponseListener listener) {
        // As with get, cookies are read when the request runs rather than when it is queued.
        run(listener, () -> parsed(post(url, form, cookies()), parser));
    }

    // ---- JSON to models --------------------------------------------------------------------

    static UserInfo userInfo(JSONObject json) {
        // optString gives "" for a missing key, so absent profile fields become empty strings
        // rather than null.
        UserInfo info = new UserInfo();
        info.setFirstName(json.optString("firstName"));
        info.setLastName(json.optString("lastName"));
        info.setEmail(json.optString("email"));
        info.setHintQuestion(json.optString("hintQuestion"));
        return info;
    }

    static DocumentAccount account(JSONObject json) {
        DocumentAccount account = new DocumentAccount();
        // A missing numeric key becomes 0 through optInt.
        account.setId(json.optInt("id"));
        account.setProviderId(json.optInt("providerId"));
        account.setUniqueProviderId(json.optInt("uniqueProviderId"));
        account.setName(json.optString("name"));
        account.setDisplayName(json.optString("displayName"));
        account.setAuthType(json.optInt("authType"));
        account.setServiceURL(json.optString("serviceUrl"));
        return account;
    }

    static <T extends Document> T document(JSONObject json, T document) {
        document.setName(json.optString("name"));
        document.setFullPath(json.optString("path"));
        // The isNull check keeps a JSON null as Java null, whereas optString would turn it into
        // the text "null".
        document.setMimeType(json.isNull("mimeType") ? null : json.optString("mimeType"));
        document.setDateString(json.optString("date"));
        document.setCreate(json.optString("created"));
        document.setSize(json.optLong("size"));
        document.setFolder(json.optBoolean("folder"));
        document.setAccountId(json.optInt("accountId"));
        document.setUniqueProviderId(json.optInt("uniqueProviderId"));
        document.setmParentId(json.optInt("parentId"));
        document.setAccount(json.optString("account"));
        document.setXenAppURI(json.optString("xenAppUri"));
        // Only search results carry the name of the folder they were found in.
        if (document instanceof SearchDocument) {
            ((SearchDocument) document).setFolder(json.optString("folderName"));
        }
        return document;
    }

    private static final Parser ACCOUNTS = json -> {
        ArrayList<DocumentAccount> accounts = new ArrayList<DocumentAccount>();
        // A missing "accounts" array throws, and the whole result fails with JSON_PARSE_ERROR.
        JSONArray array = json.getJSONArray("accounts");
        for (int i = 0; i < array.length(); i++) {
            accounts.add(account(array.getJSONObject(i)));
        }
        return accounts;
    };

    /**
     * The supplier makes a fresh instance for each element, so every entry in the list is its own
     * object, of the kind that the parser asked for.
     */
    private static <T extends Document> ArrayList<T> documents(JSONObject json, java.util.function.Supplier<T> kind) throws JSONException {
        ArrayList<T> documents = new ArrayList<T>();
        JSONArray array = json.getJSONArray("documents");
        for (int i = 0; i < array.length(); i++) {
            documents.add(document(array.getJSONObject(i), kind.get()));
        }
        return documents;
    }

    private static final Parser DOCUMENTS = json -> documents(json, Document::new);

    private static final Parser SEARCH_DOCUMENTS = json -> documents(json, SearchDocument::new);

    private static String[] documentsForm(ArrayList<Document> documents, String... more) {
        // For example, two documents plus ("crumb", c) give a six-element array
        // path,p1,path,p2,crumb,c, which form() turns into path=p1&path=p2&crumb=c.
        String[] form = new String[documents.size() * 2 + more.length];
        for (int i = 0; i < documents.size(); i++) {
            form[2 * i] = "path";
            form[2 * i + 1] = documents.get(i).getFullPath();
        }
        System.arraycopy(more, 0, form, documents.size() * 2, more.length);
        return form;
    }

    // ---- session ---------------------------------------------------------------------------

    private NetworkResult logOn(Credentials credentials, String url, String form) {
        // Uses the new credentials' own cookie manager, because cookies() reads UserMgr, which
        // holds no session until this call succeeds.
        NetworkResult result = parsed(post(url, form, credentials.getCookieManager()), json -> userInfo(json.getJSONObject("user")));
        if (result.isSucces()) {
            // The user and the profile are stored only on success, so a failed log-on leaves any
            // earlier session in place.
            UserMgr.getInstance().loginUser(credentials, (UserInfo) result.getResultObj());
        }
        return result;
    }

    /** Logs on; on success the user, the session and the profile are kept in UserMgr. */
    public void loginWithEmailPassword(final String email, final String password, boolean withFacebook, ResponseListener listener) {
        run(listener, () -> logOn(new Credentials(email, password), action("login"), form("email", email, "password", password)));
    }

    /** Creates the account and logs on to it. */
    public void registerUser(final UserInfo info, ResponseListener listener) {
        run(listener, () -> logOn(new Credentials(info.getEmail(), info.getPassword()), action("register"),
                form("firstName", info.getFirstName(), "lastName", info.getLastName(), "email", info.getEmail(),
                        "password", info.getPassword(), "hintQuestion", info.getHintQuestion(), "hintAnswer", info.getHintQuestionAnswer())));
    }

    /** Asks the server at the given API URL (the current one when empty) to mail a new password. */
    public void passwordRecoveryWithURL(String email, String serverUrl, ResponseListener listener) {
        // A null or blank URL falls back to the current root. This lets recovery reach a server
        // the user has not switched to.
        String root = serverUrl == null || serverUrl.trim().isEmpty() ? SERVER_API_URL() : serverUrl.trim();
        post(root + "/recoverPassword.action", form("email", email), null, listener);
    }

    @Override
    protected boolean reLogin() {
        Credentials credentials = UserMgr.getInstance().getCredentials();
        // Without a stored password no silent log-on is possible, and false reports that the
        // attempt failed.
        if (credentials == null || credentials.getPassword() == null) {
            return false;
        }
        // Uses the stored credentials' own cookie manager, which is the one cookies() hands to
        // later requests, so the new session cookie lands where they look for it.
        return sendRequestWithoutRelogin(action("login"), POST_REQUEST, contentType(FORM),
                form("email", credentials.getUserName(), "password", credentials.getPassword()).getBytes(), true, null,
                credentials.getCookieManager()).isSucces();
    }

    @Override
    protected CookieManager updateCookieManager(CookieManager oldCookieManager) {
        // Prefers the logged-in user's cookie manager and keeps the old one only when no user is
        // logged in.
        CookieManager current = cookies();
        return current != null ? current : oldCookieManager;
    }

    // ---- profile ---------------------------------------------------------------------------

    public void getUserInfo(ResponseListener listener) {
        get(action("userInfo"), json -> userInfo(json.getJSONObject("user")), listener);
    }

    /** Updates the profile; the current password must be given, a new one only to change it (and is then kept for the next log-on). */
    public void sendUserInfoToServer(ResponseListener listener, final UserInfo info) {
        // When no new hint answer is given, the unchanged one is sent, so the answer is not
        // cleared by leaving it out.
        String answer = info.getHintQuestionAnswer() != null ? info.getHintQuestionAnswer() : info.getHintQuestionAnswerNotChange();
        final String form = form("firstName", info.getFirstName(), "lastName", info.getLastName(),
                "email", info.getEmail(), "hintQuestion", info.getHintQuestion(), "hintAnswer", answer,
                "oldPassword", info.getPasswordNotChange(), "newPassword", info.getPassword());
        run(listener, () -> {
            NetworkResult result = post(action("updateUserInfo"), form, cookies());
            // Only a successful update with a non-empty new password updates the password that
            // UserMgr stores.
            if (result.isSucces() && info.getPassword() != null && !info.getPassword().isEmpty()) {
                UserMgr.getInstance().passwordChanged(info.getPassword());
            }
            return result;
        });
    }

    // ---- providers and accounts ------------------------------------------------------------

    /** The catalogue of the providers an account can be added at. */
    public void getAllContentPlanProviders(ResponseListener listener) {
        get(action("providers"), json -> ACCOUNTS.parse(new JSONObject().put("accounts", json.getJSONArray("providers"))), listener);
    }

    /** Adds an account; for an OAuth provider the result object is the URL that starts its sign-in. */
    public void addProvider(AddProviderParams params, ResponseListener listener) {
        // Interleaves each field name with its value, giving displayName,v0,userName,v1 and so on,
        // which is the pair layout that form() expects.
        String[] form = new String[ADD_PROVIDER_FIELDS.length * 2];
        for (int i = 0; i < ADD_PROVIDER_FIELDS.length; i++) {
            form[2 * i] = ADD_PROVIDER_FIELDS[i];
            form[2 * i + 1] = params.values[i];
        }
        // A missing or null "oauthUrl" gives a null result object, which distinguishes non-OAuth
        // accounts from OAuth ones.
        post(action("addProvider"), form(form), json -> json.isNull("oauthUrl") ? null : json.optString("oauthUrl", null), listener);
    }

    /** The provider's sign-in page for an OAuth start URL. */
    public void getOAuthRedirectUrl(String url, ResponseListener listener) {
        get(url, json -> json.getString("url"), listener);
    }

    /** Hands the provider's answer to the server; the server redirects when it took it. */
    public void getOAuthCallback(String url, ResponseListener listener) {
        get(url, null, listener);
    }

    public void deleteProviderById(int accountId, ResponseListener listener) {
        // The form field "id" carries the account id.
        post(action("deleteProvider"), form("id", String.valueOf(accountId)), null, listener);
    }

    /** The user's accounts, with the recent (42), favourites (166) and shared (165, 167) ones. */
    public void getUserDocumentAccounts(boolean useCache, ResponseListener<ArrayList<DocumentAccount>> listener) {
        get(action("accounts"), ACCOUNTS, listener);
    }

    // ---- documents -------------------------------------------------------------------------

    /** The top folder of an account. */
    public void getDocumentsInDocumentAccount(DocumentAccount account, ResponseListener<ArrayList<Document>> listener) {
        get(action("documents") + "?" + form("accountId", String.valueOf(account.getProviderId()), "path", ""), DOCUMENTS, listener);
    }

    /** A folder's documents; an account whose provider wants a new sign-in answers with its URL. */
    public void getDocumentsInFolder(DocumentAccount account, Document folder, ResponseListener<ArrayList<Document>> listener) {
        get(action("documents") + "?" + form("accountId", String.valueOf(account.getProviderId()), "path",
                folder == null ? "" : folder.getFullPath()), DOCUMENTS, listener);
    }

    public void getRecentContent(int contentType, int rows, ResponseListener<ArrayList<SearchDocument>> listener) {
        get(action("recent") + "?" + form("type", String.valueOf(contentType), "rows", String.valueOf(rows)), SEARCH_DOCUMENTS, listener);
    }

    public void searchContent(String query, int contentType, ResponseListener<ArrayList<SearchDocument>> listener) {
        get(action("search") + "?" + form("query", query, "type", String.valueOf(contentType)), SEARCH_DOCUMENTS, listener);
    }

    public void deleteDocuments(ArrayList<Document> documents, ResponseListener listener) {
        // documentsForm repeats the "path" field once for each document, so one request covers
        // them all.
        post(action("deleteDocuments"), form(documentsForm(documents)), null, listener);
    }

    public void addDocumentsTofavorites(ArrayList<Document> documents, String crumb, ResponseListener listener) {
        // The crumb travels as one more form pair after the document paths.
        post(action("addFavorites"), form(documentsForm(documents, "crumb", crumb)), null, listener);
    }

    public void renameFile(String newName, Document document, ResponseListener listener) {
        // The document is identified only by its full path; the server receives the new name
        // alone, not a new path.
        post(action("rename"), form("path", document.getFullPath(), "name", newName), null, listener);
    }

    /** Downloads into the folder below external storage; the result object is the local file. */
    public void downloadDocument(final Document document, final String folder, ResponseListener listener) {
        // Runs on the worker thread, so the folder creation and the file write happen off the
        // caller's thread.
        run(listener, () -> {
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            // The result of mkdirs is not checked; a folder that cannot be created shows up as a
            // download failure instead.
            dir.mkdirs();
            // The local file is named after the document, so two documents with the same name
            // share one target file in that folder.
            return downloadFile(action("download") + "?" + form("path", document.getFullPath()), true,
                    new File(dir, document.getName()), cookies());
        });
    }

    /** Replaces the server copy of the document with the local file. */
    public void uploadDocument(File local, Document target, ResponseListener listener) {
        upload(local.getAbsolutePath(), target.getFullPath(), listener);
    }

    /** Uploads documents (local ones, or server ones copied elsewhere) into a server folder, one after another. */
    public void uploadDocumentsToFolder(final ArrayList<Document> documents, final Document folder, final DocumentAccount account, ResponseListener listener) {
        run(listener, () -> {
            NetworkResult result = new NetworkResult();
            // Without a folder, the account's top folder "/providerId" is the target; for example,
            // provider 7 gives "/7".
            String folderPath = folder != null ? folder.getFullPath() : "/" + account.getProviderId();
            for (Document document : documents) {
                String localPath = document.getFullPath();
                // A server document is first downloaded into the Temp folder and then uploaded
                // from that copy.
                if (!document.isLocal()) {
                    File copy = new File(new File(Environment.getExternalStorageDirectory(), TEMP_DOCUMENT_FOLDER), document.getName());
                    copy.getParentFile().mkdirs();
                    result = downloadFile(action("download") + "?" + form("path", document.getFullPath()), true, copy, cookies());
                    // Stops at the first failed download and returns that failure; documents later
                    // in the list are not sent.
                    if (!result.isSucces()) {
                        break;
                    }
                    localPath = copy.getAbsolutePath();
                }
                // The target path is the folder path plus "/" plus the document's name.
                result = sendFile(localPath, folderPath + "/" + document.getName());
                // Stops at the first failed upload. With an empty list, the untouched new
                // NetworkResult is returned.
                if (!result.isSucces()) {
                    break;
                }
            }
            return result;
        });
    }

    private NetworkResult sendFile(String localPath, String serverPath) {
        NetworkResult result = new NetworkResult();
        try {
            // Reads the whole file into memory before sending, so the file's size bounds the
            // memory this needs.
            byte[] body = Files.readAllBytes(new File(localPath).toPath());
            result = sendRequest(action("upload") + "?" + form("path", serverPath), POST_REQUEST, contentType("application/octet-stream"), body, true, null, cookies());
        } catch (IOException e) {
            // A local read error never reaches the server; the result carries LOCAL_FILE_ERROR and
            // the exception message.
            result.setResponseCode(NetworkResult.LOCAL_FILE_ERROR);
            result.setErrorMessage(e.getLocalizedMessage());
        }
        return result;
    }

    private void upload(final String localPath, final String serverPath, ResponseListener listener) {
        // Shared by uploadDocument and uploadFavoriteDocument, so both queue a single sendFile on
        // the worker thread.
        run(listener, () -> sendFile(localPath, serverPath));
    }

    /** The server path of the document, for the external editing client. */
    public String getFullUserFullPathToFile(Document document) {
        // Built from the current root and an encoded path, the same download URL that
        // downloadDocument requests.
        return SERVER_API_URL() + "/download.action?" + form("path", document.getFullPath());
    }

    // ---- sharing ---------------------------------------------------------------------------

    /** Shares the documents; the answer carries the share's "shareId". */
    public void shareDocuments(ArrayList<Document> documents, String recipient, String expirationDays, String password,
                               boolean notify, String comments, ResponseListener listener) {
        // notify is sent as "true" or "false". The extra pairs follow the repeated path fields.
        post(action("share"), form(documentsForm(documents, "recipient", recipient, "expiration", expirationDays,
                "password", password, "notify", String.valueOf(notify), "comments", comments)), null, listener);
    }

    /** Mails the recipient the share. */
    public void sendEmailToSender(ResponseListener listener, String recipient, String userEmail, String documentNames,
                                  String shareKey, String comments, String userFirstName, String password) {
        // "kind" tells the shared shareMail action to address the recipient.
        post(action("shareMail"), form("kind", "recipient", "to", recipient, "from", userEmail, "documents", documentNames,
                "shareId", shareKey, "comments", comments, "firstName", userFirstName, "password", password), null, listener);
    }

    /** Mails the user a copy of the share. */
    public void sendEmailToMe(ResponseListener listener, String userEmail, String recipient, String documentNames,
                              String shareKey, String comments, String userFirstName, boolean notify, String password) {
        // The same action as the recipient mail with kind "owner", addressed to the user; it also
        // carries the notify flag.
        post(action("shareMail"), form("kind", "owner", "to", userEmail, "recipient", recipient, "documents", documentNames,
                "shareId", shareKey, "comments", comments, "firstName", userFirstName, "notify", String.valueOf(notify),
                "password", password), null, listener);
    }

    // ---- favourites sync -------------------------------------------------------------------

    /** Downloads a favourite into the (absolute) folder; the response string is the local path. */
    public void downloadFavoriteDocument(final Document document, final String folder, ResponseListener listener) {
        // downloadFavoriteFile receives the document and the folder, so the file goes straight
        // into the absolute folder that the caller passes.
        run(listener, () -> downloadFavoriteFile(action("download") + "?" + form("path", document.getFullPath()), document, folder, cookies()));
    }

    public void uploadFavoriteDocument(String localPath, String serverPath, ResponseListener listener) {
        // Uploads a synced favourite to the given server path through the same upload path as
        // uploadDocument.
        upload(localPath, serverPath, listener);
    }

    /** The server's entry for a path; the result object is a Document. */
    public void getFileInfo(String serverPath, ResponseListener listener) {
        get(action("fileInfo") + "?" + form("path", serverPath), json -> document(json.getJSONObject("document"), new Document()), listener);
    }
}
