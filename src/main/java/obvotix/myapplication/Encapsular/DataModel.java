/*
 * Holds one record of identifiers, a title, a message, a date, a user, three int fields and a
 * Porcentajes string, plus optional time, coordinates and address parts. It is built by either a
 * short or a full constructor, and afterwards only hora, latitud and longitud can change through
 * setters.
 */
package obvotix.myapplication.Encapsular;

public class DataModel {

    String ClaveAlerta;
    String Titulo;
    String Mensaje;
    String Fecha;
    String hora;
    String Usuario;
    int Tipo;
    int Ubicacion;
    int Imagenes;
    String Porcentajes;


    /**
     * These are boxed Doubles, so a record built with the short constructor keeps null
     * coordinates. Unboxing them to double would throw NullPointerException.
     */
    Double latitud;
    Double longitud;

    String calledomicilio;
    String numerodomicilio;
    String numerointeriordomicilio;


    /**
     * Leaves hora, latitud, longitud and the three domicilio fields null. Tipo comes second here
     * but ninth in the full constructor, and the three ints are easy to swap because they share a
     * type.
     */
    public DataModel(String ClaveAlerta, int Tipo, String Titulo, String Fecha, String Usuario, String Mensaje, int Ubicacion, int Imagenes, String Porcentajes) {
        this.ClaveAlerta = ClaveAlerta;
        this.Titulo = Titulo;
        this.Fecha = Fecha;
        this.Usuario = Usuario;
        this.Mensaje = Mensaje;
        this.Tipo = Tipo;
        this.Ubicacion = Ubicacion;
        this.Imagenes = Imagenes;
        this.Porcentajes = Porcentajes;
    }

    /**
     * Sets every field. The int order here is Ubicacion, Imagenes, Tipo, unlike the short
     * constructor, so check argument positions when switching between the two.
     */
    public DataModel(String ClaveAlerta, String Titulo, String Fecha, String hora, String Usuario, String Mensaje, int Ubicacion, int Imagenes, int Tipo, String Porcentajes, Double latitud, Double longitud, String calledomicilio, String numerodomicilio, String numerointeriordomicilio) {
        this.ClaveAlerta = ClaveAlerta;
        this.Titulo = Titulo;
        this.Fecha = Fecha;
        this.hora = hora;
        this.Usuario = Usuario;
        this.Mensaje = Mensaje;
        this.Ubicacion = Ubicacion;
        this.Imagenes = Imagenes;
        this.Tipo = Tipo;
        this.Porcentajes = Porcentajes;
        this.latitud = latitud;
        this.longitud = longitud;
        this.calledomicilio=calledomicilio;
        this.numerodomicilio=numerodomicilio;
        this.numerointeriordomicilio=numerointeriordomicilio;
    }

    public String getClaveAlerta() {
        return ClaveAlerta;
    }

    public String getTitulo() {
        return Titulo;
    }

    public String getMensaje() {
        return Mensaje;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getUsuario() {
        return Usuario;
    }

    public int getTipo() {
        return Tipo;
    }

    public int getImagenes() {
        return Imagenes;
    }

    public int getUbicacion() {
        return Ubicacion;
    }

    public String getPorcentajes() {
        return Porcentajes;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public String getCalledomicilio() {
        return calledomicilio;
    }

    public String getNumerodomicilio() {
        return numerodomicilio;
    }

    public String getNumerointeriordomicilio() {
        return numerointeriordomicilio;
    }
}
