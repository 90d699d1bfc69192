package obvotix.myapplication.Entidades;

/**
 * Registro (fecha y hora) de la bitácora de un turno de vigilante.
 */
public class VigilanteBitacoraDetalleBE {
    private String fecha;
    private String hora;

    /**
     * Both values are kept as the text received; nothing parses them here.
     */
    public VigilanteBitacoraDetalleBE(String fecha, String hora) {
        this.fecha = fecha;
        this.hora = hora;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }
}
