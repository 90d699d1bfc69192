/*
 * Holds a URL string and a title, both set by the constructor, with getters and no setters.
 */
package obvotix.myapplication.Encapsular;

public class Amber {
    String URL;
    String Titulo;

    public Amber(String URL, String Titulo){
        this.URL=URL;
        this.Titulo=Titulo;
    }

    public String getURL() {
        return URL;
    }
    public String getTitulo() {
        return Titulo;
    }
}
