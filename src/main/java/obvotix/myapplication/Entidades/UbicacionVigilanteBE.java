/*
 * Holds four Strings, clave_vigilante, nombre_vigilante, latitud and longitud, set together by the
 * only constructor and replaceable one by one through setters.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class UbicacionVigilanteBE {
    /*Definicion de Entidades*/
    private String clave_vigilante;
    private String nombre_vigilante;
    /**
     * latitud and longitud are Strings, so any numeric use needs parsing by the caller, and no
     * range or format is checked here.
     */
    private String latitud;
    private String longitud;

    /**
     * There is no empty constructor, so every instance must be given all four values when it is
     * created.
     */
    public UbicacionVigilanteBE(String clave_vigilante, String nombre_vigilante, String latitud, String longitud) {
        this.clave_vigilante =clave_vigilante;
        this.nombre_vigilante =nombre_vigilante;
        this.latitud =latitud;
        this.longitud =longitud;
    }

    public String getClave_vigilante() {
        return clave_vigilante;
    }

    public void setClave_vigilante(String clave_vigilante) {
        this.clave_vigilante = clave_vigilante;
    }

    public String getNombre_vigilante() {
        return nombre_vigilante;
    }

    public void setNombre_vigilante(String nombre_vigilante) {
        this.nombre_vigilante = nombre_vigilante;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }
}
