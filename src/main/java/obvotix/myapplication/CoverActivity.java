/*
 * Shows a portrait splash screen whose progress bar fills over a set time, then opens PagerInicio
 * if an account was found for the device's Android ID, or Principal if not. onCreate reads
 * "serverActivo/url_temp" from Firebase Realtime Database and stores it in preferences under
 * "SERVERACTIVO". The first successful read starts a POST request whose JSON reply gives a cover
 * image URL and a display time in seconds. EjecutaOpcionDefault drives the one shared
 * ValueAnimator and opens the next screen when it ends; most failures fall back to a 7000 ms run.
 * onStart signs in to Firebase Auth anonymously on every start.
 */
package obvotix.myapplication;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PreferenceData;

/**
 * The fields are set in onCreate and then read by the Firebase, Volley and animator callbacks,
 * which all run after onCreate returns.
 */
public class CoverActivity extends AppCompatActivity {
    Context cx;
    NetworkImageView ntwImageCobver;
    private ImageLoader imageLoader;
    private RequestQueue rqt;
    Generales generales;
    ProgressBar progressBar;
    private Button btnRecargar;

    // Instancia a la base de datos de Firebase
    private FirebaseDatabase database;
    /**
     * Points at the "serverActivo" node, and its "url_temp" child is read twice below.
     */
    DatabaseReference DB_ReferenciaServidor;

    PreferenceData preferenceData;

    /**
     * Built once in onCreate to run from 0 to the progress bar's max, then reused by every
     * EjecutaOpcionDefault call, so the bar always fills completely whatever the duration.
     */
    private ValueAnimator animator;
    /**
     * Null when no account matches the Android ID or the lookup threw, and then the splash leads
     * to Principal instead of PagerInicio.
     */
    Account account;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cx = this;

        // A failure here is ignored, and the getInstance calls below still run.
        try
        {
            FirebaseApp.initializeApp(this);
        }
        catch (Exception ex)
        {

        }

        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();

        //QUITAMOS EL TITLE DE LA ACTIVIDAD ACTUAL
        getSupportActionBar().hide();

        //IMPLEMENTAMOS EL USO DE PREFERENCIAS
        preferenceData = new PreferenceData(getApplicationContext());

        //INSTANCIAMOS OBJETOS DEL LAYOUT
        ntwImageCobver = findViewById(R.id.ntwImageCobver);

        //PARA MOSTRAR IMAGEN POR DEFECTO MIENTRAS SE CARGA LA IMAGEN DE INTERNET
        ntwImageCobver.setImageResource(R.drawable.default_loading);

        //INSTANCIAMOS LA CLASE GENERALES
        generales = new Generales(getApplicationContext());

        //INSTANCIAMOS EL RequestQueue
        rqt = Volley.newRequestQueue(getApplicationContext());

