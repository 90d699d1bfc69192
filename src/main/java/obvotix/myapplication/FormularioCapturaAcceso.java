/*
 * Runs a form for manually recording an access entry: a resident or address from one spinner, a
 * visit type from another, three text fields, and two optional photos for an IFE slot and a plates
 * slot. Each camera or gallery button sets the strProcesoCamara or strProcesoGaleria flag before
 * launching the capture or picker. onActivityResult and the upload callbacks read those flags to
 * decide which slot gets the photo. Each photo is uploaded to Firebase Storage under
 * IMAGENESASISTENCIA, and only its download URL is kept and shown. onCreate starts two POST
 * requests that fill the spinners, and the save button validates the comments and posts every
 * field to the same endpoint, distinguished by _TIPO.
 */
package obvotix.myapplication;

import android.Manifest;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Entidades.VecinosListadoViviendas;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.StringUtils;

public class FormularioCapturaAcceso extends AppCompatActivity {
    private ImageView btnCamaraIfe, btnGaleriaIfe, btnLimpiarIfe, btnCamaraPlacas, btnGaleriaPlacas, btnLimpiarPlacas;
    private TextView lblCargandoImagenIfe, lblCargandoImagenPlacas;
    private NetworkImageView imgImagenIfe, imgImagenPlacas;
    /**
     * Not set in onCreate; it is fetched again from the CustomVolleyRequest singleton each time a
     * download URL resolves.
     */
    private ImageLoader imageLoader;

    /**
     * Both gallery buttons launch the picker with this same code, so the result cannot tell the
     * slots apart; the slot comes from the process flags instead.
     */
    private static final int PHOTO_SEND = 1;
    /**
     * Used by both camera buttons, so onRequestPermissionsResult launches the capture without
     * knowing the slot; the flag set before the request still tells the slot.
     */
    public static final int CAMERA_PERM_CODE = 101;
    public static final int CAMERA_REQUEST_CODE = 102;
    /**
     * The button handlers set one process flag and clear the other. "PLACASCAMARA" or
     * "PLACASGALERIA" routes a photo to the plates slot, and any other value, including
     * "IFECAMARA", "IFEGALERIA" or both empty, routes it to the IFE slot. strFotoIFE and
     * strFotoPlacas hold download URLs and stay empty when there is no photo; they are posted as
     * they are. strDomicilio holds the text of the last chosen spiDomicilio item.
     */
    private String strProcesoGaleria = "", strProcesoCamara="",strFotoIFE="", strFotoPlacas="", strDomicilio="";

