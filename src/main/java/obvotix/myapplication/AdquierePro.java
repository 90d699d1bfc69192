/*
 * Promotion screen. On start it posts the device's ANDROID_ID to a fixed server script. When the
 * reply's estatus is true, it fills the purchase button text, payment link and banner image from
 * the first promotion, and country, name and phone from the first person entry. The purchase
 * button gets its click handler only after that success, and opens either the in-app WebViewPago
 * or an external viewer depending on the link. Requests and images go through the shared
 * CustomVolleyRequest queue and loader, and Cerrar just finishes the screen.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class AdquierePro extends AppCompatActivity {

    private NetworkImageView imagen;
    private RelativeLayout botones;


    private Button cerrar;
    private Button adquirir;


    /**
     * Payment link from the reply; it is empty until a successful response and is read when the
     * purchase button is tapped.
     */
    String url = "";
    private String pais = "";
    private String nombre = "";
    private String telefono = "";


    private Generales generales;

    private Context ctx;
    private RequestQueue rqt;
    private LinearLayout imagenes;
    private ImageLoader imageLoader;

    PHPVolley phpVolley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adquiere_pro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        phpVolley = new PHPVolley(this);
        // Inicializas todo!
        ctx = getApplicationContext();
        // Built with the application context, not the activity.
        generales = new Generales(ctx);
        // Takes the queue from the CustomVolleyRequest singleton, the same source loadImage uses
        // for its image loader.
        rqt = CustomVolleyRequest.getInstance(ctx).getRequestQueue();

        cerrar = (Button) findViewById(R.id.cerrar);
        adquirir = (Button) findViewById(R.id.adquirir);
        imagen = (NetworkImageView) findViewById(R.id.img);
        botones = (RelativeLayout) findViewById(R.id.LBotones);


        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The script path is appended to the base URL from Generales.
        ObtenerInformacion(generales.getURL() + "includes/operaciones2/vecinoBU.php");



    }

    public void ObtenerInformacion(String urlServicio) {
        StringRequest strr = new StringRequest(Request.Method.POST, urlServicio,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The button row appears whenever the body parses as JSON, even when
                            // estatus is false.
                            botones.setVisibility(View.VISIBLE);
                            if (jsonObject.getBoolean("estatus")) {
                                // Only the first promotion is used; an empty array throws and
                                // lands in the catch with a toast.
                                JSONObject js = jsonObject.getJSONArray("promociones").getJSONObject(0);

                                adquirir.setText(js.getString("texto_pago"));
                                url = js.getString("link_pago");
                                loadImage(js.getString("imagen_pago"));

                                pais = jsonObject.getString("Pais");

                                JSONObject jsonObject2 = jsonObject.getJSONArray("DatosPersona").getJSONObject(0);
                                nombre = jsonObject2.getString("nombre");
                                telefono = jsonObject2.getString("telefono");

                                // The listener is attached only here, so tapping adquirir does
                                // nothing until a successful reply.
                                adquirir.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // A link containing the INTERNAURL marker opens inside
                                            // WebViewPago with the person's data as extras. Any
                                            // other link goes to whatever app handles ACTION_VIEW
                                            // for it. If either fails to start, a toast is shown.
                                            if(url.contains("INTERNAURL")){
                                                Intent newActivity = new Intent(AdquierePro.this, WebViewPago.class);
                                                newActivity.putExtra("Nombre", nombre);
                                                newActivity.putExtra("Telefono", telefono);
                                                newActivity.putExtra("Pais", pais);
                                                newActivity.putExtra("URL", url);
                                                startActivity(newActivity);
                                            }else {
                                                Uri uri = Uri.parse(url);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        }catch (Exception e){
                                            Toast.makeText(AdquierePro.this, "No fue posible abrir el link", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });

                            }
                        } catch (Exception e) {
                            Toast.makeText(AdquierePro.this, "No fue posible cargar la información", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the image falls back to the transparent drawable before the
                // toast.
                imagen.setBackground(getResources().getDrawable(R.drawable.trans));
                Toast.makeText(AdquierePro.this, "No fue posible cargar la información", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "OBTENERINFORMACIONPRONEW");

                try {
                    // If reading ANDROID_ID throws, a toast is shown and the request is still sent
                    // with only _TIPO.
                    params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    Toast.makeText(AdquierePro.this, "Favor de volver a intentarlo.\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                return params;
            }
        };
        // 50000 ms timeout with one retry at multiplier 1, so the retry allows 100000 ms.
        strr.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
        rqt.add(strr);

    }

    /**
     * The parameter url shadows the field, so here it is the image address, not the payment link.
     * The transparent drawable serves as both default and error image, and the same loader then
     * binds the address to the NetworkImageView.
     */
    private void loadImage(String url){
        imageLoader = CustomVolleyRequest.getInstance(this.getApplicationContext()).getImageLoader();
        imageLoader.get(url, ImageLoader.getImageListener(imagen,
                R.drawable.trans, R.drawable.trans));
        imagen.setImageUrl(url, imageLoader);
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
