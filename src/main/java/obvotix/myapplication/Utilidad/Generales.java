package obvotix.myapplication.Utilidad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import obvotix.myapplication.ContenedorFragmentActivity;
import obvotix.myapplication.InvitarVecinosR;
import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.RegistraGrupo;

/**
 * Utilerías comunes de las pantallas: direcciones del servidor, barra de progreso, mensajes y
 * cambios de pantalla. Varias pantallas la crean con el contexto de la aplicación: los diálogos
 * solo se muestran sobre una Activity y las pantallas se abren en una tarea nueva.
 */
public class Generales
{
    /**
     * Either an Activity or the application context; each method checks which one before showing
     * UI.
     */
    private Context context;
    /**
     * One dialog per Generales, created on first use and reused afterwards.
     */
    private ProgressDialog pDialog;

    public Generales(Context context)
    {
        this.context = context;
    }

    // Dirección base del servidor activo (termina en "/"), guardada desde Firebase serverActivo/url_temp.
    public String getURL()
    {
        // Returns "" until the address is saved, which leaves only the relative path, such as
        // "includes/operaciones2/vecinoBU.php".
        return new PreferenceData(context).getValueString("SERVERACTIVO");
    }

    public String getUrlTipo(int tipo)
    {
        // 2 gives alertaBU.php and 3 gives enviarnotificacion.php. Any other value, 1 included,
        // gives vecinoBU.php.
        switch (tipo)
        {
            case 2:
                return getURL() + "includes/operaciones2/alertaBU.php";
            case 3:
                return getURL() + "includes/operaciones2/enviarnotificacion.php";
            default:
                return getURL() + "includes/operaciones2/vecinoBU.php";
        }
    }

    public void showpDialog(String mensaje, boolean cancelable)
    {
        // A ProgressDialog needs an Activity window, so with the application context nothing is
        // shown.
        if (!(context instanceof Activity))
            return;

        // Reusing the dialog means a repeated call updates the message instead of stacking
        // dialogs.
        if (pDialog == null)
            pDialog = new ProgressDialog(context);

        pDialog.setMessage(mensaje);
        pDialog.setCancelable(cancelable);

        // Never shows the dialog a second time while it is visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    public void hidepDialog()
    {
        // Does nothing if the dialog was never created or is already hidden.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    public void MostrarToast(String mensaje)
    {
        // Toasts work with any context, so these need no Activity check.
        Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public void MostrarToastLargo(String mensaje)
    {
        Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }

    public void MostrarEnackToast(String mensaje)
    {
        // The Snackbar anchors to the Activity's content view; without an Activity a long toast is
        // shown instead.
        if (context instanceof Activity)
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), mensaje, Snackbar.LENGTH_LONG).show();
        else
            MostrarToastLargo(mensaje);
    }

    /**
     * Mensaje del servidor cuando una operación no procede. Como en Chat_Soporte, error_numero 2
     * ofrece agregar un grupo y 3 invitar vecinos; cualquier otro solo muestra el mensaje.
     */
    public void MensajeDialogoSimple(String mensaje, final int error_numero)
    {
        // An AlertDialog needs an Activity, so the application context gets only a toast.
        if (!(context instanceof Activity))
        {
            MostrarToastLargo(mensaje);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensaje);

        if (error_numero == 2 || error_numero == 3)
        {
            builder.setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (error_numero == 2)
                        IniciarAgregarGrupo();
                    else
                        IniciarInvitarVecinos();
                }
            });
            // A null listener just dismisses the dialog.
            builder.setNegativeButton("Cancelar", null);
        }
        else
            builder.setPositiveButton("Aceptar", null);

        builder.show();
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    // Pantalla principal en una tarea limpia (como AddAlertaCiudadana la abre): el inicio de
    // sesión o registro que quedaba debajo ya no regresa con Atrás.
    public void IniciarMainActivity()
    {
        context.startActivity(new Intent(context, PagerInicio.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    // Tras el registro: alta de grupo en una tarea limpia.
    public void IniciarRegistrarGrupo()
    {
        context.startActivity(new Intent(context, RegistraGrupo.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void IniciarAgregarGrupo()
    {
        // Opens in the current task, so Back returns to the calling screen.
        IniciarPantalla(new Intent(context, RegistraGrupo.class));
    }

    public void IniciarInvitarVecinos()
    {
        IniciarPantalla(new Intent(context, InvitarVecinosR.class));
    }

    // PagerInicio abre los accesorios (Monitoreo) al recibir ACCION_PANTALLAACCESORIOS = IRACCESORIOS.
    public void IniciaPantallaAccesorios()
    {
        context.startActivity(new Intent(context, PagerInicio.class)
                .putExtra("ACCION_PANTALLAACCESORIOS", "IRACCESORIOS")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    // Pantalla del menú lateral: ContenedorFragmentActivity muestra el fragmento del id NAV_ID.
    public void InciarContentFragment(int navId)
    {
        IniciarPantalla(new Intent(context, ContenedorFragmentActivity.class).putExtra("NAV_ID", navId));
    }

    private void IniciarPantalla(Intent intent)
    {
        // Android requires NEW_TASK when an Activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
