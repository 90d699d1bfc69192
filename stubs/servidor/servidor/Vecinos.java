/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los vecinos del grupo y las acciones del administrador, el detalle y la vivienda.
 * También los módulos web que CARGAVISTAMODULOWEB nombra (GET /modulos/<nombre>?clave=<clave_persona>):
 * los integrantes de la vivienda (URLGESTIONFAMILIAS) y el pago de cuotas (URLPAGOCUOTAS).
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import servidor.ServidorBackend.Grupo;
import servidor.ServidorBackend.InvitacionVivienda;
import servidor.ServidorBackend.Usuario;

class Vecinos {

    final ServidorBackend s;

    Vecinos(ServidorBackend s) {
        this.s = s;
    }

    /** FragmentVecinos: los integrantes del grupo y los números invitados que aún no se registran. */
    JsonObject CARGALISTAVECINOS(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        Grupo g = s.grupos.get(u.grupo);
        if (g == null) return ServidorBackend.error("Aún no perteneces a un grupo.");
        JsonArray datos = new JsonArray();
        for (String clave : g.miembros) {
            Usuario v = porClave(clave);
            if (v == null) continue;
            String[] linea = ultimaConexion(v);
            datos.add(fila(v.nombre, v.telefono, v.vigilante ? v.clavePersona : "0", v.admin ? v.clavePersona : "0",
                    v.pagado ? v.fechaTermino : "Sin licencia", linea[0], linea[1], v.correo, viviendaAceptada(v), v.clavePersona));
        }
        // el adaptador oculta a quien no es administrador las filas con "INVITADO"
        for (String tel : g.telefonosPendientes)
            datos.add(fila("INVITADO (pendiente de registro)", tel, "0", "0", "", "", "", "", "0", "0"));
        JsonObject r = ServidorBackend.ok();
        r.add("datos", datos);
        return r;
    }

    private static JsonObject fila(String nombre, String telefono, String vigilante, String admin, String vigencia,
                                   String fechaLinea, String horaLinea, String correo, String viviendaDet, String clave) {
        JsonObject o = new JsonObject();
        o.addProperty("Nombre", nombre);
        o.addProperty("Respuesta", telefono);
        o.addProperty("Fecha", "");
        o.addProperty("id_persona_vigilante", vigilante);
        o.addProperty("idadmin", admin);
        o.addProperty("fechavigencia", vigencia);
        o.addProperty("FechaLinea", fechaLinea);
        o.addProperty("HoraLinea", horaLinea);
        o.addProperty("correo", correo);
        o.addProperty("grupfam_det_id", viviendaDet);
        o.addProperty("esadminfam", "0");
        o.addProperty("clave_persona", clave);
        return o;
    }

    Usuario porClave(String clave) {
        for (Usuario v : s.usuarios.values()) if (v.clavePersona.equals(clave)) return v;
        return null;
    }

    /** El último acceso que registró REGISTRABITACORAACCESO: fecha yyyy-MM-dd y hora, o vacíos. */
    private String[] ultimaConexion(Usuario v) {
        String[] linea = {"", ""};
        for (Map<String, String> a : s.registros.getOrDefault("bitacora_acceso", List.of()))
            if (v.idAndroid.equals(a.get("_ID_ANDROID"))) linea = new String[]{a.get("_FECHA").replace('/', '-'), a.get("_HORA")};
        return linea;
    }

    private String viviendaAceptada(Usuario v) {
        for (InvitacionVivienda i : s.invitaciones.values())
            if (i.idAndroid.equals(v.idAndroid) && i.estatus.equals("ACTIVO")) return i.id;
        return "0";
    }

    // ---------------------------------------------------------------- acciones del administrador

    /** El vecino del grupo del administrador con ese teléfono, o la respuesta de error. */
    private Object vecinoParaAdmin(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (!u.admin) return ServidorBackend.error("Solo el administrador del grupo puede hacer este cambio.");
        Usuario v = s.porTelefono(ServidorBackend.digitos(p.get("_TELEFONO")));
        if (v == null || u.grupo.isEmpty() || !v.grupo.equals(u.grupo)) return ServidorBackend.error("El vecino no pertenece a tu grupo.");
        return v;
    }

    JsonObject ELIMINARVECINO(Map<String, String> p) {
        Usuario u = s.usuario(p);
        Grupo g = u == null ? null : s.grupos.get(u.grupo);
        String tel = ServidorBackend.digitos(p.get("_TELEFONO"));
        if (g != null && u.admin && g.telefonosPendientes.remove(tel))
            return ServidorBackend.ok("Se canceló la invitación al número " + tel + ".");
        Object r = vecinoParaAdmin(p);
        if (r instanceof JsonObject) return (JsonObject) r;
        Usuario v = (Usuario) r;
        g.miembros.remove(v.clavePersona);
        v.grupo = "";
        v.admin = false;
        v.vigilante = false;
        return ServidorBackend.ok(v.nombre + " ya no pertenece al grupo " + g.nombre + ".");
    }

