/*
 * Runs a monitoring screen: a map with the user's position, the user's accessories and alarms, and
 * a group's guards whose positions stream from Firebase Realtime Database. onCreateView binds the
 * views, hides the purchase and report controls, then sends four Volley POST requests (accessories
 * and alarms, accessory options, guards for the report, guards of the group). Each response fills
 * a list field and its ListView or toggles controls, and the responses can arrive in any order.
 * onMapReady stores the map; after that, accessory pins, the followed guard's marker and GPS
 * camera moves can be drawn, and GPS updates start there and in onResume and stop in onPause and
 * onLowMemory. A full-screen dialog lets the user pick a guard and a date range and loads that
 * guard's records, and many taps may first show an interstitial ad.
 */
package obvotix.myapplication.Fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Adapter.AdapterAccesorios;
import obvotix.myapplication.Adapter.AdapterAccesoriosPersona;
import obvotix.myapplication.Adapter.AdapterAlarmas;
import obvotix.myapplication.Adapter.AdapterReporteVigilante;
import obvotix.myapplication.Adapter.AdapterVigilantes;
import obvotix.myapplication.BotonAlertasActivity;
import obvotix.myapplication.Encapsular.ListaAccesorios;
import obvotix.myapplication.Encapsular.ListaAlarmas;
import obvotix.myapplication.Encapsular.ListaVigilantes;
import obvotix.myapplication.Entidades.AccesoriosPersonaBE;
import obvotix.myapplication.Entidades.ReporteVigilanteBE;
import obvotix.myapplication.Entidades.UbicacionVigilanteBE;
import obvotix.myapplication.Entidades.VecinoReporteBE;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;
import obvotix.myapplication.WebViewPago;

/**
 * Receives the map from the child SupportMapFragment through the OnMapReadyCallback it implements.
 * State lives in the fields below and is shared by the click listeners, the Volley callbacks and
 * the Firebase listener, which Android delivers on the main thread.
 */
public class Monitoreo extends Fragment implements OnMapReadyCallback {

private boolean banderaLoc = true;
    /**
     * Latest device coordinates, written only by actualizarUbicacion; both stay 0.0 until a
     * non-null location arrives.
     */
    double lat=0.0;
    double lng=0.0;
    private GoogleMap mMap;
    private Marker marcador;
    /**
     * Camera target used once in onMapReady at zoom 4, before any GPS position moves the camera
     * closer.
     */
    private LatLng MEXICO = new LatLng( 25.1672855,-100.98303);
    LocationManager locationManager;
    /**
     * Accessories from the accessories response in row order, so row i of listaAccesorios maps
     * straight to tmpdata.get(i). Inside the response handler a local JSONArray with the same name
     * shadows this field, hence the Monitoreo.this.tmpdata there.
     */
    ArrayList<ListaAccesorios> tmpdata = new ArrayList<>();
    /**
     * Guards of the group from DescargaVigilante. Each starts with latitude and longitude set to
     * the text no, and only the Firebase listener replaces them, so a tap before any update shows
     * the unavailable message.
     */
    ArrayList<ListaVigilantes> listVigilanes = new ArrayList<>();
    /**
     * Alarms appended by traerAccesorios in response order; their adapter is set on listaAlarmas.
     */
    ArrayList<ListaAlarmas> listAlarmas = new ArrayList<>();
    ArrayList<ListaAccesorios> listacce = new ArrayList<>();
    /**
     * Accessory pins added by traerAccesorios. A mMap.clear() from following a guard removes them
     * from the map, but they remain in this list.
     */
    private List<Marker> accesorios = new ArrayList<>();
    ListView listaAccesorios,listaVigilantes,listaAlarmas;
    SupportMapFragment mapFragment;
    Location location;
    private RequestQueue rqt;
    private TextView TxtVigilantes;
    private TextView TxtAccesorios;
    private LinearLayout linVigilantes;
    private LinearLayout linAccesorios;
    private TextView labNoAccesorios;
    private TextView labTextoDescLisFlic;
    private ImageView imgCerrarDescFlic;
    private ImageView btnAdquirirFlic;
    private ImageView btnAdquirirSirena;
    private LinearLayout linMensajeBotonFlic;
    private TextView labTextoDescLisFlicEntendido;
    private Boolean bolMostrarAdquirirFlic_ = false;
    /**
     * Assigned when the Firebase listener is registered in DescargaVigilante and read by onDestroy
     * to remove it; it stays null when no listener was added.
     */
    ValueEventListener valueEventListener = null;
    FirebaseDatabase database;
    DatabaseReference myRef;
    /**
     * True until the first location has moved the camera; actualizarUbicacion and agregarMarcador
     * clear it, so later positions leave the camera where the user put it.
     */
    boolean bander;
    Context ctx;
    /**
     * Points at Vigilantes/N_ plus the group key from preferences; set only when that key is
     * present.
     */
    DatabaseReference myReferenceVigilante;
    /**
     * 100x100 guard icon, scaled in onCreateView before DescargaVigilante runs, so that the list
     * click and the Firebase callback can both draw with it.
     */
    Bitmap smallMarker;
    private Gson objGson = new Gson();
    PHPVolley phpVolley;
    ListView ListaAccesoriosBotonosAlarmas;
    private Generales generales;
    private WebView webVisorSonoff;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView tblReporteChecadas;
    /**
     * Full-screen report dialog, replaced with a new one on each press of the report button.
     */
    private Dialog mBottomSheetDetalleVigilante;
    private ImageView btnCrearReporteVigilantes;
    PreferenceData preferenceData;
    private DatePickerDialog objDatePickerDialog;
    /**
     * Set only by the guards-report response when HabilitadoReporteo is SI; the guards tab reads
     * it to decide whether to show the report button.
     */
    private Boolean bolHabilitadoReporteoVigilantes = false;
    /**
     * Days value read from DiasVigenciaBitacora; 0 when it is missing, and then the dialog label
     * leaves the days line out.
     */
    private int intDiasVigenciaReporte = 0;

    private List<ReporteVigilanteBE> lisReporteVigilante = new ArrayList<>();
    /**
     * Spinner text last selected in the report dialog. Because it is a field, it survives from one
     * dialog opening to the next.
     */
    private String txtVigilante ="";
    /**
     * clave_vigilante of the guard last tapped in the list; the Firebase listener redraws only
     * this guard's marker. It is empty at start, so no marker follows any guard until a tap.
     */
    private String strClaveVigilanteSeguimiento = "";
    /**
     * Name and clave_persona pairs in the same order as the spinner rows after the placeholder;
     * RegresaPersonaVigilante searches it by name.
     */
    private List<VecinoReporteBE> lisVecinosReporte = new ArrayList<>();
    /**
     * Spinner rows: the --Vigilante-- placeholder first, then the names exactly as the server sent
     * them.
     */
    private List<String> lisVecRep = new ArrayList<>();
    /**
     * Accessories of the person, in the row order of ListaAccesoriosBotonosAlarmas, so a tapped
     * row index picks its entry.
     */
    private ArrayList<AccesoriosPersonaBE> lisAccesoriosPersona = new ArrayList<AccesoriosPersonaBE>();
    /**
     * These four strings are filled from the accessory-options response and used by sirena. Each
     * stays empty until that response arrives, and strClavePersona is also appended to the web
     * view URL.
     */
    private String strPais = "";
    private String strNombre = "";
    private String strTelefono = "";
    private String strClavePersona = "";

    /**
     * Created and loaded at the end of onCreateView. Every gated click wraps its use in a try, so
     * a null or failing ad does not stop the click's own work.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Read from the _PAGOUSUARIOAPLICACION preference; while true, no interstitial is shown.
     */
    public boolean bolPagoRealizadoUsuario = false;

