/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los accesos de visitantes por código QR.
 * Guarda los códigos de acceso que emite el servicio (emitirCodigo, gancho de prueba; su contenido va
 * cifrado como lo descifra la app con Utilidad.AESHelper), las visitas que registra el vigilante de
 * un grupo y sus estados (abierta, terminada, regreso).
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvotix.myapplication.Utilidad.AESHelper;
import servidor.ServidorBackend.InvitacionVivienda;
import servidor.ServidorBackend.Usuario;

public class Accesos {

    /** La misma contraseña (marcador) con que AsistenciaCorigoQR descifra el contenido del QR. */
    static final String CLAVE_AES = "AES_PASSWORD_PLACEHOLDER";
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class CodigoAcceso {
        public String id, grupo, clavePersona, visitante, comentarios, motivo;
        public LocalDate inicio, termino;
        public boolean bloqueado;
    }

    public static class Visita {
        public String id, grupo, accesoqrId, nombreDescripcion, comentarios, folio, fotoIfe, fotoPlacas;
        public String calle, numero, fechaInicio, fechaTermino, fechaHoraEntra, vecino, tipoVisita, tipoAcceso;
        public String fechaSalida = "", tipoTermino = "", regresa = "";
    }

    final ServidorBackend s;
    final Map<String, CodigoAcceso> codigos = new LinkedHashMap<>();
    final Map<String, String> bloqueosSinCodigo = new LinkedHashMap<>(); // id -> clave del vigilante
    final Map<String, Visita> visitas = new LinkedHashMap<>();
    int siguienteCodigo = 7001, siguienteVisita = 1;

    Accesos(ServidorBackend s) {
        this.s = s;
    }

    // ---------------------------------------------------------------- ganchos de prueba

    /** Un código de acceso que el vecino da a su visitante; devuelve el texto del QR (cifrado). */
    public String emitirCodigo(String idAndroidVecino, String visitante, LocalDate inicio, LocalDate termino,
                               String comentarios, String motivo) throws Exception {
        synchronized (s) {
            Usuario u = s.usuarios.get(idAndroidVecino);
            CodigoAcceso c = new CodigoAcceso();
            c.id = String.valueOf(siguienteCodigo++);
            c.grupo = u.grupo;
            c.clavePersona = u.clavePersona;
            c.visitante = visitante;
            c.inicio = inicio;
            c.termino = termino;
            c.comentarios = comentarios;
            c.motivo = motivo;
            codigos.put(c.id, c);
            String[] dom = domicilio(u);
            // 0 id, 1 calle, 2 numero, 3 colonia, 4 visitante, 5 vigencia, 6 comentarios, 7 motivo
            return AESHelper.encrypt(CLAVE_AES, String.join("|", c.id, dom[0], dom[1], dom[2], visitante,
                    inicio.format(DIA) + " - " + termino.format(DIA), comentarios, motivo));
        }
    }

    public CodigoAcceso codigo(String id) {
        synchronized (s) {
            return codigos.get(id);
        }
    }

    public boolean bloqueado(String id) {
        synchronized (s) {
            return bloqueosSinCodigo.containsKey(id) || (codigos.containsKey(id) && codigos.get(id).bloqueado);
        }
    }

    public List<Visita> visitas() {
        synchronized (s) {
            return new ArrayList<>(visitas.values());
        }
    }

    // ---------------------------------------------------------------- llamadas

    JsonObject VALIDAACCESOQR(Map<String, String> p) {
        CodigoAcceso c = codigos.get(p.getOrDefault("_ACCESOQR_ID", ""));
        String motivo = invalido(c);
        if (motivo != null) return ServidorBackend.error(motivo);
        JsonObject r = ServidorBackend.ok();
        r.addProperty("Id", c.id);
        return r;
    }

    JsonObject BLOQUEACODIGOVIGILANTE(Map<String, String> p) {
        Usuario v = vigilante(p);
        if (v == null) return ServidorBackend.error(SOLO_VIGILANTE);
        String id = p.getOrDefault("_ACCESOQR_ID", "");
        CodigoAcceso c = codigos.get(id);
        if (c != null && !c.grupo.equals(v.grupo)) return ServidorBackend.error("El código es de otro grupo.");
        if (c != null) c.bloqueado = true;
        else if (id.matches("[1-9][0-9]*")) bloqueosSinCodigo.put(id, v.clavePersona);
        else return ServidorBackend.error("El código no es válido.");
        return ServidorBackend.ok("Código bloqueado");
    }

