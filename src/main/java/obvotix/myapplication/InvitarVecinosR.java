/*
 * Lets the user add neighbours to their group by phone number, typed or picked from contacts, and
 * invite them over WhatsApp. On start it fires three independent POST requests. One fills the
 * banner label, one stores the WhatsApp invitation text in text, and one loads the country list,
 * whose reply then triggers the request for the user's own country name. RegresaLadaPais needs
 * both of those replies to turn txtPais into a dialing code; until then it yields an empty code.
 * The add button validates the field and posts the number without that code, and a reply that
 * calls for an invitation opens a dialog leading to EnviarWhatsAPPPersonalizado.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Entidades.PaisesBE;
import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.StringUtils;

public class InvitarVecinosR extends AppCompatActivity {
    private EditText mTelefono;
    /**
     * Country name of the current user as returned by cargarInformacion; it stays empty until that
     * reply arrives, and while empty RegresaLadaPais returns an empty code.
     */
    private String txtPais = "";
    /**
     * Countries with name and dialing code from cargaPaises, searched by name in RegresaLadaPais;
     * cargaPaises swaps in a new list before each request, so entries from an earlier load never
     * pile up.
     */
    private List<PaisesBE> listaPaisesTemp = new ArrayList<>();
    private Button btnAgregar, btnContinuar,btnWhatsapp;
    private Context ctx;
    /**
     * Request code passed to startActivityForResult by AbrirListaContactos and matched in
     * onActivityResult to recognise the contact pick.
     */
    static final int PICK_CONTACTS_RESULT = 1;
    private String strNombre;
    private RequestQueue rqt;
    private Generales generales;
    /**
     * WhatsApp invitation text, taken from the last element of the traerLinkWhats reply and sent
     * by both onClickWhatsApp and EnviarWhatsAPPPersonalizado; it is null until that reply
     * arrives.
     */
    String text;
    ImageView btnAbrirContactos;
    Integer tipoAlera;
    private TextView labMensajeCreacionConductor;
    /**
     * Queue wrapper used only by traerLinkWhats; every other request in this class goes through
     * rqt.
     */
    PHPVolley phpVolley;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitar_vecinos_r);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        phpVolley = new PHPVolley(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("¡AQUÍ AGREGA A TUS VECINOS!");
        ctx = this;
        tipoAlera = getIntent().getIntExtra("_TIPOALERTA", 2);
        // Only a _TIPOALERTA of 1 reaches this setTitle call; the default of 2 leaves the heading
        // set above.
        if(tipoAlera==1){
            setTitle("Agregar Vecino");
        }
        generales = new Generales(ctx);
        rqt = CustomVolleyRequest.getInstance(ctx).getRequestQueue();
        btnContinuar = findViewById(R.id.btnContinuar);
        btnAgregar = findViewById(R.id.btnInvitar);
        btnAbrirContactos = findViewById(R.id.btnAbrirContactos);
        labMensajeCreacionConductor = findViewById(R.id.labMensajeCreacionConductor);
        btnWhatsapp = findViewById(R.id.btnWhatsapp);
        mTelefono = findViewById(R.id.telefonoinvitado);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting PagerInicio removes this screen, so back does not
                // return to it.
                Intent intent = new Intent(ctx, PagerInicio.class);
                startActivity(intent);
                finish();
            }
        });
        btnAbrirContactos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbrirListaContactos();
            }
        });
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWhatsApp(v);
            }
        });
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrogrupo();
            }
        });
        // The three requests below run concurrently and their replies may arrive in any order;
        // only the country-name request is chained, inside cargaPaises, after the country list.
        CargaTextoCreacionConductor();
        Map<String, String> params = new HashMap<>();
        params.put("_TIPO", "TRAERLINKWHATS");
        traerLinkWhats(1, params, "");
        cargaPaises();
    }
    /**
     * Asks the server for the user data tied to this device and keeps the pais field of the last
     * row of datos in txtPais. Any failure, network or parse, is swallowed and leaves txtPais as
     * it was, so the dialing code lookup then yields an empty string.
     */
    private void cargarInformacion(String URL) {
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Boolean  estatus = jsonObject.getBoolean("estatus");
                        if (estatus) {
                            JSONArray jsonArray = jsonObject.getJSONArray("datos");
                            if(jsonArray != null) {
                                if(jsonArray.length()>0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonObject.getJSONArray("datos").getJSONObject(i);
                                        txtPais = obj.getString("pais");
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "TRAERINFORMACIONUSUARIO");
                    try {
                        // ANDROID_ID is the only user key sent; if reading it throws, the request
                        // still goes out with just _TIPO.
                        params.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    }catch (Exception e){
                    }
                    return params;
                }
            };
            // Allows 10000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(postRequest);
        }catch (Exception ex){}
    }

    /**
     * Finds the dialing code for txtPais in listaPaisesTemp by exact name match and skips the
     * placeholder "--País--". With several matches the last one wins. The result is an empty
     * string when either reply has not arrived or the name is not found. Example: txtPais "México"
     * with an entry ("México", "+52") returns "+52".
     */
    private String RegresaLadaPais(){
        String strLadaPais = "";
        try{
            if(StringUtils.ValidaCampoVacioPersistencia(txtPais)){
                if(!txtPais.equals("--País--")) {
                    for (int x = 0; x < listaPaisesTemp.size(); x++) {
                        if(StringUtils.ValidaCampoVacioPersistencia(listaPaisesTemp.get(x).getNombrepais())){
                            if(txtPais.equals(listaPaisesTemp.get(x).getNombrepais())){
                                strLadaPais = listaPaisesTemp.get(x).getLada();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
        }
        return strLadaPais;
    }

    /**
     * Loads all countries into a fresh listaPaisesTemp. Only then, inside the success handler,
     * does it call cargarInformacion, so the user's country name is requested once the list it
     * will be looked up in exists.
     */
    private void cargaPaises() {
        listaPaisesTemp = new ArrayList<>();
        try{
            StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Boolean estatus = jsonObject.getBoolean("estatus");
                                if (estatus) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("paises");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        listaPaisesTemp.add(new PaisesBE(
                                                obj.getString("clavepais"),
                                                obj.getString("nombrepais"),
                                                obj.getString("lada")
                                        ));
                                    }
                                }
                                // Runs whenever the reply parses and carries estatus, even when
                                // estatus is false; a reply that fails to parse skips it, and
                                // txtPais is then never loaded.
                                cargarInformacion(generales.getURL() + "includes/operaciones2/vecinoBU.php");
                            } catch (Exception ex) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "TRAERPAISES");
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(postRequest);
        }catch (Exception ex){}
    }

    /**
     * Restricting the picker to the Phone content type makes the returned URI point at a single
     * phone-number row, which onActivityResult reads.
     */
    private void AbrirListaContactos() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACTS_RESULT);
        } catch (Exception ex){
            Toast.makeText(ctx, "No fue posible abrir el listado de contactos", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_CONTACTS_RESULT) {
            try {
                Uri contactData = data.getData();
                // A cancelled pick never gets here because of the RESULT_OK check. A null cursor
                // or a missing column ends in the catch and its toast.
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                // Only the first row is read; the name goes to strNombre and the number is copied
                // into the field unchanged, so any spaces in it are removed later by
                // RegistrarVecino.
                if (c.moveToFirst()) {
                    int nameIdx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int numberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    strNombre = c.getString(nameIdx);
                    String phoneNumber = c.getString(numberIdx);
                    mTelefono.setText(phoneNumber);
                }
                c.close();
            }catch (Exception ex){
                Toast.makeText(ctx, "No fue posible obtener la información del contacto", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the dynamic text stored under key REGISTRA_VECINO and shows it in
     * labMensajeCreacionConductor; on any failure the label keeps its layout text.
     */
    private void CargaTextoCreacionConductor() {
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Boolean estatus = jsonObject.getBoolean("estatus");
                                if (estatus) {
                                    String strValor = jsonObject.getString("valor");
                                    if(strValor != null){
                                        labMensajeCreacionConductor.setText(jsonObject.getString("valor"));
                                    }
                                }
                            } catch (Exception ex) { }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) { }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "CARGAVALORTEXTODINAMICO");
                    params.put("_CLAVE", "REGISTRA_VECINO");
                    return params;
                }
            };
            // Allows 50000 ms per attempt, five times the 10000 ms used by cargaPaises and
            // cargarInformacion.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(postRequest);
        }catch (Exception ex){}
    }

    /**
     * Sends the number only when the field is not empty; an empty field gets the required-field
     * error and takes focus, and no request is made.
     */
    private void registrogrupo() {
        // Clears an error left from the previous attempt so that only the current check shows.
        mTelefono.setError(null);
        String telefono = mTelefono.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(telefono)) {
            mTelefono.setError(getString(R.string.error_field_required));
            focusView = mTelefono;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Checks connectivity first, so an offline tap gets an immediate toast instead of a
            // progress dialog followed by a network error.
            if(generales.isNetworkAvailable()) {
                RegistrarVecino(generales.getURL() + "includes/operaciones2/vecinoBU.php",telefono);
            }else{
                Toast.makeText(ctx,"No tienes Acceso a Internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a WhatsApp chat with the given number and the invitation text through an
     * api.whatsapp.com link. The user's country code is removed from the number and put back once
     * at the front. Example with code "+52": "525512345678" matches the prefix check and becomes
     * "5512345678", and the link gets phone=+525512345678.
     */
    public void EnviarWhatsAPPPersonalizado(String phone){
        try{
            String lada = RegresaLadaPais();
            String ladaSinMas = lada.replace("+", "");
            String ladaPais = RegresaLadaPais();
            // String.replace removes every occurrence of the code with its plus sign, so
            // "+525512345678" already becomes "5512345678" at this step.
            String telefonoLocal = phone.replace(ladaPais, "");
            // With no code known, x is 0, the prefix check compares two empty strings, and the
            // number passes through as is.
            int x = ladaSinMas.length();
            // quita la lada sin "+" si el número la trae al inicio
            String myNumber = telefonoLocal.substring(0, x);
            if (myNumber.equals(ladaSinMas)) {
                int y = telefonoLocal.length();
                telefonoLocal = telefonoLocal.substring(x, y);
            }
            // URLEncoder.encode throws on a null text, so if the invitation text has not arrived
            // yet the catch shows the WhatsApp toast instead.
            String url = "https://api.whatsapp.com/send?phone=" + ladaPais + telefonoLocal + "&text=" + URLEncoder.encode(text, "UTF-8");
            PackageManager pm = this.getPackageManager();
            // Throws NameNotFoundException when WhatsApp is not installed, which sends control to
            // the catch before any intent starts.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception ex){
            Toast.makeText(this, "Favor de verificar que tengas WhatsApp bien configurado", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Shares the invitation text through a plain-text send intent limited to the com.whatsapp
     * package.
     */
    public void onClickWhatsApp(View view) {
        PackageManager pm=getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            // Asks for the text again when StringUtils rejects it; that reply arrives
            // asynchronously, so only a later tap can use it.
            if(!StringUtils.ValidaCampoVacioPersistencia(text)) {
                Map<String, String> params = new HashMap<>();
                params.put("_TIPO", "TRAERLINKWHATS");
                traerLinkWhats(1, params, "");
            }
            // Throws NameNotFoundException if WhatsApp is missing, which ends in the toast below.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (Exception e) {
            Toast.makeText(this, "Favor de verificar que tengas WhatsApp bien configurado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the neighbour's number to vecinoBU.php behind a modal progress dialog, which every
     * reply and error path hides. Success reopens this activity. A false estatus is handled by
     * error_numero, where 2 means the neighbour was added and can now be invited over WhatsApp.
     */
    public void RegistrarVecino(String URL,final String strTelefono){
        generales.showpDialog(getString(R.string.prompt_agregarvecino), false);
        StringRequest postRequest = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("rta_servidor", jsonObject.getString("mensaje"));
                    generales.hidepDialog();
                    Boolean estatus = jsonObject.getBoolean("estatus");
                    if (estatus) {
                        // Rewords one specific server message before showing it; any other message
                        // is shown unchanged.
                        String strmensaje = jsonObject.getString("mensaje").replace("pero se agregado a su grupo envie una invitacion por whatsapp","pero se a agregado a su grupo");
                        Toast.makeText(ctx, strmensaje, Toast.LENGTH_LONG).show();
                        // Starting a new instance and finishing this one clears the field and
                        // reloads the label, the invitation text and the country data.
                        Intent inten =new Intent(ctx, InvitarVecinosR.class);
                        startActivity(inten);
                        finish();
                    }else{
                        // Values 1 and 3 only show the server's message; any other value except 2
                        // shows nothing.
                        if(jsonObject.getInt("error_numero")==1){
                            Toast.makeText(ctx, jsonObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                        }else if(jsonObject.getInt("error_numero")==2){
                            Toast.makeText(ctx, "Tu vecino se agregó satisfactoriamente.\nPuedes continuar agregando más vecinos.", Toast.LENGTH_LONG).show();
                            new AlertDialog.Builder(ctx)
                                    .setMessage(jsonObject.getString("mensaje"))
                                    .setPositiveButton("Enviar Invitación", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Whitespace is removed here because
                                            // EnviarWhatsAPPPersonalizado compares the leading
                                            // digits with the country code.
                                            EnviarWhatsAPPPersonalizado(strTelefono.replaceAll("\\s", ""));
                                        }
                                    }).setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            // Clears the field right away so another neighbour can be typed while
                            // the dialog is still open.
                            mTelefono.setText("");
                        }else if(jsonObject.getInt("error_numero")==3){
                            Toast.makeText(ctx, jsonObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (Exception ex){
                    generales.hidepDialog();
                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo", Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.hidepDialog();
                        Toast.makeText(getApplicationContext(), "Favor de verificar tu conexión a Internet", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Builds _TELEFONO with the same prefix stripping as EnviarWhatsAPPPersonalizado,
            // after removing whitespace. Example with code "+52": "+52 55 1234 5678" becomes
            // "+525512345678", then "5512345678", and the prefix check leaves it unchanged because
            // "55" differs from "52".
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("_TIPO", "AGREGARVECINOGRUPO");
                String telefonoLimpio = strTelefono.replaceAll("\\s", "");
                String ladaSinMas = RegresaLadaPais().replace("+", "");
                String telefonoLocal = telefonoLimpio.replace(RegresaLadaPais(), "");
                int x = ladaSinMas.length();
                String myNumber = telefonoLocal.substring(0, x);
                if (myNumber.equals(ladaSinMas)) {
                    int y = telefonoLocal.length();
                    telefonoLocal = telefonoLocal.substring(x, y);
                }
                params.put("_TELEFONO", telefonoLocal);
                try {
                    // The device ANDROID_ID identifies the user to the server, as it does in
                    // cargarInformacion.
                    params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                }catch (Exception e){
                    Toast.makeText(InvitarVecinosR.this, "Favor de volver a intentarlo.\nERROR: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return params;
            }
        };
        rqt.add(postRequest);
    }
    /**
     * Posts the given params to the URL chosen by generales.getUrlTipo(codigoIntent) and stores
     * the Texto field of the last array element in text. A false estatus shows the server's
     * mensaje and leaves text unchanged.
     */
    public void traerLinkWhats(final int codigoIntent, final Map<String, String> params, final String strIdentificador){
        StringRequest postRequest = new StringRequest(Request.Method.POST,generales.getUrlTipo(codigoIntent),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean estatus = jsonObject.getBoolean("estatus");
                            if(estatus) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Texto");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonObject.getJSONArray("Texto").getJSONObject(i);
                                    text = obj.getString("Texto");
                                }
                            }else{
                                generales.MostrarToast(jsonObject.getString("mensaje"));
                            }
                        }catch (Exception ex){
                            generales.MostrarToast("No fue posible cargar el mensaje de WhatsApp\nERROR: "+ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        generales.hidepDialog();
                        generales.MostrarToast("No fue posible cargar el mensaje de WhatsApp");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        phpVolley.AddStrq(postRequest);
    }

    /**
     * Closes the keyboard when a touch starts outside the focused text field; the event is always
     * passed on to super, so the tapped view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if ( v instanceof EditText){
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())){
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0 );
                }
            }
        }
        return super.dispatchTouchEvent( ev );
    }

}
