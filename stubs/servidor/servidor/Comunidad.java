/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): las páginas de convivencia: alertas ciudadanas, tarjetas de negocio, reportes ciudadanos.
 * Cada una se guarda como fila en las tablas del servidor (registros "alertas_ciudadanas", "tarjetas",
 * "reportes_ciudadanos") y se lista a los vecinos del mismo grupo, de la más nueva a la más vieja.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servidor.ServidorBackend.Usuario;

class Comunidad {

    static final String SIN_GRUPO = "Aún no perteneces a un grupo. Crea tu grupo o pide a un vecino que te agregue.";
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");

    final ServidorBackend s;
    int siguienteAlerta = 1, siguienteTarjeta = 1, siguienteReporte = 1;

    Comunidad(ServidorBackend s) {
        this.s = s;
    }

    /** Las filas de la tabla del grupo del usuario, la más nueva primero. */
    private List<Map<String, String>> delGrupo(String tabla, Usuario u) {
        List<Map<String, String>> filas = new ArrayList<>();
        for (Map<String, String> f : s.registros.getOrDefault(tabla, List.of()))
            if (f.get("clave_grupo").equals(u.grupo)) filas.add(f);
        Collections.reverse(filas);
        return filas;
    }

    private static boolean vacio(Map<String, String> p, String campo) {
        return p.getOrDefault(campo, "").trim().isEmpty();
    }

    // ---------------------------------------------------------------- alertas ciudadanas (vecinoBU)

    JsonObject OBTENERLISTAALERTACIUDADANA(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.grupo.isEmpty()) return ServidorBackend.error(SIN_GRUPO);
        JsonArray lista = new JsonArray();
        for (Map<String, String> f : delGrupo("alertas_ciudadanas", u)) {
            JsonObject o = new JsonObject();
            for (String c : new String[]{"clave_alerta", "clave_persona", "clave_grupo", "detalle", "fecha", "hora", "imagen"})
                o.addProperty(c, f.get(c));
            lista.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("tarjetas", lista);
        return r;
    }

