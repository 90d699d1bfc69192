/*
 * Mutable record of an alarm key, a name, a number and an int estatus. The constructor fills all
 * four, and each one can then be edited through its own setter.
 */
package obvotix.myapplication.Encapsular;

public class ListaAlarmas {

    private String clave_alarma;
    private String nombre_alarma;
    private String numero;
    private int estatus;

    public ListaAlarmas(String clave_alarma, String nombre_alarma, String numero, int estatus) {
        this.clave_alarma = clave_alarma;
        this.nombre_alarma = nombre_alarma;
        this.numero = numero;
        this.estatus = estatus;
    }

    public String getClave_alarma() {
        return clave_alarma;
    }

    public void setClave_alarma(String clave_alarma) {
        this.clave_alarma = clave_alarma;
    }

    public String getNombre_alarma() {
        return nombre_alarma;
    }

    public void setNombre_alarma(String nombre_alarma) {
        this.nombre_alarma = nombre_alarma;
    }


    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    /**
     * Returns the same int as getEstatus despite its boolean-style name, so the result is a
     * number, not true or false.
     */
    public int isEstatus() {
        return estatus;
    }

    public int getEstatus() {
        return estatus;
    }

    public void setEstatus(int estatus) {
        this.estatus = estatus;
    }
}
