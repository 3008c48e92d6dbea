/*
 * Test helpers shared by the activity tests. iniciar prepares the service and the executor,
 * sinServicio makes every HTTP call fail, and ingresar fills in and submits the login form.
 */
package ndt.cl.lectorqr;

import android.widget.EditText;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;

import stubs.ServicioAcceso;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the stand-in of stubs/ once per run, points Constantes at it and runs the AsyncTasks in
 * the calling thread, so that each attempt is done once the main looper is idle.
 */
final class ServicioDePrueba {
    static void iniciar() throws IOException {
        // The property check keeps one server for the whole run: later calls reuse it, and an
        // address set before the run is left untouched. Port 0 lets the system pick a free one.
        if (System.getProperty("lectorqr.ws") == null) {
            System.setProperty("lectorqr.ws", "http://localhost:" + ServicioAcceso.iniciar(0) + "/");
        }
        // With Runnable::run, execute does doInBackground on the calling thread. onPostExecute is
        // still posted to the main looper, which is why callers idle it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the step with every HTTP request sent to a closed port, as when the service can't be reached. */
    static void sinServicio(Runnable paso) throws IOException {
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // connections to it are refused.
        ServerSocket cerrado = new ServerSocket(0);
        cerrado.close();
        ProxySelector anterior = ProxySelector.getDefault();
        // HttpURLConnection asks the default ProxySelector, so every URL goes to this dead proxy
        // and getInputStream throws, which Ws turns into null.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", cerrado.getLocalPort())));
        try {
            paso.run();
        } finally {
            // Restored in finally, so a failing step cannot leave later tests without a working
            // service.
            ProxySelector.setDefault(anterior);
        }
    }

    static void ingresar(LoginActivity login, String evento, String clave) {
        ((EditText) login.findViewById(R.id.id_event_text)).setText(evento);
        ((EditText) login.findViewById(R.id.id_key_access_text)).setText(clave);
        login.findViewById(R.id.id_button_login).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
