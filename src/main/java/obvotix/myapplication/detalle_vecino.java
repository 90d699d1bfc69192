/*
 * Shows one neighbour's details from the launching intent and lets the user change that
 * neighbour's name or password on the server. onCreate reads the extras into fields and wires the
 * two save buttons. It then either fills the form and picks the status icons from the online
 * status, the validity text and the admin flag, or hides everything and closes when the phone
 * fails the StringUtils check. Each save button validates its field and posts to vecinoBU.php
 * through the Volley queue, keyed by phone, while a Generales progress dialog shows; the listeners
 * hide it and toast the result.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.StringUtils;

public class detalle_vecino extends AppCompatActivity {

    private EditText txtNuevoNombre, txtNuevaContrasenia;
    private TextView labTelefono, labCorreo, txtFechaUltimaConexion, txtFechaListaVecino;
    private ImageView btnGuardarNombreVecino, btnGuardarContrasena, imgVecino, imgCalendarioVigencia, imgCalendarioOffLine;

    /**
     * Values copied from the intent extras; the defaults are replaced by whatever getStringExtra
     * returns, which is null for a missing extra. strTelefono identifies the neighbour in both
     * update requests and decides whether the form is shown at all.
     */
    private String strNombre = "", strTelefono = "", strCorreo = "", intEsAdmin = "0", FechaVigencia = "", EstatusLinea = "";

    Generales generales;
    /**
     * Queue from CustomVolleyRequest that both save methods add their requests to.
     */
    private RequestQueue rqt;
    Context cx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_vecino);

        // Any exception from fixing the orientation is ignored so the screen still opens.
        try{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch(Exception e){
        }

        try{

            strNombre = getIntent().getStringExtra("Nombre");
            strTelefono = getIntent().getStringExtra("Telefono");
            strCorreo = getIntent().getStringExtra("Correo");
            intEsAdmin = getIntent().getStringExtra("intEsAdmin");
            FechaVigencia =  getIntent().getStringExtra("FechaVigencia");
            EstatusLinea = getIntent().getStringExtra("EstatusLinea");

        }catch(Exception e){
        }

        setTitle("Consultar vecino");
        setupActionBar();

        cx = this;
        generales = new Generales(this);
        rqt = CustomVolleyRequest.getInstance(cx).getRequestQueue();//Inicializa la clase para los request

        imgVecino = findViewById(R.id.imgVecino);
        imgCalendarioVigencia = findViewById(R.id.imgCalendarioVigencia);
        txtFechaListaVecino = findViewById(R.id.txtFechaListaVecino);

        imgCalendarioOffLine = findViewById(R.id.imgCalendarioOffLine);
        txtFechaUltimaConexion = findViewById(R.id.txtFechaUltimaConexion);

        txtNuevoNombre = findViewById(R.id.txtNuevoNombre);
        labTelefono = findViewById(R.id.labTelefono);
        labCorreo = findViewById(R.id.labCorreo);

        txtNuevaContrasenia = findViewById(R.id.txtNuevaContrasenia);

        btnGuardarContrasena = findViewById(R.id.btnGuardarContrasena);
        btnGuardarNombreVecino = findViewById(R.id.btnGuardarNombreVecino);

        //Evento click del boton para guardar la nueva contraseña del vecino
        btnGuardarContrasena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNuevaContrasenia.setError(null);
                // The trimmed text must be longer than five characters, so at least six: " abc12 "
                // trims to five and is rejected, showing the error on the field instead of sending
                // anything.
                if (!txtNuevaContrasenia.getText().toString().trim().equals("") && txtNuevaContrasenia.getText().toString().trim().length() > 5 ){
                    GuardaContrasena();
                }else{
                    txtNuevaContrasenia.setError("Favor de indicar una contraseña válida");
                }
            }
        });

        //Evento click del boton para guardar el nuevo nombre del vecino
        btnGuardarNombreVecino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNuevoNombre.setError(null);
                // Text made only of spaces counts as empty, since it is trimmed before the check.
                if (!txtNuevoNombre.getText().toString().trim().equals("")){
                    GuardaNombreVecino();
                }else{
                    txtNuevoNombre.setError("Favor de indicar un nombre válido");
                }
            }
        });

        // The form is filled only when the phone passes ValidaCampoVacioPersistencia; otherwise
        // the else branch hides the controls and leaves the screen.
        if (StringUtils.ValidaCampoVacioPersistencia(strTelefono)){

            if (StringUtils.ValidaCampoVacioPersistencia(FechaVigencia)){

                // A validity value without a '-' keeps its text but hides the calendar icon next
                // to it; the same '-' test below picks the pago variants of the avatar.
                if (!FechaVigencia.contains("-")){
                    imgCalendarioVigencia.setVisibility(View.GONE);
                }

                txtFechaListaVecino.setText(FechaVigencia);
            }

            if (StringUtils.ValidaCampoVacioPersistencia(EstatusLinea)){

                // Only the exact text Online, after trimming, counts as online; any other status
                // gets the offline icon here and an offline avatar below.
                if (EstatusLinea.trim().equals("Online")){
                    imgCalendarioOffLine.setImageResource(R.drawable.icon_online);
                }else{
                    imgCalendarioOffLine.setImageResource(R.drawable.icon_offline);
                }

                txtFechaUltimaConexion.setText(EstatusLinea);

                // The avatar has eight variants: intEsAdmin equal to "0" selects the vecino set
                // and any other value the admin set, then online status and a '-' in FechaVigencia
                // pick one of four. For example, a flag of "1", status Online and a validity text
                // containing '-' give admin_icon_pago.
                if (intEsAdmin.equals("0")){

                    if (EstatusLinea.trim().equals("Online")){

                        if (FechaVigencia.contains("-")){
                            imgVecino.setImageResource(R.drawable.vecino_icon_pago);
                        }else{
                            imgVecino.setImageResource(R.drawable.vecino_icon_);
                        }

                    }else{
                        if (FechaVigencia.contains("-")){
                            imgVecino.setImageResource(R.drawable.vecino_icon_pagooffline);
                        }else{
                            imgVecino.setImageResource(R.drawable.vecino_icon_offline);
                        }

                    }

                }else{

                    if (EstatusLinea.trim().equals("Online")){

                        if (FechaVigencia.contains("-")){
                            imgVecino.setImageResource(R.drawable.admin_icon_pago);
                        }else{
                            imgVecino.setImageResource(R.drawable.admin_icon_);
                        }

                    }else{
                        if (FechaVigencia.contains("-")){
                            imgVecino.setImageResource(R.drawable.admin_icon_pago_offline);
                        }else{
                            imgVecino.setImageResource(R.drawable.admin_icon_offline);
                        }

                    }
                }

            }

            // The name goes into the editable field so it can be changed and saved; phone and
            // email are read-only labels.
            txtNuevoNombre.setText(strNombre);
            labTelefono.setText(strTelefono);
            labCorreo.setText(strCorreo);
        }else{
            try{
                imgCalendarioVigencia.setVisibility(View.GONE);
                txtFechaListaVecino.setVisibility(View.GONE);
                imgCalendarioOffLine.setVisibility(View.GONE);
                txtFechaUltimaConexion.setVisibility(View.GONE);
                txtNuevoNombre.setVisibility(View.GONE);
                labTelefono.setVisibility(View.GONE);
                labCorreo.setVisibility(View.GONE);
                txtNuevaContrasenia.setVisibility(View.GONE);
                btnGuardarNombreVecino.setVisibility(View.GONE);
                btnGuardarContrasena.setVisibility(View.GONE);

                // Closes the screen through the parent Back handling; without a valid phone
                // neither update request has a key.
                super.onBackPressed();
            }catch(Exception e){
            }
        }

    }


    private void GuardaContrasena() {

        // The dialog stays up until a listener or the catch below hides it, so each path after
        // this call has to reach hidepDialog.
        generales.showpDialog("Actualizando contraseña...", true);

        try {

            // Posts to the server base URL from Generales plus vecinoBU.php. Volley runs the
            // listeners on the main thread, so they can show toasts directly.
            StringRequest svpRequest = new StringRequest(Request.Method.POST, generales.getURL() + "includes/operaciones2/vecinoBU.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // The body must be a JSON object with a boolean estatus. A
                                // non-JSON body or a missing or non-boolean key throws and gets
                                // the same failure toast as estatus false.
                                JSONObject jsonRespuesta = new JSONObject(response);
                                boolean estatus = jsonRespuesta.getBoolean("estatus");

                                if (estatus){
                                    Toast.makeText(cx, "La contraseña se actualizó correctamente", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(cx, "La contraseña no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(cx, "La contraseña no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            }
                            // The dialog is hidden after the toast whatever the outcome; errors
                            // from hiding are ignored.
                            try{
                                generales.hidepDialog();
                            }catch(Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            generales.hidepDialog();
                            Toast.makeText(cx, "La contraseña no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // _TIPO selects the operation in vecinoBU.php and _TELEFONO selects the
                    // neighbour; the name request uses the same endpoint with a different _TIPO.
                    params.put("_TIPO", "ACTUALIZACONTRASENAVECINO");
                    params.put("_TELEFONO", strTelefono);
                    params.put("_CONTRASENA", txtNuevaContrasenia.getText().toString().trim());
                    return params;
                }
            };

            //MY_SOCKET_TIMEOUT_MS= 1000 * 50 = 50 segundos
            int MY_SOCKET_TIMEOUT_MS = 1000 * 50;
            // One retry with multiplier 1.0: Volley adds the current timeout times the multiplier
            // before retrying. The second attempt therefore waits 100 s, and the error listener
            // may run only after about 150 s in all.
            svpRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
            rqt.add(svpRequest);
        } catch (Exception ex) {
            // Exceptions while building or queueing the request close the dialog here, since no
            // listener will ever run for it.
            generales.hidepDialog();
            Toast.makeText(cx, "La contraseña no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
        }

    }

    private void GuardaNombreVecino() {

        // Same flow as GuardaContrasena, with the ACTUALIZANOMBREVECINO operation and the _NOMBRE
        // field.
        generales.showpDialog("Actualizando nombre...", true);

        try {

            StringRequest svpRequest = new StringRequest(Request.Method.POST, generales.getURL() + "includes/operaciones2/vecinoBU.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject jsonRespuesta = new JSONObject(response);
                                // As with the password, an unparsable body or missing estatus
                                // falls into the catch and is reported as a failed update.
                                boolean estatus = jsonRespuesta.getBoolean("estatus");

                                if (estatus){
                                    Toast.makeText(cx, "El nombre se actualizó correctamente", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(cx, "El nombre no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(cx, "El nombre no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                            }
                            try{
                                generales.hidepDialog();
                            }catch(Exception ex){
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            generales.hidepDialog();
                            Toast.makeText(cx, "El nombre no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_TIPO", "ACTUALIZANOMBREVECINO");
                    params.put("_TELEFONO", strTelefono);
                    // The trimmed field text is sent, so surrounding spaces never reach the
                    // server.
                    params.put("_NOMBRE", txtNuevoNombre.getText().toString().trim());
                    return params;
                }
            };

            //MY_SOCKET_TIMEOUT_MS= 1000 * 50 = 50 segundos
            int MY_SOCKET_TIMEOUT_MS = 1000 * 50;
            // Same policy as the password request: 50 s for the first attempt, 100 s for the
            // retry.
            svpRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
            rqt.add(svpRequest);
        } catch (Exception ex) {
            generales.hidepDialog();
            Toast.makeText(cx, "El nombre no se actualizó correctamente.\nFavor de volver a intentarlo", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            // Up acts as Back and closes this screen.
            detalle_vecino.super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // The Up arrow is turned on only from Honeycomb; onOptionsItemSelected maps its click to
        // Back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

}
