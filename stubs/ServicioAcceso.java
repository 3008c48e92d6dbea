// Stand-in for the access control service (the real one can't be had here). It serves
// wsex_control_acceso and wsex_selsalon over HTTP from the events in stubs/eventos.txt.
// Start it from the project root: java stubs/ServicioAcceso.java [port, 8089 by default]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServicioAcceso {
    // Event id -> {access key, salons separated by commas}.
    private final Map<String, String[]> eventos = new HashMap<>();
    // Access key -> MAC of the device that logged in with it.
    private final Map<String, String> sesiones = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int puerto = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Servicio de control de acceso en el puerto " + puerto);
    }

    /** Starts the service on the port (0: any free one) and returns the port it listens on. */
    public static int iniciar(int puerto) throws IOException {
        ServicioAcceso servicio = new ServicioAcceso();
        for (String linea : Files.readAllLines(Paths.get("stubs", "eventos.txt"), StandardCharsets.UTF_8)) {
            String[] campos = linea.split(";");
            if (!linea.startsWith("#") && campos.length == 3) {
                servicio.eventos.put(campos[0], new String[]{campos[1], campos[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        server.createContext("/", intercambio -> {
            Map<String, String> p = parametros(intercambio.getRequestURI().getRawQuery());
            String ruta = intercambio.getRequestURI().getPath();
            String xml = ruta.equals("/wsex_control_acceso") ? servicio.login(p) : servicio.selSalon(p);
            byte[] cuerpo = xml.getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(cuerpo);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private synchronized String login(Map<String, String> p) {
        String[] evento = eventos.get(p.get("event_id"));
        if (evento == null) {
            return respuesta("ERR01", "El evento no existe", "");
        }
        if (!evento[0].equals(p.get("key_access"))) {
            return respuesta("ERR02", "Clave de acceso incorrecta", "");
        }
        sesiones.put(evento[0], p.get("mac"));
        StringBuilder salones = new StringBuilder("<salones>");
        for (String salon : evento[1].split(",")) {
            salones.append("<salon><nombre>").append(salon).append("</nombre></salon>");
        }
        return respuesta("OK", "Bienvenido", salones.append("</salones>").toString());
    }

    private synchronized String selSalon(Map<String, String> p) {
        String key = p.get("key_access");
        if (!sesiones.containsKey(key)) {
            return respuesta("ERR05", "La sesion no existe, ingrese nuevamente", "");
        }
        if (!sesiones.get(key).equals(p.get("mac"))) {
            return respuesta("ERR06", "El dispositivo no es el de la sesion", "");
        }
        for (String[] evento : eventos.values()) {
            if (evento[0].equals(key) && Arrays.asList(evento[1].split(",")).contains(p.get("salon"))) {
                return respuesta("OK", "Salon seleccionado", "");
            }
        }
        return respuesta("ERR03", "El salon no pertenece al evento", "");
    }

    private static String respuesta(String resultado, String msg, String extra) {
        return "<respuesta><resultado>" + resultado + "</resultado><msg>" + msg + "</msg>" + extra + "</respuesta>";
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new HashMap<>();
        for (String par : (query == null ? "" : query).split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) {
                p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
