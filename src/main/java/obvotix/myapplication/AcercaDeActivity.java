/*
 * Shows the user's payment, license, siren and reward status, which it fetches from a server when
 * the screen opens, and sends the user on to payment or reward pages. onCreate binds the views,
 * hides the purchase and reward buttons, and posts an OBTENERINFORMACIONPAGO request. Its response
 * fills the text views and the contact list, and stores the person fields (name, phone, country,
 * clave) that later clicks read. The license button goes through traerLinkPagoLicencia and then
 * linkPago. The siren and Flic buttons go through traerLinkPagoSirena and then sirena, and the two
 * reward buttons call linkPago directly with the stored links. Each of these clicks may first show
 * an interstitial ad on about half of clicks, and only to users not marked as paid.
 */
package obvotix.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AdapterContacto;
import obvotix.myapplication.Encapsular.ItemContacto;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Activity que muestra información de usuario, pago y recompensas.
 * Permite renovar o adquirir licencia, sirena y registrar recompensas.
 */
public class AcercaDeActivity extends AppCompatActivity {
    /**
     * Backing list for the contact ListView. It is cleared and refilled from the "Contacto" array
     * of the payment-info response, then handed to AdapterContacto.
     */
    private List<ItemContacto> contactos = new ArrayList<>();
    private PreferenceData preferenceData;
    TextView Usuario, Version, Adisponibles, ARestantes, TSirena, Ftermino;
    ListView listaContacto;
    PHPVolley phpVolley;
    Generales generales;
    Button btnAdqLic, btnAdqSir, btnInfoPagoAdquirirFlic;
    Context context;
    /**
     * Created and loaded at the end of onCreate. The click listeners only reach it when clicked,
     * which is after onCreate has returned, so it is assigned by then.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Copied from the "_PAGOUSUARIOAPLICACION" preference at the end of onCreate. While it is
     * true, no click shows an interstitial.
     */
    public boolean bolPagoRealizadoUsuario = false;
    //RECOMPENSAS
    Button btnRegistrarRecompensa, btnMisRecompensas;
    /**
     * Reward page links. They stay empty unless the payment-info response carries non-empty
     * "PaginaRegRecompensas" or "PaginaVerRecompensas" values.
     */
    String strLinkRegRecompensas = "";
    String strLinkMisRecompensas = "";
    /**
     * Set by ObtenerInformacionPago and read later by the reward buttons and by sirena. Until that
     * response arrives they are empty strings, so an early click passes an empty name, phone and
     * country, and sirena appends an empty clave.
     */
    String strNombre = "";
    String strTelefono = "";
    String strPais = "";
    String strClavePersona = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Usuario = (TextView) findViewById(R.id.txtInfoPagoUsuario);
        Version = (TextView) findViewById(R.id.txtInfoVersion);
        Adisponibles = (TextView) findViewById(R.id.txtInfoPagoAlertasDisponibles);
        ARestantes = (TextView) findViewById(R.id.txtInfoPagoAlertasRestantes);
        TSirena = (TextView) findViewById(R.id.txtinfoPagoTieneAlarmaVecinal);
        Ftermino = (TextView) findViewById(R.id.txtInfoPagoFechaTermino);
        btnAdqLic = (Button) findViewById(R.id.btnInfoPagoAdquirirLicencia);
        // The three purchase buttons start GONE and become visible only once the payment-info
        // response decides they apply, so nothing can be bought before the status is known.
        btnAdqLic.setVisibility(View.GONE);
        btnAdqSir = (Button) findViewById(R.id.btnInfoPagoAdquirirsirena);
        btnAdqSir.setVisibility(View.GONE);
        btnInfoPagoAdquirirFlic = (Button) findViewById(R.id.btnInfoPagoAdquirirFlic);
        btnInfoPagoAdquirirFlic.setVisibility(View.GONE);
        btnRegistrarRecompensa = (Button) findViewById(R.id.btnRegistrarRecompensa);
        btnMisRecompensas = (Button) findViewById(R.id.btnMisRecompensas);
        listaContacto = (ListView) findViewById(R.id.ListaContacto);