    /** _ESVIGILANTE es el valor que la fila mostraba: "0" asigna, cualquier otro quita. */
    JsonObject ASIGNARVIGILANTE(Map<String, String> p) {
        Object r = vecinoParaAdmin(p);
        if (r instanceof JsonObject) return (JsonObject) r;
        Usuario v = (Usuario) r;
        v.vigilante = p.getOrDefault("_ESVIGILANTE", "").trim().equals("0");
        return ServidorBackend.ok(v.nombre + (v.vigilante ? " ahora es vigilante del grupo." : " ya no es vigilante del grupo."));
    }

    /** _IDADMIN es el valor que la fila mostraba: "0" asigna, cualquier otro quita. */
    JsonObject ASIGNAADMINGRUPOVECINOS(Map<String, String> p) {
        Object r = vecinoParaAdmin(p);
        if (r instanceof JsonObject) return (JsonObject) r;
        Usuario v = (Usuario) r;
        v.admin = p.getOrDefault("_IDADMIN", "").trim().equals("0");
        return ServidorBackend.ok(v.nombre + (v.admin ? " ahora es administrador del grupo." : " ya no es administrador del grupo."));
    }

    // ---------------------------------------------------------------- detalle_vecino (solo manda el teléfono)

    JsonObject ACTUALIZANOMBREVECINO(Map<String, String> p) {
        Usuario v = s.porTelefono(ServidorBackend.digitos(p.get("_TELEFONO")));
        String nombre = p.getOrDefault("_NOMBRE", "").trim();
        if (v == null) return ServidorBackend.error("El número no está registrado.");
        if (nombre.isEmpty()) return ServidorBackend.error("Favor de indicar el nombre.");
        v.nombre = nombre;
        return ServidorBackend.ok("Nombre actualizado");
    }

    JsonObject ACTUALIZACONTRASENAVECINO(Map<String, String> p) {
        Usuario v = s.porTelefono(ServidorBackend.digitos(p.get("_TELEFONO")));
        String contrasena = p.getOrDefault("_CONTRASENA", "");
        if (v == null) return ServidorBackend.error("El número no está registrado.");
        if (contrasena.isEmpty()) return ServidorBackend.error("Favor de indicar la contraseña.");
        v.contrasena = contrasena;
        return ServidorBackend.ok("Contraseña actualizada");
    }

    // ---------------------------------------------------------------- módulos web

    /** La dirección del módulo (catalogo.json "modulos_web"); la app le agrega la clave del usuario. */
    JsonObject CARGAVISTAMODULOWEB(Map<String, String> p) {
        JsonElement url = s.catalogo.getAsJsonObject("modulos_web").get(p.getOrDefault("_MODULOWEB", ""));
        if (url == null) return ServidorBackend.error("El módulo " + p.get("_MODULOWEB") + " no existe.");
        JsonObject r = ServidorBackend.ok();
        r.addProperty("Url", s.conServidor(url.getAsString()));
        return r;
    }

    /** La página de un módulo para el usuario con esa clave de persona; null si el módulo no existe. */
    String paginaModulo(String modulo, String clave) {
        Usuario u = porClave(clave == null ? "" : clave);
        StringBuilder h = new StringBuilder("<html><head><meta charset='utf-8'></head><body>");
        if (modulo.equals("familias")) {
            h.append("<h3>Integrantes en mi vivienda</h3>");
            if (u == null) h.append("<p>").append(ServidorBackend.SIN_USUARIO).append("</p>");
            else if (u.vivienda.isEmpty()) h.append("<p>Aún no perteneces a una vivienda.</p>");
            else {
                h.append("<p>").append(html(u.vivienda)).append("</p><ul>");
                for (Usuario v : s.usuarios.values())
                    if (v.vivienda.equals(u.vivienda)) h.append("<li>").append(html(v.nombre)).append("</li>");
                h.append("</ul>");
            }
        } else if (modulo.equals("cuotas")) {
            h.append("<h3>Pago de cuotas</h3>");
            Grupo g = u == null ? null : s.grupos.get(u.grupo);
            if (u == null) h.append("<p>").append(ServidorBackend.SIN_USUARIO).append("</p>");
            else if (g == null) h.append("<p>Aún no perteneces a un grupo.</p>");
            else h.append("<p>").append(html(u.nombre)).append(" - grupo ").append(html(g.nombre))
                    .append("</p><p>El grupo no tiene cuotas registradas.</p>");
        } else return null;
        return h.append("</body></html>").toString();
    }

    private static String html(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
