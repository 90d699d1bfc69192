package obvotix.myapplication.Entidades;

/**
 * Acción asignable a un botón Flic: opcion es la clave guardada (p. ej. "PANICO") y valor el
 * texto que muestra el Spinner.
 */
public class EventosBotonAccionBE {
    private String opcion;
    private String valor;

    public EventosBotonAccionBE(String opcion, String valor) {
        this.opcion = opcion;
        this.valor = valor;
    }

    public String getOpcion() {
        return opcion;
    }

    public String getValor() {
        return valor;
    }
}
