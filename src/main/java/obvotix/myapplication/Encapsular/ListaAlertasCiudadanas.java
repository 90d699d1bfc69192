/*
 * Value object filled once through its constructor and read through getters; the person and group
 * keys are stored but have no getter, and no field can change after construction.
 */
package obvotix.myapplication.Encapsular;

/**
 * Alerta ciudadana publicada por un vecino, con la URL de su imagen.
 */
public class ListaAlertasCiudadanas {
    private String clave_alerta;
    private String clave_persona;
    private String clave_grupo;
    private String detalle;
    private String fecha;
    private String hora;
    private String imagen;

    /**
     * All seven parameters are Strings, so a swapped argument still compiles; the order is alert
     * key, person key, group key, detail, date, time, image URL.
     */
    public ListaAlertasCiudadanas(String clave_alerta, String clave_persona, String clave_grupo, String detalle,
                                  String fecha, String hora, String imagen) {
        this.clave_alerta = clave_alerta;
        this.clave_persona = clave_persona;
        this.clave_grupo = clave_grupo;
        this.detalle = detalle;
        this.fecha = fecha;
        this.hora = hora;
        this.imagen = imagen;
    }

    public String getClave_alerta() {
        return clave_alerta;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getImagen() {
        return imagen;
    }
}
