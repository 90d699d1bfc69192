/*
 * Mutable pair of a numeric id and a text element, filled through setters. Before any set, the id
 * is 0 and the element is null.
 */
package obvotix.myapplication.Encapsular;

public class CatalogosBaseBE {
    private long id_elemento;
    private String elemento;

    public void setid_elemento(long id_elemento) {
        this.id_elemento = id_elemento;
    }

    public long getid_elemento() {
        return id_elemento;
    }

    public void setelemento(String elemento) {
        this.elemento = elemento;
    }

    public String getelemento() {
        return elemento;
    }


}
