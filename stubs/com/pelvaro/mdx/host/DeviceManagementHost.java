// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package com.pelvaro.mdx.host;

import com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for the device-management host app, which these machines lack: it publishes a policy
 * set into the app's ManagedAppInfoProvider the way the host does. A policy file holds one
 * name=value line per policy, e.g. DisableCamera=true or DocumentExchange=RESTRICTED.
 */
public class DeviceManagementHost {

    public static void publishPolicyFile(String path) throws IOException {
        Properties properties = new Properties();
        try (Reader in = new FileReader(path)) {
            properties.load(in);
        }
        HashMap<String, String> policies = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            policies.put(name, properties.getProperty(name).trim());
        }
        ManagedAppInfoProvider.publishPolicies(policies);
    }
}
