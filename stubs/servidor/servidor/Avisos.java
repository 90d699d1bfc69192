/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los comunicados del grupo (avisos), sus likes, comentarios y su envío push.
 * El envío push (GET enviarnotificacion.php?TIPO=ENVIARCOMUNICADO) lo registra ServidorBackend.enviarNotificacion.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Avisos {

    /** Un comunicado: estatus "1" activo, "2" terminado, "0" cancelado (ya no se lista). */
    public static class Comunicado {
        public long id;
        public String grupo, clavePersona, titulo, mensaje, urlImagen, urlEnlace, tieneImagen, tieneEnlace, estatus, fecha;
        public final Map<String, String> evaluaciones = new LinkedHashMap<>();   // clave persona -> LIKE/DISLIKE
        public final List<String[]> comentarios = new ArrayList<>();             // {clave persona, texto, fechahora}
    }

    final ServidorBackend s;
    final Map<Long, Comunicado> comunicados = new LinkedHashMap<>();
    long siguienteComunicado = 1;

    Avisos(ServidorBackend s) {
        this.s = s;
    }

    public Comunicado comunicado(long id) {
        synchronized (s) {
            return comunicados.get(id);
        }
    }

    /** Un comunicado como lo crea INSERTANOTIFICACIONSISTEMA desde Formulario_Comunicados (sin imagen); su id. */
    public long publicar(String idAndroid, String titulo, String mensaje, String enlace) {
        synchronized (s) {
            INSERTANOTIFICACIONSISTEMA(Map.of("_ID_ANDROID", idAndroid, "_TITULO", titulo, "_MENSAJE", mensaje, "_URL_IMAGEN", "",
                    "_URL_ENLACE", enlace, "_TIENE_IMAGEN", "0", "_TIENE_ENLACE", enlace.isEmpty() ? "0" : "1", "_ESTATUS", "1"));
            return siguienteComunicado - 1;
        }
    }

    private Comunicado comunicado(String id) {
        try {
            return comunicados.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String nombre(String clavePersona) {
        for (ServidorBackend.Usuario u : s.usuarios.values()) if (u.clavePersona.equals(clavePersona)) return u.nombre;
        return "";
    }

    private int contar(Comunicado c, String tipo) {
        int n = 0;
        for (String v : c.evaluaciones.values()) if (v.equals(tipo)) n++;
        return n;
    }

    JsonObject CARGANOTIFICACIONESSISTEMA(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        ServidorBackend.Grupo g = s.grupos.get(u.grupo);
        JsonArray datos = new JsonArray();
        List<Comunicado> lista = new ArrayList<>(comunicados.values());
        for (int i = lista.size() - 1; i >= 0; i--) {   // el más reciente primero
            Comunicado c = lista.get(i);
            if (!c.grupo.equals(u.grupo) || c.estatus.equals("0")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id_notificacion_sistema", c.id);
            o.addProperty("URL", c.urlImagen);
            o.addProperty("Titulo", c.titulo);
            o.addProperty("Mensaje", c.mensaje);
            o.addProperty("URLEnlace", c.urlEnlace);
            o.addProperty("tieneImagen", c.tieneImagen.equals("1") ? 1 : 0);
            o.addProperty("tienURL", c.tieneEnlace.equals("1") ? 1 : 0);
            o.addProperty("likes", String.valueOf(contar(c, "LIKE")));
            o.addProperty("dislikes", String.valueOf(contar(c, "DISLIKE")));
            o.addProperty("milike", c.evaluaciones.getOrDefault(u.clavePersona, ""));
            o.addProperty("comentarios", String.valueOf(c.comentarios.size()));
            o.addProperty("TotalVecinos", String.valueOf(g == null ? 0 : g.miembros.size()));
            o.addProperty("estatus", c.estatus);
            o.addProperty("fecha", c.fecha);
            datos.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("datos", datos);
        return r;
    }

    JsonObject INSERTANOTIFICACIONSISTEMA(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (!s.grupos.containsKey(u.grupo)) return ServidorBackend.error("Primero crea tu grupo para poder publicar comunicados.");
        if (!u.admin) return ServidorBackend.error("Solo el administrador del grupo puede publicar comunicados.");
        String titulo = p.getOrDefault("_TITULO", "").trim(), mensaje = p.getOrDefault("_MENSAJE", "").trim();
        if (titulo.isEmpty() || mensaje.isEmpty()) return ServidorBackend.error("Favor de indicar el título y el mensaje del comunicado.");
        Comunicado c = new Comunicado();
        c.id = siguienteComunicado++;
        c.grupo = u.grupo;
        c.clavePersona = u.clavePersona;
        c.titulo = titulo;
        c.mensaje = mensaje;
        c.urlImagen = p.getOrDefault("_URL_IMAGEN", "");
        c.urlEnlace = p.getOrDefault("_URL_ENLACE", "");
        c.tieneImagen = p.getOrDefault("_TIENE_IMAGEN", "0");
        c.tieneEnlace = p.getOrDefault("_TIENE_ENLACE", "0");
        c.estatus = p.getOrDefault("_ESTATUS", "1");
        c.fecha = LocalDate.now().toString();
        comunicados.put(c.id, c);
        JsonObject r = ServidorBackend.ok("El comunicado se creó correctamente.");
        r.addProperty("clave_grupo", u.grupo);
        r.addProperty("clave_persona", u.clavePersona);
        return r;
    }

    JsonObject ASIGNAEVALUACIONCOMUNICADO(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        Comunicado c = comunicado(p.getOrDefault("_NOTIFICACION_SISTEMA", ""));
        String tipo = p.getOrDefault("_TIPOLIKE", "");
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (c == null || !c.grupo.equals(u.grupo)) return ServidorBackend.error("El comunicado no existe.");
        if (!c.estatus.equals("1")) return ServidorBackend.error("El comunicado ya no está activo.");
        if (!tipo.equals("LIKE") && !tipo.equals("DISLIKE")) return ServidorBackend.error("Evaluación no válida: " + tipo);
        // la misma opción otra vez la quita; la otra la reemplaza
        boolean asignada = !tipo.equals(c.evaluaciones.get(u.clavePersona));
        if (asignada) c.evaluaciones.put(u.clavePersona, tipo);
        else c.evaluaciones.remove(u.clavePersona);
        JsonArray total = new JsonArray();
        for (String opcion : new String[]{"LIKE", "DISLIKE"}) {
            JsonObject o = new JsonObject();
            o.addProperty("opcion", opcion + "S");
            o.addProperty("indicador", contar(c, opcion));
            total.add(o);
        }
        JsonObject r = ServidorBackend.ok(asignada ? "Se registró tu evaluación." : "Se quitó tu evaluación.");
        r.addProperty("respuesta_proceso", asignada);
        r.add("total_evaluacion", total);
        return r;
    }

    JsonObject CARGACOMENTARIOSCOMUNICADO(Map<String, String> p) {
        Comunicado c = comunicado(p.getOrDefault("_ID_COMUNICADO", ""));
        if (c == null) return ServidorBackend.error("El comunicado no existe.");
        JsonArray lista = new JsonArray();
        for (String[] com : c.comentarios) {
            JsonObject o = new JsonObject();
            o.addProperty("nombre", nombre(com[0]));
            o.addProperty("comentarios", com[1]);
            o.addProperty("fechahora", com[2]);
            lista.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("comentarios", lista);
        return r;
    }

    JsonObject INSERTACOMENTARIOCOMUNICADO(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        Comunicado c = comunicado(p.getOrDefault("_ID_COMUNICADO", ""));
        String texto = p.getOrDefault("_COMENTARIOS", "").trim();
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (c == null || !c.grupo.equals(u.grupo)) return ServidorBackend.error("El comunicado no existe.");
        if (!c.estatus.equals("1")) return ServidorBackend.error("El comunicado ya no está activo.");
        if (texto.isEmpty()) return ServidorBackend.error("Favor de indicar sus comentarios.");
        c.comentarios.add(new String[]{u.clavePersona, texto,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))});
        return ServidorBackend.ok("Comentario guardado");
    }

    JsonObject ELIMINARCOMUNICADO(Map<String, String> p) {
        // la app no manda _ID_ANDROID aquí: solo el administrador llega a esta pantalla
        Comunicado c = comunicado(p.getOrDefault("_NOTIFICACION_SISTEMA", ""));
        String estatus = p.getOrDefault("_ESTATUSASIGNA", "");
        if (c == null) return ServidorBackend.error("El comunicado no existe.");
        if (!estatus.equals("2") && !estatus.equals("0")) return ServidorBackend.error("Estatus no válido: " + estatus);
        if (!c.estatus.equals("1")) return ServidorBackend.error("El comunicado ya no está activo.");
        c.estatus = estatus;
        return ServidorBackend.ok(estatus.equals("2") ? "El comunicado se terminó." : "El comunicado se canceló.");
    }
}
