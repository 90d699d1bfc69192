/*
 * Activity that loads help topics from the server and lists them as title-and-image rows. onCreate
 * locks portrait, enables the up arrow, builds Generales and PHPVolley, then calls CargaAyuda.
 * CargaAyuda shows a progress dialog, posts _TIPO=CARGAAYUDA and hides the dialog in both the
 * success and the error callback. Each row of the "ayuda" array becomes an ItemAyuda whose image
 * is null when the server sent an empty value or the text null.
 */
package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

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

import obvotix.myapplication.Adapter.AdapterAyuda;
import obvotix.myapplication.Encapsular.ItemAyuda;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Lista de ayuda (título e imagen) con AdapterAyuda. TRAERINFORMACIONAYUDA solo devuelve el texto de
 * la configuración, por eso los temas vienen de CARGAAYUDA.
 */
public class Ayuda extends AppCompatActivity {

    private ListView lisAyuda;
    Generales generales;
    PHPVolley phpVolley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        setTitle("Ayuda");

        lisAyuda = findViewById(R.id.lisAyuda);
        generales = new Generales(this);
        phpVolley = new PHPVolley(this);

        CargaAyuda();
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves like the back key and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void CargaAyuda() {
        final List<ItemAyuda> listaAyuda = new ArrayList<>();
        // Both callbacks call hidepDialog first, so the dialog closes whether the request succeeds
        // or fails.
        generales.showpDialog("Cargando ayuda...", false);
        StringRequest strr = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        generales.hidepDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("estatus")) {
                                // Topics come from the array under "ayuda", not from "Data" as on
                                // other screens.
                                JSONArray jsonArray = jsonObject.getJSONArray("ayuda");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    // AdapterAyuda carga la imagen solo cuando getImg() no es null.
                                    String strImg = row.getString("img");
                                    // An image is kept only if it passes
                                    // ValidaCampoVacioPersistencia and, once trimmed, is not the
                                    // text null. A JSON null read with getString arrives as
                                    // "null", so it also becomes a missing image.
                                    listaAyuda.add(new ItemAyuda(row.getString("titulo"),
                                            StringUtils.ValidaCampoVacioPersistencia(strImg) && !strImg.trim().equals("null") ? strImg : null));
                                }
                                // The adapter is set only after the whole array has parsed; if any
                                // row throws, the list stays empty.
                                lisAyuda.setAdapter(new AdapterAyuda(Ayuda.this, R.layout.item_ayuda, listaAyuda));
                            } else {
                                generales.MostrarToast("Intenta nuevamente");
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                generales.hidepDialog();
                generales.MostrarToastLargo(getString(R.string.no_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("_TIPO", "CARGAAYUDA");
                return parametros;
            }
        };
        // Queued through PHPVolley instead of a queue created here.
        phpVolley.AddStrq(strr);
    }
}
