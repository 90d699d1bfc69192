/*
 * Runs a support chat stored in Firebase Realtime Database under
 * chat_av/_SOPORTE/<_GRUPO_CHAT>_CHAT. When a group is stored, typed text is pushed as a message
 * and triggers a server notification request. A picked image is uploaded to Firebase Storage, and
 * its download URL is then pushed as a message. A child listener appends every message to the
 * adapter, and the adapter's observer scrolls to the newest one. Without a group, both send
 * buttons are hidden. Opening the screen always marks the module as "CHAT" and resets the counter,
 * and the listener is removed on back and on destroy.
 */
package obvotix.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.ElementosChat.AdapterMensajes;
import obvotix.myapplication.ElementosChat.MensajeEnviar;
import obvotix.myapplication.ElementosChat.MensajeRecibir;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

public class Chat_Soporte extends AppCompatActivity {
    /**
     * Request code for the image picker. onActivityResult only handles results that carry this
     * code.
     */
    private static final int PHOTO_SEND=1;

    /**
     * This is the application context, so the AlertDialog in EnviarNotificacion uses
     * Chat_Soporte.this instead.
     */
    private Context ctxSoporte;

    /*Clases de Utilidad*/

    private PreferenceData preferenceDataSoporte;
    private Generales generalesSoporte;

    // -- Peticiones de datos básicos (StringRequest)
    private RequestQueue rqtSoporte;

    // ------ Elementos de la Interfaz -------
    private TextView nombreSoporte;
    private RecyclerView rvMensajesSoporte;
    private EditText txtMensajeSoporte;
    private ImageView btnEnviarSoporte;
    private ImageView btnEnviarFotoSoporte;

    // ------- Elementos Dialogo de notificaciones ---------
    boolean bolNotify =false;

    // ------- Objetos para los imagenes ----------
    private StorageReference storageReferenceSoporte;
    private FirebaseStorage storageSoporte;

    private FirebaseDatabase databaseSoporte;
    private DatabaseReference databaseReferenceSoporte;
    private AdapterMensajes adapterSoporte;

