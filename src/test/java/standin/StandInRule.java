package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * Runs the stand-in server (stubs/standin) around each test: {@code @Rule public StandInRule
 * server = new StandInRule();} then {@code server.get()} reaches its state. Before the server
 * stops, each request that the test's screens sent ends and its reply is handled in this test,
 * so that none reaches a later one.
 */
public class StandInRule extends ExternalResource {
    private StandIn server;

    public StandIn get() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = StandIn.start();
    }

    @Override
    protected void after() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            LockSupport.parkNanos(10_000_000);
        } while (requestOnItsWay() || !main.isIdle());
        StandIn.stop();
    }

    /** Whether a pool thread other than this one runs a task, OkHttp's idle-connection cleaner aside. */
    private static boolean requestOnItsWay() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            if (thread.getKey() != Thread.currentThread() && stack.contains("ThreadPoolExecutor.runWorker")
                    && !stack.contains("ThreadPoolExecutor.getTask") && !stack.contains("okhttp3.ConnectionPool")) {
                return true;
            }
        }
        return false;
    }
}