    JsonObject INSERTAASISTENCIAACCESOQR(Map<String, String> p) {
        Usuario v = vigilante(p);
        if (v == null) return ServidorBackend.error(SOLO_VIGILANTE);
        String id = p.getOrDefault("_ACCESOQR_ID", "0");
        boolean autorizo = "AUTORIZOVIGILANTE".equals(p.get("_TIPOACCESO"));
        CodigoAcceso c = codigos.get(id);
        if (!id.equals("0") && !autorizo && invalido(c) != null) return ServidorBackend.error(invalido(c));
        if (c != null && !c.grupo.equals(v.grupo)) return ServidorBackend.error("El código es de otro grupo.");
        String ahora = LocalDateTime.now().format(FECHA_HORA);
        if ("SALIDA".equals(p.get("_TIPOPROCESO"))) {
            Visita abierta = null;
            for (Visita x : visitas.values())
                if (x.grupo.equals(v.grupo) && x.accesoqrId.equals(id) && x.fechaSalida.isEmpty()) abierta = x;
            if (id.equals("0") || abierta == null) return ServidorBackend.error("No hay una entrada abierta con este código.");
            abierta.fechaSalida = ahora;
            abierta.tipoTermino = "SALIDA";
            return ServidorBackend.ok("Salida registrada");
        }
        Visita x = new Visita();
        x.id = String.valueOf(siguienteVisita++);
        x.grupo = v.grupo;
        x.accesoqrId = id;
        x.folio = p.getOrDefault("_FOLIOENTRADA", "");
        x.fotoIfe = p.getOrDefault("_FOTO_IFE", "");
        x.fotoPlacas = p.getOrDefault("_FOTO_PLACAS", "");
        x.tipoAcceso = p.getOrDefault("_TIPOACCESO", "");
        x.tipoVisita = p.getOrDefault("_TIPOVISITA", "");
        x.fechaHoraEntra = ahora;
        Usuario vecino = null;
        if (c != null) {
            x.nombreDescripcion = c.visitante;
            x.comentarios = c.motivo + (c.comentarios.isEmpty() ? "" : ". " + c.comentarios);
            x.fechaInicio = c.inicio.toString();
            x.fechaTermino = c.termino.toString();
            vecino = porClave(c.clavePersona);
        } else {
            x.nombreDescripcion = p.getOrDefault("_DESCRIPCION", "");
            x.comentarios = p.getOrDefault("_COMENTARIOS", "");
            x.fechaInicio = "";
            x.fechaTermino = "";
            vecino = porClave(p.getOrDefault("_VECINOENVIO", ""));
            if (vecino != null && !vecino.grupo.equals(v.grupo)) return ServidorBackend.error("El vecino no es de tu grupo.");
        }
        x.vecino = vecino == null ? "" : vecino.clavePersona;
        String[] dom = vecino == null ? new String[]{"", "", ""} : domicilio(vecino);
        x.calle = dom[0];
        x.numero = dom[1];
        visitas.put(x.id, x);
        return ServidorBackend.ok("Entrada registrada");
    }

