/*
 * Holds one guard's row as text, all set by the constructor; only the two coordinates can change
 * afterwards through their setters, so a new position updates the existing object in place instead
 * of replacing it.
 */
package obvotix.myapplication.Encapsular;

/**
 * Vigilante del grupo. Latitud y longitud empiezan en "no" y se llenan con su posición en
 * Firebase; monitoreo es "1"/"true" cuando está en turno.
 */
public class ListaVigilantes {
    private String clave_vigilante;
    private String nombre;
    private String latitud;
    private String longitud;
    private String monitoreo;
    private String fechaultima;
    private String horaultima;

    public ListaVigilantes(String clave_vigilante, String nombre, String latitud, String longitud,
                           String monitoreo, String fechaultima, String horaultima) {
        // Seven Strings in this order: key, name, latitude, longitude, monitoring flag, last date,
        // last time; a swapped pair still compiles.
        this.clave_vigilante = clave_vigilante;
        this.nombre = nombre;
        this.latitud = latitud;
        this.longitud = longitud;
        this.monitoreo = monitoreo;
        this.fechaultima = fechaultima;
        this.horaultima = horaultima;
    }

    public String getClave_vigilante() {
        return clave_vigilante;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLatitud() {
        return latitud;
    }

    /**
     * Stores the text as given with no format check; the coordinate keeps its initial value until
     * this setter is called.
     */
    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getMonitoreo() {
        return monitoreo;
    }

    public String getFechaultima() {
        return fechaultima;
    }

    public String getHoraultima() {
        return horaultima;
    }
}