    JsonObject AGREGARALERTACIUDADANA(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.grupo.isEmpty()) return ServidorBackend.error(SIN_GRUPO);
        if (vacio(p, "_DETALLE")) return ServidorBackend.error("Favor de escribir el detalle de la alerta.");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("clave_alerta", "AC" + siguienteAlerta++);
        f.put("clave_persona", u.clavePersona);
        f.put("clave_grupo", u.grupo);
        f.put("detalle", p.get("_DETALLE"));
        f.put("fecha", p.getOrDefault("_FECHA", ""));
        f.put("hora", p.getOrDefault("_HORA", ""));
        f.put("imagen", p.getOrDefault("_IMAGEN", ""));
        s.registrar("alertas_ciudadanas", f);
        JsonObject r = ServidorBackend.ok("Tu alerta ciudadana se publicó en tu grupo.");
        r.addProperty("nombre", u.nombre);
        r.addProperty("grupo", s.grupos.get(u.grupo).nombre);
        r.addProperty("clave_alerta", f.get("clave_alerta"));
        return r;
    }

    // ---------------------------------------------------------------- tarjetas "Me dedico a" (vecinoBU)

    JsonObject OBTENERLISTATARJETAS(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.grupo.isEmpty()) return ServidorBackend.error(SIN_GRUPO);
        JsonArray lista = new JsonArray();
        for (Map<String, String> f : delGrupo("tarjetas", u)) {
            JsonObject o = new JsonObject();
            for (String c : new String[]{"clave_tarjeta", "clave_persona", "clave_grupo", "negocio", "titulo_nombre",
                    "direccion", "telefono", "correo", "descripcion", "imagen"})
                o.addProperty(c, f.get(c));
            lista.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("tarjetas", lista);
        return r;
    }

    JsonObject AGREGARTARJETA(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.grupo.isEmpty()) return ServidorBackend.error(SIN_GRUPO);
        if (vacio(p, "_EMPRESA") || vacio(p, "_TITULO") || vacio(p, "_DIRECCION"))
            return ServidorBackend.error("Favor de indicar el negocio, el título o nombre y la dirección.");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("clave_tarjeta", String.valueOf(siguienteTarjeta++));
        f.put("clave_persona", u.clavePersona);
        f.put("clave_grupo", u.grupo);
        f.put("negocio", p.get("_EMPRESA"));
        f.put("titulo_nombre", p.get("_TITULO"));
        f.put("direccion", p.get("_DIRECCION"));
        f.put("telefono", p.getOrDefault("_TELEFONO", ""));
        f.put("correo", p.getOrDefault("_CORREO", ""));
        f.put("descripcion", p.getOrDefault("_DESCRIPCION", ""));
        f.put("imagen", p.getOrDefault("_IMAGEN", ""));
        s.registrar("tarjetas", f);
        return ServidorBackend.ok("Tu tarjeta se agregó a Me dedico a.");
    }

    // ---------------------------------------------------------------- reportes ciudadanos (alertaBU)

    JsonObject OBTENERREPORTESCIUDADANOS(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.grupo.isEmpty()) return ServidorBackend.error(SIN_GRUPO);
        JsonArray lista = new JsonArray();
        for (Map<String, String> f : delGrupo("reportes_ciudadanos", u)) {
            boolean anonimo = f.get("anonimo").equals("1");
            Usuario autor = null;
            for (Usuario x : s.usuarios.values()) if (x.clavePersona.equals(f.get("clave_persona"))) autor = x;
            JsonObject o = new JsonObject();
            o.addProperty("titulo", f.get("titulo"));
            o.addProperty("mensaje", f.get("mensaje"));
            o.addProperty("url_imagen", f.get("url_imagen"));
            o.addProperty("tiene_imagen", Integer.parseInt(f.get("tiene_imagen")));
            o.addProperty("fecha", f.get("fecha"));
            o.addProperty("hora", f.get("hora"));
            o.addProperty("clave_persona", f.get("clave_persona"));
            // el nombre de quien lo envió como anónimo no sale del servidor
            o.addProperty("nombre", anonimo || autor == null ? "" : autor.nombre);
            o.addProperty("clave_persona_p", u.clavePersona);
            o.addProperty("mensaje_anonimo", f.get("anonimo"));
            lista.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("alertas", lista);
        s.agregarDatosPersona(r, u);
        return r;
    }

    JsonObject INSERTAREPORTECIUDADANO(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.grupo.isEmpty()) return ServidorBackend.error(SIN_GRUPO);
        if (vacio(p, "_TITULO") || vacio(p, "_MENSAJE")) return ServidorBackend.error("Favor de indicar el título y el mensaje.");
        LocalDateTime ahora = LocalDateTime.now();
        String url = p.getOrDefault("_URL_IMAGEN", "").trim();
        Map<String, String> f = new LinkedHashMap<>();
        f.put("clave_reporte", String.valueOf(siguienteReporte++));
        f.put("clave_persona", u.clavePersona);
        f.put("clave_grupo", u.grupo);
        f.put("titulo", p.get("_TITULO"));
        f.put("mensaje", p.get("_MENSAJE"));
        f.put("url_imagen", url);
        f.put("tiene_imagen", p.getOrDefault("_TIENE_IMAGEN", "0").equals("1") && !url.isEmpty() ? "1" : "0");
        f.put("anonimo", p.getOrDefault("_ESANONIMO", "0").equals("1") ? "1" : "0");
        f.put("estatus", p.getOrDefault("_ESTATUS", "1"));
        f.put("fecha", ahora.format(FECHA));
        f.put("hora", ahora.format(HORA));
        s.registrar("reportes_ciudadanos", f);
        JsonObject r = ServidorBackend.ok("El reporte se creó satisfactoriamente.");
        r.addProperty("clave_grupo", u.grupo);
        r.addProperty("clave_persona", u.clavePersona);
        return r;
    }
}
