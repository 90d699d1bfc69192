/*
 * Scans a barcode or QR code with the ZXing intent integrator to end a visit, checking that the
 * code belongs to the attendance record the launching screen passed in. onCreate reads the
 * expected id from the intent extras and starts the scanner at once. onActivityResult decrypts the
 * scanned text, takes its first pipe-separated field as an id and, when it matches, sends a
 * TERMINAVISITA POST through Volley. The fields carry the expected id and the record id from
 * onCreate to the later scan result and response callbacks. The scan result and each server reply
 * end by calling onBackPressed, which only finishes the activity.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Utilidad.AESHelper;
import obvotix.myapplication.Utilidad.Generales;

public class LectorTerminarAsistencia extends AppCompatActivity {

    private Context cx;
    private Generales generales;
    /**
     * Id parsed from the scanned code; stays 0 when the first field isn't a number or the field
     * count is neither 8 nor 5.
     */
    private long Id_Asistencia = 0L;
    /**
     * Expected id from the "Id_Asistencia_Asistencia" extra; a scan is accepted only when its id
     * equals this.
     */
    private long Id_Asistencia_Asistencia = 0L;
    /**
     * Record id sent as _ID_ASISTENCIA; it is reset to "0" once the server confirms the visit
     * ended.
     */
    private String strAsistencia_id = "0";
    private RequestQueue rqt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lector_terminar_asistencia);

        cx = this;
        generales = new Generales(this);
        // The queue is created here so the request built later in onActivityResult has a queue to
        // run on.
        rqt = Volley.newRequestQueue(cx);

        try {
            // Para recibir la intent, se ocupa el siguiente metodo
            Intent intento = getIntent();
            String strAsistencia = intento.getStringExtra("Id_Asistencia_Asistencia");
            strAsistencia_id = intento.getStringExtra("strAsistencia_id");
            // A missing or non-numeric extra throws here, and the catch below shows a toast and
            // closes the screen before the scanner starts.
            Id_Asistencia_Asistencia = Long.parseLong(strAsistencia);

            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Leer acceso");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(false);
            // initiateScan launches the scanner activity; its result comes back through
            // onActivityResult.
            integrator.initiateScan();
        } catch (Exception ex){
            Toast.makeText(cx, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // parseActivityResult returns null when the result doesn't belong to the scanner's
            // request, which the final else handles.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null){
                // Null contents mean the scan was cancelled or read nothing.
                if(result.getContents() == null) {
                    Toast.makeText(cx, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                    onBackPressed();
                } else {
                    String myBarcodeData = result.getContents();
                    // El código del visitante viene cifrado, como el que lee AsistenciaCorigoQR
                    try { myBarcodeData = AESHelper.decrypt("AES_PASSWORD_PLACEHOLDER", myBarcodeData); } catch (Exception ex) { }
                    // Fields are pipe-separated; for example "123|a|b|c|d" splits into 5 parts and
                    // yields Id_Asistencia 123.
                    String[] arregloQr = myBarcodeData.split("\\|");
                    // Only the 8-field and 5-field layouts are recognized, and both put the id
                    // first.
                    if(arregloQr.length == 8){
                        try {
                            Id_Asistencia = Long.parseLong(arregloQr[0]);
                        } catch (Exception ex){
                            // Si hay algun problema, no hago nada
                        }
                    } else if(arregloQr.length == 5){
                        try {
                            Id_Asistencia = Long.parseLong(arregloQr[0]);
                        } catch (Exception ex){
                            // Si hay algun problema, no hago nada
                        }
                    }
                    // Only a code whose id matches the expected one ends the visit; any other code
                    // shows a mismatch message and closes the screen.
                    if(Id_Asistencia == Id_Asistencia_Asistencia){
                        generales.showpDialog("Procesando...", false);
                        try {
                            // generales.getUrlTipo(1) supplies the endpoint; Volley sends the
                            // request off the main thread and reports back through the two
                            // listeners below.
                            StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                                    new Response.Listener<String>()
                                    {
                                        @Override public void onResponse(String response) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // Only a true "estatus" in the JSON reply counts as
                                                // success; a missing key or a non-JSON body falls to
                                                // the catch.
                                                if(jsonObject.getBoolean("estatus")){
                                                    strAsistencia_id = "0";
                                                    generales.MostrarToastLargo("La visita se terminó");
                                                } else {
                                                    generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                                                }
                                            } catch (Exception ex){
                                                generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                                            }
                                            // The dialog is hidden and the screen closed whatever
                                            // the reply was.
                                            generales.hidepDialog();
                                            onBackPressed();
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener()
                                    {
                                        // Timeouts after the retries and network or HTTP errors
                                        // all arrive here and are reported as a connection
                                        // problem.
                                        @Override public void onErrorResponse(VolleyError error) {
                                            generales.hidepDialog();
                                            generales.MostrarToast("Favor de revisar tu conexión a Internet");
                                            onBackPressed();
                                        }
                                    }
                            ) {
                                // Volley calls getParams when it builds the form body, so
                                // strAsistencia_id is read at send time.
                                @Override protected Map<String, String> getParams() {
                                    // Parámetros que se enviarán con la petición
                                    Map<String, String> params = new HashMap<String, String>();
                                    // the POST parameters:
                                    params.put("_TIPO", "TERMINAVISITA");
                                    params.put("_ID_ASISTENCIA", strAsistencia_id);
                                    params.put("_TIPOTERMINOVISITA", "CODIGOQR");
                                    try{
                                        // The device's ANDROID_ID is sent as _ID_ANDROID; if
                                        // reading it fails, the parameter is left out.
                                        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                        params.put("_ID_ANDROID", android_id);
                                    } catch (Exception ex){
                                        // Si hay algun problema, no hago nada
                                    }
                                    return params;
                                }
                            };
                            // 8000 ms timeout per attempt, with Volley's default retry count and
                            // backoff multiplier.
                            postRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            rqt.add(postRequest);
                        } catch (Exception ex){
                            generales.hidepDialog();
                            generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                            onBackPressed();
                        }
                    } else {
                        Toast.makeText(cx, "El código no corresponde a la persona.\nFavor de volver a intentarlo.",
                                Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                }
            } else {
                Toast.makeText(cx, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } catch (Exception ex){
            // Any exception while handling the result ends up at this message about camera
            // permissions.
            Toast.makeText(cx, "No se pudo abrir el lector.\nFavor de revisar los permisos de la cámara " +
                    "para la APP Alerta Vecino.", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    @Override public void onBackPressed() {
        // Back navigation and every exit above only finish this activity, returning to the screen
        // that started it.
        finish();
    }
}
