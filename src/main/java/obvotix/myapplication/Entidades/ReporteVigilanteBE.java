/*
 * Holds one report row: a long vigilante_bit_id, Strings fecha, hora and tipo, Strings
 * fechatermino and horatermino, and an int detalle. The only constructor takes all seven values,
 * so every instance is created fully populated, and each field can then be replaced through its
 * setter.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class ReporteVigilanteBE {
    /*Definicion de Entidades*/
    private long vigilante_bit_id;
    private String fecha;
    private String hora;
    private String tipo;
    private String fechatermino;
    private String horatermino;
    /**
     * detalle is an int with no range check in this class.
     */
    private int detalle;

    /**
     * Parameters follow the field order; five of them are Strings, so passing fecha and
     * fechatermino swapped compiles without error and is stored as given.
     */
    public ReporteVigilanteBE(long vigilante_bit_id, String fecha, String hora, String tipo, String fechatermino, String horatermino, int detalle) {
        this.vigilante_bit_id = vigilante_bit_id;
        this.fecha = fecha;
        this.hora = hora;
        this.tipo = tipo;
        this.fechatermino =fechatermino;
        this.horatermino =horatermino;
        this.detalle =detalle;
    }

    public int getDetalle() {
        return detalle;
    }

    public void setDetalle(int detalle) {
        this.detalle = detalle;
    }

    public String getFechatermino() {
        return fechatermino;
    }

    public void setFechatermino(String fechatermino) {
        this.fechatermino = fechatermino;
    }

    public String getHoratermino() {
        return horatermino;
    }

    /*Set*/
    public void setHoratermino(String horatermino) {
        this.horatermino = horatermino;
    }

    public long getVigilante_bit_id() {
        return vigilante_bit_id;
    }

    public void setVigilante_bit_id(long vigilante_bit_id) {
        this.vigilante_bit_id = vigilante_bit_id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
    /*Get*/
    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
