package com.ralvenia.kidspolice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app under Robolectric as a user would: from the launcher, with the data server's
 * replacement (stubs/server) served on 127.0.0.1 and the raw clips known to the media host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final Path SERVER_FILES = Paths.get("stubs/server");

    Application app;
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final Map<DataSource, String> clipNames = new HashMap<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;
    Activity firstScreen;

    @Before
    public void resetApp() throws IllegalAccessException {
        app = RuntimeEnvironment.getApplication();
        FirstScreen.isReadDone = false;
        FirstScreen.isReadFromServerFailure = false;
        FirstScreen.jsonObject = null;
        FirstScreen.isOnline = false;
        FirstScreen.AdsLink = "";
        FirstScreen.prefs = null;
        for (Field clip : R.raw.class.getFields()) {
            DataSource source = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip.getInt(null));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
            clipNames.put(source, clip.getName());
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The clip each created MediaPlayer plays, in order of creation. */
    List<String> clips() {
        List<String> clips = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            clips.add(clipNames.get(player.getDataSource()));
        }
        return clips;
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, as the time between two taps. */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds; background threads post to it. */
    static void await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys a started activity, as the system does once it has finished. */
    void destroy(Activity activity) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (controllers.get(i).get() == activity) {
                controllers.remove(i).destroy();
            }
        }
    }

    <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    Activity follow(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity was started", intent);
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Serves the files under root on 127.0.0.1 and points the app's fetch at them. */
    void serve(Path root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        FirstScreen.DATA_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void stopServer() {
        server.stop(0);
        server = null;
    }

    /** A copy of the replacement's files with the data document rewritten. */
    static Path serverFilesWith(String from, String to) throws IOException {
        Path root = Files.createTempDirectory("server");
        Path doc = Paths.get("newAppsData/kidsPoliceEn.json");
        Files.createDirectories(root.resolve(doc).getParent());
        Files.writeString(root.resolve(doc), Files.readString(SERVER_FILES.resolve(doc)).replace(from, to));
        return root;
    }

    /** Starts the app from its launcher and waits for the menu that it opens after its fetch. */
    Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        firstScreen = follow(launcher);
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        assertTrue(FirstScreen.isReadDone || !FirstScreen.isOnline);
        return follow(nextStarted());
    }
}
