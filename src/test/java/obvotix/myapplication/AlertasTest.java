/*
 * Robolectric tests of the alert buttons, alert history, maps, Amber alerts and alert detail
 * screens against a fresh ServidorBackend. The setup puts Ana on the device and Beto in the same
 * group, and gives the shadow LocationManager an enabled GPS provider at 20.6736, -103.344, the
 * values later checked in stored alerts. abrirInicio runs the real startup, and enviarAlerta
 * presses a button and returns the newest server alert. abrirHistorial changes the device's
 * ANDROID_ID before opening the history, so the same test can view alerts as another user. Google
 * services are absent here, so some tests call MapsActivity.ObtenerUbicacionAlerta themselves.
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
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.Alertas;
import servidor.ServidorBackend;

@RunWith(RobolectricTestRunner.class)
public class AlertasTest {
    /**
     * Beto's server id, package-visible so other tests in the package can reuse it.
     */
    static final String ID_BETO = "b0b1b2b3b4b5b6b7";
    private ServidorBackend servidor;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        ServidorBackend.Grupo g = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        ServidorBackend.Usuario beto = servidor.agregarUsuario(ID_BETO, "Beto Ruiz", "3398765432", "clave");
        beto.grupo = g.clave;
        // Beto joins Ana's group on both the user and the group side, so he can see her alerts.
        g.miembros.add(beto.clavePersona);
        AccountUtils.addUserAccount(app, ID_ANDROID, "secreto");
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Enables the GPS provider and supplies a current fix, so pressing an alert button has a
        // position to send.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(20.6736);
        l.setLongitude(-103.344);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** El arranque hasta el inicio (PagerInicio, pestaña 1 de alertas), con el pago y el botón Flic ya leídos. */
    static PagerInicio abrirInicio() {
        Application app = RuntimeEnvironment.getApplication();
        // The cast fails at once if startup ends anywhere other than PagerInicio.
        PagerInicio inicio = (PagerInicio) EntornoPruebas.siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        // Waits both for the panic button and for the HabilitadoBotonFlic preference to be
        // written, so the payment and Flic state are known before a click.
        assertTrue(esperar(() -> inicio.findViewById(R.id.btnPanico) != null
                && app.getSharedPreferences("HabilitadoBotonFlic", Context.MODE_PRIVATE).contains("HabilitadoBotonFlic")));
        return inicio;
    }

    private Alertas.Alerta enviarAlerta(int boton) {
        abrirInicio().findViewById(boton).performClick();
        assertTrue(esperar(() -> "Alerta enviada exitosamente".equals(ShadowToast.getTextOfLatestToast())));
        // The newest alert is the last in the server's list.
        List<Alertas.Alerta> alertas = servidor.alertas().alertas();
        return alertas.get(alertas.size() - 1);
    }

    private RecyclerView abrirHistorial(String idAndroid) {
        // The history then loads as the user registered under idAndroid; tests use this to view as
        // Beto or as a user from another group.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, idAndroid);
        // NAV_ID selects the alerts history inside the container activity.
        Activity historial = EntornoPruebas.lanzar(new Intent(app, ContenedorFragmentActivity.class).putExtra("NAV_ID", R.id.navAlertas));
        RecyclerView lista = historial.findViewById(R.id.rViewAlertas);
        assertTrue(esperar(() -> lista.getAdapter() != null));
        // Measuring and laying out the list makes it create child rows, which getChildAt(0) needs.
        medir(lista);
        return lista;
    }

    private static void medir(View v) {
        // Forces an exact 1080 x 1920 size so the layout gives every row a fixed area.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first search returning the first EditText, used to reach the reply dialog's input
     * without a view id.
     */
    private static View buscarEditText(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View e = buscarEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void alertaDeUsuarioGratuitoPideLaVersionPro() {
        abrirInicio().findViewById(R.id.btnPanico).performClick();

        // A user without payment gets the PRO toast; no alert is stored and no CREANDOALERTANEW
        // request is logged.
        assertTrue(esperar(() -> "Disponible en versión PRO\n(Versión de pago)".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(servidor.alertas().alertas().isEmpty());
        assertFalse(servidor.registros("peticiones").toString().contains("CREANDOALERTANEW"));
    }

    @Test
    public void sinConexionLaAlertaAvisaQueNoSalio() {
        PagerInicio inicio = abrirInicio();
        // Waits until the server reports enReposo(300), so startup requests are done before the
        // server stops.
        assertTrue(esperar(() -> servidor.enReposo(300)));
        // With the server stopped, the alert request fails and the connection toast is expected.
        servidor.detener();
        inicio.findViewById(R.id.btnPanico).performClick();
        assertTrue(esperar(() -> "Favor de revisar tu conexión a Internet".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void alertaDePagoSeGuardaYLaVenUltimaAlertaYElHistorialDeOtroVecino() {
        servidor.marcarPagado(ID_ANDROID);
        PagerInicio inicio = abrirInicio();
        inicio.findViewById(R.id.btnPanico).performClick();
        assertTrue(esperar(() -> "Alerta enviada exitosamente".equals(ShadowToast.getTextOfLatestToast())));

        Alertas.Alerta a = servidor.alertas().alertas().get(0);
        // The panic button stores type 1, with the simulated latitude as the string "20.6736" and
        // Ana's group key.
        assertEquals(1, a.tipo);
        assertEquals("20.6736", a.latitud);
        assertEquals(servidor.usuario(ID_ANDROID).grupo, a.claveGrupo);
        // pestaña 2: la última alerta del grupo, recargada al elegirla
        ((ViewPager) inicio.findViewById(R.id.viewpager)).setCurrentItem(2);
        TextView ultima = inicio.findViewById(R.id.txtUltimaAlerta);
        assertTrue(esperar(() -> ultima.getText().toString().contains("Ubicación: 20.6736, -103.344")));
        assertTrue(ultima.getText().toString().contains("Hora: " + a.hora));

        // Beto, del mismo grupo, la ve en su historial y apaga la sirena
        View fila = abrirHistorial(ID_BETO).getChildAt(0);
        assertEquals("PÁNICO", ((TextView) fila.findViewById(R.id.txtTituloAlerta)).getText().toString());
        assertEquals("ANA TORRES", ((TextView) fila.findViewById(R.id.txtUsuarioAlerta)).getText().toString());
        // Beto turns the siren off from his row; the server alert records sirenaEncendida as
        // false.
        fila.findViewById(R.id.btnApagarSirena).performClick();
        assertTrue(esperar(() -> "Sirena apagada".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(servidor.alertas().alertas().get(0).sirenaEncendida);
    }

    @Test
    public void elMapaPideAlServidorElPuntoDeLaAlerta() {
        servidor.marcarPagado(ID_ANDROID);
        Alertas.Alerta a = enviarAlerta(R.id.btnGpsMovimiento);
        // Sending a movement alert stores its key in the _CLAVE preference.
        assertEquals(a.clave, new PreferenceData(app).getValueString("_CLAVE"));

        View fila = abrirHistorial(ID_ANDROID).getChildAt(0);
        fila.findViewById(R.id.btnUbicacionAlerta).performClick();
        // The row starts the map from the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(a.clave, intent.getStringExtra("ClaveAlerta"));
        ActivityController<MapsActivity> pantalla = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        MapsActivity mapa = pantalla.get();
        // el recorrido se pide al abrir; el punto inicial, al conectar la ubicación (onConnected)
        assertTrue(esperar(() -> servidor.registros("peticiones").toString().contains("_TIPO=OBTENERALERTAINICIALRASTREO")));
        mapa.ObtenerUbicacionAlerta(a.clave);
        assertTrue(esperar(() -> mapa.AlertaUbicacion != null));
        assertEquals(20.6736, mapa.AlertaUbicacion.latitude, 1e-9);
        assertEquals(-103.344, mapa.AlertaUbicacion.longitude, 1e-9);

        // la posición en vivo que escribe el teléfono de la alerta (LocationUpdatesService) llega al mapa, aun sin mapa dibujado
        DatabaseReference vivo = FirebaseDatabase.getInstance().getReference("gpsAlertas").child(a.clave).child(a.clave);
        vivo.setValue(Map.of("latitud", 20.68, "longitud", -103.35));
        assertTrue(esperar(() -> mapa.AlertaUbicacion.latitude == 20.68));
        // al salir del mapa deja de escucharla
        pantalla.pause().stop().destroy();
        vivo.setValue(Map.of("latitud", 20.69, "longitud", -103.36));
        EntornoPruebas.correr(300);
        assertEquals(20.68, mapa.AlertaUbicacion.latitude, 1e-9);
    }

    @Test
    public void unaAlertaMujerTieneSuMapaYSuDetalleDesdeElHistorial() {
        servidor.marcarPagado(ID_ANDROID);
        Alertas.Alerta a = enviarAlerta(R.id.btnAlertaMujer);
        // The woman-alert button stores type 10; the map and detail titles include "Alerta mujer".
        assertEquals(10, a.tipo);

        View fila = abrirHistorial(ID_ANDROID).getChildAt(0);
        fila.findViewById(R.id.btnUbicacionAlerta).performClick();
        MapsActivity mapa = (MapsActivity) EntornoPruebas.lanzar(shadowOf(app).getNextStartedActivity());
        assertEquals("Map | Alerta mujer", mapa.getTitle().toString());
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.btnUbicacionAlerta).getVisibility());
        // en el teléfono onConnected pide el punto de los mapas de alerta; sin servicios de Google, la prueba hace esa llamada
        assertTrue(mapa.MostrarAlertaUbicaicion);
        mapa.ObtenerUbicacionAlerta(mapa.getIntent().getStringExtra("ClaveAlerta"));
        assertTrue(esperar(() -> mapa.AlertaUbicacion != null));

        fila.findViewById(R.id.btnVerAlerta).performClick();
        DetalleAlertaActivity detalle = (DetalleAlertaActivity) EntornoPruebas.lanzar(shadowOf(app).getNextStartedActivity());
        assertEquals("Detalle | Alerta mujer", detalle.getTitle().toString());
        assertEquals(View.VISIBLE, detalle.btnUbicacion.getVisibility());
    }

    @Test
    public void alertasAmberDesdeElHistorial() {
        // el menú lateral Alertas del inicio
        ((NavigationView) abrirInicio().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navAlertas, 0);
        Activity historial = EntornoPruebas.lanzar(shadowOf(app).getNextStartedActivity());
        assertTrue(historial instanceof ContenedorFragmentActivity);
        assertTrue(esperar(() -> "No hay alertas registradas".equals(ShadowToast.getTextOfLatestToast())));
        historial.findViewById(R.id.btnAlertasAmber).performClick();

        Activity amber = EntornoPruebas.lanzar(shadowOf(historial).getNextStartedActivity());
        RecyclerView lista = amber.findViewById(R.id.rViewAmber);
        assertTrue(esperar(() -> lista.getAdapter() != null));
        assertEquals(2, lista.getAdapter().getItemCount());
        medir(lista);
        assertTrue(((TextView) lista.getChildAt(0).findViewById(R.id.txtTituloAmber)).getText().toString().contains("Sofía Ramírez"));
    }

    @Test
    public void detalleConLosExtrasDeLaListaMuestraUbicacionImagenesYRespuestas() {
        servidor.marcarPagado(ID_ANDROID);
        Alertas.Alerta a = enviarAlerta(R.id.btnEmergenciaMedica);
        // Adds an image to the alert so the history row offers the images button.
        servidor.alertas().agregarImagenAlerta(a.clave, "camara_entrada");

        // la fila ofrece las imágenes; se abren en ImagenAlertaActivity
        View fila = abrirHistorial(ID_BETO).getChildAt(0);
        fila.findViewById(R.id.btnVerImagesAlerta).performClick();
        Activity imagenes = EntornoPruebas.lanzar(shadowOf(app).getNextStartedActivity());
        LinearLayout lin = imagenes.findViewById(R.id.linImagenesAlerta);
        // Three children are expected, the third a NetworkImageView; the server logs a request for
        // camara_entrada.png.
        assertTrue(esperar(() -> lin.getChildCount() == 3));
        assertTrue(lin.getChildAt(2) instanceof NetworkImageView);
        assertTrue(esperar(() -> servidor.registros("imagenes").toString().contains("camara_entrada.png")));

        // el detalle con los extras que CustomAdapter pasa (ubicacion/imagenes como int)
        Intent detalle = new Intent(app, DetalleAlertaActivity.class).putExtra("porcentaje", "").putExtra("ubicacion", 1)
                .putExtra("imagenes", 1).putExtra("TipoAlerta", 3).putExtra("ClaveAlerta", a.clave)
                .putExtra("usuario", "ANA TORRES").putExtra("titulo", "EMERGENCIA MÉDICA").putExtra("mensaje", "AYUDA").putExtra("fechas", a.fecha);
        DetalleAlertaActivity d = (DetalleAlertaActivity) EntornoPruebas.lanzar(detalle);
        assertEquals(View.VISIBLE, d.btnUbicacion.getVisibility());
        assertEquals(View.VISIBLE, d.btnImagenes.getVisibility());
        // Waits for the loading dialog to close before opening the reply dialog.
        assertTrue(esperar(() -> !ShadowDialog.getLatestDialog().isShowing()));
        d.btnRespuesta.performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) buscarEditText(dialogo.getWindow().getDecorView())).setText("Voy para allá");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(esperar(() -> "Respuesta enviada".equals(ShadowToast.getTextOfLatestToast())));
        // Each stored reply holds the sender's name at index 0 and the text at index 1.
        String[] respuesta = servidor.alertas().alertas().get(0).respuestas.get(0);
        assertEquals("Beto Ruiz: Voy para allá", respuesta[0] + ": " + respuesta[1]);

        DetalleAlertaActivity otra = (DetalleAlertaActivity) EntornoPruebas.lanzar(detalle);
        // Reopening the detail loads the saved reply, so the list shows one item.
        assertTrue(esperar(() -> otra.lisRespuestas.getAdapter() != null && otra.lisRespuestas.getAdapter().getCount() == 1));
    }

    @Test
    public void detalleSinRedCierraSuDialogo() {
        // Points the app at a server address that is not reachable, so the detail load fails.
        new PreferenceData(app).setValuesString("SERVERACTIVO", "http://127.0.0.1:1/");
        DetalleAlertaActivity d = (DetalleAlertaActivity) EntornoPruebas.lanzar(new Intent(app, DetalleAlertaActivity.class)
                .putExtra("TipoAlerta", 1).putExtra("ClaveAlerta", "7001").putExtra("usuario", "ANA"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loading dialog opens on start and must close after the failure, showing the
        // connection toast.
        assertTrue(esperar(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Favor de verificar tu conexión a Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unVecinoDeOtroGrupoNoVeLaAlerta() {
        servidor.marcarPagado(ID_ANDROID);
        Alertas.Alerta a = enviarAlerta(R.id.btnPanico);
        servidor.agregarUsuario("c0c1c2c3c4c5c6c7", "Caro Díaz", "3311112222", "x");
        // Caro is in a separate group, so she must not see Ana's alert either in her history or on
        // the map.
        servidor.crearGrupo("c0c1c2c3c4c5c6c7", "Calle Pino");

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "c0c1c2c3c4c5c6c7");
        EntornoPruebas.lanzar(new Intent(app, ContenedorFragmentActivity.class).putExtra("NAV_ID", R.id.navAlertas));
        assertTrue(esperar(() -> "No hay alertas registradas".equals(ShadowToast.getTextOfLatestToast())));
        MapsActivity mapa = (MapsActivity) EntornoPruebas.lanzar(new Intent(app, MapsActivity.class).putExtra("TipoAlerta", 1).putExtra("ClaveAlerta", a.clave));
        mapa.ObtenerUbicacionAlerta(a.clave);
        assertTrue(esperar(() -> "La alerta no existe en tu grupo.".equals(ShadowToast.getTextOfLatestToast())));
        // The map never gets a point for an alert outside the user's group.
        assertTrue(mapa.AlertaUbicacion == null);
    }
}
