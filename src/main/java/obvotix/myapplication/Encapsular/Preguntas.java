package obvotix.myapplication.Encapsular;

/**
 * Pregunta de encuesta; key es la clave del nodo en Firebase y tipo elige la forma de responder.
 */
public class Preguntas {
    /**
     * Only respuesta has a setter. The other fields are filled by reflection-based mapping or keep
     * their defaults (null, tipo 0).
     */
    private String key;
    private String pregunta;
    private int tipo;
    private String respuesta;

    public String getKey() {
        return key;
    }

    public String getPregunta() {
        return pregunta;
    }

    public int getTipo() {
        return tipo;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }
}
