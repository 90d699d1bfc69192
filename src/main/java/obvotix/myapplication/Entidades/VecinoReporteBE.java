/*
 * Holds two Strings, nombre and clave_persona, supplied together by the only constructor and
 * replaceable afterwards through setters.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class VecinoReporteBE {
    private String nombre;
    private String clave_persona;

    /**
     * Argument order is nombre then clave_persona; both are Strings, so a swap still compiles.
     */
    public VecinoReporteBE(String nombre, String clave_persona) {
        this.nombre = nombre;
        this.clave_persona = clave_persona;
    }
    /*Get*/
    public String getNombre() {
        return nombre;
    }
    /*Set*/
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getClave_persona() {
        return clave_persona;
    }

    public void setClave_persona(String clave_persona) {
        this.clave_persona = clave_persona;
    }

}
