/*
 * Shows the fee-payment web page inside a WebView. onCreateView configures the WebView, reads
 * CLAVE_USUARIO, shows a bundled loading page and calls CargaVistaWeb. That method posts
 * CARGAVISTAMODULOWEB with the module name URLPAGOCUOTAS and, when estatus is true, loads the
 * returned "Url". Unlike the other screens, this request sends no ANDROID_ID.
 */
package obvotix.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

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

/**
 * Pago de cuotas: módulo web que el servidor indica con CARGAVISTAMODULOWEB, cargado como lo hace
 * InvitarViviendaVecinos (la clave del usuario se agrega al final de la dirección).
 */
public class Pago_Coutas extends Fragment {

    View view;
    private WebView VisorWebPagoCuotas;
    Generales generales;
    private RequestQueue rqt;
    PreferenceData preferenceData;
    Context context;
    /**
     * Sent as _MODULOWEB; the server chooses the URL it returns from this name.
     */
    private String STRMODULOWEB = "URLPAGOCUOTAS";
    /**
     * Stays empty when the preference is empty, so the bare "Url" is loaded.
     */
    private String strClave_Persona = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pago_coutas, container, false);
        context = getContext();
        generales = new Generales(context);
        preferenceData = new PreferenceData(context);
        rqt = Volley.newRequestQueue(context);

        VisorWebPagoCuotas = (WebView) view.findViewById(R.id.VisorWebPagoCuotas);
        // The remote page runs with JavaScript, content access and file access turned on.
        VisorWebPagoCuotas.getSettings().setJavaScriptEnabled(true);
        VisorWebPagoCuotas.getSettings().setAllowContentAccess(true);
        VisorWebPagoCuotas.getSettings().setAllowFileAccess(true);
        VisorWebPagoCuotas.getSettings().setAllowFileAccessFromFileURLs(true);
        VisorWebPagoCuotas.getSettings().setBuiltInZoomControls(false);
        VisorWebPagoCuotas.getSettings().setDisplayZoomControls(false);
        if (StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("CLAVE_USUARIO"))) {
            strClave_Persona = preferenceData.getValueString("CLAVE_USUARIO");
        }
        // Returning false lets the WebView load every link itself, so navigation stays inside this
        // view.
        VisorWebPagoCuotas.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // This placeholder from the app's assets stays on screen if estatus is false or the reply
        // cannot be parsed.
        VisorWebPagoCuotas.loadUrl("file:///android_asset/cargando.html");
        CargaVistaWeb();
        return view;
    }

    private void CargaVistaWeb() {
        generales.showpDialog("Cargando...", false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("estatus")) {
                                // Plain concatenation with no separator added: if "Url" is X and
                                // the key is 123, the loaded address is X123.
                                VisorWebPagoCuotas.loadUrl(jsonObject.getString("Url") + strClave_Persona);
                            }
                        } catch (Exception ex) { }
                        // Hidden after parsing on both the success and the failure path, since the
                        // empty catch falls through to here.
                        generales.hidepDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        // Every Volley error is shown as no_internet, and the loading page stays.
                        generales.MostrarToastLargo(context.getString(R.string.no_internet));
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
        // 10000 ms initial timeout with Volley's default retry count and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }
}
