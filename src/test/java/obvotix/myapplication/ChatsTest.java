/*
 * Robolectric tests that drive the app's chat screens end to end against the backend returned by
 * EntornoPruebas.iniciarServidor, which is rebuilt for every test. Each test seeds users, and
 * sometimes a group, on that server. It then starts the app from CoverActivity as one user, opens
 * the chat tab of PagerInicio, and checks both the UI and what the server or the Firebase database
 * recorded. The helpers must run in order: inicio signs a phone in and lands on PagerInicio, and
 * pestanaChat finds the chat fragment's view. enviar, mensajes and agregarDelDialogo then act on
 * or read from that state. Records under "notificacion_chat" on the server show that a chat
 * message produced a notification request.
 */
package obvotix.myapplication;

import static obvotix.myapplication.EntornoPruebas.ID_ANDROID;
import static obvotix.myapplication.EntornoPruebas.esperar;
import static obvotix.myapplication.EntornoPruebas.siguientePantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import obvotix.myapplication.ElementosChat.MensajeEnviar;
import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.ServidorBackend;
import servidor.ServidorBackend.Grupo;
import servidor.ServidorBackend.Usuario;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    /**
     * Android id for the second seeded user; it differs from ID_ANDROID, so each simulated phone
     * resolves to its own server user.
     */
    private static final String ID_LUIS = "b2c3d4e5f6071829";
    private ServidorBackend servidor;
    private Usuario ana, luis;

    @Before
    public void iniciar() throws Exception {
        // A new server per test keeps every registros list empty at the start, so the exact size
        // checks below count only this test's requests.
        servidor = EntornoPruebas.iniciarServidor();
        ana = servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        luis = servidor.agregarUsuario(ID_LUIS, "Luis Gomez", "3398765432", "luis123");
        ana.fechaNacimiento = luis.fechaNacimiento = "1990/01/01";
    }

    @After
    public void detener() {
        EntornoPruebas.terminar(servidor);
    }

    /**
     * Joins luis to g from both sides, setting his grupo key and adding him to the group's member
     * list. Call it before any phone starts so the app loads the group with both members.
     */
    private void unirLuis(Grupo g) {
        luis.grupo = g.clave;
        g.miembros.add(luis.clavePersona);
    }

    /** El teléfono del usuario: portada -> PagerInicio, con su grupo de chat ya cargado. */
    private Activity inicio(Usuario u) {
        // Seeded users are registered under their idAndroid, so the secure ANDROID_ID chooses
        // which of them this simulated phone acts as.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, u.idAndroid);
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), u.idAndroid, u.contrasena);
        // siguientePantalla waits, within a budget of 10000, for the cover screen to start its
        // next activity, which must be PagerInicio.
        Activity inicio = siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
        assertTrue(inicio instanceof PagerInicio);
        PreferenceData pref = new PreferenceData(inicio);
        // The chat configuration preference contains the user's name only once the group data has
        // arrived. The loop after it drains intents queued during start-up, so a later
        // siguientePantalla sees only activities started after this point.
        assertTrue(esperar(() -> pref.getValueString("_PER_CONFIGURACIONCHAT").contains(u.nombre)));
        while (shadowOf(inicio).getNextStartedActivity() != null) ;
        return inicio;
    }

    /** Toca la pestaña del chat y devuelve la vista de Fragment_Chat. */
    private static View pestanaChat(Activity inicio) {
        ((TabLayout) inicio.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        // Selecting tab 3 does not guarantee that Fragment_Chat already has a view. esperar
        // retries the scan, and the AtomicReference lets the lambda hand the found view back.
        AtomicReference<View> vista = new AtomicReference<>();
        assertTrue(esperar(() -> {
            // If several Fragment_Chat instances have views, the last one in the manager's list is
            // kept.
            for (Fragment f : ((FragmentActivity) inicio).getSupportFragmentManager().getFragments())
                if (f instanceof Fragment_Chat && f.getView() != null) vista.set(f.getView());
            return vista.get() != null;
        }));
        return vista.get();
    }

    private static void enviar(View chat, String texto) {
        ((EditText) chat.findViewById(R.id.txtMensaje)).setText(texto);
        chat.findViewById(R.id.btnEnviar).performClick();
    }

    /**
     * Reads every child under ruta once and returns them in Firebase's default key order, which
     * for push keys is insertion order. A missing node gives an empty list. onCancelled never sets
     * leido, so the assert below fails instead of returning a partial list.
     */
    private static List<Map<String, Object>> mensajes(String ruta) {
        List<Map<String, Object>> lista = new ArrayList<>();
        AtomicReference<Boolean> leido = new AtomicReference<>(false);
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressWarnings("unchecked")
            public void onDataChange(DataSnapshot s) {
                // The cast assumes each child is an object node that maps field names to values.
                for (DataSnapshot m : s.getChildren()) lista.add((Map<String, Object>) m.getValue());
                leido.set(true);
            }
            public void onCancelled(DatabaseError e) { }
        });
        assertTrue(esperar(leido::get));
        return lista;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Polls for the latest AlertDialog whose positive button says "Agregar", then clicks it.
     * updateAndGet re-reads the latest dialog on every poll, so a dialog that appears after the
     * first check is still found.
     */
    private static void agregarDelDialogo() {
        AtomicReference<AlertDialog> d = new AtomicReference<>();
        assertTrue(esperar(() -> d.updateAndGet(x -> ShadowAlertDialog.getLatestAlertDialog()) != null
                && d.get().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Agregar")));
        d.get().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void elMensajeDeAnaLoVeLuisConSuNombreYHora() {
        // The group is created under ana's phone id, so she is its first member.
        Grupo g = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        unirLuis(g);
        enviar(pestanaChat(inicio(ana)), "Hay un auto sospechoso");
        // Exactly one notification request is logged. Its "destinatarios" is "1" here, where luis
        // is the only other member.
        assertTrue(esperar(() -> servidor.registros("notificacion_chat").size() == 1));
        Map<String, String> aviso = servidor.registros("notificacion_chat").get(0);
        assertEquals("Hay un auto sospechoso", aviso.get("_MENSAJE"));
        assertEquals("1", aviso.get("destinatarios"));

        // el teléfono de Luis, en otra pestaña: un mensaje nuevo de Ana marca la del chat
        Activity deLuis = inicio(luis);
        // This second phone opens on a tab other than the chat, so the marker on tab 3 can be
        // observed.
        TabLayout pestanas = deLuis.findViewById(R.id.sliding_tabs);
        // The second message is written straight to the chat node, as another phone would write
        // it. ServerValue.TIMESTAMP lets the database fill in "hora".
        FirebaseDatabase.getInstance().getReference("chat_av").child(g.clave + "_CHAT").push()
                .setValue(new MensajeEnviar("¿Alguien lo vio?", "Ana Torres", "", "1", ServerValue.TIMESTAMP, ""));
        // A new message arriving while the chat tab is not selected sets tab 3's text to "*".
        assertTrue(esperar(() -> "*".contentEquals(pestanas.getTabAt(3).getText())));

        RecyclerView lista = pestanaChat(deLuis).findViewById(R.id.rvMensajes);
        // Two rows are expected: the one ana sent through the UI and the one pushed directly.
        assertTrue(esperar(() -> lista.getChildCount() == 2));
        long hora = (Long) mensajes("chat_av/" + g.clave + "_CHAT").get(0).get("hora");
        View primero = lista.getChildAt(0);
        assertEquals("Ana Torres", texto(primero, R.id.nombreMensaje));
        assertEquals("Hay un auto sospechoso", texto(primero, R.id.mensajeMensaje));
        // The first stored message's server timestamp is formatted with "hh:mm:ss a", a 12-hour
        // clock with an AM/PM marker. For example, 15:04:05 local time shows as "03:04:05 PM" in
        // an English locale, and the row must show exactly that.
        assertEquals(new SimpleDateFormat("hh:mm:ss a").format(hora), texto(primero, R.id.horaMensaje));
    }

    @Test
    public void enSoporteUnaFotoMuestraSuImagen() throws Exception {
        // The group key is needed because the support chat is stored under
        // chat_av/_SOPORTE/<clave>_CHAT.
        Grupo g = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        Activity inicio = inicio(ana);
        pestanaChat(inicio).findViewById(R.id.btnChatSoporte).performClick();
        Activity soporte = siguientePantalla(inicio, 1000);
        assertTrue(soporte instanceof Chat_Soporte);
        ((EditText) soporte.findViewById(R.id.txtMensajeSoporte)).setText("No me llegan las alertas");
        soporte.findViewById(R.id.btnEnviarSoporte).performClick();
        assertTrue(esperar(() -> servidor.registros("notificacion_chat").size() == 1));
        // Support messages are logged with "SOPORTE" as destinatarios instead of a member count.
        assertEquals("SOPORTE", servidor.registros("notificacion_chat").get(0).get("destinatarios"));

        File f = new File(soporte.getCacheDir(), "captura.png");
        // A 30x30 PNG in the cache directory is what the picker result below points to.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        soporte.findViewById(R.id.btnEnviarFotoSoporte).performClick();
        // The photo button starts an activity for result. receiveResult answers it with RESULT_OK
        // and the file's URI, as if the user had chosen that image.
        ShadowActivity.IntentForResult pedido = shadowOf(soporte).getNextStartedActivityForResult();
        shadowOf(soporte).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        RecyclerView lista = soporte.findViewById(R.id.rvMensajesSoporte);
        assertTrue(esperar(() -> lista.getChildCount() == 2));
        // Index 1 is the photo, stored after the text message at index 0. type_mensaje "2" marks
        // it as a photo, and urlFoto must end with the file name.
        Map<String, Object> foto = mensajes("chat_av/_SOPORTE/" + g.clave + "_CHAT").get(1);
        assertEquals("2", foto.get("type_mensaje"));
        assertTrue(String.valueOf(foto.get("urlFoto")).endsWith("captura.png"));
        ImageView imagen = lista.getChildAt(1).findViewById(R.id.fotoMensaje);
        assertEquals(View.VISIBLE, imagen.getVisibility());
        assertTrue(esperar(() -> imagen.getDrawable() instanceof BitmapDrawable));
        // Still one record, so sending a photo adds no notification.
        assertEquals(1, servidor.registros("notificacion_chat").size()); // la foto no avisa
    }

    @Test
    public void sinGrupoSeLeOfreceCrearUno() {
        // No group is created here, so ana has none when she sends.
        Activity inicio = inicio(ana);
        enviar(pestanaChat(inicio), "Hola vecinos");
        agregarDelDialogo();
        assertTrue(siguientePantalla(inicio, 1000) instanceof RegistraGrupo);
        assertTrue(servidor.registros("notificacion_chat").isEmpty());
        // Confirming the dialog leads to RegistraGrupo, and nothing is sent: no notification and
        // no chat node at all.
        assertTrue(mensajes("chat_av").isEmpty());
    }

    @Test
    public void grupoSinVecinosOfreceInvitarlos() {
        Grupo g = servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        Activity inicio = inicio(ana);
        enviar(pestanaChat(inicio), "¿Hay alguien?");
        agregarDelDialogo();
        assertTrue(siguientePantalla(inicio, 1000) instanceof InvitarVecinosR);
        assertTrue(servidor.registros("notificacion_chat").isEmpty());
        // With ana as the only member, the message is still stored once, but no notification goes
        // out and the dialog offers InvitarVecinosR.
        assertEquals(1, mensajes("chat_av/" + g.clave + "_CHAT").size());
    }
}
