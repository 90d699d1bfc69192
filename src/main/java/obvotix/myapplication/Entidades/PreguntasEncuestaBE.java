/*
 * Holds one question record: a long enc_pre_id, a String enc_pre_pregunta and an int enc_pre_tipo,
 * filled through the three-argument constructor or through setters after the empty constructor.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class PreguntasEncuestaBE {
     /*Definicion de Entidades*/
    private long enc_pre_id;
    private String enc_pre_pregunta;
    /**
     * enc_pre_tipo is a plain int with no range check; with the empty constructor it is 0, and
     * enc_pre_id is also 0.
     */
    private int enc_pre_tipo;

    public PreguntasEncuestaBE(){}

    public PreguntasEncuestaBE(long enc_pre_id, String enc_pre_pregunta, int enc_pre_tipo) {
        this.enc_pre_id = enc_pre_id;
        this.enc_pre_pregunta = enc_pre_pregunta;
        this.enc_pre_tipo = enc_pre_tipo;
    }
    //GETTER
    public long getEnc_pre_id() {
        return enc_pre_id;
    }
    //SETTER
    public void setEnc_pre_id(long enc_pre_id) {
        this.enc_pre_id = enc_pre_id;
    }

    public String getEnc_pre_pregunta() {
        return enc_pre_pregunta;
    }

    public void setEnc_pre_pregunta(String enc_pre_pregunta) {
        this.enc_pre_pregunta = enc_pre_pregunta;
    }

    public int getEnc_pre_tipo() {
        return enc_pre_tipo;
    }

    public void setEnc_pre_tipo(int enc_pre_tipo) {
        this.enc_pre_tipo = enc_pre_tipo;
    }
}
