/*
 * Lets a user ask for password recovery by phone number. The button handler checks that the
 * trimmed field is not empty, builds a parameter map and posts it through the shared Volley queue
 * to the URL that Generales returns for type 1. A progress dialog is shown before sending and
 * hidden again on success, on parse failure and on network error. The server's "mensaje" text, or
 * a fixed error string, is written into lblMensajeApp. The Up arrow in the action bar behaves like
 * the back button.
 */
package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class RecuperarContrasenia extends AppCompatActivity {

    StringRequest strq;
    PHPVolley phpVolley;
    private RequestQueue rqt;
    private Generales generales;
    private EditText txtTelefono;
    private Button btnRecuperarContrasenia;
    private TextView lblMensajeApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_contrasenia);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        phpVolley = new PHPVolley(this);
        generales = new Generales(this);
        // The queue comes from the CustomVolleyRequest singleton, so this screen's requests are
        // sent on the same queue as the other screens that use it.
        rqt = CustomVolleyRequest.getInstance(this).getRequestQueue();


        txtTelefono = findViewById(R.id.txtTelefono);

        lblMensajeApp = findViewById(R.id.lblMensajeApp);



        btnRecuperarContrasenia = findViewById(R.id.btnRecuperarContrasenia);
        btnRecuperarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset errors.
                txtTelefono.setError(null);
                // Whitespace-only input counts as empty, and the trimmed value is what gets sent;
                // for example, " 5512345678 " is posted as "5512345678".
                if (!txtTelefono.getText().toString().trim().equals("")){
                    RecuperarContrasenaAccion(txtTelefono.getText().toString().trim());
                } else {
                    txtTelefono.setError(getString(R.string.error_field_required));
                    txtTelefono.requestFocus();
                }
            }
        });

        setTitle("Recuperar mi contraseña");
        setupActionBar();

    }


    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the Up arrow enabled in setupActionBar, so tapping it leaves the
        // screen the same way the back key does.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void RecuperarContrasenaAccion(String _TELEFONO) {

        // "_TIPO" tells the server which operation to run, and "_TELEFONO" carries the number
        // being recovered.
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("_TIPO", "RECUPERARCONTRASENIA");
        parametros.put("_TELEFONO", _TELEFONO);

        // Type 1 is passed to getUrlTipo to choose the endpoint, and the prompt string is the text
        // of the progress dialog.
        RealizaRecuperarContrasena(1,parametros, getString(R.string.prompt_iniciosesion2));


    }

    private void RealizaRecuperarContrasena(final int tipo, final Map<String, String> parametros, String mensaje) {

        generales.showpDialog(mensaje,false);
        StringRequest strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(tipo),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not JSON, or has no "mensaje" key, throws here and is
                            // handled by the catch block's generic error text.
                            JSONObject jsonObject = new JSONObject(response);

                            generales.hidepDialog();
                            // The server's message is shown as it is; no status field is read, so
                            // success and refusal look the same to this screen.
                            lblMensajeApp.setText(jsonObject.getString("mensaje"));

                        } catch (Exception e) {
                            generales.hidepDialog();
                            lblMensajeApp.setText(getString(R.string.error_proceso));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                generales.hidepDialog();
                lblMensajeApp.setText(getString(R.string.no_internet));

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return parametros;
            }
        };


        // The first attempt waits 50000 ms before timing out, and Volley's default retry count and
        // backoff multiplier apply after that.
        strq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(strq);
    }
}
