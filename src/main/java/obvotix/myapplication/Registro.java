/*
 * Collects a new user's name, email, phone, password and a country, state and city choice, checks
 * them locally, and posts them to the server to create the account. On start the activity fetches
 * the country list. Picking a country triggers a state request, and picking a state triggers a
 * city request; each reply refills the next spinner, and each pick is stored in txtPais, txtEstado
 * or txtCiudad. The register button stays hidden until the checkbox handled by onCheckboxClicked
 * is ticked. attemptLogin then validates the fields, strips the country dialing prefix from the
 * phone, and hands a parameter map to RegistrarUsuario. Every request goes through one Volley
 * queue and uses Generales for URLs, the progress dialog and toasts.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Entidades.PaisesBE;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.StringUtils;

public class Registro extends AppCompatActivity  {
    PHPVolley phpVolley;
    RequestQueue rqt;
    /**
     * Holds the request most recently built by any method here; each method overwrites it just
     * before adding it to rqt.
     */
    StringRequest strq;
    Generales generales;
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mNombreView;
    private EditText mTelefonoView;
    Button mEmailSignInButton;
    private ArrayAdapter adapterPaises;
    /**
     * Countries from the last TRAERPAISES reply, each with code, name and dialing prefix;
     * RegresaLadaPais looks the prefix up here by name. cargaPaises replaces it with a fresh list
     * on every call.
     */
    List<PaisesBE> listaPaisesTemp = new ArrayList<>();

    private Spinner Pais;
    private Spinner ciudad;
    private Spinner estado;
    /**
     * Spinner picks kept as display text: empty before any pick, or a placeholder such as
     * "--Estado--" when the first item is chosen. attemptLogin treats both as missing.
     */
    private String txtCiudad;
    private String txtEstado;
    private String txtPais;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();

        phpVolley = new PHPVolley(this);
        generales = new Generales(this);
        rqt = Volley.newRequestQueue(this);

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mNombreView = findViewById(R.id.nombre);
        mTelefonoView = findViewById(R.id.telefono);

        mEmailSignInButton = findViewById(R.id.email_sign_in_button);

        Pais = findViewById(R.id.spPais);
        ciudad = findViewById(R.id.spCiudad);
        estado = findViewById(R.id.spEstado);

        // Starting empty lets validation see "nothing chosen" before any spinner callback has
        // fired.
        txtCiudad = "";
        txtEstado = "";
        txtPais = "";


        // Starts the cascade: the country reply installs the listener that loads states, and the
        // state listener loads cities.
        cargaPaises();

        // INVISIBLE rather than GONE, so the button keeps its layout space while hidden.
        mEmailSignInButton.setVisibility(View.INVISIBLE);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. Only the checkbox_cheese id is handled; any
     * other id falls through the switch and changes nothing.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        switch(view.getId()) {
            case R.id.checkbox_cheese:
                if (checked) {
                    mEmailSignInButton.setVisibility(View.VISIBLE);
                }
                else {
                    mEmailSignInButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Asks the server for the value stored under LINK_POLITICAS and opens it. A value containing
     * INTERNAURL goes to WebViewPago through the URL extra; any other value is parsed as a URI and
     * handed to the system ACTION_VIEW. A false estatus, bad JSON, a network error or an exception
     * while building the request each show the same toast.
     */
    public void onClickPoliticas(final View view) {
        try {
            strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);

                                if (json.getBoolean("estatus")) {
                                    // getString throws when the key is absent, and the catch below
                                    // turns that into the toast.
                                    if (json.getString("valor") != null) {
                                        if(json.getString("valor").contains("INTERNAURL")) {
                                            Intent iGo = new Intent(Registro.this, WebViewPago.class);
                                            iGo.putExtra("URL", json.getString("valor"));
                                            startActivity(iGo);
                                        } else{
                                            Uri webpage = Uri.parse(json.getString("valor") );

                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                            startActivity(myIntent);
                                        }
                                    } else {
                                        generales.MostrarToast("No fue posible cargar las políticas");
                                    }
                                } else{
                                    generales.MostrarToast("No fue posible cargar las políticas");
                                }
                            } catch (Exception e) {
                                generales.MostrarToast("No fue posible cargar las políticas");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            generales.MostrarToast("No fue posible cargar las políticas");
                        }
                    }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("_TIPO", "CARGAVALORTEXTODINAMICO");
                    params.put("_CLAVE", "LINK_POLITICAS");

                    return params;
                }
            };
            // 50 s timeout, one retry, and a backoff multiplier of 1, so the retry also waits 50
            // s.
            strq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
            rqt.add(strq);

        } catch (Exception e) {
            generales.MostrarToast("No fue posible cargar las políticas");
        }
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Title and subtitle come from string resources and are set only inside the same
            // version check as the Up button.
            getSupportActionBar().setTitle(getString(R.string.Hola));
            getSupportActionBar().setSubtitle(getString(R.string.Anota));
        }
    }

    /**
     * The Up arrow opens Principal and finishes this screen; other items go to the superclass. If
     * anything throws, the exception is swallowed and the item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(Registro.this, Principal.class));
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {}

        return true;
    }

    /**
     * Checks run in a fixed order: password, name, phone, email, country, then state and city for
     * Mexico. Each failing check overwrites focusView, so focus lands on the last failing field;
     * for example, an empty name plus a bad email focuses the email. Spinner errors are set on the
     * selected item's TextView. If that cast or call throws, the exception is swallowed before
     * cancel is set, so that check does not block submission.
     */
    private void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mNombreView.setError(null);
        mTelefonoView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String txtNombre = mNombreView.getText().toString();
        String txtTelefono = mTelefonoView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(txtNombre)) {
            mNombreView.setError(getString(R.string.error_field_required));
            focusView = mNombreView;
            cancel = true;
        }

        if (TextUtils.isEmpty(txtTelefono)) {
            mTelefonoView.setError(getString(R.string.error_field_required));
            focusView = mTelefonoView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!StringUtils.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // "--País--" is the placeholder that cargaPaises puts at index 0 of the country spinner.
        if (TextUtils.isEmpty(txtPais) || txtPais.trim().equals("--País--")) {
            try {
                TextView errorText = (TextView)Pais.getSelectedView();
                errorText.setError("Favor de indicar un País");
                focusView = Pais;
                cancel = true;
            } catch (Exception ex) {}
        }

        if (!TextUtils.isEmpty(txtPais)) {
            // Only "Mexico" requires a state and a city. For any other country both are cleared,
            // so picks made under an earlier country are not sent.
            if (txtPais.trim().equals("Mexico")) {

                if (TextUtils.isEmpty(txtEstado)  || txtEstado.trim().equals("--Estado--")) {
                    try {
                        TextView errorText = (TextView) estado.getSelectedView();
                        errorText.setError("Favor de indicar un Estado");
                        focusView = estado;
                        cancel = true;
                    } catch (Exception ex) {}
                }

                if (TextUtils.isEmpty(txtCiudad) || txtCiudad.trim().equals("--Ciudad--")) {
                    try {
                        TextView errorText = (TextView) ciudad.getSelectedView();
                        errorText.setError("Favor de indicar una Ciudad");
                        focusView = ciudad;
                        cancel = true;
                    } catch (Exception ex) {}
                }

            } else {
                txtEstado = "";
                txtCiudad = "";
            }
        }

        // focusView is non-null here because every path that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // FSM
            final String FSM = FirebaseInstanceId.getInstance().getToken();

            final Map<String, String> valoresEnviar = new HashMap<String, String>();

            valoresEnviar.put("_TIPO", "REGISTROVECINOPAESCI");
            valoresEnviar.put("_NOMBRE", txtNombre);
            valoresEnviar.put("_CORREO", email);

            // Remover lada de número de teléfono
            String lada = RegresaLadaPais();

            // The prefix is removed only when the phone starts with it. For example, prefix "52"
            // and phone "525512345678" give "5512345678", while a phone not starting with "52" is
            // sent as typed. RegresaLadaPais returns "" when no country matches.
            if(StringUtils.ValidaCampoVacioPersistencia(lada) && txtTelefono.startsWith(lada)) {
                txtTelefono = txtTelefono.substring(lada.length());
            }

            valoresEnviar.put("_TELEFONO", txtTelefono);
            valoresEnviar.put("_CONTRASENA", password);
            try {
                // ANDROID_ID is sent to the server and later used by RegistrarUsuario as the
                // account name. If reading it throws, the toast shows but registration goes ahead
                // without _ID_ANDROID in the map.
                String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                valoresEnviar.put("_ID_ANDROID", android_id);
            } catch (Exception ex) {
                Toast.makeText(this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The push token is null until the device has made one; Volley sends no null value.
            valoresEnviar.put("_FSM", FSM != null ? FSM : "");
            // Constant values sent with every registration from this screen.
            valoresEnviar.put("_TIPOREGISTRO", "1");
            valoresEnviar.put("_TIPODISPOSITIVO", "1");
            valoresEnviar.put("_CIUDAD", txtCiudad);
            valoresEnviar.put("_ESTADO", txtEstado);
            valoresEnviar.put("_PAIS", txtPais);
            // The postal code is always sent empty from this screen.
            valoresEnviar.put("_CODIGOPOSTAL", "");

            // Type 1 selects the endpoint through generales.getUrlTipo, and the string resource
            // becomes the progress dialog text.
            RegistrarUsuario(1, valoresEnviar, getString(R.string.prompt_iniciosesion));
        }
    }

    /**
     * Posts parametros as form fields to the URL for _tipoid while a progress dialog shows. When
     * estatus is true, the device ID and password are saved as an account through AccountUtils.
     * After that, error_numero 1 opens the main screen and any other value opens group
     * registration; this activity finishes in both cases. When estatus is false, the server's
     * mensaje is shown. Parse failures and network errors hide the dialog and show a retry toast
     * or a connectivity toast.
     */
    public void RegistrarUsuario(int _tipoid, final Map<String, String> parametros, String _mensaje) {
        generales.showpDialog(_mensaje, false);
        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(_tipoid),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            generales.hidepDialog();

                            if (json.getBoolean("estatus")) {
                                // parametros.get("_ID_ANDROID") is null when attemptLogin could
                                // not read ANDROID_ID.
                                AccountUtils.addUserAccount( Registro.this.getApplicationContext(), parametros.get("_ID_ANDROID"), parametros.get("_CONTRASENA"));

                                if (json.getInt("error_numero") == 1) {
                                    generales.IniciarMainActivity();
                                    finish();
                                } else {
                                    generales.IniciarRegistrarGrupo();
                                    finish();
                                }
                            } else {
                                generales.MostrarToast(json.getString("mensaje"));
                            }
                        } catch (Exception ex) {
                            generales.hidepDialog();
                            generales.MostrarToast("Favor de volver a intentarlo");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        generales.MostrarToast("Favor de verificar tu conexión a Internet");
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, so the body holds whatever the map contains
                // when Volley asks for it.
                return  parametros;
            }
        };
        // 15 s timeout with one retry, shorter than the lookups' 50 s.
        strq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        rqt.add(strq);
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Back opens Principal without calling super or finish, so this activity stays in the back
     * stack under it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Principal.class));
    }

    /**
     * Scans listaPaisesTemp for an entry whose name equals txtPais exactly and returns its lada;
     * with duplicate names the last match wins. Returns "" for the placeholder, for no selection,
     * for an empty list or on any exception.
     */
    private String RegresaLadaPais() {
        String _ladaPais = "";
        try {
            if(StringUtils.ValidaCampoVacioPersistencia(txtPais) && (!txtPais.equals("--País--"))) {
                for (int i = 0; i < listaPaisesTemp.size(); i++) {
                    if (StringUtils.ValidaCampoVacioPersistencia(listaPaisesTemp.get(i).getNombrepais())) {
                        if (txtPais.equals(listaPaisesTemp.get(i).getNombrepais())) {
                            _ladaPais = listaPaisesTemp.get(i).getLada();
                        }
                    }
                }
            }
        } catch (Exception ex){}

        return _ladaPais;
    }

    /**
     * Requests TRAERPAISES and fills the country spinner with "--País--" followed by each
     * nombrepais, preselecting "Mexico" when present. Selecting an item stores its text in txtPais
     * and calls cargarEstados, so the preset selection also starts a state load. On an error the
     * dialog is hidden and the spinner keeps its earlier contents.
     */
    public void cargaPaises() {
        // Emptied before the request, so RegresaLadaPais finds no prefix until the reply arrives.
        listaPaisesTemp = new ArrayList<>();
        // The state and city spinners are shown here; cargarEstados and cargarCiudades only ever
        // set them VISIBLE again.
        estado.setVisibility(View.VISIBLE);
        ciudad.setVisibility(View.VISIBLE);

        generales.showpDialog("Cargando datos", false);

        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            generales.hidepDialog();
                            List<String> list = new ArrayList<>();

                            if (json.getBoolean("estatus")) {
                                // Placeholder at index 0; attemptLogin and RegresaLadaPais both
                                // compare against this exact text.
                                list.add("--País--");
                                JSONArray paises = json.getJSONArray("paises");
                                for (int indice = 0; indice < paises.length(); indice++) {
                                    JSONObject pais = paises.getJSONObject(indice);
                                    listaPaisesTemp.add(new PaisesBE(pais.getString("clavepais"), pais.getString("nombrepais"), pais.getString("lada")));
                                    list.add(pais.getString("nombrepais"));

                                    // The adapter, selection and listener are set inside the loop,
                                    // so after the final pass the spinner shows the placeholder
                                    // plus every country.
                                    ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, list);

                                    Pais.setAdapter(dataAdapter);

                                    try {
                                        Pais.setSelection(dataAdapter.getPosition("Mexico"));
                                    } catch (Exception ex) {}

                                    Pais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Stores the shown text, placeholder included, which
                                            // attemptLogin later rejects.
                                            txtPais = parent.getItemAtPosition(position).toString();
                                            cargarEstados();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("_TIPO", "TRAERPAISES");

                return params;
            }
        };
        // 10 s timeout with one retry.
        strq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        rqt.add(strq);
    }

    /**
     * Posts TRAERESTADOSPAIS with the current txtPais and fills the state spinner with
     * "--Estado--" plus each nombreEstado. Picking a state stores its text in txtEstado and calls
     * cargarCiudades, and the initial placeholder selection fires this too. getParams reads
     * txtPais when Volley builds the body, not when this method is called.
     */
    public void cargarEstados() {
        generales.showpDialog("Cargando datos", false);

        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            generales.hidepDialog();
                            List<String> list = new ArrayList<>();

                            if (json.getBoolean("estatus")) {
                                if (txtPais != null) {
                                    if (txtPais.trim().equals("Mexico")){
                                        estado.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Placeholder at index 0, matched by attemptLogin's state check.
                                list.add("--Estado--");
                                JSONArray estados = json.getJSONArray("estados");
                                for (int indice = 0; indice < estados.length(); indice++) {
                                    JSONObject estadoJson = estados.getJSONObject(indice);
                                    list.add(estadoJson.getString("nombreEstado"));
                                }

                                ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, list);
                                estado.setAdapter(dataAdapter);

                                estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        txtEstado = parent.getItemAtPosition(position).toString();
                                        cargarCiudades();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("_TIPO", "TRAERESTADOSPAIS");
                // Sends the country's display name, not its clavepais code.
                params.put("_PAIS", txtPais);

                return params;
            }
        };
        strq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        rqt.add(strq);
    }

    /**
     * Posts TRAERCIUDADES with txtEstado and fills the city spinner with "--Ciudad--" plus each
     * nombreCiudad. Choosing a city only updates txtCiudad, which ends the cascade.
     */
    public void cargarCiudades() {
        generales.showpDialog("Cargando datos", false);

        strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            generales.hidepDialog();
                            List<String> list = new ArrayList<>();
                            // Logs the raw reply at error level under the tag DataResponse.
                            Log.e("DataResponse", response);
                            // The placeholder is added before estatus is checked, but the list
                            // reaches the spinner only when estatus is true.
                            list.add("--Ciudad--");

                            if (json.getBoolean("estatus")) {
                                if (txtPais.trim().equals("Mexico")){
                                    ciudad.setVisibility(View.VISIBLE);
                                }

                                JSONArray ciudades = json.getJSONArray("ciudades");
                                for (int indice = 0; indice < ciudades.length(); indice++) {
                                    JSONObject ciudadJson = ciudades.getJSONObject(indice);
                                    list.add(ciudadJson.getString("nombreCiudad"));
                                }

                                ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, list);
                                ciudad.setAdapter(dataAdapter);
                                ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        txtCiudad = parent.getItemAtPosition(position).toString();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            generales.hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("_TIPO", "TRAERCIUDADES");
                // Sends the state's display name as chosen in the state spinner.
                params.put("_ESTADO", txtEstado);
                Log.e("TXT ESTADO", txtEstado);

                return params;
            }
        };
        strq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        rqt.add(strq);
    }

    /**
     * On each finger-down, if an EditText has focus and the touch lands outside its on-screen
     * bounds, focus is cleared and the soft keyboard is hidden. The event always goes on to the
     * superclass, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = getCurrentFocus();

                if (view instanceof EditText) {
                    Rect outRect = new Rect();
                    // Global visible bounds are in screen coordinates, matching getRawX and
                    // getRawY, which are also screen-relative.
                    view.getGlobalVisibleRect(outRect);

                    // Touch outside the focused field: drop focus and hide the keyboard
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        view.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }
}
