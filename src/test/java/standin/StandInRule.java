package standin;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server (stubs/standin) around each test: {@code @Rule public StandInRule
 * server = new StandInRule();} then {@code server.get()} reaches its state.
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
        StandIn.stop();
    }
}
