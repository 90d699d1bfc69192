/*
 * Holds two Strings, gupo_chat and nombre_persona, both starting empty rather than null; they are
 * set through setters or through the two-argument constructor declared after the accessors.
 */
package obvotix.myapplication.Entidades;

/*Entidades*/
public class Per_Entidad_Chat {
    private String gupo_chat ="";
    private String nombre_persona="";

    public Per_Entidad_Chat() {}
    /*Get*/
    public String getGupo_chat() {
        return gupo_chat;
    }
    /*Set*/
    public void setGupo_chat(String gupo_chat) {
        this.gupo_chat = gupo_chat;
    }

    public String getNombre_persona() {
        return nombre_persona;
    }

    public void setNombre_persona(String nombre_persona) {
        this.nombre_persona = nombre_persona;
    }

    /**
     * Overwrites both empty defaults, so null arguments are stored as null.
     */
    public Per_Entidad_Chat(String gupo_chat, String nombre_persona) {
        this.gupo_chat = gupo_chat;
        this.nombre_persona = nombre_persona;
    }
}
