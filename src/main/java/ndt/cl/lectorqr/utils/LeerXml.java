/*
 * Turns the service's XML answers into model objects. Both public methods share leer, which walks
 * every start tag at any depth with a pull parser. The text of resultado and msg goes into a map,
 * where a repeated tag's later value wins. Each nombre becomes a Salon, appended in document order
 * to the list the caller passed. leerXmlSalones passes a list it then drops, so any salon names
 * are ignored there.
 */
package ndt.cl.lectorqr.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ndt.cl.lectorqr.model.ControlAcceso;
import ndt.cl.lectorqr.model.RespuestaLogin;
import ndt.cl.lectorqr.model.Salon;

/**
 * Reads the service's XML answers: resultado and msg, and for the login one nombre per salon.
 * Without an answer (null) or with one that doesn't parse, each returns null.
 */
public class LeerXml {
    public RespuestaLogin leerXmlLogin(String xml) {
        List<Salon> salones = new ArrayList<Salon>();
        Map<String, String> valores = leer(xml, salones);
        // A missing tag leaves its key absent from the map, so the matching getter returns null
        // instead of failing.
        return valores == null ? null : new RespuestaLogin(valores.get("resultado"), valores.get("msg"), salones);
    }

    public ControlAcceso leerXmlSalones(String xml) {
        Map<String, String> valores = leer(xml, new ArrayList<Salon>());
        return valores == null ? null : new ControlAcceso(valores.get("resultado"), valores.get("msg"));
    }

    private Map<String, String> leer(String xml, List<Salon> salones) {
        if (xml == null) {
            return null;
        }
        Map<String, String> valores = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Events other than start tags, such as text and end tags, are skipped. The loop ends
            // at END_DOCUMENT, so an answer with no known tag gives an empty map rather than null.
            for (int evento = parser.getEventType(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
                if (evento != XmlPullParser.START_TAG) {
                    continue;
                }
                String nombre = parser.getName();
                if (nombre.equals("nombre")) {
                    // nextText returns the element's text and leaves the parser on its end tag. An
                    // element that holds child tags makes it throw instead, and the whole read
                    // then ends in null.
                    salones.add(new Salon(parser.nextText()));
                } else if (nombre.equals("resultado") || nombre.equals("msg")) {
                    valores.put(nombre, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Any parse or read error drops every value already read, so callers never see a
            // half-filled answer.
            e.printStackTrace();
            return null;
        }
        return valores;
    }
}
