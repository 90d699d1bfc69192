/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los vigilantes: lista, turnos, bitácora, reportes, accesorios y alarmas.
 * Un turno (bitácora) se abre cuando el vigilante se pone en línea y guarda las posiciones que la app
 * manda con INSERTADETBITACORAVIGILANTE (tabla "bitacora_vigilante" en registros()). Los accesorios y
 * alarmas de cada grupo (por nombre de grupo), los días de vigencia y la página Sonoff vienen de la
 * clave "vigilantes" de catalogo.json.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servidor.ServidorBackend.Grupo;
import servidor.ServidorBackend.Usuario;

class Vigilantes {

    static class Turno {
        String id, clavePersona, fecha, hora, fechaTermino = "", horaTermino = "";
        final List<Map<String, String>> detalle = new ArrayList<>();
    }

    final ServidorBackend s;
    final Map<String, Turno> turnos = new LinkedHashMap<>();
    int siguienteTurno = 1;

    Vigilantes(ServidorBackend s) {
        this.s = s;
    }

    private JsonObject catalogo() {
        return s.catalogo.getAsJsonObject("vigilantes");
    }

    private Usuario porClave(String clave) {
        for (Usuario v : s.usuarios.values()) if (v.clavePersona.equals(clave)) return v;
        return null;
    }

    private List<Usuario> vigilantesDe(Grupo g) {
        List<Usuario> lista = new ArrayList<>();
        for (String clave : g.miembros) {
            Usuario v = porClave(clave);
            if (v != null && v.vigilante) lista.add(v);
        }
        return lista;
    }

    private Turno turnoAbierto(String clavePersona) {
        for (Turno t : turnos.values())
            if (t.clavePersona.equals(clavePersona) && t.fechaTermino.isEmpty()) return t;
        return null;
    }

    private static String hora() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    // ---------------------------------------------------------------- lista y turnos

