/*
 * Builds query URLs on Constantes.URL_WS for the two service operations and returns the raw
 * response body. Each parameter is URL-encoded before joining, so an & or a space inside a value
 * cannot break the query. llamar reads the whole body into memory and decodes it as UTF-8. A
 * refused connection or an HTTP error status gives null rather than an exception, but a malformed
 * URL still throws.
 */
package ndt.cl.lectorqr.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the access control service. Each returns the XML answer, or null when the service
 * can't be reached.
 */
public class Ws {
    public static String wsex_control_acceso(String key_access, String event_id, String mac, String metodo)
            throws MalformedURLException {
        return llamar("wsex_control_acceso?key_access=" + codificar(key_access) + "&event_id="
                + codificar(event_id) + "&mac=" + codificar(mac), metodo);
    }

    public static String wsex_selsalon(String key_access, String salon, String mac, String metodo)
            throws MalformedURLException {
        return llamar("wsex_selsalon?key_access=" + codificar(key_access) + "&salon=" + codificar(salon)
                + "&mac=" + codificar(mac), metodo);
    }

    /**
     * UTF-8 is always supported, so the catch only rewraps a checked exception. A space becomes +
     * and & becomes %26, and a null value makes encode throw NullPointerException.
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String llamar(String ruta, String metodo) throws MalformedURLException {
        URL url = new URL(Constantes.URL_WS + ruta);
        try {
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            // metodo is passed through unchecked, and the parameters always travel in the query
            // string whatever method is used.
            conexion.setRequestMethod(metodo);
            InputStream in = conexion.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream, keeping only the n
            // bytes each call filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
