package com.obmevan.hinolms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.obmevan.hinolms.utilities.PreferencesHelper;

import lms.LmsStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The LMS stand-in (stubs/) that the tests talk to: one for the whole run, on the port of the
 * server.url that the build sets, so the app's ServerHelper reaches it.
 */
final class StandIn {
    static final String USER = "ana.garcia@distribuidor.example";
    static final String PASSWORD = "motor2026";
    static final String STAFF = "luis.perez@distribuidor.example";
    static final String STAFF_PASSWORD = "taller2026";

    private static LmsStandIn server;

    private StandIn() {
    }

    static synchronized LmsStandIn get() throws Exception {
        if (server == null) {
            int port = URI.create(System.getProperty("server.url")).getPort();
            server = new LmsStandIn(port, Paths.get("stubs/lms/data.json"));
            server.start();
        }
        return server;
    }

    /** Idles the main looper, where Retrofit posts its callbacks, until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the app's login screen; returns it once the server's answer has come. */
    static LoginActivity signIn(String email, String password) throws Exception {
        get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_form_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password)).setText(password);
        login.findViewById(R.id.login_form_enter).performClick();
        idleUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return login;
    }

    static PreferencesHelper preferences() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }
}
