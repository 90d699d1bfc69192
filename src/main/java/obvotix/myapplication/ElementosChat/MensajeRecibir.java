/*
 * Incoming chat message. The no-argument constructor and a getter/setter pair per field let a
 * mapper create the object and fill each field by name.
 */
package obvotix.myapplication.ElementosChat;

/**
 * Mensaje leído de Firebase con DataSnapshot.getValue(MensajeRecibir.class); hora en milisegundos.
 */
public class MensajeRecibir {
    private String mensaje;
    private String urlFoto;
    private String nombre;
    private String fotoPerfil;
    private String type_mensaje;
    /**
     * Long rather than long, so a missing hora can stay null; unboxing it without a check throws
     * NullPointerException.
     */
    private Long hora;

    /**
     * Must stay public with no arguments, because mapping by class creates the object here before
     * calling the setters.
     */
    public MensajeRecibir() {
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getUrlFoto() {
        return urlFoto;
    }

    public void setUrlFoto(String urlFoto) {
        this.urlFoto = urlFoto;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFotoPerfil() {
        return fotoPerfil;
    }

    public void setFotoPerfil(String fotoPerfil) {
        this.fotoPerfil = fotoPerfil;
    }

    public String getType_mensaje() {
        return type_mensaje;
    }

    public void setType_mensaje(String type_mensaje) {
        this.type_mensaje = type_mensaje;
    }

    public Long getHora() {
        return hora;
    }

    public void setHora(Long hora) {
        this.hora = hora;
    }
}
