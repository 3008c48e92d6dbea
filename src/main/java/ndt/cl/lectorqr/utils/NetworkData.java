/*
 * Finds a hardware address by scanning the device's network interfaces.
 */
package ndt.cl.lectorqr.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkData {
    /**
     * The MAC address of the first network interface that has one, as "AA:BB:CC:DD:EE:FF", or ""
     * when none has.
     */
    public static String getMacAdress() {
        try {
            // Interfaces come in the order the system lists them, and those that report no address
            // are passed over.
            for (NetworkInterface interfaz : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = interfaz.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder texto = new StringBuilder();
                for (byte b : mac) {
                    // Each byte prints as two upper-case hex digits, with a colon before every
                    // byte but the first: bytes 0x0A and 0xFF give "0A:FF".
                    texto.append(texto.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return texto.toString();
            }
        } catch (SocketException e) {
            // A failure to list the interfaces falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
