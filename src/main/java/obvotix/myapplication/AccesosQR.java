/*
 * Guard screen that lists the day's visits and starts the two ways to register an access.
 * onCreateView inflates the layout, builds the Volley queue and wires both buttons. Then onResume
 * posts CARGAASISTENCIASDIA with the device's ANDROID_ID, and when "estatus" is true each "Data"
 * row becomes an AsistenciasBE shown through a fresh AsistenciaAdapter. The scan button opens the
 * ZXing scanner, whose result returns through onActivityResult and is forwarded to
 * AsistenciaCorigoQR. The manual button opens FormularioCapturaAcceso. The list and the queue are
 * ready only after onCreateView, which runs before onResume.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AsistenciaAdapter;
import obvotix.myapplication.Encapsular.AsistenciasBE;
import obvotix.myapplication.Utilidad.Generales;

/**
 * Pantalla del vigilante: visitas del día (AsistenciaAdapter), lectura de un código QR de acceso
 * (AsistenciaCorigoQR) y captura manual (FormularioCapturaAcceso).
 */
public class AccesosQR extends Fragment {

    View view;
    /**
     * Captured in onCreateView; the Volley callbacks and getParams use it later, so it must be set
     * before CargaAsistenciasDia runs.
     */
    Context context;
    Generales generales;
    /**
     * Created once per view in onCreateView, and every reload of the list goes through it.
     */
    private RequestQueue rqt;
    private RecyclerView rViewAsistencias;
    private Button btnEscanearQR;
    private Button btnCapturaManualAcceso;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_accesos_qr, container, false);
        context = getContext();
        generales = new Generales(context);
        rqt = Volley.newRequestQueue(context);

        rViewAsistencias = view.findViewById(R.id.rViewAsistencias);
        // Without a layout manager the RecyclerView lays out no rows at all.
        rViewAsistencias.setLayoutManager(new LinearLayoutManager(context));
        btnEscanearQR = view.findViewById(R.id.btnEscanearQR);
        btnCapturaManualAcceso = view.findViewById(R.id.btnCapturaManualAcceso);

        btnEscanearQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forSupportFragment routes the scanner's result back to this fragment's
                // onActivityResult instead of only to the host activity.
                IntentIntegrator.forSupportFragment(AccesosQR.this).initiateScan();
            }
        });
        btnCapturaManualAcceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FormularioCapturaAcceso.class));
            }
        });

        return view;
    }

    // La lista se vuelve a cargar al regresar de registrar o terminar una visita.
    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreateView, so the initial load happens
        // here too.
        CargaAsistenciasDia();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the result does not belong to the scanner, which
        // lets other request codes fall through to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A scanner result with null contents means the scan was cancelled without reading a
            // code.
            if (result.getContents() == null) {
                generales.MostrarToast("Favor de volver a intentarlo.");
            } else {
                Intent intent = new Intent(context, AsistenciaCorigoQR.class);
                // The scanned text is passed on raw, without parsing, under the key
                // _CONTENIDO_CODIGOQR.
                intent.putExtra("_CONTENIDO_CODIGOQR", result.getContents());
                startActivity(intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void CargaAsistenciasDia() {
        // A new list is built on each call and filled only inside the callback, so a reload never
        // appends to an older list.
        final List<AsistenciasBE> listaAsistencias = new ArrayList<>();
        // getUrlTipo(1) gives the endpoint, and the operation is chosen by the _TIPO parameter in
        // getParams.
        StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When estatus is false no adapter is set, so whatever list was on
                            // screen stays there.
                            if (jsonObject.getBoolean("estatus")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    // Every one of the thirteen keys is read with getString, so a
                                    // row missing any key throws and no adapter is set for this
                                    // response.
                                    listaAsistencias.add(new AsistenciasBE(JO.getString("asistencia_id"), JO.getString("nombre_descripcion"),
                                            JO.getString("fechainicio"), JO.getString("fechatermino"), JO.getString("comentarios"),
                                            JO.getString("fechahoraentra"), JO.getString("visitante_folio"), JO.getString("foto_ife"),
                                            JO.getString("foto_placas"), JO.getString("calledomicilio"), JO.getString("numerodomicilio"),
                                            JO.getString("accesoqr_id"), JO.getString("regresa_visita")));
                                }
                                // A new adapter replaces the old one on every successful load, and
                                // it also receives the host activity from getActivity().
                                rViewAsistencias.setAdapter(new AsistenciaAdapter(listaAsistencias, context, getActivity()));
                            }
                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.MostrarToastLargo(context.getString(R.string.no_internet));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // _TIPO selects the server operation behind the shared endpoint.
                params.put("_TIPO", "CARGAASISTENCIASDIA");
                try {
                    // Identifies the requesting phone by its ANDROID_ID. If reading it throws, the
                    // request is still sent, just without _ID_ANDROID.
                    params.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                }
                return params;
            }
        };
        // Timeout of 10000 ms with Volley's default retry count and backoff. Each retry adds
        // timeout × multiplier, so with the defaults (one retry, multiplier 1) the retry waits up
        // to 20000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(postRequest);
    }
}
