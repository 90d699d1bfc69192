/*
 * Shows the group's alert history as it was when the view was created. CargaListaAlertas opens a
 * progress dialog and posts CARGALISTAALERTAS with the device id; the success callback and the
 * error callback each hide the dialog before anything else. A reply with estatus true becomes one
 * DataModel per entry of alertas, handed to a new adapter; otherwise a toast explains why nothing
 * is listed.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import obvotix.myapplication.Adapter.CustomAdapter;
import obvotix.myapplication.AlertaAmberActivity;
import obvotix.myapplication.Encapsular.DataModel;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;

/**
 * Historial de alertas del grupo con CustomAdapter; el botón abre las alertas Amber.
 */
public class FragmentAlertas extends Fragment {

    View view;
    Context context;
    Generales generales;
    private RequestQueue rqt;
    private RecyclerView rViewAlertas;
    private Button btnAlertasAmber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alertas, container, false);
        context = getContext();
        generales = new Generales(context);
        rqt = Volley.newRequestQueue(context);

        rViewAlertas = view.findViewById(R.id.rViewAlertas);
        rViewAlertas.setLayoutManager(new LinearLayoutManager(context));
        btnAlertasAmber = view.findViewById(R.id.btnAlertasAmber);
        btnAlertasAmber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlertaAmberActivity.class));
            }
        });

        // Runs only when the view is built, so the list is not refreshed on resume.
        CargaListaAlertas();
        return view;
    }

    private void CargaListaAlertas() {
        // Final because the response listener fills it; a new list on each call keeps a reload
        // from appending to old rows.
        final ArrayList<DataModel> listaAlertas = new ArrayList<>();
        // The dialog stays up unless both callbacks below hide it; the false argument is passed on
        // unchanged.
        generales.showpDialog(context.getString(R.string.promt_obtenerAlertas), false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(2),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden first so that a parse failure below still closes the dialog.
                        generales.hidepDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("alertas");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    // Fifteen fields in the order DataModel's constructor takes
                                    // them; getInt and getDouble accept numbers or numeric
                                    // strings, and any other value or a missing key throws into
                                    // the catch.
                                    listaAlertas.add(new DataModel(row.getString("ClaveAlerta"), row.getString("Titulo"),
                                            row.getString("Fecha"), row.getString("hora"), row.getString("Usuario"),
                                            row.getString("Mensaje"), row.getInt("Ubicacion"), row.getInt("Imagenes"),
                                            row.getInt("Tipo"), row.getString("Porcentajes"),
                                            row.getDouble("latitud"), row.getDouble("longitud"),
                                            row.getString("calledomicilio"), row.getString("numerodomicilio"),
                                            row.getString("numerointeriordomicilio")));
                                }
                                // The adapter is set only after the whole array has parsed, so one
                                // bad row shows nothing rather than a partial list.
                                rViewAlertas.setAdapter(new CustomAdapter(listaAlertas, context));
                            } else {
                                // An estatus of false is treated as an empty history.
                                generales.MostrarToast("No hay alertas registradas");
                            }
                        } catch (Exception ex) {
                            generales.MostrarToast("Intenta nuevamente por favor.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        generales.MostrarToastLargo(context.getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "CARGALISTAALERTAS");
                // If the id cannot be read, the request is still sent without _ID_ANDROID.
                try {
                    params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                }
                return params;
            }
        };
        // The first timeout is 10 seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }
}
