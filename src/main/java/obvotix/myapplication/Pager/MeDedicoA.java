/*
 * Shows a list of tarjetas fetched from the server and a button that opens the screen for adding
 * one. onCreateView sets up the RecyclerView and helpers, then calls ObtenerAlertas.
 * ObtenerAlertas posts a form request with _TIPO OBTENERLISTATARJETAS through the
 * CustomVolleyRequest queue. On success the JSON "tarjetas" array becomes ListaTarjetas rows in a
 * new AdapterListaTarjetas, and when "estatus" is false the server's "mensaje" is toasted. The
 * Generales progress dialog is hidden on every success, parse-failure and network-error path.
 */
package obvotix.myapplication.Pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AdapterListaTarjetas;
import obvotix.myapplication.AddMeDedico;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.ListaTarjetas;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class MeDedicoA extends Fragment {
    View view;
    private FloatingActionButton addTarjeta;
    /**
     * context and generales are set in onCreateView before the fetch; getParams reads context
     * again when Volley builds the request body.
     */
    PHPVolley phpVolley; Context context; Generales generales;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on each successful response.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RequestQueue rqt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me_dedico, container, false);

        recyclerView = view.findViewById(R.id.rViewMeDedicoA);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        addTarjeta= view.findViewById(R.id.addMeDedico);

        // Must run before ObtenerAlertas below, which needs generales for the URL and the dialog,
        // and context for the parameters.
        context = getContext(); generales=new Generales(context); phpVolley = new PHPVolley(context);
        rqt = CustomVolleyRequest.getInstance(context).getRequestQueue();

        // The path is the same one AlertaCiudadana posts to; only the _TIPO field differs, and
        // here it asks for the tarjeta list.
        ObtenerAlertas(generales.getURL()+"includes/operaciones2/vecinoBU.php");
        addTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing here reloads the list when the add screen closes.
                context.startActivity(new Intent(context,AddMeDedico.class));
            }
        });

        return view;
    }

    /**
     * Returns right after queuing; each call uses a fresh tmpdata, so a repeated call replaces the
     * rows instead of appending to them.
     */
    public void ObtenerAlertas(final String url) {
        final ArrayList<ListaTarjetas> tmpdata= new ArrayList<>();
        generales.showpDialog("Obteniendo tarjetas", true);
        final StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.e("JSON", response);
                    generales.hidepDialog();
                    // A missing or non-boolean estatus throws, and the catch toasts the exception
                    // message.
                    if (jsonObject.getBoolean("estatus")){
                        JSONArray jsonArray=jsonObject.getJSONArray("tarjetas");
                        // Each row needs all ten keys; a missing one throws before the adapter is
                        // built, so none of the rows are shown.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject row=jsonObject.getJSONArray("tarjetas").getJSONObject(i);
                            tmpdata.add(new ListaTarjetas(row.getString("clave_tarjeta"),
                                    row.getString("clave_persona"),
                                    row.getString("clave_grupo"),row.getString("negocio"),
                                    row.getString("titulo_nombre"),row.getString("direccion"),
                                    row.getString("telefono"),row.getString("correo"),
                                    row.getString("descripcion"),row.getString("imagen")));
                        }
                        // Unlike the alert adapter, this one receives only the list and context,
                        // so no getActivity call is made here.
                        adapter = new AdapterListaTarjetas(tmpdata, context);
                        recyclerView.setAdapter(adapter);
                    }else{
                        // When estatus is false, the current adapter stays in place.
                        Toast.makeText(context, jsonObject.getString("mensaje"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // This can hide the dialog a second time if the failure came after the dialog
                    // was already hidden above.
                    generales.hidepDialog();
                    Toast.makeText(context, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures only close the dialog, with no message shown.
                generales.hidepDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                // _TIPO names the operation, and _ID_ANDROID sends the device's
                // Settings.Secure.ANDROID_ID value.
                params.put("_TIPO", "OBTENERLISTATARJETAS");
                params.put("_ID_ANDROID", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(request);
    }
}
