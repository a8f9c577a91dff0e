package me.garrevio.apc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import me.garrevio.apc.network.HttpClient;
import me.garrevio.apc.network.Param;
import me.garrevio.apc.ui.activities.MainActivity;
import me.garrevio.apc.util.UserUtils;
import membersserver.MembersServer;

/**
 * Base of the job tests: starts the stand-in members server on 127.0.0.1, points the app at it
 * through the apc.server setting, and waits for the app's requests as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String MEMBER = "sara@example.com";
    public static final String MEMBER_PASSWORD = "sara1234";
    public static final String PARTNER = "omar@example.com";
    public static final String PARTNER_PASSWORD = "omar1234";
    public static final String LAPSED = "lapsed@example.com";

    protected MembersServer server;

    @Before
    public void startServer() {
        server = MembersServer.start(0);
        System.setProperty("apc.server", server.baseUrl());
        // Robolectric creates manifest providers only on demand; Picasso.get() needs this one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void stopServer() {
        System.clearProperty("apc.server");
        server.stop();
    }

    protected APC app() {
        return (APC) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's requests finish. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the requests in flight finish and their replies run. */
    protected void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a request through the app's HttpClient and returns the server's JSON reply. */
    protected static JSONObject post(String url, Param... params) throws Exception {
        HttpClient.Response response = new HttpClient() {
            @Override
            public void onProgress(int progress) {}

            @Override
            public void onLength(int length) {}
        }.post(url, new ArrayList<>(Arrays.asList(params)));
        return new JSONObject(response.getResponse());
    }

    /** Signs in through the app's HttpClient and stores the token as MainActivity does. */
    protected String signIn(String email, String password) throws Exception {
        String token = post("https://portal.example/api/auth/login",
                new Param("email", email), new Param("password", password))
                .getJSONObject("data").getString("token");
        UserUtils.saveToken(app().getPreferences(), token);
        return token;
    }

    /** Starts the launcher with a signed-in member and waits until Special Offers shows. */
    protected MainActivity startSignedIn(String email, String password) throws Exception {
        signIn(email, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("special offers", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof
                me.garrevio.apc.ui.fragments.sidebar.SpecialOffersFragment);
        settle();
        return activity;
    }

    /** The activity the app started last from the given one, created and resumed. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /** The text of the Snackbar that ViewUtils.showMessage put on the activity, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = activity.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /** The section the drawer shows now. */
    protected static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a drawer row and waits for its section's view. */
    protected View open(MainActivity main, int row, Class<? extends Fragment> type) {
        main.findViewById(row).performClick();
        waitFor(type.getSimpleName(), () -> type.isInstance(section(main)) && section(main).getView() != null);
        settle();
        return section(main).getView();
    }

    /** The view of a tab page of the section shown now. */
    protected static View page(MainActivity main, int index) {
        return section(main).getChildFragmentManager().getFragments().get(index).getView();
    }

    /** Clicks button2 (the views menu) and chooses the item through the listener the menu gets. */
    protected void views(Fragment section, int itemId) throws Exception {
        click(section.getView(), R.id.button2);
        choose(section, "viewsVisibleListener", itemId);
    }

    /** Robolectric cannot click a support PopupMenu's items, so the item goes to its listener. */
    protected void choose(Fragment section, String listenerField, int itemId) throws Exception {
        Field field = section.getClass().getDeclaredField(listenerField);
        field.setAccessible(true);
        MenuItem item = new PopupMenu(section.getContext(), section.getView()).getMenu().add(0, itemId, 0, "");
        ((PopupMenu.OnMenuItemClickListener) field.get(section)).onMenuItemClick(item);
        settle();
    }

    private HttpServer fixedServer;

    /** Points the app at a server that answers every request with this JSON; counts the requests. */
    protected AtomicInteger answerEveryRequest(String json) throws IOException {
        AtomicInteger requests = new AtomicInteger();
        fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixedServer.start();
        System.setProperty("apc.server", "http://127.0.0.1:" + fixedServer.getAddress().getPort());
        return requests;
    }

    @After
    public void stopFixedServer() {
        if (fixedServer != null) fixedServer.stop(0);
    }
}
