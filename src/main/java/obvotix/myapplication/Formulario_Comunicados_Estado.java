/*
 * Lets a user write a citizen report with a title, a message, an optional picture and an anonymity
 * choice, preview it in a full-screen dialog and then send it to a server. A picture from the
 * camera or the gallery is first uploaded to Firebase Storage under REPORTECIUDADANO, and its
 * download URL is kept in strRutaImagenComunicado, which the preview, the insert request and the
 * notification all read. Saving posts the report to the generales type 2 URL. When the JSON reply
 * has estatus true, a GET to the type 3 URL sends the notification, and that reply clears the
 * form. Most taps may also show an interstitial ad, gated by a paid flag and a stored preference.
 */
package obvotix.myapplication;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.google.android.gms.tasks.Task;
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
 * All form state lives in this activity's fields. Volley and Firebase Task listeners deliver on
 * the main thread and write the same fields, so when uploads overlap, the last download URL to
 * arrive is the image that gets sent.
 */
public class Formulario_Comunicados_Estado extends AppCompatActivity {
    /**
     * Created near the end of onCreate. If creation throws, the field stays null, and each ad
     * block's isLoaded call throws inside its own try, so the ad is skipped with no message.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Source of the stored flags _HABILITADOADMOBINTER and _PAGOUSUARIOAPLICACION and of the
     * USUARIO name shown in the preview.
     */
    private PreferenceData preferenceData;
    private Generales generales;
    private Context ctx;
    /**
     * One queue for this activity; both the insert POST and the notification GET go through it.
     */
    private RequestQueue rqt;
    /**
     * Loaded from _PAGOUSUARIOAPLICACION in onCreate. While it is true, no handler shows the
     * interstitial.
     */
    public boolean bolPagoRealizadoUsuario=false;

    /**
     * Replaced on every Guardar tap. The inner back and save handlers dismiss whatever dialog this
     * field holds at the time they run.
     */
    private Dialog mBottomSheetVistaPrevia;

    private AutoCompleteTextView txtTitulo_ReporteCiudadano;
    private EditText txtMensaje_ReporteCiudadano;
    private NetworkImageView imgReporteCiudadano;
    private Button btnGuardarReporteCiudadano;
    private ImageView btnLimpiarReporteCiudadano,btnCamara_ReporteCiudadano,btnGaleria_ReporteCiudadano;

    private RadioButton rdbSIEnviarComoAnonimo;
    private RadioButton rdbNOEnviarComoAnonimo;

    //ruta de la imagen en STORAGE
    private String strRutaImagenComunicado="";
    //CONST STORAGE
    private static final int PHOTO_SEND = 1;
    /**
     * Shows "Cargando imagen..." while an upload runs. It is emptied on success or on a reported
     * failure.
     */
    private TextView lblCargandoImagen;

    //IMPLEMENTAMOS FIREBASE
    private FirebaseDatabase database;
    /**
     * Stays null if getInstance throws in onCreate. The upload code then throws inside its try and
     * shows the "No se subió" toast instead of uploading.
     */
    private FirebaseStorage storage;
    private StorageReference storageReference;

    /**
     * Request code for the camera permission prompt. onRequestPermissionsResult acts on this code
     * only.
     */
    private static final int CAMERA_PERM_CODE = 101;
    /**
     * Request code for the capture intent. onActivityResult matches it to read the returned
     * bitmap.
     */
    private static final int CAMERA_REQUEST_CODE = 102;


