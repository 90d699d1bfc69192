/*
 * Shows a settings screen that loads saved choices into pairs of yes/no radio buttons and writes
 * each tap back to local storage. Some taps also send a POST through one Volley queue: alerts and
 * visibility go to the vecinoBU.php endpoint, and the citizen-report choice goes to
 * generales.getUrlTipo(1). The click handlers and the request bodies share the fields strVisible
 * and strRecibirAlertas. Each handler sets its field just before it queues a request, and
 * getParams reads the field later, when Volley builds the body. The citizen-report setting is
 * stored locally only after the server confirms it. Any other outcome flips the buttons back.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;

/**
 * All setup happens in onCreate. After that the activity only reacts through the listeners
 * installed there and the Volley callbacks those listeners trigger.
 */
public class ConfigracionActivity extends AppCompatActivity {

    /**
     * Created in onCreate after the help request is queued. Every radio handler and the stop-alert
     * button read and write settings through it.
     */
    PreferenceData preferenceData;
    /**
     * Holds the parental key text. The rdbSI handler overwrites it with the field contents at the
     * moment of the tap.
     */
    String numero;
    /**
     * The activity itself, assigned in onCreate. The citizen-report request uses it to reach the
     * content resolver for the device id.
     */
    Context ctx;

    /**
     * Holds "1" or "0". onCreate sets it from the saved _VISIBLE_GRUPO flag, and the visibility
     * handlers overwrite it before each request.
     */
    String strVisible;
    /**
     * Stays null until one of the alert buttons is tapped. Both callers of cambiarAlertas set it
     * first, so the request never sends it unset.
     */
    String strRecibirAlertas;

    EditText contrasena;
    TextView txtAyudaInformacion;
    TextView txtAlertar;

    Button btnQuitarAlertaMovimiento;
    Generales generales;
    /**
     * The application context, assigned inside the queue-creation call in onCreate and then handed
     * to Generales.
     */
    Context context;
    /**
     * One request queue for the whole screen. Every request method adds to it, so it must exist
     * before any of them runs.
     */
    private RequestQueue rqt;
    PHPVolley phpVolley;

