/*
 * One salon, holding only the text read from a nombre tag.
 */
package ndt.cl.lectorqr.model;

public class Salon {
    private String nombre;

    public Salon(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }
}
