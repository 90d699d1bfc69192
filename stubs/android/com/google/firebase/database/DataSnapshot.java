/*
 * Small working replacement of Firebase Realtime Database: DataSnapshot, a copy of the data at one
 * path taken when the event happened. getValue(Class) goes through Gson (value -> JSON -> class), so
 * the class's field names are the keys.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object valor;

    DataSnapshot(String key, Object valor) {
        this.key = key;
        this.valor = valor;
    }

    /** String, Long, Double, Boolean, Map<String, Object>, or null when nothing is there. */
    public Object getValue() {
        return java(valor);
    }

    public <T> T getValue(Class<T> valueType) {
        if (valor == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(getValue()), valueType);
    }

    public DataSnapshot child(String path) {
        Object nodo = valor;
        String ruta = FirebaseDatabase.ruta(path);
        for (String parte : ruta.split("/")) {
            nodo = nodo instanceof Map ? ((Map<?, ?>) nodo).get(parte) : null;
        }
        return new DataSnapshot(FirebaseDatabase.ultimo(ruta), nodo);
    }

    public boolean exists() {
        return valor != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> hijos = new ArrayList<>();
        // Only a TreeMap value yields children here. Firebase also lists the children of any other
        // map.
        if (valor instanceof TreeMap) {
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) valor).entrySet()) {
                hijos.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return hijos;
    }

    private static Object java(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> mapa = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            mapa.put((String) e.getKey(), java(e.getValue()));
        }
        return mapa;
    }
}
