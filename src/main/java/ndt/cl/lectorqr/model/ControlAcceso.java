/*
 * Immutable pair filled by LeerXml; either field is null when the answer's XML lacks that tag.
 */
package ndt.cl.lectorqr.model;

/**
 * The access control service's answer: a result code ("OK" or an error code) and its message.
 */
public class ControlAcceso {
    private String resultado;
    private String msg;

    public ControlAcceso(String resultado, String msg) {
        this.resultado = resultado;
        this.msg = msg;
    }

    public String getResultado() {
        return resultado;
    }

    public String getMsg() {
        return msg;
    }
}
