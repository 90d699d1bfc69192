package obvotix.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorBackend;

/**
 * Lo que comparten la clase de arranque y las pruebas: el reemplazo del backend con su URL en
 * Firebase serverActivo/url_temp, el ANDROID_ID del dispositivo, los permisos concedidos y un
 * avance acotado del looper principal mientras Volley responde.
 */
final class EntornoPruebas {
    static final String ID_ANDROID = "a1b2c3d4e5f60718";
    private static final long PASO = 100;

    private EntornoPruebas() {}

    static ServidorBackend iniciarServidor() throws IOException {
        // proceso nuevo por prueba: sin el cargador de imágenes (y su cola de Volley) de la anterior
        try {
            java.lang.reflect.Field unico = CustomVolleyRequest.class.getDeclaredField("customVolleyRequest");
            unico.setAccessible(true);
            unico.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ID_ANDROID);
        // lo que el usuario concede cuando la app los pide (BaseActivity.verificaPermisos)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.FOREGROUND_SERVICE);
        // los cuadros de animación solo avanzan cuando la prueba mueve el reloj (correr)
        ShadowChoreographer.setPaused(true);
        ServidorBackend servidor = new ServidorBackend();
        String url = servidor.iniciar();
        FirebaseDatabase.getInstance().getReference("serverActivo/url_temp").setValue(url);
        return servidor;
    }

    /** Fin de una prueba: deja que la app reciba las respuestas que aún esperaba (Volley las
     *  entregaría en el looper de la prueba siguiente) y luego detiene el servidor. */
    static void terminar(ServidorBackend servidor) {
        for (int i = 0; i < 60 && !servidor.enReposo(500); i++) {
            correr(100);
            dormir(50);
        }
        servidor.detener();
    }

    /** Avanza ms del reloj del dispositivo en pasos de 100 ms, con una pausa real breve en cada uno. */
    static void correr(long ms) {
        for (long t = 0; t < ms; t += PASO) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PASO));
            dormir(10);
        }
    }

    /** Atiende el looper en pasos de 20 ms del reloj (los cuadros de la vista liberan la cola)
     *  hasta que se cumpla la condición; a lo más 500 pasos (~10 s reales). */
    static boolean esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) return true;
            dormir(20);
        }
        return false;
    }

    /** Deja correr la pantalla hasta que abra otra (a lo más ms del reloj) y construye esa otra. */
    static Activity siguientePantalla(Activity actual, long ms) {
        for (long t = 0; t <= ms; t += PASO) {
            Intent intent = shadowOf(actual).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) return lanzar(intent);
            correr(PASO);
        }
        return null;
    }

    static Activity lanzar(Intent intent) {
        try {
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
