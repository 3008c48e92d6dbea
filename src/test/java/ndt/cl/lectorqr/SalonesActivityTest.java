/*
 * Robolectric tests of the salon picker. Each starts from a real login to the local service, so
 * AndroidPref holds a session and a salon list that the service knows. They check the toolbar, the
 * spinner and the drawer button, and every answer to a salon choice: accepted, wrong salon,
 * unknown session, no network and no reply. A last test only checks that BarCodesActivity lays out
 * its screen.
 */
package ndt.cl.lectorqr;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalonesActivityTest {
    private SharedPreferences prefs;

    @Before
    public void ingresar() throws Exception {
        ServicioDePrueba.iniciar();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ServicioDePrueba.ingresar(login, "EVT100", "clave123");
        // Robolectric keeps started intents in one queue shared by all activities. Draining the
        // login's intent here keeps the later checks seeing only what SalonesActivity starts.
        shadowOf(login).getNextStartedActivity();
        prefs = login.getSharedPreferences("AndroidPref", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new activity on each call, so it reads the prefs as they stand, including changes a
     * test made first.
     */
    private SalonesActivity abrir() {
        return Robolectric.buildActivity(SalonesActivity.class).setup().get();
    }

    /**
     * The selection is set before the click, so the button sends the chosen name. The idle then
     * runs the result that the inline task posted.
     */
    private void elegir(SalonesActivity salones, int posicion) {
        ((Spinner) salones.findViewById(R.id.spinner)).setSelection(posicion);
        salones.findViewById(R.id.idSalonButton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Checks the latest alert's text, then presses OK and idles so that whatever the button
     * triggers has run before the test's asserts.
     */
    private void aceptarDialogo(String mensaje) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals(mensaje, ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialogo).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void muestraTituloSalonesYMenu() {
        SalonesActivity salones = abrir();
        Toolbar toolbar = salones.findViewById(R.id.header);
        assertEquals("Salones", toolbar.getTitle());
        Spinner spinner = salones.findViewById(R.id.spinner);
        assertEquals(3, spinner.getCount());
        assertEquals("Salon Norte", spinner.getItemAtPosition(0));
        assertEquals("Salon Central", spinner.getItemAtPosition(2));
        DrawerLayout drawer = salones.findViewById(R.id.drawer_layout);
        // The toggle's icon is an ImageButton inside the toolbar, so clicking every ImageButton
        // child reaches it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Lets the timed messages of the drawer's opening animation run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames: the frame that ends the drawer's animation is run by hand.
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void salonDelEventoAbreCodigos() {
        SalonesActivity salones = abrir();
        elegir(salones, 1);
        assertEquals(BarCodesActivity.class.getName(),
                shadowOf(salones).getNextStartedActivity().getComponent().getClassName());
        assertTrue(salones.isFinishing());
    }

    @Test
    public void salonRechazadoConservaLaSesion() {
        SalonesActivity salones = abrir();
        Spinner spinner = salones.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<String>(salones, android.R.layout.simple_spinner_item,
                new String[]{"Salon Oeste"}));
        elegir(salones, 0);
        aceptarDialogo("El salon no pertenece al evento");
        assertEquals("clave123", prefs.getString("key_access", null));
        assertNull(shadowOf(salones).getNextStartedActivity());
        assertFalse(salones.isFinishing());
    }

    @Test
    public void sesionDesconocidaVuelveAlLogin() {
        // A key the service never saw gives its unknown-session error. After OK the whole
        // AndroidPref file must be empty and LoginActivity must open.
        prefs.edit().putString("key_access", "otra-clave").commit();
        SalonesActivity salones = abrir();
        elegir(salones, 0);
        aceptarDialogo("La sesion no existe, ingrese nuevamente");
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(salones).getNextStartedActivity().getComponent().getClassName());
        assertTrue(salones.isFinishing());
    }

    @Test
    public void sinRedMuestraElAviso() {
        SalonesActivity salones = abrir();
        ConnectivityManager cm = (ConnectivityManager) salones.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // No idle follows the click, so the toast must be shown within the click itself.
        salones.findViewById(R.id.idSalonButton).performClick();
        assertEquals("Sin acceso a internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinRespuestaDelServicioMuestraElAviso() throws Exception {
        SalonesActivity salones = abrir();
        // Same as the login case: with requests sent to a closed port, the screen toasts, closes
        // its dialog and starts nothing.
        ServicioDePrueba.sinServicio(() -> elegir(salones, 0));
        assertEquals("Sin acceso a internet!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(salones).getNextStartedActivity());
    }

    @Test
    public void codigosAbreConSuPantalla() {
        // setup must succeed and put exactly one root view under the content frame.
        BarCodesActivity codigos = Robolectric.buildActivity(BarCodesActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) codigos.findViewById(android.R.id.content)).getChildCount());
    }
}
