/*
 * Screen for submitting a citizen alert. The user types a required detail and may pick an image,
 * which is previewed with Glide. The detail is sent with the current date, time and the device's
 * ANDROID_ID to a web service through Volley. onCreate sets up Firebase, location, the request
 * queue and the two buttons; enviarAlerta validates the form and builds the POST parameters, and
 * crearAlerta sends them and handles the JSON reply. On success it records the returned user name
 * and group under the alert key in the Firebase "comentariosAlertas" node and restarts the app at
 * PagerInicio in a fresh task.
 */
package obvotix.myapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.LocationHelper;
import obvotix.myapplication.Utilidad.PHPVolley;

public class AddAlertaCiudadana extends AppCompatActivity {

    public int tipoAlera ;

    private EditText detalle;

    private Button btnAgregarImagenes;
    private Button btnAceptar;

    /**
     * Volley queue created in onCreate and reused for each send.
     */
    private RequestQueue rqt;
    PHPVolley phpVolley;

    private Context ctx;

    /**
     * Preview target for the picked image.
     */
    ImageView iv_image;

    FirebaseDatabase database;
    /**
     * Points at the "comentariosAlertas" node; crearAlerta writes under a child keyed by the alert
     * key the server returns.
     */
    DatabaseReference myRefComentariosAlertas;

    LocationHelper gps;
    LatLng latLng;

