/*
 * Exercises the home screen and the screens and dialogs it opens, against a local ServidorBackend
 * that iniciar seeds with one user, one group and a birth date. Most tests reach PagerInicio
 * through inicio, which stores the Android account before the app starts so CoverActivity skips
 * sign-in. They then drive views, the side menu, permission results and raw touch events while
 * EntornoPruebas advances the main looper. Screens opened with the application context are found
 * by abiertaPorLaApp, and bottom-sheet dialogs by their text through hoja. Assertions compare UI
 * text, started intents and saved preferences, as well as server records such as invitation status
 * and stored survey answers.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obvotix.myapplication.Fragments.FragmentVecinos;
import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.FuncionesGenerales;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.ServidorBackend;

/** Inicio (issue 4): encabezado, menú lateral en el contenedor, invitaciones, encuestas y cuenta bloqueada. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    private ServidorBackend servidor;
    private ServidorBackend.Usuario usuario;
    /**
     * Application context shared by the account, permission, preference and started-intent checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        // The user is kept so each test can change it before the app reads it, for example the
        // blocked flag or the birth date.
        usuario = servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        // A non-empty birth date keeps the app from opening Mi Información; the first test clears
        // it again.
        usuario.fechaNacimiento = "1990-05-01";
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** La app desde su inicio: CoverActivity guarda la URL del servidor y, con la cuenta, abre PagerInicio. */
    private static Activity arrancar() {
        return EntornoPruebas.siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
    }

    private Activity inicio() {
        // The account has to exist before arrancar, otherwise the app opens the sign-in screen
        // instead of PagerInicio.
        AccountUtils.addUserAccount(app, ID_ANDROID, "secreto");
        Activity inicio = arrancar();
        assertTrue(inicio instanceof PagerInicio);
        return inicio;
    }

    /** La pantalla que la app abrió con su contexto de aplicación (Generales de BaseActivity). */
    private Intent abiertaPorLaApp(Class<?> clase) {
        // One-element array, because the lambda can only capture effectively final variables.
        Intent[] encontrada = new Intent[1];
        // The result of esperar is ignored: on timeout the method returns null, and the caller
        // fails when it uses that null.
        EntornoPruebas.esperar(() -> {
            // Each pass drains every intent started so far, keeps the last one that matches and
            // discards the rest, so they cannot be read later.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) encontrada[0] = i;
            return encontrada[0] != null;
        });
        return encontrada[0];
    }

    private static Dialog hoja(int idTexto, String texto) {
        // getShownDialogs can include dialogs already dismissed, which is why the tests also check
        // isShowing on what this returns.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only bottom-sheet dialogs are searched; any other dialog is skipped even if it has a
            // view with the same id.
            TextView t = d instanceof BottomSheetDialog ? d.findViewById(idTexto) : null;
            if (t != null && t.getText().toString().equals(texto)) return d;
        }
        return null;
    }

    @Test
    public void inicioTrasIniciarSesionMuestraElEncabezadoYPideLaFechaDeNacimiento() {
        // Without a birth date the home screen sends the user to Mi Información, which is checked
        // at the end of this test.
        usuario.fechaNacimiento = "";
        Activity principal = arrancar();
        ((TextView) principal.findViewById(R.id.txtTelefono)).setText("3312345678");
        ((TextView) principal.findViewById(R.id.txtContrasena)).setText("secreto");
        principal.findViewById(R.id.btnIniciarSesion).performClick();
        Activity inicio = EntornoPruebas.siguientePantalla(principal, 10000);
        assertTrue(inicio instanceof PagerInicio);

        View cabecera = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView grupo = cabecera.findViewById(R.id.txtNavNombreGrupo);
        assertTrue(EntornoPruebas.esperar(() -> grupo.getText().toString().equals("Calle Olmo")));
        assertEquals("Ana Torres", ((TextView) cabecera.findViewById(R.id.txtNavNombre)).getText().toString());
        // A plain account shows "GRATUITA" as its plan in the header.
        assertEquals("GRATUITA", ((TextView) cabecera.findViewById(R.id.txtNavOperacion)).getText().toString());
        PreferenceData prefs = new PreferenceData(app);
        // Signing in stores the user's key and admin flag in preferences.
        assertEquals(usuario.clavePersona, prefs.getValueString("CLAVE_USUARIO"));
        assertTrue(prefs.getValueBoolean("ADMIN"));

        // sin fecha de nacimiento la app lo lleva a Mi Información
        Intent miInformacion = abiertaPorLaApp(ContenedorFragmentActivity.class);
        // The container learns which menu entry to show from the NAV_ID extra.
        assertEquals(R.id.navMiInformacion, miInformacion.getIntExtra("NAV_ID", 0));
    }

    @Test
    public void alNegarUnPermisoElInicioCargaSinVolverAPedirlo() {
        // Only the camera permission is denied; the rest stay granted from iniciar.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity inicio = inicio();
        ShadowActivity.PermissionsRequest pedidos = shadowOf(inicio).getLastRequestedPermission();
        int[] respuestas = new int[pedidos.requestedPermissions.length];
        // Replays the request with each permission's real state, so the camera entry comes back
        // denied.
        for (int i = 0; i < respuestas.length; i++) respuestas[i] = app.checkSelfPermission(pedidos.requestedPermissions[i]);
        inicio.onRequestPermissionsResult(pedidos.requestCode, pedidos.requestedPermissions, respuestas);

        TextView grupo = ((NavigationView) inicio.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtNavNombreGrupo);
        assertTrue(EntornoPruebas.esperar(() -> grupo.getText().toString().equals("Calle Olmo")));
        // The same request object means no new permission request was made after the denial.
        assertSame(pedidos, shadowOf(inicio).getLastRequestedPermission());
    }

    @Test
    public void opcionDelMenuLateralAbreSuPantallaEnElContenedor() {
        Activity inicio = inicio();
        // Lets the home screen finish loading before the menu action runs.
        EntornoPruebas.correr(500);
        ((NavigationView) inicio.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navVecinos, 0);

        Activity contenedor = EntornoPruebas.lanzar(abiertaPorLaApp(ContenedorFragmentActivity.class));
        assertTrue(((AppCompatActivity) contenedor).getSupportFragmentManager().findFragmentById(R.id.contenedorFragment) instanceof FragmentVecinos);
        // The container titles its action bar after the chosen fragment.
        assertEquals("Vecinos", ((AppCompatActivity) contenedor).getSupportActionBar().getTitle());
    }

    @Test
    public void aceptarUnaDeDosInvitacionesGuardaEsaMisma() {
        // Each call returns the id that is later used to read that invitation's status.
        String olmo = servidor.agregarInvitacionVivienda(ID_ANDROID, "Casa Olmo 12", "Olmo", "12", "Centro", "44100");
        String pino = servidor.agregarInvitacionVivienda(ID_ANDROID, "Casa Pino 4", "Pino", "4", "Centro", "44100");
        inicio();
        // Waiting for the second sheet also means the first one has been built.
        assertTrue(EntornoPruebas.esperar(() -> hoja(R.id.labNombreVivienda, "Casa Pino 4") != null));

        Dialog hojaOlmo = hoja(R.id.labNombreVivienda, "Casa Olmo 12");
        hojaOlmo.findViewById(R.id.btnAceptarInvitacion).performClick();
        // Accepting asks for confirmation in an AlertDialog; its positive button sends the
        // acceptance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(EntornoPruebas.esperar(() -> !hojaOlmo.isShowing()));
        // Only the accepted invitation becomes active and sets the user's home; the other stays
        // pending with its sheet still open.
        assertEquals("ACTIVO", servidor.invitacion(olmo).estatus);
        assertEquals("PENDIENTE", servidor.invitacion(pino).estatus);
        assertEquals("Casa Olmo 12", usuario.vivienda);
        assertTrue(hoja(R.id.labNombreVivienda, "Casa Pino 4").isShowing());
    }

    @Test
    public void contestarUnaDeDosEncuestasGuardaSusRespuestas() {
        // no es la primera apertura de la app en este proceso: se consultan las encuestas
        FuncionesGenerales.intBanderaIniciaAplicacion = 1;
        inicio();
        assertTrue(EntornoPruebas.esperar(() -> hoja(R.id.tituloEncuesta, "Alumbrado público") != null
                && hoja(R.id.tituloEncuesta, "Seguridad en tu colonia") != null));

        Dialog encuesta = hoja(R.id.tituloEncuesta, "Seguridad en tu colonia");
        RecyclerView preguntas = encuesta.findViewById(R.id.rcvPreguntas);
        assertTrue(EntornoPruebas.esperar(() -> preguntas.findViewHolderForAdapterPosition(1) != null));
        preguntas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rdbSi).performClick();
        // The option view is found by its literal id, and the stored answer for question 12 is
        // that same number as text.
        preguntas.findViewHolderForAdapterPosition(1).itemView.findViewById(122).performClick();
        encuesta.findViewById(R.id.btnEncuesta).performClick();

        assertTrue(EntornoPruebas.esperar(() -> !encuesta.isShowing()));
        assertEquals("Gracias por responder la encuesta.", ShadowToast.getTextOfLatestToast());
        // The first survey record holds the survey id and a JSON list of the answers.
        Map<String, String> guardada = servidor.registros("encuesta_respuesta").get(0);
        assertEquals("1", guardada.get("_enc_id"));
        assertTrue(guardada.get("_Respuestas").contains("{\"enc_pre_id\":11,\"enc_usu_res_respuesta\":\"SI\""));
        assertTrue(guardada.get("_Respuestas").contains("{\"enc_pre_id\":12,\"enc_usu_res_respuesta\":\"122\""));
        // Answering one survey leaves the other survey's sheet open.
        assertTrue(hoja(R.id.tituloEncuesta, "Alumbrado público").isShowing());
    }

    /**
     * Collects dialogs that are still showing and contain the advertising header.
     */
    private static List<Dialog> campanias() {
        List<Dialog> campanias = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.lblEncabezadoPublicidad) != null) campanias.add(d);
        return campanias;
    }

    @Test
    public void cadaCampaniaSeCierraConSuPropioBoton() {
        ViewPager paginas = inicio().findViewById(R.id.viewpager);
        // al cambiar de pestaña la app consulta las campañas, al azar
        for (int i = 0; i < 40 && campanias().size() < 2; i++) {
            paginas.setCurrentItem(i % 2);
            EntornoPruebas.correr(200);
        }
        List<Dialog> campanias = campanias();
        assertEquals(2, campanias.size());
        // Advances 8000 ms before checking that each close button is visible.
        EntornoPruebas.correr(8000);
        for (Dialog campania : campanias) {
            View cerrar = campania.findViewById(R.id.button_close);
            assertEquals(View.VISIBLE, cerrar.getVisibility());
            cerrar.performClick();
            // Each button must close its own dialog only.
            assertFalse(campania.isShowing());
        }
    }

    @Test
    public void unaFilaRecicladaDeLaEncuestaGuardaSoloLaPreguntaQueMuestra() {
        FuncionesGenerales.intBanderaIniciaAplicacion = 1;
        inicio();
        assertTrue(EntornoPruebas.esperar(() -> hoja(R.id.tituloEncuesta, "Alumbrado público") != null));
        Dialog encuesta = hoja(R.id.tituloEncuesta, "Alumbrado público");
        RecyclerView preguntas = encuesta.findViewById(R.id.rcvPreguntas);
        assertTrue(EntornoPruebas.esperar(() -> preguntas.findViewHolderForAdapterPosition(0) != null));

        // al desplazarse, la fila de la pregunta 21 (sí/no) muestra las otras: 22 y 24 texto, 25 una opción, 23 varias
        RecyclerView.ViewHolder fila = preguntas.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adaptador = preguntas.getAdapter();
        View v = fila.itemView;
        ViewGroup unaOpcion = v.findViewById(R.id.radOpcionesMultiples), variasOpciones = v.findViewById(R.id.linOpcionesMultiples);
        // Position 1 is text question 22, so the yes/no group must be hidden.
        adaptador.onBindViewHolder(fila, 1);
        assertEquals(View.GONE, v.findViewById(R.id.siNoRG).getVisibility());
        ((EditText) v.findViewById(R.id.txtComentarioPregunta)).setText("La de la esquina");
        // Position 3 is text question 24, so the check view must be hidden.
        adaptador.onBindViewHolder(fila, 3);
        assertEquals(View.GONE, v.findViewById(R.id.check).getVisibility());
        ((EditText) v.findViewById(R.id.txtComentarioPregunta)).setText("Hace un mes");
        adaptador.onBindViewHolder(fila, 4);
        // Binding position 4 twice must still leave one option in the single-choice group, so
        // options are not added again on rebind.
        adaptador.onBindViewHolder(fila, 4);
        assertEquals(1, unaOpcion.getChildCount());
        v.findViewById(252).performClick();
        adaptador.onBindViewHolder(fila, 2);
        // Position 2, bound twice, is multi-choice question 23: the single-choice group is hidden
        // and its three options appear once each.
        adaptador.onBindViewHolder(fila, 2);
        assertEquals(View.GONE, unaOpcion.getVisibility());
        assertEquals(3, variasOpciones.getChildCount());
        // Option 232 is clicked twice, so it ends unchecked and only 231 and 233 remain.
        for (int opcion : new int[]{231, 233, 232, 232}) v.findViewById(opcion).performClick();   // 232 marcada y desmarcada
        // Returning to position 0 shows question 21 again, which is answered yes.
        adaptador.onBindViewHolder(fila, 0);
        v.findViewById(R.id.rdbSi).performClick();
        encuesta.findViewById(R.id.btnEncuesta).performClick();

        assertTrue(EntornoPruebas.esperar(() -> !encuesta.isShowing()));
        String respuestas = servidor.registros("encuesta_respuesta").get(0).get("_Respuestas");
        // Each answer must be stored under its own question id; the multi-choice answer also keeps
        // the labels of the chosen options in enc_usu_res_respuesta_aux.
        for (String r : new String[]{"21,\"enc_usu_res_respuesta\":\"SI\"", "22,\"enc_usu_res_respuesta\":\"La de la esquina\"",
                "24,\"enc_usu_res_respuesta\":\"Hace un mes\"", "25,\"enc_usu_res_respuesta\":\"252\"",
                "23,\"enc_usu_res_respuesta\":\"231,233\",\"enc_usu_res_respuesta_aux\":\"Calle,Cancha\""})
            assertTrue(respuestas, respuestas.contains("{\"enc_pre_id\":" + r));
    }

    @Test
    public void cuentaBloqueadaVaAAdquierePro() {
        // A blocked account makes the home screen send the user to AdquierePro.
        usuario.bloqueado = true;
        Activity inicio = inicio();

        Activity pro = EntornoPruebas.siguientePantalla(inicio, 10000);
        assertTrue(pro instanceof AdquierePro);
        // The home screen finishes itself, so the back button does not return to it.
        assertTrue(inicio.isFinishing());
        TextView adquirir = pro.findViewById(R.id.adquirir);
        assertTrue(EntornoPruebas.esperar(() -> adquirir.getText().toString().equals("Adquiere la versión PRO para seguir usando tu cuenta.")));
    }

    @Test
    public void elBotonDeSirenaSeTocaDondeSeVeYAbreSuPago() {
        Activity inicio = inicio();
        View sirena = inicio.findViewById(R.id.btnOpcionAlarma);
        assertTrue(EntornoPruebas.esperar(() -> sirena.isShown() && inicio.findViewById(R.id.btnOpcionLicencia).isShown()));
        // Lets the layout settle so the position read next is final.
        EntornoPruebas.correr(300);
        int[] xy = new int[2];
        sirena.getLocationInWindow(xy);
        // Targets the centre of the siren button in window coordinates.
        float x = xy[0] + sirena.getWidth() / 2f, y = xy[1] + sirena.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down and up 50 ms apart goes through touch dispatch, so the tap reaches whichever
        // view is on top at that point, which performClick would skip.
        inicio.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        inicio.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The payment screen gets a URL ending in the siren option.
        assertTrue(abiertaPorLaApp(WebViewPago.class).getStringExtra("URL").endsWith("INTERNAURL=SIRENA"));
    }

    /**
     * Returns a showing AlertDialog whose message is exactly the update prompt, or null.
     */
    private static AlertDialog avisoDeVersion() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && "Hay una nueva versión disponible, ¿Deseas descargarla?".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }

    @Test
    public void unaVersionNuevaPublicadaSeOfreceEnLaTienda() {
        // primera apertura con la versión publicada igual a la instalada: no se pregunta nada
        inicio();
        // The update check must have run and the complementary data must be marked "SI" before it
        // is safe to say that no prompt appeared.
        assertTrue(EntornoPruebas.esperar(() -> !servidor.registros("actualizacion").isEmpty()
                && new PreferenceData(app).getValueString("_DATOSCOMPLEMENTARIOSCOMPLETOS").equals("SI")));
        EntornoPruebas.correr(500);
        assertNull(avisoDeVersion());

        // Publishes a newer version; the second inicio starts the app again within the same test
        // and should now show the prompt.
        servidor.publicarVersion("1.1", 2);
        inicio();
        assertTrue(EntornoPruebas.esperar(() -> avisoDeVersion() != null));
        avisoDeVersion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] tienda = new Intent[1];
        assertTrue(EntornoPruebas.esperar(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (Intent.ACTION_VIEW.equals(i.getAction())) tienda[0] = i;
            return tienda[0] != null;
        }));
        // The positive button opens the store page for this app's package.
        assertEquals("market://details?id=obvotix.myapplication", tienda[0].getDataString());
    }
}
