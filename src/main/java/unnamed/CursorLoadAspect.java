/*
 * Creates one instance of this AspectJ aspect when the class loads and returns it from aspectOf,
 * which throws NoAspectBoundException if creation failed.
 */
package unnamed;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CursorLoadAspect {


    /**
     * Public and not final, so any code that reassigns this changes what aspectOf returns.
     */
    public static CursorLoadAspect instance = null;
    private static Throwable initError;

    // Keep any failure from creating the singleton so aspectOf can report it
    static {
        try {
            createInstance();
        } catch (Throwable cause) {
            initError = cause;
        }
    }

    public static CursorLoadAspect aspectOf() {
        if (instance == null) {
            // initError stays null if creation succeeded and instance was later set to null.
            throw new NoAspectBoundException("CursorLoadAspect", initError);
        } else {
            return instance;
        }
    }

    private static void createInstance() {
        instance = new CursorLoadAspect();
    }

}