    JsonObject CARGAVIGILANTEGRUPO(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        Grupo g = s.grupos.get(u.grupo);
        if (g == null) return ServidorBackend.error("Aún no perteneces a un grupo.");
        JsonArray datos = new JsonArray();
        for (Usuario v : vigilantesDe(g)) {
            // la última conexión: la última posición de su último turno, o el inicio de ese turno
            String fecha = "", hora = "";
            for (Turno t : turnos.values()) {
                if (!t.clavePersona.equals(v.clavePersona)) continue;
                Map<String, String> ultima = t.detalle.isEmpty() ? null : t.detalle.get(t.detalle.size() - 1);
                fecha = ultima == null ? t.fecha : ultima.get("_FECHA").replace('/', '-');
                hora = ultima == null ? t.hora : ultima.get("_HORA");
            }
            JsonObject o = new JsonObject();
            o.addProperty("clave_vigilante", v.clavePersona);
            o.addProperty("nombre", v.nombre);
            o.addProperty("monitoreo", v.monitoreo ? "1" : "0");
            o.addProperty("fechaultima", fecha);
            o.addProperty("horaultima", hora);
            datos.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("datos", datos);
        return r;
    }

    /** En línea ("1") abre un turno y regresa su id en links; fuera de línea ("0") lo cierra. */
    JsonObject CAMBIARVIGILANTEESTATUS(Map<String, String> p) {
        Usuario v = porClave(p.getOrDefault("_CLAVE_VIGILANTE", ""));
        if (v == null || !v.vigilante) return ServidorBackend.error("No eres vigilante de tu grupo.");
        Turno t = turnoAbierto(v.clavePersona);
        JsonObject r = ServidorBackend.ok();
        if (p.getOrDefault("_ESTATUS_VIGILANTE", "").equals("1")) {
            if (t == null) {
                t = new Turno();
                t.id = String.valueOf(siguienteTurno++);
                t.clavePersona = v.clavePersona;
                t.fecha = LocalDate.now().toString();
                t.hora = hora();
                turnos.put(t.id, t);
            }
            v.monitoreo = true;
            r.addProperty("links", t.id);
        } else {
            if (t != null) {
                t.fechaTermino = LocalDate.now().toString();
                t.horaTermino = hora();
            }
            v.monitoreo = false;
            r.addProperty("links", "0");
        }
        return r;
    }

    JsonObject INSERTADETBITACORAVIGILANTE(Map<String, String> p) {
        Turno t = turnos.get(p.getOrDefault("PER_VIGILANTEBITACORA_ID", ""));
        if (t == null) return ServidorBackend.error("La bitácora no existe.");
        if (!t.fechaTermino.isEmpty()) return ServidorBackend.error("El turno ya terminó.");
        Map<String, String> fila = s.fila(p, "PER_VIGILANTEBITACORA_ID", "LATITUD", "LONGITUD", "_FECHA", "_HORA");
        t.detalle.add(fila);
        s.registrar("bitacora_vigilante", fila);
        return ServidorBackend.ok();
    }

    // ---------------------------------------------------------------- reportes

    /** Los vigilantes del grupo para el reporte; solo el administrador y los vigilantes lo consultan. */
    JsonObject CARGAVIGILANTESREPORTE(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        Grupo g = s.grupos.get(u.grupo);
        if (g == null) return ServidorBackend.error("Aún no perteneces a un grupo.");
        JsonArray data = new JsonArray();
        for (Usuario v : vigilantesDe(g)) {
            JsonObject o = new JsonObject();
            o.addProperty("nombre", v.nombre);
            o.addProperty("clave_persona", v.clavePersona);
            data.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.addProperty("HabilitadoReporteo", u.admin || u.vigilante ? "SI" : "NO");
        r.addProperty("DiasVigenciaBitacora", catalogo().get("dias_vigencia_bitacora").getAsInt());
        if (data.size() == 0) r.addProperty("data", "");
        else r.add("data", data);
        return r;
    }

    /** Los turnos del vigilante iniciados entre INICIA y TERMINA (yyyy-MM-dd), dentro de los días de vigencia. */
    JsonObject REGRESAREPORTEVIGILANTE(Map<String, String> p) {
        LocalDate inicia, termina;
        try {
            inicia = LocalDate.parse(p.getOrDefault("INICIA", ""));
            termina = LocalDate.parse(p.getOrDefault("TERMINA", ""));
        } catch (RuntimeException e) {
            return ServidorBackend.error("Indica las fechas del reporte.");
        }
        LocalDate vigencia = LocalDate.now().minusDays(catalogo().get("dias_vigencia_bitacora").getAsInt());
        JsonArray data = new JsonArray();
        for (Turno t : turnos.values()) {
            LocalDate fecha = LocalDate.parse(t.fecha);
            if (!t.clavePersona.equals(p.getOrDefault("PERSONA", "")) || fecha.isBefore(inicia) || fecha.isAfter(termina)
                    || fecha.isBefore(vigencia)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("vigilante_bit_id", t.id);
            o.addProperty("fecha", t.fecha);
            o.addProperty("hora", t.hora);
            o.addProperty("tipo", "TURNO");
            o.addProperty("fechatermino", t.fechaTermino);
            o.addProperty("horatermino", t.horaTermino);
            o.addProperty("detalle", t.detalle.size());
            data.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        if (data.size() == 0) r.addProperty("data", "");
        else r.add("data", data);
        return r;
    }

    /** Visor_BitacoraVigilante: las posiciones de un turno. */
    JsonObject CARGADETBITACORAVIGILANTE(Map<String, String> p) {
        Turno t = turnos.get(p.getOrDefault("PER_VIGILANTEBITACORA_ID", ""));
        if (t == null) return ServidorBackend.error("La bitácora no existe.");
        JsonArray data = new JsonArray();
        for (Map<String, String> d : t.detalle) {
            JsonObject o = new JsonObject();
            o.addProperty("fecha", d.get("_FECHA"));
            o.addProperty("hora", d.get("_HORA"));
            data.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("data", data);
        return r;
    }

    // ---------------------------------------------------------------- accesorios y alarmas

    private JsonArray delGrupo(String lista, Grupo g) {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalogo().getAsJsonArray(lista))
            if (g != null && e.getAsJsonObject().get("grupo").getAsString().equals(g.nombre)) a.add(e);
        return a;
    }

    JsonObject OBTENERLISTAACCESORIOS(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        Grupo g = s.grupos.get(u.grupo);
        JsonArray accesorios = new JsonArray(), alarmas = new JsonArray();
        for (JsonElement e : delGrupo("accesorios", g)) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.add("clave_accesorio", c.get("clave_accesorio"));
            o.addProperty("clave_grupo", g.clave);
            for (String k : new String[]{"nombre", "latitud", "longitud"}) o.add(k, c.get(k));
            accesorios.add(o);
        }
        for (JsonElement e : delGrupo("alarmas", g)) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"clave", "telefono", "estatus"}) o.add(k, c.get(k));
            alarmas.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("accesorios", accesorios);
        r.add("alarmas", alarmas);
        return r;
    }

    /** Los accesorios de la persona (el botón Flic que el servicio le habilitó), los botones de compra y la página Sonoff. */
    JsonObject CARGAACCESORIOSPERSONA(Map<String, String> p) {
        Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        boolean alarmas = delGrupo("alarmas", s.grupos.get(u.grupo)).size() > 0;
        JsonObject r = ServidorBackend.ok();
        boolean flic = s.alertas().botonFlicHabilitado(u);
        if (flic) {
            JsonObject boton = new JsonObject();
            boton.addProperty("accesorio", "BOTONALERTAS");
            JsonArray datos = new JsonArray();
            datos.add(boton);
            r.add("datos", datos);
        } else {
            r.addProperty("datos", "");
        }
        s.agregarDatosPersona(r, u);
        r.getAsJsonArray("DatosPersona").get(0).getAsJsonObject().addProperty("clave_persona", u.clavePersona);
        r.addProperty("MostrarAdquirirFlic", flic ? "0" : "1");
        r.addProperty("MostratAdquirirSirena", "1");
        r.addProperty("MuestraWebViewSonoff", alarmas ? "1" : "0");
        r.addProperty("URLSonoffWeb", s.conServidor(catalogo().get("url_sonoff").getAsString()));
        r.addProperty("labTextoDescLisFlic", catalogo().get("texto_accesorios").getAsString());
        return r;
    }

    private JsonObject linkPago(Map<String, String> p, String link) {
        if (s.usuario(p) == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        JsonObject r = ServidorBackend.ok();
        r.addProperty("links", s.pago(link));
        return r;
    }

    JsonObject TRAERINFORMACIONPAGOFLIC(Map<String, String> p) {
        return linkPago(p, "Link_PagoFlic");
    }

    JsonObject TRAERINFORMACIONPAGOSIRENA(Map<String, String> p) {
        return linkPago(p, "Link_PagoSirena");
    }
}
