/*
 * Holds one answer record: a long enc_pre_id plus two String values, enc_usu_res_respuesta and
 * enc_usu_res_respuesta_aux. It is filled either by the three-argument constructor or by the
 * setters after the empty one.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class EncuestasRespuestasBE {
    /*Definicion de Entidades*/
    private long enc_pre_id;
    private String enc_usu_res_respuesta;
    private String enc_usu_res_respuesta_aux;

    /**
     * With this constructor enc_pre_id starts at 0 and both Strings at null until they are set.
     */
    public EncuestasRespuestasBE(){}

    /**
     * Stores the arguments as given, in the same order as the fields, without any checks.
     */
    public EncuestasRespuestasBE(long enc_pre_id, String enc_usu_res_respuesta, String enc_usu_res_respuesta_aux) {
        this.enc_pre_id = enc_pre_id;
        this.enc_usu_res_respuesta = enc_usu_res_respuesta;
        this.enc_usu_res_respuesta_aux = enc_usu_res_respuesta_aux;
    }
    /*Get*/
    public long getEnc_pre_id() {
        return enc_pre_id;
    }
    /*Set*/
    public void setEnc_pre_id(long enc_pre_id) {
        this.enc_pre_id = enc_pre_id;
    }

    public String getEnc_usu_res_respuesta() {
        return enc_usu_res_respuesta;
    }

    public void setEnc_usu_res_respuesta(String enc_usu_res_respuesta) {
        this.enc_usu_res_respuesta = enc_usu_res_respuesta;
    }

    public String getEnc_usu_res_respuesta_aux() {
        return enc_usu_res_respuesta_aux;
    }

    public void setEnc_usu_res_respuesta_aux(String enc_usu_res_respuesta_aux) {
        this.enc_usu_res_respuesta_aux = enc_usu_res_respuesta_aux;
    }
}