    /** Las visitas del grupo del vigilante que siguen abiertas (las terminadas ya no se listan). */
    JsonObject CARGAASISTENCIASDIA(Map<String, String> p) {
        Usuario v = vigilante(p);
        if (v == null) return ServidorBackend.error(SOLO_VIGILANTE);
        JsonArray data = new JsonArray();
        for (Visita x : visitas.values()) {
            if (!x.grupo.equals(v.grupo) || !x.fechaSalida.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("asistencia_id", x.id);
            o.addProperty("nombre_descripcion", x.nombreDescripcion);
            o.addProperty("fechainicio", x.fechaInicio);
            o.addProperty("fechatermino", x.fechaTermino);
            o.addProperty("comentarios", x.comentarios);
            o.addProperty("fechahoraentra", x.fechaHoraEntra);
            o.addProperty("visitante_folio", x.folio);
            o.addProperty("foto_ife", x.fotoIfe);
            o.addProperty("foto_placas", x.fotoPlacas);
            o.addProperty("calledomicilio", x.calle);
            o.addProperty("numerodomicilio", x.numero);
            o.addProperty("accesoqr_id", x.accesoqrId);
            o.addProperty("regresa_visita", x.regresa);
            data.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("Data", data);
        return r;
    }

    JsonObject TERMINAVISITA(Map<String, String> p) {
        Usuario v = vigilante(p);
        if (v == null) return ServidorBackend.error(SOLO_VIGILANTE);
        Visita x = visitas.get(p.getOrDefault("_ID_ASISTENCIA", ""));
        if (x == null || !x.grupo.equals(v.grupo)) return ServidorBackend.error("La visita no existe.");
        if (!x.fechaSalida.isEmpty()) return ServidorBackend.error("La visita ya estaba terminada.");
        x.fechaSalida = LocalDateTime.now().format(FECHA_HORA);
        x.tipoTermino = p.getOrDefault("_TIPOTERMINOVISITA", "");
        return ServidorBackend.ok("La visita se terminó");
    }

    JsonObject CAPTURAREGRESA(Map<String, String> p) {
        Usuario v = vigilante(p);
        if (v == null) return ServidorBackend.error(SOLO_VIGILANTE);
        Visita x = visitas.get(p.getOrDefault("_ID_ASISTENCIA", ""));
        if (x == null || !x.grupo.equals(v.grupo) || !x.fechaSalida.isEmpty()) return ServidorBackend.error("La visita no está abierta.");
        if (!x.regresa.isEmpty()) return ServidorBackend.error("El regreso ya se había registrado.");
        x.regresa = LocalDateTime.now().format(FECHA_HORA);
        return ServidorBackend.ok("Regreso registrado");
    }

    JsonObject CARGATIPOSVISITA(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (JsonElement e : s.catalogo.getAsJsonArray("tipos_visita")) {
            JsonObject o = new JsonObject();
            o.add("elemento", e);
            data.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("Data", data);
        return r;
    }

    /** Los vecinos del grupo del vigilante (sin los vigilantes), con el domicilio de su vivienda. */
    JsonObject CARGAVECINOSLISTADOVIGILANTES(Map<String, String> p) {
        Usuario v = vigilante(p);
        if (v == null) return ServidorBackend.error(SOLO_VIGILANTE);
        JsonArray data = new JsonArray();
        for (String clave : s.grupos.get(v.grupo).miembros) {
            Usuario u = porClave(clave);
            if (u == null || u.vigilante) continue;
            String[] dom = domicilio(u);
            JsonObject o = new JsonObject();
            o.addProperty("clave_persona", u.clavePersona);
            o.addProperty("nombre", u.nombre);
            o.addProperty("calledomicilio", dom[0]);
            o.addProperty("numerodomicilio", dom[1]);
            data.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("Data", data);
        return r;
    }

    // ---------------------------------------------------------------- utilidades

    static final String SOLO_VIGILANTE = "Solo el vigilante de un grupo registra los accesos.";

    private Usuario vigilante(Map<String, String> p) {
        Usuario u = s.usuario(p);
        return u != null && u.vigilante && s.grupos.containsKey(u.grupo) ? u : null;
    }

    private String invalido(CodigoAcceso c) {
        if (c == null) return "El código no existe.";
        if (c.bloqueado) return "El código está bloqueado.";
        LocalDate hoy = LocalDate.now();
        if (hoy.isBefore(c.inicio) || hoy.isAfter(c.termino)) return "El código no está vigente.";
        return null;
    }

    private Usuario porClave(String clave) {
        for (Usuario u : s.usuarios.values()) if (u.clavePersona.equals(clave)) return u;
        return null;
    }

    /** calle, número y colonia de la vivienda que el usuario aceptó; vacíos si no tiene. */
    private String[] domicilio(Usuario u) {
        for (InvitacionVivienda i : s.invitaciones.values())
            if (i.idAndroid.equals(u.idAndroid) && i.estatus.equals("ACTIVO")) return new String[]{i.calle, i.numero, i.colonia};
        return new String[]{"", "", ""};
    }
}
