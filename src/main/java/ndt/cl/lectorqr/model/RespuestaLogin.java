/*
 * Adds the salon list to ControlAcceso; LeerXml always passes a list, empty when the answer names
 * no salon.
 */
package ndt.cl.lectorqr.model;

import java.util.List;

/**
 * The login answer: result, message and the event's salons.
 */
public class RespuestaLogin extends ControlAcceso {
    private List<Salon> salones;

    public RespuestaLogin(String resultado, String msg, List<Salon> salones) {
        super(resultado, msg);
        this.salones = salones;
    }

    public List<Salon> getSalones() {
        return salones;
    }
}
