/*
 * Shared constants; URL_WS is read once when the class loads, so its property must be set before
 * first use.
 */
package ndt.cl.lectorqr.utils;

public class Constantes {
    public static final String GET = "GET";
    // Address of the access control service, a setting: the system property "lectorqr.ws", by
    // default the stand-in of stubs/ on this machine.
    public static final String URL_WS = System.getProperty("lectorqr.ws", "http://localhost:8089/");
}
