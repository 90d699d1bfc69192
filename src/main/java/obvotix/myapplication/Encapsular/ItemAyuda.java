package obvotix.myapplication.Encapsular;

/**
 * Renglón de la lista de ayuda: título y, si la hay, la URL de su imagen (null sin imagen).
 */
public class ItemAyuda {
    private String titulo;
    private String img;

    public ItemAyuda(String titulo, String img) {
        this.titulo = titulo;
        this.img = img;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Null means the row has no image, and AdapterAyuda then skips loading one.
     */
    public String getImg() {
        return img;
    }
}
