/*
 * Puts a "Printing" policy check in front of two android.print.PrintManager calls: listing print
 * jobs and starting a print. Each public entry passes the manager to an advice method, along with
 * the PrintManagerAspect singleton and a null closure. The advice asks PolicyManager whether
 * printing is blocked while a ClipboardAspect counter is raised. It then either returns an empty
 * or null result, or delegates to the matching Internal method, which calls the platform API.
 */
package citrix.android.print;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.util.Log;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.PrintManagerAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public final class PrintManager {
    @InterceptMethod
    public static List getPrintJobs(Object manager) {
        return (List) getPrintJobsAdvice(manager, PrintManagerAspect.aspectOf(), null);
    }

    private static final List getPrintJobsInternal(Object manager) {
        // The Object parameter is cast here, so passing anything other than an
        // android.print.PrintManager throws ClassCastException.
        return ((android.print.PrintManager) manager).getPrintJobs();
    }

    private static final Object getPrintJobsAdvice(Object manager, PrintManagerAspect printManagerAspect, AroundClosure closure) {
        // The counter is raised only for the policy query and lowered in finally, so it returns to
        // its earlier value even when isBlocked throws.
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("Printing", false, false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }

        if (blocked) {
            Log.i("PrintManagerAspect", "PrintManagerAspect.getJobs blocked");
            // A blocked query yields a new empty list rather than null, so callers that iterate
            // the jobs run unchanged and simply see none.
            return new ArrayList();
        } else {
            return getPrintJobsInternal(manager);
        }
    }

    @InterceptMethod
    public static PrintJob print(Object manager, String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        return (PrintJob) printAdvice(manager, printJobName, documentAdapter, attributes, PrintManagerAspect.aspectOf(), null);
    }

    private static final PrintJob printInternal(Object manager, String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        return ((android.print.PrintManager) manager).print(printJobName, documentAdapter, attributes);
    }

    private static final Object printAdvice(Object manager, String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes, PrintManagerAspect printManagerAspect, AroundClosure closure) {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            // The third argument is true here, where getPrintJobs passes false; the branch below
            // depends only on the returned boolean.
            blocked = PolicyManager.isBlocked("Printing", false, true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }

        if (blocked) {
            Log.i("PrintManagerAspect", "PrintManagerAspect.doPrint blocked");
            // When blocked, no job is started and the caller of print gets null instead of a
            // PrintJob.
            return null;
        } else {
            return printInternal(manager, printJobName, documentAdapter, attributes);
        }
    }
}
