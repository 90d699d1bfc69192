/*
 * Carries one record of thirteen string fields. All of them are set once through the constructor
 * and read back through getters, and there are no setters, so changing a value needs a new
 * instance.
 */
package obvotix.myapplication.Encapsular;

public class AsistenciasBE {

    /**
     * The class does no parsing or validation, so null or empty values pass through unchanged to
     * the getters.
     */
    private String asistencia_id;
    private String nombre_descripcion;
    private String fechainicio;
    private String fechatermino;
    private String comentarios;
    private String fechahoraentra;
    private String visitante_folio;
    private String foto_ife;
    private String foto_placas;
    private String calledomicilio;
    private String numerodomicilio;
    private String accesoqr_id;
    private String regresa_visita;

    /**
     * Arguments are positional and every one is a String, including the id, date and photo fields,
     * so swapped arguments compile without error. Keep the caller's argument order matching this
     * parameter list exactly.
     */
    public AsistenciasBE(String asistencia_id, String nombre_descripcion, String fechainicio, String fechatermino, String comentarios, String fechahoraentra, String visitante_folio, String foto_ife, String foto_placas, String calledomicilio, String numerodomicilio, String accesoqr_id, String regresa_visita) {
        this.asistencia_id = asistencia_id;
        this.nombre_descripcion = nombre_descripcion;
        this.fechainicio = fechainicio;
        this.fechatermino = fechatermino;
        this.comentarios = comentarios;
        this.fechahoraentra = fechahoraentra;
        this.visitante_folio = visitante_folio;
        this.foto_ife = foto_ife;
        this.foto_placas = foto_placas;
        this.calledomicilio = calledomicilio;
        this.numerodomicilio = numerodomicilio;
        this.accesoqr_id = accesoqr_id;
        this.regresa_visita = regresa_visita;
    }

    public String getAsistencia_id() {
        return asistencia_id;
    }

    public String getNombre_descripcion() {
        return nombre_descripcion;
    }

    public String getFechainicio() {
        return fechainicio;
    }

    public String getFechatermino() {
        return fechatermino;
    }

    public String getComentarios() {
        return comentarios;
    }

    public String getFechahoraentra() {
        return fechahoraentra;
    }

    public String getVisitante_folio() {
        return visitante_folio;
    }

    /**
     * Photo fields are plain strings returned as stored, and this class neither loads nor checks
     * them.
     */
    public String getFoto_ife() {
        return foto_ife;
    }

    public String getFoto_placas() {
        return foto_placas;
    }

    public String getCalledomicilio() {
        return calledomicilio;
    }

    public String getNumerodomicilio() {
        return numerodomicilio;
    }

    public String getAccesoqr_id() {
        return accesoqr_id;
    }

    public String getRegresa_visita() {
        return regresa_visita;
    }
}
