/*
 * Small working replacement of Firebase Realtime Database (com.google.firebase.database), which is not
 * served here. One in-memory tree per application process: getInstance() gives the same tree for as long
 * as the same Application object lives (a new process, or a new Robolectric test, starts empty).
 * Values are String, Long, Double, Boolean or maps of them; null removes. Listeners are called on the
 * main thread after each change under their path. The Application is
 * ActivityThread.currentApplication(), which the device and Robolectric both have.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the whole database as nested TreeMaps in this process, so nothing is sent to or read from
 * the Firebase servers, and a new Application object starts an empty tree. Unlike the library,
 * nothing here ever calls onCancelled.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instancia;

    private final Object aplicacion;
    private TreeMap<String, Object> raiz = new TreeMap<>(ORDEN);
    private final List<Escucha> escuchas = new ArrayList<>();

    private FirebaseDatabase(Object aplicacion) {
        this.aplicacion = aplicacion;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object aplicacion = aplicacionActual();
        if (instancia == null || instancia.aplicacion != aplicacion) {
            instancia = new FirebaseDatabase(aplicacion);
        }
        return instancia;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, ruta(path));
    }

    // Keys as Firebase orders them: integer keys first (numerically), then the rest as strings.
    static final Comparator<String> ORDEN = (a, b) -> {
        boolean na = a.matches("0|-?[1-9][0-9]{0,9}"), nb = b.matches("0|-?[1-9][0-9]{0,9}");
        if (na && nb) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (na != nb) return na ? -1 : 1;
        return a.compareTo(b);
    };

    static String ruta(String path) {
        StringBuilder sb = new StringBuilder();
        for (String parte : path.split("/")) {
            if (parte.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(parte);
        }
        return sb.toString();
    }

    static String unir(String ruta, String hijo) {
        String h = ruta(hijo);
        return ruta.isEmpty() ? h : (h.isEmpty() ? ruta : ruta + "/" + h);
    }

    static String ultimo(String ruta) {
        return ruta.isEmpty() ? null : ruta.substring(ruta.lastIndexOf('/') + 1);
    }

    // ---- push keys: 8 characters of time and 12 of a sequence, in an alphabet that sorts as ASCII
    private static final String ALFABETO = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private long secuencia;

    /**
     * The library makes the last 12 characters random. Here they come from a per-instance counter,
     * so each new tree restarts the same sequence.
     */
    synchronized String nuevaClave() {
        return codificar(System.currentTimeMillis(), 8) + codificar(secuencia++, 12);
    }

    private static String codificar(long n, int largo) {
        char[] c = new char[largo];
        for (int i = largo - 1; i >= 0; i--) {
            c[i] = ALFABETO.charAt((int) (n % 64));
            n /= 64;
        }
        return new String(c);
    }

    // ---- the tree
    synchronized Object leer(String ruta) {
        Object nodo = raiz;
        if (!ruta.isEmpty()) {
            for (String parte : ruta.split("/")) {
                if (!(nodo instanceof Map)) return null;
                nodo = ((Map<?, ?>) nodo).get(parte);
            }
        }
        return copiar(nodo);
    }

    /** Writes every (path, value) pair, then tells the listeners whose data changed. */
    synchronized void escribir(Map<String, Object> cambios) {
        List<Escucha> afectadas = new ArrayList<>();
        List<Object> antes = new ArrayList<>();
        for (Escucha e : escuchas) {
            for (String r : cambios.keySet()) {
                if (relacionadas(e.ruta, r)) {
                    afectadas.add(e);
                    antes.add(leer(e.ruta));
                    break;
                }
            }
        }
        for (Map.Entry<String, Object> cambio : cambios.entrySet()) {
            poner(cambio.getKey(), normalizar(cambio.getValue()));
        }
        for (int i = 0; i < afectadas.size(); i++) {
            avisar(afectadas.get(i), antes.get(i), leer(afectadas.get(i).ruta));
        }
    }

    @SuppressWarnings("unchecked")
    private void poner(String ruta, Object valor) {
        if (ruta.isEmpty()) {
            raiz = valor instanceof TreeMap ? (TreeMap<String, Object>) valor : new TreeMap<>(ORDEN);
            return;
        }
        String[] partes = ruta.split("/");
        List<TreeMap<String, Object>> camino = new ArrayList<>();
        TreeMap<String, Object> nodo = raiz;
        for (int i = 0; i < partes.length - 1; i++) {
            camino.add(nodo);
            Object siguiente = nodo.get(partes[i]);
            if (!(siguiente instanceof TreeMap)) {
                if (valor == null) return;
                siguiente = new TreeMap<String, Object>(ORDEN);
                nodo.put(partes[i], siguiente);
            }
            nodo = (TreeMap<String, Object>) siguiente;
        }
        if (valor != null) {
            nodo.put(partes[partes.length - 1], valor);
            return;
        }
        nodo.remove(partes[partes.length - 1]);
        // a map left empty no longer exists
        for (int i = camino.size() - 1; i >= 0 && nodo.isEmpty(); i--) {
            camino.get(i).remove(partes[i]);
            nodo = camino.get(i);
        }
    }

    private static boolean relacionadas(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---- listeners
    static class Escucha {
        final String ruta;
        final ValueEventListener valor;
        final ChildEventListener hijos;

        Escucha(String ruta, ValueEventListener valor, ChildEventListener hijos) {
            this.ruta = ruta;
            this.valor = valor;
            this.hijos = hijos;
        }
    }

    synchronized void agregar(Escucha e) {
        escuchas.add(e);
        Object actual = leer(e.ruta);
        if (e.valor != null) {
            // a value listener hears the current value first, even when there is none
            DataSnapshot s = new DataSnapshot(ultimo(e.ruta), actual);
            publicar(e, () -> e.valor.onDataChange(s));
        } else {
            avisar(e, null, actual);
        }
    }

    /**
     * Removes the listener from every path it was added at. The library's removeEventListener acts
     * only on the reference it is called on.
     */
    synchronized void quitar(Object listener) {
        escuchas.removeIf(e -> e.valor == listener || e.hijos == listener);
    }

    synchronized void unaVez(String ruta, ValueEventListener listener) {
        DataSnapshot s = new DataSnapshot(ultimo(ruta), leer(ruta));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(s));
    }

    private void avisar(Escucha e, Object antes, Object despues) {
        if (e.valor != null) {
            if (!Objects.equals(antes, despues)) {
                DataSnapshot s = new DataSnapshot(ultimo(e.ruta), despues);
                publicar(e, () -> e.valor.onDataChange(s));
            }
            return;
        }
        TreeMap<String, Object> viejos = hijos(antes), nuevos = hijos(despues);
        for (Map.Entry<String, Object> h : viejos.entrySet()) {
            if (!nuevos.containsKey(h.getKey())) {
                DataSnapshot s = new DataSnapshot(h.getKey(), h.getValue());
                publicar(e, () -> e.hijos.onChildRemoved(s));
            }
        }
        for (Map.Entry<String, Object> h : nuevos.entrySet()) {
            DataSnapshot s = new DataSnapshot(h.getKey(), h.getValue());
            String previo = nuevos.lowerKey(h.getKey());
            if (!viejos.containsKey(h.getKey())) {
                publicar(e, () -> e.hijos.onChildAdded(s, previo));
            } else if (!Objects.equals(viejos.get(h.getKey()), h.getValue())) {
                publicar(e, () -> e.hijos.onChildChanged(s, previo));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> hijos(Object valor) {
        return valor instanceof TreeMap ? (TreeMap<String, Object>) valor : new TreeMap<>(ORDEN);
    }

    // runs on the main thread, unless the listener was removed meanwhile
    private void publicar(Escucha e, Runnable aviso) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!escuchas.contains(e)) return;
            }
            aviso.run();
        });
    }

    // ---- values
    @SuppressWarnings("unchecked")
    static Object copiar(Object valor) {
        if (!(valor instanceof Map)) return valor;
        TreeMap<String, Object> copia = new TreeMap<>(ORDEN);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) valor).entrySet()) {
            copia.put(e.getKey(), copiar(e.getValue()));
        }
        return copia;
    }

    /** What Firebase stores for a value: POJOs by their getters and public fields, as maps. */
    static Object normalizar(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) {
            // ServerValue.TIMESTAMP becomes this device's clock here, not the server's time as in
            // the library.
            if (ServerValue.TIMESTAMP.equals(v)) return System.currentTimeMillis();
            TreeMap<String, Object> mapa = new TreeMap<>(ORDEN);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object n = normalizar(e.getValue());
                if (n != null) mapa.put(String.valueOf(e.getKey()), n);
            }
            return mapa.isEmpty() ? null : mapa;
        }
        // Any other object, a List included, is read as a bean through its getters and public
        // fields. Annotations such as @Exclude and @PropertyName are ignored. The library instead
        // stores a List as children keyed by index.
        Map<String, Object> propiedades = new LinkedHashMap<>();
        for (Method m : v.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length > 0
                    || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            String nombre = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                    : n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? n.substring(2) : null;
            if (nombre == null) continue;
            char[] c = nombre.toCharArray();
            for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
            try {
                propiedades.put(new String(c), m.invoke(v));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        for (Field f : v.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                    || propiedades.containsKey(f.getName())) continue;
            try {
                propiedades.put(f.getName(), f.get(v));
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
        }
        return normalizar(propiedades);
    }

    private static Object aplicacionActual() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
