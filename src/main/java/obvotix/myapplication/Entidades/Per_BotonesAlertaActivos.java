/*
 * Holds eight String values, mensaje, panico, sospecha, emergencia, gpsmovimiento,
 * panicosilencioso, alertamujer and alertamijer, each with a getter and setter. Every field starts
 * as an empty string rather than null, so the no-argument constructor yields eight empty values
 * that can be read without a null check.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class Per_BotonesAlertaActivos {
    /*Definicion de Entidades*/
    private String mensaje ="";
    /**
     * The empty-string defaults hold only with the no-argument constructor; the full constructor
     * overwrites all eight, so passing null there leaves null in that field.
     */
    private String panico ="";
    private String sospecha ="";
    private String emergencia ="";
    private String gpsmovimiento ="";
    private String panicosilencioso ="";
    private String alertamujer="";
    /**
     * alertamijer is a separate field from alertamujer, with its own getter and setter; setting
     * one leaves the other unchanged.
     */
    private String alertamijer ="";
    /*Constructor Vacio*/
    public Per_BotonesAlertaActivos() {
    }
    /*Constructor Full*/
    public Per_BotonesAlertaActivos(String mensaje, String panico, String sospecha, String emergencia, String gpsmovimiento, String panicosilencioso, String alertamujer, String alertamijer) {
        // Arguments are assigned in declaration order, so callers must pass mensaje, panico,
        // sospecha, emergencia, gpsmovimiento, panicosilencioso, alertamujer, alertamijer in that
        // order; all are Strings, so a swapped pair still compiles.
        this.mensaje = mensaje;
        this.panico = panico;
        this.sospecha = sospecha;
        this.emergencia = emergencia;
        this.gpsmovimiento = gpsmovimiento;
        this.panicosilencioso = panicosilencioso;
        this.alertamujer = alertamujer;
        this.alertamijer = alertamijer;
    }
    /*Get*/
    public String getMensaje() {
        return mensaje;
    }
    /*Set*/
    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getPanico() {
        return panico;
    }

    public void setPanico(String panico) {
        this.panico = panico;
    }

    public String getSospecha() {
        return sospecha;
    }

    public void setSospecha(String sospecha) {
        this.sospecha = sospecha;
    }

    public String getEmergencia() {
        return emergencia;
    }

    public void setEmergencia(String emergencia) {
        this.emergencia = emergencia;
    }

    public String getGpsmovimiento() {
        return gpsmovimiento;
    }

    public void setGpsmovimiento(String gpsmovimiento) {
        this.gpsmovimiento = gpsmovimiento;
    }

    public String getPanicosilencioso() {
        return panicosilencioso;
    }

    public void setPanicosilencioso(String panicosilencioso) {
        this.panicosilencioso = panicosilencioso;
    }

    public String getAlertamujer() {
        return alertamujer;
    }

    public void setAlertamujer(String alertamujer) {
        this.alertamujer = alertamujer;
    }

    public String getAlertamijer() {
        return alertamijer;
    }

    public void setAlertamijer(String alertamijer) {
        this.alertamijer = alertamijer;
    }
}
