/*
 * Drives the neighbours screen end to end under Robolectric against a local ServidorBackend. Each
 * test seeds the server in iniciar and signs in as the group's creator through CoverActivity. It
 * then opens the neighbours list from the side menu, acts on one row, and checks both the views
 * and what the server stored. The helpers find a row by name prefix, press the positive button of
 * the latest alert dialog, and read which drawable resource an icon was built from. A fresh server
 * is started before and stopped after every test, so no test sees another's changes.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import servidor.ServidorBackend;
import servidor.ServidorBackend.Grupo;
import servidor.ServidorBackend.Usuario;

/**
 * fila only looks at rows that are laid out as ListView children, so the tall screen is what lets
 * it find every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // toda la lista a la vista
public class VecinosTest {
    /**
     * Recreated in iniciar for every test; the tests edit these Usuario and Grupo objects in place
     * to change what the server answers, even while a screen is open.
     */
    private ServidorBackend servidor;
    private Usuario ana, luis;
    private Grupo grupo;

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        // ana uses ID_ANDROID, the device id the app runs with, and creates the group, so she is
        // its creator.
        ana = servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        grupo = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        // luis joins the group through two records that must agree: his own grupo key and the
        // group's miembros list.
        luis = servidor.agregarUsuario("b2c3d4e5f6071829", "Luis Gomez", "3398765432", "luis123");
        luis.grupo = grupo.clave;
        grupo.miembros.add(luis.clavePersona);
        ana.fechaNacimiento = luis.fechaNacimiento = "1990-01-01";
    }

    @After
    public void detener() {
        // Stopping the server here keeps each test's data and records apart.
        EntornoPruebas.terminar(servidor);
    }

    /** Con cuenta: portada -> PagerInicio con la información general cargada. */
    private Activity inicio() {
        // The account is stored before the cover opens, so the cover signs in by itself and leads
        // to PagerInicio rather than the login screen.
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), ID_ANDROID, "secreto");
        Activity inicio = EntornoPruebas.siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        assertTrue(inicio instanceof PagerInicio);
        return abrirVecinosDesde(inicio);
    }

    /** Menú lateral "Vecinos" y espera la lista del servidor. */
    private Activity abrirVecinosDesde(Activity inicio) {
        // The drawer header name is filled only once the general information has arrived, so the
        // menu is used only after that.
        TextView nombre = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtNavNombre);
        assertTrue(EntornoPruebas.esperar(() -> !nombre.getText().toString().isEmpty()));
        while (shadowOf(inicio).getNextStartedActivity() != null) ;
        ((NavigationView) inicio.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navVecinos, 0);
        // The loop above emptied the queue of already started activities, so this is the screen
        // the menu item opened, not one started earlier.
        Activity vecinos = EntornoPruebas.siguientePantalla(inicio, 1000);
        assertTrue(vecinos instanceof ContenedorFragmentActivity);
        ListView lista = vecinos.findViewById(R.id.lisVecinos);
        // The list counts as loaded when each adapter item has a child view, which also needs the
        // tall screen from @Config.
        assertTrue(EntornoPruebas.esperar(() -> lista.getAdapter() != null && lista.getChildCount() == lista.getAdapter().getCount()));
        return vecinos;
    }

    /**
     * Returns the first laid-out row whose name text starts with nombre, or null; pending
     * invitations show up as rows starting with "INVITADO".
     */
    private static View fila(Activity vecinos, String nombre) {
        ListView lista = vecinos.findViewById(R.id.lisVecinos);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View f = lista.getChildAt(i);
            if (((TextView) f.findViewById(R.id.txtNombreListaVecino)).getText().toString().startsWith(nombre)) return f;
        }
        return null;
    }

    private static void confirmar() {
        // If no alert dialog has been shown, d is null and the next call fails the test with an
        // exception.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int icono(View fila, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void elAdminHaceVigilanteAUnVecinoYLaListaLoMuestra() {
        Activity vecinos = inicio();
        // Before the change the icon offers to make luis a watcher.
        assertEquals(R.drawable.icon_vigilantehacer, icono(fila(vecinos, "Luis Gomez"), R.id.btnVerUbicacionOperador));

        fila(vecinos, "Luis Gomez").findViewById(R.id.btnVerUbicacionOperador).performClick();
        confirmar();
        // Confirming sends the change and the app goes back to PagerInicio rather than staying on
        // the list.
        Activity inicio = EntornoPruebas.siguientePantalla(vecinos, 5000);

        assertTrue(inicio instanceof PagerInicio);
        assertTrue(servidor.usuario(luis.idAndroid).vigilante);
        // The list is opened again from PagerInicio so the icon reflects the server's new state,
        // now offering to remove the role.
        Activity otraVez = abrirVecinosDesde(inicio);
        assertEquals(R.drawable.icon_vigilantequitar, icono(fila(otraVez, "Luis Gomez"), R.id.btnVerUbicacionOperador));
    }

    @Test
    public void elAdminLlamaAUnVecinoYVeSuVigencia() {
        // marcarPagado gives luis a fechaTermino made of three dash-separated parts; the dialog
        // must show them in reverse order.
        servidor.marcarPagado(luis.idAndroid);
        String[] f = luis.fechaTermino.split("-");
        Activity vecinos = inicio();
        View fila = fila(vecinos, "Luis Gomez");

        fila.findViewById(R.id.btnLlamar).performClick();
        // The call button starts an activity whose data is a tel: URI with luis's phone.
        assertEquals("tel:3398765432", shadowOf(vecinos).getNextStartedActivity().getData().toString());
        fila.findViewById(R.id.imgCalendarioVigencia).performClick();
        assertEquals("Fecha de vencimiento de la licencia del Vecino: " + f[2] + "-" + f[1] + "-" + f[0],
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void quienNoEsAdminSoloVeNombres() {
        // The viewer loses admin rights while luis gains them, so only the viewer's own flag
        // decides what each row shows.
        ana.admin = false;
        luis.admin = true;
        // The pending phone makes an "INVITADO" row exist, which must be laid out but hidden.
        grupo.telefonosPendientes.add("3300001111");
        Activity vecinos = inicio();

        View propia = fila(vecinos, "Luis Gomez");
        for (int id : new int[]{R.id.txtTelefonoListaVecino, R.id.btnEliminarVecino, R.id.btnVerUbicacionOperador, R.id.btnHacerAdmin, R.id.btnLlamar})
            assertEquals(View.GONE, propia.findViewById(id).getVisibility());
        assertEquals(View.GONE, fila(vecinos, "INVITADO").getVisibility());
        propia.performClick();
        // Lets queued work run so that any screen opened by the tap would be recorded before the
        // check.
        EntornoPruebas.correr(300);
        assertNull(shadowOf(vecinos).getNextStartedActivity());
    }

    @Test
    public void renombrarUnVecinoDesdeSuDetalle() {
        Activity vecinos = inicio();
        fila(vecinos, "Luis Gomez").performClick();
        Activity detalle = EntornoPruebas.siguientePantalla(vecinos, 500);
        // Tapping a row opens detalle_vecino, which shows the neighbour's phone.
        assertTrue(detalle instanceof detalle_vecino);
        assertEquals("3398765432", ((TextView) detalle.findViewById(R.id.labTelefono)).getText().toString());

        ((EditText) detalle.findViewById(R.id.txtNuevoNombre)).setText("Luis Gomez Ruiz");
        detalle.findViewById(R.id.btnGuardarNombreVecino).performClick();

        // Success is shown only as a toast, so the test waits for it before reading the server.
        assertTrue(EntornoPruebas.esperar(() -> "El nombre se actualizó correctamente".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Luis Gomez Ruiz", servidor.usuario(luis.idAndroid).nombre);
    }

    @Test
    public void laNuevaContrasenaLePermiteEntrarAlVecino() {
        Activity vecinos = inicio();
        fila(vecinos, "Luis Gomez").performClick();
        Activity detalle = EntornoPruebas.siguientePantalla(vecinos, 500);
        ((EditText) detalle.findViewById(R.id.txtNuevaContrasenia)).setText("nueva2024");
        detalle.findViewById(R.id.btnGuardarContrasena).performClick();
        assertTrue(EntornoPruebas.esperar(() -> "La contraseña se actualizó correctamente".equals(ShadowToast.getTextOfLatestToast())));

        // el teléfono de Luis: inicio de sesión con la contraseña que le puso el administrador
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, luis.idAndroid);
        // Built after ANDROID_ID was switched to luis's id, so this login runs as luis's device.
        Activity principal = Robolectric.buildActivity(Principal.class).setup().get();
        ((EditText) principal.findViewById(R.id.txtTelefono)).setText("3398765432");
        ((EditText) principal.findViewById(R.id.txtContrasena)).setText("nueva2024");
        principal.findViewById(R.id.btnIniciarSesion).performClick();

        assertTrue(EntornoPruebas.siguientePantalla(principal, 5000) instanceof PagerInicio);
        // A successful login leaves an account stored under luis's device id.
        assertNotNull(AccountUtils.getUserAccount(principal, luis.idAndroid));
    }

    @Test
    public void laViviendaMuestraASusIntegrantes() throws Exception {
        ana.vivienda = luis.vivienda = "Casa Torres";
        // This user has no group and a different vivienda; the page must leave her out.
        servidor.agregarUsuario("c3d4e5f607182930", "Rosa Vecina", "3311112222", "rosa123").vivienda = "Casa Lima";
        Activity vecinos = inicio();
        vecinos.findViewById(R.id.btnViviendaVecinos).performClick();
        Activity vivienda = EntornoPruebas.siguientePantalla(vecinos, 500);
        assertTrue(vivienda instanceof InvitarViviendaVecinos);

        WebView web = vivienda.findViewById(R.id.VisorWebVecinos);
        // The page is keyed by the viewer's clavePersona.
        String url = servidor.getUrl() + "modulos/familias?clave=" + ana.clavePersona;
        assertTrue(EntornoPruebas.esperar(() -> url.equals(shadowOf(web).getLastLoadedUrl())));
        String pagina;
        // The shadow WebView only records the URL, so the page text is read through a plain URL
        // stream.
        try (InputStream in = new URL(url).openStream()) {
            pagina = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(pagina.contains("Ana Torres") && pagina.contains("Luis Gomez") && pagina.contains("Casa Torres"));
        assertFalse(pagina.contains("Rosa Vecina"));
    }

    @Test
    public void sinSerYaAdminElServidorRechazaEliminarYLoDice() {
        Activity vecinos = inicio();
        // Happens after the list was drawn, so the delete button is still shown but the server
        // refuses.
        ana.admin = false; // otro administrador se lo quitó mientras veía la lista
        fila(vecinos, "Luis Gomez").findViewById(R.id.btnEliminarVecino).performClick();
        confirmar();

        assertTrue(EntornoPruebas.esperar(() -> "Solo el administrador del grupo puede hacer este cambio.".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(vecinos).getNextStartedActivity());
        // luis is still in the group and no screen was opened.
        assertEquals(grupo.clave, servidor.usuario(luis.idAndroid).grupo);
    }

    @Test
    public void eliminarUnaInvitacionPendienteLaQuitaDelGrupo() {
        grupo.telefonosPendientes.add("3300001111");
        Activity vecinos = inicio();
        View invitado = fila(vecinos, "INVITADO");
        assertNotNull(invitado);
        invitado.findViewById(R.id.btnEliminarVecino).performClick();
        confirmar();

        // Removing the invitation sends the app back to PagerInicio.
        assertTrue(EntornoPruebas.siguientePantalla(vecinos, 5000) instanceof PagerInicio);
        assertTrue(servidor.grupo(grupo.clave).telefonosPendientes.isEmpty());
        // Two members remain, the creator and luis, so only the pending phone was removed.
        assertEquals(2, servidor.grupo(grupo.clave).miembros.size());
    }
}
