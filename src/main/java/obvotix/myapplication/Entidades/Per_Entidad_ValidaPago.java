/*
 * Holds one boxed Boolean, pago, that starts false; the setter accepts null too.
 */
package obvotix.myapplication.Entidades;

public class Per_Entidad_ValidaPago {
    private Boolean pago=false;
    /*Get*/
    public Boolean getPago() {
        return pago;
    }
    /*Set*/
    public void setPago(Boolean pago) {
        this.pago = pago;
    }
}
