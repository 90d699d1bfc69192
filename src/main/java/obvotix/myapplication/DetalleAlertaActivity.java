/*
 * Shows the detail of one received alert and lets the user reply to it, open its map or images, or
 * switch off its siren. onCreate reads the alert type and text from the launching Intent, picks
 * the title and icon, shows or hides the action buttons, and then asks the server for earlier
 * replies to fill the list. Every button works on the same ClaveAlerta extra. Replies and siren
 * shut-off are sent through PHPVolley, while the reply list is loaded with a Volley request built
 * here.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.DetalleListaAlertasDetalle;
import obvotix.myapplication.Encapsular.ListaAlertaDetalle;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class DetalleAlertaActivity extends AppCompatActivity {
    TextView txtMensaje;
    TextView txtTituloAlerta;
    TextView txtUsuarioAlerta;
    TextView txtFechaAlerta;
    TextView txtPorcentaje;
    Button btnUbicacion;
    Button btnRespuesta;
    Button btnImagenes;
    Button btnApagarSirena;
    ListView lisRespuestas;
    ImageView imageView;
    private RequestQueue rqt;
    Context ctx;
    /**
     * Alert type from the "TipoAlerta" extra. 0 means the extra was missing, and no switch case
     * matches it.
     */
    Integer tipoAlerta = 0;
    /**
     * Chooses between the two branches below. Types 1 to 5, 9 and 10 set it to true and type
     * 6 sets it to false. Any other value leaves it false.
     */
    Boolean MostrarAlertaUbicaicion = false;
    TextView Porcentajes;


    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_alerta);
        try{

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Read before the switch below, because the switch sets MostrarAlertaUbicaicion and
            // that flag is tested later in this method. A missing extra gives 0, so no case
            // matches, the flag stays false and the screen falls to the reduced branch.
            tipoAlerta = getIntent().getIntExtra("TipoAlerta",0);

        }catch (Exception e){

        }
        ctx = this;
        // Shared queue that ObtenerRespuestasAlertas adds its request to. It must be set before
        // that call at the end of onCreate.
        rqt = CustomVolleyRequest.getInstance(this).getRequestQueue();
        //SE CONFIGURAN LOS PARAMETROS Y OPCIONES DE LOS FORMULARIOS
        txtMensaje = findViewById(R.id.txtMensajeLista);
        txtTituloAlerta = findViewById(R.id.txtTituloAlertaLista);
        txtUsuarioAlerta = findViewById(R.id.txtUsuarioAlertaListasu);
        txtFechaAlerta = findViewById(R.id.txtFechaAlertaListasf);
        txtPorcentaje = findViewById(R.id.txtPorcentajesLista);
        imageView = findViewById(R.id.img_ico_alert_lista);

        btnUbicacion = findViewById(R.id.btnVerUbicacionDetalleAlerta);
        btnRespuesta = findViewById(R.id.btnResponderDetalleAlerta);
        btnImagenes = findViewById(R.id.btnVerImagenesDetalleAlerta);
        btnApagarSirena = findViewById(R.id.btnApagarSirenaDetalleAlerta);
        Porcentajes = findViewById(R.id.txtPorcentajes);
        //Definicion del ListView
        lisRespuestas = findViewById(R.id.listarespuestadetalle);

        // Local flag, true only for type 1. It decides whether the siren button is shown.
        Boolean panico = false;
        switch (tipoAlerta){
            case 1:
                setTitle("Detalle | Pánico");
                imageView.setImageResource(R.drawable.panico1);
                MostrarAlertaUbicaicion = true;
                panico = true;
            break;
            case 2:
                setTitle("Detalle | Sospecha");
                imageView.setImageResource(R.drawable.sospecha);
                MostrarAlertaUbicaicion = true;
                break;
            case 3:
                setTitle("Detalle | Emergencia Médica");
                imageView.setImageResource(R.drawable.emergencia_medica);
                MostrarAlertaUbicaicion = true;
                break;
            case 4:
                setTitle("Detalle | GPS en Movimiento");
                imageView.setImageResource(R.drawable.gps_en_movimiento);
                MostrarAlertaUbicaicion = true;
                break;
            case 5:
                setTitle("Detalle | Desastre Natural");
                imageView.setImageResource(R.drawable.desastre_natural);
                MostrarAlertaUbicaicion = true;
                break;
            case 6:
                setTitle("Detalle | Asamblea");
                imageView.setImageResource(R.drawable.ic_asamblea);
                MostrarAlertaUbicaicion = false;
                break;
            case 9:
                setTitle("Detalle | Pánico silencioso");
                imageView.setImageResource(R.drawable.icn_panicosilencioso);
                MostrarAlertaUbicaicion = true;
                break;
            case 10:
                setTitle("Detalle | Alerta mujer");
                imageView.setImageResource(R.drawable.icn_alertamujer);
                MostrarAlertaUbicaicion = true;
                break;
        }
        //RECIBE LOS PARAMETROS DEL MENSAJE

        try{
            // Full branch: the buttons can be shown, and their listeners are attached. The else
            // branch hides the siren, location and images buttons and only wires the reply button.
            if (MostrarAlertaUbicaicion){
                String usuario = getIntent().getStringExtra("usuario");
                String titulo = getIntent().getStringExtra("titulo");
                String fecha = getIntent().getStringExtra("fechas");
                String mensaje = getIntent().getStringExtra("mensaje");
                // The leading empty string turns the extra into a String by concatenation,
                // whatever the extra holds.
                String porcentaje = "" + getIntent().getStringExtra("porcentaje") ;
                txtTituloAlerta.setText(titulo);
                txtFechaAlerta.setText(fecha);
                txtUsuarioAlerta.setText(usuario);
                txtMensaje.setText(mensaje);
                txtPorcentaje.setText(porcentaje);
                if(panico){
                    // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the other
                    // buttons do not move when this one is hidden.
                    btnApagarSirena.setVisibility(View.VISIBLE);
                }else{
                    btnApagarSirena.setVisibility(View.INVISIBLE);
                }
                // Each extra is an int flag where 1 shows the button and any other value,
                // including a missing extra (0), hides it.
                if(getIntent().getIntExtra("ubicacion",0)==1){
                    btnUbicacion.setVisibility(View.VISIBLE);
                }else{
                    btnUbicacion.setVisibility(View.INVISIBLE);
                }
                if(getIntent().getIntExtra("imagenes",0)==1){
                    btnImagenes.setVisibility(View.VISIBLE);
                }else{
                    btnImagenes.setVisibility(View.INVISIBLE);
                }

                // One key shared by every listener below and by the reply-list request. Each
                // closure captures this final local.
                final String finalClaveAlerta = getIntent().getStringExtra("ClaveAlerta");

                btnUbicacion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, MapsActivity.class);
                        // The map screen gets the same type and key, so it can locate this alert.
                        intent.putExtra("TipoAlerta", tipoAlerta);
                        intent.putExtra("ClaveAlerta", finalClaveAlerta);
                        ctx.startActivity(intent);
                    }
                });

                btnRespuesta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Type 6 (assembly) gets a yes/no vote dialog. Every other type gets a
                        // free-text reply dialog. With type 6 MostrarAlertaUbicaicion is false, so
                        // in this branch the first path is reached only by types that do not set
                        // the flag.
                        if (tipoAlerta == 6){
                            // The alert's own title and message become the vote dialog's title and
                            // question, all in upper case.
                            MostraDialogoRespuestaAsamblea(titulo.toUpperCase(), mensaje.toUpperCase(), finalClaveAlerta.toUpperCase());
                        }else{
                            MostraDialogoRespuesta("Reponder Mensaje".toUpperCase(), "Para reponder la alerta enviada por: ".toUpperCase() + usuario.toUpperCase() + ", utiliza el siguiente espacio.".toUpperCase(), finalClaveAlerta);
                        }

                    }
                });

                btnImagenes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, ImagenAlertaActivity.class);
                        intent.putExtra("TipoAlerta", tipoAlerta);
                        intent.putExtra("ClaveAlerta", finalClaveAlerta);
                        // Title and message go along with the key so the images screen can show
                        // them.
                        intent.putExtra("titulo",titulo);
                        intent.putExtra("mensaje",mensaje);
                        ctx.startActivity(intent);
                    }
                });

                btnApagarSirena.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApagarSirenaAlerta(finalClaveAlerta);
                    }
                });

                //SOLICITA LISTA DE RESPUESTAS DE ALERTAS
                ObtenerRespuestasAlertas(new Generales(ctx).getURL()+"includes/operaciones2/alertaBU.php", finalClaveAlerta);
            }else{
                String usuario = getIntent().getStringExtra("usuario");
                String titulo = getIntent().getStringExtra("titulo");
                String fecha = getIntent().getStringExtra("fechas");
                String mensaje = getIntent().getStringExtra("mensaje");
                String porcentaje = "" + getIntent().getStringExtra("porcentaje") ;
                txtTituloAlerta.setText(titulo);
                txtFechaAlerta.setText(fecha);
                txtUsuarioAlerta.setText(usuario);
                txtMensaje.setText(mensaje);
                txtPorcentaje.setText(porcentaje);
                btnApagarSirena.setVisibility(View.INVISIBLE);
                btnUbicacion.setVisibility(View.INVISIBLE);
                btnImagenes.setVisibility(View.INVISIBLE);

                final String finalClaveAlerta = getIntent().getStringExtra("ClaveAlerta");

                // Same reply logic as in the other branch. Here it is the only active button, and
                // type 6 leads into this branch.
                btnRespuesta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (tipoAlerta == 6){
                            MostraDialogoRespuestaAsamblea(titulo.toUpperCase(), mensaje.toUpperCase(), finalClaveAlerta.toUpperCase());
                        }else{
                            MostraDialogoRespuesta("Reponder Mensaje".toUpperCase(), "Para reponder la alerta enviada por: ".toUpperCase() + usuario.toUpperCase() + ", utiliza el siguiente espacio.".toUpperCase(), finalClaveAlerta);
                        }

                    }
                });

                //SOLICITA LISTA DE RESPUESTAS DE ALERTAS
                ObtenerRespuestasAlertas(new Generales(ctx).getURL()+"includes/operaciones2/alertaBU.php", finalClaveAlerta);
            }
        }catch(Exception e){

        }
    }

    /**
     * Posts ClaveAlerta to url and fills lisRespuestas with the replies that come back. The
     * server's JSON has a boolean "estatus", a "mensaje" text and, on success, an "alertas" array
     * whose items have "nombre", "mensaje" and "fecha". The progress dialog shown first is hidden
     * on every response path, including a parse failure and a network error.
     */
    public void ObtenerRespuestasAlertas(final String url, final String ClaveAlerta){
        final Generales generales = new Generales(ctx);
        // Collects one ListaAlertaDetalle per received reply. A new list is made on each call, so
        // the adapter set below replaces any earlier one rather than adding to it.
        final ArrayList tmpdata = new ArrayList<>();
        try{
            generales.showpDialog(getString(R.string.promt_obtenerAlertas),false);
            StringRequest peticion = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String respuesta) {
                    try{
                        JSONObject object = new JSONObject(respuesta);
                        // If "mensaje" is missing, getString throws here before hidepDialog. The
                        // catch below then hides the dialog and shows the error text.
                        Log.d("rta_servidor", object.getString("mensaje"));
                        generales.hidepDialog();
                        // When estatus is false, the list is left as it was and only the server's
                        // message is shown.
                        if(object.getBoolean("estatus")==true){
                            JSONArray jsonArray = object.getJSONArray("alertas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Takes item i from the "alertas" array again, which gives the
                                // same object as jsonArray.getJSONObject(i). If an item lacks one
                                // of the three keys, getString throws and no adapter is set, even
                                // for the items already read.
                                JSONObject jsonObject = object.getJSONArray("alertas").getJSONObject(i);
                                tmpdata.add(new ListaAlertaDetalle(
                                        jsonObject.getString("nombre"),
                                        jsonObject.getString("mensaje"),
                                        jsonObject.getString("fecha")
                                ));
                            }
                            DetalleListaAlertasDetalle adapter = new DetalleListaAlertasDetalle(tmpdata, ctx);
                            lisRespuestas.setAdapter(adapter);
                        }else{
                            Toast.makeText(ctx,object.getString("mensaje"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        // Nested try so that an error while hiding the dialog or showing the toast
                        // cannot escape the response callback.
                        try{
                            generales.hidepDialog();
                            Toast.makeText(ctx,"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();
                        }catch (Exception ex){
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, timeout or HTTP error: the dialog is closed and the user is asked
                    // to check the connection, with no retry here.
                    generales.hidepDialog();
                    generales.MostrarToast("Favor de verificar tu conexión a Internet");
                }
            })
            {
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("_TIPO", "OBTENERLISTAALERTASRESPUESTA");
                    params.put("_CLAVEALERTA",ClaveAlerta);
                    try
                    {
                        String android_id = Settings.Secure.getString(ctx.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        params.put("_ID_ANDROID",android_id);
                    }catch(Exception e){
                        Toast.makeText(DetalleAlertaActivity.this, "Favor de volver a intentarlo.\nERROR: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    return params;
                }
            };
            // Sending is asynchronous. This method returns at once, and the callbacks above run
            // when the server answers.
            rqt.add(peticion);
        }catch(Exception e){

        }
    }

    /**
     * Vote dialog for assembly alerts. SI and NO send those literal words as the reply text
     * through ContestarAlerta. CANCELAR only closes the dialog and sends nothing.
     */
    public void MostraDialogoRespuestaAsamblea(String titulo, String mensaje,final String ClaveAlerta){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setIcon(R.drawable.btn_responder);
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ContestarAlerta("SI",ClaveAlerta);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ContestarAlerta("NO",ClaveAlerta);
            }
        });
        builder.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Free-text reply dialog. The EditText is its only custom view, and its text is read only when
     * RESPONDER is pressed.
     */
    public void MostraDialogoRespuesta(String titulo, String mensaje,final String ClaveAlerta){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        final EditText input = new EditText(ctx);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setIcon(R.drawable.btn_responder);
        builder.setPositiveButton("RESPONDER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Whatever was typed is sent, an empty string included, because this code makes no
                // check.
                ContestarAlerta(input.getText().toString(),ClaveAlerta);
            }
        });
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds the form fields of an AGREGARALERTARESPUESTA call: reply text, alert key and, when it
     * can be read, the device's ANDROID_ID. The map and a progress label then go to
     * PHPVolley.EnviarRespuestaAlerta. This is used both for typed replies and for the SI/NO vote.
     */
    public void ContestarAlerta(String mensajes,String ClaveAlerta){
        Map<String,String> params = new HashMap<String, String>();
        params.put("_TIPO","AGREGARALERTARESPUESTA");
        params.put("_MENSAJE",mensajes);
        params.put("_CLAVEALERTA",ClaveAlerta);
        try {
            String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("_ID_ANDROID", android_id);
        }catch(Exception e){
            Toast.makeText(DetalleAlertaActivity.this, "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        PHPVolley phpVolley = new PHPVolley(ctx);
        phpVolley.EnviarRespuestaAlerta(2,params,"Enviando Respuesta Alerta");
    }

    /**
     * Same pattern as ContestarAlerta, with the APAGARSIRENAALARMA type and no message field. It
     * is reached only through the siren button, which is visible only for type 1 alerts.
     */
    public void ApagarSirenaAlerta(String ClaveAlerta){
        Map<String,String> params = new HashMap<String, String>();
        params.put("_TIPO","APAGARSIRENAALARMA");
        params.put("_CLAVEALERTA",ClaveAlerta);
        try {
            String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("_ID_ANDROID", android_id);
        }catch(Exception e){
            Toast.makeText(DetalleAlertaActivity.this, "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        PHPVolley phpVolley = new PHPVolley(ctx);
        phpVolley.EnviarRespuestaAlerta(2,params,"Apagando Sirena");
    }

}
