/*
 * Shows the comments attached to one announcement and, when the announcement's status allows it,
 * lets the user post a new one. onCreate reads the announcement id and status from the launching
 * Intent, sets up the list and calls CargaComentariosComunicado. That method posts a
 * CARGACOMENTARIOSCOMUNICADO request and rebuilds the RecyclerView from the JSON reply. The send
 * button validates the text and calls GuardaComentariosComunicado, which posts an
 * INSERTACOMENTARIOCOMUNICADO request; on a true estatus it reloads the list and clears the box.
 * Both requests go to generales.getUrlTipo(1) through one Volley queue and share the prgDialogo
 * field for their progress dialogs.
 */
package obvotix.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.ComentariosComAdapter;
import obvotix.myapplication.Encapsular.ComentariosComunicado;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.StringUtils;

public class Comentarios_Comunicado extends AppCompatActivity {

    private RecyclerView lisComentarios;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<ComentariosComunicado> listaComentarios;
    private EditText txtComentario;
    private ImageView btnEnviar;
    Context cx;
    Generales generales;
    private RequestQueue rqt;
    private ProgressDialog prgDialogo;
    /**
     * Defaults to "0", but onCreate overwrites it with whatever getStringExtra returns, so it
     * holds null when the Intent has no "ID_Comunicado" extra. It is sent as _ID_COMUNICADO in
     * both requests.
     */
    private String ID_Comunicado = "0";
    /**
     * Only a value that trims to "1" reveals the comment box and send button; any other value,
     * empty included, leaves them hidden.
     */
    private String strEstatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios__comunicado);
        // Any exception from locking the screen to portrait is swallowed so the screen still
        // opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }
        try {
            ID_Comunicado = getIntent().getStringExtra("ID_Comunicado");
            strEstatus = getIntent().getStringExtra("EstatusComunicado");
        } catch (Exception ex) {
        }
        setTitle("Consulta de comentarios");
        setupActionBar();
        cx = this;
        generales = new Generales(this);
        rqt = Volley.newRequestQueue(cx);
        this.lisComentarios = findViewById(R.id.lisComentarios);
        this.txtComentario = findViewById(R.id.txtComentario);
        this.btnEnviar = findViewById(R.id.btnEnviar);
        // Both input views start hidden and only the status check below shows them, so a read-only
        // announcement never exposes them.
        txtComentario.setVisibility(View.GONE);
        btnEnviar.setVisibility(View.GONE);
        // Commenting is only enabled when the announcement status is "1"
        if (StringUtils.ValidaCampoVacioPersistencia(strEstatus)) {
            if (strEstatus.trim().equals("1")) {
                txtComentario.setVisibility(View.VISIBLE);
                btnEnviar.setVisibility(View.VISIBLE);
            }
        }
        lisComentarios.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(cx);
        lisComentarios.setLayoutManager(layoutManager);
        // A blank or whitespace-only entry sets an error on the field and sends nothing; otherwise
        // the trimmed text is posted. Example: "  ok  " is sent as "ok".
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the previous error first keeps a valid second attempt from showing a
                // stale error message.
                txtComentario.setError(null);
                boolean bolValido = true;
                if (txtComentario.getText().toString().trim().equals("")) {
                    bolValido = false;
                    txtComentario.setError("Favor de indicar sus comentarios.");
                }
                if (bolValido) {
                    GuardaComentariosComunicado(txtComentario.getText().toString().trim());
                }
            }
        });
        // The list loads once on creation whatever the status, so read-only announcements still
        // show their comments.
        CargaComentariosComunicado();
    }

    /**
     * Posts the comment for ID_Comunicado; the progress dialog is created before the request is
     * queued and closed in whichever Volley callback runs.
     */
    private void GuardaComentariosComunicado(final String strComentarios) {
        try {
            prgDialogo = new ProgressDialog(cx);
            prgDialogo.setMessage("Guardando comentario...");
            prgDialogo.setIndeterminate(false);
            prgDialogo.setCancelable(true);
            prgDialogo.show();
        } catch (Exception ex) {
        }
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // This dismissal happens before CargaComentariosComunicado
                                // replaces prgDialogo with its own dialog, which lets each dialog
                                // be closed. In the opposite order the save dialog would lose its
                                // only reference and could no longer be dismissed by code.
                                prgDialogo.dismiss();
                            } catch (Exception ex) {
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply without a boolean "estatus" throws; the catch asks to
                                // try again and the text box keeps its content.
                                boolean bolEstatus = jsonObject.getBoolean("estatus");
                                if (bolEstatus) {
                                    // The list is fetched again from the server rather than
                                    // appended locally, so the screen shows whatever the server
                                    // now returns, including the new comment's nombre and
                                    // fechahora.
                                    CargaComentariosComunicado();
                                    txtComentario.setText("");
                                } else {
                                    generales.MostrarToastLargo("Favor de volver a intentarlo.");
                                }
                            } catch (Exception ex) {
                                generales.MostrarToastLargo("Favor de volver a intentarlo.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures and timeouts both land here; the entered text stays
                            // in the box so the user can send it again.
                            try {
                                prgDialogo.dismiss();
                                generales.MostrarToastLargo("Favor de volver a intentarlo.");
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_TIPO", "INSERTACOMENTARIOCOMUNICADO");
                    params.put("_ID_COMUNICADO", ID_Comunicado);
                    params.put("_COMENTARIOS", strComentarios);
                    // If the device id cannot be read, the exception is swallowed and the request
                    // goes out without _ID_ANDROID.
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(cx.getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                    }
                    return params;
                }
            };
            // Each attempt gets a 50000 ms initial timeout, with Volley's default retry count and
            // backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(stringRequest);
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces listaComentarios with an empty list before the request. It then fills the list from
     * the reply's "comentarios" array, each element giving nombre, comentarios and fechahora.
     */
    private void CargaComentariosComunicado() {
        try {
            prgDialogo = new ProgressDialog(cx);
            prgDialogo.setMessage("Cargando comentarios...");
            prgDialogo.setIndeterminate(false);
            prgDialogo.setCancelable(true);
            prgDialogo.show();
        } catch (Exception ex) {
        }
        listaComentarios = new ArrayList<>();
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean bolEstatus = jsonObject.getBoolean("estatus");
                                // If estatus is false nothing is rebuilt, so the RecyclerView
                                // keeps whatever adapter it had before.
                                if (bolEstatus) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("comentarios");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // A missing field in any element throws and jumps to the
                                        // catch before the adapter is created, so one bad element
                                        // means nothing new is shown. An empty array yields an
                                        // empty adapter.
                                        JSONObject objJson = jsonObject.getJSONArray("comentarios").getJSONObject(i);
                                        listaComentarios.add(new ComentariosComunicado(
                                                objJson.getString("nombre"), objJson.getString("comentarios"),
                                                objJson.getString("fechahora")
                                        ));
                                    }
                                    // A fresh adapter is built on each load instead of notifying
                                    // the old one.
                                    adapter = new ComentariosComAdapter(listaComentarios, cx);
                                    lisComentarios.setAdapter(adapter);
                                }
                            } catch (Exception ex) {
                            }
                            // This sits in its own try so the dialog closes even when parsing
                            // failed.
                            try {
                                prgDialogo.dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a request error the list is left as it was and no message is
                            // shown.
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
                    params.put("_TIPO", "CARGACOMENTARIOSCOMUNICADO");
                    params.put("_ID_COMUNICADO", ID_Comunicado);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(stringRequest);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in setupActionBar behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns on the action bar's up arrow, which onOptionsItemSelected handles.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
