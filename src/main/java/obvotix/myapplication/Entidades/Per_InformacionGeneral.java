/*
 * Plain bean with a no-argument constructor and a getter and setter for each field, so Gson can
 * build it from the stored JSON and fill fields by name; renaming a field changes its JSON key,
 * and JSON saved earlier would then leave that field null.
 */
package obvotix.myapplication.Entidades;

/**
 * Datos del encabezado del menú que BaseActivity guarda como JSON (Gson) en _PER_INFORMACIONGENERAL.
 */
public class Per_InformacionGeneral {
    private String nombre_proveedor;
    private String nombre;
    private String grupo;
    private String version;
    private String codigo;

    /**
     * Gson uses this constructor to create the object before it sets the fields.
     */
    public Per_InformacionGeneral() {
    }

    public String getNombre_proveedor() {
        return nombre_proveedor;
    }

    public void setNombre_proveedor(String nombre_proveedor) {
        this.nombre_proveedor = nombre_proveedor;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