    RadioButton rdbSI;
    RadioButton rdbNO;
    RadioButton rbdSiAleta;
    RadioButton rbdNoAlerta;
    RadioButton rbdSiVisible;
    RadioButton rbdNoVisible;
    RadioButton rdbSIDeshabilitarNotificacionesChat, rdbNODeshabilitarNotificacionesChat;
    RadioButton rdbSIRecibirReporteCiudadano, rdbNORecibirReporteCiudadano;
    RadioButton rdbSIMostrarDescRC, rdbNOMostrarDescRC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configracion);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The assignment inside the argument sets context first. Generales on the next line
        // depends on context already holding the application context, so these two lines must stay
        // in this order.
        rqt= Volley.newRequestQueue(context=getApplicationContext());
        generales = new Generales(this.context);
        rdbSI = findViewById(R.id.rdbSIParental);
        rdbNO = findViewById(R.id.rdbNOParental);
        rbdSiAleta = findViewById(R.id.rdbSIAlertas);
        rbdNoAlerta = findViewById(R.id.rdbNOAlertas);

        rbdSiVisible = findViewById(R.id.rdbSIVisible);
        rbdNoVisible = findViewById(R.id.rdbNOAVisible);

        btnQuitarAlertaMovimiento = findViewById(R.id.btnDetenerAlertaMovimiento);
        contrasena = findViewById(R.id.txtNumeroParental);
        txtAyudaInformacion = findViewById(R.id.TxtInformacionAyuda);

        rdbSIDeshabilitarNotificacionesChat= findViewById(R.id.rdbSIDeshabilitarNotificacionesChat);
        rdbNODeshabilitarNotificacionesChat= findViewById(R.id.rdbNODeshabilitarNotificacionesChat);
        rdbSIRecibirReporteCiudadano= findViewById(R.id.rdbSIRecibirReporteCiudadano);
        rdbNORecibirReporteCiudadano= findViewById(R.id.rdbNORecibirReporteCiudadano);
        rdbSIMostrarDescRC= findViewById(R.id.rdbSIMostrarDescRC);
        rdbNOMostrarDescRC= findViewById(R.id.rdbNOMostrarDescRC);

        // Queued before preferenceData is created. That is fine because the response handler only
        // touches txtAyudaInformacion and generales, which are both set by now.
        traerInformacionAyuda(generales.getURL() + "includes/operaciones2/vecinoBU.php");
        // the parental click handler reads the field again, so the key typed later is the one stored
        numero= contrasena.getText().toString();
        setupActionBar();
        ctx =this;
        preferenceData = new PreferenceData(this);

        // Only the button that matches the saved flag is checked here. The other button of the
        // pair is not touched.
        if(preferenceData.getValueBoolean("_PARENTAL"))
        {
            rdbSI.setChecked(true);
        }
        else
        {
            rdbNO.setChecked(true);
        }

        // The stored flag means "hide", so the buttons are inverted. A true value checks NO for
        // "show description", and false checks YES.
        if(preferenceData.getValueBoolean("_OCULTARMENSAJEREPCIUDADANO"))
        {
            rdbSIMostrarDescRC.setChecked(false);
            rdbNOMostrarDescRC.setChecked(true);
        }
        else
        {
            rdbSIMostrarDescRC.setChecked(true);
            rdbNOMostrarDescRC.setChecked(false);
        }

        /*CONSULTAMOS cuando la notificación ha sido deshabilitada*/
        SharedPreferences archivo = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
        String strPrefijo= archivo.getString("_NOTIFICACIONESCHATDES", "");
        // getString can still return null if null was stored explicitly. Falling back to "" keeps
        // the trim() call below from throwing.
        if( strPrefijo == null)
            strPrefijo = "";

        // Only the exact text "ACTIVO" (after trimming) selects YES. Null, empty, "CANCELADO" or
        // any other value selects NO.
        String strPRecibirReportesCiudadanos= preferenceData.getValueString("_strRecibirReportesCiudadanos");
        if( strPRecibirReportesCiudadanos == null)
            strPRecibirReportesCiudadanos = "";

        if(strPrefijo.trim().equals(""))
        {
            rdbNODeshabilitarNotificacionesChat.setChecked(true);
            rdbSIDeshabilitarNotificacionesChat.setChecked(false);
        }
        else
        {
            rdbNODeshabilitarNotificacionesChat.setChecked(false);
            rdbSIDeshabilitarNotificacionesChat.setChecked(true);
        }

        if(strPRecibirReportesCiudadanos.trim().equals("ACTIVO"))
        {
            rdbSIRecibirReporteCiudadano.setChecked(true);
            rdbNORecibirReporteCiudadano.setChecked(false);
        }
        else
        {
            rdbSIRecibirReporteCiudadano.setChecked(false);
            rdbNORecibirReporteCiudadano.setChecked(true);
        }

        // These two handlers write nothing locally. ActualizaRecibirReporteCiudadano stores the
        // new status only after the server reports success.
        rdbSIRecibirReporteCiudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActualizaRecibirReporteCiudadano("ACTIVO");
            }
        });

        rdbNORecibirReporteCiudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActualizaRecibirReporteCiudadano("CANCELADO");
            }
        });

        // This choice is local only and is never sent to the server.
        rdbSIMostrarDescRC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_OCULTARMENSAJEREPCIUDADANO", false);
            }
        });

        rdbNOMostrarDescRC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_OCULTARMENSAJEREPCIUDADANO", true);
            }
        });

        // An empty string means notifications are enabled. That matches the blank check used when
        // the screen is built.
        rdbNODeshabilitarNotificacionesChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences archivo = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = archivo.edit();
                editor.putString("_NOTIFICACIONESCHATDES", "");
                editor.apply();
            }
        });

        rdbSIDeshabilitarNotificacionesChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences archivo = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = archivo.edit();
                editor.putString("_NOTIFICACIONESCHATDES", "SI");
                editor.apply();
            }
        });

        // Turning parental control on stores the flag together with the key typed in the field.
        // Turning it off clears both of them.
        rdbSI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the key is read. If the field is empty, parental
                // control is on with an empty key.
                preferenceData.setValuesBoolean("_PARENTAL", true);
                numero = contrasena.getText().toString();
                preferenceData.setValuesString("_CLAVEPARENTAL", numero);
            }
        });
        rdbNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                preferenceData.setValuesBoolean("_PARENTAL", false);
                // Clearing the key to "" means no key from an earlier session survives after the
                // switch is turned off.
                preferenceData.setValuesString("_CLAVEPARENTAL", "");
            }
        });

        // The alert flag is restored here. Unlike visibility, strRecibirAlertas is not preset from
        // it.
        if(preferenceData.getValueBoolean("_RECIBIR_ALERTAS"))
        {
            rbdSiAleta.setChecked(true);
        }
        else
        {
            rbdNoAlerta.setChecked(true);
        }
        rbdSiAleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_RECIBIR_ALERTAS", true);
                // strRecibirAlertas carries the value for the alert request: "1" means on and "0" means off.
                strRecibirAlertas = "1";
                cambiarAlertas(generales.getURL() + "includes/operaciones2/vecinoBU.php");
            }
        });
        rbdNoAlerta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_RECIBIR_ALERTAS", false);
                strRecibirAlertas = "0";
                cambiarAlertas(generales.getURL() + "includes/operaciones2/vecinoBU.php");
            }
        });
        if(preferenceData.getValueBoolean("_VISIBLE_GRUPO"))
        {
            rbdSiVisible.setChecked(true);
            // strVisible starts from the saved value. Any later visibility request therefore sends the
            // current state, even if the user has not tapped yet.
            strVisible = "1";
        }
        else
        {
            rbdNoVisible.setChecked(true);
            strVisible = "0";
        }
        rbdSiVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_VISIBLE_GRUPO", true);
                strVisible = "1";
                cambiarVisibilidad(generales.getURL() + "includes/operaciones2/vecinoBU.php");
            }
        });
        rbdNoVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_VISIBLE_GRUPO", false);
                strVisible = "0";
                cambiarVisibilidad(generales.getURL() + "includes/operaciones2/vecinoBU.php");
            }
        });

        // Resets all motion-alert state in one go: the flag to false, the key to "", the limit to
        // the string "0" and the counter to the integer 0. The button then hides itself, so it
        // shows only while an alert is active.
        btnQuitarAlertaMovimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesBoolean("_ALERTAGPS",false);
                preferenceData.setValuesString("_CLAVEALERTA","");
                preferenceData.setValuesString("_LIMITE","0");
                preferenceData.setValuesInte("_CONTADOR",0);
                btnQuitarAlertaMovimiento.setVisibility(View.INVISIBLE);
            }
        });

        // Checked once at creation. INVISIBLE keeps the button's space in the layout, so nothing
        // shifts when it is hidden later.
        if(preferenceData.getValueBoolean("_ALERTAGPS"))
        {
            btnQuitarAlertaMovimiento.setVisibility(View.VISIBLE);
        }
        else
        {
            btnQuitarAlertaMovimiento.setVisibility(View.INVISIBLE);
        }

        // Clears _MODULO in "PREFIJOS" every time this screen is created. Any exception is
        // swallowed, so a failure here does not stop the screen from opening.
        try {
            SharedPreferences.Editor editorModulo =getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
            editorModulo.putString("_MODULO", "");
            editorModulo.apply();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sends _TIPO, the requested status and the device id. Only a response with estatus true and
     * data "1" stores the status of the button that is checked at that moment. Every other path
     * (data not "1", estatus false, a parse error or a network error) swaps the pair back and
     * shows a toast. For example, tapping NO while stored as ACTIVO, with a server reply of data
     * "0", leaves YES checked again and ACTIVO still stored.
     */
    private void ActualizaRecibirReporteCiudadano(String Estatus)
    {
        String URL_BASE = generales.getUrlTipo(1);
        StringRequest stringRequest =new StringRequest(Request.Method.POST, URL_BASE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    // A missing "estatus" or "data" key makes getBoolean or getString throw. That
                    // goes to the catch block, which reverts the buttons like any other failure.
                    if (object.getBoolean("estatus") && object.getString("data") != null)
                    {
                        String strResultado = object.getString("data");
                        if(strResultado.trim().equals("1"))
                        {
                            // This reads the checked button, not the Estatus argument. Normally
                            // they agree because the tap that sent the request also checked the
                            // button.
                            if(rdbSIRecibirReporteCiudadano.isChecked())
                            {
                                preferenceData.setValuesString("_strRecibirReportesCiudadanos", "ACTIVO");
                            }
                            else
                            {
                                preferenceData.setValuesString("_strRecibirReportesCiudadanos", "CANCELADO");
                            }
                        }
                        else
                        {
                            // The server answered but did not confirm. Checking the opposite
                            // button restores the state from before the tap.
                            if(rdbSIRecibirReporteCiudadano.isChecked())
                            {
                                rdbSIRecibirReporteCiudadano.setChecked(false);
                                rdbNORecibirReporteCiudadano.setChecked(true);
                            }
                            else
                            {
                                rdbSIRecibirReporteCiudadano.setChecked(true);
                                rdbNORecibirReporteCiudadano.setChecked(false);
                            }
                            generales.MostrarToast("No fue posible actualizar tu estatus.\nFavor de volver a intentarlo");
                        }
                    }
                    else
                    {
                        // estatus was false: same revert and message as an unconfirmed result.
                        if(rdbSIRecibirReporteCiudadano.isChecked())
                        {
                            rdbSIRecibirReporteCiudadano.setChecked(false);
                            rdbNORecibirReporteCiudadano.setChecked(true);
                        }
                        else
                        {
                            rdbSIRecibirReporteCiudadano.setChecked(true);
                            rdbNORecibirReporteCiudadano.setChecked(false);
                        }
                        generales.MostrarToast("No fue posible actualizar tu estatus.\nFavor de volver a intentarlo");
                    }
                }
                catch (Exception e)
                {
                    // Unparseable JSON reverts too, so the screen never shows a status that was
                    // not stored.
                    if(rdbSIRecibirReporteCiudadano.isChecked())
                    {
                        rdbSIRecibirReporteCiudadano.setChecked(false);
                        rdbNORecibirReporteCiudadano.setChecked(true);
                    }
                    else
                    {
                        rdbSIRecibirReporteCiudadano.setChecked(true);
                        rdbNORecibirReporteCiudadano.setChecked(false);
                    }
                    generales.MostrarToast("No fue posible actualizar tu estatus.\nFavor de volver a intentarlo");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A DNS failure is detected by looking for text inside the error string. It gets a
                // longer connectivity message. Both branches revert the buttons the same way.
                if (error.toString().contains("Unable to resolve host"))
                {
                    if(rdbSIRecibirReporteCiudadano.isChecked())
                    {
                        rdbSIRecibirReporteCiudadano.setChecked(false);
                        rdbNORecibirReporteCiudadano.setChecked(true);
                    }
                    else
                    {
                        rdbSIRecibirReporteCiudadano.setChecked(true);
                        rdbNORecibirReporteCiudadano.setChecked(false);
                    }
                    generales.MostrarToastLargo("No fue posible conectar al servidor, verifica tu conexión a Internet");
                }
                else
                {
                    if(rdbSIRecibirReporteCiudadano.isChecked())
                    {
                        rdbSIRecibirReporteCiudadano.setChecked(false);
                        rdbNORecibirReporteCiudadano.setChecked(true);
                    }
                    else
                    {
                        rdbSIRecibirReporteCiudadano.setChecked(true);
                        rdbNORecibirReporteCiudadano.setChecked(false);
                    }
                    generales.MostrarToast("No fue posible actualizar tu estatus.\nFavor de volver a intentarlo");
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("_TIPO","ACTUALIZARECIBIRREPORTESCIUDADANOS");
                parametros.put("_ESTATUS", Estatus);
                try
                {
                    String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    parametros.put("_ID_ANDROID", android_id);
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo.\nERROR: "+ e.getMessage(),Toast.LENGTH_LONG).show();
                }
                return parametros;
            }
        };
        // The first attempt gets a 50000 ms timeout. The retry count and backoff multiplier are
        // Volley's defaults. The other requests in this class keep Volley's default policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(stringRequest);
    }

    /**
     * Fetches the help text for this screen. Only _TIPO is sent, with no device id. A network
     * error or a bad response leaves the text as the layout set it, with no message shown.
     */
    private void traerInformacionAyuda(String URL)
    {
        StringRequest stringRequest =new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getBoolean("estatus")) {
                        JSONArray jsonDatos=object.getJSONArray("datos");

                        // setText runs once per element, so the last element wins. With three
                        // entries, the text shown is the "configuracion" of index 2.
                        for(int i=0;i<jsonDatos.length();i++) {
                            JSONObject objDato=object.getJSONArray("datos").getJSONObject(i);
                            txtAyudaInformacion.setText(objDato.getString("configuracion"));
                        }

                        // If "alertar" is missing, this throws after the help text is already set.
                        // The silent catch keeps that text on screen.
                        JSONArray jsonAlertar=object.getJSONArray("alertar");

                        for(int j=0;j<jsonAlertar.length();j++) {
                            JSONObject objAlertar=object.getJSONArray("alertar").getJSONObject(j);
                        }
                    }
                    else
                    {
                        // Only an explicit estatus false reaches the user. Parse errors are
                        // ignored.
                        generales.MostrarToast("Intenta nuevamente");
                    }
                }
                catch (Exception e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("_TIPO","TRAERINFORMACIONAYUDA");

                return parametros;
            }
        };
        rqt.add(stringRequest);
    }

    /**
     * Pushes the group visibility flag held in strVisible. The local preference has already been changed
     * before this request is sent and is never rolled back, so a failed call can leave the device
     * and the server disagreeing.
     */
    private void cambiarVisibilidad(String URL)
    {
        // The response is only checked for estatus false, which shows a retry toast. A success
        // changes nothing on screen.
        StringRequest stringRequest =new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getBoolean("estatus")) {
                    }
                    else
                    {
                        generales.MostrarToast("Intenta nuevamente");
                    }
                }
                catch (Exception e)
                {

                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored without a message, and the already-saved preference stays
            // as it is.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("_TIPO","CAMBIARVISIBILIDAD");
                try
                {
                    // Uses the activity's own content resolver. The citizen-report request reaches
                    // it through ctx instead.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    parametros.put("_ID_ANDROID", android_id);
                }
                catch (Exception e)
                {
                    Toast.makeText(ConfigracionActivity.this, "Favor de volver a intentarlo.\nERROR: "+ e.getMessage(),Toast.LENGTH_LONG).show();
                }

                // strVisible is read when Volley builds the request body. Its value is the one set by
                // the click handler just before the request was queued.
                parametros.put("_VISIBLE", strVisible);

                return parametros;
            }
        };
        rqt.add(stringRequest);
    }

    /**
     * Pushes the alert setting held in strRecibirAlertas. The server parameter is still named _VISIBLE, the
     * same name the visibility request uses. As with visibility, the local preference is written
     * first and is not restored if the request fails.
     */
    private void cambiarAlertas(String URL)
    {
        StringRequest stringRequest =new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // As with visibility, the only feedback is a toast on estatus false. Success and
                // parse errors are silent.
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getBoolean("estatus")) {
                    }
                    else
                    {
                        generales.MostrarToast("Intenta nuevamente");
                    }
                }
                catch (Exception e)
                {

                }
            }
        }, new Response.ErrorListener() {
            // Failures are silent here as well, so _RECIBIR_ALERTAS stays as written by the click
            // handler.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("_TIPO","CAMBIARALERTAS");
                try
                {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    parametros.put("_ID_ANDROID", android_id);
                }
                catch (Exception e)
                {
                    Toast.makeText(ConfigracionActivity.this, "Favor de volver a intentarlo.\nERROR: "+ e.getMessage(),Toast.LENGTH_LONG).show();
                }

                // The value is "1" or "0", set by the alert handler just before this request was
                // queued.
                parametros.put("_VISIBLE", strRecibirAlertas);

                return parametros;
            }
        };
        rqt.add(stringRequest);
    }

    /**
     * Builds the same CAMBIARVISIBILIDAD body as cambiarVisibilidad, including the current
     * strVisible. It ignores the response and any error entirely and shows no message.
     */
    private void traerVisible(String URL)
    {
        StringRequest stringRequest =new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getBoolean("estatus")) {

                    }
                    else
                    {
                    }
                }
                catch (Exception e)
                {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("_TIPO","CAMBIARVISIBILIDAD");
                try
                {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    parametros.put("_ID_ANDROID", android_id);
                }
                catch (Exception e)
                {
                    Toast.makeText(ConfigracionActivity.this, "Favor de volver a intentarlo.\nERROR: "+ e.getMessage(),Toast.LENGTH_LONG).show();
                }

                parametros.put("_VISIBLE", strVisible);

                return parametros;
            }
        };
        rqt.add(stringRequest);
    }

    /**
     * Enables the up arrow in the action bar. Its tap is handled in onOptionsItemSelected.
     */
    private void setupActionBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow behaves exactly like the back button. Every other menu item falls through
        // to the superclass.
        if (id == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
