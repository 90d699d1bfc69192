/*
 * Holds four independent String values, direccionboton, accionclic, acciondobleclic and
 * accionpresionclic, each with its own getter and setter. The class has only the implicit
 * no-argument constructor, so every field is null until its setter runs.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class AccionesBotonAlertasBE {
     /*Definicion de Entidades*/
    private String direccionboton;
    /**
     * The three accion fields carry no checks, so any String, including null or empty, is stored
     * exactly as given.
     */
    private String accionclic;
    private String acciondobleclic;
    private String accionpresionclic;

     /*Get*/
    public String getDireccionboton() {
        return direccionboton;
    }

     /*Set*/
    public void setDireccionboton(String direccionboton) {
        this.direccionboton = direccionboton;
    }

    public String getAccionclic() {
        return accionclic;
    }

    public void setAccionclic(String accionclic) {
        this.accionclic = accionclic;
    }

    public String getAcciondobleclic() {
        return acciondobleclic;
    }

    public void setAcciondobleclic(String acciondobleclic) {
        this.acciondobleclic = acciondobleclic;
    }

    public String getAccionpresionclic() {
        return accionpresionclic;
    }

    public void setAccionpresionclic(String accionpresionclic) {
        this.accionpresionclic = accionpresionclic;
    }



}
