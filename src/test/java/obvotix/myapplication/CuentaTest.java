/*
 * Drives the account flows end to end under Robolectric against a local ServidorBackend that is
 * started fresh for each test: sign-in, registration followed by group creation and a neighbour
 * invitation, password recovery, a failed group save with no network, and logout. Each test starts
 * the app with arrancar, then fills fields, clicks buttons and advances the main looper through
 * EntornoPruebas until the expected screen, toast or dialog appears. Assertions check the UI and
 * also what the server recorded, through its request log and its user and group objects. iniciar
 * must run before any activity is built, and detener lets pending responses finish before the
 * server stops.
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.PreferenceData;
import servidor.ServidorBackend;

/** Cuenta (issue 3): inicio de sesión, registro con grupo y vecinos, recuperación y cierre de sesión. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {
    /**
     * Replaced in every test by iniciar; pidio and the assertions read the requests, users and
     * groups it recorded.
     */
    private ServidorBackend servidor;

    @Before
    public void iniciar() throws Exception {
        // Besides starting the server, this publishes its URL and sets the device id and granted
        // permissions, so it has to run before arrancar builds CoverActivity.
        servidor = EntornoPruebas.iniciarServidor();
    }

    @After
    public void detener() {
        // terminar waits up to 60 rounds for the server to go idle, so late responses are not
        // delivered into the next test's looper.
        EntornoPruebas.terminar(servidor);
    }

    /** La app desde su inicio (CoverActivity guarda la URL del servidor y abre la siguiente pantalla). */
    private static Activity arrancar() {
        // Follows the first intent CoverActivity starts within 10000 ms of looper time; if none
        // appears the result is null, and the callers' instanceof checks then fail.
        return EntornoPruebas.siguientePantalla(Robolectric.buildActivity(CoverActivity.class).setup().get(), 10000);
    }

    /**
     * The id must name a TextView or a subclass, otherwise the cast throws ClassCastException.
     */
    private static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    private boolean pidio(String tipo) {
        // True once any logged request carries this _TIPO value; it shows that the request was
        // sent, not what the server answered.
        return servidor.registros("peticiones").stream().anyMatch(p -> tipo.equals(p.get("_TIPO")));
    }

    private static boolean tieneCuenta() {
        // Reads the stored Android account for ID_ANDROID from the application context, so the
        // result does not depend on which activity is current.
        return AccountUtils.getUserAccount(RuntimeEnvironment.getApplication(), ID_ANDROID) != null;
    }

    private static void elegir(Spinner spinner, String valor) {
        // Waits for the server-loaded list to have more than one entry before selecting anything.
        assertTrue(EntornoPruebas.esperar(() -> spinner.getCount() > 1));
        EntornoPruebas.correr(1000); // Registro pide la lista una vez por país cargado: que terminen
        // Selects every matching position in turn, so with duplicate entries the last one wins; if
        // nothing matches, the selection stays as it was and no error is raised.
        for (int i = 0; i < spinner.getCount(); i++)
            if (valor.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
    }

    private static Activity iniciarSesion(Activity principal, String telefono, String contrasena) {
        escribir(principal, R.id.txtTelefono, telefono);
        escribir(principal, R.id.txtContrasena, contrasena);
        // Returns the same activity, so callers can read the intent it starts, if any.
        principal.findViewById(R.id.btnIniciarSesion).performClick();
        return principal;
    }

    @Test
    public void iniciarSesionConContrasenaErroneaYCorrecta() {
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        Activity principal = arrancar();

        iniciarSesion(principal, "3312345678", "otra");
        // A wrong password must show this exact toast, start no screen and store no account.
        assertTrue(EntornoPruebas.esperar(() -> "El teléfono o la contraseña no son correctos.".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(principal).getNextStartedActivity());
        assertFalse(tieneCuenta());

        iniciarSesion(principal, "3312345678", "secreto");
        // The same screen then succeeds with the right password, opens PagerInicio and stores the
        // account.
        Activity inicio = EntornoPruebas.siguientePantalla(principal, 10000);
        assertTrue(inicio instanceof PagerInicio);
        assertTrue(tieneCuenta());
    }

    @Test
    public void registroConGrupoYPrimerVecino() {
        Activity principal = arrancar();
        principal.findViewById(R.id.btnRegistro).performClick();
        Activity registro = EntornoPruebas.siguientePantalla(principal, 1000);
        assertTrue(registro instanceof Registro);

        // México viene preseleccionado; el estado y la ciudad se cargan del servidor
        elegir(registro.findViewById(R.id.spEstado), "Jalisco");
        // elegir waits for the city list to load before choosing from it.
        elegir(registro.findViewById(R.id.spCiudad), "Guadalajara");
        // Gives the selection callbacks time to run before the text fields are filled.
        EntornoPruebas.correr(300);
        escribir(registro, R.id.nombre, "Ana Torres");
        escribir(registro, R.id.telefono, "+523352521234");
        escribir(registro, R.id.email, "ana@correo.mx");
        escribir(registro, R.id.password, "secreto");
        // The checkbox is ticked before submitting, as every registration attempt in this class
        // does.
        registro.findViewById(R.id.checkbox_cheese).performClick();
        registro.findViewById(R.id.email_sign_in_button).performClick();

        Activity grupo = EntornoPruebas.siguientePantalla(registro, 10000);
        assertTrue(grupo instanceof RegistraGrupo);
        // The user is looked up by device id, since registration ties the account to ID_ANDROID.
        ServidorBackend.Usuario u = servidor.usuario(ID_ANDROID);
        // la lada se quita del inicio del número
        assertEquals("3352521234", u.telefono);
        assertEquals("Jalisco", u.estado);
        assertEquals("Guadalajara", u.ciudad);
        assertTrue(tieneCuenta());

        escribir(grupo, R.id.nombregrupo, "Calle Olmo");
        // Saving the group must name it on the server and mark its creator as admin.
        grupo.findViewById(R.id.button2).performClick();
        Activity vecinos = EntornoPruebas.siguientePantalla(grupo, 10000);
        assertTrue(vecinos instanceof InvitarVecinosR);
        assertEquals("Calle Olmo", servidor.grupo(u.grupo).nombre);
        assertTrue(u.admin);

        // la lada del usuario (TRAERPAISES + TRAERINFORMACIONUSUARIO) y el texto de WhatsApp
        assertTrue(EntornoPruebas.esperar(() -> pidio("TRAERINFORMACIONUSUARIO") && pidio("TRAERLINKWHATS")));
        // paisCargado reads the screen's private country field, which is filled only after the
        // user information arrives.
        assertTrue(EntornoPruebas.esperar(() -> paisCargado(vecinos)));
        // Example: "+52 33 9876 5432" must reach the group as "3398765432", with the spaces and
        // "+52" removed.
        escribir(vecinos, R.id.telefonoinvitado, "+52 33 9876 5432");
        vecinos.findViewById(R.id.btnInvitar).performClick();
        assertTrue(EntornoPruebas.esperar(() -> !servidor.grupo(u.grupo).telefonosPendientes.isEmpty()));
        assertEquals("[3398765432]", servidor.grupo(u.grupo).telefonosPendientes.toString());

        // número sin cuenta (error_numero 2): la invitación por WhatsApp
        PackageInfo whatsapp = new PackageInfo();
        // Registers a package with this name in the shadow package manager, so the app sees the
        // messaging app as installed.
        whatsapp.packageName = "com.whatsapp";
        shadowOf(vecinos.getPackageManager()).installPackage(whatsapp);
        // The invited number has no account, so a confirmation dialog offers to send the
        // invitation through the messaging app.
        assertTrue(EntornoPruebas.esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // One-element array, because the lambda below can only capture effectively final
        // variables.
        Intent[] envio = new Intent[1];
        assertTrue(EntornoPruebas.esperar(() -> (envio[0] = shadowOf(vecinos).getNextStartedActivity()) != null));
        // The link carries the full number with its country code, +523398765432.
        assertTrue(envio[0].getDataString().startsWith("https://api.whatsapp.com/send?phone=+523398765432&text="));
    }

    @Test
    public void registroRechazaCamposVaciosOInvalidos() {
        Activity principal = arrancar();
        principal.findViewById(R.id.btnRegistro).performClick();
        Activity registro = EntornoPruebas.siguientePantalla(principal, 1000);
        // Waits until the city request has been sent, so the screen has finished its first load
        // before typing.
        assertTrue(EntornoPruebas.esperar(() -> pidio("TRAERCIUDADES")));
        // The name is left empty, the email has no "@" and the password is "123", so each of these
        // three fields should get its own error.
        escribir(registro, R.id.telefono, "3312345678");
        escribir(registro, R.id.email, "ana.correo.mx");
        escribir(registro, R.id.password, "123");
        registro.findViewById(R.id.checkbox_cheese).performClick();
        registro.findViewById(R.id.email_sign_in_button).performClick();
        // There is no event to wait for here, so the looper is advanced by a fixed amount.
        EntornoPruebas.correr(500);

        assertEquals(registro.getString(R.string.error_field_required), ((TextView) registro.findViewById(R.id.nombre)).getError());
        assertEquals(registro.getString(R.string.error_invalid_email), ((TextView) registro.findViewById(R.id.email)).getError());
        assertEquals(registro.getString(R.string.error_invalid_password), ((TextView) registro.findViewById(R.id.password)).getError());
        // Validation must stop the submit before the registration request is sent or any screen is
        // opened.
        assertFalse(pidio("REGISTROVECINOPAESCI"));
        assertNull(shadowOf(registro).getNextStartedActivity());
    }

    @Test
    public void registraGrupoQuitaElProgresoSinRed() {
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto");
        // The result is ignored; the call only stores the server URL that RegistraGrupo will use.
        arrancar(); // deja guardada la URL del servidor
        Activity grupo = Robolectric.buildActivity(RegistraGrupo.class).setup().get();
        EntornoPruebas.correr(500);
        // The server is stopped before the click, so the save request fails.
        servidor.detener();
        escribir(grupo, R.id.nombregrupo, "Calle Olmo");
        grupo.findViewById(R.id.button2).performClick();
        // The progress dialog is captured right after the click, before the looper runs again.
        Dialog progreso = ShadowDialog.getLatestDialog();
        assertTrue(progreso.isShowing());

        // A failed request must dismiss the progress dialog and show the connection toast.
        assertTrue(EntornoPruebas.esperar(() -> !progreso.isShowing()));
        assertEquals("Favor de verificar tu conexión a Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recuperarContrasenaMuestraElMensaje() {
        // agregarUsuario returns the user object, so the email can be set directly on it.
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto").correo = "ana@correo.mx";
        Activity principal = arrancar();
        principal.findViewById(R.id.btnRecuperarContrasenia).performClick();
        Activity recuperar = EntornoPruebas.siguientePantalla(principal, 1000);
        assertTrue(recuperar instanceof RecuperarContrasenia);

        // Spaces around the number must be trimmed: the recovery record holds "3312345678".
        escribir(recuperar, R.id.txtTelefono, " 3312345678 ");
        recuperar.findViewById(R.id.btnRecuperarContrasenia).performClick();
        TextView mensaje = recuperar.findViewById(R.id.lblMensajeApp);
        assertTrue(EntornoPruebas.esperar(() -> mensaje.getText().toString().equals("Enviamos tu contraseña a a***@correo.mx.")));
        assertEquals("3312345678", servidor.registros("recuperacion").get(0).get("telefono"));
    }

    @Test
    @SuppressWarnings("removal")
    public void cerrarSesionDesdeElMenuYVolverAEntrar() {
        servidor.agregarUsuario(ID_ANDROID, "Ana Torres", "3312345678", "secreto").fechaNacimiento = "1990-05-01";
        servidor.crearGrupo(ID_ANDROID, "Calle Olmo");
        // With the account, group and birth date already in place, arrancar opens the home screen
        // without going through sign-in.
        AccountUtils.addUserAccount(RuntimeEnvironment.getApplication(), ID_ANDROID, "secreto");
        Activity inicio = arrancar();
        assertTrue(EntornoPruebas.esperar(() -> pidio("OBTENERINFORMACIONGENERAL")));
        // Drains every intent started so far, so the next intent read comes from the menu click.
        EntornoPruebas.correr(500);
        while (shadowOf(inicio).getNextStartedActivity() != null) ;

        shadowOf(inicio).clickMenuItem(R.id.action_cerrarsesion);
        Activity confirma = EntornoPruebas.siguientePantalla(inicio, 1000);
        assertTrue(confirma instanceof CerrarSesionConfirma);
        TextView titulo = confirma.findViewById(R.id.lblEncabezadoCerrarSesion);
        assertTrue(EntornoPruebas.esperar(() -> titulo.getText().toString().equals("¿Deseas cerrar tu sesión?")));

        // el botón termina el proceso con System.exit: aquí se detiene esa salida
        SecurityManager anterior = System.getSecurityManager();
        // Permission checks are allowed so that only the exit is blocked; checkExit throws, so
        // System.exit returns control here as a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            confirma.findViewById(R.id.btnCerrarSesion).performClick();
        } catch (SecurityException esperado) {
            // System.exit(0)
        } finally {
            // Always restores the previous security manager, even if the click throws something
            // else.
            System.setSecurityManager(anterior);
        }
        assertFalse(tieneCuenta());
        // Logout must remove the account and clear the stored general information to an empty
        // string.
        assertEquals("", new PreferenceData(confirma).getValueString("_PER_INFORMACIONGENERAL"));
        // The screen that logout starts is built from the intent recorded on the confirmation
        // activity.
        Activity principal = EntornoPruebas.lanzar(shadowOf(confirma).getNextStartedActivity());
        assertTrue(principal instanceof Principal);

        iniciarSesion(principal, "3312345678", "secreto");
        assertTrue(EntornoPruebas.siguientePantalla(principal, 10000) instanceof PagerInicio);
        // A new sign-in after logout stores the account again.
        assertNotNull(AccountUtils.getUserAccount(principal, ID_ANDROID));
    }

    // la respuesta de TRAERINFORMACIONUSUARIO llegó: InvitarVecinosR ya conoce el país (y su lada)
    private static boolean paisCargado(Activity vecinos) {
        // Returns true once the private txtPais field differs from the empty string.
        try {
            java.lang.reflect.Field campo = InvitarVecinosR.class.getDeclaredField("txtPais");
            campo.setAccessible(true);
            return !"".equals(campo.get(vecinos));
        } catch (ReflectiveOperationException e) {
            // A renamed or inaccessible field fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
