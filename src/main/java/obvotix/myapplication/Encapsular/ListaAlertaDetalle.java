/*
 * Holds a name, a response and a date string, fixed at construction and read through getters, and
 * nothing is parsed or checked.
 */
package obvotix.myapplication.Encapsular;

public class ListaAlertaDetalle {

    String Nombre;
    String Respuesta;
    String Fecha;

    public ListaAlertaDetalle(String Nombre, String Respuesta, String Fecha){
        this.Nombre=Nombre;
        this.Respuesta=Respuesta;
        this.Fecha=Fecha;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getRespuesta() {
        return Respuesta;
    }

}
