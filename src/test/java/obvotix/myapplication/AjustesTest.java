/*
 * Robolectric tests of the options-menu and side-menu screens: alert preferences, parental key,
 * account and payment information, help topics, birth date, and the web pages for fees, store and
 * notifications. Each test starts a fresh ServidorBackend with Ana registered under the device's
 * ID_ANDROID, in her own group and with a birth date. abrirApp runs the real startup until the
 * drawer header shows the user's name. inicio also empties the queue of started intents, so that
 * menu and menuLateral can read the activity the click opened as the next one. WebView pages are
 * checked through cargo, which waits for the view's last loaded URL.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static obvotix.myapplication.EntornoPruebas.esperar;
import static obvotix.myapplication.EntornoPruebas.lanzar;
import static obvotix.myapplication.EntornoPruebas.siguientePantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.ServidorBackend;
import servidor.ServidorBackend.Usuario;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
    private ServidorBackend servidor;
    /**
     * Kept so tests can change Ana's server record directly, as the birth-date test does before
     * startup.
     */
    private Usuario ana;

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        ana = servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        // With a birth date present, startup is expected not to send the user to Mi información;
        // guardarLaFechaDeNacimiento... clears it to follow that path.
        ana.fechaNacimiento = "1990/01/01";
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), ID_ANDROID, "secreto");
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** Portada -> PagerInicio con la información general ya cargada. */
    private static Activity abrirApp() {
        Activity inicio = siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        assertTrue(inicio instanceof PagerInicio);
        TextView nombre = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtNavNombre);
        // A non-empty name in the drawer header marks that the user's general information has
        // arrived from the server.
        assertTrue(esperar(() -> !nombre.getText().toString().isEmpty()));
        return inicio;
    }

    private static Activity inicio() {
        Activity inicio = abrirApp();
        while (shadowOf(inicio).getNextStartedActivity() != null) ;
        return inicio;
    }

    private static Activity menu(Activity inicio, int opcion) {
        // Opens an options-menu item on the home screen and waits up to 1000 for the screen it
        // starts.
        shadowOf(inicio).clickMenuItem(opcion);
        return siguientePantalla(inicio, 1000);
    }

    private static Activity menuLateral(Activity inicio, int opcion) {
        ((NavigationView) inicio.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(opcion, 0);
        return siguientePantalla(inicio, 1000);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean cargo(WebView web, String url) {
        // True when the WebView's last loaded URL becomes exactly url within esperar's wait.
        return esperar(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void apagarLasAlertasLoGuardaElServidorYSigueAsiAlVolver() {
        Activity conf = menu(inicio(), R.id.action_configuracion);
        assertTrue(conf instanceof ConfigracionActivity);
        // The help text comes from loading, so it is awaited before the radio buttons are checked.
        assertTrue(esperar(() -> texto(conf, R.id.TxtInformacionAyuda).startsWith("Aquí decides si recibes las alertas")));
        assertTrue(((RadioButton) conf.findViewById(R.id.rdbSIAlertas)).isChecked());

        conf.findViewById(R.id.rdbNOAlertas).performClick();
        // Choosing NO is sent straight to the server, which clears recibirAlertas for this user.
        assertTrue(esperar(() -> !servidor.usuario(ID_ANDROID).recibirAlertas));

        // la app se vuelve a abrir: lo que el servidor guardó decide el botón marcado
        PreferenceData pref = new PreferenceData(conf);
        // Sets the local preference to the opposite of the server's value; the next startup must
        // overwrite it with the server's false.
        pref.setValuesBoolean("_RECIBIR_ALERTAS", true);
        Activity inicio = inicio();
        assertTrue(esperar(() -> !pref.getValueBoolean("_RECIBIR_ALERTAS")));
        Activity otra = menu(inicio, R.id.action_configuracion);
        assertTrue(((RadioButton) otra.findViewById(R.id.rdbNOAlertas)).isChecked());
    }

    @Test
    public void laClaveParentalEsLaEscritaYLaAlertaGpsSePuedeDetener() {
        Activity inicio = inicio();
        PreferenceData pref = new PreferenceData(inicio);
        // With _ALERTAGPS set, the settings screen shows the button that stops the movement alert.
        pref.setValuesBoolean("_ALERTAGPS", true);
        Activity conf = menu(inicio, R.id.action_configuracion);

        ((EditText) conf.findViewById(R.id.txtNumeroParental)).setText("4321");
        conf.findViewById(R.id.rdbSIParental).performClick();
        // The key typed is stored in _CLAVEPARENTAL when SI is chosen.
        assertEquals("4321", pref.getValueString("_CLAVEPARENTAL"));

        View detener = conf.findViewById(R.id.btnDetenerAlertaMovimiento);
        assertEquals(View.VISIBLE, detener.getVisibility());
        detener.performClick();
        assertFalse(pref.getValueBoolean("_ALERTAGPS"));
        // Stopping clears the flag and hides the button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, detener.getVisibility());
    }

    @Test
    public void laInformacionMuestraLoDelServidorYSinPagoNoEsPro() {
        Activity inicio = inicio();
        Activity info = menu(inicio, R.id.action_informacionpago);
        assertTrue(info instanceof AcercaDeActivity);
        assertTrue(esperar(() -> texto(info, R.id.txtInfoPagoUsuario).equals("Ana Torres")));
        // A user without payment shows PATROCINADA, 10 remaining alerts and three contacts, with
        // the buy and register-rewards buttons shown and my-rewards hidden.
        assertEquals("PATROCINADA", texto(info, R.id.txtInfoVersion));
        assertEquals("10", texto(info, R.id.txtInfoPagoAlertasRestantes));
        assertEquals(3, ((ListView) info.findViewById(R.id.ListaContacto)).getAdapter().getCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnInfoPagoAdquirirLicencia).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnRegistrarRecompensa).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnMisRecompensas).getVisibility());

        // el registro de recompensas abre su página con los datos del usuario
        info.findViewById(R.id.btnRegistrarRecompensa).performClick();
        Activity recompensas = siguientePantalla(info, 500);
        assertTrue(recompensas instanceof WebViewPago);
        // The rewards page URL is the server URL plus the rewards page with INTERNAURL=REGISTRAR.
        assertTrue(cargo(recompensas.findViewById(R.id.VisorWebPago), servidor.getUrl() + "paginas/recompensas.html?INTERNAURL=REGISTRAR"));

        // After the server marks the user paid, reopening the screen shows PRO and hides the buy
        // button.
        servidor.marcarPagado(ID_ANDROID);
        Activity pagado = menu(inicio, R.id.action_informacionpago);
        assertTrue(esperar(() -> texto(pagado, R.id.txtInfoVersion).equals("PRO")));
        assertEquals(View.GONE, pagado.findViewById(R.id.btnInfoPagoAdquirirLicencia).getVisibility());
    }

    @Test
    public void comprarLaLicenciaAbreElPagoConLosDatosDelUsuario() throws Exception {
        Activity info = menu(inicio(), R.id.action_informacionpago);
        assertTrue(esperar(() -> texto(info, R.id.txtInfoPagoUsuario).equals("Ana Torres")));
        info.findViewById(R.id.btnInfoPagoAdquirirLicencia).performClick();
        // Up to 3000 is allowed for the payment screen to open.
        Activity pago = siguientePantalla(info, 3000);

        assertTrue(pago instanceof WebViewPago);
        Intent i = pago.getIntent();
        assertEquals("Ana Torres", i.getStringExtra("Nombre"));
        assertEquals("3312345678", i.getStringExtra("Telefono"));
        // The user's name, phone and country travel as extras to the payment page.
        assertEquals("Mexico", i.getStringExtra("Pais"));
        String url = servidor.getUrl() + "paginas/pago.html?INTERNAURL=LICENCIA";
        assertEquals(url, i.getStringExtra("URL"));
        assertTrue(cargo(pago.findViewById(R.id.VisorWebPago), url));
        // Fetches the same URL outside the app to check the server serves a page defining
        // CargaValores.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function CargaValores"));
        }
        // Only opening the payment page must not mark the user as paid.
        assertFalse(servidor.usuario(ID_ANDROID).pagado);
    }

    @Test
    public void laAyudaListaLosTemas() {
        Activity ayuda = menu(inicio(), R.id.action_ayuda);
        assertTrue(ayuda instanceof Ayuda);
        ListView lista = ayuda.findViewById(R.id.lisAyuda);
        // Waits for the 3 topics and for at least one row to be laid out before reading the first
        // title.
        assertTrue(esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3 && lista.getChildCount() > 0));
        assertEquals("¿Cómo envío una alerta?", ((TextView) lista.getChildAt(0).findViewById(R.id.ayudaTitulo)).getText().toString());
    }

    @Test
    public void guardarLaFechaDeNacimientoDejaDeLlevarAMiInformacion() {
        ana.fechaNacimiento = "";
        Activity inicio = abrirApp();
        // With no birth date, startup goes on to ContenedorFragmentActivity showing the user's
        // data.
        Activity mia = siguientePantalla(inicio, 5000);
        assertTrue(mia instanceof ContenedorFragmentActivity);
        assertTrue(esperar(() -> texto(mia, R.id.labNombreMiInformacion).equals("Ana Torres")));
        assertEquals("3312345678", texto(mia, R.id.labTelefonoMiInformacion));

        EditText fecha = mia.findViewById(R.id.txtFechaNacimiento);
        // A date in the future is refused with a toast and is not stored.
        fecha.setText("2999/01/01");
        mia.findViewById(R.id.btnGuardarFechaNacimiento).performClick();
        assertTrue(esperar(() -> "La fecha de nacimiento no puede ser posterior a hoy.".equals(ShadowToast.getTextOfLatestToast())));
        fecha.setText("1985/03/09");
        mia.findViewById(R.id.btnGuardarFechaNacimiento).performClick();
        assertTrue(esperar(() -> "Tu fecha de nacimiento se guardó correctamente.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1985/03/09", servidor.usuario(ID_ANDROID).fechaNacimiento);

        Activity otraVez = abrirApp();
        // Waits for three TRAERINFORMACIONUSUARIO requests in total, so the second startup has
        // loaded the user's information.
        assertTrue(esperar(() -> servidor.registros("peticiones").stream().filter(p -> "TRAERINFORMACIONUSUARIO".equals(p.get("_TIPO"))).count() == 3));
        EntornoPruebas.correr(1000);
        // Then no started intent may target ContenedorFragmentActivity, since the birth date is
        // now set.
        for (Intent i; (i = shadowOf(otraVez).getNextStartedActivity()) != null; )
            assertFalse(i.toString(), ContenedorFragmentActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void paginasDelMenuLateralDeLaTiendaYDeLasNotificaciones() {
        Activity inicio = inicio();
        Activity cuotas = menuLateral(inicio, R.id.navPagoCuotas);
        assertTrue(cuotas instanceof ContenedorFragmentActivity);
        // The fees page is loaded with the user's clavePersona as the clave parameter.
        assertTrue(cargo(cuotas.findViewById(R.id.VisorWebPagoCuotas), servidor.getUrl() + "modulos/cuotas?clave=" + ana.clavePersona));

        ((TabLayout) inicio.findViewById(R.id.sliding_tabs)).getTabAt(4).select();
        assertTrue(esperar(() -> {
            for (Fragment f : ((FragmentActivity) inicio).getSupportFragmentManager().getFragments())
                if (f instanceof Fragment_TiendaLinea && f.getView() != null)
                    return (servidor.getUrl() + "paginas/pago.html?INTERNAURL=TIENDA").equals(shadowOf((WebView) f.getView().findViewById(R.id.wvTiendaLinea)).getLastLoadedUrl());
            return false;
        }));

        // al tocar una notificación con dirección, PagerInicio abre su visor
        String aviso = servidor.getUrl() + "paginas/campania.html";
        // Starts the home screen as a notification tap would, with a generic URL, a personalized
        // URL and an option id.
        Activity conAviso = Robolectric.buildActivity(PagerInicio.class, new Intent(inicio, PagerInicio.class)
                .putExtra("URL", aviso).putExtra("URL_PERSONALIZADA", aviso + "?opcion=7").putExtra("ID_OPCION", "7")).setup().get();
        Activity fcm = null, personalizada = null;
        // Launches each started visor; an intent without a component counts as an empty class
        // name.
        for (Intent i; (i = shadowOf(conAviso).getNextStartedActivity()) != null; ) {
            String clase = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (clase.equals(VisorWeb_NotificacionFCM.class.getName())) fcm = lanzar(i);
            if (clase.equals(VisorNotificacionWeb.class.getName())) personalizada = lanzar(i);
        }
        assertTrue(cargo(fcm.findViewById(R.id.VisorWebNotificacionFCM), aviso));
        // Both visors use the same WebView id, but each must load its own URL.
        assertTrue(cargo(personalizada.findViewById(R.id.VisorWebNotificacionFCM), aviso + "?opcion=7"));
    }
}
