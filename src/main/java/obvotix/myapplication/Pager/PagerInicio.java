/*
 * Runs the app's main tabbed screen: onCreate resets shared flags, reads launch extras to pick the
 * opening tab or open web viewers, builds a five-page ViewPager, then sends Volley POSTs to
 * generales.getUrlTipo(1), each named by a _TIPO value and carrying the device ANDROID_ID.
 * Responses write PreferenceData and drive the UI: payment status hides or shows the bottom ad
 * area, the chat group opens Firebase listeners that put a "*" on tab 3, and invitations, surveys
 * and campaigns open dialogs. The "PREFIJOS" keys _MODULO, _APPESTATUS and _CONTADOR are shared by
 * the page listener, the chat listeners and the lifecycle callbacks, which also start or stop
 * LocationUpdatesService updates.
 */
package obvotix.myapplication.Pager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AdapterPreguntas;
import obvotix.myapplication.Chat_Soporte;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.Preguntas;
import obvotix.myapplication.Entidades.EncuestasRespuestasBE;
import obvotix.myapplication.Entidades.OpcionesPreguntasEncuestaBE;
import obvotix.myapplication.Entidades.Per_Entidad_Chat;
import obvotix.myapplication.Entidades.Per_Entidad_ValidaPago;
import obvotix.myapplication.Entidades.PreguntasEncuestaBE;
import obvotix.myapplication.Fragment_Chat;
import obvotix.myapplication.Fragment_Inicio;
import obvotix.myapplication.Fragment_TiendaLinea;
import obvotix.myapplication.Fragments.FragmentInicio;
import obvotix.myapplication.LocationUpdatesService;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.BaseActivity;
import obvotix.myapplication.Utilidad.FuncionesGenerales;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.LocationHelper;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;
import obvotix.myapplication.UtilsGPS;
import obvotix.myapplication.VisorNotificacionWeb;
import obvotix.myapplication.VisorWeb_NotificacionFCM;
import obvotix.myapplication.WebViewPago;

public class PagerInicio extends BaseActivity
{
    /**
     * Countdown labels of the dialog built by muestraPublicidad; muestraPublicidadNuevo declares
     * final locals with the same names, so each of its dialogs keeps its own labels instead of
     * these fields.
     */
    private TextView contador, textContador;
    /**
     * Incremented on every countdown tick of both ad dialogs and never reset in this class, so it
     * counts ticks across all dialogs shown since creation.
     */
    public int counter;
    private ProgressBar proBarraEsperaPublicidad;
    /**
     * Progress state of the campaign countdown: the first field holds the value the bar shows on
     * the next tick, the _Aux field holds the fixed step per second, both computed as 100 divided
     * by the campaign duration in muestraPublicidadNuevo.
     */
    private int dobProgresoEsperaPublicdad;
    private int dobProgresoEsperaPublicdad_Aux;
    DatabaseReference DB_ReferenciaServidor;
    DatabaseReference encuestas;
    FirebaseDatabase database;
    private ImageLoader imageLoader;
    private Generales generales;
    private RequestQueue rqt;
    /**
     * Written with the duration in seconds of the last ad dialog opened, by both muestraPublicidad
     * and muestraPublicidadNuevo.
     */
    public int retroceso;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Overwritten for each survey while consultaEncuestas walks its response array; cargaPreguntas
     * copies them into finals at call time, so each survey sheet keeps the values current at that
     * moment.
     */
    private String idEncuesta, imagenEncuesta, nombreEncuesta;
    private List<PreguntasEncuestaBE> lisPreguntas;
    private List<OpcionesPreguntasEncuestaBE> lisPreguntasOpciones;
    private List<Preguntas> listaPreguntas;
    private String tipoAlerta;
    private Context ctx;
    private FirebaseAuth mAuth;
    private DatabaseReference databaseReferenceChatGrupo;
    private DatabaseReference databaseReferenceChatSoporte;
    private ValueEventListener evedatabaseReferenceChatGrupo;
    private ValueEventListener evedatabaseReferenceChatSoporte;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Taken lazily from the adapter on the first page change and reused afterwards to refresh page
     * 2 when it is selected.
     */
    private Ultima_alerta objUltima_alerta;
    /**
     * One flag per chat listener: false until that listener's first snapshot has been consumed,
     * which keeps the initial read of existing messages from counting as unread.
     */
    boolean intChatGrupo=false,intChatSoporte=false;
    private SharedPreferences objSharedPreferences;
    /**
     * openTab and tabPage are set only when the TIPO_ALERTA extra is non-empty; cargaVistas reads
     * them to jump to a page instead of selecting tab 1.
     */
    private boolean openTab;
    private int tabPage;
    private SharedPreferences objSharedPreferencesBotonFlic;
    /**
     * Chat kind from the TIPO_CHAT extra when the alert opens tab 3; the value 2 also starts
     * Chat_Soporte on top of the pager, any other value or a parse failure leaves it at 1.
     */
    private int intTipoChat=1;
    private String strAccionPantallaAccesorios="";
    private boolean openPantallaAccesorios,openPantallaVigilantes;
    private String strValidaPagoUsuario="";
    private LocationHelper gps;
    /**
     * Set by the error callback of the chat configuration request so
     * MuestraMensajeConfiguracionChat can tell a connection failure from an unknown user.
     */
    private boolean bolEsdtatusInternetNoConexion=false;
    /**
     * Location taken once in onCreate, or (0.0, 0.0) when LocationHelper cannot provide one; sent
     * as _LATITUD/_LONGITUD with survey answers and campaign clicks.
     */
    private LatLng latLng;
    private RelativeLayout contentPager;
    public RelativeLayout objRelativeLayout;
    private Gson objGson;
    PreferenceData preferenceData;
    TabLayout tabLayout = null;
    /**
     * Bottom margin the layout gave the pager container, captured before any change so showing the
     * bottom ad can restore it after other paths set it to 0.
     */
    private int intMarginBottom = 0;
    /**
     * Cached chat configuration JSON; it stays empty when no usable cache exists, which tells the
     * network callback in CargaConfiguracionChat that it must create the chat listeners itself.
     */
    private String strConfiguracionChat = "";
    /**
     * Guard against stacking campaign dialogs: true while a campaign request is pending or a
     * campaign dialog is on screen.
     */
    private Boolean bolPublicidadVisible = false;
    ReviewManager manager;
    ReviewInfo reviewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mAuth = FirebaseAuth.getInstance();
        ctx=this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        preferenceData=new PreferenceData(ctx);
        objGson=new Gson();
        generales = new Generales(ctx);
        rqt = Volley.newRequestQueue(ctx);

        try{
            // Clears the "actividad" entry each time this screen is created; commit writes
            // synchronously, so the value is empty before anything below runs.
            objSharedPreferences = getSharedPreferences("actividad", MODE_PRIVATE);
            SharedPreferences.Editor editor = objSharedPreferences.edit();
            editor.putString("actividad", "");
            editor.commit();
        }catch (Exception io){}

        try{
            // _MODULO "" means the chat page is not in front and _APPESTATUS "OPEN" marks the
            // screen as running; onPageSelected, onResume and onDestroy keep rewriting the same
            // keys.
            SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
            editor.putString("_MODULO", "");
            editor.putString("_APPESTATUS", "OPEN");
            editor.apply();
        }catch (Exception io){}

