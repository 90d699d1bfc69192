/*
 * Robolectric tests for the community sections reached from PagerInicio's navigation menu: citizen
 * alerts with comments, business cards ("me dedico a") and citizen reports. Before each test,
 * iniciar seeds two users in one group. areas signs a user in from CoverActivity, and areasDesde
 * opens "Áreas de convivencia" and taps one section button. A test can therefore start a new phone
 * or reuse a PagerInicio it already reached. Assertions cover the UI, the server's records by
 * name, and Firebase nodes read through leer. elegirImagen answers the app's image picker request
 * with a generated PNG.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static obvotix.myapplication.EntornoPruebas.esperar;
import static obvotix.myapplication.EntornoPruebas.siguientePantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import servidor.ServidorBackend;
import servidor.ServidorBackend.Usuario;

@RunWith(RobolectricTestRunner.class)
public class ComunidadTest {
    /**
     * Second phone id, distinct from ID_ANDROID, so areas(ID_LUIS, ...) signs in as luis.
     */
    private static final String ID_LUIS = "b2c3d4e5f6071829";
    private ServidorBackend servidor;

    @Before
    public void iniciar() throws Exception {
        // A new server per test, so records such as "alertas_ciudadanas" start empty and get(0) is
        // this test's first entry.
        servidor = EntornoPruebas.iniciarServidor();
        Usuario ana = servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        Usuario luis = servidor.agregarUsuario(ID_LUIS, "Luis Gomez", "3398765432", "luis123");
        // The group is created under ana's phone id, and luis is joined from both sides: his grupo
        // key and the group's member list.
        ServidorBackend.Grupo grupo = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        luis.grupo = grupo.clave;
        grupo.miembros.add(luis.clavePersona);
        ana.fechaNacimiento = luis.fechaNacimiento = "1990-01-01";
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** Portada con la cuenta del usuario -> PagerInicio -> menú "Áreas de convivencia" -> la página del botón. */
    private Activity areas(String idAndroid, int boton) {
        // Setting the secure ANDROID_ID picks which seeded user this simulated phone acts as.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, idAndroid);
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), idAndroid, "x");
        Activity inicio = siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        assertTrue(inicio instanceof PagerInicio);
        return areasDesde(inicio, boton);
    }

    /**
     * Waits for the navigation header to show a name, which happens once the profile has loaded.
     * It then opens the areas screen from the menu and taps the section button. It returns once
     * the container holds exactly one child, the section's content.
     */
    private Activity areasDesde(Activity inicio, int boton) {
        NavigationView nav = inicio.findViewById(R.id.nav_view);
        TextView nombre = nav.getHeaderView(0).findViewById(R.id.txtNavNombre);
        assertTrue(esperar(() -> !nombre.getText().toString().isEmpty()));
        while (shadowOf(inicio).getNextStartedActivity() != null) ;
        nav.getMenu().performIdentifierAction(R.id.navAreasConvivencia, 0);
        Activity areas = siguientePantalla(inicio, 1000);
        assertTrue(areas instanceof ContenedorFragmentActivity);
        areas.findViewById(boton).performClick();
        assertTrue(esperar(() -> ((ViewGroup) areas.findViewById(R.id.contenedorAreasConvivencia)).getChildCount() == 1));
        return areas;
    }

    /**
     * Polls until the RecyclerView exists and has exactly filas laid-out child rows. The check
     * counts child views, not the adapter's item count.
     */
    private static RecyclerView lista(Activity a, int id, int filas) {
        assertTrue(esperar(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() == filas));
        return a.findViewById(id);
    }

    private static String texto(View fila, int id) { return ((TextView) fila.findViewById(id)).getText().toString(); }

    private static void escribir(Activity a, int id, String texto) { ((EditText) a.findViewById(id)).setText(texto); }

    /**
     * Lists the _TIPO of each "peticiones" record in order. Tests use it to assert that a request
     * type was never sent.
     */
    private List<String> tipos() {
        return servidor.registros("peticiones").stream().map(p -> p.get("_TIPO")).toList();
    }

    /**
     * Reads a node once and returns String.valueOf its value, so a map prints as "{k=v, ...}" and
     * a missing node gives "null". Either way the result is non-null, so esperar waits only for
     * the callback to run.
     */
    private static String leer(String ruta) {
        AtomicReference<String> v = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v.set(String.valueOf(s.getValue())); }
            public void onCancelled(DatabaseError e) { }
        });
        assertTrue(esperar(() -> v.get() != null));
        return v.get();
    }

    /** El selector de imágenes del sistema devuelve un PNG de lado x lado, siempre foto.png, a quien lo pidió. */
    private static void elegirImagen(Activity a, int lado) throws Exception {
        // The path is always foto.png, so a second call overwrites the same file behind the same
        // URI.
        File f = new File(a.getCacheDir(), "foto.png");
        ImageIO.write(new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB), "png", f);
        AtomicReference<ShadowActivity.IntentForResult> pedido = new AtomicReference<>();
        // updateAndGet keeps the first request it finds and keeps polling until the earlier click
        // has started an activity for result.
        assertTrue(esperar(() -> pedido.updateAndGet(p -> p != null ? p : shadowOf(a).getNextStartedActivityForResult()) != null));
        shadowOf(a).receiveResult(pedido.get().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void alertaCiudadanaLaVeUnVecinoYLaComenta() {
        Activity areas = areas(ID_ANDROID, R.id.btnAlertaCiudadana);
        areas.findViewById(R.id.addAlertaCiudadana).performClick();
        Activity alta = siguientePantalla(areas, 1000);
        assertTrue(alta instanceof AddAlertaCiudadana);
        escribir(alta, R.id.detalle, "Auto sospechoso en la esquina");
        alta.findViewById(R.id.btnAgregar).performClick();
        // Saving an alert returns the phone to PagerInicio.
        assertTrue(siguientePantalla(alta, 5000) instanceof PagerInicio);
        Map<String, String> guardada = servidor.registros("alertas_ciudadanas").get(0);
        // Detail text and author key are joined with "|" so one assertion checks both fields of
        // the stored alert.
        assertEquals("Auto sospechoso en la esquina|" + servidor.usuario(ID_ANDROID).clavePersona, guardada.get("detalle") + "|" + guardada.get("clave_persona"));
        // Saving an alert also creates its Firebase comment node, holding the group and author
        // names.
        assertEquals("{grupo=Calle Olmo, usuario=Ana Torres}", leer("comentariosAlertas/" + guardada.get("clave_alerta")));

        // Luis, vecino del mismo grupo, la ve en su lista y la comenta
        Activity deLuis = areas(ID_LUIS, R.id.btnAlertaCiudadana);
        // A new phone signed in as luis, a member of the same group, lists exactly one alert card.
        View tarjeta = lista(deLuis, R.id.rViewAlertaCiudadana, 1).getChildAt(0);
        assertEquals("Auto sospechoso en la esquina", texto(tarjeta, R.id.txtDetalle));
        assertTrue(esperar(() -> "0 Comentarios".equals(texto(tarjeta, R.id.txtContador))));
        tarjeta.findViewById(R.id.txtComentar).performClick();
        // The comment sheet opened by txtComentar is the latest dialog.
        Dialog hoja = ShadowDialog.getLatestDialog();
        ((EditText) hoja.findViewById(R.id.comenarioAlerta)).setText("Ya avisé a la patrulla");
        hoja.findViewById(R.id.enviarComentario).performClick();
        // After sending, the card counter becomes "1 Comentarios" and the sheet's list shows one
        // row. Firebase holds the text with luis's name and person key.
        assertTrue(esperar(() -> texto(tarjeta, R.id.txtContador).equals("1 Comentarios")));
        assertTrue(esperar(() -> ((RecyclerView) hoja.findViewById(R.id.listaComentariosRC)).getChildCount() == 1));
        String comentarios = leer("comentariosAlertas/" + guardada.get("clave_alerta") + "/comentarios");
        assertTrue(comentarios, comentarios.contains("texto=Ya avisé a la patrulla") && comentarios.contains("usuario=Luis Gomez")
                && comentarios.contains("clave_usuario=" + servidor.usuario(ID_LUIS).clavePersona));
    }

    /** Un comentario de otro vecino, escrito en Firebase como lo escribe la hoja de comentarios. */
    private static void comentarDeOtroVecino(String claveAlerta, String texto) {
        // Writes the same fields as the comment sheet, under a push key. clave_usuario is a fixed
        // value, not any seeded user's key.
        FirebaseDatabase.getInstance().getReference("comentariosAlertas/" + claveAlerta + "/comentarios").push().setValue(
                Map.of("texto", texto, "fecha", "2024/03/05", "hora", "10:00:00", "usuario", "Ana Torres", "clave_usuario", "P1"));
    }

    @Test
    public void unaTarjetaRecicladaCuentaSoloSuAlertaYSuHojaRecibeComentarios() {
        // Two alerts are created in order, each from a new phone session, so their records are at
        // index 0 and 1.
        for (String detalle : new String[]{"Poste caído", "Perro suelto"}) {
            Activity areas = areas(ID_ANDROID, R.id.btnAlertaCiudadana);
            areas.findViewById(R.id.addAlertaCiudadana).performClick();
            Activity alta = siguientePantalla(areas, 1000);
            escribir(alta, R.id.detalle, detalle);
            alta.findViewById(R.id.btnAgregar).performClick();
            assertTrue(siguientePantalla(alta, 5000) instanceof PagerInicio);
        }
        String poste = servidor.registros("alertas_ciudadanas").get(0).get("clave_alerta");
        String perro = servidor.registros("alertas_ciudadanas").get(1).get("clave_alerta");
        // luis's list must show both alerts before any rebinding.
        RecyclerView rv = lista(areas(ID_LUIS, R.id.btnAlertaCiudadana), R.id.rViewAlertaCiudadana, 2);

        // la más nueva arriba; al desplazarse, la fila del perro toma la alerta del poste
        RecyclerView.ViewHolder fila = rv.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(fila, 1);
        assertEquals("Poste caído", texto(fila.itemView, R.id.txtDetalle));
        // A comment on the other alert must not change the rebound row's counter. correr(500)
        // gives the database callbacks time to run before the check.
        comentarDeOtroVecino(perro, "Ya lo recogieron");
        EntornoPruebas.correr(500);
        assertEquals("0 Comentarios", texto(fila.itemView, R.id.txtContador));

        // con la hoja del poste abierta llega el comentario de otro vecino
        fila.itemView.findViewById(R.id.txtComentar).performClick();
        // The sheet just opened belongs to the rebound alert. correr lets it start listening
        // before the comment is written.
        Dialog hoja = ShadowDialog.getLatestDialog();
        EntornoPruebas.correr(500);
        comentarDeOtroVecino(poste, "Ya llamé a la compañía de luz");
        assertTrue(esperar(() -> ((RecyclerView) hoja.findViewById(R.id.listaComentariosRC)).getChildCount() == 1));
        // The new comment shows both in the sheet's list and in the rebound row's counter.
        assertEquals("1 Comentarios", texto(fila.itemView, R.id.txtContador));
    }

    @Test
    public void tarjetaSinCampoObligatorioSeRechazaYCompletaSeListaYLlama() throws Exception {
        Activity areas = areas(ID_ANDROID, R.id.btnMeDedicoA);
        areas.findViewById(R.id.addMeDedico).performClick();
        Activity alta = siguientePantalla(areas, 1000);
        assertTrue(alta instanceof AddMeDedico);
        escribir(alta, R.id.empresaNegocio, "Plomería Torres");
        escribir(alta, R.id.tituloNombre, "Ana Torres, plomera");
        escribir(alta, R.id.telefono, "3311112222");
        // The address is left empty. The click must set an error on direccion and send no
        // AGREGARTARJETA request.
        alta.findViewById(R.id.btnAgregar).performClick();
        EntornoPruebas.correr(500);
        assertNotNull(((EditText) alta.findViewById(R.id.direccion)).getError());
        assertFalse(tipos().contains("AGREGARTARJETA"));

        // la imagen elegida llega a la vista previa por el selector
        alta.findViewById(R.id.btnElegirImagenes).performClick();
        // The 30-pixel image reaches the preview through the picker result.
        elegirImagen(alta, 30);
        assertTrue(esperar(() -> ((ImageView) alta.findViewById(R.id.img_prev)).getDrawable() != null));

        escribir(alta, R.id.direccion, "Olmo 12");
        alta.findViewById(R.id.btnAgregar).performClick();
        Activity inicio = siguientePantalla(alta, 5000);
        assertTrue(inicio instanceof PagerInicio);
        assertEquals("Olmo 12", servidor.registros("tarjetas").get(0).get("direccion"));

        // Reuses the PagerInicio reached after saving, instead of starting a new phone.
        View tarjeta = lista(areasDesde(inicio, R.id.btnMeDedicoA), R.id.rViewMeDedicoA, 1).getChildAt(0);
        assertEquals("Plomería Torres", texto(tarjeta, R.id.txtNegocio));
        assertEquals("Olmo 12", texto(tarjeta, R.id.txtDireccion));
        tarjeta.findViewById(R.id.txtTelefono).performClick();
        // Tapping the phone number starts ACTION_CALL with a "tel:" URI holding the stored number.
        Intent llamada = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:3311112222", llamada.getDataString());
    }

    @Test
    public void reporteAnonimoSeListaComoAnonimo() {
        Activity areas = areas(ID_ANDROID, R.id.btnComunicadosEstados);
        areas.findViewById(R.id.btnAgregarComunicado_Estado).performClick();
        Activity form = siguientePantalla(areas, 1000);
        assertTrue(form instanceof Formulario_Comunicados_Estado);
        // Ampersand, hash and percent signs check that the text reaches the push request
        // unchanged.
        escribir(form, R.id.txtTitulo_ReporteCiudadano, "Fuga de agua & luz");
        escribir(form, R.id.txtMensaje_ReporteCiudadano, "Frente al #14, 50% de la calle");
        form.findViewById(R.id.rdbSIEnviarComoAnonimo).performClick();
        form.findViewById(R.id.btnGuardarReporteCiudadano).performClick();
        // Saving first shows a preview dialog, which must already show "Anónimo" as the author.
        Dialog vista = ShadowDialog.getLatestDialog();
        assertEquals("Anónimo", ((TextView) vista.findViewById(R.id.labVPNombrePersona)).getText().toString());
        vista.findViewById(R.id.btnVPGuardarReporteCiudadano).performClick();

        // el push lleva el texto tal cual, y el formulario queda limpio
        assertTrue(esperar(() -> !servidor.registros("push").isEmpty()
                && ((EditText) form.findViewById(R.id.txtTitulo_ReporteCiudadano)).getText().length() == 0));
        Map<String, String> push = servidor.registros("push").get(0);
        // The push fields are joined with "|". GRUPO must equal the author's group key, and the
        // stored report has anonimo "1".
        assertEquals("ENVIARREPORTECIUDADANO|Fuga de agua & luz|Frente al #14, 50% de la calle|" + servidor.usuario(ID_ANDROID).grupo,
                push.get("TIPO") + "|" + push.get("TITULO") + "|" + push.get("MENSAJE") + "|" + push.get("GRUPO"));
        assertEquals("1", servidor.registros("reportes_ciudadanos").get(0).get("anonimo"));

        // luis, in the same group, sees the report listed with "Anónimo" as its author.
        View fila = lista(areas(ID_LUIS, R.id.btnComunicadosEstados), R.id.lisComunicados_Estado, 1).getChildAt(0);
        assertEquals("Fuga de agua & luz", texto(fila, R.id.txtTituloNotificacionsSistema));
        assertEquals("Anónimo", texto(fila, R.id.txtNombre));
    }

    @Test
    public void imagenQuitadaNoSeEnviaYSaleDeLaVistaPrevia() throws Exception {
        Activity areas = areas(ID_ANDROID, R.id.btnComunicadosEstados);
        areas.findViewById(R.id.btnAgregarComunicado_Estado).performClick();
        Activity form = siguientePantalla(areas, 1000);
        ImageView previa = form.findViewById(R.id.imgReporteCiudadano);
        form.findViewById(R.id.btnGaleria_ReporteCiudadano).performClick();
        elegirImagen(form, 30);
        // The preview's intrinsic width identifies which picked image it shows, 30 here.
        assertTrue(esperar(() -> previa.getDrawable() != null && previa.getDrawable().getIntrinsicWidth() == 30));
        // otra imagen con la misma dirección: se sube aparte y es la que se ve
        form.findViewById(R.id.btnGaleria_ReporteCiudadano).performClick();
        // The second image uses the same foto.png URI but is 31 pixels wide. The preview must
        // switch to it, so an image is not reused just because the URI matches.
        elegirImagen(form, 31);
        assertTrue(esperar(() -> previa.getDrawable() != null && previa.getDrawable().getIntrinsicWidth() == 31));

        form.findViewById(R.id.btnLimpiarReporteCiudadano).performClick();
        // After clearing, the preview no longer shows the 31-pixel image.
        assertTrue(previa.getDrawable().getIntrinsicWidth() != 31);
        escribir(form, R.id.txtTitulo_ReporteCiudadano, "Bache");
        escribir(form, R.id.txtMensaje_ReporteCiudadano, "En Olmo y Pino");
        form.findViewById(R.id.btnGuardarReporteCiudadano).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVPGuardarReporteCiudadano).performClick();
        assertTrue(esperar(() -> !servidor.registros("push").isEmpty()));
        Map<String, String> guardado = servidor.registros("reportes_ciudadanos").get(0);
        // The saved report has tiene_imagen "0", an empty url_imagen and anonimo "0", since the
        // image was cleared and the anonymous option was not chosen.
        assertEquals("0||0", guardado.get("tiene_imagen") + "|" + guardado.get("url_imagen") + "|" + guardado.get("anonimo"));
    }

    @Test
    public void sinGrupoNoHayReportesCiudadanos() {
        // This user is not added to any group.
        Usuario sofia = servidor.agregarUsuario("c3d4e5f607182930", "Sofía Ruiz", "3355554444", "s");
        sofia.fechaNacimiento = "1991-02-02";
        Activity areas = areas(sofia.idAndroid, R.id.btnComunicadosEstados);
        // The wait gives the screen time to send any request before the checks run.
        EntornoPruebas.correr(1000);
        assertEquals(View.VISIBLE, areas.findViewById(R.id.labRepCiuNoDisponible).getVisibility());
        assertEquals(View.GONE, areas.findViewById(R.id.btnAgregarComunicado_Estado).getVisibility());
        assertEquals("Los reportes ciudadanos no están disponibles en tu grupo.",
                ((TextView) areas.findViewById(R.id.labRepCiuNoDisponible)).getText().toString());
        // Without a group, the screen shows the unavailable label, hides the add button and never
        // requests the report list.
        assertFalse(tipos().contains("OBTENERREPORTESCIUDADANOS"));
    }
}
