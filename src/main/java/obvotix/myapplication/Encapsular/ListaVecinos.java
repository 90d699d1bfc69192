/*
 * Carries twelve string fields set once through the constructor. It has no setters, so changing a
 * value needs a new instance.
 */
package obvotix.myapplication.Encapsular;

public class ListaVecinos {

    /**
     * Fields are package-private, so classes in the same package can read or overwrite them
     * without getters.
     */
    String Nombre;
    String Respuesta;
    String Fecha;
    String id_persona_vigilante;
    String idadmin;
    String fechavigencia;
    String FechaLinea;
    String HoraLinea;
    String correo;
    String grupfam_det_id;
    String esadminfam;
    String clave_persona;

    /**
     * Twelve String parameters come in a fixed order, so arguments swapped by mistake still
     * compile. Keep callers aligned with this list, including HoraLinea between FechaLinea and
     * correo.
     */
    public ListaVecinos(String Nombre, String Respuesta, String Fecha,String id_persona_vigilante,String idadmin,String fechavigencia,String FechaLinea,
                        String HoraLinea,String correo,String grupfam_det_id,String esadminfam,String clave_persona){
        this.Nombre=Nombre;
        this.Respuesta=Respuesta;
        this.Fecha=Fecha;
        this.id_persona_vigilante=id_persona_vigilante;
        this.idadmin=idadmin;
        this.fechavigencia=fechavigencia;
        this.FechaLinea=FechaLinea;
        this.HoraLinea=HoraLinea;
        this.correo=correo;
        this.grupfam_det_id=grupfam_det_id;
        this.esadminfam=esadminfam;
        this.clave_persona=clave_persona;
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

    public String getId_persona_vigilante() {
        return id_persona_vigilante;
    }

    public String getIdadmin() {
        return idadmin;
    }

    public String getFechavigencia() {
        return fechavigencia;
    }

    public String getFechaLinea() {
        return FechaLinea;
    }

    public String getCorreo() {
        return correo;
    }

    public String getGrupfam_det_id() {
        return grupfam_det_id;
    }

    /**
     * esadminfam is returned as a string, not a boolean, so any comparison is left to the caller.
     */
    public String getEsadminfam() {
        return esadminfam;
    }

    public String getClave_persona() {
        return clave_persona;
    }
}
