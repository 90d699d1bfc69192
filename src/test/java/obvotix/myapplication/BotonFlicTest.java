/*
 * Tests pairing a Flic2 button in BotonAlertasActivity and what its clicks do, against the alert
 * part of ServidorBackend. emparejarConClic adds a test button to Flic2Manager, picks it from the
 * list, chooses the click action in the configuration screen and saves. Saving returns to
 * BotonAlertasActivity and stores the actions in SharedPreferences. clicPrueba, desconectarPrueba
 * and conectarPrueba then drive the button: a paid user's panic click records an alert, a free
 * user gets a PRO toast, and a disconnect starts ConexionBotonFlic until reconnecting stops it.
 * Setup registers the user, a group and the device account, and each test opens the home screen
 * first through AlertasTest.abrirInicio.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static obvotix.myapplication.EntornoPruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;
import obvotix.myapplication.ServicioBackground.ConexionBotonFlic;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import servidor.ServidorBackend;

@RunWith(RobolectricTestRunner.class)
public class BotonFlicTest {
    /**
     * Fixed address of the test button; the same string must come back as the btnId extra and in
     * the saved actions.
     */
    private static final String BOTON = "80:e4:da:70:1a:2b";
    private ServidorBackend servidor;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        AccountUtils.addUserAccount(app, ID_ANDROID, "secreto");
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** Busca y empareja el botón, lo abre y le asigna la acción del clic; vuelve a la lista. */
    private Flic2Button emparejarConClic(Activity botones, String accion) {
        botones.findViewById(R.id.btnBuscarBotonFlic).performClick();
        // The test button is registered right after the search click, and the list is then polled
        // until it holds exactly one entry.
        Flic2Button boton = Flic2Manager.getInstance().agregarBotonPrueba(BOTON);
        ListView lista = botones.findViewById(R.id.lisBotonesFlic);
        assertTrue(esperar(() -> lista.getAdapter().getCount() == 1));
        lista.performItemClick(null, 0, 0);

        // The item click starts the configuration screen through the application, so the intent is
        // taken from shadowOf(app).
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BOTON, intent.getStringExtra("btnId"));
        Activity acciones = EntornoPruebas.lanzar(intent);
        Spinner clic = acciones.findViewById(R.id.spEventoClic);
        // Selects the spinner entry whose label equals accion; if no label matches, the selection
        // stays unchanged. The 300 ms run lets the selection take effect before saving.
        for (int i = 0; i < clic.getCount(); i++) if (clic.getItemAtPosition(i).equals(accion)) clic.setSelection(i);
        EntornoPruebas.correr(300);
        acciones.findViewById(R.id.btnGuardarConfiguracion).performClick();
        assertEquals(BotonAlertasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return boton;
    }

    private String accionesGuardadas() {
        // Reads the saved actions as one string under the key AccionesBotonAlertas; it is empty
        // when nothing has been saved.
        return app.getSharedPreferences("AccionesBotonAlertas", Context.MODE_PRIVATE).getString("AccionesBotonAlertas", "");
    }

    /**
     * Pops started or stopped service intents, discarding the rest, until one targets
     * ConexionBotonFlic; returns null once the queue is empty.
     */
    private Intent siguienteServicio(boolean iniciado) {
        for (Intent i; (i = iniciado ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; )
            if (i.getComponent().getClassName().equals(ConexionBotonFlic.class.getName())) return i;
        return null;
    }

    @Test
    public void emparejarDesdeAccesoriosAsignarPanicoYEnviarla() {
        // Marking the user as paid is what lets the panic click go through; the free-user test
        // expects a PRO toast instead.
        servidor.marcarPagado(ID_ANDROID);
        // accesorios: menú lateral Emergencias (Monitoreo), fila BOTONALERTAS
        ((NavigationView) AlertasTest.abrirInicio().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navEmergencias, 0);
        Activity rastreo = EntornoPruebas.lanzar(shadowOf(app).getNextStartedActivity());
        ListView accesorios = rastreo.findViewById(R.id.ListaAccesoriosBotonosAlarmas);
        assertTrue(esperar(() -> accesorios.getAdapter() != null && accesorios.getAdapter().getCount() == 1));
        accesorios.performItemClick(null, 0, 0);
        Activity botones = EntornoPruebas.lanzar(shadowOf(app).getNextStartedActivity());
        assertTrue(botones instanceof BotonAlertasActivity);

        Flic2Button boton = emparejarConClic(botones, "Pánico");
        // The saved JSON holds the button address and the code PANICO, not the spinner label
        // "Pánico".
        assertTrue(accionesGuardadas().contains("\"direccionboton\":\"" + BOTON + "\""));
        assertTrue(accionesGuardadas().contains("\"accionclic\":\"PANICO\""));

        boton.clicPrueba();
        assertTrue(esperar(() -> "Alerta enviada exitosamente".equals(ShadowToast.getTextOfLatestToast())));
        // The first recorded alert has tipo 1 and comes from this device.
        assertEquals(1, servidor.alertas().alertas().get(0).tipo);
        assertEquals(ID_ANDROID, servidor.alertas().alertas().get(0).idAndroid);
    }

    @Test
    public void clicDeUsuarioGratuitoConBotonPideLaVersionPro() {
        // The button is enabled on the server, but the user is not marked as paid, so the click
        // only shows the PRO toast and no alert is stored.
        servidor.alertas().habilitarBotonFlic(ID_ANDROID);
        AlertasTest.abrirInicio();
        Flic2Button boton = emparejarConClic(Robolectric.buildActivity(BotonAlertasActivity.class).setup().get(), "Pánico");

        boton.clicPrueba();
        assertTrue(esperar(() -> "Disponible en versión PRO\n(Versión de pago)".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(servidor.alertas().alertas().isEmpty());
    }

    @Test
    public void desconectadoCorreConexionBotonFlicYSinBotonHabilitadoNoEnvia() {
        AlertasTest.abrirInicio();
        Flic2Button boton = emparejarConClic(Robolectric.buildActivity(BotonAlertasActivity.class).setup().get(), "Emergencia médica");

        boton.desconectarPrueba();
        // Disconnecting must start ConexionBotonFlic, and reconnecting must stop it.
        assertTrue(esperar(() -> siguienteServicio(true) != null));
        boton.clicPrueba();
        EntornoPruebas.correr(500);
        boton.conectarPrueba();
        assertTrue(esperar(() -> siguienteServicio(false) != null));
        // el clic durante la desconexión no hizo nada; ahora el servidor no tiene el botón habilitado
        assertFalse(servidor.registros("peticiones").toString().contains("CARGABOTONESACTIVOSALERTA"));
        // After reconnecting, the click gets through, and the button is not enabled on the server,
        // so the disabled toast appears; still no CARGABOTONESACTIVOSALERTA request is logged.
        boton.clicPrueba();
        assertTrue(esperar(() -> "Tu botón está deshabilitado.\nFavor de contactar a soporte técnico.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(servidor.registros("peticiones").toString().contains("CARGABOTONESACTIVOSALERTA"));
    }
}
