/*
 * Tests the neighbourhood notices (comunicados) end to end against the Avisos part of
 * ServidorBackend. It covers publishing with and without an image, rejecting a blank title, like
 * and dislike votes, opening a notice's link, comments, and an admin ending one notice and
 * cancelling another. Setup registers the admin device ID_ANDROID with a group, plus a second user
 * who is added to that group by hand, so a test can switch devices through abrirInicio. The
 * helpers walk from CoverActivity to PagerInicio on tab 0, fetch bound rows, open the form, answer
 * the gallery pick and fill the fields. Assertions read both the UI and the server's Avisos
 * records and logs.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import servidor.Avisos;
import servidor.ServidorBackend;

@RunWith(RobolectricTestRunner.class)
public class AvisosTest {
    /**
     * Device id of the second user, who belongs to the group but does not administer it.
     */
    private static final String ID_VECINO = "f0e1d2c3b4a59687";
    private ServidorBackend servidor;
    private Avisos avisos;
    private ServidorBackend.Grupo grupo;

    @Before
    public void iniciar() throws Exception {
        servidor = EntornoPruebas.iniciarServidor();
        avisos = servidor.avisos();
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        grupo = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        ServidorBackend.Usuario vecino = servidor.agregarUsuario(ID_VECINO, "Luis Pérez", "3387654321", "clave1");
        // Membership is set on both sides, through the user's grupo key and the group's miembros
        // list, so the neighbour sees the group's notices.
        vecino.grupo = grupo.clave;
        grupo.miembros.add(vecino.clavePersona);
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /** Abre la app con su cuenta (CoverActivity -> PagerInicio) en la pestaña de comunicados. */
    private ActivityController<PagerInicio> abrirInicio(String idAndroid) {
        // Overwriting ANDROID_ID changes which device the app reports, which lets one test act as
        // the admin and then as the neighbour.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, idAndroid);
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), idAndroid, "secreto");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        Intent siguiente = null;
        // Polls in 100 ms steps for up to 15000 ms. An intent with no component is skipped and the
        // next queued one is read.
        for (int t = 0; t < 15000 && ((siguiente = shadowOf(cover).getNextStartedActivity()) == null || siguiente.getComponent() == null); t += 100)
            EntornoPruebas.correr(100);
        assertEquals(PagerInicio.class.getName(), siguiente.getComponent().getClassName());
        // PagerInicio is built from the captured intent, so it receives whatever extras the cover
        // put on it.
        ActivityController<PagerInicio> inicio = Robolectric.buildActivity(PagerInicio.class, siguiente).setup();
        // la app abre en la pestaña 1 (alertas); el usuario toca la 0
        ((TabLayout) inicio.get().findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        // The list and its adapter appear only after the tab change, so both are waited for before
        // the controller is returned.
        assertTrue(EntornoPruebas.esperar(() -> lista(inicio.get()) != null && lista(inicio.get()).getAdapter() != null));
        return inicio;
    }

    private static RecyclerView lista(Activity a) {
        return a.findViewById(R.id.rViewComunicados);
    }

    /**
     * Waits for at least n + 1 items, then scrolls to row n so that it gets bound.
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static View fila(Activity a, int n) {
        assertTrue(EntornoPruebas.esperar(() -> lista(a).getAdapter().getItemCount() > n));
        lista(a).scrollToPosition(n);
        assertTrue(EntornoPruebas.esperar(() -> lista(a).findViewHolderForAdapterPosition(n) != null));
        return lista(a).findViewHolderForAdapterPosition(n).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The new-notice button is shown only to the admin (the neighbour test expects GONE), so the
     * helper waits for it to be visible before clicking.
     */
    private Activity abrirFormulario(Activity inicio) {
        View boton = inicio.findViewById(R.id.btnNuevoComunicado);
        assertTrue(EntornoPruebas.esperar(() -> boton.getVisibility() == View.VISIBLE));
        boton.performClick();
        return EntornoPruebas.siguientePantalla(inicio, 2000);
    }

    /** Escoge una imagen de la galería y espera a verla subida. */
    private static void escogerImagen(Activity form, int lado) throws Exception {
        File archivo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cartel.png");
        ImageIO.write(new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB), "png", archivo);
        form.findViewById(R.id.btnGaleria_Comunicados).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        ImageView vista = form.findViewById(R.id.imgNotificacionSistema);
        assertTrue(EntornoPruebas.esperar(() -> ancho(vista) == lado));
    }

    /**
     * Returns -1 when no bitmap is set, so a width comparison cannot pass before an image has
     * loaded.
     */
    private static int ancho(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static void guardar(Activity form, String titulo, String mensaje) {
        ((EditText) form.findViewById(R.id.txtTitulo)).setText(titulo);
        ((EditText) form.findViewById(R.id.txtMensaje)).setText(mensaje);
        form.findViewById(R.id.btnGuardarComunicado).performClick();
    }

    @Test
    public void elAdminPublicaConImagenYOtroVecinoLoVe() throws Exception {
        Activity form = abrirFormulario(abrirInicio(ID_ANDROID).get());
        // The picks are 39 px and then 40 px, so the later width checks show which upload ended up
        // in the notice.
        escogerImagen(form, 39);
        escogerImagen(form, 40); // otra imagen con la misma dirección: se sube aparte y es la que se ve
        guardar(form, "Agua & luz", "Corte mañana de 9 a 14 h #colonia");

        // A row in the push log is the signal that the save reached the server, so the notice can
        // be read after it.
        assertTrue(EntornoPruebas.esperar(() -> !servidor.registros("push").isEmpty()));
        // On a fresh server the first notice published has id 1.
        Avisos.Comunicado c = avisos.comunicado(1);
        assertEquals("Agua & luz", c.titulo);
        assertEquals("1", c.tieneImagen);
        // The stored image URL must point at the local test server, and the push carries the same
        // URL.
        assertTrue(c.urlImagen.startsWith("http://127.0.0.1:"));
        // el push lleva cada valor completo (& # :)
        Map<String, String> push = servidor.registros("push").get(0);
        assertEquals("ENVIARCOMUNICADO", push.get("TIPO"));
        assertEquals("Agua & luz", push.get("TITULO"));
        assertEquals("Corte mañana de 9 a 14 h #colonia", push.get("MENSAJE"));
        assertEquals(grupo.clave, push.get("GRUPO"));
        assertEquals(c.urlImagen, push.get("IMAGEN"));
        // An empty title field afterwards shows the form was reset once the save finished.
        assertTrue(EntornoPruebas.esperar(() -> ((EditText) form.findViewById(R.id.txtTitulo)).getText().length() == 0));

        Activity inicio = abrirInicio(ID_VECINO).get();
        View fila = fila(inicio, 0);
        assertEquals("Agua & luz", texto(fila, R.id.txtTituloNotificacionsSistema));
        assertEquals("ACTIVO", texto(fila, R.id.labEstatus));
        assertEquals("/2", texto(fila, R.id.labVecinosContadorLikes));
        ImageView imagen = fila.findViewById(R.id.imgNotificacionSistema);
        // The neighbour's row must load the 40 px image, which is the second upload and not the
        // first.
        assertTrue(EntornoPruebas.esperar(() -> ancho(imagen) == 40));
        // un vecino que no administra no publica ni termina
        assertEquals(View.GONE, inicio.findViewById(R.id.btnNuevoComunicado).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.btnEliminar).getVisibility());
    }

    @Test
    public void limpiarLaImagenLaQuitaDeLaVistaYDelComunicado() throws Exception {
        Activity form = abrirFormulario(abrirInicio(ID_ANDROID).get());
        escogerImagen(form, 40);
        ImageView vista = form.findViewById(R.id.imgNotificacionSistema);
        form.findViewById(R.id.btnLimpiarImagenNotificacion_Comunicados).performClick();
        // Once the image is cleared, ancho must equal the view's own width rather than the 40 px
        // of the picked bitmap.
        assertEquals(vista.getWidth(), ancho(vista));

        guardar(form, "Junta", "El sábado a las 10");
        assertTrue(EntornoPruebas.esperar(() -> !servidor.registros("push").isEmpty()));
        // With no image, the notice stores tieneImagen as "0" and the push sends an empty IMAGEN
        // value.
        assertEquals("0", avisos.comunicado(1).tieneImagen);
        assertEquals("", servidor.registros("push").get(0).get("IMAGEN"));
    }

    @Test
    public void unTituloVacioSeRechaza() {
        Activity form = abrirFormulario(abrirInicio(ID_ANDROID).get());
        // A title of spaces only counts as empty. The 1000 ms run gives any request time to go out
        // before the log is checked.
        guardar(form, "   ", "Sin título");
        EntornoPruebas.correr(1000);

        assertNotNull(((EditText) form.findViewById(R.id.txtTitulo)).getError());
        // The absence of an INSERTANOTIFICACIONSISTEMA request in the log shows nothing was sent.
        assertFalse(servidor.registros("peticiones").toString().contains("INSERTANOTIFICACIONSISTEMA"));
    }

    @Test
    public void likeYLuegoDislikeYAbrirSuEnlace() {
        // The notice, with a link, is published directly on the server, so only the neighbour's
        // side goes through the UI.
        avisos.publicar(ID_ANDROID, "Pago de vigilancia", "Vence el viernes", "https://pagos.example/INTERNAURL/cuota");
        Activity inicio = abrirInicio(ID_VECINO).get();
        View fila = fila(inicio, 0);

        fila.findViewById(R.id.btnLike).performClick();
        assertTrue(EntornoPruebas.esperar(() -> texto(fila, R.id.labContadorLikes).equals("1")));
        // Switching from like to dislike moves the vote: dislikes go to 1, likes fall back to 0,
        // and the server keeps a single DISLIKE entry for this person.
        fila.findViewById(R.id.btnDislike).performClick();
        assertTrue(EntornoPruebas.esperar(() -> texto(fila, R.id.labContadorDisLikes).equals("1")));
        assertEquals("0", texto(fila, R.id.labContadorLikes));
        assertEquals(Map.of(servidor.usuario(ID_VECINO).clavePersona, "DISLIKE"), avisos.comunicado(1).evaluaciones);
        // la misma opción otra vez la quita
        fila.findViewById(R.id.btnDislike).performClick();
        assertTrue(EntornoPruebas.esperar(() -> texto(fila, R.id.labContadorDisLikes).equals("0")));
        assertTrue(avisos.comunicado(1).evaluaciones.isEmpty());

        // The link opens WebViewPago with the URL passed unchanged as the "URL" extra.
        fila.findViewById(R.id.btnAbriEnlaceNotificacionSistema).performClick();
        Intent web = shadowOf(inicio).getNextStartedActivity();
        assertEquals(WebViewPago.class.getName(), web.getComponent().getClassName());
        assertEquals("https://pagos.example/INTERNAURL/cuota", web.getStringExtra("URL"));
    }

    @Test
    public void unaFilaRecicladaMuestraElVotoDeSuComunicado() {
        // Two notices are published so that a row can be rebound to the other one.
        avisos.publicar(ID_ANDROID, "Poda", "El jueves", "");
        avisos.publicar(ID_ANDROID, "Junta", "El sábado", "");
        Activity inicio = abrirInicio(ID_VECINO).get();
        View fila = fila(inicio, 0);
        fila.findViewById(R.id.btnLike).performClick();
        assertTrue(EntornoPruebas.esperar(() -> texto(fila, R.id.labContadorLikes).equals("1")));

        // al desplazarse, la fila toma el otro comunicado (sin voto) y luego vuelve al suyo
        RecyclerView.Adapter adaptador = lista(inicio).getAdapter();
        // Calling onBindViewHolder directly imitates recycling. The like icon must follow the
        // notice at the bound position: off for position 1, and on again with a count of 1 for
        // position 0.
        adaptador.onBindViewHolder(lista(inicio).getChildViewHolder(fila), 1);
        assertEquals(R.drawable.icon_like_off, shadowOf(((ImageView) fila.findViewById(R.id.btnLike)).getDrawable()).getCreatedFromResId());
        adaptador.onBindViewHolder(lista(inicio).getChildViewHolder(fila), 0);
        assertEquals(R.drawable.icon_like_on, shadowOf(((ImageView) fila.findViewById(R.id.btnLike)).getDrawable()).getCreatedFromResId());
        assertEquals("1", texto(fila, R.id.labContadorLikes));
    }

    @Test
    public void unVecinoComentaUnComunicado() {
        avisos.publicar(ID_ANDROID, "Poda de árboles", "Este jueves", "");
        Activity inicio = abrirInicio(ID_VECINO).get();
        fila(inicio, 0).findViewById(R.id.btnComentarios).performClick();
        Activity comentarios = EntornoPruebas.siguientePantalla(inicio, 2000);

        ((EditText) comentarios.findViewById(R.id.txtComentario)).setText("Yo ayudo a recoger");
        comentarios.findViewById(R.id.btnEnviar).performClick();
        RecyclerView lista = comentarios.findViewById(R.id.lisComentarios);
        assertTrue(EntornoPruebas.esperar(() -> lista.getChildCount() == 1));
        assertEquals("Luis Pérez", texto(lista.getChildAt(0), R.id.txtNombreVecino));
        assertEquals("Yo ayudo a recoger", texto(lista.getChildAt(0), R.id.txtComentarios));
        assertEquals("", ((EditText) comentarios.findViewById(R.id.txtComentario)).getText().toString());
        assertEquals("Yo ayudo a recoger", avisos.comunicado(1).comentarios.get(0)[1]);
    }

    @Test
    public void elAdminTerminaUnComunicadoYCancelaOtro() {
        avisos.publicar(ID_ANDROID, "Fumigación", "Cierren ventanas", "");
        avisos.publicar(ID_ANDROID, "Fiesta", "Se pospone", "");
        ActivityController<PagerInicio> control = abrirInicio(ID_ANDROID);
        Activity inicio = control.get();

        // la lista pone el más reciente arriba: 0 = Fiesta, 1 = Fumigación
        fila(inicio, 1).findViewById(R.id.btnEliminar).performClick();
        Activity eliminar = EntornoPruebas.siguientePantalla(inicio, 2000);
        assertEquals("Cierren ventanas", texto(eliminar.getWindow().getDecorView(), R.id.txtEliminarMensajeNotificacionSistema));
        // Ending uses btnTerminarComunicado and cancelling below uses btnEliminarComunicado. The
        // server then holds estatus "2" for the ended notice and "0" for the cancelled one.
        eliminar.findViewById(R.id.btnTerminarComunicado).performClick();
        // Waiting for the screen to finish ensures the action is done before the next row is
        // touched.
        assertTrue(EntornoPruebas.esperar(eliminar::isFinishing));

        fila(inicio, 0).findViewById(R.id.btnEliminar).performClick();
        Activity cancelar = EntornoPruebas.siguientePantalla(inicio, 2000);
        cancelar.findViewById(R.id.btnEliminarComunicado).performClick();
        assertTrue(EntornoPruebas.esperar(cancelar::isFinishing));
        assertEquals("2", avisos.comunicado(1).estatus);
        assertEquals("0", avisos.comunicado(2).estatus);

        // de vuelta en la lista: el cancelado ya no está, el terminado ya no acepta votos ni se elimina
        control.pause().resume();
        assertTrue(EntornoPruebas.esperar(() -> lista(inicio).getAdapter().getItemCount() == 1));
        View fila = fila(inicio, 0);
        assertEquals("TERMINADO", texto(fila, R.id.labEstatus));
        assertEquals(View.GONE, fila.findViewById(R.id.btnEliminar).getVisibility());
        fila.findViewById(R.id.btnLike).performClick();
        // The 500 ms run lets any vote request go out; no ASIGNAEVALUACIONCOMUNICADO request in
        // the log shows the ended notice ignored the like.
        EntornoPruebas.correr(500);
        assertFalse(servidor.registros("peticiones").toString().contains("ASIGNAEVALUACIONCOMUNICADO"));
    }
}
