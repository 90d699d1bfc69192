/*
 * Lists the neighbours tied to this device's user and offers two buttons that open InvitarVecinosR
 * and InvitarViviendaVecinos. onCreateView wires the buttons and calls CargaListaVecinos. That
 * method posts CARGALISTAVECINOS with the device ANDROID_ID and, when estatus is true, turns each
 * row of "datos" into a ListaVecinos and sets a new AdapterListaVecinos on the ListView.
 * onCreateView is the only place the list loads, so coming back from the opened activities reloads
 * it only if the view is created again.
 */
package obvotix.myapplication.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AdapterListaVecinos;
import obvotix.myapplication.Encapsular.ListaVecinos;
import obvotix.myapplication.InvitarVecinosR;
import obvotix.myapplication.InvitarViviendaVecinos;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;

/**
 * Vecinos del grupo: lista con AdapterListaVecinos, agregar vecino e integrantes de la vivienda.
 */
public class FragmentVecinos extends Fragment {

    View view;
    Context context;
    Generales generales;
    /**
     * A new queue is made on every onCreateView; the one request of this screen goes through it.
     */
    private RequestQueue rqt;
    private ListView lisVecinos;
    private Button btnAgregarVecino;
    private Button btnViviendaVecinos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vecinos, container, false);
        context = getContext();
        generales = new Generales(context);
        rqt = Volley.newRequestQueue(context);

        lisVecinos = view.findViewById(R.id.lisVecinos);
        btnAgregarVecino = view.findViewById(R.id.btnAgregarVecino);
        btnViviendaVecinos = view.findViewById(R.id.btnViviendaVecinos);

        btnAgregarVecino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invite screen; the shown list is not refreshed when it closes.
                startActivity(new Intent(context, InvitarVecinosR.class));
            }
        });
        btnViviendaVecinos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, InvitarViviendaVecinos.class));
            }
        });

        CargaListaVecinos();
        return view;
    }

    private void CargaListaVecinos() {
        // Built fresh on each call and captured by the listener, so each load replaces the adapter
        // instead of adding to an old list.
        final ArrayList<ListaVecinos> listaVecinos = new ArrayList<>();
        generales.showpDialog("Cargando vecinos...", false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        generales.hidepDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datos");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    // Twelve keys are read in the order of the ListaVecinos
                                    // constructor, and JSON keys are case-sensitive ("Nombre" but
                                    // "correo"). One missing key in any row throws to the catch,
                                    // which drops the whole list because the adapter is set only
                                    // after the loop.
                                    listaVecinos.add(new ListaVecinos(row.getString("Nombre"), row.getString("Respuesta"),
                                            row.getString("Fecha"), row.getString("id_persona_vigilante"),
                                            row.getString("idadmin"), row.getString("fechavigencia"),
                                            row.getString("FechaLinea"), row.getString("HoraLinea"),
                                            row.getString("correo"), row.getString("grupfam_det_id"),
                                            row.getString("esadminfam"), row.getString("clave_persona")));
                                }
                                // An empty "datos" array sets an empty adapter and shows no toast.
                                lisVecinos.setAdapter(new AdapterListaVecinos(listaVecinos, context));
                            } else {
                                // estatus false and a parse failure show the same message, so the
                                // two cases look alike on screen.
                                generales.MostrarToastLargo(context.getString(R.string.mensaje_carga_vecinos_error));
                            }
                        } catch (Exception ex) {
                            generales.MostrarToastLargo(context.getString(R.string.mensaje_carga_vecinos_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        // Any Volley error, timeouts included, is shown as no_internet.
                        generales.MostrarToastLargo(context.getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "CARGALISTAVECINOS");
                try {
                    // If the ANDROID_ID lookup throws, the key is left out and the request still
                    // goes out.
                    params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                }
                return params;
            }
        };
        // 10000 ms initial timeout with Volley's default retry count and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }
}
