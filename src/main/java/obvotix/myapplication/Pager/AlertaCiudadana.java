/*
 * Shows a list of citizen alerts fetched from the server and a button that opens the screen for
 * adding one. onCreateView inflates the layout, sets up the RecyclerView and helpers, then calls
 * ObtenerAlertas. ObtenerAlertas posts a form request through the Volley queue from
 * CustomVolleyRequest. Its response callback turns the JSON "tarjetas" array into
 * ListaAlertasCiudadanas rows and installs a new adapter, or toasts the server's "mensaje" when
 * "estatus" is false. The Generales progress dialog is shown before the request and hidden on
 * every success, parse-failure and network-error path.
 */
package obvotix.myapplication.Pager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

import obvotix.myapplication.Adapter.AdapterAlertasCiudadanas;
import obvotix.myapplication.AddAlertaCiudadana;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.ListaAlertasCiudadanas;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class AlertaCiudadana extends Fragment {
    View view;
    private FloatingActionButton addAlerta;
    /**
     * context and generales are assigned in onCreateView and must exist before ObtenerAlertas
     * runs, since it uses them for the dialog, the URL and the ANDROID_ID lookup.
     */
    PHPVolley phpVolley; Context context; Generales generales;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on each successful response instead of being updated in place.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Taken from CustomVolleyRequest.getInstance(context); each request this fragment makes is
     * added to it.
     */
    private RequestQueue rqt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alerta_ciudadana, container, false);
        // Locks the whole host activity to portrait, not just this fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = view.findViewById(R.id.rViewAlertaCiudadana);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relayout of itself when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        context = getContext(); generales=new Generales(context); phpVolley = new PHPVolley(context);
        addAlerta= view.findViewById(R.id.addAlertaCiudadana);
        // These assignments must come before the fetch below, which reads generales, context and
        // rqt.
        rqt = CustomVolleyRequest.getInstance(context).getRequestQueue();

        // The fetch starts as soon as the view is created, from the Generales base URL plus this
        // relative path.
        ObtenerAlertas(generales.getURL()+"includes/operaciones2/vecinoBU.php");
        addAlerta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing here reloads the list when the add screen closes; new alerts appear only
                // on a later fetch.
                context.startActivity(new Intent(context,AddAlertaCiudadana.class));
            }
        });

        return view;
    }

    /**
     * Returns right after queuing, and the list is filled later in the callback; each call builds
     * its own tmpdata, so repeated calls replace rows instead of accumulating them.
     */
    public void ObtenerAlertas(final String url) {
        final ArrayList<ListaAlertasCiudadanas> tmpdata= new ArrayList<>();
        generales.showpDialog("Obteniendo alertas", true);
        final StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.e("JSON", response);
                    generales.hidepDialog();
                    // getBoolean throws if estatus is missing or not boolean-like; the catch then
                    // shows that exception's message.
                    if (jsonObject.getBoolean("estatus")){
                        JSONArray jsonArray=jsonObject.getJSONArray("tarjetas");
                        // A row missing any of the seven keys throws before the adapter is built,
                        // so one bad row drops the whole list.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject row=jsonObject.getJSONArray("tarjetas").getJSONObject(i);
                            tmpdata.add(new ListaAlertasCiudadanas(row.getString("clave_alerta"),row.getString("clave_persona"),
                                    row.getString("clave_grupo"),row.getString("detalle"),
                                    row.getString("fecha"),row.getString("hora"),row.getString("imagen")));
                        }
                        // Runs on a callback; if the fragment is detached by then,
                        // getActivity() may return null and the catch shows the error.
                        adapter = new AdapterAlertasCiudadanas(tmpdata, context,getActivity().getSupportFragmentManager(),getActivity());
                        // An empty tarjetas array still installs an empty adapter, which clears
                        // any rows an earlier call had shown.
                        recyclerView.setAdapter(adapter);
                    }else{
                        // When estatus is false, the current adapter stays as it was.
                        Toast.makeText(context, jsonObject.getString("mensaje"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // hidepDialog may run a second time here if the failure happened after the
                    // dialog was already hidden above.
                    generales.hidepDialog();
                    Toast.makeText(context, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures only close the dialog, with no message and no change to
                // the list.
                generales.hidepDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                // Sent as POST form fields: _TIPO carries the operation name and _ID_ANDROID
                // carries the device's Settings.Secure.ANDROID_ID value.
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "OBTENERLISTAALERTACIUDADANA");
                params.put("_ID_ANDROID", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                return params;
            }
        };
        // Each attempt gets a 30000 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request to the queue is what sends it; Volley delivers both callbacks on the
        // main thread.
        rqt.add(request);
    }
}
