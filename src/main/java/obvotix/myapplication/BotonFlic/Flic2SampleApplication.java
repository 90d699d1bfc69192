/*
 * Turns presses on paired Flic 2 buttons into alerts. On process start it launches a foreground
 * service, connects every button the Flic2 manager already knows, and attaches one listener to
 * each. The listener shares a gate in the "AccionesHabilitaBotonesFlic" preferences with two
 * flags. Connect and ready callbacks clear "Deshabilitado" and stop ConexionBotonFlic. A
 * disconnect sets both flags and starts that service instead. When both flags are empty, a click,
 * double click or hold goes to EnviaAlerta, which maps the event to a configured action and then
 * to a numeric alert type. It then collects location, date, time and Android ID and hands the
 * request to PHPVolley. EnviarAlertaAccion posts such a request itself with Volley and mirrors a
 * successful answer into Firebase.
 */
package obvotix.myapplication.BotonFlic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Entidades.AccionesBotonAlertasBE;
import obvotix.myapplication.R;
import obvotix.myapplication.ServicioBackground.ConexionBotonFlic;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.LocationHelper;
import obvotix.myapplication.Utilidad.PHPVolley;

/**
 * Single Application instance whose fields are shared by every button's listener; preference
 * handles are re-fetched on each event rather than cached.
 */
public class Flic2SampleApplication extends Application {

    /**
     * Points at the "HabilitadoBotonFlic" file; reassigned every time EnviaAlerta runs.
     */
    private SharedPreferences objSharedPreferencesBotonFlic;
    /**
     * A new PHPVolley is built for each alert sent.
     */
    private PHPVolley phpVolley;
    /**
     * Gate preferences shared by all buttons, reassigned inside every listener callback.
     */
    private android.content.SharedPreferences objSharedPreferencesValidacion;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is started before any button is connected; with startForegroundService the
        // started service has to call startForeground soon or the system stops it.
        ContextCompat.startForegroundService(getApplicationContext(),
                new Intent(getApplicationContext(), Flic2SampleService.class));

        // Application.onCreate runs on the main thread, so this no-argument Handler is bound to
        // the main looper.
        Flic2Manager manager = Flic2Manager.initAndGetInstance(getApplicationContext(), new Handler());
        // Only buttons already stored by the manager at startup are connected and get a listener
        // here.
        List<Flic2Button> buttons = manager.getButtons();
        for (Flic2Button button : buttons) {
            button.connect();
            listenToButtonWithToast(button);
        }

