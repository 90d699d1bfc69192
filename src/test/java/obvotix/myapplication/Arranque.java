package obvotix.myapplication;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorBackend;

/**
 * Arranque de la app contra el reemplazo del backend:
 *   mvn -B test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 * Abre CoverActivity, sigue cada pantalla que se abre e imprime su nombre. En un dispositivo sin
 * cuenta termina en el formulario de inicio de sesión (Principal).
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorBackend servidor = EntornoPruebas.iniciarServidor();
        System.out.println("Servidor: " + servidor.getUrl());
        try {
            Activity pantalla = Robolectric.buildActivity(CoverActivity.class).setup().get();
            // Follows at most 8 screens so a chain that keeps opening activities still ends. It
            // stops early once no new screen opens within 15 s.
            for (int i = 0; pantalla != null && i < 8; i++) {
                System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
                pantalla = EntornoPruebas.siguientePantalla(pantalla, 15000);
            }
        } finally {
            // Stops the server even when a screen fails to build or the wait throws.
            servidor.detener();
        }
    }
}
