/*
 * Screen for creating a card. On start it reads the device location. It lets the user pick an
 * image with a bottom picker and preview it. On accept it checks three required fields and posts
 * the form to the server. enviarTarjeta gathers and checks the inputs, then hands a parameter map
 * to crearTarjeta, which queues a Volley POST on this activity's own queue and shows a progress
 * dialog through Generales. A successful reply restarts the app at PagerInicio in a fresh task;
 * any other reply only shows a toast. If a storage or camera permission is missing, mensaje sends
 * the user to the app's settings page.
 */
package obvotix.myapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.LocationHelper;
import obvotix.myapplication.Utilidad.PHPVolley;

public class AddMeDedico extends AppCompatActivity{


    /**
     * Helper for dialogs, toasts and server URLs; it is built in onCreate with this activity, so
     * it exists before any click handler or request uses it.
     */
    Generales generales;
    LocationHelper gps;
    ImageView iv_image;
    private RequestQueue rqt;
    PHPVolley phpVolley;
    /**
     * Coordinates read once in onCreate; they are 0,0 when location is unavailable.
     */
    LatLng latLng;
    private EditText negocio;
    private EditText titulo;
    private EditText direccion;
    private EditText telefono;
    private EditText correo;
    private EditText descripcion;
    private Button btnAgregarImagenes;
    private Button btnAceptar;


