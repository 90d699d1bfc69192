/*
 * Wraps one String field, accesorio, with a getter and setter; it stays null until setAccesorio
 * runs.
 */
package obvotix.myapplication.Entidades;

public class AccesoriosPersonaBE {

    private String accesorio;

     /*Get*/
    public String getAccesorio() {
        return accesorio;
    }

     /*Set*/
    public void setAccesorio(String accesorio) {
        this.accesorio = accesorio;
    }


}
