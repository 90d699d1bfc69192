/*
 * Shows a group's security guards, accessories and alarms on a Google Map inside a two-tab
 * fragment. Each list is loaded from the server with Volley POST requests keyed by the device's
 * ANDROID_ID, and guard positions are tracked live from Firebase. onCreateView wires the tabs,
 * starts the map asynchronously and fires the loads; each response fills a field list and sets the
 * matching adapter, and click handlers later index those same lists by row position. A tapped
 * guard becomes the followed one, and its marker is redrawn on every Firebase update. A
 * full-screen dialog builds a date-range report for one guard, most taps may first show an
 * interstitial ad, and GPS updates move the camera to the user once and stop while the fragment is
 * paused.
 */
package obvotix.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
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
import obvotix.myapplication.Encapsular.ListaAccesorios;
import obvotix.myapplication.Encapsular.ListaAlarmas;
import obvotix.myapplication.Encapsular.ListaVigilantes;
import obvotix.myapplication.Entidades.AccesoriosPersonaBE;
import obvotix.myapplication.Entidades.ReporteVigilanteBE;
import obvotix.myapplication.Entidades.UbicacionVigilanteBE;
import obvotix.myapplication.Entidades.VecinoReporteBE;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * The fragment holds all state for the screen and registers itself as the map callback, so
 * onMapReady receives the map that every marker routine draws on. mMap stays null until then, so
 * any drawing that happens before the map is ready depends on the catch blocks around it.
 */
public class GestionVigilantes extends Fragment implements OnMapReadyCallback {


    /**
     * The headers TxtVigilantes and TxtAccesorios switch between linVigilantes and linAccesorios.
     * labNoVigilantes shows its text only until a guard is added to the list.
     */
    private TextView TxtVigilantes, TxtAccesorios, labNoVigilantes, labTextoDescLisFlic, labTextoDescLisFlicEntendido;
    private LinearLayout linVigilantes, linAccesorios, linMensajeBotonFlic, linMensajeBotonFlicLin;
    /**
     * Rows are clicked by position, so the adapters on listaVigilantes, listaAccesorios and
     * ListaAccesoriosBotonosAlarmas must be built from listVigilanes, tmpdata and
     * lisAccesoriosPersona respectively, in the same order.
     */
    ListView listaAccesorios, listaVigilantes ,listaAlarmas, ListaAccesoriosBotonosAlarmas;
    private GoogleMap mMap;
    /**
     * The camera starts at this point in onMapReady at zoom 4, before the first GPS fix moves it
     * to the user.
     */
    private LatLng MEXICO = new LatLng(25.1672855, -100.98303);
    /**
     * Holds the accessories parsed by traerAccesorios. Row clicks on listaAccesorios index into it
     * by position, and it is only ever appended to.
     */
    ArrayList<ListaAccesorios> tmpdata = new ArrayList<ListaAccesorios>();
    /**
     * Holds the guards from DescargaVigilante. Each starts with latitude and longitude "no", the
     * Firebase listener overwrites them, and the row click checks for "no" before drawing.
     */
    ArrayList<ListaVigilantes> listVigilanes = new ArrayList<ListaVigilantes>();
    /**
     * Holds the alarms built by traerAccesorios from the "alarmas" array, in response order.
     */
    ArrayList<ListaAlarmas> listAlarmas =  new ArrayList<>();
    SupportMapFragment mapFragment;
    /**
     * The guard marker icon, scaled to 100x100 pixels in onCreateView before DescargaVigilante
     * runs, so it already exists when a guard is clicked or followed.
     */
    Bitmap smallMarker;
    ArrayList<ListaAccesorios> listacce = new ArrayList<ListaAccesorios>();
    /**
     * Keeps the markers that traerAccesorios adds. mMap.clear() in the guard paths takes them off
     * the map while this list still holds them.
     */
    private List<Marker> accesorios = new ArrayList<>();
    Context ctx;
    /**
     * The latest GPS coordinates, written by actualizarUbicacion. Both stay 0 until the first
     * non-null fix arrives.
     */
    double lat = 0, lng = 0;
    Location location;
    /**
     * onPause and onLowMemory use this manager to remove locationListener. miUbicacion registers
     * through its own lookup of the same system service.
     */
    LocationManager locationManager;
    private ImageView btnCrearReporteVigilantes,btnAdquirirFlic, imgCerrarDescFlic, imgCerrarDescFlic22;
    /**
     * Set from the server flag "MostrarAdquirirFlic"; the buy button is only shown on the
     * accessories tab while this is true.
     */
    private Boolean bolMostrarAdquirirFlic =false;
    /**
     * phpVolley queues the payment-link and accessories requests; the other loads go through rqt.
     */
    PHPVolley phpVolley;
    PreferenceData preferenceData;
    /**
     * onDestroy removes this listener from myRef, but only when it is non-null.
     */
    ValueEventListener valueEventListener = null;
    /**
     * The Firebase listener uses this to turn each child's value into UbicacionVigilanteBE, by
     * writing it to JSON and parsing that JSON again.
     */
    private Gson objGson = new Gson();
    /**
     * Becomes true only when the CARGAVIGILANTESREPORTE response has HabilitadoReporteo "SI". It
     * decides whether the report button may be shown.
     */
    private Boolean bolHabilitadoReporteoVigilantes = false;
    /**
     * Holds the days from DiasVigenciaBitacora. 0 means the value was missing or unreadable, and
     * then the dialog label leaves out the remaining-days line.
     */
    private int intDiasVigenciaReporte = 0;
    /**
     * Read from the "_PAGOUSUARIOAPLICACION" preference at the end of onCreateView. While it is
     * true, no interstitial is shown.
     */
    public boolean bolPagoRealizadoUsuario = false;
    public InterstitialAd mInterstitialAd;
    /**
     * Rows of the last report. CargaReporteVigilante replaces it with a new list on each call, and
     * the response fills it.
     */
    private List<ReporteVigilanteBE> lisReporteVigilante = new ArrayList<>();
    /**
     * txtVigilante is the spinner text last selected. strClaveVigilanteSeguimiento is the key of
     * the guard last tapped, and Firebase updates for that key redraw the map.
     */
    private String txtVigilante = "", strClaveVigilanteSeguimiento = "";
    /**
     * A new dialog is built on each tap of the report button. tblReporteChecadas and layoutManager
     * then point into that latest dialog.
     */
    private Dialog mBottomSheetDetalleVigilante;
    private Generales generales;
    private DatePickerDialog objDatePickerDialog;
    private RecyclerView tblReporteChecadas;
    private RequestQueue rqt;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * lisVecinosReporte pairs trimmed guard names with their clave_persona. lisVecRep holds the
     * spinner texts, with the placeholder "--Vigilante--" first.
     */
    private List<VecinoReporteBE> lisVecinosReporte = new ArrayList<>();
    private List<String> lisVecRep = new ArrayList<>();
    /**
     * The person's accessories. Clicks on ListaAccesoriosBotonosAlarmas look up their row by
     * position here.
     */
    private ArrayList<AccesoriosPersonaBE> lisAccesoriosPersona = new ArrayList<>();
    /**
     * Filled by CargaOpcionesAccesoriosUsuario and passed as extras when sirena opens WebViewPago.
     * They stay "" until that response arrives.
     */
    private String strPais = "", strNombre = "", strTelefono = "";

