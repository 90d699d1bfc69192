/*
 * Value object set once by its constructor; the name and both coordinates have getters, while the
 * accessory and group keys are stored without any getter.
 */
package obvotix.myapplication.Encapsular;

/**
 * Accesorio (sirena, alarma) del grupo. Latitud y longitud llegan como texto; "null" si no tiene.
 */
public class ListaAccesorios {
    private String clave_accesorio;
    private String clave_grupo;
    private String nombre;
    private String latitud;
    private String longitud;

    public ListaAccesorios(String clave_accesorio, String clave_grupo, String nombre, String latitud, String longitud) {
        this.clave_accesorio = clave_accesorio;
        this.clave_grupo = clave_grupo;
        this.nombre = nombre;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Raw text, so a caller should compare it with "null" before parsing it into a number.
     */
    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }
}
