/*
 * Builds and sends an announcement. The user enters a title, a message and an optional link, and
 * may attach a picture from the gallery or the camera. A picture is uploaded to Firebase Storage
 * under COMUNICADOS, and only when its download URL arrives is that URL kept in
 * strRutaImagenComunicado and shown in the preview. Saving checks that title and message are
 * filled and posts the fields to one server address. If the JSON reply reports success, it sends a
 * GET to a second address with the group and person keys from that reply, then resets the form.
 */
package obvotix.myapplication;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.PreferenceData;

/**
 * Locked to portrait in onCreate. The views and fields below are read again by the Volley and
 * Firebase callbacks, which run after the user has acted, so their values at callback time are
 * what gets sent.
 */
public class Formulario_Comunicados extends AppCompatActivity {

    private AutoCompleteTextView txtTitulo, txtMensaje,txtEnlace;
    private TextView lblCargandoImagen;
    private NetworkImageView imgNotificacionSistema;
    ImageView btnGaleria_Comunicados, btnCamara_Comunicados;

    /**
     * Application context, used to build the helpers and to read ANDROID_ID; it is not tied to
     * this activity's lifetime.
     */
    private Context ctx;
    private PreferenceData preferenceData;
    private Generales generales;
    /**
     * Firebase download URL of the attached picture, or "" for none. The save sends it as
     * _URL_IMAGEN and derives _TIENE_IMAGEN from it, so it should only ever hold the URL of a
     * finished upload.
     */
    private String strRutaImagenComunicado = "";
    private Button btnGuardarComunicado;
    /**
     * Single Volley queue for both the save POST and the group GET; its listeners are delivered on
     * the main thread, so they may update views directly.
     */
    private RequestQueue rqt;
    private ImageLoader imageLoader;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    /**
     * Request code for the gallery chooser; onActivityResult uses it to tell a gallery result from
     * a CAMERA_REQUEST_CODE result.
     */
    private static final int PHOTO_SEND = 1;
    /**
     * Permission request code that onRequestPermissionsResult answers by opening the camera.
     */
    public static final int CAMERA_PERM_CODE = 101;
    public static final int CAMERA_REQUEST_CODE = 102;

    public InterstitialAd mInterstitialAd;
    /**
     * Loaded from the _PAGOUSUARIOAPLICACION preference in onCreate; when true, the picker buttons
     * never show an interstitial.
     */
    public boolean bolPagoRealizadoUsuario = false;

