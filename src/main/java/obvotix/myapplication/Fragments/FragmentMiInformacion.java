/*
 * Shows the user's own data and lets them pick and save a birth date. onCreateView inflates the
 * layout and wires a date picker on the date field and a save button. It then calls
 * CargaInformacionUsuario, which posts TRAERINFORMACIONUSUARIO to the type-1 URL from Generales
 * and fills four labels and the date field. The save button checks the field and calls
 * GuardaFechaNacimiento, which posts GUARDAFECHANACIMIENTO and shows the server's reply. Both
 * requests use the one RequestQueue made in onCreateView, and both show a progress dialog that
 * every listener hides.
 */
package obvotix.myapplication.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Datos del usuario (TRAERINFORMACIONUSUARIO) y captura de su fecha de nacimiento, que es lo que
 * BaseActivity revisa con CapturoFechaNacimiento para dejar de enviarlo a esta pantalla.
 */
public class FragmentMiInformacion extends Fragment {

    View view;
    Context context;
    Generales generales;
    /**
     * Created in onCreateView before CargaInformacionUsuario runs, so it must stay ahead of that
     * call; both requests are queued on it.
     */
    private RequestQueue rqt;
    private TextView labNombreMiInformacion;
    private TextView labTelefonoMiInformacion;
    private TextView labCorreoMiInformacion;
    private TextView labPaisMiInformacion;
    private EditText txtFechaNacimiento;
    private Button btnGuardarFechaNacimiento;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mi_informacion, container, false);
        context = getContext();
        generales = new Generales(context);
        rqt = Volley.newRequestQueue(context);

        labNombreMiInformacion = view.findViewById(R.id.labNombreMiInformacion);
        labTelefonoMiInformacion = view.findViewById(R.id.labTelefonoMiInformacion);
        labCorreoMiInformacion = view.findViewById(R.id.labCorreoMiInformacion);
        labPaisMiInformacion = view.findViewById(R.id.labPaisMiInformacion);
        txtFechaNacimiento = view.findViewById(R.id.txtFechaNacimiento);
        btnGuardarFechaNacimiento = view.findViewById(R.id.btnGuardarFechaNacimiento);

        txtFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with today's date, not with the date already in the field.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int anio, int mes, int dia) {
                        Calendar fecha = Calendar.getInstance();
                        // DatePicker gives a zero-based month, the same as Calendar.set, so no
                        // offset is needed: picking March 5 of 2001 arrives as (2001, 2, 5) and is
                        // written as 2001/03/05.
                        fecha.set(anio, mes, dia);
                        // Clears the required-field error that the save button may have set
                        // earlier.
                        txtFechaNacimiento.setError(null);
                        // This yyyy/MM/dd text is exactly what the save button later sends as
                        // _FECHANACIMIENTO.
                        txtFechaNacimiento.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(fecha.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnGuardarFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When StringUtils rejects the field text, the error shows on the field and no
                // request is sent.
                if (!StringUtils.ValidaCampoVacioPersistencia(txtFechaNacimiento.getText().toString())) {
                    txtFechaNacimiento.setError(context.getString(R.string.error_field_required));
                    return;
                }
                GuardaFechaNacimiento(txtFechaNacimiento.getText().toString().trim());
            }
        });

        // The load is asynchronous. If the user picks a date before the reply arrives and the
        // server holds a date, that date replaces the field text.
        CargaInformacionUsuario();
        return view;
    }

    /**
     * Con varias entradas en "datos" gana la última, como en InvitarVecinosR.
     */
    private void CargaInformacionUsuario() {
        generales.showpDialog("Cargando información...", false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing so a bad reply cannot leave it
                        // showing.
                        generales.hidepDialog();
                        // Any parse failure, such as a missing key, lands in the empty catch with
                        // no toast. Labels set before the failing key keep their new text and the
                        // rest keep their old text.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datos");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    labNombreMiInformacion.setText(obj.getString("nombre"));
                                    labTelefonoMiInformacion.setText(obj.getString("telefono"));
                                    labCorreoMiInformacion.setText(obj.getString("correo"));
                                    labPaisMiInformacion.setText(obj.getString("pais"));
                                    String strFechaNacimiento = obj.getString("fecha_nacimiento");
                                    // The server may send the literal text NULL. It is compared
                                    // after trim and upper-casing, so "null" and " Null " are both
                                    // skipped and the field keeps its current text.
                                    if (StringUtils.ValidaCampoVacioPersistencia(strFechaNacimiento) && !strFechaNacimiento.trim().toUpperCase().equals("NULL")) {
                                        txtFechaNacimiento.setText(strFechaNacimiento);
                                    }
                                }
                            } else {
                                // Shown only when estatus is false; a reply that cannot be parsed
                                // shows nothing.
                                generales.MostrarToast("Intenta nuevamente por favor.");
                            }
                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        // Every Volley error, timeouts included, is reported with the same
                        // no_internet message.
                        generales.MostrarToastLargo(context.getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "TRAERINFORMACIONUSUARIO");
                try {
                    // The device ANDROID_ID tells the server whose data to return. If the lookup
                    // throws, the key is left out and the request is still sent.
                    params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                }
                return params;
            }
        };
        // 10000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }

    /**
     * Sends the trimmed date text, which comes from the picker or from the server load, and
     * reports the outcome with whatever text the server returns.
     */
    private void GuardaFechaNacimiento(final String strFechaNacimiento) {
        generales.showpDialog("Guardando...", false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        generales.hidepDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // estatus is not read, so success and failure both show the server's
                            // own "mensaje". A non-JSON reply or a missing "mensaje" shows the
                            // generic retry toast instead.
                            generales.MostrarToastLargo(jsonObject.getString("mensaje"));
                        } catch (Exception ex) {
                            generales.MostrarToast("Intenta nuevamente por favor.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        generales.MostrarToastLargo(context.getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "GUARDAFECHANACIMIENTO");
                // The final parameter captured from the click handler, in the yyyy/MM/dd form when
                // it came from the picker.
                params.put("_FECHANACIMIENTO", strFechaNacimiento);
                try {
                    params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }
}
