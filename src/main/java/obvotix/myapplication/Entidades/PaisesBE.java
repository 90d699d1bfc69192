/*
 * Holds three Strings, clavepais, nombrepais and lada, set once by the constructor; there are
 * getters but no setters, so the values cannot change afterwards.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class PaisesBE {
    private String clavepais;
    private String nombrepais;
    private String lada;

    public PaisesBE(String clavepais,String nombrepais,String lada){
        this.clavepais =clavepais;
        this.nombrepais=nombrepais;
        this.lada=lada;
    }
    /*Get*/
    public String getClavepais() {
        return clavepais;
    }

    public String getNombrepais() {
        return nombrepais;
    }

    public String getLada() {
        return lada;
    }
}