    /**
     * The single marker kept by agregarMarcador; the previous one is removed before a new one is
     * added.
     */
    private Marker marcador;
    private boolean banderaLoc=true;
    /**
     * bander stays true until the camera first moves to the user's position. onCreateView sets it
     * true, and actualizarUbicacion or agregarMarcador clear it after that move.
     */
    boolean bander;


    FirebaseDatabase database;
    /**
     * Reference to the root node "Vigilantes"; onDestroy detaches valueEventListener from it.
     */
    DatabaseReference myRef;


    /**
     * Set to Vigilantes/N_<group> once DescargaVigilante finds a "_GRUPO_CHAT" value; its listener
     * tracks guard positions.
     */
    DatabaseReference myReferenceVigilante;

    /**
     * A public no-argument constructor is required so the framework can recreate the fragment.
     */
    public GestionVigilantes() {
    }

    /**
     * Builds the view, wires every tab and button, then starts the map, the data loads and the ad,
     * in that order. All click listeners are set before the permission check, but the server
     * loads, the list handlers and the ad only start when a location permission is granted.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_gestion_vigilantes, container, false);
        // Locks the host activity to portrait while this fragment is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The map fragment is a child of this fragment, so it is found through
        // getChildFragmentManager; the map itself arrives later in onMapReady.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapMonitoreo);
        mapFragment.getMapAsync(this);

        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("Vigilantes");

        bander = true;

        // ctx is assigned inside this call; every helper built below, and every later request,
        // uses it.
        rqt = Volley.newRequestQueue(ctx = view.getContext());
        generales = new Generales(ctx);

        phpVolley =new PHPVolley(ctx);
        preferenceData= new PreferenceData(ctx);

        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        TxtVigilantes = view.findViewById(R.id.TxtVigilantes);
        TxtAccesorios = view.findViewById(R.id.TxtAccesorios);
        linVigilantes = view.findViewById(R.id.linVigilantes);

        linAccesorios = view.findViewById(R.id.linAccesorios);

        labNoVigilantes = view.findViewById(R.id.labNoVigilantes);

        linMensajeBotonFlicLin = view.findViewById(R.id.linMensajeBotonFlicLin);


        imgCerrarDescFlic22 = view.findViewById(R.id.imgCerrarDescFlic22);
        labTextoDescLisFlicEntendido = view.findViewById(R.id.labTextoDescLisFlicEntendido);
        // After the user has tapped the acknowledge text, the "_MOSTRARDESCRIPCIONVIGILANTES"
        // preference holds "SI", and the intro panel starts hidden on every later visit.
        String strDescripcionVigilante = preferenceData.getValueString("_MOSTRARDESCRIPCIONVIGILANTES");
        if(StringUtils.ValidaCampoVacioPersistencia(strDescripcionVigilante) && strDescripcionVigilante.trim().equals("SI")){
            linMensajeBotonFlicLin.setVisibility(View.GONE);
        }
        // Acknowledging stores "SI" as well as hiding the panel, so it stays hidden next time.
        labTextoDescLisFlicEntendido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceData.setValuesString("_MOSTRARDESCRIPCIONVIGILANTES", "SI");
                linMensajeBotonFlicLin.setVisibility(View.GONE);
            }
        });

        // The close icon only hides the panel for this view. Nothing is stored, so the panel shows
        // again on the next visit.
        imgCerrarDescFlic22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linMensajeBotonFlicLin.setVisibility(View.GONE);
            }
        });

        // The accessory hint starts hidden; only selecting the accessories tab shows it.
        linMensajeBotonFlic = view.findViewById(R.id.linMensajeBotonFlic);
        linMensajeBotonFlic.setVisibility(View.GONE);

        listaAccesorios = view.findViewById(R.id.ListaAccesorios);
        listaVigilantes = view.findViewById(R.id.ListaVigilantes);
        listaAlarmas = view.findViewById(R.id.ListaAlarmas);
        ListaAccesoriosBotonosAlarmas = view.findViewById(R.id.ListaAccesoriosBotonosAlarmas);

        btnCrearReporteVigilantes = view.findViewById(R.id.btnCrearReporteVigilantes);
        // Starts hidden; DescargaVigilantesReporte or DescargaVigilante shows it once the server
        // has enabled reporting.
        btnCrearReporteVigilantes.setVisibility(View.GONE);

        btnAdquirirFlic= (ImageView) view.findViewById(R.id.btnAdquirirFlic);
        imgCerrarDescFlic=  view.findViewById(R.id.imgCerrarDescFlic);
        labTextoDescLisFlic = view.findViewById(R.id.labTextoDescLisFlic);
        // Starts hidden; the accessories tab shows it only when bolMostrarAdquirirFlic is true.
        btnAdquirirFlic.setVisibility(View.GONE);

        imgCerrarDescFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Interstitial gate shared by most taps. An ad shows only when it has loaded, the
                // user hasn't paid, the "_HABILITADOADMOBINTER" preference is on, and a random
                // number from 0 to 99 is even, so roughly half of eligible taps: a draw of 42
                // passes and 17 does not. Any failure, including the ad object not yet existing,
                // is swallowed so the tap's own action below still runs.
                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                // The hint is hidden whether or not an ad was shown.
                linMensajeBotonFlic.setVisibility(View.GONE);
            }
        });

        btnAdquirirFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                // Asks the server for the purchase link. traerLinkPagoSirena sends these
                // parameters unchanged to URL type 1 and hands the returned link to sirena.
                Map<String, String> paramsService = new HashMap<String, String>();
                paramsService.put("_TIPO", "TRAERINFORMACIONPAGOFLIC");
                paramsService.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                traerLinkPagoSirena(1, paramsService,"Obteniendo Informacion");

            }
        });



        // Selecting the guards tab shows the guard list, shows the report button only if reporting
        // is enabled, hides the accessory views and highlights this header in orange.
        TxtVigilantes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                linVigilantes.setVisibility(View.VISIBLE);
                if(bolHabilitadoReporteoVigilantes) {
                    btnCrearReporteVigilantes.setVisibility(View.VISIBLE);
                }
                linAccesorios.setVisibility(View.GONE);
                btnAdquirirFlic.setVisibility(View.GONE);
                linMensajeBotonFlic.setVisibility(View.GONE);
                TxtVigilantes.setBackgroundColor(Color.parseColor("#FF6600"));
                TxtAccesorios.setBackgroundColor(Color.parseColor("#727272"));
            }
        });

        // The guards tab is the starting tab. On a fresh fragment bolHabilitadoReporteoVigilantes
        // is still false here, so the button appears only when a later response enables it.
        linVigilantes.setVisibility(View.VISIBLE);
        if(bolHabilitadoReporteoVigilantes) {
            btnCrearReporteVigilantes.setVisibility(View.VISIBLE);
        }
        linAccesorios.setVisibility(View.GONE);
        btnAdquirirFlic.setVisibility(View.GONE);
        linMensajeBotonFlic.setVisibility(View.GONE);

        // Opens the full-screen report dialog. The user picks a guard and a date range, then
        // Aceptar queries the server and fills tblReporteChecadas.
        btnCrearReporteVigilantes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                // A new view and dialog are built each time, so the date fields start empty, and
                // the class fields are pointed at the new table.
                View viewReporte = getLayoutInflater().inflate(R.layout.reporte_vigilantes, null);

                mBottomSheetDetalleVigilante = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                mBottomSheetDetalleVigilante.setContentView(viewReporte);
                mBottomSheetDetalleVigilante.setCancelable(true);

                ImageView imgAtras = viewReporte.findViewById(R.id.imgAtrasPuntuacion);
                Spinner spNombreVigilante = viewReporte.findViewById(R.id.spNombreVigilante);
                EditText txtFechaInicio = viewReporte.findViewById(R.id.txtFechaInicio);
                EditText txtFechaFin = viewReporte.findViewById(R.id.txtFechaFin);

                TextView lblVigilanteConsulta = viewReporte.findViewById(R.id.lblVigilanteConsulta);

                Button btnAceptar = viewReporte.findViewById(R.id.btnAceptar);
                tblReporteChecadas = viewReporte.findViewById(R.id.tblReporteChecadas);
                // A fixed size lets the RecyclerView skip re-measuring itself when its adapter
                // contents change.
                tblReporteChecadas.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(ctx);
                tblReporteChecadas.setLayoutManager(layoutManager);

                // The back arrow closes the dialog, possibly after showing an interstitial.
                imgAtras.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{
                            Random objRandom = new Random();
                            int randomN = objRandom.nextInt(100);
                            if (randomN < 0) randomN = randomN * -1;

                            if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                                mInterstitialAd.show();
                            }
                        }catch (Exception objEx){

                        }

                        mBottomSheetDetalleVigilante.dismiss();
                    }
                });

                // Start-date picker. It opens on the date already in the field, or on today when
                // the field is empty or unreadable.
                txtFechaInicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Calendar c = Calendar.getInstance();
                        int mYear = c.get(Calendar.YEAR);
                        int mMonth = c.get(Calendar.MONTH);
                        int mDay = c.get(Calendar.DAY_OF_MONTH);

                        if (txtFechaInicio.getText() != null) {
                            if (!txtFechaInicio.getText().toString().trim().equals("")) {
                                try {

                                    // The field holds dd-MM-yyyy, so the split parts are day,
                                    // month and year. The month is lowered by one because
                                    // DatePickerDialog counts months from 0: text with day 05 and
                                    // month 03 opens the picker on day 5 of month index 2.
                                    String[] arrDate = txtFechaInicio.getText().toString().split("-");
                                    if (arrDate.length == 3) {
                                        mYear = Integer.parseInt(arrDate[2]);
                                        mMonth = Integer.parseInt(arrDate[1]) - 1;

                                        // Year and month are already taken from the text when the
                                        // day fails to parse, so the picker then opens on that
                                        // month with today's day.
                                        try {
                                            mDay = Integer.parseInt(arrDate[0]);
                                        } catch (Exception ex) {
                                        }

                                    }
                                } catch (Exception ex) {
                                }

                            }
                        }

                        objDatePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // RegresaFechaRegistroBD later reads fixed positions 0-2,
                                        // 3-5 and 6-10, so the text must keep two-character day
                                        // and month fields. monthOfYear is 0-based, hence the +1.
                                        txtFechaInicio.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(dayOfMonth), "0", 2) + "-"  + StringUtils.LlenaCaracteresIzquierda(String.valueOf(monthOfYear + 1), "0", 2) + "-" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        objDatePickerDialog.show();

                    }
                });

                // Returns false so the key event still reaches the field's own handling.
                txtFechaInicio.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        txtFechaInicio.setText(txtFechaInicio.getText().toString());
                        return false;
                    }
                });


                // Gaining focus opens the same picker as a tap. This also covers focus moved by
                // the keyboard or by the validation in Aceptar.
                txtFechaInicio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {


                        // Only gaining focus opens the picker; losing focus does nothing.
                        if (b == true) {

                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR);
                            int mMonth = c.get(Calendar.MONTH);
                            int mDay = c.get(Calendar.DAY_OF_MONTH);

                            if (txtFechaInicio.getText() != null) {
                                if (!txtFechaInicio.getText().toString().trim().equals("")) {
                                    try {

                                        String[] arrDate = txtFechaInicio.getText().toString().split("-");
                                        if (arrDate.length == 3) {
                                            mYear = Integer.parseInt(arrDate[2]);
                                            mMonth = Integer.parseInt(arrDate[1]) - 1;
                                            try {
                                                mDay = Integer.parseInt(arrDate[0]);
                                            } catch (Exception ex) {
                                            }

                                        }
                                    } catch (Exception ex) {
                                    }

                                }
                            }

                            objDatePickerDialog = new DatePickerDialog(getContext(),
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            txtFechaInicio.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(dayOfMonth), "0", 2) + "-"  + StringUtils.LlenaCaracteresIzquierda(String.valueOf(monthOfYear + 1), "0", 2) + "-" + year);
                                        }
                                    }, mYear, mMonth, mDay);
                            objDatePickerDialog.show();
                        }
                    }
                });

                // End-date picker. It follows the same parsing and fallback rules as the start
                // field.
                txtFechaFin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Calendar c = Calendar.getInstance();
                        int mYear = c.get(Calendar.YEAR);
                        int mMonth = c.get(Calendar.MONTH);
                        int mDay = c.get(Calendar.DAY_OF_MONTH);

                        if (txtFechaFin.getText() != null) {
                            if (!txtFechaFin.getText().toString().trim().equals("")) {
                                try {

                                    // Same dd-MM-yyyy split: part 0 is the day, part 1 the 1-based
                                    // month and part 2 the year.
                                    String[] arrDate = txtFechaFin.getText().toString().split("-");
                                    if (arrDate.length == 3) {
                                        mYear = Integer.parseInt(arrDate[2]);
                                        mMonth = Integer.parseInt(arrDate[1]) - 1;

                                        try {
                                            mDay = Integer.parseInt(arrDate[0]);
                                        } catch (Exception ex) {
                                        }

                                    }
                                } catch (Exception ex) {
                                }

                            }
                        }

                        objDatePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        txtFechaFin.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(dayOfMonth), "0", 2) + "-"  + StringUtils.LlenaCaracteresIzquierda(String.valueOf(monthOfYear + 1), "0", 2) + "-" + year);
                                    }
                                }, mYear, mMonth, mDay);
                        objDatePickerDialog.show();
                    }
                });

                // Returns false so the key still reaches the field; the text is set back to its
                // own value.
                txtFechaFin.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        txtFechaFin.setText(txtFechaFin.getText().toString());
                        return false;
                    }
                });


                // Gaining focus on the end field opens its picker, mirroring the start field.
                txtFechaFin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {


                        if (b == true) {

                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR);
                            int mMonth = c.get(Calendar.MONTH);
                            int mDay = c.get(Calendar.DAY_OF_MONTH);

                            if (txtFechaFin.getText() != null) {
                                if (!txtFechaFin.getText().toString().trim().equals("")) {
                                    try {

                                        String[] arrDate = txtFechaFin.getText().toString().split("-");
                                        if (arrDate.length == 3) {
                                            mYear = Integer.parseInt(arrDate[2]);
                                            mMonth = Integer.parseInt(arrDate[1]) - 1;
                                            try {
                                                mDay = Integer.parseInt(arrDate[0]);
                                            } catch (Exception ex) {
                                            }

                                        }
                                    } catch (Exception ex) {
                                    }

                                }
                            }

                            objDatePickerDialog = new DatePickerDialog(getContext(),
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            txtFechaFin.setText(StringUtils.LlenaCaracteresIzquierda(String.valueOf(dayOfMonth), "0", 2) + "-"  + StringUtils.LlenaCaracteresIzquierda(String.valueOf(monthOfYear + 1), "0", 2) + "-" + year);
                                        }
                                    }, mYear, mMonth, mDay);
                            objDatePickerDialog.show();
                        }
                    }
                });

                // Validates the inputs, then requests the report. The checks run in the order end
                // date, start date, guard, so focusView ends on the last one that failed: the
                // spinner if no guard is chosen, otherwise the start field, otherwise the end
                // field.
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{
                            Random objRandom = new Random();
                            int randomN = objRandom.nextInt(100);
                            if (randomN < 0) randomN = randomN * -1;

                            if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                                mInterstitialAd.show();
                            }
                        }catch (Exception objEx){

                        }

                        boolean cancel = false;
                        View focusView = null;
                        txtFechaInicio.setError(null);
                        txtFechaFin.setError(null);

                        if (txtFechaFin.getText().toString().trim().equals("")) {
                            txtFechaFin.setError(getString(R.string.error_field_required));
                            focusView = txtFechaFin;
                            cancel = true;
                        }

                        if (txtFechaInicio.getText().toString().trim().equals("")) {
                            txtFechaInicio.setError(getString(R.string.error_field_required));
                            focusView = txtFechaInicio;
                            cancel = true;
                        }

                        // txtVigilante is empty before any selection and equals the placeholder
                        // while row 0 is selected; both count as no guard chosen.
                        if (TextUtils.isEmpty(txtVigilante) ||  txtVigilante.trim().equals("--Vigilante--") ) {
                            // With the list not loaded yet the spinner has no row to mark.
                            if (spNombreVigilante.getSelectedView() != null) {
                                ((TextView)spNombreVigilante.getSelectedView()).setError("Favor de indicar a un vigilante");
                            }
                            focusView = spNombreVigilante;
                            cancel = true;
                        }


                        //Se verifica si hubo campo invalido
                        if (cancel) {

                            focusView.requestFocus();
                            generales.MostrarToast("Verifica los campos, algunos no son válidos");
                        } else
                        {

                            // The request runs in the background, but the label is set at once
                            // from the spinner text. When intDiasVigenciaReporte is non-zero the
                            // remaining days are appended, so 30 adds "Dias disponibles de
                            // reportes: 30".
                            CargaReporteVigilante(txtFechaInicio.getText().toString(), txtFechaFin.getText().toString(), txtVigilante);
                            String strAux = spNombreVigilante.getSelectedItem().toString();
                            if(intDiasVigenciaReporte != 0){
                                strAux +="\nDias disponibles de reportes: " + intDiasVigenciaReporte;
                            }
                            lblVigilanteConsulta.setText(strAux);
                        }

                    }
                });

                // Built from whatever list lisVecRep holds at this moment; if
                // DescargaVigilantesReporte has not answered yet, the spinner starts empty.
                ArrayAdapter listadoVigilantes = new ArrayAdapter(ctx, R.layout.spinner_item, lisVecRep);

                spNombreVigilante.setAdapter(listadoVigilantes);

                spNombreVigilante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Stores the display text, not a key. RegresaPersonaVigilante turns it
                        // back into the person key when the request parameters are built.
                        txtVigilante = parent.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                mBottomSheetDetalleVigilante.show();
            }
        });

        // Selecting the accessories tab hides the guard views and report button, shows the
        // accessory list and hint, and shows the buy button only when bolMostrarAdquirirFlic is
        // true.
        TxtAccesorios.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                linVigilantes.setVisibility(View.GONE);
                btnCrearReporteVigilantes.setVisibility(View.GONE);
                linAccesorios.setVisibility(View.VISIBLE);
                linMensajeBotonFlic.setVisibility(View.VISIBLE);
                if(bolMostrarAdquirirFlic){
                    btnAdquirirFlic.setVisibility(View.VISIBLE);
                }
                TxtVigilantes.setBackgroundColor(Color.parseColor("#727272"));
                TxtAccesorios.setBackgroundColor(Color.parseColor("#FF6600"));
            }
        });

        // Without either location permission the method returns null here, before any server
        // request, list click handler or ad setup.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // Requests this device's accessories and alarms, which traerAccesorios sends to URL type
        // 1.
        Map<String, String> paramsService = new HashMap<String, String>();
        paramsService.put("_TIPO", "OBTENERLISTAACCESORIOS");
        try {
            paramsService.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The four loads run in parallel and can answer in any order. Each fills only its own
        // lists, but DescargaVigilantesReporte and DescargaVigilante both set the report button,
        // so its visibility follows whichever of those two responses arrives last.
        traerAccesorios(1, paramsService, "Cargando");
        CargaOpcionesAccesoriosUsuario();
        DescargaVigilantesReporte();

        // The list click handlers are set once here. They read the field lists at click time, so
        // they see data from responses that arrive later.
        onClickListas();
        listenerFirebase();

        // Scales the guard icon to 100x100 before DescargaVigilante starts, so it is ready
        // whenever a guard marker is drawn.
        smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.vigilante_icon7)).getBitmap(),100,100, false);

        DescargaVigilante();

        try {
            // Clears the "_MODULO" value in the "PREFIJOS" preferences; a failure here is ignored.
            SharedPreferences prefs = getActivity().getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("_MODULO", "");
            editor.apply();
        }catch(Exception objEx){

        }

        // The interstitial is created and starts loading only at this point. Taps made before it
        // finishes loading skip the ad, because isLoaded returns false.
        mInterstitialAd = new InterstitialAd(ctx);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        bolPagoRealizadoUsuario = preferenceData.getValueBoolean("_PAGOUSUARIOAPLICACION");

        return view;
    }

    /**
     * Shows lisReporteVigilante in the dialog table. The adapter is cleared first, so an empty
     * result does not leave older rows visible; a toast then says there are no records. Nothing is
     * drawn if no dialog has been opened, since the table is then null.
     */
    private void CrearListadoReporteVigilante(){
        try {
            AdapterReporteVigilante adaptertblReporteVigilante;

            if (tblReporteChecadas != null) tblReporteChecadas.setAdapter(null);
            if (lisReporteVigilante.size() > 0) {
                adaptertblReporteVigilante = new AdapterReporteVigilante(lisReporteVigilante, ctx);
                if (tblReporteChecadas != null) tblReporteChecadas.setAdapter(adaptertblReporteVigilante);
            } else {
                Toast.makeText(ctx, "No hay registros", Toast.LENGTH_LONG).show();
            }
        }catch(Exception objEx){

        }
    }