    private ImageView btnLimpiarImagenNotificacion_Comunicados;
    private FirebaseDatabase database;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario__comunicados);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctx = getApplicationContext();
        generales = new Generales(ctx);
        preferenceData = new PreferenceData(ctx);

        txtTitulo = findViewById(R.id.txtTitulo);
        txtMensaje = findViewById(R.id.txtMensaje);
        lblCargandoImagen = findViewById(R.id.lblCargandoImagen);

        imgNotificacionSistema = findViewById(R.id.imgNotificacionSistema);
        btnGaleria_Comunicados = findViewById(R.id.btnGaleria_Comunicados);
        btnCamara_Comunicados = findViewById(R.id.btnCamara_Comunicados);
        btnLimpiarImagenNotificacion_Comunicados = findViewById(R.id.btnLimpiarImagenNotificacion_Comunicados);
        txtEnlace=findViewById(R.id.txtEnlace);
        btnGuardarComunicado=findViewById(R.id.btnGuardarComunicado);
        rqt = Volley.newRequestQueue(getBaseContext());
        lblCargandoImagen.setText("");
        // If Firebase cannot be initialised, the exception is swallowed and storage stays null. A
        // later upload then throws inside its own try, and the user sees the upload-failed toast.
        try {
            database=FirebaseDatabase.getInstance();
            //instancias del fire_base_storage
            storage = FirebaseStorage.getInstance();
        } catch (Exception e) {
        }

        btnGaleria_Comunicados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A roll from 0 to 99; the ad shows only on even rolls (50 of the 100 values),
                    // and only when it has loaded, the user has not paid and _HABILITADOADMOBINTER
                    // is on. Any failure in this gate is ignored, so the picker still opens.
                    int numeroRndAdmob = new Random().nextInt(100);
                    if (numeroRndAdmob < 0) numeroRndAdmob *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && numeroRndAdmob % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                        mInterstitialAd.show();
                    }
                } catch (Exception ex) {
                }
                try {
                    // Without read permission, the request goes out with code 1000, which
                    // onRequestPermissionsResult does not handle. The chooser therefore opens only
                    // on the user's next tap after granting.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Formulario_Comunicados.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(Intent.createChooser(intent, "Selecciona una imagen"), PHOTO_SEND);
                    }
                } catch (Exception ex) {
                    Toast toast1 = Toast.makeText(getApplicationContext(), "Favor de dar permisos a la APP", Toast.LENGTH_LONG);
                    toast1.show();
                }
            }
        });

        btnCamara_Comunicados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same even-roll ad gate as the gallery button.
                    int numeroRndAdmob = new Random().nextInt(100);
                    if (numeroRndAdmob < 0) numeroRndAdmob *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && numeroRndAdmob % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                        mInterstitialAd.show();
                    }
                } catch (Exception ex) {
                }

                try {
                    // The camera opens directly only when all three permissions are already held.
                    // Otherwise it opens from onRequestPermissionsResult once the camera grant
                    // arrives.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Formulario_Comunicados.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
                    }
                    else{
                        dispatchTakePictureIntent();
                    }
                } catch (Exception ex) {
                }
            }
        });


        btnLimpiarImagenNotificacion_Comunicados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored path is cleared on every tap, so the next save goes with no image,
                // and the preview goes back to the default picture.
                strRutaImagenComunicado = "";
                try {
                    // Scaling to the view's current size throws when the view has not been laid
                    // out yet (width or height 0); the exception is caught and the old preview
                    // stays on screen.
                    BitmapDrawable bitmapDrawable1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.vista_previa_notificacion));
                    Bitmap bitmap1 = bitmapDrawable1.getBitmap();
                    Bitmap scaled1 = Bitmap.createScaledBitmap(bitmap1, imgNotificacionSistema.getWidth(), imgNotificacionSistema.getHeight(), false);
                    imgNotificacionSistema.setImageBitmap(scaled1);
                } catch (Exception ex) {
                }
            }
        });

        btnGuardarComunicado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only title or message stops the save with a field error;
                // the link and the image are optional.
                if(txtTitulo.getText().toString().trim().equals("")){
                    txtTitulo.setError(getString(R.string.error_field_required));
                    return;
                }
                if(txtMensaje.getText().toString().trim().equals("")){
                    txtMensaje.setError(getString(R.string.error_field_required));
                    return;
                }

                _RealizaGuardarComunicado();
            }
        });
        //Anuncios
        try{
            // Created after the listeners are attached but before any tap can reach them, so the
            // ad gates find it ready. If this block fails, their own try swallows the error.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            bolPagoRealizadoUsuario = preferenceData.getValueBoolean("_PAGOUSUARIOAPLICACION");
        }
        catch(Exception ex){}

        setupActionBar();
        setTitle("Comunicados - Crear nuevo");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled here. grantResults[0] is the CAMERA result because
        // CAMERA is the single permission requested with this code.
        if (requestCode == CAMERA_PERM_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                dispatchTakePictureIntent();
            }
            else{
                Toast toast1 = Toast.makeText(this, "Favor de dar permisos a la cámara", Toast.LENGTH_LONG);
                toast1.show();
            }
        }
    }

    private void dispatchTakePictureIntent(){
        try {
            // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap in the
            // result's "data" extra, which onActivityResult writes to a file. If no activity can
            // take the intent, the call throws and the toast asks for permissions.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent,CAMERA_REQUEST_CODE);

        }
        catch(Exception ex){
            Toast toast1 = Toast.makeText(this, "Se presentó un problema al abrir la cámara.\nFavor de dar permisos a la aplicación", Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Second step of a save: asks the server behind generales.getUrlTipo(3) to send the
     * announcement to the group keys taken from the save reply. For example, title "Junta" and
     * message "Hoy 5pm" become MENSAJE=Hoy%205pm&TITULO=Junta in the query, and an empty image
     * path gives IMAGEN= with no value.
     */
    private void EnviarNotificacionGrupo(final String strTitulo, final String strMensaje,
                                         final String strGrupoUsuario, final String strClavePersonaGrupo, final String strRutaImagenGrupo) {

        try {

            // Each value is URL-encoded, so '&', '=', '?' or '#' in the text or the image URL's
            // own query reach the server intact.
            String url = "?TIPO=ENVIARCOMUNICADO&MENSAJE=" + Uri.encode(strMensaje) + "&TITULO=" + Uri.encode(strTitulo) + "&GRUPO=" + Uri.encode(strGrupoUsuario) + "&PERSONA=" + Uri.encode(strClavePersonaGrupo)+"&IMAGEN="+Uri.encode(strRutaImagenGrupo);
            // Spaces are already encoded as %20, so this older workaround finds none.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                url = url.replaceAll(" ", "_");
            }

            // The query begins with '?', so the type 3 base address must not carry a query string
            // of its own.
            StringRequest strRqt = new StringRequest(Request.Method.GET, generales.getUrlTipo(3) + url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The form is cleared only after the server answers this GET. On
                                // an error, the text and the image URL stay, so the user can save
                                // again.
                                LimpiarFormulario();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast toast1 = Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    }


            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // A 50 000 ms timeout with Volley's default single retry and a backoff multiplier of
            // 1. A call that times out is retried once with 100 000 ms before the error listener
            // runs.
            strRqt.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(strRqt);

        } catch (Exception e) {
        }

    }

    /**
     * Resets every input and the stored image URL, so the next announcement starts with no
     * picture. It then restores the default preview, scaled the same way as the clear button does.
     */
    private void LimpiarFormulario(){
        txtTitulo.setText("");
        txtMensaje.setText("");
        txtEnlace.setText("");
        strRutaImagenComunicado="";

        try {
            BitmapDrawable bitmapDrawable1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.vista_previa_notificacion));
            Bitmap bitmap1 = bitmapDrawable1.getBitmap();
            Bitmap scaled1 = Bitmap.createScaledBitmap(bitmap1, imgNotificacionSistema.getWidth(), imgNotificacionSistema.getHeight(), false);
            imgNotificacionSistema.setImageBitmap(scaled1);

        } catch (Exception ex) {
        }



    }

    /*********************************************************
     * Guarda el comunicado y, si se creó, lo envía al grupo
     */
    private void _RealizaGuardarComunicado() {
        // First step of a save: posts to generales.getUrlTipo(2), and only when the reply's
        // estatus is true passes the returned clave_grupo and clave_persona to
        // EnviarNotificacionGrupo. Title and message are read again from the views when the reply
        // arrives, so the group message carries what the fields hold at that moment.
        try {
            //Capturamos URL y Parámetros
            StringRequest strRqt = new StringRequest( Request.Method.POST, generales.getUrlTipo(2),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // A reply that is not JSON, or lacks estatus, clave_grupo or
                                // clave_persona, throws and ends in the connection toast rather
                                // than the creation-failed one.
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.getBoolean("estatus")){
                                    EnviarNotificacionGrupo(txtTitulo.getText().toString(),txtMensaje.getText().toString(),
                                            jsonObject.getString("clave_grupo"),jsonObject.getString("clave_persona"),strRutaImagenComunicado);
                                    // Shown as soon as the save is accepted, before the group GET
                                    // has finished or failed.
                                    Toast toast1 = Toast.makeText(getBaseContext(), "El comunicado se creó satisfactoriamente.", Toast.LENGTH_LONG);
                                    toast1.show();
                                }
                                else{
                                    Toast toast1 = Toast.makeText(getBaseContext(), "No fue posible crear el comunicado.\nFavor de volver a intentarlo.", Toast.LENGTH_LONG);
                                    toast1.show();
                                }
                            }catch(Exception ex){
                                Toast toast1 = Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG);
                                toast1.show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast toast1 = Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams() {
                    // Evaluated when Volley builds the body, not at tap time. After a finished
                    // upload the URL is non-blank, so _TIENE_IMAGEN is "1"; after the clear button
                    // it is "" and "0". A link of only spaces likewise counts as no link.
                    String strComunicadoImagen = (strRutaImagenComunicado!=null && !strRutaImagenComunicado.trim().equals(""))?"1":"0";
                    String strComunicadoEnlace = (!txtEnlace.getText().toString().trim().equals(""))?"1":"0";
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "INSERTANOTIFICACIONSISTEMA");
                    params.put("_TITULO", txtTitulo.getText().toString());
                    params.put("_MENSAJE", txtMensaje.getText().toString());
                    params.put("_URL_IMAGEN", strRutaImagenComunicado);
                    params.put("_URL_ENLACE", txtEnlace.getText().toString());
                    params.put("_TIENE_IMAGEN", strComunicadoImagen);
                    params.put("_TIENE_ENLACE", strComunicadoEnlace);
                    params.put("_ESTATUS","1");
                    try {
                        // If reading ANDROID_ID fails, a toast is shown and the request still goes
                        // out, without _ID_ANDROID.
                        String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                        params.put("_ID_ANDROID", android_id);
                    } catch (Exception ex) {
                        Toast toast1 = Toast.makeText(Formulario_Comunicados.this, "Favor de volver a intentarlo.\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG);
                        toast1.show();
                    }
                    return params;
                }
            }; //fin del string request
            // Same timeout and single retry as the group GET.
            strRqt.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(strRqt); //Ejecucion del comando
        } catch (Exception ex) {
        }
    }

    private void SubirFotoFireBase(final String strNombreArchivo, Uri uri_imagen) {
        try {
            // Uploads a camera photo under the URI's last path segment, which for a file URI is
            // the generated file name, such as Foto_alerta_48213_907.jpg. The label stays on
            // "loading" until the upload fails or its download URL arrives.
            lblCargandoImagen.setText("Cargando imagen...");
            //Nos traemos la referencia con la carpeta de comunicados de firebase
            storageReference = storage.getReference("COMUNICADOS");
            //Subimos la imagen
            storageReference.child(uri_imagen.getLastPathSegment()).putFile(uri_imagen)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            lblCargandoImagen.setText("");
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The download URL is requested only when the upload's metadata and
                            // reference exist. Otherwise the loading label stays and the stored
                            // URL keeps its previous value.
                            if (taskSnapshot.getMetadata() != null && taskSnapshot.getMetadata().getReference() != null) {
                                taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        try{
                                            imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                                            // The URL is stored here and nowhere earlier, so a
                                            // save tapped while the upload is still running sends
                                            // no image.
                                            strRutaImagenComunicado=uri.toString();
                                            imageLoader.get(strRutaImagenComunicado, ImageLoader.getImageListener(imgNotificacionSistema, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                            // The URL goes both to the shared ImageLoader, whose
                                            // listener writes the loaded bitmap or the alert icon
                                            // into the view, and to setImageUrl. The bitmap and
                                            // background are then cleared, so the final picture
                                            // depends on which load answers last.
                                            imgNotificacionSistema.setImageUrl(strRutaImagenComunicado,imageLoader);
                                            lblCargandoImagen.setText("");
                                            imgNotificacionSistema.setImageBitmap(null);
                                            imgNotificacionSistema.setBackgroundResource(0);
                                        }
                                        catch(Exception ex){}
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            lblCargandoImagen.setText("");
        }
    }

    //resultado de la foto
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode ==CAMERA_REQUEST_CODE){
                if(resultCode == RESULT_OK){
                    // A cancelled capture skips this branch. A missing data intent or extra throws
                    // and ends in the upload-failed toast below.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");  //nos devuelve un bitmap
                    Random  rndNumerico1= new Random();
                    Random rndNumerico2= new Random();
                    // Two random parts name the file in the cache directory. For example, rolls
                    // 48213 and 907 give Foto_alerta_48213_907.jpg, which also becomes the Storage
                    // object name, so the same two rolls would reuse that name.
                    final File mipathPhoto = new File(getApplicationContext().getCacheDir(), "Foto_alerta_"+rndNumerico1.nextInt(1504123)+"_"+rndNumerico2.nextInt(7548)+".jpg");
                    mipathPhoto.createNewFile();
                    //ahora convertimos el bitmap a byte
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The thumbnail is compressed to JPEG at quality 100 into memory first, then
                    // written to the file in a single call.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bytechido_photo = bos.toByteArray();
                    // ahora escribimos sobre el archivo
                    FileOutputStream fos = new FileOutputStream(mipathPhoto);
                    fos.write(bytechido_photo);
                    fos.flush();
                    fos.close();
                    bos.flush();
                    bos.close();
                    // A file URI lets putFile read the cache file directly.
                    Uri uriFoto = Uri.fromFile(mipathPhoto);
                    SubirFotoFireBase(mipathPhoto.getName(), uriFoto);  //se sube la foto al firebasstorage
                }
            }
            else{
                // Gallery result: uploaded straight from the returned URI with no local copy. The
                // object name is the current time in milliseconds, an underscore and the URI's
                // last segment, so picking the same image twice gives two objects.
                if (requestCode == PHOTO_SEND && resultCode == RESULT_OK) {
                    lblCargandoImagen.setText("Cargando imagen...");
                    //Extraemos la foto
                    Uri uri = data.getData();
                    //Nos traemos la referencia con la carpeta de comunicados de firebase
                    storageReference = storage.getReference("COMUNICADOS");
                    //Subimos nuestro PHOTO_SEND que nos devuelve en data/Uri
                    storageReference.child(System.currentTimeMillis() + "_" + uri.getLastPathSegment()).putFile(uri)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                                    lblCargandoImagen.setText("");
                                }
                            })
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    if (taskSnapshot.getMetadata() != null && taskSnapshot.getMetadata().getReference() != null) {
                                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                try{
                                                    imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                                                    // As with camera photos, the image URL becomes
                                                    // available to the save only at this point.
                                                    strRutaImagenComunicado=uri.toString();
                                                    imageLoader.get(strRutaImagenComunicado, ImageLoader.getImageListener(imgNotificacionSistema, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                                    imgNotificacionSistema.setImageUrl(strRutaImagenComunicado,imageLoader);
                                                    lblCargandoImagen.setText("");
                                                    imgNotificacionSistema.setImageBitmap(null);
                                                    imgNotificacionSistema.setBackgroundResource(0);
                                                }
                                                catch(Exception ex){}
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {
            // Reached for any failure before an upload starts, such as a null data intent or
            // storage that was never initialised.
            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            lblCargandoImagen.setText("");
        }
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Shows the Up arrow, which onOptionsItemSelected routes to onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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

    @Override
    public void onBackPressed() {
        // Back and Up both end here and simply finish the activity; nothing typed is saved.
        CerrarFormularioComunicados();
    }
    private void CerrarFormularioComunicados(){
        finish();
    }

}
