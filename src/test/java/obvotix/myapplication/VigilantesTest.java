/*
 * Tests the watcher (vigilante) features: going online from the watchers list, sending GPS
 * positions to the server, and other group members receiving them through the Firebase database
 * path Vigilantes/N_<group>. It also covers shift reports between two dates, the accessories and
 * alarms screens, going offline, and PagerInicio handing location tracking to
 * LocationUpdatesService. iniciar seeds ana as group creator and watcher and luis as a member, and
 * enables the GPS provider. inicio signs in with whichever ANDROID_ID the settings hold, menu
 * opens a side-menu item, lista waits for an exact row count, and enLineaYMoverse goes online and
 * sends one position. Results are checked through PreferenceData values and the server's records.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static obvotix.myapplication.EntornoPruebas.esperar;
import static obvotix.myapplication.EntornoPruebas.siguientePantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import obvotix.myapplication.Encapsular.ListaVigilantes;
import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.ServidorBackend;
import servidor.ServidorBackend.Grupo;
import servidor.ServidorBackend.Usuario;

@RunWith(RobolectricTestRunner.class)
public class VigilantesTest {
    /**
     * Device id the tests put into Settings.Secure.ANDROID_ID to act as luis.
     */
    private static final String ID_LUIS = "b2c3d4e5f6071829";
    /**
     * Day-month-year, the format of the report date fields and of the shift row text.
     */
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private final Application app = RuntimeEnvironment.getApplication();
    private ServidorBackend servidor;
    private Usuario ana, luis;

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        ana = servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        Grupo grupo = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        luis = servidor.agregarUsuario(ID_LUIS, "Luis Gomez", "3398765432", "luis123");
        luis.grupo = grupo.clave;
        grupo.miembros.add(luis.clavePersona);
        ana.fechaNacimiento = luis.fechaNacimiento = "1990-01-01";
        ana.vigilante = true; // el administrador la nombró vigilante
        // Enables the GPS provider so the app's location requests can be served and
        // simulateLocation reaches them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** Portada -> PagerInicio con la información general cargada. */
    private Activity inicio(String contrasena) {
        // The current ANDROID_ID is read, not the constant, so the same helper signs in as luis
        // after the id is switched.
        AccountUtils.addUserAccount(app, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), contrasena);
        Activity inicio = siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        assertTrue(inicio instanceof PagerInicio);
        TextView nombre = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtNavNombre);
        // The drawer header name appears only once the general information has arrived.
        assertTrue(esperar(() -> !nombre.getText().toString().isEmpty()));
        return inicio;
    }

    /**
     * The loop first empties the queue of already started activities, so the returned screen is
     * the one the menu item opened.
     */
    private Activity menu(Activity inicio, int navId) {
        while (shadowOf(inicio).getNextStartedActivity() != null) ;
        ((NavigationView) inicio.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        return siguientePantalla(inicio, 1000);
    }

    /**
     * Waits for an exact item count; tests then build rows through getView, since laid-out
     * children are not relied on here.
     */
    private ListView lista(Activity pantalla, int id, int filas) {
        ListView lista = pantalla.findViewById(id);
        assertTrue(esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == filas));
        return lista;
    }

    /** Ana se pone en línea desde su fila, la app abre PagerInicio -> Rastreo, y Ana se mueve. */
    private Activity enLineaYMoverse() {
        // The watchers list holds one row, ana's.
        ListView vigilantes = lista(menu(inicio("secreto"), R.id.navVigilantes), R.id.ListaVigilantes, 1);
        // Builds the row directly from the adapter with no recycled view.
        View fila = vigilantes.getAdapter().getView(0, null, vigilantes);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.btnCambioEstatusLinea).getVisibility());
        fila.findViewById(R.id.btnCambioEstatusLinea).performClick();
        // Going online sends the app back to PagerInicio, with the server now marking ana as
        // monitoring.
        Activity inicio = siguientePantalla((Activity) vigilantes.getContext(), 5000);
        assertTrue(ana.monitoreo);
        // PagerInicio then opens the tracking screen by itself.
        Activity rastreo = siguientePantalla(inicio, 1000);
        // la posición se escribe con la clave que trae OBTENERINFORMACIONGENERAL
        assertTrue(esperar(() -> servidor.registros("peticiones").stream().filter(p -> p.get("_TIPO").equals("OBTENERINFORMACIONGENERAL")).count() == 2));
        // Gives the answer to that request time to be handled.
        EntornoPruebas.correr(500);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(20.6751);
        l.setLongitude(-103.3472);
        // One simulated GPS fix; the server must store exactly one bitacora_vigilante row for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        assertTrue(esperar(() -> servidor.registros("bitacora_vigilante").size() == 1));
        return rastreo;
    }

    @Test
    public void enLineaSuPosicionLlegaALaListaDeOtroVecino() {
        enLineaYMoverse();
        // The app keeps the id of the log row it opened, "1" for the first row.
        assertEquals("1", new PreferenceData(app).getValueString("PER_VIGILANTEBITACORA_ID"));
        assertEquals("20.6751", servidor.registros("bitacora_vigilante").get(0).get("LATITUD"));

        // el teléfono de Luis, otro vecino del grupo: la posición le llega de Vigilantes/N_<grupo>
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ID_LUIS);
        // Clearing the preferences file stops anything saved during ana's session from carrying
        // into luis's.
        app.getSharedPreferences("PreferenceData", Context.MODE_PRIVATE).edit().clear().commit();
        Activity rastreo = menu(inicio("luis123"), R.id.navVigilantes);
        ListView vigilantes = lista(rastreo, R.id.ListaVigilantes, 1);
        // Waits for the latitude to arrive in the adapter item, which only happens through the
        // database listener.
        assertTrue(esperar(() -> "20.6751".equals(((ListaVigilantes) vigilantes.getAdapter().getItem(0)).getLatitud())));
        View fila = vigilantes.getAdapter().getView(0, null, vigilantes);
        assertEquals("Ana Torres", ((TextView) fila.findViewById(R.id.txtNombreVigilante)).getText().toString());
        // Online and offline buttons are hidden on someone else's row.
        assertEquals(View.GONE, fila.findViewById(R.id.btnCambioEstatusLinea).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.btnCambioEstatusFueraLinea).getVisibility());
        // Luis no es administrador ni vigilante: sin reporte
        assertEquals(View.GONE, rastreo.findViewById(R.id.btnCrearReporteVigilantes).getVisibility());
    }

    /** En la pestaña de vigilantes: el reporte del vigilante de la fila 1 entre ayer y hoy. */
    private Dialog reportar(Activity pantalla) {
        // Switches to the watchers tab; the report button becomes visible later, so the test waits
        // for it.
        pantalla.findViewById(R.id.TxtVigilantes).performClick();
        View boton = pantalla.findViewById(R.id.btnCrearReporteVigilantes);
        assertTrue(esperar(() -> boton.getVisibility() == View.VISIBLE));
        boton.performClick();
        // The spinner's second entry is chosen, and the dates run from yesterday to today in DIA
        // format.
        Dialog reporte = ShadowDialog.getLatestDialog();
        ((Spinner) reporte.findViewById(R.id.spNombreVigilante)).setSelection(1);
        ((EditText) reporte.findViewById(R.id.txtFechaInicio)).setText(LocalDate.now().minusDays(1).format(DIA));
        ((EditText) reporte.findViewById(R.id.txtFechaFin)).setText(LocalDate.now().format(DIA));
        // Lets the spinner selection and date text be handled before the report is accepted.
        EntornoPruebas.correr(300);
        reporte.findViewById(R.id.btnAceptar).performClick();
        return reporte;
    }

    /**
     * Waits until the report table shows exactly filas shifts.
     */
    private static RecyclerView turnos(Dialog reporte, int filas) {
        RecyclerView turnos = reporte.findViewById(R.id.tblReporteChecadas);
        assertTrue(esperar(() -> turnos.getAdapter() != null && turnos.getAdapter().getItemCount() == filas));
        return turnos;
    }

    @Test
    public void reporteEntreDosFechasConElTurnoYSuBitacora() {
        // The trailing space must survive into the report header as stored.
        ana.nombre = "Ana Torres "; // el nombre guardado con un espacio al final
        Activity rastreo = enLineaYMoverse();
        Dialog reporte = reportar(rastreo);

        RecyclerView turnos = turnos(reporte, 1);
        // The header is the name exactly as stored, a newline, then the number of report days
        // available.
        assertEquals("Ana Torres \nDias disponibles de reportes: 30", ((TextView) reporte.findViewById(R.id.lblVigilanteConsulta)).getText().toString());
        // The view holder is created and bound by hand, so row 0 is checked without layout.
        RecyclerView.ViewHolder fila = turnos.getAdapter().createViewHolder(turnos, 0);
        turnos.getAdapter().bindViewHolder(fila, 0);
        assertTrue(((TextView) fila.itemView.findViewById(R.id.LblDatosInicio)).getText().toString().contains(LocalDate.now().format(DIA)));
        // The detail icon opens Visor_BitacoraVigilante, which must list the one position sent
        // earlier.
        fila.itemView.findViewById(R.id.imgVerReporteDetalle).performClick();

        Activity bitacora = siguientePantalla(rastreo, 500);
        assertTrue(bitacora instanceof Visor_BitacoraVigilante);
        RecyclerView lineas = bitacora.findViewById(R.id.rViewBitacoraVigilante);
        assertTrue(esperar(() -> lineas.getAdapter() != null && lineas.getAdapter().getItemCount() == 1));
    }

    /** El mismo reporte desde el menú lateral "Vigilantes" (GestionVigilantes). */
    @Test
    public void reporteDesdeGestionVigilantesConElNombreConEspacio() {
        // A leading space this time, to check that the report still finds the watcher by name.
        ana.nombre = " Ana Torres";
        enLineaYMoverse();
        // Opens ContenedorFragmentActivity directly with NAV_ID, the same screen the menu item
        // opens.
        Activity gestion = EntornoPruebas.lanzar(new Intent(app, ContenedorFragmentActivity.class).putExtra("NAV_ID", R.id.navVigilantes));
        turnos(reportar(gestion), 1);
    }

    @Test
    public void accesoriosYAlarmasDelGrupoConLaCompraDelBotonFlic() {
        Activity rastreo = menu(inicio("secreto"), R.id.navEmergencias);
        // The server answers with one accessory for this group.
        ListView accesorios = lista(rastreo, R.id.ListaAccesorios, 1);
        assertEquals("Cámara de la entrada", ((TextView) accesorios.getAdapter().getView(0, null, accesorios).findViewById(R.id.TxtNombreAccesorio)).getText().toString());
        ListView alarmas = lista(rastreo, R.id.ListaAlarmas, 2);
        // The first alarm is shown as active and the second as not.
        assertEquals("ACTIVA", ((TextView) alarmas.getAdapter().getView(0, null, alarmas).findViewById(R.id.labEstatusAlarma)).getText().toString());
        assertEquals("NO ACTIVA", ((TextView) alarmas.getAdapter().getView(1, null, alarmas).findViewById(R.id.labEstatusAlarma)).getText().toString());
        assertEquals(View.VISIBLE, rastreo.findViewById(R.id.webVisorSonoff).getVisibility());
        // The web viewer loads the server's sonoff page keyed by ana's clavePersona.
        assertEquals(servidor.getUrl() + "paginas/sonoff.html?clave=" + ana.clavePersona, shadowOf((WebView) rastreo.findViewById(R.id.webVisorSonoff)).getLastLoadedUrl());

        // "entendido" oculta la descripción para siempre
        rastreo.findViewById(R.id.labTextoDescLisFlicEntendido).performClick();
        assertEquals(View.GONE, rastreo.findViewById(R.id.linMensajeBotonFlic).getVisibility());
        // The "SI" value in preferences is what keeps the description hidden on later visits.
        assertEquals("SI", new PreferenceData(app).getValueString("_MOSTRARDESCRIPCIONACCESORIOS"));

        View flic = rastreo.findViewById(R.id.btnAdquirirFlic);
        assertEquals(View.VISIBLE, flic.getVisibility());
        flic.performClick();
        Activity pago = siguientePantalla(rastreo, 3000);
        assertTrue(pago instanceof WebViewPago);
        // The purchase button opens WebViewPago with a URL that names the Flic item.
        assertTrue(pago.getIntent().getStringExtra("URL").contains("INTERNAURL=FLIC"));
    }

    @Test
    public void unAccesorioSinUbicacionNoDetieneLosDemasNiLasAlarmas() {
        servidor.grupo(ana.grupo).nombre = "Calle Pino"; // su primer accesorio no tiene ubicación
        Activity rastreo = menu(inicio("secreto"), R.id.navEmergencias);
        // Both accessories are still listed, and the alarms list fills too, so one accessory
        // without a location stops neither.
        lista(rastreo, R.id.ListaAccesorios, 2);
        lista(rastreo, R.id.ListaAlarmas, 1);
    }

    @Test
    public void alCerrarRastreoDejaDeSeguirAlVigilante() {
        inicio("secreto");
        // Built through a controller so the test can pause, stop and destroy it while keeping a
        // reference to its list.
        ActivityController<ContenedorFragmentActivity> rastreo = Robolectric.buildActivity(ContenedorFragmentActivity.class,
                new Intent(app, ContenedorFragmentActivity.class).putExtra("NAV_ID", R.id.navEmergencias)).setup();
        ListView vigilantes = lista(rastreo.get(), R.id.ListaVigilantes, 1);
        rastreo.pause().stop().destroy();

        // Writes a position to the same path the screen listened to while it was open.
        FirebaseDatabase.getInstance().getReference("Vigilantes/N_" + new PreferenceData(app).getValueString("_GRUPO_CHAT")).child(ana.clavePersona)
                .setValue(Map.of("clave_vigilante", ana.clavePersona, "latitud", "20.6751", "longitud", "-103.3472"));
        EntornoPruebas.correr(300);
        // The item keeps "no" as its latitude, so the destroyed screen received no update.
        assertEquals("no", ((ListaVigilantes) vigilantes.getAdapter().getItem(0)).getLatitud());
    }

    /** GestionVigilantes ya manda sus llamadas de accesorios, y su botón Flic sigue la bandera del Flic. */
    @Test
    public void gestionVigilantesCargaAccesoriosYOcultaElFlicAQuienYaLoTiene() {
        servidor.marcarPagado(ID_ANDROID); // con licencia el botón Flic viene incluido; la sirena se sigue ofreciendo
        Activity rastreo = menu(inicio("secreto"), R.id.navVigilantes);
        // With the licence, one item is still offered in the alarm buttons list while the
        // accessories tab hides the Flic purchase button.
        lista(rastreo, R.id.ListaAccesoriosBotonosAlarmas, 1);
        rastreo.findViewById(R.id.TxtAccesorios).performClick();
        lista(rastreo, R.id.ListaAccesorios, 1);
        assertEquals(View.GONE, rastreo.findViewById(R.id.btnAdquirirFlic).getVisibility());
    }

    @Test
    public void fueraDeLineaCierraElTurno() {
        Activity rastreo = enLineaYMoverse();
        rastreo.findViewById(R.id.TxtVigilantes).performClick();
        ListView vigilantes = lista(rastreo, R.id.ListaVigilantes, 1);
        View fila = vigilantes.getAdapter().getView(0, null, vigilantes);
        // The offline button asks for confirmation through an alert dialog, which is accepted
        // next.
        fila.findViewById(R.id.btnCambioEstatusFueraLinea).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the shift sets the stored log id back to "0".
        assertTrue(esperar(() -> new PreferenceData(app).getValueString("PER_VIGILANTEBITACORA_ID").equals("0")));
        assertFalse(ana.monitoreo);
        // The server no longer marks ana as monitoring, and the app clears its watcher preference.
        assertEquals("", new PreferenceData(app).getValueString("_SOYVIGILANTE"));
    }

    /** PagerInicio deja a LocationUpdatesService siguiendo al vigilante en línea al salir, y lo detiene al volver. */
    @Test
    public void alSalirDeInicioElServicioSigueAlVigilanteYAlVolverSeDetiene() {
        // Marks ana as already online so PagerInicio treats this device as an active watcher.
        ana.monitoreo = true;
        LocationUpdatesService servicio = Robolectric.setupService(LocationUpdatesService.class);
        // Makes bindService hand back this service's binder, since no real service is started
        // under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class), servicio.onBind(new Intent()));
        new PreferenceData(app).setValuesString("SERVERACTIVO", servidor.getUrl()); // lo que deja la portada
        ActivityController<PagerInicio> inicio = Robolectric.buildActivity(PagerInicio.class).setup();
        // PagerInicio stores "SI" once it sees that the watcher is online.
        assertTrue(esperar(() -> new PreferenceData(app).getValueString("_SOYVIGILANTEACTIVO").equals("SI")));

        // Leaving PagerInicio must make the service request location updates.
        inicio.pause().stop();
        assertTrue(esperar(() -> UtilsGPS.requestingLocationUpdates(app)));
        // Coming back must stop those updates again.
        inicio.restart();
        assertTrue(esperar(() -> !UtilsGPS.requestingLocationUpdates(app)));
    }
}
