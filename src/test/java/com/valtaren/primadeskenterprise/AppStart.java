package com.valtaren.primadeskenterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelvaro.mdx.host.DeviceManagementHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cloudhub.CloudHubServer;

/**
 * The program's start (not part of the test suite): starts the server stand-in on 127.0.0.1, then
 * the app as Android does (the Application and the content providers from the manifest, the policy
 * file if one is given, then the launcher's intent), and
 * saves a picture of the screen shown. See the README for the command and its settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudHubServer server = new CloudHubServer(Integer.getInteger("app.port", 8080), new File(System.getProperty("app.data", "target/cloudhub-data")));
        server.start();
        try {
            // The host's part at a process start, as Android does it: the manifest's content providers first.
            android.app.Application app = RuntimeEnvironment.getApplication();
            for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
            }
            String policies = System.getProperty("app.policies", "");
            if (!policies.isEmpty()) {
                DeviceManagementHost.publishPolicyFile(policies);
            }
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity shown = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = shown.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File(System.getProperty("app.png", "target/screen.png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + shown.getClass().getSimpleName() + "; server on http://127.0.0.1:" + server.getPort()
                    + "/cloudhub; screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
