/*
 * Shows a web page listing the members of the user's household inside a WebView, using a URL that
 * the server supplies. A local loading page appears first while CargaVistaWeb asks the server for
 * the URL of the module URLGESTIONFAMILIAS. The stored user key is appended to the Url in the
 * reply, and the result replaces the loading page. The up arrow in the action bar acts as back.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

public class InvitarViviendaVecinos extends AppCompatActivity {
    private WebView VisorWebVecinos;
    Generales generales;
    private RequestQueue rqt;
    PreferenceData preferenceData;
    Context context;
    /**
     * Module name sent as _MODULOWEB; the server answers with the base URL for it.
     */
    private String STRMODULOWEB = "URLGESTIONFAMILIAS";
    /**
     * User key from preferences, appended to that URL; it stays empty when no CLAVE_USUARIO is
     * stored, and then the bare Url is loaded.
     */
    private String strClave_Persona = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitar_vivienda_vecinos);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = getApplicationContext();
        generales = new Generales(context);
        preferenceData = new PreferenceData(context);
        rqt = Volley.newRequestQueue(context);
        VisorWebVecinos = findViewById(R.id.VisorWebVecinos);
        setupActionBar();
        setTitle("Integrantes en mi vivienda");
        VisorWebVecinos.getSettings().setJavaScriptEnabled(true);
        VisorWebVecinos.getSettings().setAllowContentAccess(true);
        VisorWebVecinos.getSettings().setAllowFileAccess(true);
        VisorWebVecinos.getSettings().setAllowFileAccessFromFileURLs(true);
        VisorWebVecinos.getSettings().setBuiltInZoomControls(false);
        VisorWebVecinos.getSettings().setDisplayZoomControls(false);
        if(StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("CLAVE_USUARIO"))){
            strClave_Persona = preferenceData.getValueString("CLAVE_USUARIO");
        }
        // Returning false makes the WebView follow every link itself instead of passing it to
        // another app.
        VisorWebVecinos.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Placeholder from the app's assets, shown until the server reply replaces it.
        VisorWebVecinos.loadUrl("file:///android_asset/cargando.html");
        CargaVistaWeb();
    }

    private void CargaVistaWeb() {
        generales.showpDialog("Cargando...", false);
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Boolean estatus = jsonObject.getBoolean("estatus");
                                if (estatus) {
                                    // When estatus is false or the reply fails to parse, the
                                    // loading page stays on screen.
                                    VisorWebVecinos.loadUrl(jsonObject.getString("Url") + strClave_Persona);
                                }
                            } catch (Exception ex) { }
                            // Placed after the try so the dialog closes for both parsed and failed
                            // replies.
                            generales.hidepDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            generales.hidepDialog();
                            generales.MostrarToastLargo(getString(R.string.no_internet));
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "CARGAVISTAMODULOWEB");
                    params.put("_MODULOWEB", STRMODULOWEB);
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(postRequest);
        }catch (Exception ex){}
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

}
