/*
 * Fetches the detail rows of one guard log entry from the server by POST and lists them in a
 * RecyclerView. onCreate reads the id from the intent and starts the single load. The response
 * handler fills a fresh list and only then attaches a new adapter. Generales, built with this
 * Activity, shows and hides a blocking progress dialog around the request.
 */
package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AdapterDetBitVigilante;
import obvotix.myapplication.Entidades.VigilanteBitacoraDetalleBE;
import obvotix.myapplication.Utilidad.Generales;

/**
 * Detalle de la bitácora de un turno de vigilante (extra "ProcesoId"): fecha y hora de cada registro.
 */
public class Visor_BitacoraVigilante extends AppCompatActivity {

    private RecyclerView rViewBitacoraVigilante;
    /**
     * Built with this Activity, so its progress dialog can actually appear.
     */
    Generales generales;
    /**
     * One queue for the lifetime of this screen.
     */
    private RequestQueue rqt;
    /**
     * Sent as PER_VIGILANTEBITACORA_ID. It is null when the intent lacks the ProcesoId extra.
     */
    private String strProcesoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_bitacora_vigilante);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        setTitle("Bitácora del vigilante");

        generales = new Generales(this);
        rqt = Volley.newRequestQueue(this);
        rViewBitacoraVigilante = findViewById(R.id.rViewBitacoraVigilante);
        rViewBitacoraVigilante.setLayoutManager(new LinearLayoutManager(this));

        strProcesoId = getIntent().getStringExtra("ProcesoId");
        CargaDetalleBitacora();
    }

    private void CargaDetalleBitacora() {
        // Final so the response callback can fill it. A new list is made for each load.
        final List<VigilanteBitacoraDetalleBE> listaDetalle = new ArrayList<>();
        // Not cancelable: the user waits until one of the two callbacks hides it.
        generales.showpDialog("Cargando bitácora...", false);
        // getUrlTipo(1) takes the default branch, vecinoBU.php; the _TIPO parameter selects the
        // operation.
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the dialog also closes when parsing throws.
                        generales.hidepDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects an object with a boolean estatus and, when it is true, a
                            // data array of objects with fecha and hora strings. A missing key
                            // throws and lands in the catch.
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    listaDetalle.add(new VigilanteBitacoraDetalleBE(row.getString("fecha"), row.getString("hora")));
                                }
                                // An empty data array shows the toast and still attaches an
                                // adapter, leaving an empty list on screen.
                                if (listaDetalle.size() == 0) {
                                    generales.MostrarToast("No hay registros");
                                }
                                // Attached only after every row has parsed, so a bad row leaves no
                                // partial list.
                                rViewBitacoraVigilante.setAdapter(new AdapterDetBitVigilante(listaDetalle, Visor_BitacoraVigilante.this));
                            } else {
                                // A false estatus shows the same message as an empty list and
                                // attaches no adapter.
                                generales.MostrarToast("No hay registros");
                            }
                        } catch (Exception ex) {
                            // Covers malformed JSON and missing or mistyped fields.
                            generales.MostrarToast("Intenta nuevamente por favor.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        // Every Volley failure, including a timeout or a server error status,
                        // shows the no-internet message.
                        generales.MostrarToastLargo(getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "CARGADETBITACORAVIGILANTE");
                params.put("PER_VIGILANTEBITACORA_ID", strProcesoId);
                return params;
            }
        };
        // 10 s timeout with Volley's default retry count and backoff, much shorter than the 50 s
        // used for the access log.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
