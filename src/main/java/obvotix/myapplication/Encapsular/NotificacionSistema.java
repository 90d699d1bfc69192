/*
 * Holds one notification with a long id, text and URL strings, two int fields, and counts kept as
 * strings. Most values are fixed at construction, but likes, dislikes and milike have setters, so
 * those can be updated on an existing instance.
 */
package obvotix.myapplication.Encapsular;

public class NotificacionSistema {
    long id_notificacion_sistema;
    String URL;
    String Titulo;
    String Mensaje;
    String URLEnlace;
    int tieneImagen;
    int tienURL;
    /**
     * likes, dislikes and the other counts are strings, so any arithmetic needs parsing first; for
     * example, Integer.parseInt("5") + 1 gives 6.
     */
    String likes;
    String dislikes;
    String milike;
    String comentarios;
    String TotalVecinos;
    String estatus;
    String fecha;


    /**
     * Parameter order is id, url, titulo, Mensaje, URLEnlace, then the two ints. The body assigns
     * URLEnlace after the ints, which changes nothing because each field is written once.
     */
    public NotificacionSistema(long id_notificacion_sistema,String url,String titulo, String Mensaje,String URLEnlace, int tieneImagen, int tienURL,
                               String likes,String dislikes, String milike,String comentarios,String TotalVecinos,String estatus,String fecha){
        this.id_notificacion_sistema=id_notificacion_sistema;
        this.URL=url;
        this.Titulo=titulo;
        this.Mensaje=Mensaje;
        this.tieneImagen=tieneImagen;
        this.tienURL=tienURL;
        this.URLEnlace = URLEnlace;
        this.likes=likes;
        this.dislikes=dislikes;
        this.milike=milike;
        this.comentarios=comentarios;
        this.TotalVecinos=TotalVecinos;
        this.estatus=estatus;
        this.fecha=fecha;
    }


    public String getURL() {
        return URL;
    }

    public String getURLEnlace() {
        return URLEnlace;
    }

    public String getTitulo() {
        return Titulo;
    }

    public String getMensaje() {
        return Mensaje;
    }
    public int getTieneImagen() {
        return tieneImagen;
    }
    public int getTienURL() {
        return tienURL;
    }

    public long getId_notificacion_sistema() {
        return id_notificacion_sistema;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * Replaces the stored value outright, with no increment or validation done here.
     */
    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getMilike() {
        return milike;
    }

    public void setMilike(String milike) {
        this.milike = milike;
    }

    public String getComentarios() {
        return comentarios;
    }

    public String getTotalVecinos() {
        return TotalVecinos;
    }

    public String getEstatus() {
        return estatus;
    }

    public String getFecha() {
        return fecha;
    }
}