    private Button btnCrearAsistencia;
    private EditText txtNombreDescripcion, txtComentarios, txtNumeroControl;
    private Spinner spiDomicilio, spTipoVisita;
    /**
     * Holds the chosen visit type text, not a view; it stays "" until a real type is chosen.
     */
    private String txtTipoVisita="";
    private Generales generales;
    private RequestQueue rqt;
    /**
     * Spinner labels, with the prompt at index 0, so positions here are one ahead of
     * listaVecinosTemp; RegresaVecinoSeleccion therefore matches on text rather than on position.
     */
    private ArrayList<String> listaVecinos = new ArrayList<>();
    /**
     * One record per server row, kept so a chosen label can be turned back into its clave_persona.
     */
    private List<VecinosListadoViviendas> listaVecinosTemp = new ArrayList<>();
    private Context cx;
    private FirebaseDatabase database;
    private FirebaseStorage storage;
    /**
     * Reassigned at the start of every upload; it only points at the IMAGENESASISTENCIA folder.
     */
    private StorageReference storageReference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_captura_acceso);
        // Locking to portrait keeps a rotation from recreating the activity, which would reset the
        // flags and photo URLs held only in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        spiDomicilio                = findViewById(R.id.spiDomicilio);
        txtNombreDescripcion        = findViewById(R.id.txtNombreDescripcion);
        txtComentarios              = findViewById(R.id.txtComentarios);
        txtNumeroControl            = findViewById(R.id.txtNumeroControl);
        imgImagenIfe                = findViewById(R.id.imgImagenIfe);
        btnLimpiarIfe               = findViewById(R.id.btnLimpiarIfe);
        btnCamaraIfe                = findViewById(R.id.btnCamaraIfe);
        btnGaleriaIfe               = findViewById(R.id.btnGaleriaIfe);
        imgImagenPlacas             = findViewById(R.id.imgImagenPlacas);
        btnLimpiarPlacas            = findViewById(R.id.btnLimpiarPlacas);
        btnCamaraPlacas             = findViewById(R.id.btnCamaraPlacas);
        btnGaleriaPlacas            = findViewById(R.id.btnGaleriaPlacas);
        lblCargandoImagenPlacas     = findViewById(R.id.lblCargandoImagenPlacas);
        lblCargandoImagenIfe        = findViewById(R.id.lblCargandoImagenIfe);
        btnCrearAsistencia          = findViewById(R.id.btnCrearAsistencia);
        spTipoVisita                = findViewById(R.id.spTipoVisita);


        // The loading labels start empty and show text only while an upload is in flight.
        lblCargandoImagenPlacas.setText("");
        lblCargandoImagenIfe.setText("");

        cx = this;
        generales = new Generales(this);
        // This one queue carries the visit type, resident list and save requests.
        rqt = Volley.newRequestQueue(cx);

        // If either getInstance call throws, the exception is dropped and the field stays null;
        // the upload code then throws inside its own try block and ends in that block's catch.
        try {
            database =  FirebaseDatabase.getInstance();
            storage = FirebaseStorage.getInstance();
        }catch(Exception ex){
            ex.getMessage();
        }

        setupActionBar();
        setTitle("Captura manual de asistencia");

        btnLimpiarIfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the URL is what removes the photo from the save request; the
                // placeholder below only restores the view.
                strFotoIFE="";
                // The placeholder is scaled to the view's current measured size so it fills the
                // same area as the photo it replaces.
                Bitmap newOriginal = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.vista_previa_ifevisitante)).getBitmap(), imgImagenIfe.getWidth(), imgImagenIfe.getHeight(), false);
                imgImagenIfe.setImageBitmap(newOriginal);
            }
        });

        btnCamaraIfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the permission check so the slot survives a permission
                // request round trip.
                strProcesoCamara="IFECAMARA";
                strProcesoGaleria="";
                try{
                    // The capture is launched directly only when all three permissions are held;
                    // otherwise only CAMERA is requested, and a grant of that alone launches the
                    // capture from onRequestPermissionsResult.
                    if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) && (ActivityCompat
                            .checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) && (ActivityCompat
                            .checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)){
                        dispatchTakePictureIntent();
                    }else{
                        ActivityCompat.requestPermissions(FormularioCapturaAcceso.this,
                                new String[] { Manifest.permission.CAMERA }, CAMERA_PERM_CODE);
                    }
                }catch (Exception ex){
                    ex.getMessage();
                }
            }
        });

        btnGaleriaIfe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    strProcesoCamara="";
                    strProcesoGaleria="IFEGALERIA";
                    // Request code 1000 is not handled in onRequestPermissionsResult, so after
                    // granting read access the user taps the button again to open the picker.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions( FormularioCapturaAcceso.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000 );
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(Intent.createChooser(intent,
                                "Selecciona una imagen"), PHOTO_SEND);
                    }
                }catch(Exception ex){
                    Toast.makeText(getApplicationContext(),"Favor de dar permisos a la APP",Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLimpiarPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the IFE clear: the empty URL removes the plates photo from the save, and
                // the plates placeholder is restored at the view's size.
                strFotoPlacas="";
                Bitmap newOriginal = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.vista_previa_placascarro)).getBitmap(), imgImagenPlacas.getWidth(), imgImagenPlacas.getHeight(), false);
                imgImagenPlacas.setImageBitmap(newOriginal);
            }
        });

        btnCamaraPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the plates slot before the permission check, as the IFE camera button does
                // for its slot.
                strProcesoCamara="PLACASCAMARA";
                strProcesoGaleria="";
                try{
                    if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) && (ActivityCompat
                            .checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) && (ActivityCompat
                            .checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)){
                        dispatchTakePictureIntent();
                    }else{
                        ActivityCompat.requestPermissions(FormularioCapturaAcceso.this,
                                new String[] { Manifest.permission.CAMERA }, CAMERA_PERM_CODE);
                    }
                }catch (Exception ex){
                    ex.getMessage();
                }
            }
        });

        btnGaleriaPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    strProcesoCamara="";
                    // Picks for the plates slot follow the same permission and chooser path as the
                    // IFE gallery button.
                    strProcesoGaleria="PLACASGALERIA";
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions( FormularioCapturaAcceso.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000 );
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(Intent.createChooser(intent,
                                "Selecciona una imagen"), PHOTO_SEND);
                    }
                }catch(Exception ex){
                    Toast.makeText(getApplicationContext(),"Favor de dar permisos a la APP",Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCrearAsistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation, the progress dialog and the POST all happen in
                // GuardaAsistenciaManual.
                GuardaAsistenciaManual();
            }
        });

        // Both lists load asynchronously. Until their responses arrive the spinners are empty and
        // strDomicilio and txtTipoVisita stay "", so a save made then sends an empty resident key
        // and visit type.
        DescargaListaVecinos();
        DescargaTiposVisita();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is acted on here; grantResults[0] is the CAMERA result because
        // that is the only permission requested with this code.
        if (requestCode == CAMERA_PERM_CODE) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(this, "Favor de dar permisos a la cámara", Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex){
                ex.getMessage();
            }
        }

    }

    /**
     * Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data" extra,
     * which is what onActivityResult reads.
     */
    private void dispatchTakePictureIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
        }catch (Exception ex){
            // Starting the activity throws, for example, when no app handles image capture; the
            // user only gets a toast.
            Toast.makeText(this, "Se presentó un problema al abrir la cámara.\nFavor de dar permisos a la aplicación", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads a local image under IMAGENESASISTENCIA/<last path segment> and, once the download
     * URL resolves, stores it in the slot chosen by the process flags as they were when the upload
     * started, so a pick for the other slot meanwhile does not move this result.
     */
    private void SubirFotoFireBase(String fileName, Uri file){
        // The process flags are copied here because the URL callback runs later, after the user
        // may have tapped another slot's button.
        final String procesoCamara = strProcesoCamara, procesoGaleria = strProcesoGaleria;
        try {
            // The loading label follows the same slot rule as the result: a plates marker in
            // either flag means plates, anything else means IFE.
            if(strProcesoCamara != null && strProcesoGaleria != null){
                if(strProcesoCamara.trim().equals("PLACASCAMARA") || strProcesoGaleria.trim().equals("PLACASGALERIA")){
                    lblCargandoImagenPlacas.setText("Cargando imagen...");
                }else{
                    lblCargandoImagenIfe.setText("Cargando imagen...");
                }
            }
            // The object name is the Uri's last path segment, such as the cache file name
            // "Foto_alerta_834512_2901.jpg" built in onActivityResult.
            storageReference = storage.getReference("IMAGENESASISTENCIA");
            storageReference
                    .child(file.getLastPathSegment())
                    .putFile(file)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure (Exception e){
                            // The failure handler does not know the slot, so it clears both
                            // loading labels.
                            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            lblCargandoImagenPlacas.setText("");
                            lblCargandoImagenIfe.setText("");
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess (UploadTask.TaskSnapshot taskSnapshot){
                            // A download URL is only requested when the upload snapshot carries
                            // metadata with a reference.
                            if (taskSnapshot.getMetadata() != null) {
                                if (taskSnapshot.getMetadata().getReference() != null) {
                                    // Fetching the download URL is a second asynchronous step; the
                                    // slot is filled only after it succeeds.
                                    Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                                    result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess (Uri uri){
                                            try {
                                                imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                                                if (procesoCamara != null && procesoGaleria != null) {
                                                    if (procesoCamara.trim().equals("PLACASCAMARA") || procesoGaleria.trim().equals("PLACASGALERIA")) {
                                                        Log.e("ProcesLealCamaraGaleria", strProcesoCamara );
                                                        // The URL is stored in the field first because
                                                        // GuardaAsistenciaManual sends the field, not the
                                                        // image shown.
                                                        strFotoPlacas = uri.toString();
                                                        imageLoader.get(strFotoPlacas, ImageLoader.getImageListener(imgImagenPlacas, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                                        // The NetworkImageView is bound to the URL and the
                                                        // locally set bitmap and background are cleared, so
                                                        // the view shows what the loader fetches.
                                                        imgImagenPlacas.setImageUrl(strFotoPlacas, imageLoader);
                                                        imgImagenPlacas.setImageBitmap(null);
                                                        imgImagenPlacas.setBackgroundResource(0);
                                                    } else {
                                                        Log.e("ProcesLealCamaraIfe", strProcesoCamara );
                                                        strFotoIFE = uri.toString();
                                                        imageLoader.get(strFotoIFE, ImageLoader.getImageListener(imgImagenIfe, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                                        imgImagenIfe.setImageUrl(strFotoIFE, imageLoader);
                                                        imgImagenIfe.setImageBitmap(null);
                                                        imgImagenIfe.setBackgroundResource(0);
                                                    }
                                                }
                                                // Both labels are cleared whichever slot was filled,
                                                // since only one upload label is expected to be
                                                // showing.
                                                lblCargandoImagenPlacas.setText("");
                                                lblCargandoImagenIfe.setText("");
                                            }catch(Exception ex){
                                                ex.getMessage();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
        }catch(Exception ex) {
            Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
            lblCargandoImagenPlacas.setText("");
            lblCargandoImagenIfe.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Log.e("ProcesLeal", strProcesoCamara);
            // A cancelled capture returns a result other than RESULT_OK and is ignored, and the
            // slot flag keeps its value.
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    // The cache file name joins two random numbers, 0 to 1504122 and 0 to 7547,
                    // such as "Foto_alerta_834512_2901.jpg". That name becomes the storage object
                    // name.
                    Random ran = new Random();
                    Random ran_sec = new Random();
                    File file = new File(getApplicationContext().getCacheDir(), "Foto_alerta_" + ran.nextInt(1504123) + "_" + ran_sec.nextInt(7548) + ".jpg");
                    // createNewFile returns false when the file already exists; the stream below
                    // overwrites it either way.
                    file.createNewFile();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The thumbnail is compressed to JPEG at quality 100 in memory and then
                    // written to the cache file.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitMapData = bos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitMapData);
                    fos.flush();
                    fos.close();
                    bos.flush();
                    bos.close();
                    // A file Uri is passed on so putFile can read the local file that was just
                    // written.
                    Uri mPhotoUri = Uri.fromFile(file);
                    SubirFotoFireBase(file.getName(), mPhotoUri);
                }
            }else if (requestCode == PHOTO_SEND && resultCode == RESULT_OK) {
                if(strProcesoCamara != null && strProcesoGaleria != null){
                    if(strProcesoCamara.trim().equals("PLACASCAMARA") || strProcesoGaleria.trim().equals("PLACASGALERIA")){
                        lblCargandoImagenPlacas.setText("Cargando imagen...");
                    }else{
                        lblCargandoImagenIfe.setText("Cargando imagen...");
                    }
                }
                // The picker returns the chosen image's Uri as the intent data; putFile reads it
                // directly without copying it to the cache.
                Uri file = data.getData();
                // The flags are copied before the upload starts so the later callbacks fill the
                // slot that was chosen when the picker opened.
                final String procesoCamara = strProcesoCamara, procesoGaleria = strProcesoGaleria;
                storageReference = storage.getReference("IMAGENESASISTENCIA");
                // The time keeps the name apart from another pick whose address ends the same.
                storageReference
                        .child(System.currentTimeMillis() + "_" + file.getLastPathSegment())
                        .putFile(file)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure (Exception e){
                                // As in SubirFotoFireBase, the slot is unknown here, so both
                                // loading labels are cleared.
                                Toast.makeText(getApplicationContext(), "No se subió la imagen. Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                                lblCargandoImagenPlacas.setText("");
                                lblCargandoImagenIfe.setText("");
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess (UploadTask.TaskSnapshot taskSnapshot){
                                // The download URL is requested only when the snapshot has
                                // metadata with a reference, as in SubirFotoFireBase.
                                if (taskSnapshot.getMetadata() != null) {
                                    if (taskSnapshot.getMetadata().getReference() != null) {
                                        Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                                        result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess (Uri uri){
                                                try {
                                                    imageLoader = CustomVolleyRequest.getInstance(getBaseContext()).getImageLoader();
                                                    if (procesoCamara != null && procesoGaleria != null) {
                                                        if (procesoCamara.trim().equals("PLACASCAMARA") || procesoGaleria.trim().equals("PLACASGALERIA")) {
                                                            // The URL goes into the field that the save request
                                                            // sends, then the view is bound to it.
                                                            strFotoPlacas = uri.toString();
                                                            imageLoader.get(strFotoPlacas, ImageLoader.getImageListener(imgImagenPlacas, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                                            imgImagenPlacas.setImageUrl(strFotoPlacas, imageLoader);
                                                            imgImagenPlacas.setImageBitmap(null);
                                                            imgImagenPlacas.setBackgroundResource(0);
                                                            Log.e("ProcesLealGaleriaPlacas", strProcesoCamara );
                                                        } else {
                                                            Log.e("ProcesLealGaleriaIFE", strProcesoCamara );
                                                            strFotoIFE = uri.toString();
                                                            imageLoader.get(strFotoIFE, ImageLoader.getImageListener(imgImagenIfe, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
                                                            imgImagenIfe.setImageUrl(strFotoIFE, imageLoader);
                                                            imgImagenIfe.setImageBitmap(null);
                                                            imgImagenIfe.setBackgroundResource(0);
                                                        }
                                                    }
                                                    // Both loading labels are reset whichever slot was
                                                    // filled.
                                                    lblCargandoImagenPlacas.setText("");
                                                    lblCargandoImagenIfe.setText("");
                                                }catch(Exception ex){
                                                    ex.getMessage();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
            }
        }catch(Exception ex){
            // Any failure in either branch, such as a null result intent or a missing "data"
            // extra, is dropped without a message.
            ex.getMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar Up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Validates the form, then posts the entry with the photo URLs held at send time; it closes
     * the screen only when the server reports success.
     */
    private void GuardaAsistenciaManual(){
        txtComentarios.setError(null);
        txtNombreDescripcion.setError(null);
        boolean cancel = false;
        View focusView = null;

        // Only the comments are checked. The trimmed text must be non-empty, and the untrimmed
        // length must be at least 5, so "abcd" is rejected while "  ab " (length 5, trimmed "ab")
        // passes.
        if (TextUtils.isEmpty(txtComentarios.getText().toString().trim()) || txtComentarios.getText().toString().length() < 5) {
            txtComentarios.setError(getString(R.string.error_field_required));
            focusView = txtComentarios;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }else{
            // The progress dialog is hidden on every path: success, server rejection, parse error,
            // network error, or failure to build the request.
            generales.showpDialog("Procesando...",true);
            try {
                // All three requests in this class use generales.getUrlTipo(1); the server tells
                // them apart by the _TIPO parameter.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "estatus" key makes getBoolean throw, which lands in the
                            // catch and shows the retry toast.
                            if(jsonObject.getBoolean("estatus")){
                                generales.MostrarToastLargo("Proceso satisfactorio");
                                // Leaves the form only when the server reports success; otherwise
                                // the entered data stays for another attempt.
                                onBackPressed();
                            }else{
                                Toast.makeText(getApplicationContext(),"Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            }
                        }catch(Exception ex){
                            Toast.makeText(getApplicationContext(),"Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                        }
                        generales.hidepDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),"Favor de revisar tu conexión a Internet", Toast.LENGTH_LONG).show();
                        generales.hidepDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the request body, so the spinner
                        // choice, text fields and photo URLs are read at send time, not at the
                        // click.
                        String vecinoEnvio = RegresaVecinoSeleccion();
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("_TIPO", "INSERTAASISTENCIAACCESOQR");
                        parameters.put("_ACCESOQR_ID", String.valueOf(0));
                        parameters.put("_TIPOPROCESO", "ENTRADA");
                        // An empty photo URL is sent when no photo was taken, the slot was
                        // cleared, or the upload has not finished yet.
                        parameters.put("_FOTO_IFE", strFotoIFE);
                        parameters.put("_FOTO_PLACAS", strFotoPlacas);
                        parameters.put("_DESCRIPCION", txtNombreDescripcion.getText().toString().trim());
                        parameters.put("_COMENTARIOS", txtComentarios.getText().toString().trim());
                        // "" when the prompt or no resident is chosen, or no record matches the
                        // label.
                        parameters.put("_VECINOENVIO", vecinoEnvio);
                        parameters.put("_FOLIOENTRADA", txtNumeroControl.getText().toString().trim());
                        parameters.put("_TIPOVISITA", txtTipoVisita);
                        try {
                            // If reading ANDROID_ID throws, the key is left out of the request
                            // rather than sent empty.
                            parameters.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        } catch (Exception ignored) {
                        }
                        return parameters;
                    }
                };
                // The timeout for the save request is 15 seconds; the list requests use 10
                // seconds.
                int socketTimeout = 15000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequest.setRetryPolicy(policy);
                rqt.add(stringRequest);
            } catch (Exception exc) {
                Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                generales.hidepDialog();
            }
        }
    }

    /**
     * Loads the visit types into spTipoVisita behind a "--Tipo de visita--" prompt. Choosing the
     * prompt leaves txtTipoVisita empty.
     */
    private void DescargaTiposVisita(){
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        ArrayList<String> listaTipoVisita = new ArrayList<String>();
                        // With "estatus" false, or any parse error, the visit type spinner stays
                        // empty and no message is shown.
                        boolean status = jsonObject.getBoolean("estatus");

                        if(status){
                            // The prompt goes in first so that position 0 is the prompt and real
                            // types start at position 1.
                            listaTipoVisita.add("--Tipo de visita--");
                            JSONArray jsonArray= jsonObject.getJSONArray("Data");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject JO=jsonArray.getJSONObject(i);
                                    listaTipoVisita.add(JO.getString("elemento"));
                                    // Each pass rebuilds the adapter over the growing list, so the
                                    // adapter set on the last pass holds every type. An empty
                                    // "Data" array sets no adapter at all.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listaTipoVisita);
                                    spTipoVisita.setAdapter(adapter);
                                    spTipoVisita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            txtTipoVisita = position > 0 ? parent.getItemAtPosition(position).toString() : "";
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                            }
                        }
                    }catch (Exception ignored) { }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.hidepDialog();
                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> parameters  = new HashMap<String, String>();
                    // Only _TIPO is sent; the visit type list does not depend on the device.
                    parameters.put("_TIPO", "CARGATIPOSVISITA");
                    return parameters;
                }
            };
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            rqt.add(stringRequest);
        }catch (Exception exc){
            exc.getMessage();
        }
    }

    private void DescargaListaVecinos(){
        // A fresh label list is created for each load; its adapter is built only after all rows
        // are read.
        listaVecinos = new ArrayList<>();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getBoolean("estatus");

                        if(status) {
                            // The prompt takes index 0; RegresaVecinoSeleccion compares against
                            // this exact text to skip it.
                            listaVecinos.add("--Domicilio - Persona recibe--");

                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject JO = jsonArray.getJSONObject(i);
                                // Every row is kept as a record, whichever label it gets, so the
                                // lookup can find it later.
                                listaVecinosTemp.add(new VecinosListadoViviendas(JO.getString("clave_persona"), JO.getString("nombre"), JO.getString("calledomicilio"), JO.getString("numerodomicilio")));

                                // The label is "street number" when ValidaCampoVacioPersistencia
                                // accepts both parts, otherwise the name; for example, "Roble" and
                                // "12" give "Roble 12". RegresaVecinoSeleccion rebuilds labels
                                // with the same rule, so the two must change together.
                                if(StringUtils.ValidaCampoVacioPersistencia(JO.getString("calledomicilio")) && StringUtils.ValidaCampoVacioPersistencia(JO.getString("numerodomicilio"))){
                                    listaVecinos.add(JO.getString("calledomicilio") + " " + JO.getString("numerodomicilio"));
                                }else{
                                    listaVecinos.add(JO.getString("nombre"));
                                }
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listaVecinos);
                            spiDomicilio.setAdapter(adapter);

                            spiDomicilio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Stores the item's text, including the prompt when position 0
                                    // is selected, instead of the position.
                                    strDomicilio = parent.getItemAtPosition(position).toString();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }else{
                            // A false "estatus" leaves the address spinner without an adapter, so
                            // no resident can be chosen.
                            generales.MostrarToastLargo(getString(R.string.mensaje_carga_vecinos_error));
                        }
                    } catch (Exception e) {
                        generales.MostrarToastLargo(getString(R.string.mensaje_carga_vecinos_error));
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors show only a toast; there is no retry beyond the request's
                    // retry policy.
                    generales.MostrarToastLargo(getString(R.string.no_internet));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("_TIPO", "CARGAVECINOSLISTADOVIGILANTES");
                    try {
                        // The device's ANDROID_ID is sent with this request; if reading it throws,
                        // the key is left out.
                        parameters.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ignored) {
                    }
                    return parameters;
                }
            };
            int socketTimeout = 10000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            rqt.add(stringRequest);
        }catch (Exception exc){
            exc.getMessage();
        }
    }

    /**
     * Turns the chosen label back into a clave_persona by rebuilding each record's label with the
     * rule used in DescargaListaVecinos. The loop does not stop at the first match, so when two
     * records share a label, such as two "Roble 12" rows with keys A and B, the later one (B)
     * wins. It returns "" for the prompt, an empty choice or no match.
     */
    private String RegresaVecinoSeleccion(){
        String clavePersona = "";
        try{
            if(StringUtils.ValidaCampoVacioPersistencia(strDomicilio) && !strDomicilio.equals("--Domicilio - Persona recibe--")){
                for(int i=0; i<listaVecinosTemp.size();i++){
                    if(StringUtils.ValidaCampoVacioPersistencia(listaVecinosTemp.get(i).getCalledomicilio()) && StringUtils.ValidaCampoVacioPersistencia(listaVecinosTemp.get(i).getNumerodomicilio())){
                        if(strDomicilio.equals(listaVecinosTemp.get(i).getCalledomicilio() + " " +listaVecinosTemp.get(i).getNumerodomicilio())){
                            clavePersona = listaVecinosTemp.get(i).getClave_persona();
                        }
                    }else{
                        if(strDomicilio.equals(listaVecinosTemp.get(i).getNombre())){
                            clavePersona = listaVecinosTemp.get(i).getClave_persona();
                        }
                    }
                }
            }
        }catch(Exception ex){
            // If anything throws, the key found so far, or "", is returned.
            ex.getMessage();
        }
        return clavePersona;
    }
}