        // EnviaAlerta parses the stored action list with objGson, so it must exist before the
        // first button event arrives.
        objGson = new Gson();
        try
        {
            // A Firebase failure is swallowed, leaving database and myRefAlertas null.
            database = FirebaseDatabase.getInstance();
            myRefAlertas = database.getReference("ultimaalerta");
        } catch (Exception e) {
        }
    }

    //Este metodo API devuelve el click corto o dobleclick efectuado en el botón FLIC
    public void listenToButtonWithToast(Flic2Button button) {
        // One anonymous listener per button; all of its callbacks read and write the same gate
        // file.
        button.addListener(new Flic2ButtonListener() {

            // Only the single and double click cases act here; holds are handled in
            // onButtonClickOrHold.
            public void onButtonSingleOrDoubleClickOrHold(Flic2Button button,
                                                          boolean wasQueued,
                                                          boolean lastQueued,
                                                          long timestamp,
                                                          boolean isSingleClick,
                                                          boolean isDoubleClick,
                                                          boolean isHold) {

               /*
                A continuación se emplea la variable global que habilita o dehabilita
                la recepción de los botones Flic
                 */

                if (isSingleClick || isDoubleClick) {
                    objSharedPreferencesValidacion = getSharedPreferences("AccionesHabilitaBotonesFlic",Context.MODE_PRIVATE);
                    String strDeshabilitado = objSharedPreferencesValidacion.getString("Deshabilitado","");
                    String strAccionBoton = objSharedPreferencesValidacion.getString("AccionBoton","");
                    // Normalising to "" lets the trim and equals checks below run without a null
                    // check.
                    strDeshabilitado = strDeshabilitado==null ? "":strDeshabilitado;
                    strAccionBoton = strAccionBoton==null ? "":strAccionBoton;

                    /*Solo en caso que sea una acción inicial. Para evitar verificaciones
                     repetidas por derivación de código.
                     */
                    if (strAccionBoton.trim().equals("") && strDeshabilitado.trim().equals("")) {
                        // An alert goes out only when both flags are empty. After onDisconnect
                        // sets "SI" and "NOACCION", onConnect clears only Deshabilitado. The first
                        // click after reconnecting therefore sends nothing and resets AccionBoton,
                        // and the second click sends.
                        if (isSingleClick) {
                            EnviaAlerta(button,"CLIC");
                        }

                        if (isDoubleClick) {
                            EnviaAlerta(button,"DOBLECLIC");
                        }
                    }

                    //Se define el paliativo de la acción.
                    SharedPreferences.Editor editor = objSharedPreferencesValidacion.edit();
                    // AccionBoton is cleared on every handled click, whether or not an alert was
                    // sent, so a "NOACCION" blocks exactly one event.
                    editor.putString("AccionBoton", "");
                    // commit writes synchronously, so the next callback already reads the cleared
                    // value.
                    editor.commit();
                }
            }

            @Override
            public void onButtonClickOrHold(Flic2Button button,
                                            boolean wasQueued,
                                            boolean lastQueued,
                                            long timestamp,
                                            boolean isClick,
                                            boolean isHold) {

                // Only holds act here; plain clicks fall to the single/double click callback, so
                // no event is sent twice.
                if (isHold) {
                    objSharedPreferencesValidacion = getSharedPreferences("AccionesHabilitaBotonesFlic",Context.MODE_PRIVATE);
                    String strDeshabilitado = objSharedPreferencesValidacion.getString("Deshabilitado","");
                    String strAccionBoton = objSharedPreferencesValidacion.getString("AccionBoton","");
                    strDeshabilitado = strDeshabilitado==null ? "":strDeshabilitado;
                    strAccionBoton = strAccionBoton==null ? "":strAccionBoton;
                    if (strAccionBoton.trim().equals("")&&strDeshabilitado.trim().equals(""))
                    {
                        // Uses the same two-flag gate as clicks, with the event name "PRESION".
                        EnviaAlerta(button, "PRESION");
                    }
                    //Se define el paliativo de la acción.
                    SharedPreferences.Editor editor = objSharedPreferencesValidacion.edit();
                    editor.putString("AccionBoton","");
                    editor.commit();
                }
            }

            @Override
            public void onReady(Flic2Button button, long timestamp) {
                try {
                    // Once the button is ready, ConexionBotonFlic is stopped; stopping a service
                    // that is not running has no effect.
                    Intent objIntent = new Intent(getApplicationContext(), ConexionBotonFlic.class);
                    stopService(objIntent);

                    /*Validando las variables global que habilita o deshabilita la recepcion de los botones Flic*/
                    objSharedPreferencesValidacion = getSharedPreferences("AccionesHabilitaBotonesFlic",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = objSharedPreferencesValidacion.edit();
                    // Only Deshabilitado is cleared; AccionBoton keeps any "NOACCION" until the
                    // next click resets it.
                    editor.putString("Deshabilitado","");
                    editor.commit();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onConnect(Flic2Button button) {
                try {
                    // Same work as onReady; running both is harmless because clearing the flag
                    // again changes nothing.
                    Intent objIntent = new Intent(getApplicationContext(), ConexionBotonFlic.class);
                    stopService(objIntent);

                    /*Validando las variables global que habilita o deshabilita la recepcion de los botones Flic*/
                    objSharedPreferencesValidacion = getSharedPreferences("AccionesHabilitaBotonesFlic",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = objSharedPreferencesValidacion.edit();
                    editor.putString("Deshabilitado","");
                    editor.commit();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDisconnect(Flic2Button button) {
                try {
                    Intent objIntent = new Intent(getApplicationContext(), ConexionBotonFlic.class);
                    // While the button is gone, ConexionBotonFlic runs as a foreground service.
                    ContextCompat.startForegroundService(getApplicationContext(), objIntent);

                    /*Validando las variables global que habilita o deshabilita la recepcion de los botones Flic*/
                    objSharedPreferencesValidacion = getSharedPreferences("AccionesHabilitaBotonesFlic",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = objSharedPreferencesValidacion.edit();
                    // Both flags are set, so events are ignored until a reconnect clears
                    // Deshabilitado and one further event clears AccionBoton.
                    editor.putString("Deshabilitado","SI");
                    editor.putString("AccionBoton","NOACCION");
                    editor.commit();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private SharedPreferences objSharedPreferences;
    private Gson objGson = null;
    /**
     * gps and latLng are overwritten by each alert.
     */
    LocationHelper gps;
    LatLng latLng;
    FirebaseDatabase database;
    /**
     * Node "ultimaalerta"; stays null if Firebase initialisation threw.
     */
    DatabaseReference myRefAlertas;

    /**
     * Resolves the button and event type to an alert. It stops early if the button is not "ACTIVO"
     * or no known action is configured. Otherwise it sends through PHPVolley, and every failure
     * ends in a toast.
     */
    private void EnviaAlerta(Flic2Button button,String _tipoevento)
    {
        try {
            int tipoAlerta = 0;
            double latitude = 0;
            double longitude = 0;
            String _datoLatitud="0";
            String _datoLongitud="0";

            /*Validando si el botón puede enviar alertas*/
            objSharedPreferencesBotonFlic = getSharedPreferences("HabilitadoBotonFlic",Context.MODE_PRIVATE);
            // The key has the same name as its file; a missing value reads as "" and blocks alerts
            // just like any value other than "ACTIVO".
            String strValidacionBoton = objSharedPreferencesBotonFlic.getString("HabilitadoBotonFlic", "");
            strValidacionBoton = strValidacionBoton==null ? "":strValidacionBoton;
            if(!strValidacionBoton.trim().equals("ACTIVO"))
            {
                Toast.makeText(getApplicationContext(),"Tu botón está deshabilitado.\nFavor de contactar a soporte técnico.", Toast.LENGTH_LONG).show();
                return;
            }

            // With nothing stored the list stays empty, no action is found, tipoAlerta stays 0 and
            // the method returns.
            List<AccionesBotonAlertasBE> arlAccion = new ArrayList<>();
            String _json="";
            objSharedPreferences = getSharedPreferences("AccionesBotonAlertas",Context.MODE_PRIVATE);
            if(objSharedPreferences.getString("AccionesBotonAlertas","")!=null &&!objSharedPreferences.getString("AccionesBotonAlertas","").trim().equals(""))
            {
                Type lstType = new TypeToken<ArrayList<AccionesBotonAlertasBE>>(){}.getType();
                _json = objSharedPreferences.getString("AccionesBotonAlertas","");;
                arlAccion = objGson.fromJson(_json,lstType);
            }

            String _accion="";
            String tipoalertaMostoSonu="";
            // The loop does not break, so when several records match the same button, the last one
            // wins.
            for(int i=0;i<arlAccion.size();i++)
            {
                //Filtracón los registos.
                if(String.valueOf(button).equals(arlAccion.get(i).getDireccionboton()) )
                {
                    // A record matches when its stored button address equals the button's string
                    // form; the event name chooses which of the three configured actions is used.
                    if(_tipoevento.equals("CLIC")){_accion= arlAccion.get(i).getAccionclic();}
                    if(_tipoevento.equals("DOBLECLIC")){_accion= arlAccion.get(i).getAcciondobleclic();}
                    if(_tipoevento.equals("PRESION")){_accion= arlAccion.get(i).getAccionpresionclic();}
                }
            }

            // Maps the action to a code and a suffix: "PANICO" gives 1 and "_PANICO",
            // "EMERGENCIAMEDICA" 3, "GPSMOVIMIENTO" 4, "PANICOSILENCIOSO" 9, "ALERTAMUJER" 10. Any
            // other text leaves 0.
            if(_accion!=null && !_accion.trim().equals(""))
            {
                //Se determina el tipo de alerta según la acción configurada.
                if(_accion.trim().equals("EMERGENCIAMEDICA"))
                {
                    tipoAlerta = 3;
                    tipoalertaMostoSonu = "_EMERGENCIAMEDICA";
                }
                if(_accion.trim().equals("GPSMOVIMIENTO"))
                {
                    tipoAlerta = 4;
                    tipoalertaMostoSonu = "_GPSMOVIMIENTO";
                }
                if(_accion.trim().equals("PANICO"))
                {
                    tipoAlerta = 1;
                    tipoalertaMostoSonu = "_PANICO";
                }

                if(_accion.trim().equals("PANICOSILENCIOSO"))
                {
                    tipoAlerta =  9;
                    tipoalertaMostoSonu = "_PANICOSILENCIOSO";
                }

                if(_accion.trim().equals("ALERTAMUJER"))
                {
                    tipoAlerta =  10;
                    tipoalertaMostoSonu = "_ALERTAMUJER";
                }
            }

            // An empty or unknown action ends here silently, with no toast.
            if(tipoAlerta==0){ return;}


            try
            {
                // If location fails or is unavailable, _datoLatitud and _datoLongitud stay "0", and the
                // alert is still sent with coordinates "0"/"0".
                gps = new LocationHelper(getApplicationContext());
                // Check if GPS enabled
                if(gps.canGetLocation()){
                    // Coordinates are passed on as decimal strings from String.valueOf.
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                    latLng = new LatLng(latitude,longitude);
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    _datoLatitud = String.valueOf(latitude);
                    _datoLongitud = String.valueOf(longitude);
                }else{
                    latLng = new LatLng(0.00,0.00);
                    // Without a location fix, the helper's settings alert is requested and both
                    // coordinates stay "0".
                    gps.showSettingsAlert();
                    _datoLongitud = "0";
                }
            }catch (Exception ex){}

            try
            {
                // Date and time are formatted from one Date, so they agree; the hour uses the
                // 24-hour HH pattern.
                SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd", Locale.getDefault());
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                String dateVal = dateFormat.format(date);
                String horaVal = hourFormat.format(date);

                Map<String, String> parametros = new HashMap<>();
                // "_TIPO" names the server operation; the other entries carry the alert code,
                // coordinates, device ID, date and time.
                parametros.put("_TIPO","CREANDOALERTANEW");
                parametros.put("_TIPOALERTA",String.valueOf(tipoAlerta));
                parametros.put("_LATITUD",_datoLatitud);
                parametros.put("_LONGITUD",_datoLongitud);

                try
                {
                    // If the Android ID lookup throws, the parameter is left out, a toast is shown
                    // and the alert continues.
                    parametros.put("_ID_ANDROID", Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID));
                }catch (Exception ecx)
                {
                    Toast.makeText(this, "Favor de volver a intentarlo.\nERROR: "+ecx.getMessage(),Toast.LENGTH_LONG).show();
                }

                parametros.put("_FECHA",dateVal);
                parametros.put("_HORA",horaVal);

                phpVolley = new PHPVolley(getApplicationContext());

                // The ID is read again here, outside the guarded lookup. The suffix chosen above
                // goes along with the code 2, the message resource and false; the actual send is
                // done by PHPVolley.
                phpVolley.EnviarAlertaTrasValidacion(2,
                        parametros,
                        getApplicationContext().getString(R.string.prompt_alertapanico),
                        false,
                        Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID),
                        tipoalertaMostoSonu);
            }
            catch (Exception ex)
            {
                // Failures while building or sending the request end in a toast and nothing is
                // retried.
                Toast.makeText(getApplicationContext(), "No fue posible enviar la alerta. Conflicto: "+ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Catches anything thrown before the send, such as a JSON parse error on the stored
            // actions.
            Toast.makeText(getApplicationContext(), "No fue posible enviar la alerta. Conflicto: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The queue and helper used by EnviarAlertaAccion.
     */
    private RequestQueue rqt;
    private Generales generales;

    /**
     * POSTs parametros to the URL that generales returns for tipo. On a response with estatus true
     * it shows the server message and writes an alert summary to Firebase.
     */
    private void EnviarAlertaAccion(int tipo, final Map<String,String> parametros, String _mensaje,Boolean btnVerificar,final String idDispositivo)
    {
        try
        {
            StringRequest objPHPRequest = new StringRequest(Request.Method.POST,  generales.getUrlTipo(tipo),new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject objRowJSONObject;
                    try {
                        objRowJSONObject = new JSONObject(response);
                        // A response with estatus false returns silently, and nothing goes to
                        // Firebase.
                        if(objRowJSONObject.getBoolean("estatus")) {
                            generales.MostrarToast(objRowJSONObject.getString("mensaje"));
                        }else{
                            return;
                        }
                    } catch (Exception e) {
                        generales.MostrarToast("Se presentó el siguiente ERROR: "+e.getMessage());
                        return;
                    }

                    /*Si tuvo correcto el envio, procedo a enviar la información al servicio de Firebase*/
                    try {
                        // The record holds the keys the server returns, status "NO_ATENDIDO", and
                        // coordinates, date and time from the request. Any missing response key
                        // throws, the exception is swallowed and nothing is written.
                        Map<String,Object> objActualizacion = new HashMap<>();
                        objActualizacion.put("ClaveAlerta",objRowJSONObject.getString("clave"));
                        objActualizacion.put("ClavePersona",objRowJSONObject.getString("clave_persona"));
                        objActualizacion.put("ClaveGrupo",objRowJSONObject.getString("clave_grupo"));
                        /*El identificador de este dispositivo*/
                        objActualizacion.put("IdDispositivo",objRowJSONObject.getString("ID_ANDROID"));
                        objActualizacion.put("Estatus","NO_ATENDIDO");
                        /*Otros datos de la alerta*/
                        objActualizacion.put("latitud",parametros.get("_LATITUD"));
                        objActualizacion.put("longitud",parametros.get("_LONGITUD"));
                        objActualizacion.put("fecha",parametros.get("_FECHA"));
                        objActualizacion.put("hora",parametros.get("_HORA"));

                        // updateChildren merges only these fields under ultimaalerta/<clave>,
                        // leaving other children of that node untouched.
                        myRefAlertas.child(objRowJSONObject.getString("clave")).updateChildren(objActualizacion);
                    }catch (Exception ec){}
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            }){
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley sends this map as the form-encoded POST body.
                    return parametros;
                }
            };

            // Each attempt may wait 50,000 ms; a timed-out attempt is retried with the same
            // parameters, using the default retry count and backoff.
            objPHPRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is sent asynchronously, and the listeners above run once it completes.
            rqt.add(objPHPRequest);
        }catch (Exception e){}
    }
}
