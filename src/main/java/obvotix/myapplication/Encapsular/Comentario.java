/*
 * Immutable comment on a citizen alert: text, date, time, author name and author key, each kept
 * exactly as the string given.
 */
package obvotix.myapplication.Encapsular;

/**
 * Comentario de una alerta ciudadana (comentariosAlertas/<clave_alerta>/comentarios).
 */
public class Comentario {
    private String comentario;
    private String fecha;
    private String hora;
    private String usuario;
    /**
     * Set by the constructor but, unlike the other four fields, it has no getter.
     */
    private String clave_usuario;

    public Comentario(String comentario, String fecha, String hora, String usuario, String clave_usuario) {
        this.comentario = comentario;
        this.fecha = fecha;
        this.hora = hora;
        this.usuario = usuario;
        this.clave_usuario = clave_usuario;
    }

    public String getComentario() {
        return comentario;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getUsuario() {
        return usuario;
    }
}
