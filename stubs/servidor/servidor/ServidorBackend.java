/*
 * Reemplazo del backend PHP de la app (stand-in de includes/operaciones2/vecinoBU.php, alertaBU.php,
 * driveBU.php y del script de notificaciones enviarnotificacion.php que nombra
 * Generales.getUrlTipo(3)). Servidor HTTP de pruebas (com.sun.net.httpserver) en 127.0.0.1, tablas en
 * memoria; cada POST se despacha por su campo _TIPO a un método con ese mismo nombre, y cada
 * respuesta se calcula con lo que la app guardó y envió. Los datos que solo crea el servicio
 * (países/estados/ciudades con lada, textos, encuestas, campañas, páginas) vienen de
 * stubs/servidor/catalogo.json. También sirve imágenes de un color (GET /imagenes/<nombre>.png).
 * Todo usuario es gratuito: solo marcarPagado(), llamado por una prueba, lo marca de pago.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ServidorBackend {

    public static class Usuario {
        public String idAndroid, clavePersona, nombre, correo = "", telefono, contrasena;
        public String pais = "", estado = "", ciudad = "", codigoPostal = "", fsm = "";
        public String grupo = "";                 // clave del grupo; "" = sin grupo
        public String vivienda = "";              // grupo familia aceptado
        public String fechaNacimiento = "";
        public String recibirReportes = "ACTIVO";
        public String fechaTermino = "";          // fin de la licencia (solo de pago)
        public boolean admin, vigilante, monitoreo, pagado, evaluoApp, recibirAlertas = true;
        public boolean bloqueado;                 // cuenta bloqueada por el servicio (bloqueopersona)
    }

    public static class Grupo {
        public String clave, nombre, clavePersonaAdmin;
        public final List<String> miembros = new ArrayList<>();              // claves de persona
        public final Set<String> telefonosPendientes = new LinkedHashSet<>(); // invitados sin cuenta
    }

    public static class InvitacionVivienda {
        public String id, idAndroid, nombre, calle, numero, colonia, codigoPostal, estatus = "PENDIENTE";
    }

    record ImagenCarga(String url, int segundos) {}

    private static final Set<String> SCRIPTS = Set.of("vecinoBU.php", "alertaBU.php", "driveBU.php");

    final JsonObject catalogo;
    private HttpServer http;
    String url = "";

    final Map<String, Usuario> usuarios = new LinkedHashMap<>();      // por _ID_ANDROID
    final Map<String, Grupo> grupos = new LinkedHashMap<>();          // por clave
    final Map<String, InvitacionVivienda> invitaciones = new LinkedHashMap<>();
    private final Map<String, List<ImagenCarga>> imagenesCarga = new LinkedHashMap<>(); // por _ID_ANDROID
    private final Map<String, Set<String>> encuestasRespondidas = new LinkedHashMap<>(); // enc_id -> claves
    final Map<String, List<Map<String, String>>> registros = new LinkedHashMap<>();
    int siguientePersona = 1001, siguienteGrupo = 501, siguienteInvitacion = 1;

    /** Las llamadas de cada área, en su clase del paquete: un método por _TIPO, como los de aquí. */
    final List<Object> modulos = new ArrayList<>(List.of(this, new Avisos(this), new Alertas(this),
            new Comunidad(this), new Vecinos(this), new Vigilantes(this), new Accesos(this),
            new Chats(this), new Ajustes(this)));

    public ServidorBackend() throws IOException {
        this(new File("stubs/servidor/catalogo.json"));
    }

    public ServidorBackend(File archivoCatalogo) throws IOException {
        try (Reader r = Files.newBufferedReader(archivoCatalogo.toPath(), StandardCharsets.UTF_8)) {
            catalogo = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ServidorBackend().iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Arranca en 127.0.0.1 (puerto 0 = libre) y devuelve la URL base, terminada en "/". */
    public String iniciar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/", this::atender);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return url;
    }

    public String iniciar() throws IOException {
        return iniciar(0);
    }

    private final java.util.concurrent.atomic.AtomicInteger peticionesEnCurso = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long ultimaRespuesta = System.nanoTime();

    /** Sin peticiones en curso ni nuevas durante ms (las pruebas esperan esto antes de detenerlo). */
    public boolean enReposo(long ms) {
        return peticionesEnCurso.get() == 0 && System.nanoTime() - ultimaRespuesta > ms * 1_000_000L;
    }

    public void detener() {
        if (http != null) http.stop(0);
    }

    public String getUrl() {
        return url;
    }

    /** Los accesos QR (códigos emitidos y visitas), para las pruebas. */
    public Accesos accesos() {
        for (Object m : modulos) if (m instanceof Accesos a) return a;
        return null;
    }

    // ---------------------------------------------------------------- ganchos de prueba

    public synchronized void marcarPagado(String idAndroid) {
        Usuario u = usuarios.get(idAndroid);
        u.pagado = true;
        u.fechaTermino = LocalDate.now().plusYears(1).toString();
    }

    /** Publica una nueva versión de la app (la que ACTUALIZACIONAUTOMATICA contesta). */
    public synchronized void publicarVersion(String nombre, int codigo) {
        JsonObject v = catalogo.getAsJsonObject("version_publicada");
        v.addProperty("NAME", nombre);
        v.addProperty("CODE", codigo);
    }

    /** Una imagen de carga (otra fila de datos) que el servidor nombra para el dispositivo y sus segundos en pantalla. */
    public synchronized void asignarImagenCarga(String idAndroid, String nombreImagen, int segundos) {
        imagenesCarga.computeIfAbsent(idAndroid, k -> new ArrayList<>()).add(new ImagenCarga(urlImagen(nombreImagen), segundos));
    }

    /** Un usuario como lo deja REGISTROVECINOPAESCI (México, Jalisco, Guadalajara). */
    public synchronized Usuario agregarUsuario(String idAndroid, String nombre, String telefono, String contrasena) {
        Usuario u = new Usuario();
        u.idAndroid = idAndroid;
        u.clavePersona = String.valueOf(siguientePersona++);
        u.nombre = nombre;
        u.telefono = digitos(telefono);
        u.contrasena = contrasena;
        u.pais = "Mexico";
        u.estado = "Jalisco";
        u.ciudad = "Guadalajara";
        usuarios.put(idAndroid, u);
        return u;
    }

    /** El grupo que crea AGREGARNOMBREGRUPO, con el usuario como administrador. */
    public synchronized Grupo crearGrupo(String idAndroid, String nombre) {
        Map<String, String> p = Map.of("_ID_ANDROID", idAndroid, "_NOMBRE", nombre);
        AGREGARNOMBREGRUPO(p);
        return grupos.get(usuarios.get(idAndroid).grupo);
    }

    /** Una invitación a una vivienda (grupo familia), como la crea el módulo web de familias. */
    public synchronized String agregarInvitacionVivienda(String idAndroid, String nombre, String calle, String numero, String colonia, String codigoPostal) {
        InvitacionVivienda i = new InvitacionVivienda();
        i.id = String.valueOf(siguienteInvitacion++);
        i.idAndroid = idAndroid;
        i.nombre = nombre;
        i.calle = calle;
        i.numero = numero;
        i.colonia = colonia;
        i.codigoPostal = codigoPostal;
        invitaciones.put(i.id, i);
        return i.id;
    }

    public synchronized Usuario usuario(String idAndroid) {
        return usuarios.get(idAndroid);
    }

    public synchronized Grupo grupo(String clave) {
        return grupos.get(clave);
    }

    public synchronized InvitacionVivienda invitacion(String id) {
        return invitaciones.get(id);
    }

    /** Copia de una bitácora: peticiones, bitacora_acceso, ingreso_notificacion, evento_campania,
     *  actualizacion, push, recuperacion, evaluacion_app, encuesta_respuesta, imagenes. */
    public synchronized List<Map<String, String>> registros(String tabla) {
        return new ArrayList<>(registros.getOrDefault(tabla, List.of()));
    }

    /** Las alertas enviadas, sus imágenes y los botones Flic activados (área Alertas). */
    public Alertas alertas() {
        for (Object m : modulos) if (m instanceof Alertas a) return a;
        return null;
    }

    /** Los comunicados del grupo (área Avisos). */
    public Avisos avisos() {
        for (Object m : modulos) if (m instanceof Avisos a) return a;
        return null;
    }

    public String urlImagen(String nombre) {
        return url + "imagenes/" + nombre + ".png";
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        peticionesEnCurso.incrementAndGet();
        try {
            String ruta = ex.getRequestURI().getPath();
            String archivo = ruta.substring(ruta.lastIndexOf('/') + 1);
            if (ruta.startsWith("/imagenes/") && archivo.endsWith(".png")) {
                synchronized (this) {
                    registrar("imagenes", Map.of("nombre", archivo));
                }
                responder(ex, "image/png", png(archivo.substring(0, archivo.length() - 4)));
            } else if (ruta.startsWith("/paginas/") && catalogo.getAsJsonObject("paginas").has(archivo)) {
                responder(ex, "text/html; charset=utf-8", catalogo.getAsJsonObject("paginas").get(archivo).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (ruta.startsWith("/modulos/")) {
                // módulos web de CARGAVISTAMODULOWEB (Vecinos)
                String pagina;
                synchronized (this) {
                    Vecinos vecinos = (Vecinos) modulos.stream().filter(m -> m instanceof Vecinos).findFirst().get();
                    pagina = vecinos.paginaModulo(archivo, leerCampos(ex.getRequestURI().getRawQuery()).get("clave"));
                }
                if (pagina == null) ex.sendResponseHeaders(404, -1);
                else responder(ex, "text/html; charset=utf-8", pagina.getBytes(StandardCharsets.UTF_8));
            } else if (ruta.startsWith("/includes/operaciones2/") && (SCRIPTS.contains(archivo) || archivo.equals("enviarnotificacion.php"))) {
                Map<String, String> p = leerCampos(ex.getRequestURI().getRawQuery());
                p.putAll(leerCampos(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                JsonObject r;
                synchronized (this) {
                    r = archivo.equals("enviarnotificacion.php") ? enviarNotificacion(p) : despachar(archivo, p);
                }
                responder(ex, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
            ultimaRespuesta = System.nanoTime();
            peticionesEnCurso.decrementAndGet();
        }
    }

    private static void responder(HttpExchange ex, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private static Map<String, String> leerCampos(String texto) {
        Map<String, String> campos = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) return campos;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
            campos.put(decodificar(k), decodificar(v));
        }
        return campos;
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // el script de notificaciones recibe texto sin codificar
        }
    }

    private static byte[] png(String nombre) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int color = 0x303030 | (nombre.hashCode() & 0xCFCFCF);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 48; x++) img.setRGB(x, y, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject despachar(String script, Map<String, String> p) {
        String tipo = p.getOrDefault("_TIPO", "");
        Map<String, String> peticion = new LinkedHashMap<>(p);
        peticion.put("_SCRIPT", script);
        registrar("peticiones", peticion);
        if (tipo.matches("[A-Z0-9_]+")) {
            for (Object modulo : modulos) {
                try {
                    Method m = modulo.getClass().getDeclaredMethod(tipo, Map.class);
                    m.setAccessible(true);
                    return (JsonObject) m.invoke(modulo, p);
                } catch (NoSuchMethodException e) {
                    // el siguiente módulo
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable c = e.getCause() != null ? e.getCause() : e;
                    return error("Error del servidor en " + tipo + ": " + c);
                }
            }
        }
        return error("Operación no reconocida: " + tipo);
    }

    /** GET enviarnotificacion.php?TIPO=...&GRUPO=...: la notificación push al grupo. */
    private JsonObject enviarNotificacion(Map<String, String> p) {
        registrar("push", new LinkedHashMap<>(p));
        Grupo g = grupos.get(p.getOrDefault("GRUPO", ""));
        int n = g == null ? 0 : g.miembros.size();
        return ok("Notificación " + p.getOrDefault("TIPO", "") + " enviada a " + n + " vecinos");
    }

    // ---------------------------------------------------------------- utilidades

    void registrar(String tabla, Map<String, String> datos) {
        registros.computeIfAbsent(tabla, k -> new ArrayList<>()).add(datos);
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("estatus", true);
        return r;
    }

    static JsonObject ok(String mensaje) {
        JsonObject r = ok();
        r.addProperty("mensaje", mensaje);
        return r;
    }

    static JsonObject error(String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("estatus", false);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    static JsonObject error(String mensaje, int numero) {
        JsonObject r = error(mensaje);
        r.addProperty("error_numero", numero);
        return r;
    }

    static final String SIN_USUARIO = "No fue posible identificar tu usuario. Favor de registrarte.";

    Usuario usuario(Map<String, String> p) {
        return usuarios.get(p.getOrDefault("_ID_ANDROID", ""));
    }

    Usuario porTelefono(String telefono) {
        for (Usuario u : usuarios.values()) if (u.telefono.equals(telefono)) return u;
        return null;
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Texto del catálogo con {SERVIDOR} cambiado por la URL base. */
    String conServidor(String s) {
        return s.replace("{SERVIDOR}", url);
    }

    String texto(String clave) {
        JsonElement e = catalogo.getAsJsonObject("textos").get(clave);
        return e == null ? null : conServidor(e.getAsString());
    }

    String pago(String clave) {
        return conServidor(catalogo.getAsJsonObject("pagos").get(clave).getAsString());
    }

    String lada(String pais) {
        for (JsonElement e : catalogo.getAsJsonArray("paises")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("nombrepais").getAsString().equals(pais)) return o.get("lada").getAsString();
        }
        return "";
    }

    void agregarDatosPersona(JsonObject r, Usuario u) {
        JsonObject d = new JsonObject();
        d.addProperty("nombre", u.nombre);
        d.addProperty("telefono", u.telefono);
        d.addProperty("clave_persona", u.clavePersona);
        JsonArray a = new JsonArray();
        a.add(d);
        r.addProperty("Pais", u.pais);
        r.add("DatosPersona", a);
    }

    int alertasEnviadas(Usuario u) {
        int n = 0;
        for (Map<String, String> p : registros.getOrDefault("peticiones", List.of()))
            if (u.idAndroid.equals(p.get("_ID_ANDROID")) && p.getOrDefault("_TIPO", "").startsWith("CREANDOALERTA")) n++;
        return n;
    }

    Map<String, String> fila(Map<String, String> p, String... campos) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String c : campos) m.put(c, p.getOrDefault(c, ""));
        m.put("_RECIBIDO", LocalDateTime.now().toString());
        return m;
    }

    // ---------------------------------------------------------------- arranque (CoverActivity)

    JsonObject CARGAIMAGENLOADINGPROVEEDOR(Map<String, String> p) {
        JsonArray datos = new JsonArray();
        for (ImagenCarga img : imagenesCarga.getOrDefault(p.getOrDefault("_ID_ANDROID", ""), List.of())) {
            JsonObject d = new JsonObject();
            d.addProperty("url_imagenloading_app", img.url());
            d.addProperty("tiempo_publicidad", img.segundos());
            datos.add(d);
        }
        JsonObject r = ok();
        r.add("datos", datos);
        return r;
    }

    // ---------------------------------------------------------------- cuenta

    JsonObject INICIARSESION(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error("Este teléfono no tiene una cuenta registrada. Favor de registrarte.");
        String tel = digitos(p.get("_TELEFONO"));
        boolean mismoTelefono = tel.equals(u.telefono) || tel.equals(digitos(lada(u.pais)) + u.telefono);
        if (!mismoTelefono || !u.contrasena.equals(p.get("_CONTRASENA")))
            return error("El teléfono o la contraseña no son correctos.");
        return ok("Bienvenido " + u.nombre);
    }

    JsonObject TRAERPAISES(Map<String, String> p) {
        JsonArray paises = new JsonArray();
        for (JsonElement e : catalogo.getAsJsonArray("paises")) {
            JsonObject o = e.getAsJsonObject(), pais = new JsonObject();
            for (String c : new String[]{"clavepais", "nombrepais", "lada"}) pais.add(c, o.get(c));
            paises.add(pais);
        }
        JsonObject r = ok();
        r.add("paises", paises);
        return r;
    }

    JsonObject TRAERESTADOSPAIS(Map<String, String> p) {
        JsonArray estados = new JsonArray();
        for (JsonElement e : catalogo.getAsJsonArray("paises")) {
            if (!e.getAsJsonObject().get("nombrepais").getAsString().equals(p.get("_PAIS"))) continue;
            for (JsonElement es : e.getAsJsonObject().getAsJsonArray("estados")) {
                JsonObject o = new JsonObject();
                o.add("nombreEstado", es.getAsJsonObject().get("nombreEstado"));
                estados.add(o);
            }
        }
        JsonObject r = ok();
        r.add("estados", estados);
        return r;
    }

    JsonObject TRAERCIUDADES(Map<String, String> p) {
        JsonArray ciudades = new JsonArray();
        for (JsonElement e : catalogo.getAsJsonArray("paises"))
            for (JsonElement es : e.getAsJsonObject().getAsJsonArray("estados")) {
                if (!es.getAsJsonObject().get("nombreEstado").getAsString().equals(p.get("_ESTADO"))) continue;
                for (JsonElement c : es.getAsJsonObject().getAsJsonArray("ciudades")) {
                    JsonObject o = new JsonObject();
                    o.add("nombreCiudad", c);
                    ciudades.add(o);
                }
            }
        JsonObject r = ok();
        r.add("ciudades", ciudades);
        return r;
    }

    JsonObject REGISTROVECINOPAESCI(Map<String, String> p) {
        String id = p.getOrDefault("_ID_ANDROID", "");
        String tel = digitos(p.get("_TELEFONO"));
        if (usuarios.containsKey(id)) return error("Este teléfono ya tiene una cuenta registrada. Favor de iniciar sesión.");
        if (tel.isEmpty()) return error("Favor de indicar tu número de teléfono.");
        if (porTelefono(tel) != null) return error("El número " + tel + " ya está registrado.");
        Usuario u = agregarUsuario(id, p.getOrDefault("_NOMBRE", ""), tel, p.getOrDefault("_CONTRASENA", ""));
        u.correo = p.getOrDefault("_CORREO", "");
        u.pais = p.getOrDefault("_PAIS", "");
        u.estado = p.getOrDefault("_ESTADO", "");
        u.ciudad = p.getOrDefault("_CIUDAD", "");
        u.codigoPostal = p.getOrDefault("_CODIGOPOSTAL", "");
        u.fsm = p.getOrDefault("_FSM", "");
        // un vecino ya lo había agregado a su grupo por su número: entra a ese grupo
        int numero = 0;
        for (Grupo g : grupos.values())
            if (g.telefonosPendientes.remove(tel)) {
                u.grupo = g.clave;
                g.miembros.add(u.clavePersona);
                numero = 1;
            }
        JsonObject r = ok("Registro exitoso");
        r.addProperty("error_numero", numero);
        return r;
    }

    JsonObject CARGAVALORTEXTODINAMICO(Map<String, String> p) {
        String valor = texto(p.getOrDefault("_CLAVE", ""));
        if (valor == null) return error("No existe el texto " + p.get("_CLAVE"));
        JsonObject r = ok();
        r.addProperty("valor", valor);
        return r;
    }

    JsonObject AGREGARNOMBREGRUPO(Map<String, String> p) {
        Usuario u = usuario(p);
        String nombre = p.getOrDefault("_NOMBRE", "").trim();
        if (u == null) return error(SIN_USUARIO);
        if (!u.grupo.isEmpty()) return error("Ya perteneces al grupo " + grupos.get(u.grupo).nombre + ".");
        if (nombre.isEmpty()) return error("Favor de indicar el nombre del grupo.");
        Grupo g = new Grupo();
        g.clave = String.valueOf(siguienteGrupo++);
        g.nombre = nombre;
        g.clavePersonaAdmin = u.clavePersona;
        g.miembros.add(u.clavePersona);
        grupos.put(g.clave, g);
        u.grupo = g.clave;
        u.admin = true;
        return ok("El grupo " + nombre + " se creó correctamente.");
    }

    JsonObject AGREGARVECINOGRUPO(Map<String, String> p) {
        Usuario u = usuario(p);
        Grupo g = u == null ? null : grupos.get(u.grupo);
        String tel = digitos(p.get("_TELEFONO"));
        if (g == null) return error("Primero crea tu grupo para poder agregar vecinos.", 3);
        if (tel.isEmpty()) return error("Favor de indicar el número de tu vecino.", 1);
        Usuario vecino = porTelefono(tel);
        if (vecino == null) {
            for (Grupo otro : grupos.values()) otro.telefonosPendientes.remove(tel);
            g.telefonosPendientes.add(tel);
            return error("El número " + tel + " aún no usa la aplicación, pero se agregado a su grupo envie una invitacion por whatsapp", 2);
        }
        if (vecino.grupo.equals(g.clave)) return error(vecino.nombre + " ya pertenece a tu grupo.", 1);
        if (!vecino.grupo.isEmpty()) return error(vecino.nombre + " ya pertenece a otro grupo.", 1);
        vecino.grupo = g.clave;
        g.miembros.add(vecino.clavePersona);
        return ok("Tu vecino " + vecino.nombre + " se agregó a tu grupo " + g.nombre + ".");
    }

    JsonObject TRAERLINKWHATS(Map<String, String> p) {
        JsonObject t = new JsonObject();
        t.addProperty("Texto", texto("LINK_WHATS"));
        JsonArray a = new JsonArray();
        a.add(t);
        JsonObject r = ok();
        r.add("Texto", a);
        return r;
    }

    JsonObject TRAERINFORMACIONUSUARIO(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        Grupo g = grupos.get(u.grupo);
        JsonObject d = new JsonObject();
        d.addProperty("clave_persona", u.clavePersona);
        d.addProperty("nombre", u.nombre);
        d.addProperty("correo", u.correo);
        d.addProperty("telefono", u.telefono);
        d.addProperty("pais", u.pais);
        d.addProperty("estado", u.estado);
        d.addProperty("ciudad", u.ciudad);
        d.addProperty("codigo_postal", u.codigoPostal);
        d.addProperty("fecha_nacimiento", u.fechaNacimiento);
        d.addProperty("grupo", g == null ? "" : g.nombre);
        d.addProperty("CapturoFechaNacimiento", u.fechaNacimiento.isEmpty() ? "0" : "1");
        JsonArray datos = new JsonArray();
        datos.add(d);
        JsonObject r = ok();
        r.add("datos", datos);
        // en la raíz también, como lo leía BaseActivity antes de leerlo del renglón
        r.addProperty("CapturoFechaNacimiento", u.fechaNacimiento.isEmpty() ? "0" : "1");
        return r;
    }

    JsonObject RECUPERARCONTRASENIA(Map<String, String> p) {
        String tel = digitos(p.get("_TELEFONO"));
        Usuario u = porTelefono(tel);
        if (u == null) return error("El número " + tel + " no está registrado.");
        Map<String, String> envio = new LinkedHashMap<>();
        envio.put("telefono", tel);
        envio.put("correo", u.correo);
        envio.put("contrasena", u.contrasena);
        registrar("recuperacion", envio);
        String correo = u.correo.isEmpty() ? "tu correo" : u.correo.charAt(0) + "***" + u.correo.substring(Math.max(0, u.correo.indexOf('@')));
        return ok("Enviamos tu contraseña a " + correo + ".");
    }

    JsonObject TEXTOSCERRARSESION(Map<String, String> p) {
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> e : catalogo.getAsJsonObject("cerrar_sesion").entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    // ---------------------------------------------------------------- inicio (PagerInicio / BaseActivity)

    JsonObject OBTENERINFORMACIONGENERAL(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        Grupo g = grupos.get(u.grupo);
        JsonObject r = ok();
        r.addProperty("RecibirReportesCiudadanos", u.recibirReportes);
        r.addProperty("HabilitadoRecibeRepCiudGrupo", g == null ? "0" : "1");
        r.addProperty("TextoReporteCiudadanoNoDisp", texto("REPORTE_CIUDADANO_NO_DISPONIBLE"));
        r.addProperty("AdMobInterstinalHabilitado", u.pagado ? "0" : "1");
        r.addProperty("AdMobBannerHabilitado", u.pagado ? "0" : "1");
        r.addProperty("TextoDescripcionRC", texto("DESCRIPCION_REPORTE_CIUDADANO"));
        r.addProperty("PaginaProveedorCarga", "");
        r.addProperty("tieneGSM", false);
        r.addProperty("bloqueopersona", u.bloqueado ? "SI" : "NO");
        r.addProperty("NombreProveedor", "null");
        r.addProperty("nombre", u.nombre);
        r.addProperty("grupo", g == null ? "" : g.nombre);
        r.addProperty("version", u.pagado ? "LICENCIA" : "GRATUITA");
        r.addProperty("nombrePersona", u.nombre);
        r.addProperty("clavePersona", u.clavePersona);
        r.addProperty("admin", u.admin);
        r.addProperty("vigilante", u.vigilante);
        r.addProperty("recibir", u.recibirAlertas);
        r.addProperty("firebase", "1");
        r.addProperty("codigo", "null");
        return r;
    }

    JsonObject OBTENERINFORMACIONPAGO(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonObject pagos = catalogo.getAsJsonObject("pagos");
        int limite = pagos.get("alertas_gratuitas").getAsInt();
        JsonObject r = ok();
        r.addProperty("Usuario", u.nombre);
        r.addProperty("Version", u.pagado ? "LICENCIA" : "GRATUITA");
        r.addProperty("Adisponibles", u.pagado ? "Ilimitadas" : String.valueOf(limite));
        r.addProperty("ARestantes", u.pagado ? "Ilimitadas" : String.valueOf(Math.max(0, limite - alertasEnviadas(u))));
        r.addProperty("TSirenas", "0");
        r.addProperty("TPago", u.pagado);
        r.addProperty("TSirena", false);
        r.addProperty("FTermino", u.fechaTermino);
        r.add("Contacto", pagos.get("Contacto"));
        r.addProperty("btnRegistrarRecompensa", "Registrar recompensa");
        r.addProperty("btnMisRecompensas", "Mis recompensas");
        JsonObject recompensas = catalogo.getAsJsonObject("ajustes").getAsJsonObject("recompensas");
        r.addProperty("OpcionbtnRegistrarRecompensa", "1");
        r.addProperty("OpcionbtnMisRecompensas", "1");
        r.addProperty("ValidaRegistroRecompensa", "0"); // nadie se ha registrado: se ofrece el registro
        r.addProperty("PaginaRegRecompensas", conServidor(recompensas.get("registrar").getAsString()));
        r.addProperty("PaginaVerRecompensas", conServidor(recompensas.get("ver").getAsString()));
        r.addProperty("TieneCampaniaInferiorActiva", u.pagado ? "0" : "1");
        r.addProperty("VerMenu_Flotante", "1");
        r.addProperty("MostratAdquirirLicencia", u.pagado ? "0" : "1");
        r.addProperty("MostratAdquirirSirena", "1");
        r.addProperty("MostrarAdquirirFlic", "1");
        r.addProperty("VerTienda_Flotante", "1");
        r.addProperty("WhatsAPP", pago("WhatsAPP"));
        for (String link : new String[]{"Link_PagoLicencia", "Link_PagoSirena", "Link_PagoFlic", "Link_TiendaOnLine"})
            r.addProperty(link, pago(link));
        r.addProperty("TieneHabilitadoFlic", alertas().botonFlicHabilitado(u) ? "ACTIVO" : "INACTIVO");
        agregarDatosPersona(r, u);
        return r;
    }

    private JsonObject linkLicencia(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        if (u.pagado) return error("Tu cuenta ya tiene la licencia PRO.");
        JsonObject r = ok();
        r.addProperty("url_direccionado", pago("Link_PagoLicencia"));
        agregarDatosPersona(r, u);
        return r;
    }

    JsonObject TRAERINFORMACIONPAGOLICENCIAIMGLAT(Map<String, String> p) {
        return linkLicencia(p);
    }

    JsonObject TRAERINFORMACIONPAGOLICENCIAIMGINF(Map<String, String> p) {
        return linkLicencia(p);
    }

    JsonObject TRAERINFORMACIONPAGOLICENCIANEW(Map<String, String> p) {
        return linkLicencia(p);
    }

    JsonObject OBTENERINFORMACIONPRONEW(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonObject promo = catalogo.getAsJsonObject("promocion_pro"), d = new JsonObject();
        d.addProperty("texto_pago", promo.get("texto_pago").getAsString());
        d.addProperty("link_pago", conServidor(promo.get("link_pago").getAsString()));
        d.addProperty("imagen_pago", urlImagen(promo.get("imagen_pago").getAsString()));
        JsonArray a = new JsonArray();
        a.add(d);
        JsonObject r = ok();
        r.add("promociones", a);
        agregarDatosPersona(r, u);
        return r;
    }

    JsonObject CARGAIMAGENLOADINGPROVEEDORNEW(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonObject pub = catalogo.getAsJsonObject("publicidad"), d = new JsonObject();
        d.addProperty("campania_inf_url_clic", conServidor(pub.get("url_clic").getAsString()));
        d.addProperty("url_imagenmenulateral_app", u.pagado ? "NULL" : urlImagen(pub.get("imagen_menulateral").getAsString()));
        d.addProperty("url_imageninferior_app", u.pagado ? "NULL" : urlImagen(pub.get("imagen_inferior").getAsString()));
        JsonArray datos = new JsonArray();
        datos.add(d);
        JsonObject r = ok();
        r.add("datos", datos);
        agregarDatosPersona(r, u);
        return r;
    }

    JsonObject ACTUALIZACIONAUTOMATICA(Map<String, String> p) {
        registrar("actualizacion", new LinkedHashMap<>(p));
        JsonObject r = ok(), v = catalogo.getAsJsonObject("version_publicada");
        r.add("NAME", v.get("NAME"));
        r.add("CODE", v.get("CODE"));
        return r;
    }

    JsonObject GUARDAINGRESONOTIFICACION(Map<String, String> p) {
        registrar("ingreso_notificacion", fila(p, "_ID_ANDROID", "_TIPO_NOTIFICACION", "_FECHA", "_HORA"));
        return ok();
    }

    JsonObject REGISTRABITACORAACCESO(Map<String, String> p) {
        if (usuario(p) == null) return error(SIN_USUARIO);
        registrar("bitacora_acceso", fila(p, "_ID_ANDROID", "_FECHA", "_HORA"));
        return ok();
    }

    JsonObject CARGAGRUPOUSUARIO(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonObject r = ok();
        r.addProperty("datos", u.grupo);
        r.addProperty("nombrepersona", u.nombre);
        return r;
    }

    JsonObject VALIDAESVIGILANTE(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonArray datos = new JsonArray();
        if (u.vigilante) {
            JsonObject d = new JsonObject();
            d.addProperty("monitoreo", u.monitoreo ? "1" : "0");
            datos.add(d);
        }
        JsonObject r = ok();
        r.add("datos", datos);
        return r;
    }

    JsonObject REGRESAINVITACIONESGRUPOSFAMILIAVECINO(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (InvitacionVivienda i : invitaciones.values()) {
            if (!i.idAndroid.equals(p.get("_ID_ANDROID")) || !i.estatus.equals("PENDIENTE")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("grupofamilia_nombre", i.nombre);
            o.addProperty("calle", i.calle);
            o.addProperty("numero", i.numero);
            o.addProperty("colonia", i.colonia);
            o.addProperty("codigo_postal", i.codigoPostal);
            o.addProperty("grupofamilia_det_id", i.id);
            data.add(o);
        }
        JsonObject r = ok();
        r.addProperty("TextoInvitacion", texto("INVITACION_VIVIENDA"));
        r.add("Data", data);
        return r;
    }

    JsonObject ACEPTARCANCELAINVITACIONGRUPOFAMILIA(Map<String, String> p) {
        InvitacionVivienda i = invitaciones.get(p.getOrDefault("grupofamilia_det_id", ""));
        String estatus = p.getOrDefault("_ESTATUS_ASIGNA", "");
        if (i == null || !i.idAndroid.equals(p.get("_ID_ANDROID")) || !i.estatus.equals("PENDIENTE"))
            return error("La invitación ya no está disponible.");
        if (!estatus.equals("ACTIVO") && !estatus.equals("CANCELADO")) return error("Estatus no válido: " + estatus);
        i.estatus = estatus;
        Usuario u = usuario(p);
        if (estatus.equals("ACTIVO") && u != null) u.vivienda = i.nombre;
        return ok(estatus.equals("ACTIVO") ? "Invitación aceptada" : "Invitación rechazada");
    }

    JsonObject CARGAENCUESTAACTIVA(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonArray datos = new JsonArray();
        for (JsonElement e : catalogo.getAsJsonArray("encuestas")) {
            JsonObject enc = e.getAsJsonObject(), o = new JsonObject();
            String id = enc.get("enc_id").getAsString();
            o.addProperty("enc_id", id);
            o.addProperty("enc_imagen_encuesta", urlImagen(enc.get("imagen").getAsString()));
            o.addProperty("enc_nombre", enc.get("enc_nombre").getAsString());
            o.addProperty("enc_usu_id", encuestasRespondidas.getOrDefault(id, Set.of()).contains(u.clavePersona) ? u.clavePersona : "0");
            datos.add(o);
        }
        JsonObject r = ok();
        r.add("datos", datos);
        return r;
    }

    private JsonObject encuesta(String id) {
        for (JsonElement e : catalogo.getAsJsonArray("encuestas"))
            if (e.getAsJsonObject().get("enc_id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject CARGACONTENIDOENCUESTAS(Map<String, String> p) {
        JsonObject enc = encuesta(p.getOrDefault("enc_id", ""));
        if (enc == null) return error("La encuesta no existe.");
        JsonArray datos = new JsonArray(), aux = new JsonArray();
        for (JsonElement e : enc.getAsJsonArray("preguntas")) {
            JsonObject q = e.getAsJsonObject(), o = new JsonObject();
            for (String c : new String[]{"enc_pre_id", "enc_pre_pregunta", "enc_pre_tipo"}) o.add(c, q.get(c));
            datos.add(o);
            if (!q.has("opciones")) continue;
            for (JsonElement op : q.getAsJsonArray("opciones")) {
                JsonObject a = new JsonObject();
                a.add("enc_pre_opc_id", op.getAsJsonObject().get("enc_pre_opc_id"));
                a.add("enc_pre_opc_enc_pre_id", q.get("enc_pre_id"));
                a.add("enc_pre_opc_valor", op.getAsJsonObject().get("enc_pre_opc_valor"));
                aux.add(a);
            }
        }
        JsonObject r = ok();
        r.add("datos", datos);
        r.add("datos_aux", aux);
        return r;
    }

    JsonObject INSERTAENCUESTAUSUARIO(Map<String, String> p) {
        Usuario u = usuario(p);
        String id = p.getOrDefault("_enc_id", "");
        if (u == null) return error(SIN_USUARIO);
        if (encuesta(id) == null) return error("La encuesta no existe.");
        Set<String> respondieron = encuestasRespondidas.computeIfAbsent(id, k -> new LinkedHashSet<>());
        if (respondieron.contains(u.clavePersona)) return error("Ya respondiste esta encuesta.");
        JsonParser.parseString(p.getOrDefault("_Respuestas", "[]")).getAsJsonArray();
        respondieron.add(u.clavePersona);
        registrar("encuesta_respuesta", fila(p, "_ID_ANDROID", "_enc_id", "_Respuestas", "_LATITUD", "_LONGITUD"));
        return ok("Gracias por responder la encuesta.");
    }

    JsonObject CARGAEVALUACIONAPPUSUARIO(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        int accesos = 0;
        for (Map<String, String> a : registros.getOrDefault("bitacora_acceso", List.of()))
            if (u.idAndroid.equals(a.get("_ID_ANDROID"))) accesos++;
        JsonObject r = ok();
        r.addProperty("AplicaEvaluacionAPP", !u.evaluoApp && accesos >= catalogo.get("evaluacion_app_accesos").getAsInt());
        return r;
    }

    JsonObject REGISTRAEVALUAAPPUSUARIO(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        u.evaluoApp = true;
        registrar("evaluacion_app", fila(p, "_ID_ANDROID"));
        return ok();
    }

    JsonObject CARGAPUBLICIDADACTIVA(Map<String, String> p) {
        Usuario u = usuario(p);
        if (u == null) return error(SIN_USUARIO);
        JsonArray datos = new JsonArray();
        if (!u.pagado)
            for (JsonElement e : catalogo.getAsJsonArray("campanias")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                o.add("campania_id", c.get("campania_id"));
                o.addProperty("contenido", urlImagen(c.get("imagen").getAsString()));
                o.addProperty("evento_accion", conServidor(c.get("evento_accion").getAsString()));
                for (String k : new String[]{"duracion", "tipo_contenido", "campania_titulo", "campania_icon"}) o.add(k, c.get(k));
                datos.add(o);
            }
        JsonObject r = ok();
        if (datos.size() == 0) r.addProperty("datos", "");
        else r.add("datos", datos);
        agregarDatosPersona(r, u);
        return r;
    }

    JsonObject GUARDAEVENTOCAMPANIA(Map<String, String> p) {
        registrar("evento_campania", fila(p, "_ID_ANDROID", "campania_id", "_EVENTOCAMPANIA", "_FECHA", "_HORA", "_LATITUD", "_LONGITUD"));
        return ok();
    }
}