    /**
     * Handle returned by addChildEventListener. It is kept so the same listener can be removed
     * when leaving.
     */
    private ChildEventListener evedatabaseReferenceChatGrupo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat__soporte);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctxSoporte = getApplicationContext();

        preferenceDataSoporte = new PreferenceData(ctxSoporte);
        generalesSoporte      = new Generales(ctxSoporte);
        /*Inicializar el objeto de peticiones*/
        rqtSoporte     = Volley.newRequestQueue(ctxSoporte);

        nombreSoporte           = findViewById(R.id.nombreSoporte);
        rvMensajesSoporte       = findViewById(R.id.rvMensajesSoporte);
        txtMensajeSoporte       = findViewById(R.id.txtMensajeSoporte);
        btnEnviarSoporte        = findViewById(R.id.btnEnviarSoporte);
        btnEnviarFotoSoporte    = findViewById(R.id.btnEnviarFotoSoporte);

        // The chat is wired only when StringUtils.ValidaCampoVacioPersistencia accepts the stored
        // "_GRUPO_CHAT". Otherwise no database reference or listener exists, which is why the
        // cleanup paths null-check both.
        if (StringUtils.ValidaCampoVacioPersistencia(preferenceDataSoporte.getValueString("_GRUPO_CHAT"))) {
            // The two leading spaces become part of the label, and this label text is used as the
            // sender name in pushed messages and notifications.
            nombreSoporte.setText("  " + preferenceDataSoporte.getValueString("_NOMBRE_PERSONA"));
            databaseSoporte = FirebaseDatabase.getInstance();
            // For example, a stored group "G7" yields the node chat_av/_SOPORTE/G7_CHAT. The image
            // folder in onActivityResult uses the same group value.
            databaseReferenceSoporte = databaseSoporte.getReference("chat_av").child("_SOPORTE").child(preferenceDataSoporte.getValueString("_GRUPO_CHAT") + "_CHAT");

            storageSoporte = FirebaseStorage.getInstance();

            // Configuración de la lista de mensajes
            adapterSoporte = new AdapterMensajes(ctxSoporte);
            LinearLayoutManager l = new LinearLayoutManager(ctxSoporte);
            rvMensajesSoporte.setLayoutManager(l);
            rvMensajesSoporte.setAdapter(adapterSoporte);
            btnEnviarSoporte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whitespace-only input is ignored, but the text that is pushed is the
                    // untrimmed original.
                    if (!txtMensajeSoporte.getText().toString().trim().equals("")) {
                        bolNotify = true;
                        // push() creates a new unique child key. "1" marks a text message, and
                        // ServerValue.TIMESTAMP is replaced by the server's time when the value is
                        // written.
                        databaseReferenceSoporte.push().setValue(new MensajeEnviar(txtMensajeSoporte.getText().toString(),
                                nombreSoporte.getText().toString(), "", "1", ServerValue.TIMESTAMP, ""));
                        // ---- Se envía la notificación del mensaje
                        if (bolNotify) {
                            // Chat type 2 is sent as "_TIPOCHAT". The field is read before it is
                            // cleared below, so this order must stay.
                            EnviarNotificacion(nombreSoporte.getText().toString(), txtMensajeSoporte.getText().toString(), 2);
                        }
                        bolNotify = false;
                        // Clearing comes last because both the push and the notification read the
                        // field first.
                        txtMensajeSoporte.setText("");
                    }
                }
            });

            btnEnviarFotoSoporte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EXTRA_LOCAL_ONLY asks the picker to offer only images already on the device.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
                    startActivityForResult(Intent.createChooser(intent,"Selecciona una imagen"),PHOTO_SEND);
                }
            });

            // The observer fires on every insertion, including the history loaded when the
            // listener first attaches, so the list always ends on the latest message.
            adapterSoporte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    setScrollbar();
                }
            });
            // Firebase calls onChildAdded once for each existing child and then for each new one,
            // so this also loads the history. Edits, removals, moves and cancellation are ignored,
            // so the list only ever grows.
            evedatabaseReferenceChatGrupo = databaseReferenceSoporte.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Each snapshot is mapped onto MensajeRecibir by Firebase's bean
                    // deserialization.
                    MensajeRecibir m = dataSnapshot.getValue(MensajeRecibir.class);
                    adapterSoporte.addMensaje(m);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }else{
            btnEnviarSoporte.setVisibility(View.GONE);
            btnEnviarFotoSoporte.setVisibility(View.GONE);
        }
        setupActionBar();
        setTitle("Chat - Soporte");
        // Runs whether or not a group exists. CerrarSesionConfirma blanks the same "_MODULO" key
        // on logout.
        try {
            // Notificaciones (Registramos el 0 como el numero de Notificaciones a cero)
            SharedPreferences prefs = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("_MODULO", "CHAT");
            editor.putInt("_CONTADOR", 0);
            editor.apply();
        }catch (Exception e){
        }
    }

    /**
     * POSTs a "CREARNOTIFICACIONCHAT" request to the URL of type 2. A true "estatus" does nothing
     * further. With a false status, "error_numero" 1 shows the server message as a toast. Any
     * other number shows a dialog whose "Agregar" button starts adding a group for 2, inviting
     * neighbours for 3, and does nothing for other values. A parse failure or a network error
     * shows the connection toast.
     */
    private void EnviarNotificacion(final String vUsuario, final String vMensaje, final int vTipoChat){
        try {
            StringRequest strq = new StringRequest(Request.Method.POST, generalesSoporte.getUrlTipo(2),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jObject;
                            boolean vResultado;
                            try {
                                jObject = new JSONObject(response);
                                vResultado = jObject.getBoolean("estatus");
                                if (!vResultado) {
                                    final int tipo = jObject.getInt("error_numero");
                                    if( tipo ==1){
                                        // --- Monstramos el mensaje ----
                                        generalesSoporte.MostrarToast(jObject.getString("mensaje"));
                                    }else{
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Chat_Soporte.this);
                                        builder.setMessage(jObject.getString("mensaje"));
                                        builder.setPositiveButton("Agregar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // These are two independent ifs, but tipo holds one
                                                // value, so at most one action runs.
                                                if(tipo==2) {
                                                    iniciarAgregarGrupo();
                                                }if(tipo==3){
                                                    iniciarInvitarVecinos();
                                                }
                                            }
                                        });
                                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getBaseContext(), "Favor de revisar su conexion a Internet", Toast.LENGTH_LONG).show();
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams() {
                    Map <String, String> parametros = new HashMap<String, String>();
                    parametros.put("_TIPO", "CREARNOTIFICACIONCHAT");
                    parametros.put("_MENSAJE", vMensaje);
                    parametros.put("_TITULO", "Chat - Soporte");
                    parametros.put("_SUBTITLE", vUsuario);
                    parametros.put("_TIPOCHAT", String.valueOf(vTipoChat));
                    // The device's ANDROID_ID is sent so the server can tell which device sent the
                    // message.
                    parametros.put("_ID_ANDROID", Settings.Secure.getString(ctxSoporte.getContentResolver(), Settings.Secure.ANDROID_ID));
                    return parametros;
                }
            };
            // --- Se indica un Timeout para la petición --
            strq.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // -- Añadimos a la petición
            rqtSoporte.add(strq);
        } catch (Exception e) {
        }
    }
    public void iniciarAgregarGrupo(){
        // ----- Metodos para agregar un grupo ----
        generalesSoporte.IniciarAgregarGrupo();
    }
    public void iniciarInvitarVecinos(){
        // ----- Metodo para Inivtar vecinos ----
        generalesSoporte.IniciarInvitarVecinos();
    }
    /**
     * Scrolls to the last index. For example, after the fifth message is inserted, the count is 5
     * and the position is 4. It is only called after an insertion, so the count is at least 1.
     */
    private void setScrollbar(){
        rvMensajesSoporte.scrollToPosition(adapterSoporte.getItemCount()-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with RESULT_OK are handled, and the returned Intent is expected to
        // carry the image URI.
        if (requestCode==PHOTO_SEND && resultCode==RESULT_OK){
            Uri u= data.getData();
            // The storage folder is "SOPORTE" + group + "_IMAGENESCHAT". The object name is the
            // URI's last path segment, so two picks with the same segment write to the same
            // object.
            storageReferenceSoporte=storageSoporte.getReference("SOPORTE"+ preferenceDataSoporte.getValueString("_GRUPO_CHAT")+"_IMAGENESCHAT");
            final UploadTask upload=storageReferenceSoporte.child(u.getLastPathSegment()).putFile(u);
            upload.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(getApplicationContext(), "No se subio el archivo. Problema: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The message is pushed only after the upload reports metadata with a
                    // reference. The download URL is then fetched asynchronously.
                    if (taskSnapshot.getMetadata() != null) {
                        if (taskSnapshot.getMetadata().getReference() != null) {
                            Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                            result.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String urlimagen = uri.toString();
                                    // Uses MensajeEnviar's seven-argument constructor, unlike the
                                    // six-argument one used for text, with "2" marking an image
                                    // message.
                                    MensajeEnviar m = new MensajeEnviar("", urlimagen, nombreSoporte.getText().toString(), "", "2", ServerValue.TIMESTAMP,"");
                                    databaseReferenceSoporte.push().setValue(m);
                                }
                            });
                        }
                    }
                }
            });

        }
    }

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

    @Override
    public void onBackPressed() {
        // Back and the Up arrow both go through CerrarChatSoporte, so the listener is removed
        // before the screen finishes.
        CerrarChatSoporte();
    }
    /**
     * Detaches the child listener and then finishes. The null checks cover the case with no group,
     * where neither object was created.
     */
    private void CerrarChatSoporte(){
        /*Borramos el EventListener*/
        try{
            if(databaseReferenceSoporte != null){
                if(evedatabaseReferenceChatGrupo != null) {
                    databaseReferenceSoporte.removeEventListener(evedatabaseReferenceChatGrupo);
                }
            }
        }catch(Exception ex){ }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also removes the listener when the activity is destroyed without going through back, so
        // no callback reaches a destroyed screen.
        if (databaseReferenceSoporte != null && evedatabaseReferenceChatGrupo != null)
            databaseReferenceSoporte.removeEventListener(evedatabaseReferenceChatGrupo);
        super.onDestroy();
    }
}
