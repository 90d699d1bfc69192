/*
 * Robolectric tests of the guard's visitor-access screens, run against a fresh in-process
 * ServidorBackend that each test starts and stops. The setup registers a resident with a group and
 * an active dwelling, and a guard under the device's ID_ANDROID who joins that group and has a
 * device account. Each test reaches a screen in one of two ways: through the real startup and side
 * menu (abrirAccesosQR), or by launching an activity directly with the extras it would receive
 * (abrirCaptura, lanzar). It then drives clicks and fake scanner or gallery results, and checks
 * both the UI and the visits and blocks the server recorded. The list controller is kept in
 * pantalla so a test can pause and resume the list to reload it.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static obvotix.myapplication.EntornoPruebas.esperar;
import static obvotix.myapplication.EntornoPruebas.siguientePantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import obvotix.myapplication.Utilidad.AESHelper;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.Accesos;
import servidor.ServidorBackend;

@RunWith(RobolectricTestRunner.class)
public class AccesosTest {
    /**
     * Server id of the resident who issues the QR codes; it differs from ID_ANDROID so that the
     * device user is the guard, not the resident.
     */
    private static final String VECINO = "f0e1d2c3b4a59687";
    private ServidorBackend servidor;
    private Accesos accesos;
    /**
     * Set only by abrirAccesosQR; tests that never open the list leave it null and must not pause
     * or resume it.
     */
    private ActivityController<ContenedorFragmentActivity> pantalla;

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        accesos = servidor.accesos();
        servidor.agregarUsuario(VECINO, "Ana Torres", "3312345678", "secreto");
        ServidorBackend.Grupo grupo = servidor.crearGrupo(VECINO, "Calle Olmo");
        // The dwelling invitation is forced to ACTIVO so the resident has a dwelling whose street
        // and number the screens show as "Olmo 12".
        servidor.invitacion(servidor.agregarInvitacionVivienda(VECINO, "Casa Torres", "Olmo", "12", "Centro", "44100")).estatus = "ACTIVO";
        // Membership is written on both sides, the user's grupo field and the group's miembros
        // list, so that lookups from either side find the guard.
        ServidorBackend.Usuario guardia = servidor.agregarUsuario(ID_ANDROID, "Luis Vigilante", "3398765432", "clave1");
        guardia.vigilante = true;
        guardia.grupo = grupo.clave;
        grupo.miembros.add(guardia.clavePersona);
        // Stores the guard's credentials as an account on the Robolectric device, with the same
        // password given to the server.
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), ID_ANDROID, "clave1");
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    @Test
    public void elVigilanteEscaneaRegistraLaEntradaYTerminaLaVisitaConElQR() throws Exception {
        // The code is valid from today to tomorrow; the returned string is exactly what the fake
        // scanner hands back later.
        String qr = accesos.emitirCodigo(VECINO, "Pedro Gómez", LocalDate.now(), LocalDate.now().plusDays(1), "Trae herramienta", "Plomería");
        Activity lista = abrirAccesosQR();

        // el lector de zxing devuelve el texto del código
        lista.findViewById(R.id.btnEscanearQR).performClick();
        // escanear checks that the zxing SCAN intent was started, returns qr as its result, and
        // yields the activity that opens next.
        Activity captura = escanear(lista, qr);
        assertTrue(captura instanceof AsistenciaCorigoQR);
        View btnCaptura = captura.findViewById(R.id.btnCapturaAsistencia);
        // The capture button appears only after the code has been checked with the server, so the
        // status and data labels are read after this wait.
        assertTrue(esperar(() -> btnCaptura.getVisibility() == View.VISIBLE));
        assertEquals("Acceso autorizado", texto(captura, R.id.labEstatusAsistencia));
        assertTrue(texto(captura, R.id.txtDatos_ViviendaQR).contains("Olmo 12"));
        assertTrue(texto(captura, R.id.txtDatos_VisitanteQR).contains("Pedro Gómez"));

        // foto de la identificación desde la galería, subida al almacenamiento
        File foto = new File(captura.getCacheDir(), "ife_pedro.jpg");
        // The bytes are arbitrary: the visit only needs to store a photo path ending in this
        // file's name.
        Files.write(foto.toPath(), new byte[]{1, 2, 3});
        captura.findViewById(R.id.btnGaleriaIfe).performClick();
        Intent galeria = shadowOf(captura).getNextStartedActivity();
        // Simulates the gallery returning the file's URI to the activity that asked for it.
        shadowOf(captura).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        TextView cargando = captura.findViewById(R.id.lblCargandoImagenIfe);
        // The label reads the loading text at once and empties when the upload ends; capturing
        // before that could save the visit without its photo.
        assertEquals("Cargando imagen...", cargando.getText().toString());
        assertTrue(esperar(() -> cargando.getText().length() == 0));
        ((EditText) captura.findViewById(R.id.txtNumeroControl)).setText("A-15");
        btnCaptura.performClick();
        assertTrue(esperar(captura::isFinishing));
        assertEquals("Proceso satisfactorio", ShadowToast.getTextOfLatestToast());

        // The server records this as its first and only visit, so index 0 is the one just
        // captured.
        Accesos.Visita visita = accesos.visitas().get(0);
        assertEquals("Pedro Gómez", visita.nombreDescripcion);
        assertEquals("A-15", visita.folio);
        assertTrue(visita.fotoIfe.endsWith("ife_pedro.jpg"));

        // de regreso a la lista, la visita aparece y se termina leyendo su QR
        pantalla.pause().resume();
        View tarjeta = tarjeta(lista, "Pedro Gómez");
        tarjeta.findViewById(R.id.btnTerminarVisitaQR).performClick();
        Activity lector = siguientePantalla(lista, 1000);
        assertTrue(lector instanceof LectorTerminarAsistencia);
        // Returning the same QR that admitted the visitor is what ends the visit with tipoTermino
        // CODIGOQR.
        shadowOf(lector).receiveResult(shadowOf(lector).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        assertTrue(esperar(lector::isFinishing));
        assertEquals("La visita se terminó", ShadowToast.getTextOfLatestToast());
        assertEquals("CODIGOQR", visita.tipoTermino);
        pantalla.pause().resume();
        RecyclerView rv = lista.findViewById(R.id.rViewAsistencias);
        // Ended visits leave the list, so the adapter falls to zero items once the reload
        // completes.
        assertTrue(esperar(() -> rv.getAdapter().getItemCount() == 0));
    }

    @Test
    public void codigoDesconocidoSeRechazaYSeBloquea() throws Exception {
        // An encrypted code in the expected pipe-separated shape that the server never issued; its
        // first field, 9999, is the key checked as blocked at the end.
        String falso = AESHelper.encrypt("AES_PASSWORD_PLACEHOLDER", "9999|Olmo|12|Centro|Intruso|01-01-2030 - 02-01-2030|x|y");
        Activity captura = abrirCaptura(falso);

        // For a rejected code the test waits on btnAutorizarAcceso rather than the capture button.
        assertTrue(esperar(() -> captura.findViewById(R.id.btnAutorizarAcceso).getVisibility() == View.VISIBLE));
        assertEquals("Acceso no autorizado", texto(captura, R.id.labEstatusAsistencia));
        bloquear(captura);
        assertTrue(accesos.bloqueado("9999"));
    }

    @Test
    public void codigoBloqueadoPorElVigilanteYaNoEntra() throws Exception {
        // Valid for today only; the guard blocks it before any capture.
        String qr = accesos.emitirCodigo(VECINO, "Pedro Gómez", LocalDate.now(), LocalDate.now(), "", "Entrega");
        Activity captura = abrirCaptura(qr);
        assertTrue(esperar(() -> captura.findViewById(R.id.btnCapturaAsistencia).getVisibility() == View.VISIBLE));
        bloquear(captura);

        Activity otraVez = abrirCaptura(qr);
        assertTrue(esperar(() -> otraVez.findViewById(R.id.btnAutorizarAcceso).getVisibility() == View.VISIBLE));
        assertEquals("Acceso no autorizado", texto(otraVez, R.id.labEstatusAsistencia));
        // Because the code was blocked before capture, no visit exists.
        assertTrue(accesos.visitas().isEmpty());
    }

    @Test
    public void capturaManualPideComentarioYLaVisitaSeTerminaAMano() throws Exception {
        Activity lista = abrirAccesosQR();
        lista.findViewById(R.id.btnCapturaManualAcceso).performClick();
        Activity form = siguientePantalla(lista, 1000);
        assertTrue(form instanceof FormularioCapturaAcceso);
        Spinner domicilio = form.findViewById(R.id.spiDomicilio), tipo = form.findViewById(R.id.spTipoVisita);
        // The spinners fill asynchronously from the server, with 2 dwelling entries and 5 visit
        // types; the type at index 2 is the one later saved as "Servicio".
        assertTrue(esperar(() -> domicilio.getCount() == 2 && tipo.getCount() == 5));
        domicilio.setSelection(1);
        tipo.setSelection(2);
        ((EditText) form.findViewById(R.id.txtNombreDescripcion)).setText("Técnico de internet");
        EditText comentarios = form.findViewById(R.id.txtComentarios);

        // A two-letter comment is refused with the required-field error; after 500 ms of
        // background work no visit exists, so nothing was sent.
        comentarios.setText("ok");
        form.findViewById(R.id.btnCrearAsistencia).performClick();
        assertEquals("Este campo es obligatorio", comentarios.getError().toString());
        EntornoPruebas.correr(500);
        assertTrue(accesos.visitas().isEmpty());

        comentarios.setText("Revisa el módem");
        // dos fotos de la galería, la segunda elegida mientras sube la primera; sus direcciones terminan igual
        for (int ancho : new int[]{30, 31}) {
            File foto = new File(form.getCacheDir(), ancho + "/1234");
            foto.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(ancho, ancho, BufferedImage.TYPE_INT_RGB), "png", foto);
            // The first image goes to the ID photo button and the second to the plates button,
            // picked while the first may still be uploading.
            form.findViewById(ancho == 30 ? R.id.btnGaleriaIfe : R.id.btnGaleriaPlacas).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        }
        ImageView ife = form.findViewById(R.id.imgImagenIfe), placas = form.findViewById(R.id.imgImagenPlacas);
        assertTrue(esperar(() -> ife.getDrawable() != null && ife.getDrawable().getIntrinsicWidth() == 30
                && placas.getDrawable() != null && placas.getDrawable().getIntrinsicWidth() == 31));
        form.findViewById(R.id.btnCrearAsistencia).performClick();
        assertTrue(esperar(form::isFinishing));
        Accesos.Visita visita = accesos.visitas().get(0);
        // A visit captured by hand carries accesoqrId "0" instead of a QR id.
        assertEquals("0", visita.accesoqrId);
        assertEquals("Servicio", visita.tipoVisita);
        // The visit is linked to the resident chosen in the dwelling spinner, identified by
        // clavePersona.
        assertEquals(servidor.usuario(VECINO).clavePersona, visita.vecino);
        assertNotEquals(visita.fotoIfe, visita.fotoPlacas);

        pantalla.pause().resume();
        View tarjeta = tarjeta(lista, "Técnico de internet");
        assertEquals("Olmo 12", texto(tarjeta, R.id.txtDomicilioVisitante));
        tarjeta.findViewById(R.id.btnRegresaVisita).performClick();
        // After the return is marked, the button hides and the server visit gets a non-empty
        // regresa value.
        assertTrue(esperar(() -> tarjeta.findViewById(R.id.btnRegresaVisita).getVisibility() == View.GONE));
        assertTrue(!visita.regresa.isEmpty());
        tarjeta.findViewById(R.id.btnTerminarVisita).performClick();
        // Ending by hand hides the whole card and records tipoTermino MANUAL.
        assertTrue(esperar(() -> tarjeta.findViewById(R.id.carVisitantes).getVisibility() == View.GONE));
        assertEquals("MANUAL", visita.tipoTermino);
    }

    @Test
    public void elQRDeOtroVisitanteNoTerminaLaVisita() throws Exception {
        String qr = accesos.emitirCodigo(VECINO, "Pedro Gómez", LocalDate.now(), LocalDate.now(), "", "Entrega");
        String otro = accesos.emitirCodigo(VECINO, "Rosa Díaz", LocalDate.now(), LocalDate.now(), "", "Visita");
        Activity captura = abrirCaptura(qr);
        assertTrue(esperar(() -> captura.findViewById(R.id.btnCapturaAsistencia).getVisibility() == View.VISIBLE));
        captura.findViewById(R.id.btnCapturaAsistencia).performClick();
        assertTrue(esperar(captura::isFinishing));
        Accesos.Visita visita = accesos.visitas().get(0);

        // Opens the end-visit reader directly with the QR id and visit id that the list would
        // pass.
        Activity lector = EntornoPruebas.lanzar(new Intent(RuntimeEnvironment.getApplication(), LectorTerminarAsistencia.class)
                .putExtra("Id_Asistencia_Asistencia", visita.accesoqrId).putExtra("strAsistencia_id", visita.id));
        // Answers with the other visitor's code, which must not end Pedro's visit.
        shadowOf(lector).receiveResult(shadowOf(lector).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", otro));
        // Checked without waiting: the mismatch is caught as soon as the result arrives.
        assertTrue(lector.isFinishing());
        assertEquals("El código no corresponde a la persona.\nFavor de volver a intentarlo.", ShadowToast.getTextOfLatestToast());
        EntornoPruebas.correr(500);
        // After 500 ms the exit date is still empty, so no end request changed the visit.
        assertEquals("", visita.fechaSalida);
    }

    @Test
    public void laTarjetaDeUnaVisitaTerminadaSeVeConLaVisitaQueLuegoMuestra() throws Exception {
        for (String visitante : new String[]{"Pedro Gómez", "Rosa Díaz"}) {
            Activity captura = abrirCaptura(accesos.emitirCodigo(VECINO, visitante, LocalDate.now(), LocalDate.now(), "", "Entrega"));
            assertTrue(esperar(() -> captura.findViewById(R.id.btnCapturaAsistencia).getVisibility() == View.VISIBLE));
            captura.findViewById(R.id.btnCapturaAsistencia).performClick();
            assertTrue(esperar(captura::isFinishing));
        }
        RecyclerView rv = abrirAccesosQR().findViewById(R.id.rViewAsistencias);
        // Two captured visits give two rows once the list is laid out.
        assertTrue(esperar(() -> rv.getChildCount() == 2));
        RecyclerView.ViewHolder fila = rv.findViewHolderForAdapterPosition(0);
        fila.itemView.findViewById(R.id.btnTerminarVisita).performClick();
        View tarjeta = fila.itemView.findViewById(R.id.carVisitantes);
        assertTrue(esperar(() -> tarjeta.getVisibility() == View.GONE));

        // al desplazarse, la fila toma la otra visita, que sigue abierta
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(fila, 1);
        assertEquals(View.VISIBLE, tarjeta.getVisibility());
        assertEquals("Rosa Díaz", texto(fila.itemView, R.id.txtNombreDescripcion));
    }

    /** Desde el arranque: PagerInicio y, en el menú lateral, "Accesos QR". */
    private Activity abrirAccesosQR() {
        // Starts at CoverActivity and allows up to 10000 for startup to reach the home screen.
        Activity inicio = siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        ((NavigationView) inicio.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navCodigosQR, 0);
        Intent intent;
        // The home screen may start other activities too; intents are skipped until one targets
        // ContenedorFragmentActivity.
        do {
            intent = shadowOf(inicio).getNextStartedActivity();
        } while (!ContenedorFragmentActivity.class.getName().equals(intent.getComponent().getClassName()));
        pantalla = Robolectric.buildActivity(ContenedorFragmentActivity.class, intent).setup();
        RecyclerView rv = pantalla.get().findViewById(R.id.rViewAsistencias);
        // The adapter is set only after the list's first load.
        assertTrue(esperar(() -> rv.getAdapter() != null));
        return pantalla.get();
    }

    private static Activity escanear(Activity pantalla, String contenido) {
        Intent lector = shadowOf(pantalla).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", lector.getAction());
        shadowOf(pantalla).receiveResult(lector, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contenido));
        return siguientePantalla(pantalla, 1000);
    }

    /** La pantalla que AccesosQR abre con el contenido leído (con la URL que deja el arranque). */
    private Activity abrirCaptura(String contenido) {
        // Writes the server URL under SERVERACTIVO, as startup would, because this path skips
        // startup.
        new PreferenceData(RuntimeEnvironment.getApplication()).setValuesString("SERVERACTIVO", servidor.getUrl());
        return EntornoPruebas.lanzar(new Intent(RuntimeEnvironment.getApplication(), AsistenciaCorigoQR.class)
                .putExtra("_CONTENIDO_CODIGOQR", contenido));
    }

    private static void bloquear(Activity captura) {
        captura.findViewById(R.id.btnBloquearAcceso).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(esperar(captura::isFinishing));
    }

    private static View tarjeta(Activity lista, String nombre) {
        RecyclerView rv = lista.findViewById(R.id.rViewAsistencias);
        // Waits until the list has exactly one row showing this name, then returns that row.
        assertTrue(esperar(() -> rv.getChildCount() == 1 && texto(rv.getChildAt(0), R.id.txtNombreDescripcion).equals(nombre)));
        return rv.getChildAt(0);
    }

    private static String texto(Activity a, int id) {
        // Goes through the decor view so both overloads share one lookup.
        return texto(a.getWindow().getDecorView(), id);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