    /**
     * Reassigned from the shared CustomVolleyRequest loader after each finished upload.
     */
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario__comunicados__estado);

        // With portrait fixed, turning the device does not recreate the activity, so the image URL
        // kept only in a field is not lost through rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The application context is used for the helpers and later for the ANDROID_ID lookup,
        // which happens inside request building.
        this.ctx=this.getApplicationContext();
        this.generales=new Generales(this.ctx);
        this.preferenceData = new PreferenceData(ctx);

        this.txtTitulo_ReporteCiudadano=findViewById(R.id.txtTitulo_ReporteCiudadano);
        this.txtMensaje_ReporteCiudadano=findViewById(R.id.txtMensaje_ReporteCiudadano);
        this.imgReporteCiudadano= findViewById(R.id.imgReporteCiudadano);
        this.btnLimpiarReporteCiudadano=findViewById(R.id.btnLimpiarReporteCiudadano);
        this.btnCamara_ReporteCiudadano=findViewById(R.id.btnCamara_ReporteCiudadano);
        this.btnGaleria_ReporteCiudadano=findViewById(R.id.btnGaleria_ReporteCiudadano);
        this.btnGuardarReporteCiudadano=findViewById(R.id.btnGuardarReporteCiudadano);

        this.rdbSIEnviarComoAnonimo = findViewById(R.id.rdbSIEnviarComoAnonimo);
        this.rdbNOEnviarComoAnonimo = findViewById(R.id.rdbNOEnviarComoAnonimo);

        this.lblCargandoImagen=findViewById(R.id.lblCargandoImagen);
        this.lblCargandoImagen.setText("");

        // Built from the base context once per activity instance.
        this.rqt= Volley.newRequestQueue(getBaseContext());

        //IMPLEMENTAMOS FIREBASE
        try{
            //Inicializamos las conexiones a FIREBASE
            database = FirebaseDatabase.getInstance();
            storage = FirebaseStorage.getInstance(); //url almacenamiento
        }catch (Exception ext){
        }



        this.btnGaleria_ReporteCiudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Random random = new Random();
                    // nextInt(100) yields 0 to 99, so rand % 2 == 0 holds for 50 of the 100
                    // values; for example, 42 shows the ad and 17 does not. An ad also needs a
                    // loaded ad, no payment and the preference flag set.
                    int rand=random.nextInt(100);
                    if(rand < 0){
                        rand=rand*-1;
                    }
                    if(mInterstitialAd.isLoaded()) {
                        if(!bolPagoRealizadoUsuario) {
                            //VERFICAMOS SI LA BANDERA DE ADMOB ESTA HABILITAD
                            if(preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                if (rand % 2 == 0) {
                                    mInterstitialAd.show();
                                }
                            }
                        }
                    }

                }catch (Exception ex){

                }

                try {
                    // Without read permission, the prompt uses code 1000 and the picker is not
                    // opened. onRequestPermissionsResult ignores 1000, so the user must tap again
                    // after granting.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Formulario_Comunicados_Estado.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1000);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(Intent.createChooser(intent, "Selecciona una imagen"), PHOTO_SEND);

                    }
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), "Favor de dar permisos a la APP", Toast.LENGTH_LONG).show();
                }
            }
        });



        // Same ad gate as the gallery button, then the capture flow.
        this.btnCamara_ReporteCiudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Random random = new Random();
                    int rand=random.nextInt(100);
                    if(rand < 0){
                        rand=rand*-1;
                    }
                    if(mInterstitialAd.isLoaded()) {
                        if(!bolPagoRealizadoUsuario) {
                            //VERFICAMOS SI LA BANDERA DE ADMOB ESTA HABILITAD
                            if(preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                if (rand % 2 == 0) {
                                    mInterstitialAd.show();
                                }
                            }
                        }
                    }

                }catch (Exception ex){

                }

                try {
                    // Capture starts only when all three permissions are already granted.
                    // Otherwise only CAMERA is requested, and granting it launches the capture
                    // from onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        dispatchTakePictureIntent();

                    } else {
                        ActivityCompat.requestPermissions(Formulario_Comunicados_Estado.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
                    }
                }catch (Exception ex){
                }
            }
        });



        this.btnLimpiarReporteCiudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path and the preview are both cleared, so the report is sent without the
                // picture the user no longer sees.
                strRutaImagenComunicado="";
                try {
                    // The placeholder is scaled to the view's current width and height. If that
                    // throws, for example for a zero size, the catch leaves the previous picture
                    // on screen even though the path was already emptied.
                    Bitmap bp= Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.vista_previa_notificacion)).getBitmap(),imgReporteCiudadano.getWidth(),imgReporteCiudadano.getHeight(),false);
                    imgReporteCiudadano.setImageBitmap(bp);
                }catch (Exception ex){
                }
            }
        });


        // Validates, maybe shows an ad, then opens the preview. Nothing is sent until the
        // preview's own save button is tapped.
        this.btnGuardarReporteCiudadano.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A title of only spaces, such as "   ", counts as empty after trim. Because the
                // title is checked first, when both fields are blank only the title shows its
                // error.
                if(Formulario_Comunicados_Estado.this.txtTitulo_ReporteCiudadano.getText().toString().trim().equals("")) {
                    Formulario_Comunicados_Estado.this.txtTitulo_ReporteCiudadano.setError(getString(R.string.error_field_required));
                    return;
                }

                if(Formulario_Comunicados_Estado.this.txtMensaje_ReporteCiudadano.getText().toString().trim().equals("")){
                    Formulario_Comunicados_Estado.this.txtMensaje_ReporteCiudadano.setError(getString(R.string.error_field_required));
                    return;
                }

                try{
                    Random random = new Random();
                    int rand=random.nextInt(100);
                    if(rand < 0){
                        rand=rand*-1;
                    }
                    if(mInterstitialAd.isLoaded()) {
                        if(!bolPagoRealizadoUsuario) {
                            //VERFICAMOS SI LA BANDERA DE ADMOB ESTA HABILITAD
                            if(preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                if (rand % 2 == 0) {
                                    mInterstitialAd.show();
                                }
                            }
                        }
                    }
                }catch (Exception ex){

                }

                //MOSTRAMOS LA VISTA PREVIA
                try{
                    // A fresh view and dialog are built on each tap, so the preview always
                    // reflects the fields as they are now.
                    View mView = getLayoutInflater().inflate(R.layout.vistaprevia_reporte_ciudadano, null);
                    mBottomSheetVistaPrevia = new Dialog(Formulario_Comunicados_Estado.this,android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    mBottomSheetVistaPrevia.setContentView(mView);
                    // Cancelable, so the back key closes the preview without sending and keeps the
                    // form as it was.
                    mBottomSheetVistaPrevia.setCancelable(true);

                    //CONTROLES

                    ImageView imgAtras=mView.findViewById(R.id.imgAtrasVPReporteCiudadano);
                    NetworkImageView imgVPReporteCiudadano=mView.findViewById(R.id.imgVPReporteCiudadano);
                    TextView labVPNombrePersona=mView.findViewById(R.id.labVPNombrePersona);
                    TextView labVPTitulo=mView.findViewById(R.id.labVPTitulo);
                    TextView labVPMensaje=mView.findViewById(R.id.labVPMensaje);
                    Button btnVPGuardarReporteCiudadano=mView.findViewById(R.id.btnVPGuardarReporteCiudadano);


                    // Maybe shows an ad, then closes the preview without touching the form or the
                    // uploaded image.
                    imgAtras.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Random random = new Random();
                                int rand = random.nextInt(100);
                                if (rand < 0) {
                                    rand = rand * -1;
                                }
                                if (mInterstitialAd.isLoaded()) {
                                    if (!bolPagoRealizadoUsuario) {
                                        //VERFICAMOS SI LA BANDERA DE ADMOB ESTA HABILITAD
                                        if(preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                            if (rand % 2 == 0) {
                                                mInterstitialAd.show();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {

                            }
                            //CERRAMOS LA VENTANA ACTUAL
                            mBottomSheetVistaPrevia.dismiss();
                        }
                    });

                    //SETEAMOS LA IMAGEN
                    ImageLoader imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                    // A null path is turned into "" so the trim below cannot throw. An empty path
                    // leaves the preview image as the layout's default.
                    if(strRutaImagenComunicado == null){
                        strRutaImagenComunicado="";
                    }
                    if (!strRutaImagenComunicado.trim().equals("")) {
                        // While the URL loads, the listener shows ic_launcher; if the load fails,
                        // it shows ic_dialog_alert.
                        imageLoader.get(strRutaImagenComunicado, ImageLoader.getImageListener(imgVPReporteCiudadano,
                                R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                        imgVPReporteCiudadano.setImageUrl(strRutaImagenComunicado, imageLoader);
                        try {
                            //PONEMOS LA IMAGEN EN BLANCO
                            imgVPReporteCiudadano.setImageBitmap(null);
                            imgVPReporteCiudadano.setBackgroundResource(0);
                        } catch (Exception ex) {

                        }

                    }

                    // Same radio button that getParams reads when the POST is built, so the name
                    // shown here matches the _ESANONIMO value sent.
                    if (rdbSIEnviarComoAnonimo.isChecked()) {
                        //ES ANONIMO
                        labVPNombrePersona.setText("Anónimo");
                    } else {
                        //ES PUBLICO, AGREGAMOS EL NOMBRE DEL USUARIO
                        labVPNombrePersona.setText(preferenceData.getValueString("USUARIO"));
                    }

                    // Title and message are copied now; the insert request reads the live fields
                    // again when it is built.
                    labVPTitulo.setText(txtTitulo_ReporteCiudadano.getText().toString());
                    labVPMensaje.setText(txtMensaje_ReporteCiudadano.getText().toString());

                    btnVPGuardarReporteCiudadano.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // This only queues the POST, so the dialog closes right away. The
                                // result arrives later as a toast.
                                _RealizaGuardarReporteCiudadano();
                                mBottomSheetVistaPrevia.dismiss();

                                Random random = new Random();
                                int rand = random.nextInt(100);
                                if (rand < 0) {
                                    rand = rand * -1;
                                }
                                if (mInterstitialAd.isLoaded()) {
                                    if (!bolPagoRealizadoUsuario) {
                                        //VERFICAMOS SI LA BANDERA DE ADMOB ESTA HABILITAD
                                        if(preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                            if (rand % 2 == 0) {
                                                mInterstitialAd.show();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                    });

                    //MOSTRAMOS LA VENTANA
                    mBottomSheetVistaPrevia.show();
                }catch (Exception ex){

                }

            }
        });

        //ACTIVAMOS EL BOTON DEL ActionBar, para regresar al menu principal
        setupActionBar();


        //SETEAMOS EL INTERSTICIAL ADS DE ADMOB
        try {
            // Loading starts here. The handlers call show() only after isLoaded reports true.
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());

            //VERIFICAMOS SI A PAGADO QUITAR ADS
            bolPagoRealizadoUsuario=preferenceData.getValueBoolean("_PAGOUSUARIOAPLICACION");

        }catch (Exception ex){

        }

        //SETEAMOS EL TILTE DE LA APLICACION
        setTitle("Reporte ciudadano - Crear nuevo");

    }


    /**
     * Only CAMERA was requested under this code, so grantResults[0] is its result. An empty array
     * from a cancelled prompt takes the toast branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERM_CODE) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(this, "Favor de dar permisos a la cámara", Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex){
                Toast.makeText(this, "Favor de dar permisos a la cámara", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data" extra, which
     * onActivityResult reads. If no app can handle the intent, the catch swallows the error and
     * the tap does nothing.
     */
    private void dispatchTakePictureIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
        } catch (Exception ex) {
        }
    }


    /*Enviar notificacion del reporte ciudadno*/
    private void EnviarNotificacionReporteCiudadano(String strTitulo,String strMensaje,String strClaveGrupo,String
            strClavePersona,String strUrlImagen){
        // The group and person keys come from the insert reply. For example, a title "A&B" is sent
        // as TITULO=A%26B.
        try{
            // Each value is URL-encoded, so "&", "=", "#" or "+" in the title or message and the
            // query of the image's download URL reach the server as they are.
            String stringRequest="?TIPO=ENVIARREPORTECIUDADANO"+
                    "&MENSAJE="+Uri.encode(strMensaje)+
                    "&TITULO="+Uri.encode(strTitulo)+
                    "&GRUPO="+Uri.encode(strClaveGrupo)+
                    "&PERSONA="+Uri.encode(strClavePersona)+
                    "&IMAGEN="+Uri.encode(strUrlImagen);

            // The encoded query has no spaces left, so this old replacement below Android O no
            // longer alters the text.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                stringRequest=stringRequest.replaceAll(" ", "_");
            }

            //DECLARAMOS LA CONEXION
            StringRequest respuestaPeticion =new StringRequest(Request.Method.GET, generales.getUrlTipo(3)+
                    stringRequest, new Response.Listener<String>() {
                // The reply body is not read; any successful response clears the form.
                @Override
                public void onResponse(String response) {
                    try {

                        //LIMPIAMOS LA DATA
                        LimpiarFormulario();

                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The form is not cleared on error, although the report itself was already
                    // inserted by the POST.
                    Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG).show();
                }
            }) {

                // Volley uses getParams only for POST or PUT bodies, so for this GET everything
                // travels in the query string built above.
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> parametros= new HashMap<String, String>();

                    return parametros;
                }
            };

            //PONEMOS EL TIEMPO QUE ESPERE AL QUE LE LLEGE LA RESPUESTA
            respuestaPeticion.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //LLAMAMOS EL REQUEST PARA QUE SE REALIZE LA CONEXION EN EL SERVICIO VOLLEY
            rqt.add(respuestaPeticion);

        }catch (Exception ext){

        }

    }

    /**
     * Called only after the notification request succeeds, so the form empties only once both
     * requests have returned.
     */
    private void LimpiarFormulario() {
        txtTitulo_ReporteCiudadano.setText("");
        txtMensaje_ReporteCiudadano.setText("");
        strRutaImagenComunicado = "";

        try {
            // Same scaled-placeholder step as the clear button. If it fails, the texts and path
            // are still reset.
            Bitmap bp= Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.vista_previa_notificacion)).getBitmap(),imgReporteCiudadano.getWidth(),imgReporteCiudadano.getHeight(),false);
            imgReporteCiudadano.setImageBitmap(bp);
        }catch (Exception ext){
        }
    }

    /*INSERTAR REPORTE CIUDADANO*/
    private void _RealizaGuardarReporteCiudadano(){
        try{
            // The fields go in the POST body through getParams below. The 50000 ms timeout is set
            // before queueing.
            String strURL = generales.getUrlTipo(2);
            StringRequest postRequest = new StringRequest(Request.Method.POST, strURL,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // The reply must be a JSON object with a boolean estatus. A
                                // non-JSON body, or a missing clave_grupo or clave_persona, lands
                                // in the catch and shows the connection toast.
                                JSONObject jsonobject= new JSONObject(response);
                                Boolean bolMensajeEstatus= jsonobject.getBoolean("estatus");

                                if(bolMensajeEstatus){
                                    //ENVIAMOS LA NOTIFICACION PARA EL REPORTE CIUDADANO
                                    EnviarNotificacionReporteCiudadano(
                                            txtTitulo_ReporteCiudadano.getText().toString(),
                                            txtMensaje_ReporteCiudadano.getText().toString(),
                                            jsonobject.getString("clave_grupo"),
                                            jsonobject.getString("clave_persona"),
                                            strRutaImagenComunicado); //ruta de la imagen
                                    // Shown as soon as the notification is queued, before its
                                    // reply comes back.
                                    Toast.makeText(getBaseContext(),"El reporte se creó satisfactoriamente.", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getBaseContext(),"No fue posible crear el reporte.\nFavor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception ext){
                                Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // "1" only when the path is non-null and non-blank. For example, "" gives "0"
                    // and a download URL gives "1".
                    String TieneImagen="1";
                    if(strRutaImagenComunicado == null){
                        TieneImagen="0";
                    }
                    else{
                        if(strRutaImagenComunicado.trim().equals("")){
                            TieneImagen="0";
                        }else{
                            TieneImagen="1";
                        }
                    }
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("_TIPO", "INSERTAREPORTECIUDADANO");
                    params.put("_TITULO", txtTitulo_ReporteCiudadano.getText().toString());
                    params.put("_MENSAJE", txtMensaje_ReporteCiudadano.getText().toString());
                    // When no picture was uploaded, this is the empty string, and _TIENE_IMAGEN is
                    // "0".
                    params.put("_URL_IMAGEN", strRutaImagenComunicado); //RUTA DE LA IMAGEN
                    params.put("_TIENE_IMAGEN", TieneImagen);
                    // Anonymity is read here, so the preview and the request take the same button
                    // state.
                    if (rdbSIEnviarComoAnonimo.isChecked()) {
                        //ES ANONIMO
                        params.put("_ESANONIMO", "1");
                    } else {
                        //ES PUBLICO
                        params.put("_ESANONIMO", "0");
                    }
                    // Always sent as "1".
                    params.put("_ESTATUS", "1"); //ACTIVO
                    try{
                        // Read through the application context. If the lookup throws, a toast is
                        // shown and the request goes out without _ID_ANDROID.
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    }catch (Exception ex){
                        Toast.makeText(Formulario_Comunicados_Estado.this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                    }
                    return params;
                }
            };

            //PONEMOS EL TIEMPO QUE ESPERE AL QUE LE LLEGE LA RESPUESTA
            postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //LLAMAMOS EL REQUEST PARA QUE SE REALIZE LA CONEXION EN EL SERVICIO VOLLEY
            this.rqt.add(postRequest);

        }catch (Exception ext){

        }
    }

    /*MANDAR IMAGEN A FIREBASE*/
    private void SubirFotoFireBase(String strNombreImagen,Uri uriImagen){
        // Used for camera photos. The object name is the file URI's last segment, which is the
        // cache file name, for example Foto_ALERTACIUDADANO_123_45.jpg.
        try {
            lblCargandoImagen.setText("Cargando imagen...");
            storageReference = storage.getReference("REPORTECIUDADANO");
            StorageReference imagenRef = storageReference.child(uriImagen.getLastPathSegment());
            // putFile starts the upload at once. Listeners added afterwards still get the outcome,
            // because a Task reports results to late listeners too.
            imagenRef.putFile(uriImagen).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), "No se subió el archivo.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                    lblCargandoImagen.setText("");
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // A download URL is requested only when metadata and its reference exist.
                    // Otherwise the label keeps "Cargando imagen...".
                    if (taskSnapshot.getMetadata() != null) {
                        if (taskSnapshot.getMetadata().getReference() != null) {
                            // A second asynchronous call. Only its success is handled, so if it
                            // fails, the old path and the loading label remain.
                            Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                            result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    //ACTUALIZAMOS LA RUTA DE LA IMAGEN PORSISTENTE
                                    try {
                                        imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                                        //SETEAMOS LA NUEVA URI DE LA FOTO
                                        strRutaImagenComunicado = uri.toString();

                                        //MOSTRAMOS LA IMAGEN
                                        imageLoader.get(strRutaImagenComunicado, ImageLoader.getImageListener(imgReporteCiudadano,
                                                R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                        // The view fetches the network URL through the shared
                                        // loader, with the same placeholder and error icons as the
                                        // preview.
                                        imgReporteCiudadano.setImageUrl(strRutaImagenComunicado, imageLoader);
                                        lblCargandoImagen.setText("");

                                        try {
                                            //PONEMOS LA IMAGEN EN BLANCO
                                            imgReporteCiudadano.setImageBitmap(null);
                                            imgReporteCiudadano.setBackgroundResource(0);
                                        } catch (Exception ex) {

                                        }

                                    } catch (Exception ext) {

                                    }
                                }
                            });
                        }
                    }
                }
            });

        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "No se subió el archivo.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
            lblCargandoImagen.setText("");
        }
    }

    /*CUANDO TOMA UNA FOTO O SELECCIONA UNA IMAGEN DE GALERIA*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer try turns any failure, such as a null data intent from the camera, into the
        // "No se subió" toast.
        try {

            //VERIFICAMOS SI SE TOMO LA FOTO
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // The thumbnail bitmap from the "data" extra, because
                    // dispatchTakePictureIntent gives no output file.
                    Bitmap bp = (Bitmap) data.getExtras().get("data");

                    Random rndIntegerFecha = new Random();
                    Random rndIntegerAleatorio = new Random();
                    // The file is written to the cache directory, and two random numbers make a
                    // name clash unlikely. If the name already exists, createNewFile leaves the
                    // file and FileOutputStream overwrites it.
                    File f = new File(getApplicationContext().getCacheDir(), "Foto_ALERTACIUDADANO_" + rndIntegerFecha.nextInt(1504123) + "_" + rndIntegerAleatorio.nextInt(7548) + ".jpg");
                    f.createNewFile();
                    //Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Encoded as JPEG at quality 100, held in memory and then written to the file
                    // in one call.
                    bp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    bos.flush();
                    bos.close();

                    // A file URI is passed, so putFile reads the bytes that were just written.
                    Uri file = Uri.fromFile(f);

                    //AHORA SUBIMOS LA FOTO A FIREBASE
                    SubirFotoFireBase(f.getName(),file);

                }

            } else if (requestCode == PHOTO_SEND && resultCode == RESULT_OK) {
                try {
                    // Same upload steps as SubirFotoFireBase, done inline with a time-prefixed
                    // object name.
                    lblCargandoImagen.setText("Cargando imagen...");
                    // For a gallery pick the content URI's last segment, often a numeric id, goes
                    // after the time in the storage object name, so two picks with the same id
                    // do not overwrite each other.
                    Uri UrlImagen = data.getData();
                    storageReference = storage.getReference("REPORTECIUDADANO");
                    StorageReference imagenRef = storageReference.child(System.currentTimeMillis() + "_" + UrlImagen.getLastPathSegment());
                    imagenRef.putFile(UrlImagen).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(getApplicationContext(), "No se subió el archivo.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            lblCargandoImagen.setText("");
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            if (taskSnapshot.getMetadata() != null) {
                                if (taskSnapshot.getMetadata().getReference() != null) {
                                    // Same chain as the camera path. Only the download URL's
                                    // success is handled.
                                    Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                                    result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            //ACTUALIZAMOS LA RUTA DE LA IMAGEN PORSISTENTE
                                           try {
                                               imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                                               //SETEAMOS LA NUEVA URI DE LA FOTO
                                               strRutaImagenComunicado = uri.toString();

                                               //MOSTRAMOS LA IMAGEN
                                               imageLoader.get(strRutaImagenComunicado, ImageLoader.getImageListener(imgReporteCiudadano,
                                                       R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                               imgReporteCiudadano.setImageUrl(strRutaImagenComunicado, imageLoader);
                                               // Cleared only once the URL is set, so the label
                                               // stays visible for the whole upload and URL lookup.
                                               lblCargandoImagen.setText("");

                                               try {
                                                   //PONEMOS LA IMAGEN EN BLANCO
                                                   imgReporteCiudadano.setImageBitmap(null);
                                                   imgReporteCiudadano.setBackgroundResource(0);
                                               } catch (Exception ex) {

                                               }

                                           }catch (Exception ext){

                                           }
                                        }
                                    });
                                }
                            }
                        }
                    });

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "No se subió el archivo.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                    lblCargandoImagen.setText("");
                }
            }

        } catch (Exception e) {
            // Also catches a null data intent or a null extras bundle, and shows the upload-failed
            // toast.
            Toast.makeText(getApplicationContext(), "No se subió el archivo.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
            lblCargandoImagen.setText("");
        }
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        // Shows the up arrow on the support action bar. Taps on it reach onOptionsItemSelected as
        // android.R.id.home.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home id is handled here; every other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the activity directly. While the preview dialog is open, the dialog takes the
     * back key first because it is cancelable.
     */
    @Override
    public void onBackPressed() {
        CerrarFormularioReporteCiudadano();
    }

    /**
     * Unsent text and the image URL are lost. Nothing in this activity deletes an object already
     * uploaded to storage.
     */
    private void CerrarFormularioReporteCiudadano() {
        this.finish();
    }

}
