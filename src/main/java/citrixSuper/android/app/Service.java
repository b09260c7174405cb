package citrixSuper.android.app;

/**
 * Base of the app's services. The platform's onCreate calls ctx_onCreate, which the app
 * overrides; its default runs the platform behaviour.
 */
public abstract class Service extends android.app.Service {

    @Override
    public final void onCreate() {
        ctx_onCreate();
    }

    public void ctx_onCreate() {
        super.onCreate();
    }
}
