/*
 * Shows the title and message of one alert and downloads its images. onCreate reads the
 * ClaveAlerta, titulo and mensaje extras from the Intent, fills the two labels and calls
 * ObtenerImagenesAlerta. That method posts OBTENERIMAGENESALERTA with the key to the type-2 URL
 * from Generales. For each entry in "imagenes" it appends a NetworkImageView that loads the
 * entry's url through the ImageLoader held by CustomVolleyRequest. The action-bar up arrow behaves
 * like the back key.
 */
package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;

/**
 * Imágenes de una alerta (extras ClaveAlerta, titulo, mensaje), una NetworkImageView por imagen.
 */
public class ImagenAlertaActivity extends AppCompatActivity {

    private TextView labTituloImagenAlerta;
    private TextView labMensajeImagenAlerta;
    private LinearLayout linImagenesAlerta;
    Generales generales;
    private RequestQueue rqt;
    /**
     * Set in onCreate before the request is queued; getParams reads it later, when Volley builds
     * the request body.
     */
    private String strClaveAlerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen_alerta);
        // Locks the screen to portrait so rotation does not recreate the activity and repeat the
        // request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        setTitle("Imágenes de la alerta");

        generales = new Generales(this);
        rqt = Volley.newRequestQueue(this);

        labTituloImagenAlerta = findViewById(R.id.labTituloImagenAlerta);
        labMensajeImagenAlerta = findViewById(R.id.labMensajeImagenAlerta);
        linImagenesAlerta = findViewById(R.id.linImagenesAlerta);

        // Only the key goes to the server; titulo and mensaje are shown exactly as received in the
        // Intent.
        strClaveAlerta = getIntent().getStringExtra("ClaveAlerta");
        labTituloImagenAlerta.setText(getIntent().getStringExtra("titulo"));
        labMensajeImagenAlerta.setText(getIntent().getStringExtra("mensaje"));

        ObtenerImagenesAlerta();
    }

    private void ObtenerImagenesAlerta() {
        generales.showpDialog("Obteniendo imágenes", false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(2),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        generales.hidepDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("imagenes");
                                // One loader is fetched before the loop and shared by every image
                                // view.
                                ImageLoader imageLoader = CustomVolleyRequest.getInstance(ImagenAlertaActivity.this).getImageLoader();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    NetworkImageView imgAlerta = new NetworkImageView(ImagenAlertaActivity.this);
                                    // The height is 300 dp turned into pixels: on a screen with
                                    // density 2.0 that is 600 px. The width fills the container.
                                    imgAlerta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            (int) (300 * getResources().getDisplayMetrics().density)));
                                    // An image whose download fails shows the system alert icon in
                                    // its place.
                                    imgAlerta.setErrorImageResId(android.R.drawable.ic_dialog_alert);
                                    imgAlerta.setImageUrl(jsonArray.getJSONObject(i).getString("url"), imageLoader);
                                    // Views are appended in the array's order below anything
                                    // already in the container.
                                    linImagenesAlerta.addView(imgAlerta);
                                }
                                // An empty array and an estatus of false both show the same "no
                                // images" toast.
                                if (jsonArray.length() == 0) {
                                    generales.MostrarToast("La alerta no tiene imágenes");
                                }
                            } else {
                                generales.MostrarToast("La alerta no tiene imágenes");
                            }
                        } catch (Exception ex) {
                            // A parse failure mid-array keeps the images already added before the
                            // bad entry.
                            generales.MostrarToast("Intenta nuevamente por favor.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        // Every Volley error is shown as no_internet.
                        generales.MostrarToastLargo(getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "OBTENERIMAGENESALERTA");
                params.put("_CLAVEALERTA", strClaveAlerta);
                try {
                    // If the ANDROID_ID lookup throws, the key is left out and the request is
                    // still sent.
                    params.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                }
                return params;
            }
        };
        // 10000 ms initial timeout with Volley's default retry count and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shows the up arrow, whose click onOptionsItemSelected turns into a back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Behaves like the back key, which closes this activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