    /**
     * Sends REGRESAREPORTEVIGILANTE with the guard's person key and both dates converted to
     * yyyy-MM-dd. When estatus is true, each "data" row becomes a ReporteVigilanteBE with its
     * dates in dd-MM-yyyy and its times in HH:mm, and the table is rebuilt. When estatus is false,
     * nothing is shown.
     */
    private void CargaReporteVigilante(final String Inica, final String Termina, final String Vigilante) {

        try {
            // Reset when the request is made, so rows from an earlier report are dropped.
            lisReporteVigilante = new ArrayList<>();

            StringRequest request = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //Procesar resultado

                    try {
                        JSONObject objJSON = new JSONObject(response);
                        if (objJSON.getBoolean("estatus") == true) {

                            // An empty "data" string skips the row loop but still rebuilds the
                            // table, which then shows the no-records toast.
                            if (objJSON.getString("data") != null) {
                                if (!objJSON.getString("data").equals("")) {

                                    JSONArray Datos = objJSON.getJSONArray("data");
                                    if (Datos != null) {
                                        if (Datos.length() > 0) {
                                            for (int iCont = 0; iCont < Datos.length(); iCont++) {
                                                JSONObject objAux = objJSON.getJSONArray("data").getJSONObject(iCont);

                                                // vigilante_bit_id must be numeric text. A
                                                // non-numeric value throws, the catch below shows
                                                // the exception message, and no table is built.
                                                ReporteVigilanteBE reporte = new ReporteVigilanteBE(Long.parseLong(objAux.getString("vigilante_bit_id")),
                                                        RegresaFechaFormatoPersonalizado(objAux.getString("fecha")),
                                                        RegresaHoraFormatoPersonalizado(objAux.getString("hora")),
                                                        objAux.getString("tipo"),
                                                        RegresaFechaFormatoPersonalizado(objAux.getString("fechatermino")),
                                                        RegresaHoraFormatoPersonalizado(objAux.getString("horatermino")),
                                                        objAux.getInt("detalle"));
                                                lisReporteVigilante.add(reporte);
                                            }
                                        }
                                    }
                                }
                            }
                            CrearListadoReporteVigilante();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ctx, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }) {
                // The parameters are built when Volley sends the request. PERSONA is "" when no
                // name matches, and INICIA or TERMINA is null when its date text is shorter than
                // 10 characters.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_TIPO", "REGRESAREPORTEVIGILANTE");
                    params.put("PERSONA", RegresaPersonaVigilante(Vigilante));
                    params.put("INICIA", RegresaFechaRegistroBD(Inica));
                    params.put("TERMINA", RegresaFechaRegistroBD(Termina));

                    return params;
                }
            };

            // Allows 50 seconds per attempt, with Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(

                    50000,

                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            rqt.add(request);
        }catch(Exception objEx){

        }
    }

    /**
     * Maps a spinner name to its person key by comparing the trimmed stored name with the trimmed
     * text. When names repeat, the last match wins; no match returns "".
     */
    private String RegresaPersonaVigilante(String strVigilante){
        String strPersona = "";
        for (int i = 0; i < lisVecinosReporte.size(); i++){
            if(lisVecinosReporte.get(i).getNombre().trim().equals(strVigilante.trim())){
                strPersona = lisVecinosReporte.get(i).getClave_persona();
            }
        }

        return strPersona;
    }

    /**
     * Turns a server time such as "14:30:00" into "14:30" by keeping characters 0-2 and 3-5. Text
     * of 5 characters or fewer, even "14:30" itself, returns "".
     */
    private String RegresaHoraFormatoPersonalizado(String strHora){
        if(strHora.isEmpty())return "";
        else{
            if(strHora.length() > 5) return strHora.substring(0,2) + ":" + strHora.substring(3,5);
            else return "";
        }
    }

    /**
     * Turns a server date in yyyy-MM-dd form into dd-MM-yyyy: characters 8-10 give the day, 5-7
     * the month and 0-4 the year. Anything shorter than 10 characters returns "".
     */
    private String RegresaFechaFormatoPersonalizado(String strFecha){
        if(strFecha.isEmpty())return "";
        else{
            if(strFecha.length() > 9) return strFecha.substring(8,10) + "-" + strFecha.substring(5,7) + "-" + strFecha.substring(0,4);
            else return "";
        }
    }

    /**
     * The reverse of RegresaFechaFormatoPersonalizado, used for requests: dd-MM-yyyy becomes
     * yyyy-MM-dd from positions 6-10, 3-5 and 0-2. Empty or short text returns null rather than
     * "".
     */
    private String RegresaFechaRegistroBD(String strFecha){
        if(strFecha.isEmpty())return null;
        else{
            if(strFecha.length() > 9) return strFecha.substring(6,10) + "-" + strFecha.substring(3,5) + "-" + strFecha.substring(0,2);
            else return null;
        }
    }

    /**
     * Registers the click handlers of the three lists. Each handler reads its backing field list
     * by the clicked position.
     */
    public void onClickListas(){
        listaVigilantes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                // Coordinates stay "no" until the Firebase listener reports this guard; until then
                // a click only shows a toast.
                if(!listVigilanes.get(position).getLatitud().equals("no") && !listVigilanes.get(position).getLongitud().equals("no")) {
                    try {
                        double Lat1 = Double.parseDouble(listVigilanes.get(position).getLatitud());
                        double Lng1 = Double.parseDouble(listVigilanes.get(position).getLongitud());

                        // Clearing the map removes every marker, accessory markers included, so
                        // only the tapped guard is left. Recording the guard's key below makes
                        // later Firebase updates redraw this marker.
                        mMap.clear();

                        MarkerOptions markeroptions = new MarkerOptions();
                        markeroptions.position(new LatLng(Lat1, Lng1));
                        markeroptions.title(listVigilanes.get(position).getNombre());
                        markeroptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

                        // Centers the camera on the guard at street-level zoom 16.
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Lat1, Lng1), 16);
                        mMap.animateCamera(update);

                        strClaveVigilanteSeguimiento = listVigilanes.get(position).getClave_vigilante();

                        mMap.addMarker(markeroptions);

                    }catch(Exception objEx){
                    }
                }else{
                    generales.MostrarToastLargo("Ubicación no disponible");
                }
            }
        });

        listaAccesorios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                // A coordinate stored as the text "null" only produces a toast. Other values are
                // parsed, and the camera moves to them without adding or removing markers.
                if(!tmpdata.get(position).getLatitud().equals("null") && !tmpdata.get(position).getLongitud().equals("null")) {
                    double Lat1 = Double.parseDouble(tmpdata.get(position).getLatitud());
                    double Lng1 = Double.parseDouble(tmpdata.get(position).getLongitud());

                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Lat1, Lng1), 16);
                    mMap.animateCamera(update);
                }else{
                    generales.MostrarToastLargo("Ubicación no disponible");
                }
            }
        });

        ListaAccesoriosBotonosAlarmas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try{
                    Random objRandom = new Random();
                    int randomN = objRandom.nextInt(100);
                    if (randomN < 0) randomN = randomN * -1;

                    if(mInterstitialAd.isLoaded() && !bolPagoRealizadoUsuario && randomN % 2 == 0 && preferenceData.getValueBoolean("_HABILITADOADMOBINTER")){
                        mInterstitialAd.show();
                    }
                }catch (Exception objEx){

                }

                try {
                    // Only the BOTONALERTAS accessory opens BotonAlertasActivity; other rows do
                    // nothing beyond the possible ad.
                    if(lisAccesoriosPersona.get(position).getAccesorio().trim().equals("BOTONALERTAS")) {
                        startActivity(new Intent(getContext(), BotonAlertasActivity.class));
                    }
                }catch (Exception objEx){

                }
            }
        });

    }

    /**
     * Shows a progress dialog, posts parametros unchanged to the URL for intID and, when estatus
     * is true, passes the "links" string to sirena; when estatus is false it shows the server's
     * "mensaje". A parse error or a network error hides the dialog and shows
     * R.string.link_pago_sirena, and a network error also warns when no connection is available.
     */
    public void traerLinkPagoSirena(final int intID, final Map<String, String> parametros, String Mensaje) {
        try{
            generales.showpDialog(Mensaje, true);
            StringRequest dr = new StringRequest(Request.Method.POST, generales.getUrlTipo(intID), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject objRespuesta = new JSONObject(response);
                        generales.hidepDialog();
                        if (objRespuesta.getBoolean("estatus") == true) {
                            String str_datos=objRespuesta.getString("links");
                            sirena(str_datos);
                        }else {
                            generales.MostrarToast(objRespuesta.getString("mensaje"));
                        }
                    }catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.link_pago_sirena), Toast.LENGTH_LONG).show();
                        generales.hidepDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), getString(R.string.link_pago_sirena), Toast.LENGTH_LONG).show();
                    generales.hidepDialog();
                    if (!generales.isNetworkAvailable()){
                        generales.MostrarToast("Verifica tu conexión a internet");
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return parametros;
                }
            };

            // Allows 50 seconds per attempt, with Volley's default retry count and backoff.
            dr.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            phpVolley.AddStrq(dr);

        }catch(Exception objX){
        }
    }

    /**
     * Links containing "INTERNAURL" open in WebViewPago with the person's name, phone and country
     * as extras. Any other link goes to the system ACTION_VIEW handler. A failure, such as no app
     * being able to open the link, is shown as a toast with its message.
     */
    public void sirena(String link_externo){
        try{
            if(link_externo.contains("INTERNAURL")) {
                Intent intent = new Intent(getContext(), WebViewPago.class);
                intent.putExtra("Nombre", strNombre);
                intent.putExtra("Telefono", strTelefono);
                intent.putExtra("Pais", strPais);
                intent.putExtra("URL", link_externo);
                startActivity(intent);

            }else{
                Uri uriUrl = Uri.parse(link_externo);
                Intent objIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(objIntent);
            }

        }catch (Exception e){
            generales.MostrarToast("Carga link de botón bluetooth. Conflicto: " + e.getMessage());
        }
    }

    /**
     * Loads the guards for the report spinner along with the reporting settings. The placeholder
     * is added first whenever any response arrives, so index 0 is always "--Vigilante--". Names go
     * into lisVecRep untrimmed but into lisVecinosReporte trimmed; RegresaPersonaVigilante trims
     * both sides, so they still match.
     */
    public void DescargaVigilantesReporte() {

        try {
            generales.showpDialog("Cargando vigilantes...", true);
            // A fresh list replaces the old one, so a repeated load doesn't repeat names in the
            // spinner.
            lisVecRep = new ArrayList<>();
            StringRequest request = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //Procesar resultado

                    try {
                        lisVecRep.add("--Vigilante--");
                        JSONObject objJSON = new JSONObject(response);


                        if (objJSON.getBoolean("estatus") == true) {

                                    // If HabilitadoReporteo or DiasVigenciaBitacora is missing, it
                                    // falls back to "" or 0 instead of failing the whole response.
                                    String strHabilitadoReporte = "";
                                    try {
                                        strHabilitadoReporte = objJSON.getString("HabilitadoReporteo");
                                    } catch (Exception objE) {
                                        strHabilitadoReporte = "";
                                    }

                                    try {
                                        intDiasVigenciaReporte = objJSON.getInt("DiasVigenciaBitacora");
                                    } catch (Exception objE) {
                                        intDiasVigenciaReporte = 0;
                                    }

                                    // Only an exact "SI" after trimming enables reporting. The
                                    // button is then shown even if the guard list turns out empty,
                                    // and whichever tab is active.
                                    if(strHabilitadoReporte != null && strHabilitadoReporte.trim().equals("SI")){
                                        bolHabilitadoReporteoVigilantes = true;
                                        btnCrearReporteVigilantes.setVisibility(View.VISIBLE);
                                    }

                                    if (objJSON.getString("data") != null) {
                                        if (!objJSON.getString("data").equals("")) {

                                            JSONArray Datos = objJSON.getJSONArray("data");
                                            if (Datos != null) {
                                                if (Datos.length() > 0) {
                                                    for (int iCont = 0; iCont < Datos.length(); iCont++) {
                                                        JSONObject objAux = objJSON.getJSONArray("data").getJSONObject(iCont);

                                                        VecinoReporteBE nuevoelemento = new VecinoReporteBE(objAux.getString("nombre").trim(),
                                                                objAux.getString("clave_persona").trim());
                                                        lisVecRep.add(objAux.getString("nombre"));

                                                        lisVecinosReporte.add(nuevoelemento);
                                                    }
                                                }
                                            }
                                        }
                                    }
                        }
                        // The progress dialog is hidden on every outcome: success, parse error and
                        // network error.
                        generales.hidepDialog();
                    } catch (Exception e) {
                        generales.hidepDialog();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        generales.hidepDialog();
                    }catch(Exception objEx){}
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("_TIPO", "CARGAVIGILANTESREPORTE");
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return params;
                }
            };

            // Uses a 10-second timeout, shorter than the 50 seconds of the other loads.
            request.setRetryPolicy(new DefaultRetryPolicy(

                    10000,

                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            rqt.add(request);
        }catch(Exception objEx){

        }

    }

    /**
     * Loads this person's accessories plus the country, name, phone and purchase-button settings.
     * The person fields are read inside the "datos" branch, so only when that key is present, and
     * a failure partway through skips the rest: a missing "DatosPersona" keeps the country but
     * leaves name, phone and bolMostrarAdquirirFlic unchanged.
     */
    public void CargaOpcionesAccesoriosUsuario(){
        StringRequest request = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Procesar resultado

                try {
                    JSONObject objJSON = new JSONObject(response);


                    if (objJSON.getBoolean("estatus") == true) {

                        if (objJSON.getString("datos") != null) {
                            if (!objJSON.getString("datos").equals("")) {

                                JSONArray Datos = objJSON.getJSONArray("datos");
                                if(Datos != null){
                                    if(Datos.length() > 0){
                                        for(int iCont = 0; iCont < Datos.length(); iCont++){
                                            JSONObject objAux = objJSON.getJSONArray("datos").getJSONObject(iCont);

                                            AccesoriosPersonaBE nuevoelemento = new AccesoriosPersonaBE();
                                            nuevoelemento.setAccesorio(objAux.getString("accesorio"));

                                            lisAccesoriosPersona.add(nuevoelemento);                   }
                                    }
                                }
                            }

                            try{
                                strPais = objJSON.getString("Pais");

                                // Only the first DatosPersona entry is used.
                                JSONObject objAux = objJSON.getJSONArray("DatosPersona").getJSONObject(0);
                                strNombre= objAux.getString("nombre");
                                strTelefono = objAux.getString("telefono");


                                if(objJSON.getString("MostrarAdquirirFlic") != null) {
                                    // Only "1" after trimming turns the buy button on; any other
                                    // value turns it off.
                                    if (objJSON.getString("MostrarAdquirirFlic").trim().equals("1")) {
                                        bolMostrarAdquirirFlic = true;
                                    } else {
                                        bolMostrarAdquirirFlic = false;
                                    }
                                }else{
                                    bolMostrarAdquirirFlic = false;
                                }

                                // A non-empty labTextoDescLisFlic becomes the hint text; otherwise
                                // the hint panel is hidden. Selecting the accessories tab still
                                // sets the panel visible.
                                if(StringUtils.ValidaCampoVacioPersistencia(objJSON.getString("labTextoDescLisFlic"))){
                                    labTextoDescLisFlic.setText(objJSON.getString("labTextoDescLisFlic"));
                                }else{
                                    linMensajeBotonFlic.setVisibility(View.GONE);
                                }

                            }catch(Exception objEx){

                            }
                        }

                    }

                    if (lisAccesoriosPersona == null){
                        lisAccesoriosPersona = new ArrayList<>();
                    }

                    // With no accessories, the list shrinks to wrap its content and gets no
                    // adapter.
                    if(lisAccesoriosPersona.size() != 0){

                        AdapterAccesoriosPersona adaptersAccesorios = new AdapterAccesoriosPersona(lisAccesoriosPersona, ctx);
                        ListaAccesoriosBotonosAlarmas.setAdapter(adaptersAccesorios);
                    }else{
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ListaAccesoriosBotonosAlarmas.setLayoutParams(lparams);
                    }

                } catch (Exception e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("_TIPO", "CARGAACCESORIOSPERSONA");
                try {
                    params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(

                50000,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request uses rqt and a 50-second timeout per attempt.
        rqt.add(request);
    }

    /**
     * Parses accessories and alarms from one response. Each accessory goes into tmpdata and gets a
     * 50x60 marker; alarms are named by their 1-based position, so the third becomes "Alarma 3". A
     * missing "alarmas" key, or an accessory coordinate that won't parse, throws into the outer
     * catch, which toasts the message and skips everything after that point.
     */
    public void traerAccesorios(final int intID, final Map<String, String> parametros, String Mensaje) {

        StringRequest dr = new StringRequest(Request.Method.POST, generales.getUrlTipo(intID), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objRespuesta = new JSONObject(response);
                    if (objRespuesta.getBoolean("estatus") == true) {

                        JSONArray data = objRespuesta.getJSONArray("accesorios");
                        if (data.length() > 0) {
                            for (int iCont = 0; iCont < data.length(); iCont++) {
                                JSONObject obj = objRespuesta.getJSONArray("accesorios").getJSONObject(iCont);
                                ListaAccesorios nuevoelemento = new ListaAccesorios(obj.getString("clave_accesorio"),
                                        obj.getString("clave_grupo"),
                                        obj.getString("nombre"),
                                        obj.getString("latitud"),
                                        obj.getString("longitud"));

                                // The entry is added before its coordinates are parsed, so tmpdata
                                // already holds it if the parse fails.
                                tmpdata.add(nuevoelemento);

                                double Lat=Double.parseDouble(obj.getString("latitud"));
                                double Lng=Double.parseDouble(obj.getString("longitud"));


                                try {
                                    // If the map isn't ready yet, mMap is null and this inner
                                    // catch drops only the marker; the entry stays in the list.
                                    Bitmap wb = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.vigilante_icon7)).getBitmap(), 50,60, false);
                                    System.gc();

                                    Marker accesorio = mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(Lat,Lng))
                                            .title(obj.getString("nombre"))
                                            .icon(BitmapDescriptorFactory.fromBitmap(wb)));
                                    accesorios.add(accesorio);

                                } catch (Exception ignored) {
                                }
                            }

                            AdapterAccesorios adaptersAccesorios = new AdapterAccesorios(tmpdata, ctx);
                            listaAccesorios.setAdapter(adaptersAccesorios);
                        } else {
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            listaAccesorios.setLayoutParams(lparams);
                        }


                        //ALARMAS


                        JSONArray dataAlarma = objRespuesta.getJSONArray("alarmas");
                        if (dataAlarma.length() > 0) {
                            for (int iCont = 0; iCont < dataAlarma.length(); iCont++) {
                                JSONObject objAlarma = objRespuesta.getJSONArray("alarmas").getJSONObject(iCont);
                                // Each alarm keeps its server key, phone and integer status under
                                // a display name built from its position.
                                listAlarmas.add(new ListaAlarmas(objAlarma.getString("clave"),
                                        "Alarma "+(iCont+1),
                                        objAlarma.getString("telefono"),
                                        objAlarma.getInt("estatus")));

                            }

                            AdapterAlarmas adaptersAlarmas = new AdapterAlarmas(listAlarmas, ctx);
                            listaAlarmas.setAdapter(adaptersAlarmas);
                        } else {
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            listaAlarmas.setLayoutParams(lparams);
                        }

                    }
                } catch (Exception e) {
                    try {
                        generales.MostrarToast(e.getMessage());

                    }catch (Exception ex){}
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return parametros;
            }
        };
        // Queued through PHPVolley, unlike the loads that use rqt.
        phpVolley.AddStrq(dr);
    }

    /**
     * Loads the group's guards and shows them in listaVigilantes. When the "_GRUPO_CHAT"
     * preference is set, it also attaches a Firebase listener that writes live coordinates into
     * listVigilanes and redraws the followed guard.
     */
    public void DescargaVigilante() {

        StringRequest request = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Procesar resultado

                try {
                    JSONObject objJSON = new JSONObject(response);
                    // The report button is hidden until at least one guard is returned and the
                    // server enabled reporting.
                    btnCrearReporteVigilantes.setVisibility(View.GONE);
                    if (objJSON.getBoolean("estatus") == true) {
                        JSONArray Datos = objJSON.getJSONArray("datos");

                        // The empty-list text is set whenever estatus is true, and hidden as soon
                        // as one guard is added.
                        labNoVigilantes.setText("No tienes vigilantes asignados.\nSi eres el administrador del grupo, puedes crearlos desde el listado de 'Vecinos en el grupo'.");

                        if (Datos != null) {
                            if (Datos.length() > 0) {

                                LinearLayout.LayoutParams lparams;

                                if (Datos.length() > 0) {
                                    for (int iCont = 0; iCont < Datos.length(); iCont++) {
                                        JSONObject objAux = objJSON.getJSONArray("datos").getJSONObject(iCont);

                                    // Latitude and longitude start as "no"; only the Firebase
                                    // listener fills them.
                                    ListaVigilantes nuevoelemento = new ListaVigilantes(objAux.getString("clave_vigilante"),
                                            objAux.getString("nombre"),
                                            "no",
                                            "no",
                                            objAux.getString("monitoreo"),
                                            RegresaFechaFormatoPersonalizado(objAux.getString("fechaultima")),
                                            RegresaHoraFormatoPersonalizado(objAux.getString("horaultima")));

                                    listVigilanes.add(nuevoelemento);

                                    labNoVigilantes.setVisibility(View.GONE);
                                    if(bolHabilitadoReporteoVigilantes) btnCrearReporteVigilantes.setVisibility(View.VISIBLE);
                                    }

                                    // More than two guards fix the list height at 240 pixels; with
                                    // one or two the list keeps its layout size.
                                    if (listVigilanes.size() > 2) {
                                        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240);
                                        listaVigilantes.setLayoutParams(lparams);

                                    }

                                    // The adapter also receives the stored CLAVE_USUARIO value.
                                    AdapterVigilantes objAdapter = new AdapterVigilantes(listVigilanes, ctx,preferenceData.getValueString("CLAVE_USUARIO"));
                                    listaVigilantes.setAdapter(objAdapter);

                                    if(StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_GRUPO_CHAT"))) {


                                        // The child key is "N_" followed by the group value; for
                                        // example, group 15 listens on Vigilantes/N_15.
                                        myReferenceVigilante = database.getReference("Vigilantes").child("N_" + preferenceData.getValueString("_GRUPO_CHAT"));

                                        if (myReferenceVigilante != null) {
                                            // Fires once with the whole node and again on every
                                            // change, so each call re-reads every guard entry.
                                            myReferenceVigilante.addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    try {

                                                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                            try {


                                                                // The child value is written back to JSON and parsed
                                                                // into UbicacionVigilanteBE, so the class's field
                                                                // names must match the node's keys.
                                                                UbicacionVigilanteBE objUbicacion = objGson.fromJson(objGson.toJson(child.getValue()), UbicacionVigilanteBE.class);

                                                                // Entries with an empty coordinate or no guard key
                                                                // are skipped. Non-numeric text makes the parses
                                                                // below throw into the inner catch, so that entry
                                                                // updates no guard.
                                                                if (!objUbicacion.getLatitud().isEmpty() && !objUbicacion.getLongitud().isEmpty() && objUbicacion.getClave_vigilante() != null) {

                                                                    // Validates that both coordinates are numeric
                                                                    Double Latitud = Double.valueOf(Double.parseDouble(objUbicacion.getLatitud()));
                                                                    Double Logintud = Double.valueOf(Double.parseDouble(objUbicacion.getLongitud()));

                                                                    // Updates every guard whose trimmed key matches, so
                                                                    // duplicate keys all move together. The next row
                                                                    // click reads these new coordinates.
                                                                    for(int i = 0; i < listVigilanes.size(); i++){
                                                                        try {
                                                                            if(listVigilanes.get(i).getClave_vigilante().trim().equals(objUbicacion.getClave_vigilante().trim())){
                                                                                listVigilanes.get(i).setLatitud(objUbicacion.getLatitud());
                                                                                listVigilanes.get(i).setLongitud(objUbicacion.getLongitud());
                                                                            }
                                                                        }catch(Exception objEx){

                                                                        }
                                                                    }

                                                                    // Only the followed guard is redrawn: the map is
                                                                    // cleared and one marker is placed at the new
                                                                    // position, without moving the camera.
                                                                    if(strClaveVigilanteSeguimiento != null && strClaveVigilanteSeguimiento.trim().equals(objUbicacion.getClave_vigilante().trim())){


                                                                        double Lat1 = Double.parseDouble(objUbicacion.getLatitud());
                                                                        double Lng1 = Double.parseDouble(objUbicacion.getLongitud());

                                                                        mMap.clear();

                                                                        MarkerOptions markeroptions = new MarkerOptions();
                                                                        markeroptions.position(new LatLng(Lat1, Lng1));
                                                                        markeroptions.title(objUbicacion.getNombre_vigilante());
                                                                        markeroptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

                                                                        mMap.addMarker(markeroptions);
                                                                    }
                                                                }

                                                            }catch (Exception objEx){

                                                            }
                                                        }
                                                    }catch (Exception objEx){

                                                    }

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    }

                                } else {
                                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    listaVigilantes.setLayoutParams(lparams);
                                }


                            }

                        }
                    }
                } catch (Exception e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("_TIPO", "CARGAVIGILANTEGRUPO");
                try {
                    params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Favor de volver a intentarlo.\nERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(

                50000,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        rqt.add(request);
    }

    /**
     * Shows MEXICO at zoom 4 first. With a location permission it then enables the my-location
     * layer and starts GPS updates through miUbicacion.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MEXICO, 4));

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        miUbicacion();
    }

    /**
     * Uses the last known GPS fix at once, then requests updates no more often than every 2
     * seconds, with no minimum distance. onPause and onLowMemory remove these updates, and
     * onResume requests them again.
     */
    private void miUbicacion() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        actualizarUbicacion(location);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
    }

    /**
     * Null fixes are ignored. Only the first non-null fix after onCreateView moves the camera to
     * the user at zoom 16; later fixes only update lat and lng.
     */
    private void actualizarUbicacion(Location location) {
        if (location!=null){
            lat = location.getLatitude();
            lng = location.getLongitude();
            if (bander){
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),16);
                mMap.animateCamera(update);
                bander=false;
            }
        }
    }

    /**
     * Passes each GPS fix to actualizarUbicacion, and shows a toast when the GPS provider is
     * turned off.
     */
    LocationListener locationListener =new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            actualizarUbicacion(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(getContext(), "Activa tu GPS", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Replaces the single user marker with a 50x80 icon at the given position. The camera moves
     * only while bander is still true, and this method shares that one-time flag with
     * actualizarUbicacion.
     */
    private void agregarMarcador(double lat, double lng){
        LatLng coordenadas = new LatLng(lat, lng);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(coordenadas,16);

        if (marcador!=null) marcador.remove();

        Bitmap wb = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.alertausuario_icon)).getBitmap(), 50,80, false);

        marcador  = mMap.addMarker(new MarkerOptions()
                .position(coordenadas)
                .title("Mi Posición Actual")
                .icon(BitmapDescriptorFactory.fromBitmap(wb)));
        if (bander){
            mMap.animateCamera(update);
            bander=false;
        }

    }

    @Override
    public void onResume(){
        // Restores the GPS updates that onPause removed, once the map has started them.
        if (mMap != null) miUbicacion();
        super.onResume();
    }

    /**
     * Stops GPS updates while the fragment is paused. LocationManager matches the removal by
     * listener object, so it doesn't matter that miUbicacion registered through its own lookup of
     * the manager.
     */
    @Override
    public void onPause(){
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    /**
     * Also stops GPS updates under memory pressure; onResume requests them again on the next
     * resume.
     */
    @Override
    public void onLowMemory(){
        locationManager.removeUpdates(locationListener);
        super.onLowMemory();
    }

    /**
     * Detaches valueEventListener from myRef when one has been set.
     */
    @Override
    public void onDestroy() {
        if(valueEventListener != null){myRef.removeEventListener(valueEventListener);

        }
        super.onDestroy();
    }
    private void agregarMarcadoresAccesorios(final ArrayList <ListaAccesorios> list){
    }

    public void listenerFirebase(){
    }


}
