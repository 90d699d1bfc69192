/*
 * Fragment that lists citizen reports fetched from the server and offers a button that opens
 * Formulario_Comunicados_Estado. onCreateView inflates the layout, wires the dismissible
 * description banner and the add button, reads its settings from PreferenceData and starts loading
 * an interstitial ad. onResume checks the stored _strHabilitadoRecibeRepCiudGrupo flag: when it is
 * on, it calls DescargaComunicados_Estado and shows the button; otherwise it hides the button and
 * shows the not-available text. DescargaComunicados_Estado posts an OBTENERREPORTESCIUDADANOS
 * request to generales.getUrlTipo(2), rebuilds the list from the reply and stores country and
 * profile fields back into preferences.
 */
package obvotix.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.ReporteCiudadanoAdapter;
import obvotix.myapplication.Encapsular.ReporteCiudadanoBE;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PreferenceData;

public class Comunicados_Estados extends Fragment {

    private RecyclerView lisComunicados_Estado;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<ReporteCiudadanoBE> listaReportes;
    private FloatingActionButton btnAgregarComunicado_Estado;
    private ProgressDialog prgDialogo;
    private RequestQueue rqt;
    private Generales generales;
    private TextView labRepCiuNoDisponible, labTextoDescripcion, lblEntendidoComunicado;
    private LinearLayout linMensajeDescriptivo;
    private ImageView imgCerrarDescripcion;
    private PreferenceData preferenceData;
    View view;
    public InterstitialAd mInterstitialAd;
    int flTamanioBotonHide = 0;
    private Context ctx;
    /**
     * Read once in onCreateView; onResume treats "1", or "true" in any letter case after trimming,
     * as enabled.
     */
    private String strHabilitadoRecibeRepCiudGrupo = "";
    private String strTextoReporteCiudadanoNoDisp = "";
    /**
     * Read from _PAGOUSUARIOAPLICACION at the end of onCreateView; while it is true the
     * interstitial is never shown.
     */
    private boolean bolPagoRealizadoUsuario = false;
    /**
     * Mirrors the persisted _OCULTARMENSAJEREPCIUDADANO flag, which only the acknowledge label
     * sets.
     */
    private boolean bolOcultaDescripcion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_comunicados__estados, container, false);
        // Sets the orientation on the hosting activity, so getActivity() must be non-null when the
        // view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctx = view.getContext();
        generales = new Generales(ctx);
        preferenceData = new PreferenceData(ctx);
        rqt = CustomVolleyRequest.getInstance(ctx).getRequestQueue();

        this.lisComunicados_Estado = view.findViewById(R.id.lisComunicados_Estado);
        this.btnAgregarComunicado_Estado = view.findViewById(R.id.btnAgregarComunicado_Estado);
        this.labRepCiuNoDisponible = view.findViewById(R.id.labRepCiuNoDisponible);
        this.linMensajeDescriptivo = view.findViewById(R.id.linMensajeDescriptivo);
        this.imgCerrarDescripcion = view.findViewById(R.id.imgCerrarDescripcion);
        this.labTextoDescripcion = view.findViewById(R.id.labTextoDescripcion);
        this.lblEntendidoComunicado = view.findViewById(R.id.lblEntendidoComunicado);
        lisComunicados_Estado.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        lisComunicados_Estado.setLayoutManager(layoutManager);
        bolOcultaDescripcion = preferenceData.getValueBoolean("_OCULTARMENSAJEREPCIUDADANO");
        // A stored description replaces the layout's default banner text only when it is non-null
        // and not blank.
        if (preferenceData.getValueString("_DESCRIPCIONREPORTECIUDADANO") != null &&
                !preferenceData.getValueString("_DESCRIPCIONREPORTECIUDADANO").trim().equals("")) {
            labTextoDescripcion.setText(preferenceData.getValueString("_DESCRIPCIONREPORTECIUDADANO"));
        }
        if (bolOcultaDescripcion) linMensajeDescriptivo.setVisibility(View.GONE);

        // The acknowledge label hides the banner and persists that choice, so later views start
        // with it hidden. The close icon below hides it only for this view.
        lblEntendidoComunicado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linMensajeDescriptivo.setVisibility(View.GONE);
                preferenceData.setValuesBoolean("_OCULTARMENSAJEREPCIUDADANO", true);
            }
        });
        imgCerrarDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linMensajeDescriptivo.setVisibility(View.GONE);
            }
        });
        btnAgregarComunicado_Estado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the interstitial ad on roughly half the clicks for users who have not paid
                try {
                    // nextInt(100) returns 0 to 99, so exactly 50 of the 100 possible values are
                    // even and pass the parity test.
                    Random r = new Random();
                    int intRan = r.nextInt(100);
                    if (intRan < 0) intRan = intRan * -1;
                    // All four conditions must hold: the ad has finished loading, the user has not
                    // paid, the draw is even and the _HABILITADOADMOBINTER preference is on.
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && intRan % 2 == 0 &&
                            preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                        mInterstitialAd.show();
                    }
                } catch (Exception e) {
                }
                // This call sits outside the try, so the form opens whether the ad was shown,
                // skipped or threw.
                startActivity(new Intent(getContext(), Formulario_Comunicados_Estado.class));
            }
        });
        // Null preference strings become "", so the trim calls here and in onResume do not fail on
        // them.
        strHabilitadoRecibeRepCiudGrupo = preferenceData.getValueString("_strHabilitadoRecibeRepCiudGrupo");
        if (strHabilitadoRecibeRepCiudGrupo == null) strHabilitadoRecibeRepCiudGrupo = "";
        strTextoReporteCiudadanoNoDisp = preferenceData.getValueString("_strTextoReporteCiudadanoNoDisp");
        if (strTextoReporteCiudadanoNoDisp == null) strTextoReporteCiudadanoNoDisp = "";
        // A blank stored message falls back to the built-in text, so the not-available label is
        // never empty.
        if (strTextoReporteCiudadanoNoDisp.trim().equals("")) {
            strTextoReporteCiudadanoNoDisp = "Reporte ciudadano no disponible." +
                    "\nFavor de contactar a soporte Alerta Vecino o a tu proveedor";
        }
        labRepCiuNoDisponible.setText(strTextoReporteCiudadanoNoDisp);

        // Loading starts here so the ad may be ready by the first click; until then isLoaded() is
        // false and a click simply skips the ad.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        bolPagoRealizadoUsuario = preferenceData.getValueBoolean("_PAGOUSUARIOAPLICACION");
        return view;
    }

    /**
     * Resets listaReportes and then posts the request; the dialog is closed from whichever
     * callback runs.
     */
    private void DescargaComunicados_Estado() {
        try {
            prgDialogo = new ProgressDialog(getContext());
            prgDialogo.setMessage("Cargando...");
            prgDialogo.setIndeterminate(false);
            prgDialogo.setCancelable(true);
            prgDialogo.show();
        } catch (Exception ex) {
        }
        listaReportes = new ArrayList<>();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(2),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean bolEstatus = jsonObject.getBoolean("estatus");
                                if (bolEstatus) {
                                    // Each "alertas" element must supply all ten fields read
                                    // below; tiene_imagen is read as an int and the rest as
                                    // strings. A missing field throws into the catch before the
                                    // adapter is set, leaving the previous list on screen.
                                    JSONArray jsonArray = jsonObject.getJSONArray("alertas");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject objJson = jsonObject.getJSONArray("alertas").getJSONObject(i);
                                        listaReportes.add(new ReporteCiudadanoBE(
                                                objJson.getString("titulo"), objJson.getString("mensaje"),
                                                objJson.getString("url_imagen"), objJson.getInt("tiene_imagen"),
                                                objJson.getString("fecha"), objJson.getString("hora"),
                                                objJson.getString("clave_persona"), objJson.getString("nombre"),
                                                objJson.getString("clave_persona_p"), objJson.getString("mensaje_anonimo")
                                        ));
                                    }
                                    // The adapter is attached before the Pais and DatosPersona
                                    // reads, so a failure in those reads still leaves the new list
                                    // shown.
                                    adapter = new ReporteCiudadanoAdapter(listaReportes, getContext());
                                    lisComunicados_Estado.setAdapter(adapter);
                                    // org.json's getString throws on a missing key instead of
                                    // returning null, so this test passes whenever it is reached.
                                    // A missing Pais skips the remaining reads through the catch.
                                    if (jsonObject.getString("Pais") != null) {
                                        preferenceData.setValuesString("USUARIO_PAIS", jsonObject.getString("Pais"));
                                    }
                                    if (jsonObject.getString("DatosPersona") != null) {
                                        // Only the first DatosPersona element is used; its
                                        // telefono and nombre are cached as USUARIO_TELEFONO and
                                        // USUARIO_NOMBRE. An empty array throws here and nothing
                                        // from it is saved.
                                        JSONObject objPersona = jsonObject.getJSONArray("DatosPersona").getJSONObject(0);
                                        preferenceData.setValuesString("USUARIO_TELEFONO", objPersona.getString("telefono"));
                                        preferenceData.setValuesString("USUARIO_NOMBRE", objPersona.getString("nombre"));
                                    }
                                }
                            } catch (Exception ex) {
                                // The exception is discarded; the dialog is still closed below.
                                ex.getMessage();
                            }
                            try {
                                prgDialogo.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                prgDialogo.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_TIPO", "OBTENERREPORTESCIUDADANOS");
                    // If ANDROID_ID cannot be read, a toast asks the user to retry, but the
                    // request is still sent without _ID_ANDROID.
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                    }
                    return params;
                }
            };
            // Uses the same 50000 ms timeout and default Volley retry count and backoff as the
            // comment requests.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(stringRequest);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (strHabilitadoRecibeRepCiudGrupo.trim().equals("1") || strHabilitadoRecibeRepCiudGrupo.trim().toUpperCase().equals("TRUE")) {
                DescargaComunicados_Estado();
                btnAgregarComunicado_Estado.setVisibility(View.VISIBLE);
                labRepCiuNoDisponible.setVisibility(View.GONE);
            } else {
                btnAgregarComunicado_Estado.setVisibility(View.GONE);
                labRepCiuNoDisponible.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }
}
