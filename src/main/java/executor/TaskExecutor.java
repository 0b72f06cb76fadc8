package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The thread that runs the picker's media scans, one after another. */
public class TaskExecutor {
    public static volatile TaskExecutor instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
}
