/*
 * Shows one announcement passed in by Intent extras and lets the user either end it or cancel it
 * on the server. onCreate reads the extras into fields, fills the title, text and optional image,
 * and wires the two buttons. Each button posts the same ELIMINARCOMUNICADO request and differs
 * only in the status sent: "2" to end and "0" to cancel. On success the screen closes. The action
 * bar's up arrow also closes the screen.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.StringUtils;

public class Eliminar_Comunicado extends AppCompatActivity {
    Generales generales;
    Context cx;
    private ImageLoader imageLoader;
    private RequestQueue rqt;

    //PARAMETROS DE NOTIFICACION-COMUNICADO
    private String ID_Comunicado = "0";
    private String Titulo = "";
    private String Comentarios = "";
    private String Imagen = "";

    //ELEMENTOS DEL LAYOUT
    private TextView txtEliminarTituloNotificacionsSistema;
    private NetworkImageView imgEliminarNotificacionSistema;
    private TextView txtEliminarMensajeNotificacionSistema;
    private Button btnTerminarComunicado;
    private Button btnEliminarComunicado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminar__comunicado);
        try{

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }catch (Exception e){

        }

        //RECIBE LOS PARAMETROS DEL COMUNICADO A CANCELAR O TERMINAR
        try{
            // The announcement id ends up as "_NOTIFICACION_SISTEMA" in both server requests.
            ID_Comunicado = getIntent().getStringExtra("ID_Comunicado");
            Titulo = getIntent().getStringExtra("Titulo");
            Comentarios = getIntent().getStringExtra("Comentarios");
            Imagen = getIntent().getStringExtra("Imagen");
        }catch(Exception e){

        }
        setTitle("Terminar-Cancelar comunicado");
        // Called after setTitle so the title and the up arrow are both set on the support action
        // bar.
        setupActionBar();
        //CONTEXTO DE LA APLICACION
        cx=this;
        generales = new Generales(this);
        // Used by both button requests. It is set before the listeners are attached, so any click
        // finds it ready.
        rqt = CustomVolleyRequest.getInstance(cx).getRequestQueue();
        //ELEMENTOS DEL LAYOUT
        txtEliminarTituloNotificacionsSistema = findViewById(R.id.txtEliminarTituloNotificacionsSistema);
        imgEliminarNotificacionSistema = findViewById(R.id.imgEliminarNotificacionSistema);
        txtEliminarMensajeNotificacionSistema = findViewById(R.id.txtEliminarMensajeNotificacionSistema);
        btnTerminarComunicado = findViewById(R.id.btnTerminarComunicado);
        btnEliminarComunicado = findViewById(R.id.btnEliminarComunicado);

        //MUESTRA LOS PARAMETROS RECIBIDOS
        //TITULO
        if(StringUtils.ValidaCampoVacioPersistencia(Titulo)){
            txtEliminarTituloNotificacionsSistema.setText(Titulo);
        }else{
            txtEliminarTituloNotificacionsSistema.setText("");
        }
        //MENSAJE
        if(StringUtils.ValidaCampoVacioPersistencia(Comentarios)){
            txtEliminarMensajeNotificacionSistema.setText(Comentarios);
        }else{
            txtEliminarMensajeNotificacionSistema.setText("");
        }
        //IMAGEN
        if(StringUtils.ValidaCampoVacioPersistencia(Imagen)){
            // ImageLoader.get draws into the view with ic_launcher while loading and
            // ic_dialog_alert on failure. setImageUrl then ties the NetworkImageView to the same
            // URL through the same loader.
            imageLoader = CustomVolleyRequest.getInstance(cx).getImageLoader();
            imageLoader.get(Imagen, ImageLoader.getImageListener(imgEliminarNotificacionSistema, R.mipmap.ic_launcher, android.R.drawable.ic_dialog_alert));
            imgEliminarNotificacionSistema.setImageUrl(Imagen, imageLoader);
        }else{
            // GONE removes the image's space, so the text moves up when there is no image.
            imgEliminarNotificacionSistema.setVisibility(View.GONE);
        }


        //PULSA EN EL BOTON TERMINAR COMUNICADO
        btnTerminarComunicado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            try{
                // The progress dialog is not cancelable (false). Every path below, success, bad
                // status, parse error and network error, calls hidepDialog.
                generales.showpDialog("Terminando el comunicado...",false);
                StringRequest peticion = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            generales.hidepDialog();
                            if (jsonObject.getBoolean("estatus") == true) {

                                // Hides the cancel button before going back. This matters only if
                                // the screen is still shown when onBackPressed returns.
                                btnEliminarComunicado.setVisibility(View.GONE);

                                generales.MostrarToast(jsonObject.getString("mensaje"));
                                // On success the screen closes right after the server message is
                                // shown. On a false estatus the user stays here and can try again.
                                onBackPressed();

                            } else {
                                generales.MostrarToast("Favor de volver a intentarlo");
                            }
                        }catch(Exception e){
                            // A response that is not valid JSON, or has no "estatus", only closes
                            // the dialog, with no message to the user.
                            generales.hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        generales.hidepDialog();
                        generales.MostrarToast("Favor de revisar tu conexión a Internet");
                    }
                }){
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("_TIPO", "ELIMINARCOMUNICADO");
                        params.put("_NOTIFICACION_SISTEMA", String.valueOf(ID_Comunicado));
                        // Status "2" marks the announcement as ended. The cancel button sends the
                        // same request with "0".
                        params.put("_ESTATUSASIGNA", "2");
                        return params;
                    }
                };
                // 15000 ms timeout and one retry. With backoff multiplier 1.0, DefaultRetryPolicy
                // grows the timeout by 15000 × 1.0, so the retry waits 30000 ms, and a dead
                // connection can take about 45 seconds before the error listener runs.
                peticion.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
                rqt.add(peticion);
            }catch(Exception e){
                generales.MostrarToast("Favor de volver a intentarlo");
            }
            }
        });

        //PULSA EN EL BOTON CANCELAR COMUNICADO
        btnEliminarComunicado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Same flow as the end button, with its own progress text and status "0".
                    generales.showpDialog("Cancelando el comunicado...",false);
                    StringRequest peticion = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                generales.hidepDialog();
                                if (jsonObject.getBoolean("estatus") == true) {

                                    btnEliminarComunicado.setVisibility(View.GONE);

                                    generales.MostrarToast(jsonObject.getString("mensaje"));
                                    onBackPressed();

                                } else {
                                    generales.MostrarToast("Favor de volver a intentarlo");
                                }
                            }catch(Exception e){
                                generales.hidepDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            generales.hidepDialog();
                            generales.MostrarToast("Favor de revisar tu conexión a Internet");
                        }
                    }){
                        @Override
                        protected Map<String,String> getParams(){
                            Map<String,String> params = new HashMap<String, String>();
                            params.put("_TIPO", "ELIMINARCOMUNICADO");
                            params.put("_NOTIFICACION_SISTEMA", String.valueOf(ID_Comunicado));
                            // Status "0" marks the announcement as cancelled. This is the only
                            // difference from the end request.
                            params.put("_ESTATUSASIGNA", "0");
                            return params;
                        }
                    };
                    // Same timing as the end request: 15000 ms first, then 30000 ms on the single
                    // retry.
                    peticion.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
                    rqt.add(peticion);
                }catch(Exception e){
                    generales.MostrarToast("Favor de volver a intentarlo");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in setupActionBar. It goes back like the
        // system back key, and other items pass to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void setupActionBar() {
        // The up arrow is enabled only on API level 11 (HONEYCOMB) and above. getSupportActionBar
        // is assumed non-null here, so the activity's theme must provide an action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
