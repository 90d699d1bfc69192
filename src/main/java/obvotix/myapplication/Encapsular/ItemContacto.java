package obvotix.myapplication.Encapsular;

/**
 * Renglón de contacto o de opción de menú. accion es el texto que decide el icono y el clic
 * ("null" como texto: sin acción).
 */
public class ItemContacto {
    private String titulo;
    private String descripcion;
    private String link;
    private String accion;

    public ItemContacto(String titulo, String descripcion, String link, String accion) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.link = link;
        this.accion = accion;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLink() {
        return link;
    }

    /**
     * This is compared as text: the string "null" means no action, which is not the same as a Java
     * null.
     */
    public String getAccion() {
        return accion;
    }
}
