/*
 * Mutable record of a key, a name and three Double values. It is either built empty and filled
 * through setters, or built in one call through the full constructor.
 */
package obvotix.myapplication.Encapsular;

public class Vigilante {
    String clave_vigilante;
    String nombre_vigilante;
    /**
     * Boxed Doubles can be null, and assigning a null one to a primitive double throws
     * NullPointerException.
     */
    Double latitud;
    Double longitud;
    Double numero;

    /**
     * Leaves every field null, including the three Double values.
     */
    public Vigilante(){}

    /**
     * Parameters map in order clave, nombre, lati, longi, num onto the five fields.
     */
    public Vigilante(String clave,String nombre,Double lati,Double longi,Double num){
        this.clave_vigilante=clave;
        this.nombre_vigilante=nombre;
        this.latitud=lati;
        this.longitud=longi;
        this.numero=num;
    }

    public String getClave_vigilante() {
        return clave_vigilante;
    }

    public void setClave_vigilante(String clave_vigilante) {
        this.clave_vigilante = clave_vigilante;
    }

    public String getNombre_vigilante() {
        return nombre_vigilante;
    }

    public void setNombre_vigilante(String nombre_vigilante) {
        this.nombre_vigilante = nombre_vigilante;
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

    public Double getNumero() {
        return numero;
    }

    public void setNumero(Double numero) {
        this.numero = numero;
    }
}
