/*
 * Shows a list of amber alerts. onCreate sets up a vertical RecyclerView, builds parameters with
 * the device's ANDROID_ID and calls ObtenerInformacionAmber. That method posts them through
 * PHPVolley to the endpoint for tipo 2. When the reply's estatus is true, each entry of its
 * alertas array becomes an Amber built from url and titulo, and a new AmberAdapter over that list
 * replaces the RecyclerView's adapter. Otherwise the server's message is shown as a toast.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AmberAdapter;
import obvotix.myapplication.Encapsular.Amber;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class AlertaAmberActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    Context context;
    Generales generales;
    private List<Amber> listaAlertas;
    PHPVolley phpVolley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_amber);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();

        recyclerView = findViewById(R.id.rViewAmber);
        // Tells RecyclerView that changes to its items won't change its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The activity is kept as the context for the adapter built inside the response listener.
        context = this;
        generales = new Generales(this);
        listaAlertas = new ArrayList<Amber>();

        phpVolley = new PHPVolley(this);
        Map<String, String> params = new HashMap<>();
        params.put("_TIPO", "OBTENERALERTAAMBER");
        try {
            // If ANDROID_ID can't be read, a toast is shown and the request goes ahead without
            // that key.
            params.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }catch (Exception e){
            Toast.makeText(this,"Favor de volver a intentarlo.\nERROR: "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
        ObtenerInformacionAmber(2,params,"Actualizando Información");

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

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The third argument is the progress message, not a Context. Each call builds a new local
     * list; the listaAlertas field is never filled.
     */
    public void ObtenerInformacionAmber(final int tipo, final Map<String, String> parametros, String mensaje){
        // Final so the anonymous listener can fill it; a repeated call starts from an empty list
        // instead of adding to an old one.
        final List<Amber> listaAlertas = new ArrayList<>();
        generales.showpDialog(mensaje,false);
        StringRequest strr = new StringRequest(Request.Method.POST, generales.getUrlTipo(tipo),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server message is logged before estatus is checked, so a reply
                            // without mensaje throws here and only closes the dialog in the catch.
                            Log.d("rta_servidor", jsonObject.getString("mensaje"));
                            generales.hidepDialog();
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray js = jsonObject.getJSONArray("alertas");
                                // An alertas array of three objects yields three Amber items in
                                // server order; an empty array gives an adapter with no rows.
                                for (int i = 0; i < js.length(); i++){
                                    JSONObject objAlerta = jsonObject.getJSONArray("alertas").getJSONObject(i);
                                    listaAlertas.add(new Amber(objAlerta.getString("url"),objAlerta.getString("titulo")));

                                }
                                adapter = new AmberAdapter(listaAlertas, context);
                                recyclerView.setAdapter(adapter);
                            }else{
                                generales.MostrarToast(jsonObject.getString("mensaje"));
                            }

                        }catch (Exception e){
                            // Parse errors only close the dialog, so the list keeps whatever
                            // adapter it had.
                            generales.hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts likewise only close the dialog.
                generales.hidepDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // parametros is sent as the POST form fields.
                return parametros;
            }};
        phpVolley.AddStrq(strr);
    }
}
