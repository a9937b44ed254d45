package com.obmevan.hinolms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.sun.net.httpserver.HttpServer;

import lms.LmsStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The LMS stand-in (stubs/) that the tests talk to: one for the whole run, on the port of the
 * server.url that the build sets, so the app's ServerHelper reaches it. Also the steps that the
 * tests share: signing in through the app, waiting for a callback, reading a list's items.
 */
final class StandIn {
    static final String USER = "ana.garcia@distribuidor.example";
    static final String PASSWORD = "motor2026";
    static final String STAFF = "luis.perez@distribuidor.example";
    static final String STAFF_PASSWORD = "taller2026";

    /**
     * One server for the whole run, shared by every test class, so tests read counts relative to
     * what it already holds.
     */
    private static LmsStandIn server;

    private StandIn() {
    }

    /**
     * Starts the server on first use and reuses it after; data.json is read relative to the
     * working directory.
     */
    static synchronized LmsStandIn get() throws Exception {
        if (server == null) {
            server = new LmsStandIn(port(), Paths.get("stubs/lms/data.json"));
            server.start();
        }
        return server;
    }

    /** Stops the stand-in, so that calls fail to connect; the next get() starts a new one. */
    static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Swipes a page's refresh while every call on the stand-in's port is answered with HTTP 500
     * instead; whileWaiting runs before that answer comes. Returns once the page has shown the
     * error; the next get() starts a new stand-in.
     */
    static synchronized void refreshRefused(SwipeRefreshLayout.OnRefreshListener page, SwipeRefreshLayout refresh,
                                            Runnable whileWaiting) throws Exception {
        // The running server must stop first, since the failing one binds the same port.
        stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        failing.createContext("/", exchange -> {
            // -1 sends no body; the wait below expects the page to show a toast starting with the
            // status, "500".
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Turns the spinner on as a swipe would, so the test can check that the page turns it
            // off.
            refresh.setRefreshing(true);
            page.onRefresh();
            whileWaiting.run();
            // String.valueOf turns the null given before any toast into "null", so the check does
            // not throw.
            idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("500"));
        } finally {
            // Frees the port so the next get() can bind it.
            failing.stop(0);
        }
    }

    /** The port of the server.url that the build sets. */
    private static int port() {
        // Throws if server.url is unset; a URL with no port gives -1.
        return URI.create(System.getProperty("server.url")).getPort();
    }

    /** Idles the main looper, where Retrofit posts its callbacks, until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit; the sleep lets the HTTP thread answer between
        // idles.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle so callbacks posted as the wait ended still run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in through the app's login screen and waits for the server's answer; returns the
     * activity that the login screen started (null if none), and leaves no started activity queued.
     */
    static Intent signIn(String email, String password) throws Exception {
        get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_form_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password)).setText(password);
        login.findViewById(R.id.login_form_enter).performClick();
        // Ends when the login screen finishes or shows a toast.
        idleUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The item view at a position of a list, created and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static View item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a fresh holder instead of reading laid-out children, so rows off screen can be
        // checked too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static PreferencesHelper preferences() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }
}
