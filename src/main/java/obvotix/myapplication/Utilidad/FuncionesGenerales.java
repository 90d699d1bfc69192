/*
 * Sends a fire-and-forget access-log entry to the server and holds one process-wide flag. The
 * request carries the device ANDROID_ID and the moment of the call as separate date and time
 * fields.
 */
package obvotix.myapplication.Utilidad;

import android.app.Activity;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FuncionesGenerales
{
    // 0 hasta que PagerInicio se abre por primera vez en el proceso.
    public static int intBanderaIniciaAplicacion = 0;

    // Registra en el servidor cada entrada a la pantalla principal; la respuesta no se usa.
    public static void REGISTRABITACORAACCESO(final Activity activity)
    {
        // Any exception while building or queueing the request is ignored, so callers never see a
        // failure from this method.
        try
        {
            Generales generales = new Generales(activity);
            // Captured once, before the request runs, so the date and time sent come from the same
            // instant even though Volley calls getParams later.
            final Date fechaActual = new Date();

            // getUrlTipo(1) falls to the default branch of Generales.getUrlTipo, so the entry goes
            // to vecinoBU.php under the stored server address.
            StringRequest strRegistraAcceso = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> parametros = new HashMap<String, String>();
                    parametros.put("_TIPO", "REGISTRABITACORAACCESO");
                    parametros.put("_ID_ANDROID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                    // Four-digit year/month/day and a 24-hour clock time, both formatted in the
                    // device's default locale.
                    parametros.put("_FECHA", new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(fechaActual));
                    parametros.put("_HORA", new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(fechaActual));
                    return parametros;
                }
            };
            // 50 s socket timeout, with Volley's default retry count and backoff multiplier.
            strRegistraAcceso.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new request queue is created on each call.
            Volley.newRequestQueue(activity).add(strRegistraAcceso);
        }
        catch (Exception ex) {}
    }
}