        //CONSULTAMOS LA URL DEL SERVIDOR ACTIVO
        DB_ReferenciaServidor = database.getReference("serverActivo");
        if(DB_ReferenciaServidor != null)
        {
            // This one-shot read is the only path that starts the cover image request on launch;
            // if the value is missing, no request or countdown starts from here. The cast expects
            // the stored value to be a string.
            DB_ReferenciaServidor.child("url_temp").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null)
                    {
                        if(dataSnapshot.getValue() != null)
                        {
                            String URL_ACTUAL = (String)dataSnapshot.getValue();
                            //AGREGAMOS AL SESSION LA URL DEL SERVIDOR ACTIVO
                            preferenceData.setValuesString("SERVERACTIVO", URL_ACTUAL);
                            //LLAMAMOS A LA IMAGEN DE INICIO DE LA APLICACION
                            CargaImagenLoading(generales.getURL() + "includes/operaciones2/vecinoBU.php");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // If the read is cancelled, the splash still advances after 7 seconds without
                    // a cover image.
                    EjecutaOpcionDefault(7000);
                }
            });

            // This listener stays registered and rewrites the preference each time url_temp
            // changes while the activity exists. It does not start a request.
            DB_ReferenciaServidor.child("url_temp").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot != null)
                    {
                        if(dataSnapshot.getValue() != null)
                        {
                            // toString stores any value type, unlike the cast in the one-shot read
                            // above.
                            String URL_ACTUAL = dataSnapshot.getValue().toString();
                            //AGREGAMOS AL SESSION LA URL DEL SERVIDOR ACTIVO
                            preferenceData.setValuesString("SERVERACTIVO", URL_ACTUAL);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) { }
            });
        }

        //INSTANCIAMOS EL PROGRESSBAR
        progressBar = findViewById(R.id.pgCover);
        //SETTEAMOS EL MAXIMO DE PROGRESSBAR
        animator = ValueAnimator.ofInt(0, progressBar.getMax());

        try
        {
            // The Android ID is the key used to look up the account.
            account = AccountUtils.getUserAccount(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        catch (Exception ex)
        {
            // account stays null here, so navigation later goes to Principal.
            Toast.makeText(CoverActivity.this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
        }

        btnRecargar = findViewById(R.id.btnRecargar);
        // Hidden at first and shown only when the network is missing or the image request fails.
        btnRecargar.setVisibility(View.GONE);
        btnRecargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRecargar.setVisibility(View.GONE);
                // A retry posts to driveBU.php, while the first load posts to vecinoBU.php.
                CargaImagenLoading(generales.getURL() + "includes/operaciones2/driveBU.php");
            }
        });

        // Only shows the button; the Firebase listeners above are already registered whatever the
        // result.
        if(!generales.isNetworkAvailable())
        {
            Toast.makeText(CoverActivity.this, "Favor de revisar tu conexión a Internet",Toast.LENGTH_LONG).show();
            btnRecargar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * tiempo is the progress animation length in milliseconds, and the next screen opens when it
     * ends. A later call replaces the listeners of an earlier one, so the next screen opens once.
     * If setting up the animation throws, navigation happens at once.
     */
    private void EjecutaOpcionDefault(final int tiempo)
    {
        try
        {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.setDuration(tiempo);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The cast holds because the animator was made with ofInt.
                    progressBar.setProgress((Integer) valueAnimator.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The same choice is made in the catch below, so both paths lead to the same
                    // screen.
                    if(account != null)
                    {
                        startActivity(new Intent(cx, PagerInicio.class));
                        finish();
                    }
                    else
                    {
                        startActivity(new Intent(cx, Principal.class));
                        finish();
                    }
                }
            });
            animator.start();
        }
        catch(Exception ex)
        {
            if(account != null)
            {
                startActivity(new Intent(cx, PagerInicio.class));
                finish();
            }
            else
            {
                startActivity(new Intent(cx, Principal.class));
                finish();
            }
        }
    }

    public void CargaImagenLoading(String strUrl)
    {
        try
        {
            // Volley delivers onResponse and onErrorResponse on the main thread, so they may touch
            // views directly.
            StringRequest datReq = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try
                    {
                        JSONObject objRespuesta = new JSONObject(response);

                        // A missing "estatus" key throws here and is handled by the catch below,
                        // which gives the 7000 ms default.
                        if(objRespuesta.getBoolean("estatus"))
                        {
                            JSONArray jsnDatosArray = objRespuesta.getJSONArray("datos");

                            if(jsnDatosArray != null)
                            {
                                if(jsnDatosArray.length() > 0)
                                {
                                    // Every row restarts the same animator with its own time;
                                    // the last row's image and time are the ones that stay.
                                    for(int i = 0; i < jsnDatosArray.length(); i++)
                                    {
                                        // Reads the same array as jsnDatosArray again, one row at
                                        // a time.
                                        JSONObject objRowDatos = objRespuesta.getJSONArray("datos").getJSONObject(i);

                                        // getString throws if the key is missing. A JSON null
                                        // comes back as the text "null", which the check below
                                        // treats like an empty value.
                                        String url_imagenLoading = objRowDatos.getString("url_imagenloading_app");

                                        if(url_imagenLoading != null)
                                        {
                                            // For example, " null " trims and upper-cases to
                                            // "NULL", and "   " trims to "", so both fall to the
                                            // 7000 ms default and no image is loaded.
                                            if(!url_imagenLoading.trim().toUpperCase().equals("NULL") && !url_imagenLoading.trim().toUpperCase().equals(""))
                                            {
                                                // The image is requested through get and through
                                                // setImageUrl. The transparent drawable is the
                                                // placeholder and the error image for the get call.
                                                imageLoader = CustomVolleyRequest.getInstance(cx).getImageLoader();
                                                imageLoader.get(url_imagenLoading, ImageLoader.getImageListener(ntwImageCobver,
                                                        R.drawable.trans,
                                                        R.drawable.trans));
                                                ntwImageCobver.setImageUrl(url_imagenLoading, imageLoader);

                                                // The time is in seconds. A value of 5 gives 5000
                                                // ms, and a missing key throws into the catch, so
                                                // the 7000 ms default runs with the image already
                                                // requested.
                                                int tiempo_publicidad = objRowDatos.getInt("tiempo_publicidad");

                                                EjecutaOpcionDefault(tiempo_publicidad * 1000);
                                            }
                                            else
                                            {
                                                EjecutaOpcionDefault(7000);
                                            }
                                        }
                                        else
                                        {
                                            EjecutaOpcionDefault(7000);
                                        }
                                    }
                                }
                                else
                                {
                                    EjecutaOpcionDefault(7000);
                                }
                            }
                            else
                            {
                                EjecutaOpcionDefault(7000);
                            }
                        }
                        else
                        {
                            EjecutaOpcionDefault(7000);
                        }
                    }
                    catch(Exception ex)
                    {
                        EjecutaOpcionDefault(7000);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error does not start the countdown. The user stays on the splash
                    // until the reload button sends the request again.
                    btnRecargar.setVisibility(View.VISIBLE);
                    Toast.makeText(CoverActivity.this, "Favor de revisar tu conexión a Internet", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    //-- CREAMOS LA VARIABLE MAP QUE CONTENDRA LOS PARAMETROS A SEGUIR
                    Map<String, String> params = new HashMap<String, String>();
                    //--PARAMETROS DE CONSULTA
                    params.put("_TIPO", "CARGAIMAGENLOADINGPROVEEDOR");
                    // If reading the Android ID throws, the body is sent without _ID_ANDROID and
                    // the countdown still starts.
                    try
                    {
                        params.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(CoverActivity.this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                        EjecutaOpcionDefault(7000);
                    }
                    return params;
                }
            };

            // Sets a 10-second initial timeout while keeping Volley's default retry count and
            // backoff multiplier.
            datReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(datReq);
        }
        catch(Exception ex)
        {
            // If building or queueing the request throws, the splash still advances after the
            // default 7 seconds.
            EjecutaOpcionDefault(7000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check auth on Activity start
        mAuth.getCurrentUser();

        signInAnonymously();
    }

    private void signInAnonymously()
    {
        // Passing the activity ties this listener to the activity's lifecycle. Navigation does not
        // wait for or depend on the sign-in result, and a failure only shows a toast.
        mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task)
            {
                if (task.isSuccessful())
                {
                    mAuth.getCurrentUser();
                }
                else
                {
                    Toast.makeText(CoverActivity.this, "Favor de revisar tu conexión a Internet.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
