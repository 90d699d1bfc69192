/*
 * Drives a guard's check of a visitor's QR code. onCreate decrypts the scanned text passed in the
 * intent, and AsignaDatosAsistencia splits it into fields, fills the two detail views and calls
 * ValidaAsistencia, whose server reply decides whether the green register button or the red
 * override button appears. Photos of the visitor's ID and of the car plates come from the camera
 * or the gallery, are uploaded to Firebase Storage, and their download URLs are kept in fields.
 * ProcesaAsistencia, AutorizaAsistencia and BloquearCodigo then POST the record id, those URLs,
 * the control number and the entry or exit choice to one endpoint. Two string flags set by the
 * photo buttons, strProcesoCamara and strProcesoGaleria, tell each asynchronous photo result which
 * slot it belongs to.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.AESHelper;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Screen state lives in fields because every request and upload finishes in a callback that reads
 * them later, not at the moment the button was tapped.
 */
public class AsistenciaCorigoQR extends AppCompatActivity {
    Context cx;
    private ImageLoader imageLoader;
    private NetworkImageView imgImagenIfe;
    private NetworkImageView imgImagenPlacas;
    private TextView labEstatusAsistencia;
    private ImageView imgEstatusAsistencia;
    private ImageView btnLimpiarIfe;
    private ImageView btnCamaraIfe;
    private ImageView btnGaleriaIfe;
    private ImageView btnLimpiarPlacas;
    private ImageView btnCamaraPlacas;
    private ImageView btnGaleriaPlacas;
    private ImageView btnCapturaAsistencia;
    private ImageView btnAutorizarAcceso;
    private ImageView btnBloquearAcceso;
    private  TextView txtDatos_ViviendaQR;
    private  TextView txtDatos_VisitanteQR;
    private EditText txtNumeroControl;
    /**
     * Holds the encrypted extra at first and is overwritten with the decrypted text in onCreate;
     * AsignaDatosAsistencia takes it as a parameter rather than reading the field.
     */
    private String strContenidoQR = "";
    private TextView lblCargandoImagenPlacas;
    private TextView lblCargandoImagenIfe;
    private CheckBox cheEsSalidaAcceso;
    private FirebaseDatabase database;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    /**
     * Each photo button sets one of this pair and empties the other; PLACASCAMARA or PLACASGALERIA
     * sends a result to the plates slot, and any other state, including both empty, sends it to
     * the ID slot.
     */
    private String strProcesoGaleria = "";
    private String strProcesoCamara = "";
    /**
     * Request code for the gallery chooser, matched in onActivityResult to take the picked image's
     * content Uri.
     */
    private static final int PHOTO_SEND = 1;
    /**
     * Firebase download URL of the uploaded ID photo, or empty when none was taken or it was
     * cleared; sent as _FOTO_IFE. strFotoPlacas plays the same role for _FOTO_PLACAS.
     */
    private String strFotoIFE = "";
    private String strFotoPlacas = "";
    /**
     * Record id parsed from field 0 of the QR text; stays 0 when the text has neither 8 nor 5
     * fields or field 0 is not numeric, and that 0 is still sent in every request.
     */
    private int Id_Asistencia = 0;
    private RequestQueue rqt;
    /**
     * Camera capture code 102 and permission code 101 differ from each other and from PHOTO_SEND
     * (1), so each callback can tell which request it answers.
     */
    public static final int CAMERA_REQUEST_CODE = 102;
    public static final int CAMERA_PERM_CODE = 101;
    /**
     * secretKeyAES and saltAES are read by Desencripta as the PBKDF2 password and salt; encrypt
     * and decryption use AESHelper with their own local password instead.
     */
    private static final String secretKeyAES = "SECRET_KEY_PLACEHOLDER";
    private static final String saltAES = "SALT_PLACEHOLDER";
    Generales generales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asistencia_corigo_q_r);

        // Locks the screen to portrait.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        generales = new Generales(this);
        txtDatos_ViviendaQR = findViewById(R.id.txtDatos_ViviendaQR);
        txtDatos_VisitanteQR = findViewById(R.id.txtDatos_VisitanteQR);
        txtNumeroControl = findViewById(R.id.txtNumeroControl);
        imgImagenIfe = findViewById(R.id.imgImagenIfe);
        btnLimpiarIfe = findViewById(R.id.btnLimpiarIfe);
        btnCamaraIfe = findViewById(R.id.btnCamaraIfe);
        btnGaleriaIfe = findViewById(R.id.btnGaleriaIfe);

        imgImagenPlacas = findViewById(R.id.imgImagenPlacas);
        btnLimpiarPlacas = findViewById(R.id.btnLimpiarPlacas);
        btnCamaraPlacas = findViewById(R.id.btnCamaraPlacas);
        btnGaleriaPlacas = findViewById(R.id.btnGaleriaPlacas);
        lblCargandoImagenPlacas = findViewById(R.id.lblCargandoImagenPlacas);
        lblCargandoImagenIfe = findViewById(R.id.lblCargandoImagenIfe);
        btnCapturaAsistencia = findViewById(R.id.btnCapturaAsistencia);
        btnAutorizarAcceso = findViewById(R.id.btnAutorizarAcceso);
        btnBloquearAcceso = findViewById(R.id.btnBloquearAcceso);
        labEstatusAsistencia = findViewById(R.id.labEstatusAsistencia);
        imgEstatusAsistencia = findViewById(R.id.imgEstatusAsistencia);
        cheEsSalidaAcceso = findViewById(R.id.cheEsSalidaAcceso);
        lblCargandoImagenPlacas.setText("");
        lblCargandoImagenIfe.setText("");
        // Both action buttons start hidden; ValidaAsistencia shows at most one of them once the
        // server answers.
        btnCapturaAsistencia.setVisibility(View.GONE);
        btnAutorizarAcceso.setVisibility(View.GONE);

        cx = this;
        generales = new Generales(this);
        // One request queue carries the validation, registration, override and block requests.
        rqt = Volley.newRequestQueue(cx);
        // If getInstance throws here, storage stays null and the later getReference call throws
        // into the catch of whichever upload path runs it.
        try {
            //INICIALIZO EL FIREBASE
            database = FirebaseDatabase.getInstance();
            //INICIALIZO STORAGE
            storage = FirebaseStorage.getInstance();
        }
        catch (Exception ex){}



        // Adding back arrow
        setupActionBar();

        // Changing action bar title
        setTitle("Captura de asistencia");


        try{
         // The scanner passes the encrypted payload under this extra key.
         strContenidoQR = this.getIntent().getStringExtra("_CONTENIDO_CODIGOQR");
        //texto de prueba para verificar el cifrado
        String strTextoPrueba = "Calle Ejemplo | 100 | Colonia Ejemplo | Juan Ejemplo Ramos | 01-01-2022 - 31-12-2022 | Viene a realizar un mantenimiento de la casa del vecino y labañilería y trabajos en general.";
        Log.e("PROCESOLEAL", "Texto antes de encriptar: " + strTextoPrueba);
        // Round-trips a fixed sample through encrypt and decryption and logs each stage; any
        // exception there is swallowed so it never stops the scanned text from being processed.
        try{String strEncriptado = encrypt(strTextoPrueba);
            Log.e("PROCESOLEAL", "Texto encriptado: " + strEncriptado);
            Log.e("PROCESOLEAL", "Texto desencriptado: " + decryption(strEncriptado));}catch (Exception ex){}
        Log.e("PROCESOLEAL", "Texto recibido: " + strContenidoQR);

            // decryption returns an empty string rather than throwing when AESHelper fails, so an
            // unreadable code normally reaches AsignaDatosAsistencia as "", which splits to one
            // field and leaves Id_Asistencia at 0.
            strContenidoQR = decryption(strContenidoQR);
            Log.e("PROCESOLEAL", "Texto desencriptado: " + strContenidoQR);

                AsignaDatosAsistencia(strContenidoQR);
                }catch(Exception ex)
            {
                // Reached only if something in the block throws; it shows the invalid-code status
                // and keeps the register button hidden.
                labEstatusAsistencia.setText(getText(R.string.acceso_codigonovalido));
                imgEstatusAsistencia.setImageResource(R.drawable.asistencia_incorrecto);
                btnCapturaAsistencia.setVisibility(View.GONE);
            }


        btnLimpiarIfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //cambio la foto de ife
                strFotoIFE = "";
                // Emptying the URL makes the next submit send an empty _FOTO_IFE; the placeholder
                // drawable is scaled to the view's current width and height so it fills the same
                // bounds as the photo it replaces.
                Bitmap bImagenLimpiar=Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.vista_previa_ifevisitante)).getBitmap(), imgImagenIfe.getWidth(), imgImagenIfe.getHeight(), false);
                imgImagenIfe.setImageBitmap(bImagenLimpiar);


            }
        });


        btnCamaraIfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TOMAMOS FOTO DE LA CAMARA abre la camara
                strProcesoCamara = "IFECAMARA";
                // Emptying the gallery flag lets the camera flag alone pick the ID slot when the
                // capture returns.
                strProcesoGaleria = "";
                try{
                    // The camera opens directly only when all three permissions are already
                    // granted; otherwise CAMERA is requested with CAMERA_PERM_CODE, and
                    // onRequestPermissionsResult opens the camera if that grant succeeds.
                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED){
                        dispatchTakePictureIntent();
                    }
                    // pedimos permiso
                    else ActivityCompat.requestPermissions(AsistenciaCorigoQR.this
                            , new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
                }catch (Exception ex){ }

            }
        });


        btnGaleriaIfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                //SELECCIONAMOS FOTO DE LA GALERIA
                strProcesoCamara = "";
                strProcesoGaleria ="IFEGALERIA";

                // Without read permission this tap only requests it under code 1000; with it, a
                // chooser for images opens and its answer returns to onActivityResult under
                // PHOTO_SEND.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AsistenciaCorigoQR.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1000);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // EXTRA_LOCAL_ONLY asks the picker for images already on the device, so the
                    // returned Uri can be read and uploaded straight away.
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
                    startActivityForResult(Intent.createChooser(intent,"Selecciona una imagen"),PHOTO_SEND);
                }
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), "Favor de dar permisos a la APP", Toast.LENGTH_LONG).show();
                }

            }
        });


        btnLimpiarPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //cambio la foto de placas
                strFotoPlacas = "";
                // Same reset as for the ID: the empty URL is what gets sent as _FOTO_PLACAS, and
                // the plates placeholder is scaled to the view's present size.
                Bitmap bImagenLimpiar=Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.vista_previa_placascarro)).getBitmap(), imgImagenPlacas.getWidth(), imgImagenPlacas.getHeight(), false);
                imgImagenPlacas.setImageBitmap(bImagenLimpiar);
            }
        });


        btnCamaraPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TOMAMOS FOTO DE LA CAMARA abre la camara
                strProcesoCamara = "PLACASCAMARA";
                strProcesoGaleria ="";
                try{
                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED){
                        dispatchTakePictureIntent();
                    }
                    // pedimos permiso
                    else ActivityCompat.requestPermissions(AsistenciaCorigoQR.this
                            , new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
                }catch (Exception ex){ }
            }
        });


        btnGaleriaPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                //SELECCIONAMOS FOTO DE LA GALERIA
                strProcesoCamara = "";
                // With the camera flag empty, this gallery flag alone decides the plates slot.
                strProcesoGaleria ="PLACASGALERIA";

                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AsistenciaCorigoQR.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1000);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
                    startActivityForResult(Intent.createChooser(intent,"Selecciona una imagen"),PHOTO_SEND);
                }
                    }catch (Exception ex){
                        Toast.makeText(getApplicationContext(), "Favor de dar permisos a la APP", Toast.LENGTH_LONG).show();
                    }
            }
        });


        btnCapturaAsistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Procesa entrada o salida
                 ProcesaAsistencia();
            }
        });

        // Visible only after the server rejected the code; the dialog makes the guard confirm
        // before AutorizaAsistencia records the access as a guard override.
        btnAutorizarAcceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ventana de dialogo
                AlertDialog.Builder builder = new AlertDialog.Builder(cx);
                builder.setMessage("El cógido no es válido.\nDesea autorizar aún así el acceso?");

                builder.setPositiveButton("Si, autorizar acceso", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //MANDA VALIDAR EL ACCESO
                        AutorizaAsistencia();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling dismisses the dialog without sending anything.
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        });

        // Blocking asks for confirmation first because BloquearCodigo disables the code on the
        // server and then closes the screen.
        btnBloquearAcceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ventana de dialogo
                AlertDialog.Builder builder = new AlertDialog.Builder(cx);
                builder.setMessage("El código se deshabilitará y ya no servirá para ingresar.\nDesea bloquear este código?");

                builder.setPositiveButton("Si, bloquear acceso", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //MANDA BLOQUEAR EL ACCESO
                        BloquearCodigo();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        });

    }//FIN ON CREATE

    /**
     * Parses the pipe-separated QR text into the two detail views, then always validates whatever
     * id resulted. An 8-field text carries address data; a 5-field text carries only the id and
     * visitor data. Any other count leaves both views empty and the id at 0.
     */
    private void AsignaDatosAsistencia(String strContenidoQR)
    {
        String strQR = "";
        //Recibimos un texto separado por | con estas posiciones:
        //0 id, 1 calle, 2 numero, 3 colonia, 4 visitante, 5 vigencia, 6 comentarios, 7 motivo
        String [] arContenido;
        // The pipe is escaped because split takes a regex; split also drops trailing empty
        // strings, so an 8-field text whose last field, the motive, is empty yields length 7 and
        // matches neither layout.
        arContenido = strContenidoQR.split("\\|");

        // Example: "12|Calle|100|Centro|Ana|enero|pintura|visita" gives id 12, "Domicilio: Calle
        // 100" then "Colonia: Centro".
        if(arContenido.length == 8 ) {
            try {
                // A non-numeric id is ignored, leaving Id_Asistencia at its previous value, which
                // is 0 on a fresh screen.
                Id_Asistencia = Integer.parseInt(arContenido[0]);
            } catch (Exception ex) {}

            strQR = "Domicilio: " + arContenido[1] + " " + arContenido[2] + System.getProperty("line.separator") +
                                    "Colonia: " + arContenido[3];
        }else if (arContenido.length == 5)
        {
            try
            {
                Id_Asistencia = Integer.parseInt(arContenido[0]);
            }catch (Exception ex){}
        }

        //muestra los datos de vivienda
        txtDatos_ViviendaQR.setText(strQR);
        //muestra los datos de visitante
        String strContenido_QRVisitante = "";
        if(arContenido.length == 8 ) {
            // For 8 fields the visitor block reads name from 4, validity from 5, motive from 7 and
            // comments from 6, so motive is shown before comments even though it comes last in the
            // text.
            strContenido_QRVisitante +=
                    "Nombre - descripción: " + arContenido[4]
                    + System.getProperty("line.separator") +
                    "Vigencia: " + arContenido[5]
                    + System.getProperty("line.separator") +
                    "Motivo: " + arContenido[7]
                    + System.getProperty("line.separator") +
                    "Comentarios: " + arContenido[6];
        }else if (arContenido.length == 5)
        {
            // Example: "12|Ana|enero|pintura|visita" shows name Ana, validity enero, motive visita
            // and comments pintura, since index 4 is the motive and 3 the comments.
            strContenido_QRVisitante +=
                                        "Nombre - descripción: " +arContenido[1]
                                        + System.getProperty("line.separator") +
                                        "Vigencia: " + arContenido[2]
            + System.getProperty("line.separator") +
            "Motivo: " + arContenido[4]
            + System.getProperty("line.separator") +
            "Comentarios: " + arContenido[3];
        }
        //pasamos el contenido de visitante
        txtDatos_VisitanteQR.setText(strContenido_QRVisitante);
        //verificamos si se puede autorizar acceso
        ValidaAsistencia(Id_Asistencia);
    }

    /**
     * Asks the server whether the record id may enter and sets the status icon, label and one
     * action button from the answer. A true estatus with a usable Id shows the green state and the
     * register button; any other reply shows the red state and the override button; a network
     * failure shows the offline state with neither button.
     */
    private void ValidaAsistencia(int Id_Asistencia) {
        // The progress dialog goes up before queueing; every response path, as well as a failure
        // while building the request, hides it again.
        generales.showpDialog("Procesando...", true);
        try {
            // All four requests in this screen go to generales.getUrlTipo(1) and are told apart by
            // the _TIPO parameter.
            StringRequest rq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String strIdAsistencia = "";
                        generales.hidepDialog();
                        //Capturamos el json object aqui
                        JSONObject jsonObj = new JSONObject(response);
                        // getBoolean throws if estatus is missing or not a boolean, which lands in
                        // the outer catch and leaves the status unchanged.
                        if (jsonObj.getBoolean("estatus")) {
                            //ya existe esta asistencia y hay que autorizar el acceso
                            strIdAsistencia = jsonObj.getString("Id");
                            try {
                                // The returned Id must pass the StringUtils check and parse as an
                                // integer; a NumberFormatException falls to the catch below, which
                                // shows the same red state as a rejection.
                                if (StringUtils.ValidaCampoVacioPersistencia(strIdAsistencia)) {
                                    //valida que el Id sea numérico
                                    Integer.parseInt(strIdAsistencia);
                                    //HABILITA BOTÓN VERDE PARA QUE REGISTRE ASISTENCIA
                                    imgEstatusAsistencia.setImageResource(R.drawable.asistencia_correcto);
                                    labEstatusAsistencia.setText(getText(R.string.acceso_autorizado));
                                    btnCapturaAsistencia.setVisibility(View.VISIBLE);


                                } else {
                                    imgEstatusAsistencia.setImageResource(R.drawable.asistencia_incorrecto);
                                    labEstatusAsistencia.setText(getText(R.string.acceso_noautorizado));
                                    // Only the rejection paths reveal the override button, so
                                    // AutorizaAsistencia is reachable only after the server
                                    // refused the code.
                                    btnAutorizarAcceso.setVisibility(View.VISIBLE);
                                }
                            }catch(Exception ex)
                            {
                                imgEstatusAsistencia.setImageResource(R.drawable.asistencia_incorrecto);
                                labEstatusAsistencia.setText(getText(R.string.acceso_noautorizado));
                                btnAutorizarAcceso.setVisibility(View.VISIBLE);
                            }
                        } else {
                            imgEstatusAsistencia.setImageResource(R.drawable.asistencia_incorrecto);
                            labEstatusAsistencia.setText(getText(R.string.acceso_noautorizado));
                            btnAutorizarAcceso.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        // Malformed JSON reaches here: the guard sees a retry message, and no
                        // button is shown.
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                    }
                    generales.hidepDialog();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error neither action button is shown, so the guard cannot
                    // register this scan until it validates.
                    Toast.makeText(getApplicationContext(), "Favor de revisar tu conexión a Internet", Toast.LENGTH_LONG).show();
                    imgEstatusAsistencia.setImageResource(R.drawable.asistencia_offline);
                    labEstatusAsistencia.setText(getText(R.string.acceso_pendientevalidacion));
                    generales.hidepDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<String, String>();
                    parametros.put("_TIPO","VALIDAACCESOQR");
                    parametros.put("_ACCESOQR_ID", String.valueOf(Id_Asistencia));
                    return parametros;
                }
            };
            // 10-second initial timeout and one retry with multiplier 1.0, so the retry waits
            // 10000 + 10000 × 1.0 = 20000 ms, two attempts at most. The other requests use the
            // same policy.
            rq.setRetryPolicy(new
                    DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            rqt.add(rq);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            generales.hidepDialog();
        }
    }

    /**
     * Encrypts through AESHelper with a fixed local password; any exception is printed and turned
     * into an empty string, so callers cannot tell a failure from an empty result.
     */
    public String encrypt(String value) {
        String strEncriptar = "";
        String strPassword = "AES_PASSWORD_PLACEHOLDER";
        try {
            strEncriptar=AESHelper.encrypt(strPassword, value);
            return strEncriptar;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    /**
     * Reverses encrypt with the same password; it returns "" on any AESHelper failure, which
     * onCreate then parses as a QR text with a single empty field.
     */
    public String decryption(String strEncrypted) {
        String strDecryption = "";
        String strPassword = "AES_PASSWORD_PLACEHOLDER";
        try {
             strDecryption=AESHelper.decrypt(strPassword, strEncrypted);
            return strDecryption;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //Descifra un texto en Base64 con AES/CBC y clave derivada por PBKDF2
    private String Desencripta(String strEncrypted) {
        try {
            // Sixteen bytes is the AES block size, which CBC requires for its IV.
            byte[] IV = new byte[16];
            try {
                IvParameterSpec ivspec = new IvParameterSpec(IV);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                // The key is derived with PBKDF2-HMAC-SHA256 at 65536 iterations and a 256-bit
                // length, so both sides must use the same password, salt, iteration count and key
                // length to get the same AES key.
                SecretKey tmp = factory.generateSecret(new PBEKeySpec(secretKeyAES.toCharArray(), saltAES.getBytes(), 65536, 256));
                SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
                // The input is standard Base64; the decrypted bytes are turned into a String with
                // the platform default charset.
                return new String(cipher.doFinal(Base64.getDecoder().decode(strEncrypted)));
            } catch (Exception e) {
                e.printStackTrace();
                // Failures inside key setup or decryption return null; the outer catch returning
                // "" covers only errors outside that inner block.
                return null;
            }
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission request is handled here; the gallery's request code 1000 has
        // no branch.
        if(requestCode == CAMERA_PERM_CODE){
            // checking is permissions granted or not
            try {
                // Only the first result is checked, which is the CAMERA grant because that is the
                // only permission the camera buttons request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // if permission granted calling method for taking image from camera.
                    dispatchTakePictureIntent();
                }
                else Toast.makeText(this, "Favor de dar permisos a la cámara", Toast.LENGTH_LONG).show();
            } catch(Exception ex)
            {
            }

        }
    }

    // metodo para tomar la foto con camara
    private void dispatchTakePictureIntent() {
        try {
            // No output Uri is given, so the camera returns a small bitmap in the "data" extra,
            // which onActivityResult writes to a file before uploading.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
        } catch(Exception ex)
        {
            Toast.makeText(this, "Se presentó un problema al abrir la cámara.\nFavor de dar permisos a la aplicación", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads a local file to Firebase Storage, then fetches its download URL and shows it in the
     * plates or ID view, storing the URL in the matching field. The slot is chosen from
     * strProcesoCamara and strProcesoGaleria both when the upload starts and again when the URL
     * arrives, so the flags must still describe this photo by then.
     */
    private void SubirFotoFireBase(String strNombreFoto,Uri filePath)
    {
        try {
            //MOSTRAMOS EL CARGANDO ESPERANDO QUE SUBA LA IMAGEN
            if (strProcesoCamara != null
                    && strProcesoGaleria!= null) {
                //procesan placas
                if (strProcesoCamara.trim().equals("PLACASCAMARA") ||
                        strProcesoGaleria.trim().equals("PLACASGALERIA")) {
                    lblCargandoImagenPlacas.setText("Cargando imagen...");
                }
                //ifes
                else{
                    lblCargandoImagenIfe.setText("Cargando imagen...");
                }
            }

            // Objects are stored under IMAGENESASISTENCIA with the file's last path segment as
            // name, so the random camera file names keep separate captures in separate objects.
            storageReference = storage.getReference("IMAGENESASISTENCIA");
            storageReference.child(filePath.getLastPathSegment()).putFile(filePath)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            //falla al subir la foto
                            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            // A failed upload clears both loading labels and leaves the stored URL
                            // and image untouched.
                            lblCargandoImagenPlacas.setText("");
                            lblCargandoImagenIfe.setText("");
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    //AQUI YA SE SUBIÓ
                    if (taskSnapshot.getMetadata() != null) {
                        if (taskSnapshot.getMetadata().getReference() != null) {
                            // Only an upload whose metadata carries a reference asks for a
                            // download URL; otherwise the loading label stays set.
                            Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                            result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    //MUESTRA LA IMAGEN CON EL ENLACE DE FIREBASE
                                    try {
                                        // The ImageLoader comes from the CustomVolleyRequest
                                        // singleton and is shared by both image views.
                                        imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();

                                        //validamos si es placas o ifes
                                        if (strProcesoCamara != null
                                                && strProcesoGaleria!= null) {
                                            //procesan placas
                                            if (strProcesoCamara.trim().equals("PLACASCAMARA") ||
                                                    strProcesoGaleria.trim().equals("PLACASGALERIA")) {
                                                // The saved URL is the one later sent as
                                                // _FOTO_PLACAS; the ID branch below stores
                                                // strFotoIFE the same way.
                                                strFotoPlacas = uri.toString();
                                                Log.e("ProcesLealCamaraGaleria", strProcesoCamara);
                                                //FILL IMAGE NETWORK IMAGEVIEW FROM THE URL
                                                imageLoader.get(strFotoPlacas, ImageLoader.getImageListener(imgImagenPlacas, R.mipmap.ic_launcher,
                                                        android.R.drawable.ic_dialog_alert));
                                                imgImagenPlacas.setImageUrl(strFotoPlacas, imageLoader);
                                                imgImagenPlacas.setImageBitmap(null);
                                                imgImagenPlacas.setBackgroundResource(0);
                                            }
                                            //ifes
                                            else{
                                                Log.e("ProcesLealCamaraIfe",strProcesoCamara);
                                                strFotoIFE = uri.toString();
                                                //FILL IMAGE NETWORK IMAGEVIEW FROM THE URL
                                                imageLoader.get(strFotoIFE, ImageLoader.getImageListener(imgImagenIfe, R.mipmap.ic_launcher,
                                                        android.R.drawable.ic_dialog_alert));
                                                imgImagenIfe.setImageUrl(strFotoIFE, imageLoader);
                                                imgImagenIfe.setImageBitmap(null);
                                                imgImagenIfe.setBackgroundResource(0);
                                            }
                                        }

                                        //LE PONEMOS LOS DATOS DE CARGANDO EN VACIO
                                        lblCargandoImagenPlacas.setText("");
                                        // Both labels are cleared, whichever slot was loading.
                                        lblCargandoImagenIfe.setText("");

                                    }//FIN TRY
                                    catch (Exception ex) {
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        catch(Exception ex){
            //LE PONEMOS LOS DATOS DE CARGANDO EN VACIO
            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            // Reached when the upload cannot start, for example when storage is null; it resets
            // the labels like a failed upload.
            lblCargandoImagenPlacas.setText("");
            lblCargandoImagenIfe.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The whole handler sits in a try with an empty catch, so a missing bitmap or a null data
        // intent leaves the screen as it was.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Log.e("ProcesLeal", strProcesoCamara);
            if (requestCode ==
                    CAMERA_REQUEST_CODE) {

                // A cancelled capture returns a result other than RESULT_OK and is ignored,
                // keeping any earlier photo.
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    //object del tipo Bitmap y guardamos lo que obtuvimos de la camara
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    Random r = new Random();
                    // The two random numbers give names like Foto_alerta_84213_512.jpg in the app
                    // cache directory.
                    int valorR1 = r.nextInt(1504123);
                    int valorR2 = r.nextInt(7548);
                    File file = new File(this.getApplicationContext().getCacheDir(), "Foto_alerta_" + valorR1 + "_" + valorR2 + ".jpg");

                    //Convertimos bitmap a archivo physico.
                    file.createNewFile();
                    //Convertir bitmap a array bytes.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The thumbnail is re-encoded as JPEG at quality 100 and written in full
                    // before the Uri is built, so putFile reads a complete file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    //Escribimos el archivo
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    bos.flush();//vaciados los datos
                    bos.close();//cerramos
                    String strNombreFoto = file.getName();
                    Uri uriBancoImagenes = Uri.fromFile(file);
                    SubirFotoFireBase(strNombreFoto, uriBancoImagenes);
                }
            }//FIN DE REQUESCODE CAMARA
            else if (requestCode == PHOTO_SEND)
                //SALVAMOS LA URL DE LA GALERIA
            {
                // Gallery results repeat the upload and URL steps of SubirFotoFireBase inline,
                // using the picked content Uri instead of a cached file.
                if(resultCode == RESULT_OK)
                {
                    if (strProcesoCamara != null
                            && strProcesoGaleria!= null) {
                        //procesan placas
                        if (strProcesoCamara.trim().equals("PLACASCAMARA") ||
                                strProcesoGaleria.trim().equals("PLACASGALERIA")) {
                            lblCargandoImagenPlacas.setText("Cargando imagen...");
                        }
                        //ifes
                        else{
                            lblCargandoImagenIfe.setText("Cargando imagen...");
                        }
                    }

                    // The content Uri is uploaded directly; its last path segment becomes the
                    // object name.
                    Uri u = data.getData();
                    storageReference = storage.getReference("IMAGENESASISTENCIA");
                    storageReference.child(u.getLastPathSegment()).putFile(u)
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    //falla al subir la foto
                                    Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                                    lblCargandoImagenPlacas.setText("");
                                    lblCargandoImagenIfe.setText("");
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            //AQUI YA SE SUBIÓ
                            if (taskSnapshot.getMetadata() != null) {
                                // As in SubirFotoFireBase, the URL callback rereads the flags to
                                // choose between the plates and ID views.
                                if (taskSnapshot.getMetadata().getReference() != null) {
                                    Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                                    result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            //MUESTRA LA IMAGEN CON EL ENLACE DE FIREBASE
                                            try {
                                                imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();

                                                //validamos si es placas o ifes
                                                if (strProcesoCamara != null
                                                        && strProcesoGaleria!= null) {
                                                    //procesan placas
                                                    if (strProcesoCamara.trim().equals("PLACASCAMARA") ||
                                                            strProcesoGaleria.trim().equals("PLACASGALERIA")) {
                                                        //SE CAPTURÓ DE LA GALERIA LA FOTO DE LA PLACA
                                                        strFotoPlacas = uri.toString();
                                                        //FILL IMAGE NETWORK IMAGEVIEW FROM THE URL
                                                        imageLoader.get(strFotoPlacas, ImageLoader.getImageListener(imgImagenPlacas, R.mipmap.ic_launcher,
                                                                android.R.drawable.ic_dialog_alert));
                                                        imgImagenPlacas.setImageUrl(strFotoPlacas, imageLoader);
                                                        imgImagenPlacas.setImageBitmap(null);
                                                        imgImagenPlacas.setBackgroundResource(0);
                                                        Log.e("ProcesLealGaleriaPlacas", strProcesoCamara);
                                                    }
                                                    //ifes
                                                    else{
                                                        //SE CAPTURÓ DE LA GALERIA LA FOTO DEL IFE VISITANTE
                                                        Log.e("ProcesLealGaleriaIFE",strProcesoCamara);
                                                        // This URL is sent as _FOTO_IFE by the registration
                                                        // requests.
                                                        strFotoIFE = uri.toString();
                                                        //FILL IMAGE NETWORK IMAGEVIEW FROM THE URL
                                                        imageLoader.get(strFotoIFE, ImageLoader.getImageListener(imgImagenIfe, R.mipmap.ic_launcher,
                                                                android.R.drawable.ic_dialog_alert));
                                                        imgImagenIfe.setImageUrl(strFotoIFE, imageLoader);
                                                        imgImagenIfe.setImageBitmap(null);
                                                        imgImagenIfe.setBackgroundResource(0);
                                                    }
                                                }

                                                //LE PONEMOS LOS DATOS DE CARGANDO EN VACIO
                                                lblCargandoImagenPlacas.setText("");
                                                lblCargandoImagenIfe.setText("");

                                            }//FIN TRY
                                            catch (Exception ex) {
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }//fin reques code galeria
        }//FIN TRY PRINCIPAL
        catch (Exception ex)
        {
        }
    }//FIN ON ACTIVITY RESULT

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Muestra el botón de regreso en la barra de acción.
     */
    private void setupActionBar() {

        // Mostramos el boton
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sends BLOQUEACODIGOVIGILANTE with the record id and device ANDROID_ID; a true estatus shows
     * a success toast and closes the screen, and anything else leaves it open with a retry
     * message.
     */
    private void BloquearCodigo() {
        //BLOQUEAMOS EL CÓDIGO DE ACCESO
        generales.showpDialog("Bloqueando código...", true);
        try {
            StringRequest rq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        //Capturamos el json object aqui
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getBoolean("estatus")) {
                            generales.MostrarToastLargo("Proceso satisfactorio");
                            // Leaving on success stops the same code being submitted twice from
                            // this screen.
                            onBackPressed();
                        } else {
                            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                    }
                    generales.hidepDialog();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Favor de revisar tu conexión a Internet", Toast.LENGTH_LONG).show();
                    generales.hidepDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<String, String>();
                    parametros.put("_TIPO", "BLOQUEACODIGOVIGILANTE");
                    parametros.put("_ACCESOQR_ID", String.valueOf(Id_Asistencia));
                    try{
                        // If ANDROID_ID cannot be read, the key is left out of the request.
                        parametros.put("_ID_ANDROID",Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                    }catch(Exception ex){}

                    return parametros;
                }
            };
            rq.setRetryPolicy(new
                    DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            rqt.add(rq);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            generales.hidepDialog();
        }
    }

    /**
     * Records the scan as an entry or exit although the server rejected the code, marking it with
     * _TIPOACCESO AUTORIZOVIGILANTE; otherwise it sends the same fields as ProcesaAsistencia.
     */
    private void AutorizaAsistencia() {
        //AUTORIZA EL USO CUANDO EL CÓDIGO ES INVÁLIDO
        //GUARDAMOS LOS DATOS DE LA ASISTENCIA
        generales.showpDialog("Procesando...", true);
        try {
            StringRequest rq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        //Capturamos el json object aqui
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getBoolean("estatus")) {
                            generales.MostrarToastLargo("Proceso satisfactorio");
                            onBackPressed();
                        } else {
                            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                    }
                    generales.hidepDialog();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Favor de revisar tu conexión a Internet", Toast.LENGTH_LONG).show();
                    generales.hidepDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // The checkbox is read when Volley builds the body, so it reflects the state
                    // at send time: checked means SALIDA, unchecked ENTRADA.
                    String strTipoProceso = "";
                    //verificamos si es entrada o es salida
                    if (cheEsSalidaAcceso.isChecked()) {
                        //es una salida
                        strTipoProceso = "SALIDA";
                    } else {
                        //es una entrada
                        strTipoProceso = "ENTRADA";
                    }
                    Map<String, String> parametros = new HashMap<String, String>();
                    parametros.put("_TIPO", "INSERTAASISTENCIAACCESOQR");
                    parametros.put("_ACCESOQR_ID", String.valueOf(Id_Asistencia));
                    parametros.put("_TIPOPROCESO", strTipoProceso);
                    // Photo URLs are empty strings when no upload finished or the photo was
                    // cleared.
                    parametros.put("_FOTO_IFE", strFotoIFE);
                    parametros.put("_FOTO_PLACAS", strFotoPlacas);
                    // The typed control number is trimmed, so "  A12 " is sent as "A12".
                    parametros.put("_FOLIOENTRADA", txtNumeroControl.getText().toString().trim());
                    // This value is the only difference from ProcesaAsistencia's request body.
                    parametros.put("_TIPOACCESO", "AUTORIZOVIGILANTE");
                    try{
                    parametros.put("_ID_ANDROID",Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    }catch(Exception ex){}


                    return parametros;
                }
            };
            rq.setRetryPolicy(new
                    DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            rqt.add(rq);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            generales.hidepDialog();
        }
    }

    /**
     * Records an entry or exit for a code the server accepted, with the photos, control number,
     * device id and an empty _TIPOACCESO; a true estatus closes the screen.
     */
    private void ProcesaAsistencia() {
        //GUARDAMOS LOS DATOS DE LA ASISTENCIA
        generales.showpDialog("Procesando...", true);
        try {
            StringRequest rq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        //Capturamos el json object aqui
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getBoolean("estatus")) {
                            generales.MostrarToastLargo("Proceso satisfactorio");
                            onBackPressed();
                        } else {
                            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                    }
                    generales.hidepDialog();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Favor de revisar tu conexión a Internet", Toast.LENGTH_LONG).show();
                    generales.hidepDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    String strTipoProceso = "";
                    //verificamos si es entrada o es salida
                    if (cheEsSalidaAcceso.isChecked()) {
                        //es una salida
                        strTipoProceso = "SALIDA";
                    } else {
                        //es una entrada
                        strTipoProceso = "ENTRADA";
                    }
                    Map<String, String> parametros = new HashMap<String, String>();
                    parametros.put("_TIPO", "INSERTAASISTENCIAACCESOQR");
                    parametros.put("_ACCESOQR_ID", String.valueOf(Id_Asistencia));
                    parametros.put("_TIPOPROCESO", strTipoProceso);
                    parametros.put("_FOTO_IFE", strFotoIFE);
                    parametros.put("_FOTO_PLACAS", strFotoPlacas);
                    parametros.put("_FOLIOENTRADA", txtNumeroControl.getText().toString().trim());
                    // An empty access type marks a normal validated access, as opposed to
                    // AUTORIZOVIGILANTE.
                    parametros.put("_TIPOACCESO", "");
                    try{
                        parametros.put("_ID_ANDROID",Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                    }catch(Exception ex){}


                    return parametros;
                }
            };
            rq.setRetryPolicy(new
                    DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            rqt.add(rq);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            generales.hidepDialog();
        }
    }//FIN PROCESA ASISTENCIA

}
