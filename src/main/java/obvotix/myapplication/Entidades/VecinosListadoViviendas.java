/*
 * Holds four Strings, clave_persona, nombre, calledomicilio and numerodomicilio, set once by the
 * constructor and exposed only through getters, so an instance does not change after creation.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class VecinosListadoViviendas {
    private String clave_persona;
    private String nombre;
    private String calledomicilio;
    private String numerodomicilio;

    /**
     * numerodomicilio is a String, so any text is stored as given.
     */
    public VecinosListadoViviendas(String clave_persona, String nombre, String calledomicilio, String numerodomicilio) {
        this.clave_persona = clave_persona;
        this.nombre = nombre;
        this.calledomicilio = calledomicilio;
        this.numerodomicilio = numerodomicilio;
    }

    public String getClave_persona() {
        return clave_persona;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCalledomicilio() {
        return calledomicilio;
    }

    public String getNumerodomicilio() {
        return numerodomicilio;
    }
}
