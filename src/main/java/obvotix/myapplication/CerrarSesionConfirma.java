/*
 * Shows a logout confirmation screen whose title, description and button label are fetched from
 * the server when it opens. Pressing the button removes the device account keyed by ANDROID_ID,
 * blanks "_MODULO" in the "PREFIJOS" preferences and a set of session values in PreferenceData,
 * then opens Principal and ends the process. Back and Up only close the screen.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;

public class CerrarSesionConfirma extends AppCompatActivity {
    TextView lblEncabezadoCerrarSesion;
    TextView lblDescripcionCierreSesion;
    Button btnCerrarSesion;

    /**
     * Holds the activity itself, so the anonymous click listener can reach it without writing
     * CerrarSesionConfirma.this.
     */
    Context context;
    private PreferenceData preferenceData;
    private RequestQueue rqt;
    private Generales generales;
    /**
     * The queue through which DescargaTextoCerrarSesion submits its text request.
     */
    PHPVolley phpVolley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cerrar_sesion_confirma);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        phpVolley = new PHPVolley(this);
        context = this;
        generales = new Generales(CerrarSesionConfirma.this);
        rqt = CustomVolleyRequest.getInstance(context).getRequestQueue();
        preferenceData = new PreferenceData(context);

        lblEncabezadoCerrarSesion = findViewById(R.id.lblEncabezadoCerrarSesion);
        lblDescripcionCierreSesion = findViewById(R.id.lblDescripcionCierreSesion);
        btnCerrarSesion = findViewById(R.id.btnCerrarSesion);

        // The map becomes the POST body, and "_TIPO" tells the server which texts to return. Type
        // 1 picks the URL through generales.getUrlTipo.
        Map<String, String> _parametros = new HashMap<>();
        _parametros.put("_TIPO", "TEXTOSCERRARSESION");
        // The download starts before the click listener is set, so the layout's default texts stay
        // visible until a successful response replaces them.
        DescargaTextoCerrarSesion(1, _parametros, "Procesando...");

        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The account is looked up by the device's ANDROID_ID string. If this block
                    // throws, a toast is shown, but the cleanup below and the exit still run
                    // because they sit outside this try.
                    AccountUtils.removeUserAccount(context,
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    SharedPreferences prefs = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Blanks the module marker that Chat_Soporte sets to "CHAT" when it opens.
                    editor.putString("_MODULO", "");

                    editor.apply();
                }catch (Exception e){
                    Toast.makeText(CerrarSesionConfirma.this.getApplicationContext(), "Favor de volver a intentarlo.\nERROR: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                // This is a separate try whose failures are ignored, so a failure here never stops
                // the navigation that follows.
                try {
                    // Se eliminan los valores persistentes de la sesión.
                    preferenceData.setValuesString("_PER_VALIDAPAGOUSUARIO", "");
                    preferenceData.setValuesString("_PER_INFORMACIONGENERAL", "");
                    preferenceData.setValuesString("_PER_BOTONESALERTAACTIVOS", "");
                    preferenceData.setValuesString("_PER_CONFIGURACIONCHAT", "");
                    // The log ID is reset to "0" instead of an empty string, unlike the other
                    // keys.
                    preferenceData.setValuesString("PER_VIGILANTEBITACORA_ID", "0");
                    preferenceData.setValuesString("_SOYVIGILANTE", "");
                    preferenceData.setValuesString("_CLAVEVIGILANTE", "");
                }catch (Exception e){
                }
                // Principal is requested and RESULT_OK is set before finish(), so the caller can
                // see the result. The process is then terminated right away.
                Intent intent = new Intent(CerrarSesionConfirma.this, Principal.class);
                startActivity(intent);
                CerrarSesionConfirma.this.setResult(RESULT_OK);
                CerrarSesionConfirma.this.finish();
                System.runFinalization();
                System.exit(0);
            }
        });

        setupActionBar();
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow is routed through onBackPressed, so both paths behave the same.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only finishes and sets no result, so a caller that started this screen for a result
        // receives Android's default RESULT_CANCELED.
        finish();
    }
    /**
     * Shows a non-cancelable wait dialog and POSTs _parametros to the URL for _tipo. A JSON
     * response with "estatus" true fills the three labels. A false status leaves the defaults. A
     * parse error or a missing key only hides the dialog, and a network error hides it and shows a
     * connection toast.
     */
    public void DescargaTextoCerrarSesion(final int _tipo, final Map<String, String> _parametros, String _mensaje) {
        /*Se muestra el diálogo de espera y se descargan los textos de la pantalla*/
        generales.showpDialog(_mensaje, false);
        StringRequest strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(_tipo),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            /*Ocultamos el diálogo de espera*/
                            generales.hidepDialog();
                            // getBoolean throws if "estatus" is absent, and the catch below
                            // handles that by just closing the dialog.
                            boolean vResultado = jObject.getBoolean("estatus");
                            // -- Mostramos los textos
                            if (vResultado) {
                                /*Extraemos los textos de la respuesta*/
                                String vTitulo = jObject.getString("titulo");
                                String vCuerpo = jObject.getString("cuerpo");
                                String vBoton  = jObject.getString("boton");

                                lblEncabezadoCerrarSesion.setText(vTitulo);
                                lblDescripcionCierreSesion.setText(vCuerpo);
                                btnCerrarSesion.setText(vBoton);
                            }
                        } catch (Exception e) {
                            generales.hidepDialog();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        generales.MostrarToast("Favor de revisar tu conexión a Internet");
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                return _parametros;
            }
        };
        /*Añadimos la petición*/
        phpVolley.AddStrq(strq);
    }
}
