/*
 * Holds one option record: two long ids, enc_pre_opc_id and enc_pre_opc_enc_pre_id, and a String
 * enc_pre_opc_valor. It is set either through the three-argument constructor or through setters
 * after the empty constructor.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class OpcionesPreguntasEncuestaBE {
     /*Definicion de Entidades*/
    private long enc_pre_opc_id;
    /**
     * enc_pre_opc_enc_pre_id is a separate long from enc_pre_opc_id, and nothing in this class
     * ties it to any other object.
     */
    private long enc_pre_opc_enc_pre_id;
    private String enc_pre_opc_valor;

    /**
     * Leaves both ids at 0 and the value null.
     */
    public OpcionesPreguntasEncuestaBE(){}

    public OpcionesPreguntasEncuestaBE(long enc_pre_opc_id, long enc_pre_opc_enc_pre_id, String enc_pre_opc_valor) {
        this.enc_pre_opc_id = enc_pre_opc_id;
        this.enc_pre_opc_enc_pre_id = enc_pre_opc_enc_pre_id;
        this.enc_pre_opc_valor = enc_pre_opc_valor;
    }
     /*Get*/
    public long getEnc_pre_opc_id() {
        return enc_pre_opc_id;
    }
    /*Set*/
    public void setEnc_pre_opc_id(long enc_pre_opc_id) {
        this.enc_pre_opc_id = enc_pre_opc_id;
    }

    public long getEnc_pre_opc_enc_pre_id() {
        return enc_pre_opc_enc_pre_id;
    }

    public void setEnc_pre_opc_enc_pre_id(long enc_pre_opc_enc_pre_id) {
        this.enc_pre_opc_enc_pre_id = enc_pre_opc_enc_pre_id;
    }

    public String getEnc_pre_opc_valor() {
        return enc_pre_opc_valor;
    }

    public void setEnc_pre_opc_valor(String enc_pre_opc_valor) {
        this.enc_pre_opc_valor = enc_pre_opc_valor;
    }
}
