/*
 * Mutable record of ten fields, nine strings and the int tieneImagen. The constructor sets all of
 * them, and each one has its own getter and setter.
 */
package obvotix.myapplication.Encapsular;

public class ReporteCiudadanoBE {

    /**
     * Fields are package-private, so same-package code can bypass the setters.
     */
    String Titulo;
    String Mensaje;
    String Url_imagen;
    /**
     * Stored as an int rather than a boolean. The class gives its values no meaning and does not
     * check it against Url_imagen.
     */
    int tieneImagen;
    /**
     * fecha and hora are separate raw strings, and nothing here combines or parses them.
     */
    String fecha;
    String hora;
    String clave_persona;
    String nombre;
    String clave_persona_p;
    String mensaje_anonimo;


    /**
     * Order is Titulo, Mensaje, Url_imagen, tieneImagen, fecha, hora, then the four person fields.
     * Apart from the int, every parameter is a String, so a swapped pair still compiles.
     */
    public ReporteCiudadanoBE(String Titulo, String Mensaje, String Url_imagen, int tieneImagen, String fecha, String hora,
                              String clave_persona,String nombre,String clave_persona_p,String mensaje_anonimo) {
        this.Titulo = Titulo;
        this.Mensaje = Mensaje;
        this.Url_imagen = Url_imagen;
        this.tieneImagen = tieneImagen;
        this.fecha = fecha;
        this.hora = hora;
        this.clave_persona=clave_persona;
        this.nombre=nombre;
        this.clave_persona_p=clave_persona_p;
        this.mensaje_anonimo=mensaje_anonimo;
    }

    public String getMensaje_anonimo() {
        return mensaje_anonimo;
    }

    /**
     * Setters overwrite without checks, so null or empty values are stored as given.
     */
    public void setMensaje_anonimo(String mensaje_anonimo) {
        this.mensaje_anonimo = mensaje_anonimo;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        this.Titulo = titulo;
    }

    public String getMensaje() {
        return Mensaje;
    }

    public void setMensaje(String mensaje) {
        this.Mensaje = mensaje;
    }

    public String getUrl_imagen() {
        return Url_imagen;
    }

    public void setUrl_imagen(String url_imagen) {
        this.Url_imagen = url_imagen;
    }

    public int getTieneImagen() {
        return tieneImagen;
    }

    public void setTieneImagen(int tieneImagen) {
        this.tieneImagen = tieneImagen;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getClave_persona() {
        return clave_persona;
    }

    public void setClave_persona(String clave_persona) {
        this.clave_persona = clave_persona;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getClave_persona_p() {
        return clave_persona_p;
    }

    public void setClave_persona_p(String clave_persona_p) {
        this.clave_persona_p = clave_persona_p;
    }
}
