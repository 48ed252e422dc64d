package com.galvimex.andbraunschweig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.contentserver.ContentServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.schedulers.Schedulers;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the content server stand-in on the port the app's settings name, waiting on the
 * main looper while background work finishes, and reading or drawing what a screen shows.
 */
public final class TestSupport {

    public static final int PORT = 8089;

    private TestSupport() {
    }

    /** Waits up to two minutes for the port, which another test run may still hold. */
    public static ContentServer startServer() throws Exception {
        return onPort(() -> ContentServer.start(PORT, new File("stubs/server-data")));
    }

    /** Opens what binds the port, waiting up to two minutes while another test run holds it. */
    public static <T> T onPort(Callable<T> open) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** A data file of the content server stand-in (stubs/server-data/NAME.json). */
    public static JsonObject serverData(String name) {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server-data", name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The objects of an array of a data file of the content server stand-in. */
    public static List<JsonObject> serverObjects(String name, String array) {
        final List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : serverData(name).getAsJsonArray(array)) {
            result.add(e.getAsJsonObject());
        }
        return result;
    }

    /** Grants location and puts the phone, by GPS, in Hannover (about 54 km from the stadium). */
    public static void locateInHannover(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location hannover = new Location(LocationManager.GPS_PROVIDER);
        hannover.setLatitude(52.3759);
        hannover.setLongitude(9.7320);
        hannover.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(hannover);
    }

    /** The push registrations the content server stand-in has stored. */
    public static List<Map<String, Object>> registrations() throws Exception {
        final URL url = new URL("http://127.0.0.1:" + PORT + "/push/registrations");
        try (Reader in = new InputStreamReader(url.openConnection(Proxy.NO_PROXY).getInputStream(), StandardCharsets.UTF_8)) {
            return Arrays.asList(new Gson().fromJson(in, Map[].class));
        }
    }

    /**
     * The content server stand-in around each test ({@code @Rule}); tests may stop and restart it,
     * make its loads fail or answer them empty.
     */
    public static final class Server extends ExternalResource {
        private final AtomicInteger mDropped = new AtomicInteger();
        private ContentServer mServer;
        private ServerSocket mDead;
        private HttpServer mEmpty;

        @Override
        protected void before() throws Exception {
            start();
        }

        @Override
        protected void after() {
            stop();
            free();
            // Ends the polls that the test's screens left running, so they reach no later test.
            Schedulers.shutdown();
            Schedulers.start();
        }

        /** Starts the server, first freeing the port if {@link #failLoads()} or {@link #emptyLoads} holds it. */
        public void start() throws Exception {
            free();
            mServer = startServer();
        }

        public void stop() {
            if (mServer != null) {
                mServer.stop();
                mServer = null;
            }
        }

        /**
         * Stops the server and holds its port with a socket that drops every connection, so that loads
         * fail whatever other test run on this machine is waiting for the port.
         */
        public void failLoads() throws Exception {
            stop();
            final ServerSocket dead = onPort(() -> new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress()));
            mDead = dead;
            new Thread(() -> {
                while (!dead.isClosed()) {
                    try (Socket client = dead.accept()) {
                        client.setSoLinger(true, 0);
                        mDropped.incrementAndGet();
                    } catch (IOException ignored) {
                        // closed
                    }
                }
            }).start();
        }

        /**
         * Stops the server and answers every load on its port with an empty list, recording each
         * request's path.
         */
        public void emptyLoads(List<String> paths) throws Exception {
            stop();
            free();
            final HttpServer empty = onPort(
                    () -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0));
            empty.createContext("/", exchange -> {
                paths.add(exchange.getRequestURI().getPath());
                final byte[] body = "[]".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            empty.start();
            mEmpty = empty;
        }

        /** The connections the {@link #failLoads()} socket has dropped. */
        public int dropped() {
            return mDropped.get();
        }

        private void free() {
            if (mEmpty != null) {
                mEmpty.stop(0);
                mEmpty = null;
            }
            try {
                if (mDead != null) {
                    mDead.close();
                    mDead = null;
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Binds the list's last row, as scrolling to the end does. */
    public static void bindLast(RecyclerView list) {
        final RecyclerView.Adapter adapter = list.getAdapter();
        final int last = adapter.getItemCount() - 1;
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(last)), last);
    }

    /** Binds the list's last row again and again, as scrolling back to the end does, until the condition holds. */
    public static void bindLastUntil(RecyclerView list, BooleanSupplier condition) {
        waitFor(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            bindLast(list);
            return false;
        }, 10000);
    }

    /**
     * A pull to refresh at the top of the list: the spinner shows and the layout calls its listener
     * (as it does once the spinner's view animation ends; Robolectric draws no frames to end it).
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout. The looper's clock
     * moves on with real time, so animations and delayed posts run too.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As {@link #waitFor}, drawing the activity's window before each check, so that smooth scrolls, which advance as frames are drawn, settle. */
    public static void waitForDrawn(Activity activity, BooleanSupplier condition, long timeoutMillis) {
        final View decor = activity.getWindow().getDecorView();
        final Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            decor.draw(new Canvas(frame));
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** Runs the main looper for the given time, so that loads and image requests finish. */
    public static void settle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** The shown texts of a view tree, in layout order. */
    public static List<String> texts(View view) {
        final List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        final File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
