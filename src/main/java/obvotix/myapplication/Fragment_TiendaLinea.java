/*
 * Loads the store page into a WebView once the server returns its link. onCreateView enables
 * JavaScript and starts CargaTienda. If the reply has estatus true and a link that passes
 * StringUtils.ValidaCampoVacioPersistencia, the WebView is shown, the unavailable text is hidden
 * and the URL is loaded. For links that contain INTERNAURL, a WebViewClient passes the person's
 * name, phone and country into the page after it loads; any other reply, or a network error,
 * leaves both views as the layout defines them.
 */
package obvotix.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Pestaña 4 de PagerInicio: la tienda en linea (Link_TiendaOnLine de OBTENERINFORMACIONPAGO) en un
 * WebView. Un link INTERNAURL recibe nombre, telefono y pais por CargaValores, como en WebViewPago.
 */
public class Fragment_TiendaLinea extends Fragment {
    View view;
    Context context;
    private Generales generales;
    private RequestQueue rqt;
    private WebView wvTiendaLinea;
    private TextView txtTiendaNoDisponible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tienda_linea, container, false);
        context = getActivity();
        generales = new Generales(context);
        rqt = Volley.newRequestQueue(context);

        wvTiendaLinea = view.findViewById(R.id.wvTiendaLinea);
        txtTiendaNoDisponible = view.findViewById(R.id.txtTiendaNoDisponible);
        // Required because CargaValores is a JavaScript function in the page, called through
        // evaluateJavascript.
        wvTiendaLinea.getSettings().setJavaScriptEnabled(true);

        CargaTienda();
        return view;
    }

    // BaseActivity guarda el link solo en un campo privado, por eso se vuelve a pedir aqui
    private void CargaTienda() {
        StringRequest request = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("estatus") && StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("Link_TiendaOnLine"))) {
                        String strUrlTienda = jsonObject.getString("Link_TiendaOnLine");

                        // A plain substring test that matches INTERNAURL anywhere in the link.
                        if (strUrlTienda.contains("INTERNAURL")) {
                            // Uses the first DatosPersona entry; an empty array throws, and the
                            // catch then leaves the page unloaded.
                            JSONObject jsonObjectData = jsonObject.getJSONArray("DatosPersona").getJSONObject(0);
                            final String strNombre = escapaJs(jsonObjectData.getString("nombre"));
                            final String strTelefono = escapaJs(jsonObjectData.getString("telefono"));
                            final String strPais = escapaJs(jsonObject.getString("Pais"));
                            // Set before loadUrl so the first load already triggers it;
                            // onPageFinished runs after every page that finishes, so CargaValores
                            // is called again on each navigation.
                            wvTiendaLinea.setWebViewClient(new WebViewClient() {
                                public void onPageFinished(WebView view, String url) {
                                    view.evaluateJavascript("CargaValores('" + strNombre + "', '" + strTelefono + "', '" + strPais + "')", null);
                                }
                            });
                        } else {
                            // A plain WebViewClient keeps link clicks inside this WebView instead
                            // of handing them to a browser.
                            wvTiendaLinea.setWebViewClient(new WebViewClient());
                        }
                        wvTiendaLinea.setVisibility(View.VISIBLE);
                        txtTiendaNoDisponible.setVisibility(View.GONE);
                        wvTiendaLinea.loadUrl(strUrlTienda);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "OBTENERINFORMACIONPAGO");
                params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        // The first timeout is 50 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(request);
    }

    // Escapa el valor para usarlo dentro de una cadena JavaScript entre comillas simples (como WebViewPago)
    private static String escapaJs(String valor) {
        // Backslashes are doubled first so that the ones added for quotes and line breaks are not
        // doubled again: a\b'c becomes a\\b\'c, whereas escaping quotes first would give a\\b\\'c
        // and close the string early.
        return valor.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
