package core.primadesk.com.network;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import cloudhub.CloudHubServer;

/**
 * Starts the server stand-in on 127.0.0.1 with an empty data folder, points the app at it (with
 * the security layer started afresh, no policy in force and an empty favourites folder), and waits for the answers of the
 * network manager's calls.
 */
public final class ServerTestSupport {

    public final CloudHubServer server;
    public final File data;

    public ServerTestSupport() throws Exception {
        com.pelvaro.APIContainment.policies.PolicyTestSupport.restartLayer();
        // The favourites folder is fixed for the process, so files of an earlier test are removed.
        File[] left = new File(ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER).listFiles();
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
        data = Files.createTempDirectory("cloudhub").toFile();
        server = new CloudHubServer(0, data);
        server.start();
        ValtarenNetworkManager.setUrl(apiUrl());
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/cloudhub";
    }

    /** Runs a call and returns what its listener got. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static NetworkManager.NetworkResult await(Consumer<ResponseListener> call) throws InterruptedException {
        final BlockingQueue<NetworkManager.NetworkResult> answers = new ArrayBlockingQueue<NetworkManager.NetworkResult>(1);
        call.accept(new ResponseListener() {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                answers.add(response);
            }
        });
        NetworkManager.NetworkResult answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    public static ValtarenNetworkManager manager() {
        return ValtarenNetworkManager.getInstanceSharedManager();
    }

    /** Registers a user and leaves it logged on. */
    public static void registerAndLogin(String email, String password) throws InterruptedException {
        core.primadesk.com.user.UserInfo info = new core.primadesk.com.user.UserInfo();
        info.setFirstName("Ada");
        info.setLastName("Lovelace");
        info.setEmail(email);
        info.setPassword(password);
        info.setHintQuestion("First pet?");
        info.setHintQuestionAnswer("Rex");
        if (!await(l -> manager().registerUser(info, l)).isSucces()) {
            throw new AssertionError("registration failed");
        }
    }

    /** Adds an account by form and returns its id; its files live in the data folder. */
    public int addFormAccount(int kind, String name) throws InterruptedException {
        NetworkManager.NetworkResult result = await(l -> manager().addProvider(manager().new AddProviderParams(name, "user", "pw", "pw",
                String.valueOf(kind), "0", "", "", "", "", "", "", "", "", "", "x"), l));
        try {
            return new org.json.JSONObject(result.getResponseString()).getInt("providerId");
        } catch (org.json.JSONException e) {
            throw new AssertionError(result.getResponseString());
        }
    }

    /** A file put straight into an account's storage, as if it came from the provider. */
    public File put(String email, int accountId, String relative, String text) throws Exception {
        File file = new File(data, "users/" + java.net.URLEncoder.encode(email, "UTF-8") + "/files/" + accountId + "/" + relative);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    public String outbox() throws Exception {
        StringBuilder all = new StringBuilder();
        File[] mails = server.getOutbox().listFiles();
        if (mails != null) {
            for (File mail : mails) {
                all.append(new String(Files.readAllBytes(mail.toPath()))).append('\n');
            }
        }
        return all.toString();
    }
}