    /**
     * The activity itself, kept so anonymous listeners can reach the content resolver and start
     * activities.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_me_dedico);
        generales = new Generales(this);
        iv_image = findViewById(R.id.img_prev);
        gps = new LocationHelper(this);

        ctx = this;
        // A queue created per activity instance; crearTarjeta adds its requests here.
        rqt = Volley.newRequestQueue(this);
        // If location can't be read, fall back to 0,0 and ask the user to enable it; onCreate
        // continues either way.
        if (gps.canGetLocation()) {
            latLng = new LatLng(gps.getLatitude(),gps.getLongitude());
        } else {
            latLng = new LatLng(0.0,0.0);
            gps.showSettingsAlert();
        }

        setupActionBar();
        setTitle("Crear Tarjeta");

        negocio = findViewById(R.id.empresaNegocio);
        titulo = findViewById(R.id.tituloNombre);
        direccion = findViewById(R.id.direccion);
        telefono = findViewById(R.id.telefono);
        correo = findViewById(R.id.correo);
        descripcion = findViewById(R.id.descripcion);
        btnAgregarImagenes = findViewById(R.id.btnElegirImagenes);
        btnAceptar = findViewById(R.id.btnAgregar);


        btnAgregarImagenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Write storage, read storage and camera must all be granted; if any one is
                // missing the picker is not opened and mensaje explains how to enable them.
                int permisoEscritura = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permisoLectura = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int permisoCamara = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                if (permisoEscritura == PackageManager.PERMISSION_GRANTED && permisoLectura == PackageManager.PERMISSION_GRANTED && permisoCamara == PackageManager.PERMISSION_GRANTED) {
                    // Installs a VM policy built with no checks, replacing whatever policy the
                    // process had before the picker runs.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    // The sheet opens peeking at half the screen height, e.g. 960 px on a 1920 px
                    // tall display.
                    TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(AddMeDedico.this)
                                .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                                    @Override
                                    public void onImageSelected(Uri uri) {

                                        // Glide loads the chosen image into the preview
                                        // asynchronously; the Uri is only shown here and is not
                                        // kept in a field.
                                        Glide.with(AddMeDedico.this)
                                                .load(uri)
                                                .into(iv_image);



                                    }
                                })
                                .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2).create();
                        tedBottomPicker.show(getSupportFragmentManager());

                } else {
                    mensaje();
                }
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarTarjeta();
            }
        });




    }

    /**
     * Shows a two-button dialog: Aceptar opens this app's details page in system settings, and
     * Omitir just closes the dialog.
     */
    public void mensaje(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Atención");

        // Setting Dialog Message
        alertDialog.setMessage("Para la correcta funcionalidad de la aplicación habilite los permisos necesarios, pulsa aceptar, luego da click en ''Permisos'' y actívalos");

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The package: URI targets this app's own settings page; if starting it
                    // throws, a toast gives the manual menu path instead.
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    generales.MostrarEnackToast("Ve a Ajustes->Aplicaciones->Alerta Vecino->Permisos");
                }
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Home (the Up arrow enabled in setupActionBar) acts like Back, and returning true marks the
     * item as handled.
     */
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
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only negocio, titulo and direccion are required; telefono, correo and descripcion may be
     * sent empty.
     */
    private void enviarTarjeta() {

        // Resets errors from an earlier attempt, so only fields that are empty now get marked.
        negocio.setError(null);
        titulo.setError(null);
        direccion.setError(null);

        // Store values at the time of the attempt.
        String strNegocio = negocio.getText().toString();
        String strTitulo = titulo.getText().toString();
        String strDireccion = direccion.getText().toString();
        String strTelefono = telefono.getText().toString();
        String strCorreo = correo.getText().toString();
        String strDescripcion = descripcion.getText().toString();


        // All three checks run even after one fails, so every empty required field shows its
        // error, and focusView keeps the last one hit. Example: negocio and direccion empty,
        // titulo filled: both show errors and focus goes to direccion.
        boolean cancel = false;
        View focusView = null;

        // Check the required fields.
        if (TextUtils.isEmpty(strNegocio)) {
            negocio.setError("Este campo es obligatorio");
            focusView = negocio;
            cancel = true;
        }

        if (TextUtils.isEmpty(strTitulo)) {
            titulo.setError("Este campo es obligatorio");
            focusView = titulo;
            cancel = true;
        }

        if (TextUtils.isEmpty(strDireccion)) {
            direccion.setError("Este campo es obligatorio");
            focusView = direccion;
            cancel = true;
        }


        // cancel is set only together with focusView, so focusView is non-null in this branch.
        if (cancel) {
            // A required field is empty; focus a field with an error.
            focusView.requestFocus();
        } else {
            // Send the new card to the server.


            Map<String, String> params = new HashMap<>();
            // _TIPO selects the server operation; the other keys carry the form values.
            params.put("_TIPO", "AGREGARTARJETA");
            params.put("_EMPRESA", strNegocio);
            params.put("_TITULO", strTitulo);
            params.put("_DIRECCION", strDireccion);
            params.put("_TELEFONO", strTelefono);
            params.put("_CORREO", strCorreo);
            params.put("_DESCRIPCION", strDescripcion);
            // Sent as an empty string; the picked image is not encoded into the request.
            params.put("_IMAGEN", "");
            // ANDROID_ID links the card to this device.
            params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // tipo 1 selects the endpoint through Generales.getUrlTipo, and a string resource
            // becomes the progress text.
            crearTarjeta(1,params,getString(R.string.prompt_alertapanico),true);

        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes as Base64 with default
     * flags, which wrap the output into lines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Posts parametros as form fields to the URL for tipo. The reply must be JSON with a boolean
     * estatus and a string mensaje. ShowProgress decides whether the dialog is shown and later
     * hidden.
     */
    public void crearTarjeta(final int tipo, final Map<String, String> parametros,String texto, final Boolean ShowProgress){

        if(ShowProgress) {
            generales.showpDialog(texto,false);
        }

        StringRequest strr = new StringRequest(Request.Method.POST, generales.getUrlTipo(tipo),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The dialog is hidden before estatus is read, so a reply missing a
                            // key reaches the catch, which hides it again.
                            if(ShowProgress) {generales.hidepDialog();}
                            if (jsonObject.getBoolean("estatus")) {
                                generales.MostrarToast(jsonObject.getString("mensaje"));
                                // The new-task and clear-task flags empty the back stack, so Back
                                // cannot return to this form after success.
                                ctx.startActivity(new Intent(ctx, PagerInicio.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }else{
                                generales.MostrarToast(jsonObject.getString("mensaje"));
                            }

                        }catch (Exception e){
                            if(ShowProgress) {
                                generales.hidepDialog();
                            }
                            // Any parse failure, including a body that isn't JSON, ends here with
                            // a generic retry message.
                            generales.MostrarToast("Favor de volver a intentarlo");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts only close the dialog; no message is shown.
                generales.hidepDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the POST form body.
                return parametros;
            }};
        // 5000 ms timeout, one retry, multiplier 1: the retry allows 5000 + 5000×1 = 10000 ms, so
        // about 15 s in all before the error listener runs.
        strr.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        rqt.add(strr);
    }
}
