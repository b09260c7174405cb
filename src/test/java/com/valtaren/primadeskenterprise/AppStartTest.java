/*
 * Runs AppStart end to end with a policy file, then checks that PolicyManager reports the file's
 * policies. System properties carry the port, the policy file and the picture path into AppStart.
 * tearDown clears them so that they do not reach later tests in the same JVM.
 */
package com.valtaren.primadeskenterprise;

import static org.junit.Assert.assertEquals;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.OpenInPolicyValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The README's start with a policy file: the file's policies are in force in the running app. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        System.clearProperty("app.port");
        System.clearProperty("app.policies");
        System.clearProperty("app.png");
    }

    @Test
    public void startPublishesThePolicyFile() throws Exception {
        // Stops the layer first, so that the providers AppStart sets up start it again as at a
        // process start.
        com.pelvaro.APIContainment.policies.PolicyTestSupport.stopLayer();
        File policies = File.createTempFile("policies", ".properties");
        // Lines in properties form: DocumentExchange=BLOCKED should read back as the BLOCKED
        // open-in policy, and DisableCamera=true as a blocked camera.
        Files.write(policies.toPath(), "DocumentExchange=BLOCKED\nDisableCamera=true\n".getBytes());
        System.setProperty("app.port", "0");
        System.setProperty("app.policies", policies.getPath());
        // The screen picture goes under target so that the test leaves nothing elsewhere.
        System.setProperty("app.png", new File("target/start-test.png").getPath());
        new AppStart().start();
        assertEquals(OpenInPolicyValues.BLOCKED, PolicyManager.getOpenInPolicy(false));
        assertEquals(true, PolicyManager.isBlocked("Camera", false));
    }
}
