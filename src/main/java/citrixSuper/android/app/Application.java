package citrixSuper.android.app;

/**
 * Base of the app's Application. The platform's onCreate calls ctx_onCreate, which the app
 * overrides; its default runs the platform behaviour.
 */
public class Application extends android.app.Application {

    @Override
    public final void onCreate() {
        ctx_onCreate();
    }

    public void ctx_onCreate() {
        super.onCreate();
    }
}
