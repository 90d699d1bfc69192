/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): las notificaciones de los chats.
 * CREARNOTIFICACIONCHAT guarda cada aviso de mensaje (tabla "notificacion_chat" en registros()):
 * tipo de chat 1 = el chat del grupo (a los demás vecinos), 2 = el chat de soporte.
 */
package servidor;

import com.google.gson.JsonObject;

import java.util.Map;

import servidor.ServidorBackend.Grupo;
import servidor.ServidorBackend.Usuario;

class Chats {

    final ServidorBackend s;

    Chats(ServidorBackend s) {
        this.s = s;
    }

    JsonObject CREARNOTIFICACIONCHAT(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO, 1);
        String tipoChat = p.getOrDefault("_TIPOCHAT", "");
        if (!tipoChat.equals("1") && !tipoChat.equals("2")) return ServidorBackend.error("Chat no reconocido: " + tipoChat, 1);
        Grupo g = s.grupos.get(u.grupo);
        if (g == null) return ServidorBackend.error("Aún no perteneces a un grupo. Crea el tuyo para usar el chat.", 2);
        // el chat del grupo avisa a los demás vecinos; el de soporte, al personal de soporte
        int vecinos = g.miembros.size() - 1;
        if (tipoChat.equals("1") && vecinos == 0) return ServidorBackend.error("Tu grupo aún no tiene vecinos. Invítalos para que lean tus mensajes.", 3);
        Map<String, String> aviso = s.fila(p, "_ID_ANDROID", "_TIPOCHAT", "_TITULO", "_SUBTITLE", "_MENSAJE");
        aviso.put("grupo", g.clave);
        aviso.put("destinatarios", tipoChat.equals("1") ? String.valueOf(vecinos) : "SOPORTE");
        s.registrar("notificacion_chat", aviso);
        return ServidorBackend.ok(tipoChat.equals("1") ? "Notificación enviada a " + vecinos + " vecinos" : "Notificación enviada a soporte");
    }
}
