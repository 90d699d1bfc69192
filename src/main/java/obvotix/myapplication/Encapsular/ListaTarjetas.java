/*
 * Mutable record of ten string fields, from clave_tarjeta through imagen. The constructor fills
 * all ten in one call, and each field has its own getter and setter, so an instance can be edited
 * in place after creation.
 */
package obvotix.myapplication.Encapsular;

public class ListaTarjetas {

    /**
     * Fields are package-private, so code in the Encapsular package can also read or write them
     * directly, bypassing the setters.
     */
    String clave_tarjeta;
    String clave_persona;
    String clave_grupo;
    String negocio;
    String titulo_nombre;
    String direccion;
    String telefono;
    String correo;
    String descripcion;
    /**
     * Stored as given, and the class does not load, check or resolve imagen.
     */
    String imagen;


    /**
     * All ten parameters are Strings in this exact order, so a swapped pair compiles without
     * error. Match caller arguments to this list.
     */
    public ListaTarjetas(String clave_tarjeta,String clave_persona,String clave_grupo,String negocio,String titulo_nombre,String direccion,String telefono,
                         String correo,String descripcion,String imagen) {
        this.clave_tarjeta = clave_tarjeta;
        this.clave_persona = clave_persona;
        this.clave_grupo = clave_grupo;
        this.negocio = negocio;
        this.titulo_nombre = titulo_nombre;
        this.direccion = direccion;
        this.telefono = telefono;
        this.correo = correo;
        this.descripcion = descripcion;
        this.imagen = imagen;
    }


    public String getClave_tarjeta() {
        return clave_tarjeta;
    }

    /**
     * Setters do no validation, so a null or empty value replaces the current one as is.
     */
    public void setClave_tarjeta(String clave_tarjeta) {
        this.clave_tarjeta = clave_tarjeta;
    }

    public String getClave_persona() {
        return clave_persona;
    }

    public void setClave_persona(String clave_persona) {
        this.clave_persona = clave_persona;
    }

    public String getClave_grupo() {
        return clave_grupo;
    }

    public void setClave_grupo(String clave_grupo) {
        this.clave_grupo = clave_grupo;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }

    public String getTitulo_nombre() {
        return titulo_nombre;
    }

    public void setTitulo_nombre(String titulo_nombre) {
        this.titulo_nombre = titulo_nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
}