        // secc publicidad
        contentPager=findViewById(R.id.include_pager);
        contentPager.setVisibility(View.VISIBLE);
        // objParams is the container's own LayoutParams object, so every later setMargins call
        // mutates it and needs setLayoutParams to take effect; intMarginBottom keeps its untouched
        // bottom margin for restoring.
        objParams = (CoordinatorLayout.LayoutParams)contentPager.getLayoutParams();
        intMarginBottom=objParams.bottomMargin;
        database = FirebaseDatabase.getInstance();
        encuestas = database.getReference("encuestas");
        try{
            DB_ReferenciaServidor = database.getReference("serverActivo");
            // Keeps the SERVERACTIVO preference in step with the serverActivo/url_temp node for as
            // long as the listener lives; a null value leaves the previously stored server
            // unchanged.
            DB_ReferenciaServidor.child("url_temp").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null)
                    {
                    }else{
                        String valor = dataSnapshot.getValue().toString();
                        preferenceData.setValuesString("SERVERACTIVO", valor);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }catch(Exception ex){

        }
        // encabezado
        idEncuesta = "";
        tipoAlerta = "";
        openTab=false;
        tabPage=0;
        intTabSeleccion=1; // es estático: sin TAB_PAGE se abre la pestaña 1, no la que quedó de antes
        strAccionPantallaAccesorios="";
        openPantallaAccesorios=false;
        openPantallaVigilantes=false;
        tipoAlerta = getIntent().getStringExtra("TIPO_ALERTA");
        strAccionPantallaAccesorios=getIntent().getStringExtra("ACCION_PANTALLAACCESORIOS");
        // Only a non-empty TIPO_ALERTA forces a page; TAB_PAGE defaults to 0 when missing. For the
        // chat page the TIPO_CHAT extra is read as a numeric string, otherwise the arrival through
        // a notification is logged by enviaRegistro, whose parameters read tipoAlerta when the
        // request is sent.
        if (tipoAlerta != null && !tipoAlerta.equals("")) {
            openTab=true;
            tabPage= getIntent().getIntExtra("TAB_PAGE",0);

            if(tabPage==3){
                try{
                    // A missing extra gives null and a non-numeric one throws
                    // NumberFormatException; both end in the fallback value 1.
                    intTipoChat=Integer.parseInt(getIntent().getStringExtra("TIPO_CHAT"));
                }catch (Exception ex){
                    intTipoChat=1;
                }

            }else{
                enviaRegistro();
            }

        }
        // IRACCESORIOS and IRVIGILANTES are compared after trimming; any other text sets neither
        // flag, and cargaVistas opens the matching drawer screen only when a flag is set.
        if(StringUtils.ValidaCampoVacioPersistencia(strAccionPantallaAccesorios)){

            if(strAccionPantallaAccesorios.trim().equals("IRACCESORIOS")){
                openPantallaAccesorios =true;
            }else if(strAccionPantallaAccesorios.trim().equals("IRVIGILANTES")){
                openPantallaVigilantes =true;
            }
        }
        // Both URL extras are checked independently, so a launch carrying both starts
        // VisorWeb_NotificacionFCM and VisorNotificacionWeb, the second on top of the first.
        String url = getIntent().getStringExtra("URL");
        if (url != null && !url.equals("")) {
            Intent intent = new Intent(this, VisorWeb_NotificacionFCM.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
        String url2 = getIntent().getStringExtra("URL_PERSONALIZADA");

        if (url2 != null && !url2.equals("")) {
            Intent intent =new Intent(this, VisorNotificacionWeb.class);
            intent.putExtra("URL_PERSONALIZADA", url2);
            intent.putExtra("ID_OPCION", getIntent().getStringExtra("ID_OPCION"));
            startActivity(intent);
        }
        // cargamos la vistas
        cargaVistas();
        // VERIFICO SI TENGO INVITACIONES
        VerificaTengoInvitaciones();
        //REGISTRO BITACORA ACCESO
        FuncionesGenerales.REGISTRABITACORAACCESO(PagerInicio.this);

        // en el primer inicio de la aplicacion no se consultan encuestas, publicidad ni evaluacion
        if (FuncionesGenerales.intBanderaIniciaAplicacion == 0) {
            // intBanderaIniciaAplicacion is a static field of FuncionesGenerales, so only the
            // first creation in the process skips the queries; every later creation, for example
            // after the user reopens the screen, runs all three.
            FuncionesGenerales.intBanderaIniciaAplicacion=1;
        } else {
            consultaEncuestas();
            consultaPublicidad();
            MuestraEvaluacionAD();
        }

        try{
            // The location is read once here; if LocationHelper throws, latLng stays null and the
            // senders that read it fall back to empty coordinates.
            gps=new LocationHelper(getApplicationContext());

            if (gps.canGetLocation())
            {
                latLng=new LatLng( gps.getLatitude(), gps.getLongitude());
            }
            else
            {
                latLng=new LatLng(0.0,0.0);
                gps.showSettingsAlert();
            }
        }catch (Exception ex){}
        // Chat configuration, guard status and payment status are requested in this order, but
        // each is an independent asynchronous request, so their callbacks can arrive in any order.
        CargaConfiguracionChat();
        ValidaVigilanteOnLine();
        ValidaPagoUsuario();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // INTERSTIAL ADD
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // banner ad

        banContainer = findViewById(R.id.banContainer);
        adViewBanner = new AdView(this);
        adViewBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        banContainer.addView(adViewBanner);
        loadBanner();

        // Uses the payment flag as restored from the cached JSON by ValidaPagoUsuario; the later
        // network answer does not change banContainer, but every page change hides it and only
        // page 1 shows it again under the same two conditions.
        if(preferenceData.getValueBoolean("_HABILITADOADMOBBANNER") && !bolPagoRealizadoUsuario)
            banContainer.setVisibility(View.VISIBLE);
        else
            banContainer.setVisibility(View.GONE);
    }

    private FrameLayout banContainer;

    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();

        AdSize adSize = getAdSize();
        adViewBanner.setAdSize(adSize);
        adViewBanner.loadAd(adRequest);
    }

