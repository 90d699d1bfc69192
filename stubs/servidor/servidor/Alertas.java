/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): las alertas: envío, historial, ubicación, imágenes, respuestas, sirena y Amber.
 * Las alertas Amber y el límite del rastreo GPS vienen de catalogo.json ("alertas"); las imágenes de una
 * alerta y el botón Flic activado los crea el lado del servicio: aquí, los ganchos de prueba públicos.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Alertas {

    public static class Alerta {
        public String clave, idAndroid, clavePersona, claveGrupo, latitud, longitud, fecha, hora;
        public int tipo;
        public boolean sirenaEncendida;
        public final List<String[]> respuestas = new ArrayList<>();   // {nombre, mensaje, fecha}
        public final List<String> imagenes = new ArrayList<>();       // URLs
    }

    private static final String[] TIPOS = {"1", "_PANICO", "3", "_EMERGENCIAMEDICA", "4", "_GPSMOVIMIENTO",
            "9", "_PANICOSILENCIOSO", "10", "_ALERTAMUJER"};

    final ServidorBackend s;
    private final List<Alerta> alertas = new ArrayList<>();
    private final Set<String> botonesFlic = new LinkedHashSet<>();   // _ID_ANDROID con botón Flic activado
    private int siguienteAlerta = 7001;

    Alertas(ServidorBackend s) {
        this.s = s;
    }

    // ---------------------------------------------------------------- ganchos de prueba

    public List<Alerta> alertas() {
        synchronized (s) {
            return new ArrayList<>(alertas);
        }
    }

    /** Una imagen que el servicio guarda para la alerta (la sirena o cámara del grupo). */
    public void agregarImagenAlerta(String clave, String nombreImagen) {
        synchronized (s) {
            alerta(clave).imagenes.add(s.urlImagen(nombreImagen));
        }
    }

    /** El servicio activa el botón Flic que el usuario compró (TieneHabilitadoFlic). */
    public void habilitarBotonFlic(String idAndroid) {
        synchronized (s) {
            botonesFlic.add(idAndroid);
        }
    }

    boolean botonFlicHabilitado(ServidorBackend.Usuario u) {
        return u.pagado || botonesFlic.contains(u.idAndroid);
    }

    // ---------------------------------------------------------------- utilidades

    private Alerta alerta(String clave) {
        for (Alerta a : alertas) if (a.clave.equals(clave)) return a;
        return null;
    }

    /** La alerta, si es del grupo del usuario. */
    private Alerta alertaDelGrupo(ServidorBackend.Usuario u, Map<String, String> p) {
        Alerta a = alerta(p.getOrDefault("_CLAVEALERTA", ""));
        return a == null || u == null || !a.claveGrupo.equals(u.grupo) ? null : a;
    }

    private static String titulo(int tipo) {
        switch (tipo) {
            case 1: return "Pánico";
            case 3: return "Emergencia médica";
            case 4: return "GPS en movimiento";
            case 9: return "Pánico silencioso";
            case 10: return "Alerta mujer";
            default: return "Alerta";
        }
    }

    private String nombre(String clavePersona) {
        for (ServidorBackend.Usuario u : s.usuarios.values()) if (u.clavePersona.equals(clavePersona)) return u.nombre;
        return "";
    }

    // ---------------------------------------------------------------- envío

    JsonObject CARGABOTONESACTIVOSALERTA(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        JsonArray lista = new JsonArray();
        for (int i = 0; i < TIPOS.length; i += 2) {
            JsonObject b = new JsonObject();
            b.addProperty("boton_disponible_tipo", TIPOS[i + 1]);
            b.addProperty("boton_disponible_estatus", u.pagado ? "ACTIVO" : "INACTIVO");
            lista.add(b);
        }
        // la versión gratuita no tiene ningún tipo de alerta libre
        JsonObject r = ServidorBackend.ok(u.pagado ? "PAGO" : "NOPAGO");
        r.add("listaBotones", lista);
        return r;
    }

    JsonObject CREANDOALERTANEW(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        String tipo = p.getOrDefault("_TIPOALERTA", "");
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO, 1);
        if (!u.pagado) return ServidorBackend.error("Disponible en versión PRO\n(Versión de pago)", 1);
        if (u.grupo.isEmpty()) return ServidorBackend.error("Primero crea tu grupo o únete al de tus vecinos.", 2);
        boolean valido = false;
        for (int i = 0; i < TIPOS.length; i += 2) valido |= TIPOS[i].equals(tipo);
        if (!valido) return ServidorBackend.error("Tipo de alerta no válido: " + tipo, 1);
        Alerta a = new Alerta();
        a.clave = String.valueOf(siguienteAlerta++);
        a.idAndroid = u.idAndroid;
        a.clavePersona = u.clavePersona;
        a.claveGrupo = u.grupo;
        a.tipo = Integer.parseInt(tipo);
        a.latitud = p.getOrDefault("_LATITUD", "0");
        a.longitud = p.getOrDefault("_LONGITUD", "0");
        a.fecha = p.getOrDefault("_FECHA", "");
        a.hora = p.getOrDefault("_HORA", "");
        a.sirenaEncendida = a.tipo == 1;
        alertas.add(a);
        JsonObject r = ServidorBackend.ok("Alerta " + titulo(a.tipo) + " enviada a tu grupo " + s.grupos.get(u.grupo).nombre);
        r.addProperty("clave", a.clave);
        r.addProperty("clave_persona", a.clavePersona);
        r.addProperty("clave_grupo", a.claveGrupo);
        r.addProperty("ID_ANDROID", a.idAndroid);
        if (a.tipo == 4) r.addProperty("limite", s.catalogo.getAsJsonObject("alertas").get("limite_gps").getAsString());
        return r;
    }

    // ---------------------------------------------------------------- historial

    JsonObject CARGALISTAALERTAS(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        if (u == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        JsonArray lista = new JsonArray();
        for (int i = alertas.size() - 1; i >= 0; i--) {
            Alerta a = alertas.get(i);
            if (!a.claveGrupo.equals(u.grupo)) continue;
            boolean conUbicacion = !(Double.parseDouble(a.latitud) == 0 && Double.parseDouble(a.longitud) == 0);
            JsonObject o = new JsonObject();
            o.addProperty("ClaveAlerta", a.clave);
            o.addProperty("Titulo", titulo(a.tipo));
            o.addProperty("Fecha", a.fecha);
            o.addProperty("hora", a.hora);
            o.addProperty("Usuario", nombre(a.clavePersona));
            o.addProperty("Mensaje", "Alerta de " + titulo(a.tipo).toLowerCase() + " enviada por " + nombre(a.clavePersona));
            o.addProperty("Ubicacion", conUbicacion ? 1 : 0);
            o.addProperty("Imagenes", a.imagenes.isEmpty() ? 0 : 1);
            o.addProperty("Tipo", a.tipo);
            o.addProperty("Porcentajes", "");
            o.addProperty("latitud", Double.parseDouble(a.latitud));
            o.addProperty("longitud", Double.parseDouble(a.longitud));
            o.addProperty("calledomicilio", "");
            o.addProperty("numerodomicilio", "");
            o.addProperty("numerointeriordomicilio", "");
            lista.add(o);
        }
        if (lista.size() == 0) return ServidorBackend.error("No hay alertas registradas");
        JsonObject r = ServidorBackend.ok();
        r.add("alertas", lista);
        return r;
    }

    JsonObject OBTENERALERTAINICIAL(Map<String, String> p) {
        Alerta a = alertaDelGrupo(s.usuario(p), p);
        if (a == null) return ServidorBackend.error("La alerta no existe en tu grupo.");
        JsonObject r = ServidorBackend.ok("Ubicación de la alerta " + a.clave);
        r.addProperty("latitud", Double.parseDouble(a.latitud));
        r.addProperty("longitud", Double.parseDouble(a.longitud));
        return r;
    }

    /** El recorrido de una alerta GPS: su punto inicial (nada en la app envía más puntos). */
    JsonObject OBTENERALERTAINICIALRASTREO(Map<String, String> p) {
        Alerta a = alertaDelGrupo(s.usuario(p), p);
        if (a == null) return ServidorBackend.error("La alerta no existe en tu grupo.");
        JsonObject punto = new JsonObject();
        punto.addProperty("latitud", Double.parseDouble(a.latitud));
        punto.addProperty("longitud", Double.parseDouble(a.longitud));
        punto.addProperty("full_date", a.fecha + " " + a.hora);
        JsonArray ubicacion = new JsonArray();
        ubicacion.add(punto);
        JsonObject r = ServidorBackend.ok("Recorrido de la alerta " + a.clave);
        r.add("ubicacion", ubicacion);
        return r;
    }

    JsonObject OBTENERIMAGENESALERTA(Map<String, String> p) {
        Alerta a = alertaDelGrupo(s.usuario(p), p);
        if (a == null) return ServidorBackend.error("La alerta no existe en tu grupo.");
        JsonArray imagenes = new JsonArray();
        for (String url : a.imagenes) {
            JsonObject o = new JsonObject();
            o.addProperty("url", url);
            imagenes.add(o);
        }
        JsonObject r = ServidorBackend.ok();
        r.add("imagenes", imagenes);
        return r;
    }

    JsonObject APAGARSIRENAALARMA(Map<String, String> p) {
        Alerta a = alertaDelGrupo(s.usuario(p), p);
        if (a == null) return ServidorBackend.error("La alerta no existe en tu grupo.");
        if (a.tipo != 1) return ServidorBackend.error("Esta alerta no activa la sirena.");
        a.sirenaEncendida = false;
        return ServidorBackend.ok("Sirena apagada");
    }

    // ---------------------------------------------------------------- respuestas

    JsonObject OBTENERLISTAALERTASRESPUESTA(Map<String, String> p) {
        Alerta a = alertaDelGrupo(s.usuario(p), p);
        if (a == null) return ServidorBackend.error("La alerta no existe en tu grupo.");
        JsonArray lista = new JsonArray();
        for (String[] resp : a.respuestas) {
            JsonObject o = new JsonObject();
            o.addProperty("nombre", resp[0]);
            o.addProperty("mensaje", resp[1]);
            o.addProperty("fecha", resp[2]);
            lista.add(o);
        }
        JsonObject r = ServidorBackend.ok(lista.size() + " respuestas");
        r.add("alertas", lista);
        return r;
    }

    JsonObject AGREGARALERTARESPUESTA(Map<String, String> p) {
        ServidorBackend.Usuario u = s.usuario(p);
        Alerta a = alertaDelGrupo(u, p);
        if (a == null) return ServidorBackend.error("La alerta no existe en tu grupo.");
        a.respuestas.add(new String[]{u.nombre, p.getOrDefault("_MENSAJE", ""),
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"))});
        return ServidorBackend.ok("Respuesta enviada");
    }

    // ---------------------------------------------------------------- Amber

    JsonObject OBTENERALERTAAMBER(Map<String, String> p) {
        if (s.usuario(p) == null) return ServidorBackend.error(ServidorBackend.SIN_USUARIO);
        JsonArray lista = new JsonArray();
        for (JsonElement e : s.catalogo.getAsJsonObject("alertas").getAsJsonArray("amber")) {
            JsonObject o = new JsonObject();
            o.addProperty("url", s.urlImagen(e.getAsJsonObject().get("imagen").getAsString()));
            o.add("titulo", e.getAsJsonObject().get("titulo"));
            lista.add(o);
        }
        JsonObject r = ServidorBackend.ok(lista.size() + " alertas Amber");
        r.add("alertas", lista);
        return r;
    }
}