    /**
     * Builds the screen, wires the click handlers, starts the server downloads and the ad, and
     * returns the inflated view. It returns null instead when neither location permission is
     * granted.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Locks the host activity to portrait while this fragment's view is in use.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_monitoreo, container, false);
        // The map arrives later through onMapReady. Until then mMap is null, and the marker code
        // in the responses has to cope with that.
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapMonitoreo));
        mapFragment.getMapAsync(this);

        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("Vigilantes");
        // bander starts true so that the first location moves the camera.
        bander = true;

        ctx = view.getContext();
        // Private request queue for most downloads; traerAccesorios and traerLinkPagoSirena go
        // through phpVolley instead.
        rqt = Volley.newRequestQueue(view.getContext());

        generales = new Generales(ctx);
        phpVolley = new PHPVolley(view.getContext());
        preferenceData = new PreferenceData(ctx);
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        TxtVigilantes = view.findViewById(R.id.TxtVigilantes);
        TxtAccesorios = view.findViewById(R.id.TxtAccesorios);
        linVigilantes = view.findViewById(R.id.linVigilantes);
        linAccesorios = view.findViewById(R.id.linAccesorios);
        labNoAccesorios = view.findViewById(R.id.labNoAccesorios);
        labTextoDescLisFlicEntendido = view.findViewById(R.id.labTextoDescLisFlicEntendido);
        webVisorSonoff = view.findViewById(R.id.webVisorSonoff);
        linMensajeBotonFlic = view.findViewById(R.id.linMensajeBotonFlic);
        // The accessory explanation panel starts hidden. The initial tab setup below shows it
        // again, and the preference check hides it once more if the user dismissed it for good.
        linMensajeBotonFlic.setVisibility(View.GONE);
        listaAccesorios = view.findViewById(R.id.ListaAccesorios);
        listaVigilantes = view.findViewById(R.id.ListaVigilantes);
        listaAlarmas = view.findViewById(R.id.ListaAlarmas);
        ListaAccesoriosBotonosAlarmas = view.findViewById(R.id.ListaAccesoriosBotonosAlarmas);
        btnCrearReporteVigilantes = view.findViewById(R.id.btnCrearReporteVigilantes);
        // The report button stays hidden until DescargaVigilantesReporte finds reporting enabled.
        btnCrearReporteVigilantes.setVisibility(View.GONE);
        btnAdquirirFlic = (ImageView) view.findViewById(R.id.btnAdquirirFlic);
        btnAdquirirSirena = (ImageView) view.findViewById(R.id.btnAdquirirSirena);
        imgCerrarDescFlic = view.findViewById(R.id.imgCerrarDescFlic);
        labTextoDescLisFlic = view.findViewById(R.id.labTextoDescLisFlic);
        // Both buy buttons stay hidden until CargaOpcionesAccesoriosUsuario reads the server
        // flags.
        btnAdquirirFlic.setVisibility(View.GONE);
        btnAdquirirSirena.setVisibility(View.GONE);


        // The close icon hides the panel only for this view. Unlike the understood label, it
        // stores nothing, so the panel shows again the next time the view is created.
        imgCerrarDescFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Interstitial gate used by many handlers. nextInt(100) yields 0 to 99, and an
                    // even value (50 of the 100) is required together with a loaded ad, no
                    // recorded payment and the _HABILITADOADMOBINTER preference set to true. For
                    // example, 42 passes the parity test and 17 does not. Any exception, such as
                    // mInterstitialAd still null, is swallowed so the click continues.
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0) && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                linMensajeBotonFlic.setVisibility(View.GONE);

            }
        });

        // Tapping the understood label dismisses the panel for good.
        labTextoDescLisFlicEntendido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores SI so that the preference check near the end of onCreateView hides the
                // panel on later visits.
                preferenceData.setValuesString("_MOSTRARDESCRIPCIONACCESORIOS","SI");

                linMensajeBotonFlic.setVisibility(View.GONE);

            }
        });

        // Buy-sirena button: after the ad gate it asks the server for the payment link.
        btnAdquirirSirena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0) && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                // The server tells the two buy buttons apart only by _TIPO. Both requests carry
                // the device ANDROID_ID.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "TRAERINFORMACIONPAGOSIRENA");
                parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));

                // Tipo 1 picks the URL through generales.getUrlTipo; the text is shown in the
                // progress dialog while the request runs.
                traerLinkPagoSirena(1, parametros, "Obteniendo Informacion");



            }
        });

        // Same flow as the sirena button but with TRAERINFORMACIONPAGOFLIC; the returned link also
        // opens through sirena().
        btnAdquirirFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0) && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "TRAERINFORMACIONPAGOFLIC");
                parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));

                traerLinkPagoSirena(1, parametros, "Obteniendo Informacion");


            }
        });

        //Si Oprime en la opcion de los vigilantes
        TxtVigilantes.setOnClickListener(new View.OnClickListener() {
            // Shows the guards tab. The report button appears only when the server has enabled
            // reporting, and the buy-flic button and the explanation panel are hidden.
            @Override
            public void onClick(View view) {

                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                linVigilantes.setVisibility(View.VISIBLE);
                if(bolHabilitadoReporteoVigilantes) {
                    btnCrearReporteVigilantes.setVisibility(View.VISIBLE);
                }
                linAccesorios.setVisibility(View.GONE);
                btnAdquirirFlic.setVisibility(View.GONE);
                linMensajeBotonFlic.setVisibility(View.GONE);
                // Orange marks the selected tab and grey the other one; the accessories tab
                // handler swaps the two colours.
                TxtVigilantes.setBackgroundColor(Color.parseColor("#FF6600"));
                TxtAccesorios.setBackgroundColor(Color.parseColor("#727272"));
            }
        });

        //Muestra el reporte de checadas de los vigilantes
        btnCrearReporteVigilantes.setOnClickListener(new View.OnClickListener() {
            // Opens the report dialog: a guard spinner, two date fields and an accept button that
            // loads the records into tblReporteChecadas.
            @Override
            public void onClick(View v) {

                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}


                // A new dialog and view are inflated on each click and the field is overwritten,
                // so the back arrow dismisses the newest dialog.
                View vistaReporte = getLayoutInflater().inflate(R.layout.reporte_vigilantes,null);
                mBottomSheetDetalleVigilante=new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                mBottomSheetDetalleVigilante.setContentView(vistaReporte);
                mBottomSheetDetalleVigilante.setCancelable(true);

                final ImageView imgAtras = vistaReporte.findViewById(R.id.imgAtrasPuntuacion);
                final Spinner spNombreVigilante = vistaReporte.findViewById(R.id.spNombreVigilante);
                final EditText txtFechaInicio = vistaReporte.findViewById(R.id.txtFechaInicio);
                final EditText txtFechaFin = vistaReporte.findViewById(R.id.txtFechaFin);
                final TextView lblVigilanteConsulta = vistaReporte.findViewById(R.id.lblVigilanteConsulta);
                final Button btnAceptar = vistaReporte.findViewById(R.id.btnAceptar);



                tblReporteChecadas = vistaReporte.findViewById(R.id.tblReporteChecadas);
                tblReporteChecadas.setHasFixedSize(true);
                // A new LinearLayoutManager is created each time because a layout manager can be
                // attached to only one RecyclerView.
                layoutManager = new LinearLayoutManager(ctx);
                tblReporteChecadas.setLayoutManager(layoutManager);

                imgAtras.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try{
                            Random rand = new Random();
                            int numR = rand.nextInt(100);
                            if(numR<0){
                                numR = numR * -1;
                            }
                            if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                                mInterstitialAd.show();
                            }
                        }catch (Exception ex){}

                        // Closing the dialog does not reset txtVigilante or the loaded list.
                        mBottomSheetDetalleVigilante.dismiss();
                    }
                });



                // Opens a date picker seeded with the date already typed, or with today's date
                // when the field is empty or cannot be parsed.
                txtFechaInicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int mesActual;
                        int diaActual;
                        int anioActual;

                        // Today's year, month (0-based, as Calendar returns it) and day are the
                        // defaults if the typed text does not parse.
                        final Calendar c = Calendar.getInstance();

                        anioActual = c.get(Calendar.YEAR);
                        mesActual = c.get(Calendar.MONTH);
                        diaActual = c.get(Calendar.DAY_OF_MONTH);

                        //*************** Se toma la fecha capturada (dd-MM-yyyy) como fecha inicial
                        if (txtFechaInicio.getText() != null && !txtFechaInicio.getText().toString().trim().equals("")) {
                            try {
                                // Expects day-month-year separated by '-': part 0 is the day, part
                                // 1 the month made 0-based for Calendar, part 2 the year. If the
                                // year fails to parse, all three keep today's values; if only the
                                // month fails, the year comes from the text; if only the day
                                // fails, today's day is kept.
                                String[] strTMP = txtFechaInicio.getText().toString().split("-");
                                if (strTMP.length == 3) {
                                    try {
                                        anioActual = Integer.parseInt(strTMP[2]);
                                        mesActual = Integer.parseInt(strTMP[1]) - 1;
                                        try {
                                            diaActual = Integer.parseInt(strTMP[0]);
                                        } catch (Exception ex) {
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            } catch (Exception ex) {
                                //********** Error de la operacion
                            }
                        }
                        // Each opening replaces objDatePickerDialog, so the field only refers to
                        // the latest picker.
                        objDatePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int dia, int mes,
                                                          int anio) {
                                        // DatePickerDialog passes year, month and day in that
                                        // order, whatever the parameter names say. The text is
                                        // therefore day, then month+1, then year, with the first
                                        // two passed through LlenaCaracteresIzquierda with "0" and
                                        // 2; for example day 7 and month index 2 give 07-03-
                                        // followed by the year.
                                        txtFechaInicio.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(anio),"0",2) + "-" + StringUtils.LlenaCaracteresIzquierda(String.valueOf(mes + 1),"0",2) + "-" + dia);
                                    }
                                }, anioActual, mesActual, diaActual);
                        //********** Se carga el calendario
                        objDatePickerDialog.show();
                    }
                });

                // Writes the current text back and returns false, leaving the key event unconsumed
                // so normal editing still happens.
                txtFechaInicio.setOnKeyListener(
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                                //*************** Se carga el valor de captura
                                txtFechaInicio.setText(txtFechaInicio.getText().toString());
                                return false;
                            }
                        });

                // Gaining focus opens the same picker as a click, so the calendar also appears
                // when focus arrives without a click; only hasFocus true does anything.
                txtFechaInicio.setOnFocusChangeListener(
                        new android.view.View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {

                                    {

                                        int mesActual;
                                        int diaActual;
                                        int anioActual;

                                        final Calendar c = Calendar.getInstance();
                                        anioActual = c.get(Calendar.YEAR);
                                        mesActual = c.get(Calendar.MONTH);
                                        diaActual = c.get(Calendar.DAY_OF_MONTH);

                                        // Same seeding and parsing as the click handler above, so
                                        // both entry points start the calendar from the same date.
                                        if (txtFechaInicio.getText() != null && !txtFechaInicio.getText().toString().trim().equals("")) {
                                            try {
                                                //*************** Se valida si hay un formato compatible
                                                String[] strTMP = txtFechaInicio.getText().toString().split("-");
                                                if (strTMP.length == 3) {
                                                    try {
                                                        anioActual = Integer.parseInt(strTMP[2]);
                                                        mesActual = Integer.parseInt(strTMP[1]) - 1;
                                                        try {
                                                            diaActual = Integer.parseInt(strTMP[0]);
                                                        } catch (Exception ex) {
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                //********** Error de la operacion
                                            }
                                        }

                                        objDatePickerDialog = new DatePickerDialog(getContext(),
                                                new DatePickerDialog.OnDateSetListener() {
                                                    @Override
                                                    public void onDateSet(DatePicker view, int dia, int mes,
                                                                          int anio) {

                                                        txtFechaInicio.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(anio),"0",2) + "-" + StringUtils.LlenaCaracteresIzquierda(String.valueOf(mes + 1),"0",2) + "-" + dia);
                                                    }
                                                }, anioActual, mesActual, diaActual);

                                        //********** Se carga el calendario
                                        objDatePickerDialog.show();
                                    }
                                }
                            }
                        });


                // The end-date field uses the same seeding, parsing and output format as the start
                // date, but writes into txtFechaFin.
                txtFechaFin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int mesActual;
                        int diaActual;
                        int anioActual;

                        final Calendar c = Calendar.getInstance();

                        anioActual = c.get(Calendar.YEAR);
                        mesActual = c.get(Calendar.MONTH);
                        diaActual = c.get(Calendar.DAY_OF_MONTH);

                        if (txtFechaFin.getText() != null && !txtFechaFin.getText().toString().trim().equals("")) {
                            try {
                                String[] strTMP = txtFechaFin.getText().toString().split("-");
                                if (strTMP.length == 3) {
                                    try {
                                        anioActual = Integer.parseInt(strTMP[2]);
                                        mesActual = Integer.parseInt(strTMP[1]) - 1;
                                        try {
                                            diaActual = Integer.parseInt(strTMP[0]);
                                        } catch (Exception ex) {
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            } catch (Exception ex) {
                                //********** Error de la operacion
                            }
                        }
                        objDatePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int dia, int mes,
                                                          int anio) {
                                        txtFechaFin.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(anio),"0",2) + "-" + StringUtils.LlenaCaracteresIzquierda(String.valueOf(mes + 1),"0",2) + "-" + dia);
                                    }
                                }, anioActual, mesActual, diaActual);
                        //********** Se carga el calendario
                        objDatePickerDialog.show();
                    }
                });

                // Writes the end date back unchanged and returns false so the key is still
                // processed.
                txtFechaFin.setOnKeyListener(
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                                //*************** Se carga el valor de captura
                                txtFechaFin.setText(txtFechaFin.getText().toString());
                                return false;
                            }
                        });

                // Focus on the end-date field opens its picker just as a click does.
                txtFechaFin.setOnFocusChangeListener(
                        new android.view.View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {

                                    {

                                        int mesActual;
                                        int diaActual;
                                        int anioActual;

                                        final Calendar c = Calendar.getInstance();
                                        anioActual = c.get(Calendar.YEAR);
                                        mesActual = c.get(Calendar.MONTH);
                                        diaActual = c.get(Calendar.DAY_OF_MONTH);

                                        if (txtFechaFin.getText() != null && !txtFechaFin.getText().toString().trim().equals("")) {
                                            try {
                                                //*************** Se valida si hay un formato compatible
                                                String[] strTMP = txtFechaFin.getText().toString().split("-");
                                                if (strTMP.length == 3) {
                                                    try {
                                                        anioActual = Integer.parseInt(strTMP[2]);
                                                        mesActual = Integer.parseInt(strTMP[1]) - 1;
                                                        try {
                                                            diaActual = Integer.parseInt(strTMP[0]);
                                                        } catch (Exception ex) {
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                //********** Error de la operacion
                                            }
                                        }

                                        objDatePickerDialog = new DatePickerDialog(getContext(),
                                                new DatePickerDialog.OnDateSetListener() {
                                                    @Override
                                                    public void onDateSet(DatePicker view, int dia, int mes,
                                                                          int anio) {

                                                        txtFechaFin.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(anio),"0",2) + "-" + StringUtils.LlenaCaracteresIzquierda(String.valueOf(mes + 1),"0",2) + "-" + dia);
                                                    }
                                                }, anioActual, mesActual, diaActual);

                                        //********** Se carga el calendario
                                        objDatePickerDialog.show();
                                    }
                                }
                            }
                        });

                // Validates the dialog and, if everything is filled in, sends the report request
                // and updates the header label.
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{
                            Random rand = new Random();
                            int numR = rand.nextInt(100);
                            if(numR<0){
                                numR = numR * -1;
                            }
                            if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                                mInterstitialAd.show();
                            }
                        }catch (Exception ex){}

                        // cancel and focusView collect the validation outcome. The checks run end
                        // date, start date, then guard, so the last failing check decides the
                        // focus; for example, with all three empty the spinner gets focus.
                        boolean cancel = false;
                        View focusView = null;

                        // Clears earlier error marks so that only the current failures are shown.
                        txtFechaInicio.setError(null);
                        txtFechaFin.setError(null);

                        if (TextUtils.isEmpty(txtFechaFin.getText().toString().trim())) {
                            txtFechaFin.setError(getString(R.string.error_field_required));
                            focusView = txtFechaFin;
                            cancel = true;
                        }

                        if (TextUtils.isEmpty(txtFechaInicio.getText().toString().trim())) {
                            txtFechaInicio.setError(getString(R.string.error_field_required));
                            focusView = txtFechaInicio;
                            cancel = true;
                        }

                        // Catches both an empty selection and the placeholder row that
                        // DescargaVigilantesReporte puts first.
                        if (TextUtils.isEmpty(txtVigilante) || txtVigilante.trim().equals("--Vigilante--")) {
                            // With the list not loaded yet the spinner has no row to mark.
                            if (spNombreVigilante.getSelectedView() != null) {
                                ((TextView) spNombreVigilante.getSelectedView()).setError("Favor de indicar a un vigilante");
                            }
                            focusView = spNombreVigilante;
                            cancel = true;
                        }


                        if (cancel) {

                            // focusView is non-null here because every branch that sets cancel
                            // also sets it.
                            focusView.requestFocus();
                            generales.MostrarToast("Verifica los campos, algunos no son v\u00e1lidos");

                        } else {

                            // Sends the raw date texts, which getParams converts, and the selected
                            // name, which is looked up there.
                            CargaReporteVigilante(txtFechaInicio.getText().toString(),txtFechaFin.getText().toString(),txtVigilante);

                            // The label shows the spinner's current item, plus a remaining-days
                            // line when intDiasVigenciaReporte is not 0.
                            String strVigilante = spNombreVigilante.getSelectedItem().toString();

                            if( intDiasVigenciaReporte != 0){
                                strVigilante += "\nDias disponibles de reportes: " + intDiasVigenciaReporte;
                            }

                            lblVigilanteConsulta.setText(strVigilante);
                        }
                    }
                });


                // The adapter wraps whichever list lisVecRep refers to when the dialog opens.
                // DescargaVigilantesReporte fills that same list object in its response.
                ArrayAdapter<String> adr = new ArrayAdapter<String>(ctx, R.layout.spinner_item, lisVecRep);
                spNombreVigilante.setAdapter(adr);

                // Each selection copies the row text into txtVigilante, which the accept handler
                // then validates and sends.
                spNombreVigilante.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent, View view, int posicion, long id) {

                                //************* Se indica el valor a utilizar
                                txtVigilante = parent.getItemAtPosition(posicion).toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        }
                );


                //************** Se muestra el detalle
                mBottomSheetDetalleVigilante.show();

            }
        });

        //Si Oprime en la opcion de los accesorios
        TxtAccesorios.setOnClickListener(new View.OnClickListener() {
            // Shows the accessories tab and its explanation panel and hides the guards list and
            // the report button.
            @Override
            public void onClick(View view) {
                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                linVigilantes.setVisibility(View.GONE);
                btnCrearReporteVigilantes.setVisibility(View.GONE);
                linAccesorios.setVisibility(View.VISIBLE);
                linMensajeBotonFlic.setVisibility(View.VISIBLE);
                TxtVigilantes.setBackgroundColor(Color.parseColor("#727272"));
                TxtAccesorios.setBackgroundColor(Color.parseColor("#FF6600"));
            }
        });

        // The screen starts on the accessories tab; the preference check below may hide the
        // explanation panel again.
        linVigilantes.setVisibility(View.GONE);
        btnCrearReporteVigilantes.setVisibility(View.GONE);
        linAccesorios.setVisibility(View.VISIBLE);
        linMensajeBotonFlic.setVisibility(View.VISIBLE);


        //Validamos si existe la preferencia
        {
            // The stored value is first checked with ValidaCampoVacioPersistencia; only the
            // trimmed text SI hides the panel.
            String strOpcion = preferenceData.getValueString("_MOSTRARDESCRIPCIONACCESORIOS");
            if (StringUtils.ValidaCampoVacioPersistencia(strOpcion)) {
                if (strOpcion.trim().equals("SI")) {
                    //Ocultar el mensaje
                    linMensajeBotonFlic.setVisibility(View.GONE);
                }
            }
        }

        // Without fine or coarse location permission the method returns null, so no view is shown
        // and nothing below runs: no downloads and no ad, and mInterstitialAd stays null.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Last known GPS location, kept in the location field; it can be null when the provider
        // has none.
        location = locationManager.getLastKnownLocation(locationManager.GPS_PROVIDER);

        // If reading ANDROID_ID throws, a toast explains the error and the request is still sent
        // without _ID_ANDROID.
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("_TIPO", "OBTENERLISTAACCESORIOS");
        try {
            parametros.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception ex) {
            Toast.makeText(
                    getContext(),
                    "Favor de volver a intentarlo.\n" + "ERROR: " + ex.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        }
        // These requests run concurrently and may answer in any order. Each response fills its own
        // fields, but traerAccesorios also draws on mMap, which may not be ready yet.
        traerAccesorios(1, parametros, "Cargando");
        //DESCARGAOPCIONESACCESORIOSUSUARIO
        CargaOpcionesAccesoriosUsuario();
        DescargaVigilantesReporte();
        onClickListas();
        listenerFirebase();

        // The guard icon has to be scaled before DescargaVigilante starts, because its Firebase
        // callback and the guards list click both draw with smallMarker.
        int height = 100;
        int width = 100;
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.vigilante_icon7);
        Bitmap b = bitmapdraw.getBitmap();
        smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        DescargaVigilante();

        try{
            // Writes an empty _MODULO into the private PREFIJOS preferences each time this view is
            // created.
            SharedPreferences preferences = getActivity().getSharedPreferences("PREFIJOS",
                    Context.MODE_PRIVATE);
            String _MODULO = "";
            SharedPreferences.Editor preference = preferences.edit();
            preference.putString("_MODULO",_MODULO);
            preference.apply();
        }catch (Exception ex){}

        // The ad is built after the listeners are set. Clicks can only come once the view is
        // returned, so by then the object exists and loadAd has been called, although isLoaded may
        // still be false.
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Read on each view creation, so a recorded payment stops interstitials from then on.
        bolPagoRealizadoUsuario = preferenceData.getValueBoolean("_PAGOUSUARIOAPLICACION");

        return view;
    }

    //Armamos el listado
    private void CrearListadoReporteVigilante(){
        // Called from the report response. The adapter is cleared first so that a new query never
        // shows the previous rows, and an empty list then only raises the No hay registros toast.
        try {
            if (tblReporteChecadas != null) {
                tblReporteChecadas.setAdapter(null);
            }

            if (lisReporteVigilante.size() > 0) {
                AdapterReporteVigilante ReporteVigilanteList = new AdapterReporteVigilante(lisReporteVigilante, ctx);
                if (tblReporteChecadas != null) {
                    tblReporteChecadas.setAdapter(ReporteVigilanteList);
                }
            } else {
                Toast.makeText(ctx, "No hay registros", Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){}
    }

    //Regresamos el Reporte del Vigilante
    private void CargaReporteVigilante(final String Inica, final String Termina,final String Vigilante) {
        //Destruimos el listado
        try {
            // A new list replaces the old one before the request is sent, so this response adds
            // only its own rows to what the table shows.
            lisReporteVigilante = new ArrayList<ReporteVigilanteBE>();

            StringRequest r = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objMsg = new JSONObject(response);
                        // When estatus is false nothing is shown, not even the empty-result toast.
                        if (objMsg.getBoolean("estatus")) {
                            {
                                // getString on an array returns its JSON text, so this tests for a
                                // present, non-empty value before reading it as an array. A
                                // missing key throws and ends in the catch toast.
                                if (objMsg.getString("data") != null && !objMsg.getString("data").equals("")) {
                                    JSONArray tmpdata = objMsg.getJSONArray("data");
                                    if (tmpdata != null) {
                                        if (tmpdata.length() > 0) {
                                            for (int i = 0; i < tmpdata.length(); i++) {

                                                JSONObject tmpConsulta = objMsg.getJSONArray("data").getJSONObject(i);

                                                // Dates and times are reshaped for display by the
                                                // two helpers below. vigilante_bit_id must parse as
                                                // a long, or the whole response ends in the toast.
                                                ReporteVigilanteBE objAsignaBitacora = new ReporteVigilanteBE(
                                                        Long.parseLong(tmpConsulta.getString("vigilante_bit_id")),
                                                        RegresaFechaFormatoPersonalizado(tmpConsulta.getString("fecha")),
                                                        RegresaHoraFormatoPersonalizado(tmpConsulta.getString("hora")),
                                                        tmpConsulta.getString("tipo"),
                                                        RegresaFechaFormatoPersonalizado(tmpConsulta.getString("fechatermino")),
                                                        RegresaHoraFormatoPersonalizado(tmpConsulta.getString("horatermino")),
                                                        tmpConsulta.getInt("detalle")
                                                );



                                                lisReporteVigilante.add(objAsignaBitacora);

                                            }
                                        }
                                    }
                                }

                                //********** Se llama al procedimiento de impresion
                                CrearListadoReporteVigilante();
                            }
                        }
                    } catch (Exception ex) {
                        Toast.makeText(
                                ctx,
                                ex.getMessage(),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors show Volley's error text as a short toast.
                    Toast.makeText(
                            ctx,
                            error.toString(),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }) {

                // Volley calls getParams when it sends the request, so the name lookup and the
                // date conversions use the lists and text as they are at that moment.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_TIPO", "REGRESAREPORTEVIGILANTE");
                    params.put("PERSONA",RegresaPersonaVigilante(Vigilante));
                    // Turns the dialog's day-first dates into the year-first form the server query
                    // takes.
                    params.put("INICIA",RegresaFechaRegistroBD(Inica));
                    params.put("TERMINA",RegresaFechaRegistroBD(Termina));
                    return params;
                }
            };

            // 50000 ms socket timeout, one retry, backoff multiplier 1.0.
            r.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//SOCKET_TIMEOUT
            rqt.add(r);

        }catch(Exception ex){
        }
    }

    //Obtenemos la persona del Vigilante
    private String RegresaPersonaVigilante(String Vigilante){
        // Searches lisVecinosReporte from start to end without stopping early; Vigilante must be
        // non-null.
        String strPersonaVigilante = "";

        for (int i = 0; i < lisVecinosReporte.size(); i++) {

            if (lisVecinosReporte.get(i).getNombre().trim().equals(Vigilante.trim())) {
                // Both names are compared trimmed. When several entries
                // share the name, the last one's clave_persona is used. With no match, an empty
                // string is sent as PERSONA.
                strPersonaVigilante = lisVecinosReporte.get(i).getClave_persona();
            }
        }

        return strPersonaVigilante;
    }

    //Obtenemos la hora con su formato personalizado
    private String RegresaHoraFormatoPersonalizado(String Hora){
        // Keeps characters 0-1 and 3-4 around a colon, so 14:30:00 becomes 14:30. Empty input
        // gives empty text, and so does non-empty text of five characters or fewer, such as 14:30
        // itself. Hora must be non-null.
        String strHora = "";
        if (Hora.isEmpty()  ) {
            return "";
        }
        if(Hora.length() > 5) {
            strHora = Hora.substring(0, 2) + ":" + Hora.substring(3, 5);
        }
        return strHora;
    }

    //Obtenemos la fecha con su formato personalizado
    private String RegresaFechaFormatoPersonalizado(String Fecha){
        // Reorders a year-first date by taking characters 8-9, 5-6 and 0-3, so 1234-56-78 becomes
        // 78-56-1234. Text of nine characters or fewer gives an empty string.
        String strFecha = "";
        if (Fecha.isEmpty() ) {
            return "";
        }
        if(Fecha.length() > 9) {
            strFecha =  Fecha.substring(8,10) + "-" + Fecha.substring(5,7) + "-" + Fecha.substring(0, 4);
        }
        return strFecha;

    }

    //Obtenemos la fecha con su formato
    private String RegresaFechaRegistroBD(String Fecha){
        // Inverse of RegresaFechaFormatoPersonalizado: 78-56-1234 becomes 1234-56-78. Empty or too
        // short input returns null rather than an empty string, so the matching request parameter
        // is null.
        String strFecha = null;

        if (Fecha.isEmpty()) {
            return null;
        }

        if(Fecha.length() > 9) {
            strFecha = Fecha.substring(6,10) + "-" + Fecha.substring(3,5) + "-" + Fecha.substring(0,2);
        }
        return strFecha;
    }

    public void listenerFirebase() {
    }

    /**
     * Wires the three list clicks. Each handler indexes its backing list by the tapped row i, so
     * the adapters must be built from those same lists in the same order.
     */
    public void onClickListas(){

        // A guard tap centres on that guard, shows only its marker and makes it the guard that
        // Firebase updates follow.
        listaVigilantes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                // no is the placeholder set by DescargaVigilante until Firebase sends a position
                // for this guard.
                if(listVigilanes.get(i).getLatitud().equals("no") || listVigilanes.get(i).getLongitud().equals("no")){
                    generales.MostrarToastLargo("Ubicaci\u00f3n no disponible");
                }else{
                    try {
                        double lati, longi;
                        lati = Double.parseDouble(listVigilanes.get(i).getLatitud());
                        longi = Double.parseDouble(listVigilanes.get(i).getLongitud());
                        // Clearing removes every marker, accessory pins included, leaving only the
                        // tapped guard's marker.
                        mMap.clear();

                        MarkerOptions mp = new MarkerOptions();
                        mp.position(new LatLng(lati, longi));
                        mp.title(listVigilanes.get(i).getNombre());

                        mp.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

                        // Zoom 16 brings the camera to street level on the guard.
                        CameraUpdate myUbi = CameraUpdateFactory.newLatLngZoom(new LatLng(lati, longi), 16);
                        mMap.animateCamera(myUbi);
                        // The guard is recorded only after both coordinates have parsed; a parse
                        // failure above skips this, so following starts only for a guard with
                        // numeric coordinates.
                        strClaveVigilanteSeguimiento = listVigilanes.get(i).getClave_vigilante();
                        mMap.addMarker(mp);

                    } catch (Exception ex) {
                    }
                }
            }
        });

        // An accessory tap only moves the camera to that accessory.
        listaAccesorios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}

                // org.json returns the text null for a JSON null value, so accessories without
                // coordinates only raise the unavailable message.
                if(tmpdata.get(i).getLatitud().equals("null") || tmpdata.get(i).getLongitud().equals("null")){
                    generales.MostrarToastLargo("Ubicaci\u00f3n no disponible");
                }else{
                    double lati, longi;

                    lati = Double.parseDouble(tmpdata.get(i).getLatitud());
                    longi = Double.parseDouble(tmpdata.get(i).getLongitud());

                    // Only moves the camera; the accessory pins were drawn by traerAccesorios.
                    CameraUpdate myUbi = CameraUpdateFactory.newLatLngZoom(new LatLng(lati, longi), 16);
                    mMap.animateCamera(myUbi);
                }


            }
        });

        // Taps on the person's accessory list open a screen only for the alert-button accessory.
        ListaAccesoriosBotonosAlarmas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    Random rand = new Random();
                    int numR = rand.nextInt(100);
                    if(numR<0){
                        numR = numR * -1;
                    }
                    if (mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && (numR % 2 == 0)  && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")==true) {
                        mInterstitialAd.show();
                    }
                }catch (Exception ex){}


                try{

                    // Only the BOTONALERTAS accessory opens a screen; other rows do nothing beyond
                    // the ad gate, and an index or null error is swallowed.
                    if(lisAccesoriosPersona.get(i).getAccesorio().trim().equals("BOTONALERTAS")){
                        //Llevamos a la pantalla
                        Intent i2 = new Intent(getContext(), BotonAlertasActivity.class);
                        startActivity(i2);
                    }

                }catch (Exception ex){}


            }
        });
    }

    //Obtenemos el link de pago
    public void traerLinkPagoSirena(int Tipo, final Map<String, String> Parametros, String Mensaje){
        // Asks the server for a payment link and hands it to sirena; the caller's map decides
        // which product is asked for.
        try{

            // The progress dialog is shown before queuing. The success path, the JSON-error path
            // and the network-error path below each hide it again.
            generales.showpDialog(Mensaje, true);
            StringRequest r = new StringRequest(Request.Method.POST, generales.getUrlTipo(Tipo), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objMsg = new JSONObject(response);
                        generales.hidepDialog();
                        if (objMsg.getBoolean("estatus")) {

                            String data = "";
                            // links is passed whole to sirena, which appends strClavePersona.
                            data = objMsg.getString("links");

                            sirena(data);
                        }else{
                            // A false estatus shows the server's mensaje text instead of opening
                            // anything.
                            generales.MostrarToast(objMsg.getString("mensaje"));
                        }

                    } catch (Exception ex) {
                        Toast.makeText(
                                getContext(),
                                getString(R.string.link_pago_sirena),
                                Toast.LENGTH_LONG
                        ).show();

                        generales.hidepDialog();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.hidepDialog();
                    Toast.makeText(
                            getContext(),
                            getString(R.string.link_pago_sirena),
                            Toast.LENGTH_LONG
                    ).show();

                    // The connectivity hint is added only when generales reports no network.
                    if (!generales.isNetworkAvailable()) {
                        generales.MostrarToast("Verifica tu conexi\u00f3n a internet");
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Sends the caller's map as it is; each buy-button click builds a new map.
                    return Parametros;
                }
            };

            r.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//SOCKET_TIMOUT
            // No retry policy is set for this request besides the one below; it is queued through
            // phpVolley.
            phpVolley.AddStrq(r);

        }catch(Exception ex){}
    }

    /**
     * Opens a payment link either inside the app or in another app, depending on its text.
     */
    public void sirena(String Link){
        try {

            // Links containing INTERNAURL open in WebViewPago with the person's name, phone and
            // country as extras; any other link goes to an app that can view it.
            if (Link.contains("INTERNAURL")) {
                Intent i2 = new Intent(getContext(), WebViewPago.class);
                i2.putExtra("Nombre", strNombre);
                i2.putExtra("Telefono", strTelefono);
                i2.putExtra("Pais", strPais);
                // strClavePersona is appended to the link in both branches; it is empty until
                // CargaOpcionesAccesoriosUsuario has answered.
                i2.putExtra("URL", Link + strClavePersona);
                startActivity(i2);
            } else {
                Uri uri = Uri.parse(Link + strClavePersona);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // The view intent starts only when some app resolves it; otherwise nothing happens
                // and no message is shown.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }catch(Exception ex){
            // Any exception while building or starting the intent is reported in a toast with its
            // message.
            generales.MostrarToast("Carga link de bot\u00f3n bluetooth. Conflicto: " + ex.getMessage());
        }
    }

    /**
     * Loads the guards that the report spinner offers and whether reporting is enabled, with _TIPO
     * CARGAVIGILANTESREPORTE.
     */
    public void DescargaVigilantesReporte(){
        // The new list is assigned before the request, so a dialog opened later wraps the same
        // list this response fills.
        lisVecRep = new ArrayList<>();

        StringRequest r = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The placeholder is added before the JSON is parsed, so it appears even when
                    // the response fails or estatus is false; the accept check rejects it.
                    lisVecRep.add("--Vigilante--");
                    JSONObject objMsg = new JSONObject(response);
                    if (objMsg.getBoolean("estatus")) {

                        try {
                            String strHabilitadoReporteo = "";
                            try {
                                // A missing HabilitadoReporteo leaves the empty string, which
                                // keeps reporting off.
                                strHabilitadoReporteo = objMsg.getString("HabilitadoReporteo");
                            } catch (Exception ex) {
                            }

                            try {
                                // A missing or non-integer DiasVigenciaBitacora resets the days to
                                // 0.
                                intDiasVigenciaReporte = objMsg.getInt("DiasVigenciaBitacora");
                            } catch (Exception ex) {
                                intDiasVigenciaReporte = 0;
                            }

                            if (strHabilitadoReporteo == null) {
                                strHabilitadoReporteo = "";
                            }

                            // Only the trimmed text SI enables reporting; the button then becomes
                            // visible at once, whichever tab is showing.
                            if (strHabilitadoReporteo.trim().equals("SI")) {
                                bolHabilitadoReporteoVigilantes = true;
                                btnCrearReporteVigilantes.setVisibility(View.VISIBLE);
                            }

                            if (objMsg.getString("data") != null && !objMsg.getString("data").equals("")) {
                                JSONArray tmpdata = objMsg.getJSONArray("data");
                                if (tmpdata != null) {
                                    if (tmpdata.length() > 0) {
                                        for (int i = 0; i < tmpdata.length(); i++) {

                                            JSONObject tmpConsulta = objMsg.getJSONArray("data").getJSONObject(i);

                                            // Both fields are trimmed for the lookup list; a
                                            // missing nombre or clave_persona ends the loop
                                            // through the catch.
                                            VecinoReporteBE objVecinoReporte = new VecinoReporteBE(
                                                    tmpConsulta.getString("nombre").trim(),
                                                    tmpConsulta.getString("clave_persona").trim()
                                            );


                                            // The spinner shows the untrimmed name, while
                                            // VecinoReporteBE stores the trimmed one;
                                            // RegresaPersonaVigilante trims both.
                                            lisVecRep.add(tmpConsulta.getString("nombre"));
                                            // Appended right after the spinner row, so entry k
                                            // here matches spinner row k+1.
                                            lisVecinosReporte.add(objVecinoReporte);

                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }

                    }
                } catch (Exception ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The server's answer depends on _TIPO and the device ANDROID_ID only.
                params.put("_TIPO", "CARGAVIGILANTESREPORTE");

                try {
                    params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    Toast.makeText(
                            getContext(),
                            "Favor de volver a intentarlo.\n" + "ERROR: " + ex.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                }

                return params;
            }

        };

        r.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//SOCKET_TIMEOUT
        rqt.add(r);
    }

    /**
     * Loads the person's accessories and the flags for the buy buttons, the web view and the panel
     * text, with _TIPO CARGAACCESORIOSPERSONA.
     */
    public void CargaOpcionesAccesoriosUsuario() {
        StringRequest r = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                        try {

                            JSONObject objMsg = new JSONObject(response);
                            if (objMsg.getBoolean("estatus")) {
                                // A missing datos key throws, and the outer catch returns before
                                // the list step below.
                                if (objMsg.getString("datos") != null) {
                                    if (!objMsg.getString("datos").equals("")) {
                                        JSONArray tmpdata = objMsg.getJSONArray("datos");
                                        if (tmpdata != null) {
                                            if (tmpdata.length() > 0) {
                                                for (int i = 0; i < tmpdata.length(); i++) {

                                                    JSONObject tmpConsulta = objMsg.getJSONArray("datos").getJSONObject(i);
                                                    // Only the accesorio name is kept for each row.
                                                    AccesoriosPersonaBE objAccesoriosPersonaBE = new AccesoriosPersonaBE();
                                                    objAccesoriosPersonaBE.setAccesorio(tmpConsulta.getString("accesorio"));
                                                    lisAccesoriosPersona.add(objAccesoriosPersonaBE);
                                                }
                                            }
                                        }
                                    }
                                    // The remaining keys are read in order inside one try, and the
                                    // first missing key stops the rest. For example, without Pais
                                    // the buy buttons stay hidden and the web view and panel text
                                    // are not touched.
                                    try {

                                        strPais = objMsg.getString("Pais");

                                        //****** Regresa los datos de sirena
                                        JSONObject tmpConsultaDatos = objMsg.getJSONArray("DatosPersona").getJSONObject(0);
                                        // Only the first DatosPersona entry is used; it fills the
                                        // values that sirena and the web view URL need.
                                        strNombre = tmpConsultaDatos.getString("nombre");
                                        strTelefono = tmpConsultaDatos.getString("telefono");
                                        strClavePersona = tmpConsultaDatos.getString("clave_persona");

                                        String strMuestraAdquirirFlic = null;
                                        strMuestraAdquirirFlic = objMsg.getString("MostrarAdquirirFlic");
                                        if (strMuestraAdquirirFlic != null) {
                                            // Only the trimmed value 1 shows the flic button; any
                                            // other value hides it.
                                            if (objMsg.getString("MostrarAdquirirFlic").trim().equals("1")) {
                                                btnAdquirirFlic.setVisibility(View.VISIBLE);
                                            } else {
                                                btnAdquirirFlic.setVisibility(View.GONE);
                                            }
                                        } else {
                                            btnAdquirirFlic.setVisibility(View.GONE);
                                        }

                                        // The sirena button uses the key MostratAdquirirSirena the
                                        // same way: the trimmed value 1 shows it and anything else
                                        // hides it.
                                        if (objMsg.getString("MostratAdquirirSirena") != null) {
                                            if (objMsg.getString("MostratAdquirirSirena").trim().equals("1")) {
                                                btnAdquirirSirena.setVisibility(View.VISIBLE);
                                            } else {
                                                btnAdquirirSirena.setVisibility(View.GONE);
                                            }
                                        } else {
                                            btnAdquirirSirena.setVisibility(View.GONE);
                                        }

                                        boolean bolMostrarWebViewAlerta = false;
                                        // The web view shows only when MuestraWebViewSonoff and
                                        // URLSonoffWeb both pass ValidaCampoVacioPersistencia and
                                        // the flag is 1.
                                        if (StringUtils.ValidaCampoVacioPersistencia(objMsg.getString("MuestraWebViewSonoff"))
                                                && StringUtils.ValidaCampoVacioPersistencia(objMsg.getString("URLSonoffWeb"))
                                                ) {

                                            if (objMsg.getString("MuestraWebViewSonoff").trim().equals("1")) {
                                                bolMostrarWebViewAlerta = true;
                                            } else {
                                                bolMostrarWebViewAlerta = false;
                                            }
                                        }

                                        if (bolMostrarWebViewAlerta) {
                                            webVisorSonoff.setVisibility(View.VISIBLE);
                                            // JavaScript is enabled before loading the URL built
                                            // from URLSonoffWeb plus strClavePersona.
                                            webVisorSonoff.getSettings().setJavaScriptEnabled(true);
                                            webVisorSonoff.loadUrl(objMsg.getString("URLSonoffWeb") + strClavePersona);
                                        } else {
                                            webVisorSonoff.setVisibility(View.GONE);
                                        }

                                        // A non-empty labTextoDescLisFlic replaces the panel text;
                                        // otherwise the panel is hidden.
                                        if (StringUtils.ValidaCampoVacioPersistencia(objMsg.getString("labTextoDescLisFlic"))
                                            ) {
                                            labTextoDescLisFlic.setText(objMsg.getString("labTextoDescLisFlic"));
                                        } else {
                                            linMensajeBotonFlic.setVisibility(View.GONE);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A parse failure returns early, skipping the list step below.
                            return;
                        }

                // Runs after any parse that did not throw, even with estatus false. With an empty
                // list, ListaAccesoriosBotonosAlarmas shrinks to wrap its content.
                try{
                    //Ejecutamos el proceso de cargar el accesorio
                    if (lisAccesoriosPersona == null) {
                        lisAccesoriosPersona = new ArrayList<AccesoriosPersonaBE>();
                    }

                    // The adapter is set only when at least one accessory arrived.
                    if (lisAccesoriosPersona.size() != 0) {
                        AdapterAccesoriosPersona AccesoriosPersonaList = new AdapterAccesoriosPersona(lisAccesoriosPersona, ctx);
                        ListaAccesoriosBotonosAlarmas.setAdapter(AccesoriosPersonaList);
                    } else {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ListaAccesoriosBotonosAlarmas.setLayoutParams(param);
                    }

                }catch (Exception ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("_TIPO", "CARGAACCESORIOSPERSONA");

                try {
                    params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    Toast.makeText(
                            getContext(),
                            "Favor de volver a intentarlo.\n" + "ERROR: " + ex.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                }

                return params;
            }

        };

        r.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//SOCKET_TIMEOUT
        rqt.add(r);
    }

    /**
     * Parses accesorios into tmpdata and map pins, then alarmas into listAlarmas, and builds both
     * list adapters.
     */
    public void traerAccesorios(int Tipo, final Map<String, String> Parametros, String Mensaje){
        StringRequest r = new StringRequest(Request.Method.POST, generales.getUrlTipo(Tipo), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject objMsg = new JSONObject(response);

                    // Both the accessory and alarm parts run only when estatus is true.
                    if(objMsg.getBoolean("estatus"))
                    {
                        JSONArray tmpdata = objMsg.getJSONArray("accesorios");
                        // Rows are appended to tmpdata in response order, so its order matches the
                        // adapter and the click index.
                        if(tmpdata.length()>0){
                            for(int i=0; i<tmpdata.length(); i++){

                                JSONObject tmpConsulta = objMsg.getJSONArray("accesorios").getJSONObject(i);

                                ListaAccesorios objtmpAcceso = new ListaAccesorios(
                                        tmpConsulta.getString("clave_accesorio"),
                                        tmpConsulta.getString("clave_grupo"),
                                        tmpConsulta.getString("nombre"),
                                        tmpConsulta.getString("latitud"),
                                        tmpConsulta.getString("longitud")
                                );


                                Monitoreo.this.tmpdata.add(objtmpAcceso);

                                // The entry is already added to the list before its coordinates
                                // are parsed. A non-numeric latitude or longitude, such as the
                                // text "null", only skips this accessory's pin.
                                try {
                                    double _latitud = Double.parseDouble(tmpConsulta.getString("latitud"));
                                    double _longitud = Double.parseDouble(tmpConsulta.getString("longitud"));

                                    LatLng ubicacion =  new LatLng(_latitud, _longitud);


                                    // Each pin gets a newly scaled 50x60 copy of the guard icon,
                                    // smaller than the 100x100 smallMarker field.
                                    int height = 60;
                                    int width = 50;
                                    BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.vigilante_icon7);
                                    Bitmap b = bitmapdraw.getBitmap();
                                    Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                                    b = null;
                                    System.gc();

                                    // mMap is null until onMapReady. In that case addMarker
                                    // throws, the catch skips the pin, and the row still stays in
                                    // the list.
                                    accesorios.add( mMap.addMarker(new MarkerOptions()
                                            .position(ubicacion)
                                            .title(tmpConsulta.getString("nombre"))
                                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                                    ));
                                } catch (Exception ex) {

                                }

                            }

                            // The adapter is built once, after every accessory has been appended.
                            AdapterAccesorios AccesoriosList = new AdapterAccesorios(Monitoreo.this.tmpdata, ctx);
                            listaAccesorios.setAdapter(AccesoriosList);


                        }else{
                            // With no accessories the list shrinks to wrap its content.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            listaAccesorios.setLayoutParams(param);
                        }

                        // The alarms block runs only if the accessories were parsed without
                        // throwing; a missing alarmas key sends the error text to a toast.
                        JSONArray tmpAlarmas = objMsg.getJSONArray("alarmas");
                        if (tmpAlarmas.length() > 0) {
                            for (int i = 0; i < tmpAlarmas.length(); i++) {

                                JSONObject tmpConsulta = objMsg.getJSONArray("alarmas").getJSONObject(i);

                                // Alarms are labelled by position, Alarma 1 for index 0, rather
                                // than by a server name.
                                ListaAlarmas objtmpAlarma = new ListaAlarmas(
                                        tmpConsulta.getString("clave"),
                                        "Alarma " + (i + 1),
                                        tmpConsulta.getString("telefono"),
                                        tmpConsulta.getInt("estatus")
                                );

                                listAlarmas.add(objtmpAlarma);

                            }

                            AdapterAlarmas AlarmasList = new AdapterAlarmas(listAlarmas, ctx);
                            listaAlarmas.setAdapter(AlarmasList);

                        } else {

                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            listaAlarmas.setLayoutParams(param);
                            // labNoAccesorios carries the no-alarms text here.
                            labNoAccesorios.setText("No tienes alarmas vecinales");

                        }

                    }

                } catch (Exception ex) {
                    // The error toast is guarded by its own try so that a failing toast cannot
                    // throw out of the callback.
                    try {generales.MostrarToast(ex.getMessage());} catch (Exception ex2) {}
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return Parametros;
            }
        };

        // Queued through phpVolley with no retry policy set here, unlike the requests on rqt.
        phpVolley.AddStrq(r);
    }

    /**
     * Loads the group's guards with _TIPO CARGAVIGILANTEGRUPO, fills listaVigilantes, then
     * subscribes to their live positions in Firebase.
     */
    public void DescargaVigilante(){
        StringRequest r = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                try {
                    JSONObject objMsg = new JSONObject(response);
                    if(objMsg.getBoolean("estatus"))
                    {
                        // The guards list and the Firebase listener are set up only when datos
                        // holds at least one guard.
                        JSONArray tmpdata = objMsg.getJSONArray("datos");
                        if(tmpdata != null){
                            if(tmpdata.length()>0){

                                if(tmpdata.length()>0){
                                    for(int i=0; i<tmpdata.length(); i++){

                                        JSONObject tmpConsulta = objMsg.getJSONArray("datos").getJSONObject(i);

                                        // Coordinates start as the text no; only the Firebase
                                        // listener fills them in, and dates and times are reshaped
                                        // for display.
                                        ListaVigilantes objtmpVigilante = new ListaVigilantes(
                                                tmpConsulta.getString("clave_vigilante"),
                                                tmpConsulta.getString("nombre"),
                                                "no",
                                                "no",
                                                tmpConsulta.getString("monitoreo"),
                                                RegresaFechaFormatoPersonalizado(tmpConsulta.getString("fechaultima")),
                                                RegresaHoraFormatoPersonalizado(tmpConsulta.getString("horaultima"))
                                        );


                                        listVigilanes.add(objtmpVigilante);
                                    }

                            //Con mas de dos vigilantes se fija la altura de la lista
                            if(listVigilanes.size()>2) {
                                // With three or more guards the list gets a fixed height of 240
                                // pixels, since LayoutParams sizes are in pixels; with one or two
                                // it keeps its layout height.
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240);
                                listaVigilantes.setLayoutParams(param);
                            }


                            // The adapter also receives the CLAVE_USUARIO preference.
                            AdapterVigilantes VigilantesList = new AdapterVigilantes(listVigilanes, ctx,preferenceData.getValueString("CLAVE_USUARIO"));
                            listaVigilantes.setAdapter(VigilantesList);

                            {

                                //*********************************************************************************************************************************************************
                                //Creamos el Consumo de las ubicaciones del Vigilante
                                if(StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_GRUPO_CHAT")) ) {
                                    // Listens on Vigilantes/N_ plus the _GRUPO_CHAT value, so
                                    // group 7 gives Vigilantes/N_7; with an empty group no
                                    // listener is added.
                                    myReferenceVigilante = database.getReference("Vigilantes").child("N_" + preferenceData.getValueString("_GRUPO_CHAT"));


                                if(myReferenceVigilante != null){
                                    // A value listener fires once with the current data and again
                                    // on every change under the node, each time with the whole
                                    // node.
                                    valueEventListener = myReferenceVigilante.addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            try {
                                                //******** Se crea una instancia para recorrer todos los registros
                                                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                                                    try {
                                                        // Gson turns the snapshot's value into JSON and back
                                                        // into UbicacionVigilanteBE; any conversion or null
                                                        // error skips just this child.
                                                        UbicacionVigilanteBE objDataItem = objGson.fromJson(objGson.toJson(objSnapshot.getValue()), UbicacionVigilanteBE.class);
                                                        //*********** Se puede realizar el proceso de maracador.

                                                        if (!objDataItem.getLatitud().isEmpty() && !objDataItem.getLongitud().isEmpty()) {

                                                            // The coordinates are parsed before anything
                                                            // changes, so non-numeric text throws into the
                                                            // per-child catch and leaves the list and map
                                                            // untouched.
                                                            if(objDataItem.getClave_vigilante() != null){
                                                                //******** Se valida que las coordenadas sean numericas
                                                                Double dlbLatitud = Double.valueOf(Double.parseDouble(objDataItem.getLatitud()));
                                                                Double dlbLongitud = Double.valueOf(Double.parseDouble(objDataItem.getLongitud()));

                                                                // Each guard with the same trimmed clave_vigilante
                                                                // gets the new text coordinates, so a later list tap
                                                                // centres on them.
                                                                for(int i=0;i<listVigilanes.size();i++) {
                                                                    try{
                                                                        if (listVigilanes.get(i).getClave_vigilante().trim().equals(objDataItem.getClave_vigilante().trim())) {
                                                                            listVigilanes.get(i).setLatitud(objDataItem.getLatitud());
                                                                            listVigilanes.get(i).setLongitud(objDataItem.getLongitud());
                                                                        }
                                                                    }catch (Exception ex){}
                                                                }

                                                                // Only the followed guard's marker is redrawn.
                                                                // clear() removes all other markers, accessory pins
                                                                // included, each time an update for that guard
                                                                // arrives.
                                                                if (strClaveVigilanteSeguimiento != null) {
                                                                    if (strClaveVigilanteSeguimiento.trim().equals(objDataItem.getClave_vigilante().trim())) {

                                                                        double latitud = Double.parseDouble(objDataItem.getLatitud());
                                                                        double longitud = Double.parseDouble(objDataItem.getLongitud());

                                                                        mMap.clear();

                                                                        MarkerOptions mp = new MarkerOptions();
                                                                        mp.position(new LatLng(latitud, longitud));
                                                                        mp.title(objDataItem.getNombre_vigilante());

                                                                        mp.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

                                                                        mMap.addMarker(mp);
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }catch (Exception ex){}
                                                }

                                            }catch (Exception e){}
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                                }


                                //******************  Termina el proceso de la ubicacion del vigilante

                                //***********************************************************************************************************************************************


                            }
                                } else {

                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    listaVigilantes.setLayoutParams(param);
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

                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                            params.put("_TIPO", "CARGAVIGILANTEGRUPO");

                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(
                                getContext(),
                                "Favor de volver a intentarlo.\n" + "ERROR: " + ex.getMessage(),
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    return params;
                        }

                    };

        r.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//SOCKET_TIMEOUT
        rqt.add(r);
            }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map that the click handlers and responses draw on.
        mMap = googleMap;
        // Starts with a wide view around MEXICO until a GPS position moves the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MEXICO,4));

        // Without a location permission the map keeps the wide view and no GPS updates start.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // Turns on the blue-dot layer and then starts GPS tracking for the camera.
        miUbicacion();

    }

    private void miUbicacion() {

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // onPause removes updates through the field locationManager, passing this same listener
        // object.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The last known position is applied at once so the camera can move before the first
        // update arrives.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        actualizarUbicacion(location);

        // GPS updates every 2000 ms with no minimum distance; onResume may call this again.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);

    }

    /**
     * Sends each new position to actualizarUbicacion and warns when GPS is switched off.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            actualizarUbicacion(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
            // Shown each time the GPS provider is disabled while updates are active.
            Toast.makeText(getContext(), "Activa tu GPS", Toast.LENGTH_LONG).show();

        }
    };

    private void actualizarUbicacion(Location location) {
        // Null locations are ignored, leaving lat, lng and the camera unchanged.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            // Only the first usable location animates the camera to zoom 16; later ones only
            // update lat and lng.
            if(bander) {
                CameraUpdate myUbi = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16);
                mMap.animateCamera(myUbi);
                bander=false;
            }
        }
    }

    /**
     * Replaces the single position marker with a 50x80 alertausuario_icon marker at the given
     * point.
     */
    private void agregarMarcador(double lat, double lng) {
        LatLng coordenadas = new LatLng(lat, lng);
        CameraUpdate miUbi = CameraUpdateFactory.newLatLngZoom(coordenadas,16);
        // The previous marker is removed first, so at most one position marker from this method is
        // on the map.
        if (marcador != null) marcador.remove();

        int dimen = 50;
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.alertausuario_icon);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, dimen, (dimen + 30), false);

        marcador = mMap.addMarker(new MarkerOptions()
                .position(coordenadas)
                .title("Mi Posici\u00f3n Actual")
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
        );
        // Shares bander with actualizarUbicacion, so the camera moves here only if no location has
        // moved it yet.
        if (bander) {
            mMap.animateCamera(miUbi);
            bander = false;
        }
    }

    private void agregarMarcadoresAccesorios(ArrayList<ListaAccesorios> markaccesorios) {
    }

    @Override
    public void onResume() {
       // Restores the GPS updates that onPause removed, once onMapReady has started them.
       if (mMap != null) miUbicacion();
        super.onResume();

    }

    @Override
    public void onPause() {
        // Stops GPS callbacks while paused, so actualizarUbicacion does not run for a hidden map.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    @Override
    public void onLowMemory() {
       // Also drops GPS updates when the system reports low memory; they start again only on the
       // next onResume.
       locationManager.removeUpdates(locationListener);
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Removes the guards' location listener that DescargaVigilante added.
        if (valueEventListener != null){
                //**************** Quitar escuchador
                myReferenceVigilante.removeEventListener(valueEventListener);
        }
        // valueEventListener stays null when _GRUPO_CHAT was empty or the guards list came back
        // empty, and then nothing needs removing.
        super.onDestroy();
    }
}
