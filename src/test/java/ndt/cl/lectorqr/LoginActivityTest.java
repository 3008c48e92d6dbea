/*
 * Robolectric tests of the login screen against the local service from stubs, which
 * ServicioDePrueba starts once per run and then reuses, so its sessions persist across tests. They
 * cover form validation, no network, no reply, a correct login, a rejected key, and skipping the
 * form when a session is stored. A last test checks LeerXml directly on both answer shapes.
 */
package ndt.cl.lectorqr;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ndt.cl.lectorqr.model.ControlAcceso;
import ndt.cl.lectorqr.model.RespuestaLogin;
import ndt.cl.lectorqr.utils.LeerXml;
import ndt.cl.lectorqr.utils.LoginCheck;
import ndt.cl.lectorqr.utils.NetworkData;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;
    private EditText evento;
    private EditText clave;

    /**
     * Must run before any request, since Constantes reads the service address only when the class
     * loads.
     */
    @Before
    public void iniciar() throws Exception {
        ServicioDePrueba.iniciar();
        // setup runs create, start and resume and makes the views visible, so performClick reaches
        // the button.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        evento = login.findViewById(R.id.id_event_text);
        clave = login.findViewById(R.id.id_key_access_text);
    }

    /**
     * Compares each field's error text, with null meaning no error. It also checks that no dialog
     * was ever shown, which these tests take as the sign that nothing was sent.
     */
    private void assertErrores(String errorEvento, String errorClave) {
        assertEquals(errorEvento, evento.getError() == null ? null : evento.getError().toString());
        assertEquals(errorClave, clave.getError() == null ? null : clave.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Each step fixes only the first invalid field, so a single error shows at a time and a field
     * that became valid loses its error. The steps show a two-character event id rejected, three
     * characters accepted, and a five-character key rejected.
     */
    @Test
    public void elFormularioMarcaUnErrorPorIntentoSinEnviar() {
        ServicioDePrueba.ingresar(login, "", "");
        assertErrores(login.getString(R.string.error_field_required), null);
        ServicioDePrueba.ingresar(login, "ab", "");
        assertErrores(login.getString(R.string.error_invalid_event_id), null);
        ServicioDePrueba.ingresar(login, "abc", "");
        assertErrores(null, login.getString(R.string.error_field_required));
        ServicioDePrueba.ingresar(login, "abc", "12345");
        assertErrores(null, login.getString(R.string.error_invalid_key_access));
    }

    @Test
    public void sinRedMuestraElAviso() {
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ServicioDePrueba.ingresar(login, "EVT100", "clave123");
        assertEquals("Sin acceso a internet!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sinRespuestaDelServicioMuestraElAviso() throws Exception {
        // sinServicio sends the request to a closed port, so Ws gives null. The screen must show
        // the same toast as with no network and close the dialog it opened.
        ServicioDePrueba.sinServicio(() -> ServicioDePrueba.ingresar(login, "EVT100", "clave123"));
        assertEquals("Sin acceso a internet!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The network drops after the press, before the task runs on its own thread.
        ShadowToast.reset();
        List<Runnable> tareas = new ArrayList<Runnable>();
        // Tasks are queued here rather than run inline, so the network can be cut after the press
        // but before the task's work runs.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ServicioDePrueba.ingresar(login, "EVT100", "clave123");
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Running the task on another thread and joining it finishes the background work first.
        // The following idle then delivers the posted result on the main looper.
        Thread hilo = new Thread(tareas.get(0));
        hilo.start();
        hilo.join();
        shadowOf(getMainLooper()).idle();
        assertEquals("Sin acceso a internet!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void ingresoCorrectoGuardaLaSesionYAbreSalones() {
        // Needs the service to accept EVT100 with clave123 and to list Salon Central. The stored
        // Mac must match what NetworkData reports on this machine.
        ServicioDePrueba.ingresar(login, "EVT100", "clave123");
        assertEquals(SalonesActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPreferences prefs = login.getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);
        assertEquals("clave123", prefs.getString("key_access", null));
        assertEquals(NetworkData.getMacAdress(), prefs.getString("Mac", null));
        assertTrue(prefs.getString("respuestaLoginStr", "").contains("Salon Central"));
    }

    @Test
    public void claveIncorrectaMuestraElMensajeDelServicio() {
        // The service's message for a wrong key is shown as is in an alert. Only after OK is
        // pressed and the looper idles does the key field get the app's own error.
        ServicioDePrueba.ingresar(login, "EVT100", "clave999");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("Clave de acceso incorrecta",
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialogo).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(login.getString(R.string.error_incorrect_key_access), clave.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void conSesionGuardadaPasaASalones() {
        new LoginCheck(login).savePrefsLogIn("EVT100", "clave123", "AA:BB");
        // Only create is run, so the move to SalonesActivity must already happen in onCreate,
        // before the screen is shown.
        LoginActivity otra = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertEquals(SalonesActivity.class.getName(),
                shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otra.isFinishing());
    }

    @Test
    public void leerXmlLeeAmbasRespuestas() {
        LeerXml leerXml = new LeerXml();
        RespuestaLogin login = leerXml.leerXmlLogin("<respuesta><resultado>OK</resultado><msg>Hola</msg><salones>"
                + "<salon><nombre>B</nombre></salon><salon><nombre>A</nombre></salon></salones></respuesta>");
        assertEquals("OK", login.getResultado());
        assertEquals("Hola", login.getMsg());
        assertEquals("B", login.getSalones().get(0).getNombre());
        assertEquals("A", login.getSalones().get(1).getNombre());
        ControlAcceso control = leerXml.leerXmlSalones("<respuesta><resultado>ERR05</resultado><msg>Fin</msg></respuesta>");
        assertEquals("ERR05", control.getResultado());
        assertEquals("Fin", control.getMsg());
    }
}
