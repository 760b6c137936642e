/*
 * Helpers shared by the fragment tests: read the shipped content data, add articles to it, serve
 * it through a StubServer set up as proxy, start activities through Robolectric controllers
 * remembered for closing, host a fragment in a plain AppCompatActivity, and pump the main looper
 * until a condition holds. A test starts the server before hosting anything so that the first
 * requests already go through it, then uses waitUntil to let the answers arrive, and calls
 * closeActivities after each test because the started list is static.
 */
package cn.sylatec.waike.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sylatec.sso.v2.SsoAccount;
import stubs.ContentServer;
import stubs.StubServer;

/** Starts the content stand-in (from the shipped data, optionally with extra articles) and hosts fragments. */
final class TabTestSupport {

    private TabTestSupport() {
    }

    static JsonObject shippedData() throws IOException {
        // The path is relative to the working directory, so the tests run from the folder that
        // holds stubs/data.
        try (FileReader reader = new FileReader("stubs/data/content.json")) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Adds an article with the given id, title and tag to the data. */
    static void addArticle(JsonObject data, int id, String title, int tag) {
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("title", title);
        article.addProperty("pubDate", "2019-03-01");
        JsonArray tags = new JsonArray();
        tags.add(tag);
        article.add("tags", tags);
        data.getAsJsonArray("articles").add(article);
    }

    static StubServer startContent(JsonObject data) throws IOException {
        // ContentServer is given a file, so the possibly changed data is written to a temp file
        // first; deleteOnExit removes it only when the JVM exits, not when the server stops.
        File file = File.createTempFile("content", ".json");
        file.deleteOnExit();
        // Written as UTF-8 so the Chinese titles keep their characters.
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Only requests for ContentServer.HOST are routed to the content data.
        StubServer server = new StubServer().route(ContentServer.HOST, new ContentServer(file));
        server.start(0);
        server.useAsProxy();
        // The code's own switch that picks the content API's http address.
        SsoAccount.getInstance(RuntimeEnvironment.getApplication()).setCheckedOnce(true);
        return server;
    }

    /**
     * Every activity started through start or host; static, so it spans tests and is emptied by
     * closeActivities.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity's views
        // exist when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Destroys the activities a test started, so none stays subscribed to the EventBus. */
    static void closeActivities() {
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        started.clear();
    }

    static AppCompatActivity host(Fragment fragment) {
        // The plain activity, started with no intent, serves only as the container
        // android.R.id.content for the fragment.
        AppCompatActivity activity = start(AppCompatActivity.class, null);
        // commitNow attaches the fragment synchronously, so its views exist when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Idles the main looper until the condition holds, while OkHttp answers on its own thread. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 250 tries with a 20 ms sleep each give about five seconds, plus idling time, before the
        // test fails.
        for (int i = 0; i < 250; i++) {
            // idle() runs what is queued on the main looper, including the callbacks the network
            // answers post there; the condition is checked after each idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Intent nextStarted() {
        // Removes and returns the oldest intent passed to startActivity, or null when none is
        // left, so each call sees the next start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