    // Get the ad size with screen width.
    private AdSize getAdSize() {
        // Adaptive banner width in dp is the screen width in pixels divided by the density,
        // truncated: 1080 px at density 3.0 gives 360 dp, and 720 px at 2.0 gives 360 dp as well.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Works in two phases: first applies the payment state saved as JSON by an earlier run so the
     * ad area is right at once, then asks the server again and rewrites both the saved JSON and
     * the layout from the answer.
     */
    private void ValidaPagoUsuario() {
        try{
            strValidaPagoUsuario = preferenceData.getValueString("_PER_VALIDAPAGOUSUARIO");
            if (strValidaPagoUsuario == null) {strValidaPagoUsuario = "";}
            if(!strValidaPagoUsuario.trim().equals("")){
                // Per_Entidad_ValidaPago is the same type serialized with Gson by the network
                // callback below, so this read only succeeds with a value written by that
                // callback.
                Per_Entidad_ValidaPago objPer_Entidad_ValidaPago=objGson.fromJson(strValidaPagoUsuario, Per_Entidad_ValidaPago.class);
                bolPagoRealizadoUsuario=objPer_Entidad_ValidaPago.getPago();

                // A paying user loses the bottom ad and the container's bottom margin drops to 0
                // so the pager fills the screen; a non-paying user gets a pager bottom margin of
                // topMargin+15, for example 56 + 15 = 71 px.
                if(bolPagoRealizadoUsuario){
                   // limpio la publicidad
                            linPublicInferior.setVisibility(View.GONE);
                            lblCerrarPublicidad.setVisibility(View.GONE);
                            adView.setVisibility(View.GONE);
                            objParams.setMargins(0, objParams.topMargin, 0, 0);
                            contentPager.setLayoutParams(objParams);
                            // que se ocupe toda la hoja
                }else{
                    objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    objParamPaginador.setMargins(0, 0, 0, objParams.topMargin+15);
                    viewPager.setLayoutParams(objParamPaginador);
                   // que ocupe el espacio de la publicidad
                }
            }
        }catch(Exception ex){}
        try {
            // OBTENERINFORMACIONPAGO answer: estatus, TPago, TieneCampaniaInferiorActiva and
            // TieneHabilitadoFlic; any missing key throws inside the try and the rest of the
            // handling is skipped, including the save of _PAGOUSUARIOAPLICACION.
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            Per_Entidad_ValidaPago objPer_Entidad_ValidaPago=new Per_Entidad_ValidaPago();
                            objPer_Entidad_ValidaPago.setPago(objJSONObject.getBoolean("TPago"));
                            // Saved before the layout changes so the next onCreate can apply this
                            // result immediately through the cached phase above.
                            preferenceData.setValuesString("_PER_VALIDAPAGOUSUARIO",objGson.toJson(objPer_Entidad_ValidaPago));

                            if(objJSONObject.getBoolean("TPago")){
                                bolPagoRealizadoUsuario=true;
                            }else{
                                bolPagoRealizadoUsuario=false;
                            }

                            if(bolPagoRealizadoUsuario) {
                                // For a paying user the ad area is hidden only when no lower
                                // campaign is active ("0"); any other value keeps the banner
                                // visible and reserves pager space for it.
                                boolean esCorrecto=objJSONObject.getString("TieneCampaniaInferiorActiva").equals("0");

                                try{


                                if(esCorrecto){

                                    // limpio la publicidad
                                    linPublicInferior.setVisibility(View.GONE);
                                    lblCerrarPublicidad.setVisibility(View.GONE);
                                    adView.setVisibility(View.GONE);
                                    objParams.setMargins(0, objParams.topMargin, 0, 0);
                                    contentPager.setLayoutParams(objParams);
                                    // que se ocupe toda la hoja


                                }else{
                                    // dibujo el banner
                                    linPublicInferior.setVisibility(View.VISIBLE);
                                    adView.setVisibility(View.VISIBLE);

                                    objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                    objParamPaginador.setMargins(0, 0, 0, objParams.topMargin+15);
                                    viewPager.setLayoutParams(objParamPaginador);
                                   // que ocupe el espacio de la publicidad
                                }

                                }catch(Exception ex){}

                            }else{

                                objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                objParamPaginador.setMargins(0, 0, 0, objParams.topMargin+15);
                                viewPager.setLayoutParams(objParamPaginador);
                                // que ocupe el espacio de la publicidad

                            }

                            //HABILITADO FLIC
                            String HabilitadoBotonFlic = objJSONObject.getString("TieneHabilitadoFlic");

                            if(HabilitadoBotonFlic == null)
                            {
                                HabilitadoBotonFlic = "";
                            }

                            objSharedPreferencesBotonFlic = getSharedPreferences("HabilitadoBotonFlic", MODE_PRIVATE);
                            SharedPreferences.Editor editor = objSharedPreferencesBotonFlic.edit();
                            editor.putString("HabilitadoBotonFlic", HabilitadoBotonFlic);
                            editor.commit();

                            // guardo el parametro general
                            preferenceData.setValuesBoolean("_PAGOUSUARIOAPLICACION",bolPagoRealizadoUsuario);
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "OBTENERINFORMACIONPAGO");

                    try {
                        // Every request of this screen identifies the device by
                        // Settings.Secure.ANDROID_ID; a failure here shows a toast and sends the
                        // request without the id.
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {

                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return parametros;
                }
            };

            // 50000 ms socket timeout with Volley's default retry count and backoff multiplier;
            // the same policy is used by most requests in this class, the invitation requests use
            // 8000 ms.
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    /**
     * Subscribes to the group chat and the support chat of the user's group, stored as
     * _GRUPO_CHAT; without both a group and a person name, or with the name spelled "NULL" in any
     * case, it shows the configuration warning and registers nothing.
     */
    private void CrearInstanciasChat(){
        try{
            if(StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_GRUPO_CHAT")) &&
                    StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_NOMBRE_PERSONA"))){

            }else{
                MuestraMensajeConfiguracionChat();
                return;
            }

            if (preferenceData.getValueString("_GRUPO_CHAT").equals("") || preferenceData.getValueString("_NOMBRE_PERSONA").equals("") ||
                    preferenceData.getValueString("_NOMBRE_PERSONA").trim().toUpperCase().equals("NULL")
            ) {
                MuestraMensajeConfiguracionChat();
                return;
            }
        // Group messages live under chat_av/<group>_CHAT and support messages under
        // chat_av/_SOPORTE/<group>_CHAT; both listeners share the _CONTADOR counter in "PREFIJOS".
        databaseReferenceChatGrupo = database.getReference("chat_av").child(preferenceData.getValueString("_GRUPO_CHAT")+ "_CHAT");
        databaseReferenceChatSoporte = database.getReference("chat_av").child("_SOPORTE").child(preferenceData.getValueString("_GRUPO_CHAT") + "_CHAT");

         if(databaseReferenceChatGrupo != null){

        // The listener handles are kept so onDestroy can remove them; without that the callbacks
        // would keep firing into a destroyed activity.
        evedatabaseReferenceChatGrupo = databaseReferenceChatGrupo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    // Off the chat page each change adds one to _CONTADOR. Trace: stored 0, first
                    // snapshot gives 1, then the first-read rule brings it back to 0 and the tab
                    // shows no mark; a new message gives 1 and tab 3 shows "*". On the chat page
                    // the pager's margins are cleared instead.
                    if (intTabSeleccion != 3) {

                        SharedPreferences sharedPreferences = getSharedPreferences("PREFIJOS", MODE_PRIVATE);
                        int intContador = sharedPreferences.getInt("_CONTADOR", 0);
                        if(intContador==0){intContador=0;}
                        intContador++;
                        // la primera lectura del listener no cuenta como mensaje nuevo
                        if(!intChatGrupo){intContador--;intChatGrupo=true;}
                        if(intContador<0){intContador=0;}
                        if (intContador == 0) {
                            tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat).setText("");
                        } else {
                            tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat).setText("*");
                        }
                        SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
                        editor.putInt("_CONTADOR", intContador);
                        editor.apply();
                    }else{
                        objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                        objParamPaginador.setMargins(0, 0, 0, 0);
                        viewPager.setLayoutParams(objParamPaginador);
                    }
                } catch (Exception io) {
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

        if(databaseReferenceChatSoporte != null){
        // Same counting as the group listener with its own first-read flag; on the chat page it
        // does nothing, leaving the layout to the page listener.
        evedatabaseReferenceChatSoporte = databaseReferenceChatSoporte.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (intTabSeleccion != 3) {
                        SharedPreferences sharedPreferences = getSharedPreferences("PREFIJOS", MODE_PRIVATE);
                        int intContador = sharedPreferences.getInt("_CONTADOR", 0);
                        if(intContador==0){intContador=0;}
                        intContador++;
                        // la primera lectura del listener no cuenta como mensaje nuevo
                        if(!intChatSoporte){intContador--;intChatSoporte=true;}
                        if(intContador<0){intContador=0;}
                        if (intContador == 0) {
                            tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat).setText("");
                        } else {
                            tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat).setText("*");
                        }
                        SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
                        editor.putInt("_CONTADOR", intContador);
                        editor.apply();
                    }
                } catch (Exception io) {
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }
            }catch(Exception io){}
    }

    /**
     * Cache first, network second: a valid cached Per_Entidad_Chat restores the group and person
     * name and creates the listeners at once; otherwise strConfiguracionChat is left or reset to
     * "" so the network callback creates them.
     */
    private void CargaConfiguracionChat(){
        try{
        strConfiguracionChat = preferenceData.getValueString("_PER_CONFIGURACIONCHAT");
        if (strConfiguracionChat == null) {strConfiguracionChat = "";}
        if(!strConfiguracionChat.trim().equals("")){
            try{
            // A JSON that Gson cannot parse lands in the inner catch, which empties
            // strConfiguracionChat so the server answer takes over listener creation.
            Per_Entidad_Chat objPer_Entidad_Chat=objGson.fromJson(strConfiguracionChat, Per_Entidad_Chat.class);
            // SE SETEAN LOS VALORES
            // guardo el parametro general
            if(StringUtils.ValidaCampoVacioPersistencia(objPer_Entidad_Chat.getGupo_chat()))
            {preferenceData.setValuesString("_GRUPO_CHAT", objPer_Entidad_Chat.getGupo_chat());}

            if(StringUtils.ValidaCampoVacioPersistencia(objPer_Entidad_Chat.getNombre_persona()))
            {preferenceData.setValuesString("_NOMBRE_PERSONA", objPer_Entidad_Chat.getNombre_persona());}
            // EJECUTO LOS CHAT
            CrearInstanciasChat();
            }catch(Exception io){
            strConfiguracionChat="";
            }
        }
        }catch(Exception ex){}
try {
    // CARGAGRUPOUSUARIO answer: datos is the group and nombrepersona the person's name; each is
    // stored only when non-empty, then both are saved together as the cached configuration for the
    // next start.
    StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject objJSONObject = new JSONObject(response);
                if (objJSONObject.getBoolean("estatus") == true) {
                if (StringUtils.ValidaCampoVacioPersistencia(objJSONObject.getString("datos"))) {
                    preferenceData.setValuesString("_GRUPO_CHAT", objJSONObject.getString("datos"));
                }
                if(StringUtils.ValidaCampoVacioPersistencia(objJSONObject.getString("nombrepersona")))
                {
                preferenceData.setValuesString("_NOMBRE_PERSONA", objJSONObject.getString("nombrepersona"));
                }
                // ALMACENO EL OBJETO COMO CADENA
                Per_Entidad_Chat objPer_Entidad_Chat=new Per_Entidad_Chat(objJSONObject.getString("datos"), objJSONObject.getString("nombrepersona"));
                preferenceData.setValuesString("_PER_CONFIGURACIONCHAT", objGson.toJson(objPer_Entidad_Chat));
                }

                // Creating listeners only when no cache was used prevents a second registration on
                // the same nodes; a malformed answer or a network error follows the same rule so
                // an uncached start still ends in either listeners or the configuration warning.
                if(strConfiguracionChat.trim().equals("")){
                    //Crear Instancia Chat
                    CrearInstanciasChat();
                }
            } catch (Exception ex) {
                if(strConfiguracionChat.trim().equals("")){
                    //Crear Instancia Chat
                    CrearInstanciasChat();
                }
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Set before CrearInstanciasChat runs, so a start without cache or server answer shows
            // the no-internet text rather than the unknown-user text.
            bolEsdtatusInternetNoConexion=true;
            if(strConfiguracionChat.trim().equals("")){
                //Crear Instancia Chat
                CrearInstanciasChat();
            }
        }
    }) {
        protected Map<String, String> getParams() {
            Map<String, String> parametros = new HashMap<>();
            parametros.put("_TIPO", "CARGAGRUPOUSUARIO");
            try {
                parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception io) {
                Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
            }
            return parametros;
        }
    };
    objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    rqt.add(objStringRequest);
} catch (Exception io) {
}
    }

    /**
     * Purely informative dialog: the single button only closes it, nothing is retried, and the
     * chat stays without listeners until the screen is created again.
     */
    private void MuestraMensajeConfiguracionChat(){
        String strMenssage="";

        if( bolEsdtatusInternetNoConexion ){
            strMenssage="No tienes conexion a Internet\nEl Chat podria no estar disponible.\n\nSolucion: Activa tu Internet y vuelve a abrir nuestra APP";
        }else{
            strMenssage="No fue posible identificar tu usuario\nEl Chat podria no estar disponible.\n\nSolucion: Activa tu Internet y vuelve a abrir nuestra APP";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Alerta Vecino - Configuracion Chat");
        builder.setMessage(strMenssage);

        builder.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void cargaVistas()
    {
        // Page order fixes the tab indices used across this class: 0 Fragment_Inicio, 1
        // FragmentInicio, 2 Ultima_alerta, 3 Fragment_Chat, 4 Fragment_TiendaLinea; reordering
        // would break every check for 2 and 3 and the icons below.
        viewPager = findViewById(R.id.viewpager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Fragment_Inicio(), "");
        adapter.addFrag(new FragmentInicio(), "");
        adapter.addFrag(new Ultima_alerta(), "");
        adapter.addFrag(new Fragment_Chat(), "");
        adapter.addFrag(new Fragment_TiendaLinea(),"");
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive; other pages may be destroyed and
        // rebuilt by the adapter.
        viewPager.setOffscreenPageLimit(1);

        if(openTab) {
            // Called before the page listener is attached, so this first selection does not run
            // onPageSelected; intTabSeleccion is therefore set by hand here.
            viewPager.setCurrentItem(tabPage);
            intTabSeleccion = tabPage;
            if(tabPage== 3){

                try{
                    // Opening straight into the chat page hides the bottom ad, clears the unread
                    // counter and removes all margins, mirroring what onPageSelected does for page
                    // 3.
                    preferenceData.setValuesString("_OCULTAPUBLICIDAD","SI");
                    objParams.setMargins(0, objParams.topMargin, 0, 0);
                    contentPager.setLayoutParams(objParams);

                    SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
                    editor.putInt("_CONTADOR", 0);
                    editor.apply();
                    objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    objParamPaginador.setMargins(0, 0, 0, 0);
                    viewPager.setLayoutParams(objParamPaginador);
                    // que ocupe el espacio de la publicidad
                }catch(Exception ex){}
                try{
                    if(intTipoChat==2){
                        Intent intent = new Intent(PagerInicio.this, Chat_Soporte.class);
                        startActivity(intent);
                    }
                }catch(Exception ex){}

                // Tells onDestroy that the chat was opened from a notification, so it leaves
                // _MODULO and _APPESTATUS as they are once.
                preferenceData.setValuesString("_ABREIRCHATNOTIFICACION", "SI");
            }
        }

        // setupWithViewPager builds one tab per adapter page, so getTabAt(0) to getTabAt(4) exist
        // only while the adapter holds five fragments.
        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.icon_encabezado_comunicados);
        tabLayout.getTabAt(1).setIcon(R.drawable.icon_encabezado_principal_alertas);
        tabLayout.getTabAt(2).setIcon(R.drawable.icon_encabezado_ultimaalerta);
        tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat);
        tabLayout.getTabAt(4).setIcon(R.drawable.icon_encabezado_tiendalinea);

        // The TabLayout's first child is the strip holding the tabs; a 2x1 orange drawable with 10
        // px padding is drawn between neighbouring tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.colorOrange));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(10);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        // Without a forced page the screen starts on tab 1, matching the intTabSeleccion value set
        // in onCreate.
        if(!openTab)
            tabLayout.getTabAt(1).select();

        // displayView takes the navigation item ids, so the accessory and guard actions reuse the
        // drawer's own navigation.
        if(openPantallaAccesorios){
             displayView(R.id.navEmergencias);
        }

        if(openPantallaVigilantes){
            displayView(R.id.navVigilantes);
        }

        viewIsAtHome = true;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
            }

            // Runs on every page change: resets _MODULO, records the page in intTabSeleccion, sets
            // the bottom ad area for the new page, re-queries campaigns and surveys, redraws the
            // chat mark and may show an interstitial.
            @Override
            public void onPageSelected(int pos) {

                // The banner is hidden on every page change and shown again only for page 1
                // further down.
                banContainer.setVisibility(View.GONE);
                try{
                    SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
                    editor.putString("_MODULO", "");
                    editor.apply();
                }catch (Exception io){}

                // intTabSeleccion is read by the chat listeners and onResume to decide whether
                // chat messages count as unread and whether _MODULO becomes "CHAT".
                intTabSeleccion=pos;
                try{
                    if(objUltima_alerta==null){
                        objUltima_alerta=adapter.objUltima_alerta;
                    }

                    // Page 2 is refreshed by calling the fragment's onCreateView again with the
                    // inflater, container and bundle it kept from its own creation.
                    if(pos == 2 && objUltima_alerta!=null){
                        objUltima_alerta.onCreateView(objUltima_alerta.objLayoutInflater, objUltima_alerta.objViewGroup, objUltima_alerta.objBundle);
                    }
                    // Outside the chat page a non-empty strUrlLinkImagenInferior always shows the
                    // bottom ad; without it, a paying user or a set
                    // bolBanderaPublicidadInferiorLimpia hides it, otherwise it is shown. Showing
                    // restores intMarginBottom on the container and gives the pager topMargin+15.
                    if(pos!=3){
                        // validamos si hay url
                        if(strUrlLinkImagenInferior==null){
                            strUrlLinkImagenInferior="";
                        }

                        if(!strUrlLinkImagenInferior.trim().equals("")){
                            linPublicInferior.setVisibility(View.VISIBLE);
                            adView.setVisibility(View.VISIBLE);

                            objParams.setMargins(0, objParams.topMargin, 0, intMarginBottom);
                            objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                            objParamPaginador.setMargins(0, 0, 0, objParams.topMargin+15);
                            viewPager.setLayoutParams(objParamPaginador);

                        }else{
                            if(bolPagoRealizadoUsuario || bolBanderaPublicidadInferiorLimpia) {
                                // limpio la publicidad
                                linPublicInferior.setVisibility(View.GONE);
                                lblCerrarPublicidad.setVisibility(View.GONE);
                                adView.setVisibility(View.GONE);
                                objParams.setMargins(0, objParams.topMargin, 0, 0);
                                objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                objParamPaginador.setMargins(0, 0, 0, 0);
                                viewPager.setLayoutParams(objParamPaginador);
                                // que se ocupe toda la hoja
                            }else{
                                linPublicInferior.setVisibility(View.VISIBLE);
                                adView.setVisibility(View.VISIBLE);

                                objParams.setMargins(0, objParams.topMargin, 0, intMarginBottom);
                                objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                objParamPaginador.setMargins(0, 0, 0, objParams.topMargin+15);
                                viewPager.setLayoutParams(objParamPaginador);
                            }
                        }

                    }else{
                        //APP-MODULO
                        try{
                            SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();

                            editor.putString("_MODULO", "CHAT");
                            editor.putInt("_CONTADOR",0);

                            editor.apply();
                        }catch (Exception io){}
                        // colocar todo en cero y desaparecer la publicidad
                        linPublicInferior.setVisibility(View.GONE);
                        lblCerrarPublicidad.setVisibility(View.GONE);
                        adView.setVisibility(View.GONE);
                        objParams.setMargins(0, objParams.topMargin, 0, 0);
                        objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                        objParamPaginador.setMargins(0, 0, 0, 0);
                        viewPager.setLayoutParams(objParamPaginador);
                       // que se ocupe toda la hoja
                    }
                    if(pos == 1){

                        // MOSTRAMOS EL BANNER SI ES QUE SE USA
                        if( preferenceData.getValueBoolean("_HABILITADOADMOBBANNER") && !bolPagoRealizadoUsuario ){
                            banContainer.setVisibility(View.VISIBLE);
                        }

                    }

                    // Applies whichever container margins the branches above chose; objParams is
                    // the shared object captured in onCreate.
                    contentPager.setLayoutParams(objParams);

                    // Each page change may raise a campaign dialog (roughly half the time, see
                    // consultaPublicidad) and reopens the sheets of pending surveys.
                    consultaPublicidad();
                    consultaEncuestas();

                    //---en este lugar se le agrega el identificador
                    SharedPreferences sharedPreferences = getSharedPreferences("PREFIJOS", MODE_PRIVATE);
                    int intContador = sharedPreferences.getInt("_CONTADOR", 0);
                    if(intContador==0){intContador=0;}

                    // The mark reflects the stored counter after this page's changes: on page 3 it
                    // was just zeroed, so the chat tab always loses its "*" there.
                    if(intContador==0){
                        tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat).setText("");
                    }else{
                        tabLayout.getTabAt(3).setIcon(R.drawable.icon_encabezado_chat).setText("*");
                    }

                }catch (Exception ex){ex.getMessage();}

                try {
                    Random objRandom = new Random();
                    // nextInt(100) returns 0 to 99, so the even test passes for 50 of the 100
                    // values; the ad also needs to be loaded, the user unpaid and
                    // _HABILITADOADMOBINTER enabled.
                    int strNumAleatorio = objRandom.nextInt(100);
                    if (strNumAleatorio < 0) {
                        strNumAleatorio = strNumAleatorio * -1;
                    }
                    if (mInterstitialAd.isLoaded()) {
                        if (!bolPagoRealizadoUsuario) {
                            if (strNumAleatorio % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                mInterstitialAd.show();
                            }
                        }
                    }
                }catch (Exception ex){}
            }
        });
    }

    public void MuestaRealizaEvaluacionUsuario()
    {
        // The server is told about the evaluation before the review flow starts, so it is recorded
        // even if the Play review dialog never appears.
        CrearRegistroEvaluacionAPP();

        try
        {
            manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();

            // A failed request leaves reviewInfo unchanged and launches nothing; the launch result
            // is ignored because the review API does not report what the user did.
            request.addOnCompleteListener(task -> {
                try{
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object

                        reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(PagerInicio.this, reviewInfo);
                        flow.addOnCompleteListener(task2 -> {
                                    // The flow has finished.
                                    // The API does not indicate whether the user
                                    // reviewed or not, or even whether the
                                    // review dialog was shown.
                                }
                        );
                    }

                }catch (Exception io){}
            });
        }catch (Exception io){}
    }

    /**
     * Fire-and-forget REGISTRAEVALUAAPPUSUARIO; both the answer and any error are ignored.
     */
    private void CrearRegistroEvaluacionAPP()
    {
        try{
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "REGISTRAEVALUAAPPUSUARIO");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                    }
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    /**
     * Asks the server whether this device should be asked for a review; only estatus and
     * AplicaEvaluacionAPP both true start MuestaRealizaEvaluacionUsuario.
     */
    public void MuestraEvaluacionAD() {
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            if (objJSONObject.getBoolean("AplicaEvaluacionAPP") == true)
                                MuestaRealizaEvaluacionUsuario();
                        }
                    } catch (Exception io) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "CARGAEVALUACIONAPPUSUARIO");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                    }
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    private Dialog mBottomSheetDialogInvitaciones;

    /**
     * Fetches pending household invitations and opens one bottom sheet per entry of Data, so three
     * invitations give three stacked sheets, each accepting or rejecting its own entry.
     */
    private void VerificaTengoInvitaciones()
    {
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {

                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            JSONArray objJSONArray = objJSONObject.getJSONArray("Data");
                            if (objJSONArray != null && objJSONArray.length() > 0) {
                                for (int intFor = 0; intFor < objJSONArray.length(); intFor++) {
                                    JSONObject jsonObject = objJSONObject.getJSONArray("Data").getJSONObject(intFor);

                                    View viewSheet = getLayoutInflater().inflate(R.layout.invitaciones_layout, null);
                                    viewSheet.setFitsSystemWindows(true);
                                    // cada hoja guarda su propia invitación y su propio cuadro
                                    final BottomSheetDialog mBottomSheetDialog_Invitaciones = new BottomSheetDialog(ctx);
                                    mBottomSheetDialog_Invitaciones.setContentView(viewSheet);

                                    TextView labInvitacion = viewSheet.findViewById(R.id.labInvitacionGrupoFamilia);
                                    TextView labVivienda = viewSheet.findViewById(R.id.labNombreVivienda);
                                    TextView labCalle = viewSheet.findViewById(R.id.labCalleNumero);
                                    TextView labColonia = viewSheet.findViewById(R.id.labColonia);
                                    TextView labCodigo = viewSheet.findViewById(R.id.labCodigoPostal);
                                    Button btnAceptarInvitacion = viewSheet.findViewById(R.id.btnAceptarInvitacion);
                                    Button btnNoAceptarInvitacion = viewSheet.findViewById(R.id.btnNoAceptarInvitacion);

                                    // TextoInvitacion is read from the top-level object, so every
                                    // sheet shows the same invitation text with its own address
                                    // fields.
                                    labInvitacion.setText(objJSONObject.getString("TextoInvitacion"));
                                    labVivienda.setText(jsonObject.getString("grupofamilia_nombre"));
                                    labCalle.setText(jsonObject.getString("calle") + " " + jsonObject.getString("numero"));
                                    labColonia.setText(jsonObject.getString("colonia"));
                                    labCodigo.setText(jsonObject.getString("codigo_postal"));
                                    mBottomSheetDialog_Invitaciones.show();

                                    // Captured per iteration as a final so each sheet's buttons
                                    // send the id of its own invitation.
                                    final String grupofamilia_det_id = jsonObject.getString("grupofamilia_det_id");

                                    btnAceptarInvitacion.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                                            builder.setMessage("¿Deseas aceptar la invitación?");
                                            // Accepting or rejecting always passes through a
                                            // confirmation dialog; Cancelar only closes that
                                            // dialog and leaves the sheet open.
                                            builder.setPositiveButton("Si, aceptar la invitación", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    btnAceptarInvitacion.setEnabled(false);
                                                    btnNoAceptarInvitacion.setEnabled(false);

                                                    AceptarInvitacion(grupofamilia_det_id, mBottomSheetDialog_Invitaciones);
                                                    btnAceptarInvitacion.setEnabled(true);
                                                    btnNoAceptarInvitacion.setEnabled(true);
                                                }
                                            });

                                            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            builder.show();

                                        }
                                    });

                                    btnNoAceptarInvitacion.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                                            builder.setMessage("¿Deseas rechazar la invitación?");
                                            builder.setPositiveButton("Si, rechazar la invitación", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    btnAceptarInvitacion.setEnabled(false);
                                                    btnNoAceptarInvitacion.setEnabled(false);

                                                    RechazarInvitacion(grupofamilia_det_id, mBottomSheetDialog_Invitaciones);
                                                    btnAceptarInvitacion.setEnabled(true);
                                                    btnNoAceptarInvitacion.setEnabled(true);
                                                }
                                            });

                                            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            builder.show();
                                        }
                                    });
                                }
                            }
                        } else {

                            // estatus false and a malformed answer both give the same toast; a
                            // network error gives the generic no_internet string instead.
                            generales.MostrarToastLargo("No se pudieron cargar las invitaciones a vivienda");
                        }
                    } catch (Exception ex) {
                        generales.MostrarToastLargo("No se pudieron cargar las invitaciones a vivienda");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.MostrarToastLargo(getString(R.string.no_internet));
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "REGRESAINVITACIONESGRUPOSFAMILIAVECINO");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return parametros;
                }
            };
            // Invitation requests use an 8000 ms timeout with default retries, shorter than the
            // 50000 ms of the other requests.
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
            generales.MostrarToastLargo("No se pudieron cargar las invitaciones a vivienda");
        }
    }

    /**
     * Sends ACEPTARCANCELAINVITACIONGRUPOFAMILIA with _ESTATUS_ASIGNA "CANCELADO"; the sheet
     * closes only on estatus true, while estatus false leaves it open without a message.
     */
    private void RechazarInvitacion(final String grupofamilia_det_id, final BottomSheetDialog mBottomSheetDialog_Invitaciones)
    {
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            Toast.makeText(getApplicationContext(), "Invitación rechazada", Toast.LENGTH_LONG).show();
                            mBottomSheetDialog_Invitaciones.dismiss();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." , Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." , Toast.LENGTH_LONG).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "ACEPTARCANCELAINVITACIONGRUPOFAMILIA");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The same _TIPO serves accept and reject; only this status value ("CANCELADO"
                    // here, "ACTIVO" in AceptarInvitacion) tells the server which one.
                    parametros.put("_ESTATUS_ASIGNA", "CANCELADO");
                    parametros.put("grupofamilia_det_id", grupofamilia_det_id);
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    /**
     * Mirror of RechazarInvitacion with _ESTATUS_ASIGNA "ACTIVO"; the sheet closes only on estatus
     * true.
     */
    private void AceptarInvitacion(final String grupofamilia_det_id, final BottomSheetDialog mBottomSheetDialog_Invitaciones)
    {
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            Toast.makeText(getApplicationContext(), "Invitación aceptada", Toast.LENGTH_LONG).show();
                            mBottomSheetDialog_Invitaciones.dismiss();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." , Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." , Toast.LENGTH_LONG).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "ACEPTARCANCELAINVITACIONGRUPOFAMILIA");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    parametros.put("_ESTATUS_ASIGNA", "ACTIVO");
                    parametros.put("grupofamilia_det_id", grupofamilia_det_id);
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    //METODOS ENCUESTAS
    public void consultaEncuestas() {

        // CARGAENCUESTAACTIVA returns active surveys in datos; each one whose enc_usu_id is "0"
        // has its questions loaded and shown, any other value skips it.
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            JSONArray objJSONArray = objJSONObject.getJSONArray("datos");

                            if (objJSONArray != null && objJSONArray.length() > 0) {
                                for (int intFor = 0; intFor < objJSONArray.length(); intFor++) {
                                    JSONObject jsonObject = objJSONObject.getJSONArray("datos").getJSONObject(intFor);

                                    // The survey fields are written just before cargaPreguntas
                                    // copies them, so the write and the call must stay in this
                                    // order within the loop.
                                    idEncuesta = jsonObject.getString("enc_id");
                                    try {
                                        // A missing image or name falls back to "", which hides
                                        // the image and leaves the title empty in the sheet.
                                        imagenEncuesta = jsonObject.getString("enc_imagen_encuesta");
                                    } catch (Exception io) {
                                        imagenEncuesta = "";
                                    }
                                    try {
                                        nombreEncuesta = jsonObject.getString("enc_nombre");
                                    } catch (Exception io) {
                                        nombreEncuesta = "";
                                    }
                                    String usuId = jsonObject.getString("enc_usu_id");

                                    if (usuId == null) {
                                        // Questions come from a fixed script under
                                        // generales.getURL() rather than getUrlTipo(1).
                                        cargaPreguntas(generales.getURL() + "includes/operaciones2/vecinoBU.php");
                                    } else {
                                        if (usuId.equals("0")) {
                                            cargaPreguntas(generales.getURL() + "includes/operaciones2/vecinoBU.php");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error_servidor", error.toString());
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "CARGAENCUESTAACTIVA");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    public void cargaPreguntas(String url) {
        // cada encuesta del ciclo de consultaEncuestas conserva sus propios datos
        final String idEncuesta = this.idEncuesta, imagenEncuesta = this.imagenEncuesta, nombreEncuesta = this.nombreEncuesta;
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        // Rebuilt on every response, so these fields always hold the lists of the
                        // survey whose sheet was opened last.
                        lisPreguntas = new ArrayList<>();
                        lisPreguntasOpciones = new ArrayList<>();
                        if (objJSONObject.getBoolean("estatus") == true) {
                            JSONArray objJSONArray = objJSONObject.getJSONArray("datos");
                            JSONArray objJSONArrayOpc = objJSONObject.getJSONArray("datos_aux");
                            if (objJSONArray != null && objJSONArray.length() > 0) {
                                for (int intFor = 0; intFor < objJSONArray.length(); intFor++) {
                                    JSONObject jsonObject = objJSONObject.getJSONArray("datos").getJSONObject(intFor);
                                    // Question id, text and type arrive as strings and are parsed
                                    // here; a non-numeric value throws and the whole sheet is
                                    // silently dropped by the catch.
                                    PreguntasEncuestaBE be = new PreguntasEncuestaBE(Long.parseLong(jsonObject.getString("enc_pre_id")), jsonObject.getString("enc_pre_pregunta"), Integer.parseInt(jsonObject.getString("enc_pre_tipo")));
                                    lisPreguntas.add(be);
                                }
                            }
                            if (objJSONArrayOpc != null && objJSONArrayOpc.length() > 0) {
                                for (int intFor = 0; intFor < objJSONArrayOpc.length(); intFor++) {
                                    JSONObject jsonObject = objJSONObject.getJSONArray("datos_aux").getJSONObject(intFor);
                                    // Options are linked to their question through
                                    // enc_pre_opc_enc_pre_id; AdapterPreguntas receives both flat
                                    // lists together with the survey id.
                                    OpcionesPreguntasEncuestaBE be = new OpcionesPreguntasEncuestaBE(Long.parseLong(jsonObject.getString("enc_pre_opc_id")), Long.parseLong(jsonObject.getString("enc_pre_opc_enc_pre_id")), jsonObject.getString("enc_pre_opc_valor"));
                                    lisPreguntasOpciones.add(be);
                                }
                            }

                            View viewSheet = getLayoutInflater().inflate(R.layout.encuestas_layout, null);
                            viewSheet.setFitsSystemWindows(true);
                            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ctx);
                            mBottomSheetDialog.setContentView(viewSheet);

                            TextView labTitulo = viewSheet.findViewById(R.id.tituloEncuesta);
                            NetworkImageView imageView = viewSheet.findViewById(R.id.imgEncuesta);
                            Button btnGuardar = viewSheet.findViewById(R.id.btnEncuesta);
                            recyclerView = viewSheet.findViewById(R.id.rcvPreguntas);

                            recyclerView.setHasFixedSize(true);
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new LinearLayoutManager(ctx);
                            recyclerView.setLayoutManager(layoutManager);

                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                            labTitulo.setText(nombreEncuesta);
                            String url = imagenEncuesta;
                            // An empty image URL hides the image view; otherwise the image is
                            // loaded through the shared CustomVolleyRequest image loader.
                            if (!url.equals("")) {
                                imageLoader = CustomVolleyRequest.getInstance(getApplicationContext()).getImageLoader();
                                imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.trans, R.drawable.trans));
                                imageView.setImageUrl(url, imageLoader);
                                try {
                                    // Rounding needs a BitmapDrawable already in the view; when
                                    // the image has not arrived yet the cast or getBitmap fails
                                    // and the image stays unrounded.
                                    Bitmap myBitmap = getRoundedCornerBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                                    imageView.setImageBitmap(myBitmap);
                                } catch (Exception e) {
                                }
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                            final RecyclerView.Adapter adapter = new AdapterPreguntas(lisPreguntas, lisPreguntasOpciones, getApplicationContext(),idEncuesta);
                            recyclerView.setAdapter(adapter);
                            mBottomSheetDialog.show();

                            // Submission needs as many answers as questions and none empty: with 3
                            // questions and 2 answers, or 3 answers where one is "", the toast
                            // shows and the button is enabled again.
                            btnGuardar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    btnGuardar.setEnabled(false);
                                    List<EncuestasRespuestasBE> lisRespuestas = ((AdapterPreguntas) adapter).getRespuestas();
                                    List<PreguntasEncuestaBE> lisPreguntas = ((AdapterPreguntas) adapter).getPreguntas();

                                    if (lisRespuestas.size() != lisPreguntas.size()) {
                                        Toast.makeText(getApplicationContext(), "Desbes responder todas las preguntas", Toast.LENGTH_LONG).show();
                                        btnGuardar.setEnabled(true);
                                        return;
                                    }

                                    for (int i = 0; i < lisRespuestas.size(); i++) {
                                        if (lisRespuestas.get(i).getEnc_usu_res_respuesta().equals("")) {
                                            Toast.makeText(getApplicationContext(), "Desbes responder todas las preguntas", Toast.LENGTH_LONG).show();
                                            btnGuardar.setEnabled(true);
                                            return;
                                        }
                                    }

                                    // After a valid submit the button stays disabled;
                                    // guardaEncuesta closes the sheet only when the server answers
                                    // estatus true.
                                    guardaEncuesta(lisRespuestas, idEncuesta, mBottomSheetDialog);
                                }
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.getMessage();
                }
            }) {
                // This request sends only the survey id, no ANDROID_ID, and keeps Volley's default
                // retry policy.
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "CARGACONTENIDOENCUESTAS");
                    parametros.put("enc_id", idEncuesta);
                    return parametros;
                }
            };
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }

    public void guardaEncuesta(List<EncuestasRespuestasBE> respuestas, final String idEncuesta, final BottomSheetDialog mBottomSheetDialog) {
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            // The success toast shows the server's own mensaje text.
                            Toast.makeText(getApplicationContext(), objJSONObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                            mBottomSheetDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a enviar la encuesta.", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error_servidor", error.toString());
                }
            }) {
                // Coordinates stay "" when latLng is null; answers are sent as a Gson JSON array
                // of the adapter's EncuestasRespuestasBE items under _Respuestas.
                protected Map<String, String> getParams() {

                    String _LATITUD = "";
                    String _LONGITUD = "";
                    Gson objGson=new Gson();

                    try{
                        _LATITUD= String.valueOf(latLng.latitude);
                        _LONGITUD= String.valueOf(latLng.longitude);
                    }catch (Exception oo){

                    }

                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "INSERTAENCUESTAUSUARIO");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    parametros.put("_enc_id", idEncuesta);
                    parametros.put("_Respuestas", objGson.toJson(respuestas));
                    parametros.put("_LATITUD",_LATITUD);
                    parametros.put("_LONGITUD",_LONGITUD);
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception io) {
        }
    }
    //METODOS ENCUESTAS

    //Metodo que registra la informacion del funcionamiento de las notificaciones
    public void enviaRegistro() {
        // Logs that the screen was opened from a notification: GUARDAINGRESONOTIFICACION with the
        // TIPO_ALERTA value and the local date (yyyy/MM/dd) and time (HH:mm:ss) at send time; the
        // answer is parsed but not used.
        try {
            StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        objJSONObject.getBoolean("estatus");
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("error_servidor", error.toString());
                }
            }) {
                protected Map<String, String> getParams() {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    Date date = new Date();
                    String fecha = dateFormat.format(date);
                    String hora = timeFormat.format(date);
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "GUARDAINGRESONOTIFICACION");
                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    parametros.put("_TIPO_NOTIFICACION", tipoAlerta);
                    parametros.put("_FECHA", fecha);
                    parametros.put("_HORA", hora);
                    return parametros;
                }
            };
            objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(objStringRequest);
        } catch (Exception exio) {
        }
    }

    //METODOS PUBLICIDAD
    private long campania_id = 0;
    private String camp_contenido = "";
    private String camp_evento_accion = "";
    /**
     * Default display time in seconds, kept when a campaign's duracion cannot be parsed; a
     * previous campaign's duration also carries over in that case.
     */
    private long camp_duracion = 10;
    private String camp_tipo_contenido = "";
    private Dialog mBottomSheetDialogPublicidad;
    private ImageView img;
    private ImageButton btnCerrar;

    private String strNombre="";
    private String strTelefono="";
    private String strPais="";
    private VideoView vidPublicidad;
    private TextView lblEncabezadoPublicidad;
    private ImageButton imgSaberMasPublicdad;
    private ImageView imgIconoPublicidad;

    /**
     * Asks for active campaigns on roughly half of the calls (an even number out of 0 to 99) and
     * never while bolPublicidadVisible is true; each campaign in datos opens its own full-screen
     * dialog.
     */
    public void consultaPublicidad() {
        //Colocar aleatorio
        Random objRandom = new Random();
        int strNumAleatorio = objRandom.nextInt(100);
        if (strNumAleatorio < 0) {
            strNumAleatorio = strNumAleatorio * -1;
        }
        if (strNumAleatorio % 2 == 0)
        {
            // no se consulta otra publicidad mientras una esta visible
            if(bolPublicidadVisible) return;
            // Set before sending so another page change cannot start a second request while this
            // one is pending; both callbacks clear it.
            bolPublicidadVisible =true;
            try {
                StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // sigue en true solo si muestraPublicidadNuevo muestra una campaña
                        bolPublicidadVisible =false;
                        try {
                            JSONObject objJSONObject = new JSONObject(response);

                            if (objJSONObject.getBoolean("estatus") == true) {

                                // getString on datos returns the array's JSON text, so only a
                                // server value of "" skips the campaigns; the person data below is
                                // still read.
                                if(!objJSONObject.getString("datos").equals("") ) {
                                    JSONArray objJSONArray = objJSONObject.getJSONArray("datos");
                                    if (objJSONArray != null && objJSONArray.length() > 0) {
                                        for (int intFor = 0; intFor < objJSONArray.length(); intFor++) {
                                            JSONObject jsonObject = objJSONObject.getJSONArray("datos").getJSONObject(intFor);

                                            // The shared campaign fields are written before
                                            // muestraPublicidadNuevo, which copies the id and
                                            // action into finals so each dialog keeps its own.
                                            campania_id = Long.parseLong(jsonObject.getString("campania_id"));
                                            camp_contenido = jsonObject.getString("contenido");
                                            camp_evento_accion = jsonObject.getString("evento_accion");

                                            try {
                                                camp_duracion = Long.parseLong(jsonObject.getString("duracion"));
                                            } catch (Exception ex) {
                                            }

                                            camp_tipo_contenido = jsonObject.getString("tipo_contenido");

                                            muestraPublicidadNuevo(camp_contenido, camp_duracion, camp_tipo_contenido, jsonObject.getString("campania_titulo"),jsonObject.getString("campania_icon"));
                                        }
                                    }
                                }
                                // DATOS DE LA PERSONA
                                strPais=objJSONObject.getString("Pais");

                                JSONObject jPersonas = objJSONObject.getJSONArray("DatosPersona").getJSONObject(0);
                                 strNombre=jPersonas.getString("nombre");
                                 strTelefono=jPersonas.getString("telefono");
                            }
                        } catch (Exception ex) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bolPublicidadVisible =false;
                        Log.d("error_servidor", error.toString());
                    }
                }) {
                    protected Map<String, String> getParams() {
                        Map<String, String> parametros = new HashMap<>();
                        parametros.put("_TIPO", "CARGAPUBLICIDADACTIVA");
                        try {
                            parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                        } catch (Exception io) {
                            Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        return parametros;
                    }
                };
                objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                rqt.add(objStringRequest);
            } catch (Exception io) {
            }
        }
    }

    /**
     * Builds a non-cancelable full-screen campaign dialog: title, optional icon, image or video
     * content, an optional "saber más" action and a countdown that reveals the close button at its
     * end.
     */
    public void muestraPublicidadNuevo(String contenido, long duracion_contenido, String tipo_contenido, String titulo, String strIcon) {
        // cada campaña de la respuesta conserva su propio cuadro, sus vistas y su acción
        final long campania_id = this.campania_id;
        final String camp_evento_accion = this.camp_evento_accion;

        View viewSheet = getLayoutInflater().inflate(R.layout.full_screen_dialog, null);
        final Dialog mBottomSheetDialogPublicidad = new Dialog(ctx, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        BottomSheetDialogFragment f = new BottomSheetDialogFragment();
        f.onAttach(ctx);

        img = viewSheet.findViewById(R.id.imgPublicidad);
        vidPublicidad = viewSheet.findViewById(R.id.vidPublicidad);

        //-- ENCABEZADO
        lblEncabezadoPublicidad = viewSheet.findViewById(R.id.lblEncabezadoPublicidad);
        lblEncabezadoPublicidad.setText(" " + titulo);
        imgIconoPublicidad = viewSheet.findViewById(R.id.imgIconoPublicidad);
        imgSaberMasPublicdad = viewSheet.findViewById(R.id.imgSaberMasPublicdad);
        //verifico si tengo que SaberMas
        imgSaberMasPublicdad.setVisibility(View.INVISIBLE);

        // The icon is loaded with Glide unless strIcon is null or the literal text "null", which
        // the server may send for campaigns without icon.
        if (strIcon == null) {
        }
        else {
            if (strIcon.trim().equals("null")) {
            }
            else {
                Uri uriIcono = Uri.parse(strIcon);
                if (uriIcono != null) {
                    Glide.with(getApplicationContext()).load(uriIcono).into(imgIconoPublicidad);
                }
            }
        }
        // The "saber más" button stays invisible unless the campaign has a non-blank
        // evento_accion.
        if (camp_evento_accion != null ) {
            if(!camp_evento_accion.trim().equals("")){
                imgSaberMasPublicdad.setVisibility(View.VISIBLE);
                imgSaberMasPublicdad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // se registra el clic y, con o sin respuesta, se abre el link
                        StringRequest objStringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                            public void onResponse(String response) {

                                try{
                                    // Actions containing INTERNAURL open WebViewPago with the
                                    // person's name, phone and country; any other action is parsed
                                    // as a URI and opened with ACTION_VIEW only if some app can
                                    // handle it.
                                    if (camp_evento_accion.contains("INTERNAURL"))
                                    {
                                        Intent miIntent = new Intent (PagerInicio.this.getApplicationContext(), WebViewPago.class);
                                        miIntent.putExtra("Nombre",strNombre);
                                        miIntent.putExtra("Telefono",strTelefono);
                                        miIntent.putExtra("Pais",strPais);
                                        miIntent.putExtra("URL",camp_evento_accion);
                                        startActivity (miIntent);
                                    }
                                    else
                                    {
                                        Uri intentUri = Uri.parse(camp_evento_accion);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        }
                                    }
                                }catch(Exception io){
                                    Toast.makeText(getApplicationContext(), "No es posible abrir el link", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try{
                                    if (camp_evento_accion.contains("INTERNAURL"))
                                    {
                                        Intent miIntent = new Intent (PagerInicio.this.getApplicationContext(), WebViewPago.class);
                                        miIntent.putExtra("Nombre",strNombre);
                                        miIntent.putExtra("Telefono",strTelefono);
                                        miIntent.putExtra("Pais",strPais);
                                        miIntent.putExtra("URL",camp_evento_accion);
                                        startActivity (miIntent);
                                    }
                                    else
                                    {
                                        Uri intentUri = Uri.parse(camp_evento_accion);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        }
                                    }
                                }
                                catch(Exception io)
                                {
                                    Toast.makeText(getApplicationContext(), "No es posible abrir el link", Toast.LENGTH_LONG).show();
                                }
                            }
                        }) {
                            protected Map<String, String> getParams() {
                                String _LATITUD="";
                                String _LONGITUD="";
                                try{
                                    _LATITUD= String.valueOf(latLng.latitude);
                                    _LONGITUD= String.valueOf(latLng.longitude);
                                }catch (Exception oo){

                                }

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                Date date = new Date();
                                String fecha = dateFormat.format(date);
                                String hora = timeFormat.format(date);

                                Map<String, String> parametros = new HashMap<>();
                                parametros.put("_TIPO", "GUARDAEVENTOCAMPANIA");
                                try {
                                    parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                                } catch (Exception io) {
                                    Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                parametros.put("campania_id", String.valueOf(campania_id));
                                parametros.put("_EVENTOCAMPANIA", "CLIC");
                                parametros.put("_FECHA", fecha);
                                parametros.put("_HORA", hora);
                                parametros.put("_LATITUD",_LATITUD);
                                parametros.put("_LONGITUD",_LONGITUD);
                                return parametros;
                            }
                        };
                        objStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        rqt.add(objStringRequest);
                    }
                });
            }
        }

        Uri uriContenido = Uri.parse(contenido);

        // IMAGEN loads the image with Glide, VIDEO plays the URI in the VideoView; any other type
        // leaves both views as the layout defines them.
        if (tipo_contenido.trim().equals("IMAGEN")) {
            Glide.with(getApplicationContext()).load(uriContenido).into(img);
            vidPublicidad.setVisibility(View.INVISIBLE);
            img.setVisibility(View.VISIBLE);
        } else if (tipo_contenido.trim().equals("VIDEO")) {
            vidPublicidad.setVisibility(View.VISIBLE);
            img.setVisibility(View.INVISIBLE);
            vidPublicidad.setVideoURI(uriContenido);
            vidPublicidad.requestFocus();
            vidPublicidad.start();
        }
        final ImageButton btnCerrar = viewSheet.findViewById(R.id.button_close);
        final ProgressBar proBarraEsperaPublicidad = viewSheet.findViewById(R.id.proBarraEsperaPublicidad);
        final TextView contador = viewSheet.findViewById(R.id.contador);
        final TextView textContador = viewSheet.findViewById(R.id.textContador);

        mBottomSheetDialogPublicidad.setContentView(viewSheet);
        // Not cancelable, so back and outside taps do nothing and the close button revealed by the
        // countdown is the only way out.
        mBottomSheetDialogPublicidad.setCancelable(false);
        proBarraEsperaPublicidad.setMax(100);
        // Integer.parseInt of the long's text throws if the duration exceeds the int range;
        // Math.max keeps a duration of 0 from dividing by zero.
        retroceso = Integer.parseInt(String.valueOf(duracion_contenido));
        // Step = 100 / duration with integer division: 10 s gives 10 per tick, 3 s gives 33 so the
        // bar tops at 99, and 0 s gives 100 at once.
        dobProgresoEsperaPublicdad = (100 / Math.max(1, Integer.parseInt(String.valueOf(duracion_contenido))));
        dobProgresoEsperaPublicdad_Aux = (100 / Math.max(1, Integer.parseInt(String.valueOf(duracion_contenido))));

        proBarraEsperaPublicidad.setProgress(dobProgresoEsperaPublicdad);
        // Runs duration+2 seconds with one tick per second: a 10 s campaign runs 12000 ms, and the
        // bar, set to the step before the first tick, reaches its maximum of 100 after about 10
        // ticks.
        new CountDownTimer((Integer.parseInt(String.valueOf(duracion_contenido))+2) * 1000, 1000) {
            @Override
            public void onFinish() {
                textContador.setVisibility(View.GONE);
                contador.setVisibility(View.GONE);

                proBarraEsperaPublicidad.setVisibility(View.GONE);
                btnCerrar.setVisibility(View.VISIBLE);

            }
            @Override
            public void onTick(long millisUntilFinished) {
                proBarraEsperaPublicidad.setProgress(dobProgresoEsperaPublicdad);
                // Shows the remaining whole seconds, though both countdown labels are set GONE
                // before the dialog opens, so the bar is what the user sees.
                contador.setText(String.valueOf(millisUntilFinished / 1000));
                counter++;
                dobProgresoEsperaPublicdad = dobProgresoEsperaPublicdad_Aux + dobProgresoEsperaPublicdad;
            }
        }.start();

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing clears the guard so the next page change may request another campaign,
                // then an interstitial may follow under the usual 50 percent, loaded, unpaid and
                // enabled conditions.
                mBottomSheetDialogPublicidad.dismiss();
               bolPublicidadVisible =false;
                try {
                    Random objRandom = new Random();
                    int strNumAleatorio = objRandom.nextInt(100);
                    if (strNumAleatorio < 0) {
                        strNumAleatorio = strNumAleatorio * -1;
                    }
                    if (mInterstitialAd.isLoaded()) {
                        if (!bolPagoRealizadoUsuario) {
                            if( strNumAleatorio%2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER") ){  mInterstitialAd.show();  }
                        }
                    }
                }catch (Exception ex){}
            }
        });

        textContador.setVisibility(View.GONE);
        contador.setVisibility(View.GONE);
        // Re-set here because the response callback cleared it; it stays true until the close
        // button is pressed.
        bolPublicidadVisible =true;
        mBottomSheetDialogPublicidad.show();


    }

    /**
     * Shows an image ad on every second call, driven by _CONTADOR_PUBLICO in preferences: a stored
     * 0 counts as 1 (odd, not shown, stored as 2), the next call sees 2 (even, shown, stored as
     * 3), and so on.
     */
    public void muestraPublicidad(int intSegundos, String strImagen, String strLink) {

        int contadorPublico = preferenceData.getValueInteger("_CONTADOR_PUBLICO");
        if(contadorPublico==0){
            contadorPublico=1;
        }

        if(contadorPublico % 2 ==0) {
            View viewSheet = getLayoutInflater().inflate(R.layout.full_screen_dialog, null);
            viewSheet.setFitsSystemWindows(true);
            // Unlike muestraPublicidadNuevo this dialog is a BottomSheetDialog kept in fields, so
            // a later call replaces the references held by the previous one.
            mBottomSheetDialogPublicidad = new BottomSheetDialog(ctx);
            img = viewSheet.findViewById(R.id.imgPublicidad);
            btnCerrar = viewSheet.findViewById(R.id.button_close);
            contador = viewSheet.findViewById(R.id.contador);
            textContador = viewSheet.findViewById(R.id.textContador);

            mBottomSheetDialogPublicidad.setContentView(viewSheet);
            mBottomSheetDialogPublicidad.setCancelable(false);
            Uri uriImagen = Uri.parse(strImagen);
            Glide.with(getApplicationContext()).load(uriImagen).into(img);
            retroceso = intSegundos;

            // Runs intSegundos+2 seconds and reveals the close button at the end; the remaining
            // seconds go into contador on each tick.
            new CountDownTimer((intSegundos + 2) * 1000, 1000) {
                @Override
                public void onFinish() {
                    textContador.setVisibility(View.GONE);
                    contador.setVisibility(View.GONE);
                    btnCerrar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    contador.setText(String.valueOf(millisUntilFinished / 1000));
                    counter++;
                }
            }.start();

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialogPublicidad.dismiss();
                    try {
                        Random objRandom = new Random();
                        int strNumAleatorio = objRandom.nextInt(100);
                        if (strNumAleatorio < 0) {
                            strNumAleatorio = strNumAleatorio * -1;
                        }
                        if (mInterstitialAd.isLoaded()) {
                            if (!bolPagoRealizadoUsuario) {
                                if (strNumAleatorio % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                    mInterstitialAd.show();
                                }
                            }
                        }
                    }catch(Exception ex){ }
                }
            });

            // a imagen agragarle una accion
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null link shows a toast; a link containing INTERNAURL opens
                        // WebViewPago with only the URL, any other link opens with ACTION_VIEW
                        // when an app can handle it.
                        if (strLink != null) {

                            if(strLink.contains("INTERNAURL")) {
                                Intent miIntent = new Intent(PagerInicio.this.getApplicationContext(), WebViewPago.class);
                                miIntent.putExtra("URL", strLink);
                                startActivity(miIntent);
                            }
                            else{
                                Uri intentUri = Uri.parse(strLink);
                                Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                        else {
                            Toast.makeText(PagerInicio.this, "No fue posible cargar el link de la publicidad.", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch(Exception io)
                    {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "Contingencia: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }


                    // Tapping the image does not close the dialog, but can still show an
                    // interstitial under the usual 50 percent, loaded, unpaid and enabled
                    // conditions.
                    try {
                        Random objRandom = new Random();
                        int strNumAleatorio = objRandom.nextInt(100);
                        if (strNumAleatorio < 0) {
                            strNumAleatorio = strNumAleatorio * -1;
                        }
                        if (mInterstitialAd.isLoaded()) {
                            if (!bolPagoRealizadoUsuario) {
                                if (strNumAleatorio % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")) {
                                    mInterstitialAd.show();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            mBottomSheetDialogPublicidad.show();
        }

        contadorPublico++;

        preferenceData.setValuesInte("_CONTADOR_PUBLICO", contadorPublico);

    }
    //FIN METODOS PUBLICIDAD

    //INICIO DE NAVDRAWER
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise the app exits entirely, after starting
        // location updates when GPS alerts are on or the user is an active guard.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            String strExiste=preferenceData.getValueString("_SOYVIGILANTEACTIVO");
            if (strExiste == null) {strExiste = "";}
            // _SOYVIGILANTEACTIVO is written by ValidaVigilanteOnLine; "SI" or an enabled
            // _ALERTAGPS keeps location tracking going after the screen closes.
            if (preferenceData.getValueBoolean("_ALERTAGPS") || strExiste.trim().equals("SI")){
                IniciarServicioGPS();
            }

            finish();
            System.runFinalization();
            System.exit(0);
        }
    }
    //FIN DE NAVDRAWER

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
            // A chat opened from a notification keeps _MODULO and _APPESTATUS for one destruction;
            // the flag is emptied right after, so the next destruction clears them again.
            String strAbreChatNotificacion=preferenceData.getValueString("_ABREIRCHATNOTIFICACION");
            if (strAbreChatNotificacion == null) {strAbreChatNotificacion = "";}

            if (!strAbreChatNotificacion.trim().equals("SI")) {
                editor.putString("_MODULO", "");
                editor.putString("_APPESTATUS", "");
            }
            preferenceData.setValuesString("_ABREIRCHATNOTIFICACION","");
            editor.apply();
        }catch(Exception io){};
        try{
            // Removing both chat listeners stops them from writing the counter and touching the
            // tabs of this finished screen.
            if(evedatabaseReferenceChatGrupo!=null){ databaseReferenceChatGrupo.removeEventListener(evedatabaseReferenceChatGrupo); }
        }catch(Exception io){}
        try{
            if(evedatabaseReferenceChatSoporte!=null){ databaseReferenceChatSoporte.removeEventListener(evedatabaseReferenceChatSoporte); }
        }catch(Exception io){}


            String strExiste=preferenceData.getValueString("_SOYVIGILANTEACTIVO");
        if (strExiste == null) {strExiste = "";}
        // Same rule as onBackPressed and onStop: location updates continue only for GPS alerts or
        // an active guard.
        if (preferenceData.getValueBoolean("_ALERTAGPS") || strExiste.trim().equals("SI")) {
            IniciarServicioGPS();
        }
    }

    // ver si el usuario es vigilante
    private void ValidaVigilanteOnLine() {
        // Asks whether this device belongs to an active guard; each entry of datos overwrites
        // _SOYVIGILANTEACTIVO, so the last entry wins: monitoreo values "1" then "0" leave it as
        // "".
        try{

            StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject objJSONObject = new JSONObject(response);
                        if (objJSONObject.getBoolean("estatus") == true) {
                            JSONArray objJSONArrayInferiores = objJSONObject.getJSONArray("datos");
                            if (objJSONArrayInferiores != null && objJSONArrayInferiores.length() > 0) {
                                if(objJSONArrayInferiores!=null) {
                                    if (objJSONArrayInferiores.length() > 0) {
                                        // APPSTATUS - VIGILANTE
                                        for (int i = 0; i < objJSONArrayInferiores.length(); i++) {
                                            JSONObject jsonObject = objJSONObject.getJSONArray("datos").getJSONObject(i);

                                            if( jsonObject.getString("monitoreo")!= null){

                                                if( jsonObject.getString("monitoreo").trim().equals("1")){
                                                    preferenceData.setValuesString("_SOYVIGILANTEACTIVO", "SI");
                                                }else{
                                                    preferenceData.setValuesString("_SOYVIGILANTEACTIVO", "");
                                                }

                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only shows a toast, and _SOYVIGILANTEACTIVO keeps whatever
                    // a previous run stored.
                    Toast.makeText(getApplicationContext(), "Favor de revisar tu conexión a Internet",Toast.LENGTH_LONG).show();
                }
            }
            ) {
                protected Map<String, String> getParams() {
                    Map<String, String> parametros = new HashMap<>();
                    parametros.put("_TIPO", "VALIDAESVIGILANTE");

                    try {
                        parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception io) {
                        Toast.makeText(PagerInicio.this, "Favor de volver a intentarlo." + "\n" + "ERROR: " + io.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return parametros;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rqt.add(stringRequest);

        }catch(Exception io){ }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to the screen marks it open again and restores _MODULO to "CHAT" only when
        // page 3 is the current page.
        try{
            SharedPreferences.Editor editor = getSharedPreferences("PREFIJOS", MODE_PRIVATE).edit();
            editor.putString("_APPESTATUS", "OPEN");
            if(intTabSeleccion!=3){
                editor.putString("_MODULO", "");
            }else{
                editor.putString("_MODULO", "CHAT");
            }

            editor.apply();

            DetenerServicioGPS();

        }catch(Exception io){};

        DetenerServicioGPS();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Leaving the screen with the drawer closed starts location updates under the same guard
        // or GPS-alert rule; with the drawer open nothing is started.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            String strExiste=preferenceData.getValueString("_SOYVIGILANTEACTIVO");
            if (strExiste == null) {strExiste = "";}
            if (preferenceData.getValueBoolean("_ALERTAGPS") || strExiste.trim().equals("SI")) {
                IniciarServicioGPS();
            }
        }
        super.onStop();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        // Updates started by onStop or onBackPressed are stopped whenever the screen becomes
        // visible again, then the Firebase anonymous sign-in is repeated on every start.
        DetenerServicioGPS();
        super.onStart();
        //---- version anonima
        mAuth.getCurrentUser();
        signInAnonymously();
    }

    private void signInAnonymously() {
        // Failure only shows a short toast; the Firebase listeners are registered regardless of
        // the sign-in result.
        mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    mAuth.getCurrentUser();
                } else {
                    // If sign in fails, display a message to the user.
                    Toast.makeText(PagerInicio.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void DetenerServicioGPS()
    {
        // Stops only when UtilsGPS reports updates as requested, while IniciarServicioGPS always
        // asks the service to request them.
        if (UtilsGPS.requestingLocationUpdates(this)) ServicioGPS(false);
    }

    private void IniciarServicioGPS()
    {
        ServicioGPS(true);
    }

    // LocationUpdatesService sigue la ubicación (alerta GPS y vigilante en línea): se enlaza para
    // pedir o quitar sus actualizaciones; al desenlazarse con ellas pedidas pasa a primer plano.
    private void ServicioGPS(final boolean bolIniciar)
    {
        // The service is bound on the application context so the binding does not depend on this
        // activity, which onBackPressed finishes right after calling this; unbinding inside
        // onServiceConnected makes each call a short one-shot bind.
        final Context objContexto = getApplicationContext();
        objContexto.bindService(new Intent(objContexto, LocationUpdatesService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LocationUpdatesService objServicio = ((LocationUpdatesService.LocalBinder) service).getService();
                if (bolIniciar) objServicio.requestLocationUpdates(); else objServicio.removeLocationUpdates();
                objContexto.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
