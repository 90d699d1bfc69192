/*
 * Holds a comment's name, text and fechahora, fixed at construction and exposed through getters
 * only. fechahora stays a raw string and is not parsed here.
 */
package obvotix.myapplication.Encapsular;

public class ComentariosComunicado {

    private String nombre;
    private String comentarios;
    private String fechahora;

    public ComentariosComunicado(String nombre, String comentarios, String fechahora) {
        this.nombre = nombre;
        this.comentarios = comentarios;
        this.fechahora = fechahora;
    }

    public String getNombre() {
        return nombre;
    }

    public String getComentarios() {
        return comentarios;
    }

    public String getFechahora() {
        return fechahora;
    }

}
