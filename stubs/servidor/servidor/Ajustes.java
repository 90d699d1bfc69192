/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): la configuración, la información de pago, la ayuda y las páginas web.
 * Los textos de la configuración, los temas de ayuda y las páginas de recompensas vienen de la clave
 * "ajustes" de catalogo.json; las páginas se sirven en /paginas/<nombre>.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.LinkedHashMap;
import java.util.Map;

import servidor.ServidorBackend.Usuario;

class Ajustes {

    final ServidorBackend s;
    final Map<String, Boolean> visibleEnGrupo = new LinkedHashMap<>(); // por _ID_ANDROID

    Ajustes(ServidorBackend s) {
        this.s = s;
    }

    private JsonObject catalogo() {
        return s.catalogo.getAsJsonObject("ajustes");
    }

    JsonObject TRAERINFORMACIONAYUDA(Map<String, String> p) {
        JsonObject d = new JsonObject();
        d.addProperty("configuracion", catalogo().get("texto_configuracion").getAsString());
        JsonArray datos = new JsonArray();
        datos.add(d);
        JsonObject r = ServidorBackend.ok();
        r.add("datos", datos);
        r.add("alertar", new JsonArray());
        return r;
    }

    JsonObject CARGAAYUDA(Map<String, String> p) {
        JsonArray ayuda = new JsonArray();
        for (JsonElement e : catalogo().getAsJsonArray("ayuda")) {
            JsonObject tema = e.getAsJsonObject(), o = new JsonObject();
            o.add("titulo", tema.get("titulo"));
            o.addProperty("img", tema.has("imagen") ? s.urlImagen(tema.get("imagen").getAsString()) : "null");
            ayuda.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("ayuda", ayuda);
        return r;
    }

    /** "1" sí, "0" no; null si el valor no es ninguno de los dos. */
    private static Boolean siNo(String valor) {
        return "1".equals(valor) ? Boolean.TRUE : "0".equals(valor) ? Boolean.FALSE : null;
    }

    // la app manda el valor de "recibir alertas" en _VISIBLE, como el de la visibilidad
    JsonObject CAMBIARALERTAS(Map<String, String> p) {
        Usuario u = s.usuario(p);
        Boolean recibir = siNo(p.get("_VISIBLE"));
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (recibir == null) return ServidorBackend.error("Valor no válido: " + p.get("_VISIBLE"));
        u.recibirAlertas = recibir;
        return ServidorBackend.ok();
    }

    JsonObject CAMBIARVISIBILIDAD(Map<String, String> p) {
        Usuario u = s.usuario(p);
        Boolean visible = siNo(p.get("_VISIBLE"));
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (visible == null) return ServidorBackend.error("Valor no válido: " + p.get("_VISIBLE"));
        visibleEnGrupo.put(u.idAndroid, visible);
        return ServidorBackend.ok();
    }

    JsonObject ACTUALIZARECIBIRREPORTESCIUDADANOS(Map<String, String> p) {
        Usuario u = s.usuario(p);
        String estatus = p.getOrDefault("_ESTATUS", "");
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (!estatus.equals("ACTIVO") && !estatus.equals("CANCELADO")) return ServidorBackend.error("Estatus no válido: " + estatus);
        u.recibirReportes = estatus;
        JsonObject r = ServidorBackend.ok();
        r.addProperty("data", "1");
        return r;
    }

    JsonObject TRAERURLPAGONEW(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        if (u.pagado) return ServidorBackend.error("Tu cuenta ya tiene la licencia PRO.");
        JsonObject r = ServidorBackend.ok();
        r.addProperty("Url", s.pago("Link_PagoLicencia"));
        s.agregarDatosPersona(r, u);
        return r;
    }

    JsonObject GUARDAFECHANACIMIENTO(Map<String, String> p) {
        Usuario u = s.usuario(p);
        String fecha = p.getOrDefault("_FECHANACIMIENTO", "").trim();
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        try {
            if (LocalDate.parse(fecha, DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT)).isAfter(LocalDate.now()))
                return ServidorBackend.error("La fecha de nacimiento no puede ser posterior a hoy.");
        } catch (DateTimeParseException e) {
            return ServidorBackend.error("La fecha de nacimiento no es válida: " + fecha);
        }
        u.fechaNacimiento = fecha;
        return ServidorBackend.ok("Tu fecha de nacimiento se guardó correctamente.");
    }
}