        // Kept so code inside the anonymous callbacks can build the adapter and the ad, because
        // inside those callbacks "this" is the listener rather than the activity.
        context = this;
        preferenceData = new PreferenceData(this);
        this.setupActionBar();
        generales = new Generales(this);
        phpVolley = new PHPVolley(this);
        this.setTitle(this.getString(R.string.title_activity_acercade));

        // The ANDROID_ID identifies the device to the server. If reading it throws, a toast is
        // shown but the request is still sent, without the "_ID_ANDROID" field.
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("_TIPO", "OBTENERINFORMACIONPAGO");
        try {
            parametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            Toast.makeText(this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
        }

        // Type 1 is passed to generales.getUrlTipo to choose the service URL. Every request in
        // this class uses the same value.
        ObtenerInformacionPago(1, parametros, "Actualizando Informacion");

        btnAdqLic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // nextInt(100) yields 0 to 99, so valor % 2 == 0 holds for 50 of the 100
                    // values; for example, 42 passes and 17 does not. The ad shows only when that
                    // check passes, the ad has loaded, the user has not paid and
                    // "_HABILITADOADMOBINTER" is true. Any exception in this check is swallowed,
                    // so the payment request below is still sent.
                    Random random = new Random();
                    int valor = random.nextInt(100);
                    if (valor < 0)
                        valor *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && valor % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER"))
                        mInterstitialAd.show();
                } catch (Exception e) {
                }
                // The parameter map is rebuilt on every click, so the ANDROID_ID is read again
                // each time.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "TRAERURLPAGONEW");
                try {
                    parametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    Toast.makeText(AcercaDeActivity.this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                }
                traerLinkPagoLicencia(1, parametros, "Obteniendo Informacion");
            }
        });
        btnAdqSir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same ad gate as the license button. The request then asks for
                    // TRAERINFORMACIONPAGOSIRENA, and its "links" field is opened by sirena.
                    Random random = new Random();
                    int valor = random.nextInt(100);
                    if (valor < 0)
                        valor *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && valor % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER"))
                        mInterstitialAd.show();
                } catch (Exception e) {
                }
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "TRAERINFORMACIONPAGOSIRENA");
                try {
                    parametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    Toast.makeText(AcercaDeActivity.this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
                }
                traerLinkPagoSirena(1, parametros, "Obteniendo Informacion");
            }
        });
        btnInfoPagoAdquirirFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Random random = new Random();
                    int valor = random.nextInt(100);
                    if (valor < 0)
                        valor *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && valor % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER"))
                        mInterstitialAd.show();
                } catch (Exception e) {
                }
                // Flic shares traerLinkPagoSirena with the siren button; only _TIPO differs.
                // Unlike the other clicks, the ANDROID_ID read here is not inside a try, so an
                // exception from it leaves onClick before any request is made.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "TRAERINFORMACIONPAGOFLIC");
                parametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                traerLinkPagoSirena(1, parametros, "Obteniendo Informacion");
            }
        });

        try {
            // Writes an empty "_MODULO" into the "PREFIJOS" preferences every time the screen is
            // created. apply() stores it asynchronously, and any failure is ignored.
            SharedPreferences preferences = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_MODULO", "");
            editor.apply();
        } catch (Exception e) {
        }

        // The reward buttons stay hidden until the response sets OpcionbtnRegistrarRecompensa or
        // OpcionbtnMisRecompensas to "1".
        btnRegistrarRecompensa.setVisibility(View.GONE);
        btnMisRecompensas.setVisibility(View.GONE);
        btnRegistrarRecompensa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Random random = new Random();
                    int valor = random.nextInt(100);
                    if (valor < 0)
                        valor *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && valor % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER"))
                        mInterstitialAd.show();
                } catch (Exception e) {
                }
                // Uses the registration link and person data saved from the payment-info response.
                // Because it goes through linkPago, a link containing "INTERNAURL" opens
                // WebViewPago and any other link opens externally.
                linkPago(strNombre, strTelefono, strPais, strLinkRegRecompensas);
            }
        });
        btnMisRecompensas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Random random = new Random();
                    int valor = random.nextInt(100);
                    if (valor < 0)
                        valor *= -1;
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && valor % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER"))
                        mInterstitialAd.show();
                } catch (Exception e) {
                }
                // Same path as the register button, but with the "see my rewards" link.
                linkPago(strNombre, strTelefono, strPais, strLinkMisRecompensas);
            }
        });
        //ANUNCIOS
        mInterstitialAd = new InterstitialAd(context);
        // Loading starts here, so isLoaded stays false until the load completes, and clicks made
        // before then show no ad.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Read last. The listeners check this field when clicked, so the value read here governs
        // every click on this instance.
        bolPagoRealizadoUsuario = preferenceData.getValueBoolean("_PAGOUSUARIOAPLICACION");
    }

    /**
     * Obtiene información sobre el pago y la licencia del usuario.
     *
     * @param iLayout  tipo de url del servicio
     * @param _info    parámetros de consulta
     * @param _mensaje mensaje que se muestra durante el proceso
     */
    public void ObtenerInformacionPago(int iLayout, final Map<String, String> _info, final String _mensaje) {
        // The progress dialog stays up until the response or error listener hides it. Volley
        // delivers both listeners on the main thread, which is why they can touch views directly.
        generales.showpDialog(_mensaje, false);
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(iLayout), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("NERROR", response);
                    JSONObject jo;
                    try {
                        jo = new JSONObject(response);
                        generales.hidepDialog();
                        // When "estatus" is false, the server's "mensaje" is shown and the method
                        // returns before the visibility blocks at the end. The purchase and reward
                        // buttons therefore stay GONE, as onCreate left them.
                        if (jo.getBoolean("estatus")) {
                            Usuario.setText(jo.getString("Usuario"));
                            String sVersion = "";
                            if (jo.getString("Version") != null) {
                                // Maps the server's version to a label after trimming and
                                // upper-casing it. For example, " licencia " becomes "PRO",
                                // "Gratuita" becomes "PATROCINADA", and any other value gives an
                                // empty label.
                                sVersion = jo.getString("Version").toUpperCase().trim().equals("LICENCIA") ? "PRO" : "";
                                sVersion = jo.getString("Version").toUpperCase().trim().equals("GRATUITA") ? "PATROCINADA" : sVersion;
                            }
                            Version.setText(sVersion);
                            Adisponibles.setText(jo.getString("Adisponibles"));
                            ARestantes.setText(jo.getString("ARestantes"));
                            TSirena.setText(jo.getString("TSirenas"));

                            // First pass keyed on "TPago": a paid license hides the button with
                            // INVISIBLE, which keeps its space, and an unpaid one shows it. The
                            // "MostratAdquirirLicencia" block below can still switch it to GONE.
                            if (jo.getBoolean("TPago"))
                                btnAdqLic.setVisibility(View.INVISIBLE);
                            else
                                btnAdqLic.setVisibility(View.VISIBLE);
                            if (jo.getBoolean("TSirena"))
                                btnAdqSir.setVisibility(View.INVISIBLE);
                            else
                                btnAdqSir.setVisibility(View.VISIBLE);
                            Ftermino.setText(jo.getString("FTermino"));
                            JSONArray mJsonArray = jo.getJSONArray("Contacto");
                            JSONObject joContacto;
                            try {
                                contactos.clear();
                                // An empty array leaves the list without an adapter. An error
                                // while parsing any contact is swallowed here, so the rest of the
                                // response is still applied, but then no adapter is set.
                                if (mJsonArray.length() != 0) {
                                    for (int i = 0; i < (mJsonArray.length()); i++) {
                                        joContacto = (JSONObject) mJsonArray.get(i);
                                        System.gc();
                                        contactos.add(new ItemContacto(joContacto.getString("titulo"), joContacto.getString("descripcion"), joContacto.getString("link"), joContacto.getString("accion")));
                                    }
                                    System.gc();
                                    listaContacto.setAdapter(new AdapterContacto(context, R.layout.itemcontacto, contactos));
                                }
                            } catch (Exception e) {

                            }
                            // org.json's getString throws when a key is absent. If any of the keys
                            // read from here on is missing, control jumps to the outer catch,
                            // which shows the failure toast and returns.
                            if (jo.getString("btnRegistrarRecompensa") != null)
                                btnRegistrarRecompensa.setText(jo.getString("btnRegistrarRecompensa"));
                            if (jo.getString("btnMisRecompensas") != null)
                                btnMisRecompensas.setText(jo.getString("btnMisRecompensas"));
                            if (jo.getString("OpcionbtnRegistrarRecompensa") != null)
                                if (jo.getString("OpcionbtnRegistrarRecompensa").trim().equals("1")) {
                                    btnRegistrarRecompensa.setVisibility(View.VISIBLE);
                                }
                            if (jo.getString("OpcionbtnMisRecompensas") != null)
                                if (jo.getString("OpcionbtnMisRecompensas").trim().equals("1")) {
                                    btnMisRecompensas.setVisibility(View.VISIBLE);
                                }

                            // Decides which single reward button remains. With both options "1"
                            // and validation "0", only Registrar shows; with both options "1" and
                            // validation "1", only Mis Recompensas shows. When only one option is
                            // "1", that button stays as it was.
                            if (jo.getString("ValidaRegistroRecompensa") != null)
                                if (jo.getString("ValidaRegistroRecompensa").trim().equals("0") && btnRegistrarRecompensa.getVisibility() == View.VISIBLE) {
                                    btnRegistrarRecompensa.setVisibility(View.VISIBLE);
                                    btnMisRecompensas.setVisibility(View.GONE);
                                } else if (btnMisRecompensas.getVisibility() == View.VISIBLE) {
                                    btnRegistrarRecompensa.setVisibility(View.GONE);
                                    btnMisRecompensas.setVisibility(View.VISIBLE);
                                }

                            // The stored links are replaced only by non-empty values. Otherwise
                            // they keep their previous content, which is the empty string from
                            // initialisation.
                            if (jo.getString("PaginaRegRecompensas") != null)
                                if (!jo.getString("PaginaRegRecompensas").isEmpty())
                                    strLinkRegRecompensas = jo.getString("PaginaRegRecompensas");
                            if (jo.getString("PaginaVerRecompensas") != null)
                                if (!jo.getString("PaginaVerRecompensas").isEmpty())
                                    strLinkMisRecompensas = jo.getString("PaginaVerRecompensas");
                            // Stores the country and the first DatosPersona entry for later
                            // clicks. An empty DatosPersona array makes getJSONObject(0) throw
                            // into the catch below.
                            strPais = jo.getString("Pais");
                            JSONArray joPersona = jo.getJSONArray("DatosPersona");
                            JSONObject joDatosPersona = joPersona.getJSONObject(0);
                            strNombre = joDatosPersona.getString("nombre");
                            strTelefono = joDatosPersona.getString("telefono");
                            strClavePersona = joDatosPersona.getString("clave_persona");
                        } else {
                            generales.MostrarToast(jo.getString("mensaje"));
                            return;
                        }
                    } catch (Exception e) {
                        // Reached on malformed JSON or on any missing key above. Returning here
                        // skips the final visibility blocks, so the buttons keep whatever state
                        // the code above had already set.
                        Toast.makeText(getApplicationContext(), "No se pudo cargar la información del pago", Toast.LENGTH_LONG).show();
                        generales.hidepDialog();
                        Log.d("NERROR", e.getMessage());
                        return;
                    }
                    // Each final block has its own try, so a missing flag leaves only that button
                    // as set above. The license button shows only when the flag is "1" and TPago
                    // is false. For example, TPago false with flag "0" shows it in the first pass
                    // and then sets it GONE here.
                    try {
                        if (jo.getString("MostratAdquirirLicencia") != null) {
                            if (jo.getString("MostratAdquirirLicencia").trim().equals("1") && !jo.getBoolean("TPago")) { btnAdqLic.setVisibility(View.VISIBLE); }
                            else { btnAdqLic.setVisibility(View.GONE); }
                        } else { btnAdqLic.setVisibility(View.GONE); }
                    } catch (Exception e) { }// el campo no existe
                    try {
                        if (jo.getString("MostratAdquirirSirena")!=null) {
                            // Same rule for the siren button, with TSirena as the owned check.
                            if (jo.getString("MostratAdquirirSirena").trim().equals("1") && !jo.getBoolean("TSirena")) {btnAdqSir.setVisibility(View.VISIBLE); }
                            else { btnAdqSir.setVisibility(View.GONE); }
                        } else { btnAdqSir.setVisibility(View.GONE); }
                    }catch (Exception e){}// el campo no existe
                    try {
                        // The Flic button depends only on its flag, with no owned check. If the
                        // key is absent, the button remains GONE from onCreate.
                        if(jo.getString("MostrarAdquirirFlic")!=null){
                            if(jo.getString("MostrarAdquirirFlic").trim().equals("1")){ btnInfoPagoAdquirirFlic.setVisibility(View.VISIBLE); }
                            else{ btnInfoPagoAdquirirFlic.setVisibility(View.GONE); }
                        }else { btnInfoPagoAdquirirFlic.setVisibility(View.GONE); }
                    }catch (Exception e){}// el campo no existe

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, only a toast is shown. The text views stay
                    // empty and the buttons remain as onCreate left them.
                    Toast.makeText(getApplicationContext(), "No se pudo cargar la información del pago", Toast.LENGTH_LONG).show();
                    generales.hidepDialog();
                    Log.d("NERROR", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley reads this map when it builds the form-encoded POST body, so the
                    // values are the ones in the map at send time.
                    return _info;
                }
            };
            // 50000 ms initial timeout with Volley's default retry count and backoff multiplier,
            // so a request that times out may be sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            phpVolley.AddStrq(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Obtiene y abre el link de pago para la licencia.
     *
     * @param iLayout  tipo de url del servicio
     * @param _info    parámetros de consulta
     * @param _mensaje mensaje que se muestra durante el proceso
     */
    public void traerLinkPagoLicencia(int iLayout, final Map<String, String> _info, final String _mensaje) {
        generales.showpDialog(_mensaje, true);
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(iLayout), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Reads "Url", "Pais" and the first "DatosPersona" entry into locals; the
                        // local strPais hides the field. The stored fields used by the reward
                        // buttons and sirena are therefore not changed here.
                        JSONObject jo = new JSONObject(response);
                        generales.hidepDialog();
                        if (jo.getBoolean("estatus")) {
                            String link = jo.getString("Url");
                            String strPais = jo.getString("Pais");
                            JSONArray joPersona = jo.getJSONArray("DatosPersona");
                            JSONObject joDatosPersona = joPersona.getJSONObject(0);
                            String nombre = joDatosPersona.getString("nombre");
                            String telefono = joDatosPersona.getString("telefono");
                            linkPago(nombre, telefono, strPais, link);
                        } else {
                            generales.MostrarToast(jo.getString("mensaje"));
                        }
                    } catch (Exception e) {
                        generales.hidepDialog();
                        Toast.makeText(getApplicationContext(), "No fue posible cargar el link", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.hidepDialog();
                    // Shows a connection hint when no network is available; any other failure gets
                    // the generic link message.
                    if (!generales.isNetworkAvailable())
                        generales.MostrarToast("Verifica tu conexión a internet");
                    else
                        Toast.makeText(getApplicationContext(), "No fue posible cargar el link", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return _info;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            phpVolley.AddStrq(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Abre un link de pago para la licencia,
     * puede ser interno o externo según sea necesario.
     *
     * @param nombre Nombre de la persona
     * @param telefono Telefono de la persona
     * @param strPais Pais de la persona
     * @param link Link para el pago
     */
    public void linkPago(String nombre, String telefono, String strPais, String link) {
        // Three gates lead to a toast: a null link, a link rejected by
        // StringUtils.ValidaCampoVacioPersistencia, and an exception while launching. A link
        // containing "INTERNAURL" opens in WebViewPago; any other link goes to licencia.
        if (link != null) {
            if (StringUtils.ValidaCampoVacioPersistencia(link)) {
                try {
                    if (link.contains("INTERNAURL")) {
                        Intent iManual = new Intent(this, WebViewPago.class);
                        // These extra keys are how WebViewPago receives the person data and the
                        // target URL.
                        iManual.putExtra("Nombre", nombre);
                        iManual.putExtra("Telefono", telefono);
                        iManual.putExtra("Pais", strPais);
                        iManual.putExtra("URL", link);
                        startActivity(iManual);
                    } else
                        licencia(link);
                } catch (Exception e) {
                    generales.MostrarToast("No se cargo la dirección Web");
                }
            } else
                generales.MostrarToast("No se cargo la dirección Web");
        } else
            generales.MostrarToast("No se cargo la dirección Web");
    }

    /**
     * Abre una Url de pagina web para la Licencia.
     *
     * @param strUrl Url para la pagina web
     */
    public void licencia(String strUrl) {
        try {
            // If no installed app can handle the URL, resolveActivity returns null and nothing
            // happens, with no message. Only an exception produces a toast.
            Uri uri = Uri.parse(strUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivity(intent);
        } catch (Exception e) {
            generales.MostrarToast("Carga link de pago. Conflicto: " + e.getMessage());
        }
    }

    /**
     * Obtiene el link de pago de la sirena o del Flic mediante un servicio web y lo abre.
     *
     * @param iLayout  tipo de url del servicio
     * @param _info    parámetros de consulta
     * @param _mensaje mensaje que se muestra durante el proceso
     */
    public void traerLinkPagoSirena(int iLayout, final Map<String, String> _info, final String _mensaje) {
        try {
            // Here the dialog is shown inside the try, so an exception from showpDialog is
            // swallowed and no request is sent.
            generales.showpDialog(_mensaje, true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(iLayout), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        generales.hidepDialog();
                        if (jo.getBoolean("estatus")) {
                            // The link comes from "links" rather than "Url", and no person data is
                            // read. sirena uses the fields stored by ObtenerInformacionPago.
                            String link = jo.getString("links");
                            sirena(link);
                        } else {
                            generales.MostrarToast(jo.getString("mensaje"));
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "No se pudo cargar el link", Toast.LENGTH_LONG).show();
                        generales.hidepDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.hidepDialog();
                    if (!generales.isNetworkAvailable())
                        generales.MostrarToast("Verifica tu conexión a internet");
                    else
                        Toast.makeText(getApplicationContext(), "No se pudo cargar el link", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return _info;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            phpVolley.AddStrq(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Abre un link según sea el caso
     * (interno: abre una pagina web interna, externo: abre el navegador predeterminado).
     * En ambos casos agrega la clave_persona al final del link.
     *
     * @param strUrl Recibe el link para abrir
     */
    public void sirena(String strUrl) {
        try {
            if (strUrl != null) {
                // After trimming, rejects an empty string and the literal texts "[]" and "null".
                // The untrimmed string is what gets concatenated below.
                if (!strUrl.trim().equals("") && !strUrl.trim().equals("[]") && !strUrl.trim().equals("null")) {
                    try {
                        if (strUrl.contains("INTERNAURL")) {
                            Intent iManual = new Intent(this, WebViewPago.class);
                            iManual.putExtra("Nombre", strNombre);
                            iManual.putExtra("Telefono", strTelefono);
                            iManual.putExtra("Pais", strPais);
                            // The clave is appended with no separator. For example, a link ending
                            // in "id=" with clave 57 becomes "...id=57", so the server link must
                            // already end with the separator it needs.
                            iManual.putExtra("URL", strUrl + strClavePersona);
                            startActivity(iManual);
                        } else {
                            Uri uri = Uri.parse(strUrl + strClavePersona);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // As in licencia, if no app can handle the URL, nothing opens and no
                            // message is shown.
                            if (intent.resolveActivity(getPackageManager()) != null)
                                startActivity(intent);
                        }
                    } catch (Exception e) {
                        generales.MostrarToast("No se cargo la dirección Web. Contingencia: " + e.getMessage());
                    }
                } else
                    generales.MostrarToast("No se cargo la dirección Web");
            } else
                generales.MostrarToast("No se cargo la dirección Web");
        } catch (Exception e) {
            generales.MostrarToast("No se cargo la dirección Web. Contingencia: " + e.getMessage());
        }
    }

    /**
     * Detona un intent dependiendo si se quiere llamar, enviar mensaje por WhatsApp, ir a Maps o enviar correo
     */
    public void detonarAccion(String accion, String telefono, String link) {
        // Switch on a String: a null accion throws NullPointerException before any case runs, and
        // an unmatched value does nothing.
        switch (accion) {
            case "Llamar":
                try {
                    // Without CALL_PHONE, this asks for it with request code 1000 and places no
                    // call. The call only happens on a later invocation after the permission is
                    // granted.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                    } else {
                        // ACTION_CALL dials at once, without the dialer's confirmation step, which
                        // is why it needs CALL_PHONE.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telefono)));
                    }
                } catch (Exception e) {
                    generales.MostrarToast("Conflicto: " + e.getMessage());
                }
                break;
            case "Wapp":
                try {
                    // A non-null launch intent means WhatsApp is installed. The "smsto:+" prefix
                    // means telefono must carry the country code without its own leading plus.
                    if (getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
                        Uri uri = Uri.parse("smsto:+" + telefono);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);
                    } else
                        generales.MostrarToastLargo("Instala la aplicación ''Whastapp''");
                } catch (Exception e) {
                    generales.MostrarToast("Conflicto: " + e.getMessage());
                }
                break;
            case "Maps":
                try {
                    // Sends the link to Google Maps when it is installed; otherwise any app that
                    // can view the link handles it.
                    if (getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps") != null) {
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(link);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                } catch (Exception e) {
                    generales.MostrarToast("Conflicto: " + e.getMessage());
                }
                break;
            case "Correo":
                try {
                    String[] TO = {"soporte@contacto.example"};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
                        // finish() closes this screen as soon as the chooser is launched, so
                        // leaving the email app returns to the previous screen rather than here.
                        finish();
                    } catch (Exception ex) {
                        generales.MostrarToast("No tienes aplicaciones para enviar mensajes");
                    }
                } catch (Exception e) {
                    generales.MostrarToast("Conflicto: " + e.getMessage());
                }
                break;
        }
    }

    /**
     * Configura el action bar.
     * Se configura para que cuando se presiona el
     * boton de "atrás" regrese a la pantalla anterior.
     */
    private void setupActionBar() {
        // Turns on the up arrow. onOptionsItemSelected handles its press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up is treated as back, so it returns to whatever screen launched this one.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Only delegates. Payment info is fetched once, in onCreate, so returning from a payment
        // page does not refresh the screen.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
