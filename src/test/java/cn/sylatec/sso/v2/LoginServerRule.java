/*
 * A JUnit rule that gives each test its own login server. It routes LoginServer.HOST through a
 * StubServer installed as the app's proxy, and logs the shared SsoAccount out before the test.
 * fail turns one path into an error or a silent request for the rest of the test. waitFor is the
 * polling helper the tests use to let network answers, which come back on other threads, be
 * handled on the main looper.
 */
package cn.sylatec.sso.v2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.LoginServer;
import stubs.StubServer;

/**
 * Starts the login stand-in as the app's proxy, picks the test (http) environment and starts each
 * test logged out. fail makes one path answer an error.
 */
public class LoginServerRule extends ExternalResource {
    /**
     * The tests read codes and captchas from this object and can act on it directly, for example
     * to deliver an uplink SMS.
     */
    public final LoginServer server = new LoginServer();
    private StubServer stubs;
    /**
     * The failing path and status are volatile because the test thread sets them while the
     * server's threads read them in the route. A null path matches no request, so by default every
     * path is served.
     */
    private volatile String failingPath;
    private volatile int failingStatus;

    /** Answers the requests for path with status, or with no answer at all when status is 0. */
    public void fail(String path, int status) {
        // The path is compared exactly with the request path, so query strings and prefixes do not
        // match.
        failingPath = path;
        failingStatus = status;
    }

    @Override
    protected void before() throws Throwable {
        // The route is checked per request, so fail also takes effect in the middle of a test.
        stubs = new StubServer().route(LoginServer.HOST, exchange -> {
            if (!exchange.getRequestURI().getPath().equals(failingPath)) {
                server.handle(exchange);
            } else if (failingStatus != 0) {
                // With status 0 the handler sends nothing, which leaves the request without an
                // answer.
                StubServer.send(exchange, failingStatus, "text/plain", "");
            }
        });
        stubs.start(0);
        stubs.useAsProxy();
        SsoAccount account = SsoAccount.getInstance(RuntimeEnvironment.getApplication());
        // The account is marked as already checked before each test, and the earlier test's login
        // is cleared so each test starts logged out.
        account.setCheckedOnce(true);
        account.clearLogin();
    }

    @Override
    protected void after() {
        stubs.stop();
    }

    /** Runs the main looper until condition holds (network answers arrive on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s plus idle time. The looper is idled before every
        // check, so work that is already posted counts even on the first round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // An AssertionError fails the test like any failed assert, instead of letting it hang.
        throw new AssertionError("timed out");
    }
}