    Generales generales ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alerta_ciudadana);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        generales = new Generales(AddAlertaCiudadana.this);

        database = FirebaseDatabase.getInstance();
        myRefComentariosAlertas = database.getReference("comentariosAlertas");

        iv_image = findViewById(R.id.img_prev);

        try {
            // If the helper's constructor throws, gps stays null and the location block below
            // falls into its catch.
            gps = new LocationHelper(AddAlertaCiudadana.this);
        }catch (Exception e){ }

        ctx = AddAlertaCiudadana.this;

        rqt = Volley.newRequestQueue(AddAlertaCiudadana.this);

        //  check if GPS enabled
        try {
            // When a location is available it is stored in latLng; otherwise latLng is set to (0,
            // 0) and the settings prompt is shown.
            if (gps.canGetLocation()) {

                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                latLng = new LatLng(latitude, longitude);

            } else {

                latLng = new LatLng(0.0, 0.0);
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }

        } catch (Exception e){ }

        setupActionBar();

        this.setTitle("Alerta Ciudadana");

        detalle = findViewById(R.id.detalle);

        btnAgregarImagenes = findViewById(R.id.btnElegirImagenes);
        btnAceptar = findViewById(R.id.btnAgregar);

        btnAgregarImagenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens only when storage read, storage write and camera permissions
                // are all granted; otherwise mensaje() offers to open this app's settings.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ) {

                    // Installs a VM policy built with no checks, which replaces any VM policy set
                    // earlier in the process before the picker starts.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    // The picker sheet peeks at half the screen height, and a selected Uri is only
                    // loaded into iv_image.
                    new TedBottomPicker.Builder(AddAlertaCiudadana.this)
                            .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {


                                @Override
                                public void onImageSelected(Uri uri) {

                                    Glide.with(AddAlertaCiudadana.this).load(uri).into(iv_image);

                                }
                            })
                            .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                            .create()
                            .show(getSupportFragmentManager());

                }else{

                    mensaje();

                }

            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarAlerta(tipoAlera);
            }
        });


    }

    /**
     * Validates the detail field and builds the form fields for the POST.
     */
    private void enviarAlerta(Integer tipoAlerta) {

        // Reset errors.
        detalle.setError(null);

        // Store values at the time of the send.
        String strDetalle = detalle.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check if user entered a detail.
        if (TextUtils.isEmpty(strDetalle)) {
            detalle.setError(getString(R.string.error_field_required));
            focusView = detalle;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the alert and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // Date as year/month/day and 24-hour time, both taken from the same Date so they
            // describe one instant; digits follow the default locale.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Date now = new Date();

            String strDate = sdfDate.format(now);
            String strHora = sdfHora.format(now);

           final Map<String, String> params = new HashMap<>();
            params.put("_TIPO", "AGREGARALERTACIUDADANA");
            params.put("_DETALLE", strDetalle);
            // The image field is sent as an empty string.
            params.put("_IMAGEN", "");
            params.put("_FECHA", strDate);
            params.put("_HORA", strHora);

            //Obtener identificador único del dispositivo
            final String ANDROID_ID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID from Settings.Secure identifies this device to the server.
            params.put("_ID_ANDROID", ANDROID_ID);

            // Posts to the URL generales.getUrlTipo returns for type 1, with a progress dialog
            // showing this message.
            crearAlerta(1,params,"Creando alerta ciudadana",true);

        }

    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns the bytes as Base64 text; the
     * DEFAULT flag inserts line breaks into the output.
     */
    public String getStringImage(Bitmap bmp) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageBytes = baos.toByteArray();

        return Base64.encodeToString(imageBytes, Base64.DEFAULT);

    }

    /**
     * Sends params as a form POST and routes the reply. ShowProgress decides whether the dialog is
     * shown, and whether it is hidden on the reply path.
     */
    public void crearAlerta(int tipoWS, final Map<String, String> params, String mensaje, final Boolean ShowProgress){

        if(ShowProgress)
            generales.showpDialog(mensaje, false);


            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(tipoWS), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // The reply must be a JSON object with a boolean "estatus" and a
                        // "mensaje". Success also reads "nombre", "grupo" and "clave_alerta"; if
                        // any of these is missing, the catch shows the retry toast.
                        JSONObject jObj = new JSONObject(response);

                        if(ShowProgress)
                            generales.hidepDialog();

                        // A reply without "estatus", or one that is not JSON, goes to the catch,
                        // which closes the dialog and asks to try again.
                        if (jObj.getBoolean("estatus")) {

                            //encontro resultados
                            Map<String, Object> comentarios = new HashMap<>();
                            comentarios.put("usuario", jObj.getString("nombre"));
                            comentarios.put("grupo", jObj.getString("grupo"));

                            // updateChildren merges usuario and grupo into
                            // comentariosAlertas/<clave_alerta> without removing that node's other
                            // children.
                            myRefComentariosAlertas.child(jObj.getString("clave_alerta")).updateChildren(comentarios);


                            generales.MostrarToast(jObj.getString("mensaje"));
                            // NEW_TASK with CLEAR_TASK removes every activity in the task, this
                            // one included, so Back cannot return to the form.
                            ctx.startActivity(new Intent(ctx, PagerInicio.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));


                        } else {
                            String errorMsg = jObj.getString("mensaje");
                            generales.MostrarToast(errorMsg);
                        }
                    } catch (Exception e) {

                        if(ShowProgress)
                            generales.hidepDialog();
                        generales.MostrarToast("Favor de volver a intentarlo");

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network or HTTP error the dialog is hidden even when ShowProgress is
                    // false, and no message is shown.
                    generales.hidepDialog();

                }
            }) {

                // Volley calls getParams to build the form-encoded body of the POST.
                @Override
                protected Map<String, String> getParams() {

                    return params;
                }
            };

            // Timeout of 5000 ms, one retry and backoff multiplier 1.0, so there are at most two
            // attempts, each waiting 5000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            rqt.add(stringRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes through onBackPressed, so it behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void setupActionBar() {
        // Show the Up button in the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Explains the missing permissions. Aceptar opens this app's system details screen, and if
     * that intent throws, a toast gives the manual settings path instead; Omitir only closes the
     * dialog.
     */
    public void mensaje() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddAlertaCiudadana.this);
        builder.setTitle("Atención");
        builder.setMessage("Para la correcta funcionalidad de la aplicación habilite los permisos necesarios, pulsa aceptar, luego da click en ''Permisos'' y actívalos");

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    generales.MostrarEnackToast("Ve a Ajustes->Aplicaciones->Alerta Vecino->Permisos");
                }

            }
        });

        builder.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

}
