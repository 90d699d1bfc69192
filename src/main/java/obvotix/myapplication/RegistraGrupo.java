/*
 * Screen shown after sign-up that lets the user name a group or skip that step. On creation it
 * sends two POSTs to the type-1 URL asking for dynamic texts keyed CREAR_GRUPO and
 * CREAR_GRUPO_OMITIR, and fills the two explanation labels when a reply has estatus true. Aceptar
 * checks that the name field is not empty and that the network is up, then posts
 * AGREGARNOMBREGRUPO with the name and the device's ANDROID_ID to vecinoBU.php. A true estatus
 * opens InvitarVecinosR and finishes this activity, while Omitir goes straight to PagerInicio.
 * Back is disabled, and a tap outside a focused text field hides the keyboard.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Generales;

public class RegistraGrupo extends AppCompatActivity {
    private EditText mNombreView;
    private Context ctx;
    private Generales generales;
    private Button btnAceptar;
    private Button btnOmitir;
    private RequestQueue rqt;
    private TextView labCrearGrupoExplicacion;
    private TextView labOpcionOmitir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registra_grupo);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar refers to the toolbar only after setSupportActionBar has run, so
        // these two calls must stay in this order.
        getSupportActionBar().setTitle("¡GRACIAS POR REGISTRARTE!");

        ctx = this;
        generales   = new Generales(this);
        rqt         = CustomVolleyRequest.getInstance(ctx).getRequestQueue();
        btnOmitir   = findViewById(R.id.button3);
        btnAceptar  = findViewById(R.id.button2);
        mNombreView = findViewById(R.id.nombregrupo);

        labCrearGrupoExplicacion = findViewById(R.id.labCrearGrupoExplicacion);
        labOpcionOmitir          = findViewById(R.id.labOpcionOmitir);

        btnOmitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ctx, PagerInicio.class));
                // Finishing removes this screen from the back stack, so the user cannot return to
                // it from PagerInicio.
                RegistraGrupo.this.finish();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrogrupo();
            }
        });

        // The two label requests run independently with no ordering between them; each one updates
        // only its own label, and a failure produces only a toast.
        CargaExplicacionCrearGrupo();
        CargaExplicacionOmitir();

    }

    private void CargaExplicacionOmitir() {
        StringRequest strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The label changes only when estatus is true; otherwise it keeps the
                            // text from the layout.
                            if(jsonObject.getBoolean("estatus")) {
                                // With org.json, getString throws on a missing "valor" key rather
                                // than returning null, so that case ends in the catch block's
                                // toast.
                                if (jsonObject.getString("valor") != null)
                                {
                                    labOpcionOmitir.setText(jsonObject.getString("valor"));
                                }
                            }
                        } catch (Exception e) {
                            generales.MostrarToast("ERROR: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                generales.MostrarToast("ERROR: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The map is built fresh each time getParams is called; "_CLAVE" selects which
                // stored text the server returns.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "CARGAVALORTEXTODINAMICO");
                parametros.put("_CLAVE", "CREAR_GRUPO_OMITIR");
                return parametros;
            }
        };

        strq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(strq);
    }

    private void CargaExplicacionCrearGrupo() {
        StringRequest strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getBoolean("estatus")) {
                                // The same flow as the omit label, but this reply fills the group
                                // explanation label.
                                if (jsonObject.getString("valor") != null)
                                {
                                    labCrearGrupoExplicacion.setText(jsonObject.getString("valor"));
                                }
                            }
                        } catch (Exception e) {
                            generales.MostrarToast("Error al cargar la descripción del grupo: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                generales.MostrarToast("Error al cargar la descripción del grupo: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "CARGAVALORTEXTODINAMICO");
                parametros.put("_CLAVE", "CREAR_GRUPO");
                return parametros;
            }
        };

        strq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(strq);
    }

    /**
     * Only emptiness is checked, and TextUtils.isEmpty does not trim, so a name of "   " passes
     * validation and is sent.
     */
    private void registrogrupo() {
        // Reset errors.
        boolean cancel = false;
        View focusView = null;
        mNombreView.setError(null);


        // Store values at the time of the registration attempt.
        String nombre = mNombreView.getText().toString();


        // Check for a group name.
        if (TextUtils.isEmpty(nombre)) {
            mNombreView.setError(getString(R.string.error_field_required));
            focusView = mNombreView;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here, because cancel is set to true only together with it.
            focusView.requestFocus();
        } else {
            // Without a network the request is never built, so no progress dialog is shown and the
            // name field keeps its text.
            if (generales.isNetworkAvailable()) {
                // The endpoint is the base URL from Generales plus a fixed path, not a getUrlTipo
                // value as in the label requests.
                RegistrarNombreGrupo(generales.getURL() + "includes/operaciones2/vecinoBU.php", nombre);

            }
            else {
                Toast.makeText(ctx, "No tienes Acceso a Internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void RegistrarNombreGrupo(String url, final String nombre) {
        // The dialog opened here is hidden in each outcome: success, parse failure and network
        // error.
        generales.showpDialog(getString(R.string.prompt_REGISTROGRUPO),true);
        StringRequest strq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("rta_servidor", jsonObject.getString("mensaje"));
                            Log.e("Json: ", response);
                            generales.hidepDialog();
                            // If estatus is false the dialog is already hidden, and the server's
                            // message is shown so that the user can correct the name and try
                            // again.
                            if(jsonObject.getBoolean("estatus")){
                                // Finishing after starting InvitarVecinosR keeps this screen out
                                // of the back stack once the group is registered.
                                startActivity(new Intent(ctx, InvitarVecinosR.class));
                                RegistraGrupo.this.finish();
                            }else{
                                Toast.makeText(ctx,jsonObject.getString("mensaje"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            generales.hidepDialog();
                            generales.MostrarToast("Favor de volver a intentarlo");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                generales.hidepDialog();
                generales.MostrarToast("Favor de verificar tu conexión a Internet");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "AGREGARNOMBREGRUPO");
                parametros.put("_NOMBRE", nombre);
                try {
                    // ANDROID_ID is sent along with the name as a device identifier; if reading it
                    // throws, the request still goes out without "_ID_ANDROID".
                    String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    parametros.put("_ID_ANDROID",android_id );
                } catch (Exception e) {
                    Toast.makeText(RegistraGrupo.this, "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return parametros;
            }
        };
        // No retry policy is set on this request, so Volley's default timeout applies here instead
        // of the 50000 ms used for the label requests.
        rqt.add(strq);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and only when a text field currently holds focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v instanceof EditText) {
                android.graphics.Rect outRect = new android.graphics.Rect();
                v.getGlobalVisibleRect(outRect);

                // A tap inside the field's visible rectangle keeps focus and the keyboard; a tap
                // anywhere else clears focus and hides the keyboard.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is still passed on, so the tapped view, such as a button, receives the touch
        // normally.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The empty override disables the back key, so this screen can only be left through Omitir or
     * a successful registration.
     */
    @Override
    public void onBackPressed() {}
}
