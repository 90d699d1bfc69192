/*
 * Holds a name and a response string, set by the constructor, with getters and no setters.
 */
package obvotix.myapplication.Encapsular;

public class ListaTelefonos {

    String Nombre;
    String Respuesta;

    public ListaTelefonos(String Nombre, String Respuesta){
        this.Nombre=Nombre;
        this.Respuesta=Respuesta;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getRespuesta() {
        return Respuesta;
    }

}
