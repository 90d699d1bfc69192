/*
 * Outgoing chat message carrying the text or image URL, the sender's name and photo, a type code,
 * a time map and an extra string. Fields are set only through the constructors, since there are no
 * setters.
 */
package obvotix.myapplication.ElementosChat;

import java.util.Map;

/**
 * Mensaje que se escribe en Firebase (chat_av/...). hora es ServerValue.TIMESTAMP; type_mensaje
 * "1" texto, "2" imagen (urlFoto). Las claves del nodo son los nombres de los getters.
 */
public class MensajeEnviar {
    private String mensaje;
    private String urlFoto;
    private String nombre;
    private String fotoPerfil;
    private String type_mensaje;
    /**
     * A raw Map rather than a number, while MensajeRecibir reads hora back as a Long.
     */
    private Map hora;
    /**
     * Has no counterpart field in MensajeRecibir, so it is not read back into that class.
     */
    private String extra;

    public MensajeEnviar(String mensaje, String nombre, String fotoPerfil, String type_mensaje, Map hora, String extra) {
        // Short form for text messages: it passes an empty urlFoto, not null.
        this(mensaje, "", nombre, fotoPerfil, type_mensaje, hora, extra);
    }

    public MensajeEnviar(String mensaje, String urlFoto, String nombre, String fotoPerfil, String type_mensaje, Map hora, String extra) {
        this.mensaje = mensaje;
        this.urlFoto = urlFoto;
        this.nombre = nombre;
        this.fotoPerfil = fotoPerfil;
        this.type_mensaje = type_mensaje;
        this.hora = hora;
        this.extra = extra;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getUrlFoto() {
        return urlFoto;
    }

    public String getNombre() {
        return nombre;
    }

    public String getFotoPerfil() {
        return fotoPerfil;
    }

    public String getType_mensaje() {
        return type_mensaje;
    }

    public Map getHora() {
        return hora;
    }

    public String getExtra() {
        return extra;
    }
}
