/*
 * Lists the group's announcements and shows the publish button only to administrators. onResume
 * reads ADMIN and reloads the list from the server every time the tab resumes, replacing the
 * adapter with a new one. While the view exists, cambioAdmin updates the button and redraws the
 * rows if ADMIN changes in the shared preferences, and onDestroyView unregisters it so it never
 * touches a destroyed button.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import obvotix.myapplication.Adapter.NotificacionAdapter;
import obvotix.myapplication.Encapsular.NotificacionSistema;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PreferenceData;

/**
 * Pestaña 0 de PagerInicio: los comunicados del grupo (CARGANOTIFICACIONESSISTEMA); un
 * administrador abre Formulario_Comunicados para publicar uno.
 */
public class Fragment_Inicio extends Fragment {
    View view;
    Context context;
    Generales generales;
    PreferenceData preferenceData;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful load; each later load replaces it with a new
     * NotificacionAdapter.
     */
    private RecyclerView.Adapter adapter;
    private RequestQueue rqt;
    private Button btnNuevoComunicado;
    // ADMIN puede llegar (OBTENERINFORMACIONGENERAL) después de abrir la pestaña la primera vez
    private final SharedPreferences.OnSharedPreferenceChangeListener cambioAdmin = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String clave) {
            // SharedPreferences keeps only a weak reference to its listeners, so this one lives in
            // a final field to stay reachable while it is registered; changes to any other key are
            // ignored.
            if ("ADMIN".equals(clave)) {
                btnNuevoComunicado.setVisibility(preferenceData.getValueBoolean("ADMIN") ? View.VISIBLE : View.GONE);
                // The adapter is still null if no load has finished yet.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inicio_comunicados, container, false);

        context = getActivity();
        generales = new Generales(context);
        preferenceData = new PreferenceData(context);
        rqt = Volley.newRequestQueue(context);

        recyclerView = view.findViewById(R.id.rViewComunicados);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        btnNuevoComunicado = view.findViewById(R.id.btnNuevoComunicado);
        btnNuevoComunicado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Formulario_Comunicados.class));
            }
        });

        // Registered on the preferences file named PreferenceData, which must be the file where
        // ADMIN is written or the listener never fires.
        context.getSharedPreferences("PreferenceData", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(cambioAdmin);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so that no change reaches a view that is being torn down.
        context.getSharedPreferences("PreferenceData", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(cambioAdmin);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ADMIN llega con OBTENERINFORMACIONGENERAL y la lista cambia al volver de publicar o eliminar
        btnNuevoComunicado.setVisibility(preferenceData.getValueBoolean("ADMIN") ? View.VISIBLE : View.GONE);
        // Every resume sends a new request, and each successful reply replaces the whole list.
        CargaNotificaciones();
    }

    private void CargaNotificaciones() {
        StringRequest request = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When estatus is false the server's mensaje is shown and the current list
                    // stays as it is.
                    if (jsonObject.getBoolean("estatus")) {
                        ArrayList<NotificacionSistema> lista = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("datos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            // Every listed key must be present in each row; a missing key throws,
                            // and the empty catch then drops the whole reply and keeps the
                            // previous list.
                            lista.add(new NotificacionSistema(row.getLong("id_notificacion_sistema"), row.getString("URL"),
                                    row.getString("Titulo"), row.getString("Mensaje"), row.getString("URLEnlace"),
                                    row.getInt("tieneImagen"), row.getInt("tienURL"), row.getString("likes"),
                                    row.getString("dislikes"), row.getString("milike"), row.getString("comentarios"),
                                    row.getString("TotalVecinos"), row.getString("estatus"), row.getString("fecha")));
                        }
                        adapter = new NotificacionAdapter(lista, context);
                        recyclerView.setAdapter(adapter);
                    } else {
                        generales.MostrarToast(jsonObject.getString("mensaje"));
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
                params.put("_TIPO", "CARGANOTIFICACIONESSISTEMA");
                // Sends only the request type and the device's ANDROID_ID.
                params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        // The first timeout is 30 seconds, using Volley's default retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(request);
    }
}
