/*
 * Checks where the startup screen CoverActivity leads and what it loads from a ServidorBackend
 * that is started fresh for each test. With no account, the next screen is the login form
 * Principal. With a server user, a group and a device account, it is PagerInicio, which shows the
 * user's name. A loading image the server assigns is shown and sets how long the cover stays. Each
 * test builds CoverActivity, asks EntornoPruebas.siguientePantalla for the next started screen
 * within a time limit, and reads the server's registros logs to confirm which requests arrived.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import servidor.ServidorBackend;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
    private ServidorBackend servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    @Test
    public void sinCuentaLlegaAlInicioDeSesion() {
        Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();

        assertTrue(EntornoPruebas.siguientePantalla(cover, 10000) instanceof Principal);
        // Index 0 of the "peticiones" log is the first request the app sent, so this also checks
        // the order: the loading-image request comes before any other.
        assertEquals("CARGAIMAGENLOADINGPROVEEDOR", servidor.registros("peticiones").get(0).get("_TIPO"));
    }

    @Test
    public void conCuentaLlegaAPagerInicio() {
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        // The device account is added before CoverActivity is built, because the cover chooses its
        // next screen as it starts.
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), ID_ANDROID, "secreto");
        Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();

        Activity inicio = EntornoPruebas.siguientePantalla(cover, 10000);
        assertTrue(inicio instanceof PagerInicio);
        // The name sits in the NavigationView header, not in the activity layout, so it is reached
        // through getHeaderView(0).
        TextView nombre = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtNavNombre);
        // The header text is filled in asynchronously, so esperar polls until it matches instead
        // of asserting at once.
        assertTrue(EntornoPruebas.esperar(() -> nombre.getText().toString().equals("Ana Torres")));
        assertEquals(ID_ANDROID, servidor.registros("bitacora_acceso").get(0).get("_ID_ANDROID"));
    }

    @Test
    public void imagenDeCargaDelServidorConSusSegundos() {
        // The same image is assigned twice so the server answers with two rows; the final
        // assertion checks that only one screen start follows.
        servidor.asignarImagenCarga(ID_ANDROID, "promo_inicio", 3);
        servidor.asignarImagenCarga(ID_ANDROID, "promo_inicio", 3); // dos filas de datos
        long inicio = SystemClock.uptimeMillis();
        Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        NetworkImageView imagen = cover.findViewById(R.id.ntwImageCobver);

        // la app pide y muestra la imagen que el servidor nombró
        assertTrue(EntornoPruebas.esperar(() -> {
            Drawable d = imagen.getDrawable();
            // The wait ends only when a BitmapDrawable 48 px wide is set, which is the bitmap the
            // server serves for this image.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48;
        }));
        assertTrue(servidor.registros("imagenes").toString().contains("promo_inicio.png"));

        // sale con los 3 s del servidor, no antes ni con los 7 s de omisión
        Activity siguiente = EntornoPruebas.siguientePantalla(cover, 8000);
        // The elapsed time is taken from SystemClock.uptimeMillis, measured from just before the
        // cover was built.
        long transcurrido = SystemClock.uptimeMillis() - inicio;
        assertTrue(siguiente instanceof Principal);
        // The window is [3000, 7000): leaving at 3100 ms passes, while leaving at 7000 ms would
        // mean the 7 s default was used.
        assertTrue("salió a los " + transcurrido + " ms", transcurrido >= 3000 && transcurrido < 7000);
        // After the start already taken for Principal, nothing more may be queued, so the two data
        // rows did not cause a second start.
        assertNull(shadowOf(cover).getNextStartedActivity()); // una sola vez
    }
}
