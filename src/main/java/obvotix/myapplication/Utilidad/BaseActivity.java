/*
 * Base activity that screens extend: after a subclass sets its layout, it wires the toolbar,
 * navigation drawer, floating purchase buttons and bottom promo strip. onPostCreate then sends
 * Volley POST requests for payment data, the version check, the user's general information and
 * promo images. Responses fill fields that click handlers read, and are cached as JSON in
 * PreferenceData so the next screen can show them before the network answers. setUpNav must run
 * before anything that touches views. Permission checks lead to cargarTodo, which may start GPS
 * updates that write to the Firebase Vigilantes node and send every tenth fix to the PHP server.
 */
package obvotix.myapplication.Utilidad;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.AccesosQR;
import obvotix.myapplication.AcercaDeActivity;
import obvotix.myapplication.AdquierePro;
import obvotix.myapplication.AreasConvivencia;
import obvotix.myapplication.Ayuda;
import obvotix.myapplication.CerrarSesionConfirma;
import obvotix.myapplication.ConfigracionActivity;
import obvotix.myapplication.Encapsular.AlertaHelper;
import obvotix.myapplication.Entidades.Per_Entidad_ValidaPago;
import obvotix.myapplication.Entidades.Per_InformacionGeneral;
import obvotix.myapplication.Fragments.FragmentAlertas;
import obvotix.myapplication.Fragments.FragmentMiInformacion;
import obvotix.myapplication.Fragments.FragmentVecinos;
import obvotix.myapplication.Fragments.Monitoreo;
import obvotix.myapplication.GestionVigilantes;
import obvotix.myapplication.Pago_Coutas;
import obvotix.myapplication.R;
import obvotix.myapplication.ServiceLocation;
import obvotix.myapplication.Utilidad.Acounts.AccountUtils;
import obvotix.myapplication.WebViewPago;

// Activity base que concentra navegacion lateral, alertas, ubicacion y permisos.
public class BaseActivity extends AppCompatActivity{
    public static int intTabSeleccion;
    protected Context mContext;
    Context cx;
    /**
     * Set from the general-information response, but only for users whose _SOYVIGILANTE preference
     * is SI and who granted location. locationListener uses clavePersona as the Firebase child key
     * and checks it with StringUtils.ValidaCampoVacioPersistencia before writing.
     */
    String clavePersona, nombrePersona;
    /**
     * Returns null until setUpNav has run in onPostCreate, because the field is assigned only
     * there.
     */
    public NavigationView getNavigationView() {
        return navigationView;
    }
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Drawer header labels. ObtenerInformacionGeneral first fills them from the cached
     * _PER_INFORMACIONGENERAL JSON, then overwrites them with the server response.
     */
    private TextView txtNavNombre, txtNavNombreGrupo, txtNavOperacion,txtNombreProveedor,txtCodigoPromocional;
    /**
     * Content area whose layout weight setUpNav switches between 0 and 90 according to the
     * opublinferior marker.
     */
    public LinearLayout linContenedor;
    PreferenceData preferenceData;
    private Generales generales;
    AlertaHelper alertaHelper;
    private RequestQueue rqt;
    private Context ctx;
    /**
     * Both are ImageViews: btnNavPubli sits in the drawer header, and adView is the bottom promo
     * image with layout id adImageView. obtenerImgPubli loads their pictures with Glide, and their
     * click handlers log the tap with enviaRegistro before opening a link.
     */
    public  ImageView btnNavPubli,adView;
    public AdView adViewBanner;
    public InterstitialAd mInterstitialAd;
    public ImageLoader imgPublicidadInferior;
    public LinearLayout linPublicInferior;
    public RelativeLayout.LayoutParams objParamPaginador;
    /**
     * objParams and viewPager are read but not assigned in this class, so the pager margin
     * adjustments only happen once something sets them. While they are null, those adjustments
     * throw inside try blocks and are skipped without affecting the rest of the handler.
     */
    public CoordinatorLayout.LayoutParams objParams;
    public ViewPager viewPager;
    /**
     * Starts false in onCreate. Becomes true in obtenerImgPubli when the server returns no usable
     * bottom image and the strip is hidden.
     */
    public Boolean bolBanderaPublicidadInferiorLimpia;
    public WebView wvieLinkProveedor;
    public TextView  lblCerrarPublicidad;
    /**
     * True only after displayView(navMenu). onBackPressed uses it to choose between returning to
     * the main menu and leaving the screen.
     */
    public boolean viewIsAtHome = false;
    boolean alertaPanico = false;
    //botones para adquirir servicios integrados
    private FloatingActionButton btnOpcionAlarma,btnOpcionBotonFlic,btnOpcionLicencia,btnOpcionTienda;
    /**
     * Toggles the stacked floating buttons through showFABMenu and closeFABMenu, and swaps its own
     * icon to match.
     */
    private ImageView btnOpcionesMenu;
    //datos sobre el proveedor del servicio
    private String strTelefonoWhatsAPP = "";
    public boolean bolPagoRealizadoUsuario=false;

    /**
     * Records whether showFABMenu or closeFABMenu ran last; the menu button's click handler reads
     * it to pick the next action.
     */
    private Boolean isFABOpen = false;
    /**
     * Gson JSON of Per_Entidad_ValidaPago cached under _PER_VALIDAPAGOUSUARIO.
     * ObtenerInformacionPago applies it before its own request returns.
     */
    private String strValidaPagoUsuario = "";

    /**
     * Provider data and purchase links from the payment response. Each one is replaced only when
     * the server sends a value that StringUtils.ValidaCampoVacioPersistencia accepts, so an empty
     * or missing field keeps the earlier value. Links containing INTERNAURL open in WebViewPago
     * with strNombreLinks, strTelefonoLinks and strPaisLinks as extras.
     */
    private String strPaisLinks= "";
    private String strPagoLicencia= "";
    private String strPagoAlarma= "";
    private String strPagoFlic= "";
    private String strUrlTienda= "";
    private String strNombreLinks= "";
    private String strTelefonoLinks= "";
    /**
     * Cached Per_InformacionGeneral JSON. ObtenerInformacionGeneral reads it to fill the drawer
     * header before the server replies.
     */
    private String strInformacionGeneral= "";
    /**
     * Page URL from PaginaProveedorCarga, loaded into the drawer header's WebView with JavaScript
     * enabled.
     */
    private String strLinkProveedorPagina= "";


    /**
     * Citizen-report settings from the general-information response. The first three are stored
     * under the same names prefixed by _str, and the description goes to
     * _DESCRIPCIONREPORTECIUDADANO. Only strHabilitadoRecibeRepCiudGrupo is normalised, with NULL
     * or empty turned into 0.
     */
    private String strRecibirReportesCiudadanos = "";
    private String strHabilitadoRecibeRepCiudGrupo = "";
    private String strTextoReporteCiudadanoNoDisp = "";
    private String strTextoDescReporteCiudadano = "";



    /**
     * Raw AdMob switches from the server. ObtenerInformacionGeneral stores true under
     * _HABILITADOADMOBINTER and _HABILITADOADMOBBANNER only when the trimmed value is exactly 1.
     */
    private String strAdMobInterstinalHab = "";
    private String strAdMobBannerHab = "";

    /**
     * Holds the latest TPago value, taken first from the cached validation object and then from
     * the server reply.
     */
    boolean pago;
    //datos adicionales para manejo de contenido de publicidad
    //SharedPreferences
    private SharedPreferences objSharedPreferences;
    /**
     * Two SharedPreferences files. actividad records that the profile screen was opened.
     * opublinferior carries the SI marker from displayView(navMiInformacion) to the next setUpNav,
     * which consumes and clears it.
     */
    private SharedPreferences objMostrarPublicidadInferior;
    private ImageLoader imageLoader;

    /**
     * One Gson instance converts Per_Entidad_ValidaPago and Per_InformacionGeneral to and from the
     * JSON strings cached in PreferenceData.
     */
    private Gson objGson = new Gson(); //creacion de objeto para conversion de gson

    //servidores
    FirebaseDatabase database;
    /**
     * Firebase node serverActivo, whose url_temp child is mirrored into the SERVERACTIVO
     * preference.
     */
    DatabaseReference DB_ReferenciaServidor;
    /**
     * myRef points at Vigilantes, where locationListener writes each position under N_ plus the
     * _GRUPO_CHAT preference, then clavePersona.
     */
    DatabaseReference myRef,myRefProv,myRefAlertas, myRefCover,myRefURLs;
    /**
     * version and code hold the installed app's version name and code for the update check; NAME
     * and CODE hold the server's values for comparison.
     */
    String NAME, aVersion,aCodeName, aRelease,version,nCompilacion,modelo,marca;
    int CODE,code;
    //version de la aplicacion




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phpVolley is created first because setUpNav, run from onPostCreate, already queues the
        // payment request through it.
        mContext = this;
        phpVolley = new PHPVolley(this);

        // The request queue and the helper objects are built on the application context rather
        // than on the activity.
        ctx = getApplicationContext();
        rqt = Volley.newRequestQueue(this.ctx);
        preferenceData = new PreferenceData(ctx);
        generales = new Generales(ctx);
        alertaHelper = new AlertaHelper();
        bolBanderaPublicidadInferiorLimpia = false;

        // Firebase references used later. myRef receives guard positions from locationListener.
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("Vigilantes");
        myRefAlertas = database.getReference("ultimaalerta");
        cx = this;
        try {
            DB_ReferenciaServidor = database.getReference("serverActivo");
            // Keeps SERVERACTIVO in step with serverActivo/url_temp while the listener is
            // attached; a null snapshot leaves the stored value unchanged. Any exception while
            // registering is swallowed so startup continues.
            DB_ReferenciaServidor.child("url_temp").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.getValue() != null) {
                        String stringUrl = dataSnapshot.getValue().toString();
                        preferenceData.setValuesString("SERVERACTIVO",stringUrl);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch (Exception ex){}

        //detenemos el servicio de localizacion para guardar bateria al cambiar de menu
        try {
            // VIGILANTE is written by ObtenerInformacionGeneral from the server's vigilante field,
            // so this reads the value saved by an earlier screen or session.
            boolean boolUsuarioVigilante = preferenceData.getValueBoolean("VIGILANTE");
            if(boolUsuarioVigilante){
                Intent intent = new Intent(BaseActivity.this, ServiceLocation.class);
                stopService(intent);
            }

        }catch (Exception ex){}

        //variable que indica si la cuenta ya se pago o no
        pago = false;
        //instanciamos el shared preferences para mantener la actividad
        objSharedPreferences = getSharedPreferences("actividad", Context.MODE_PRIVATE);
        //instanciamos el shared preferences para el control de la publicidad inferior
        objMostrarPublicidadInferior = getSharedPreferences("opublinferior", Context.MODE_PRIVATE);

        //asignar numero de telefono
        if(StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("WHATSAPPTEL"))) {
            // WHATSAPPTEL was saved by an earlier payment response. Loading it here lets the
            // support menu item work before the new response arrives.
            strTelefonoWhatsAPP = preferenceData.getValueString("WHATSAPPTEL");
        }


    }
    //metodo para abrir menu fab
    private void showFABMenu(){
        // Buttons stack upward, and each one's offset grows with how many buttons below it are
        // visible, so hidden buttons leave no gap. Example: with Licencia hidden and Alarma and
        // Flic visible, Alarma moves standard_55, Flic standard_105 (one visible below) and Tienda
        // standard_155 (a visible pair below). Licencia, the lowest, always moves standard_55;
        // with all three lower buttons visible, Tienda uses standard_245.
        isFABOpen=true;
        btnOpcionLicencia.animate().translationY(-getResources().getDimension(R.dimen.standard_55));

        if(btnOpcionLicencia.getVisibility()==View.VISIBLE) {
            btnOpcionAlarma.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        }else{
            btnOpcionAlarma.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        }

        //Boton Flic
        if(btnOpcionLicencia.getVisibility()==View.VISIBLE&&btnOpcionAlarma.getVisibility()==View.VISIBLE) {
            btnOpcionBotonFlic.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
        }else if(btnOpcionLicencia.getVisibility()==View.VISIBLE||btnOpcionAlarma.getVisibility()==View.VISIBLE) {
            btnOpcionBotonFlic.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        }else{
            btnOpcionBotonFlic.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        }

        //Boton Tienda
        if(btnOpcionLicencia.getVisibility()==View.VISIBLE&&btnOpcionAlarma.getVisibility()==View.VISIBLE&&btnOpcionBotonFlic.getVisibility()==View.VISIBLE) {
            btnOpcionTienda.animate().translationY(-getResources().getDimension(R.dimen.standard_245));
        }else if((btnOpcionLicencia.getVisibility()==View.VISIBLE&&btnOpcionAlarma.getVisibility()==View.VISIBLE)||(btnOpcionLicencia.getVisibility()==View.VISIBLE&&btnOpcionBotonFlic.getVisibility()==View.VISIBLE)||(btnOpcionAlarma.getVisibility()==View.VISIBLE&&btnOpcionBotonFlic.getVisibility()==View.VISIBLE)) {
            btnOpcionTienda.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
        }else if(btnOpcionLicencia.getVisibility()==View.VISIBLE||btnOpcionAlarma.getVisibility()==View.VISIBLE||btnOpcionBotonFlic.getVisibility()==View.VISIBLE) {
            btnOpcionTienda.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        }else{
            btnOpcionTienda.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        }

    }
    //cerrar menu fab
    private void closeFABMenu(){
        // Returns every button to translation 0, stacking them back at their layout position.
        isFABOpen=false;
        btnOpcionAlarma.animate().translationY(0);
        btnOpcionBotonFlic.animate().translationY(0);
        btnOpcionLicencia.animate().translationY(0);
        btnOpcionTienda.animate().translationY(0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout passed here needs R.id.toolbar. initToolbar runs right after inflation so
        // the action bar exists before onPostCreate builds the drawer toggle on the same toolbar.
        super.setContentView(layoutResID);
        initToolbar();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Looks up every view the rest of the class uses, so any method that touches views must run
     * after it. Expects drawer_layout, nav_view, the header views and the bottom promo views in
     * the layout.
     */
    private void setUpNav() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // A null tint list makes the menu show each icon's own colors instead of one uniform tint.
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);
        txtNavNombre = headerView.findViewById(R.id.txtNavNombre);
        txtNavNombreGrupo = headerView.findViewById(R.id.txtNavNombreGrupo);
        txtNavOperacion = headerView.findViewById(R.id.txtNavOperacion);
        txtNombreProveedor = headerView.findViewById(R.id.txtNombreProveedor);
        txtCodigoPromocional = headerView.findViewById(R.id.txtCodigoPromocion);
        btnNavPubli = headerView.findViewById(R.id.btnNavPubli);



        wvieLinkProveedor = headerView.findViewById(R.id.wvieLinkProveedor);
        adView = findViewById(R.id.adImageView);

        lblCerrarPublicidad = findViewById(R.id.lblCerrarPublicidad);
        try {
            // locationManager is obtained here, so startLocation and stopLocation depend on
            // setUpNav having run; before that, their calls fail inside try blocks and do nothing.
            locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }catch (Exception ex){}
        linPublicInferior = findViewById(R.id.linPublicInferior);
        linContenedor = findViewById(R.id.linContenedor);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The boolean from displayView tells NavigationView whether to show the item as
                // selected, so the main-menu item and unknown ids are not highlighted.
                return displayView(menuItem.getItemId());
            }
        });

        drawerToggle.syncState();

        try {

            //verificamos si oculta la publicidad inferior via solicitud al servidor
            if (preferenceData.getValueString("_OCULTAPUBLICIDAD") != null) {

                // _OCULTAPUBLICIDAD is a one-shot switch. SI hides the bottom strip for this
                // screen, and the key is reset to NO right after, so the next screen shows the
                // strip unless SI is stored again.
                if (preferenceData.getValueString("_OCULTAPUBLICIDAD").equals("SI")) {
                    linPublicInferior.setVisibility(View.GONE);
                    lblCerrarPublicidad.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                } else {
                    linPublicInferior.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                }

            }
            preferenceData.setValuesString("_OCULTAPUBLICIDAD", "NO");
        } catch (Exception ex) {
        }

        //revisamos la marca de la publicidad inferior guardada en los SharedPreference
        try {
            // The opublinferior marker is read once. SI gives the content container weight 0 and
            // then erases the marker; any other non-empty value gives weight 90. Both branches
            // make the strip INVISIBLE, and an empty marker leaves the layout as inflated.
            if(objMostrarPublicidadInferior.getString("opublinferior", "") != null) {
                if (!objMostrarPublicidadInferior.getString("opublinferior", "").trim().equals("")) {
                    //String que almacena la marca de la publicidad inferior
                    String strOPubliInferior = objMostrarPublicidadInferior.getString("opublinferior", "");
                    if (strOPubliInferior != null) {
                        //preguntamos si se marco para cerrar la publicidad
                        if (strOPubliInferior.trim().equals("SI")) {
                            linPublicInferior.setVisibility(View.INVISIBLE);


                            LinearLayout.LayoutParams objParamsPubli = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            objParamsPubli.weight = 0f;
                            linContenedor.setLayoutParams(objParamsPubli);




                            //instanciamos el shared preferences de la publicidad inferior
                            objMostrarPublicidadInferior = getSharedPreferences("opublinferior", Context.MODE_PRIVATE);
                            //limpiamos la marca en el storage de datos
                            SharedPreferences.Editor objMostrarPublicidadInferiorEditor = objMostrarPublicidadInferior.edit();
                            objMostrarPublicidadInferiorEditor.putString("opublinferior", "");
                            //confirmar cambios
                            objMostrarPublicidadInferiorEditor.commit();
                        } else {
                            linPublicInferior.setVisibility(View.INVISIBLE);

                            LinearLayout.LayoutParams objParamsPubli = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            objParamsPubli.weight = 90f;
                            linContenedor.setLayoutParams(objParamsPubli);
                        }




                    }


                }
            }
        }catch (Exception ex){}




        try{
        //Metodo para obtener todos los links disponibles para pago del usuario
        Map<String, String> mapParametros = new HashMap<>();
        // If the Android ID cannot be read, a toast is shown and the request still goes out,
        // carrying only _TIPO.
        mapParametros.put("_TIPO", "OBTENERINFORMACIONPAGO");
        try {
            mapParametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Called before the floating buttons are looked up below. This works because the response
        // is delivered later on the main thread, after setUpNav has assigned them, and the cached
        // phase of ObtenerInformacionPago only touches the promo views found above.
        ObtenerInformacionPago(1, mapParametros, "Actualizando Informacion");
        }catch (Exception ex){}




        //asignando elementos de botones
        btnOpcionLicencia = (FloatingActionButton) findViewById(R.id.btnOpcionLicencia);
        // All four floating buttons start hidden. The payment response makes each one visible
        // according to its own server flag.
        btnOpcionAlarma = (FloatingActionButton) findViewById(R.id.btnOpcionAlarma);
        btnOpcionBotonFlic = (FloatingActionButton) findViewById(R.id.btnOpcionBotonFlic);
        btnOpcionesMenu = (ImageView) findViewById(R.id.btnOpcionesMenu);
        btnOpcionTienda = (FloatingActionButton) findViewById(R.id.btnOpcionTienda);

        //ocultarlos al inicio para reconfigurar la informacion
        btnOpcionLicencia.setVisibility(View.INVISIBLE);
        btnOpcionAlarma.setVisibility(View.INVISIBLE);
        btnOpcionBotonFlic.setVisibility(View.INVISIBLE);
        btnOpcionesMenu.setVisibility(View.GONE);
        btnOpcionTienda.setVisibility(View.INVISIBLE);


        //Asignacion de metodos
        //Boton TIENDA ONLINE
        btnOpcionTienda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        // strUrlTienda comes from the payment response. A URL containing
                        // INTERNAURL opens inside WebViewPago with the provider's name, phone and
                        // country. Any other URL goes to whichever app handles ACTION_VIEW. A
                        // failure, such as no app handling the URL, shows the exception message.
                        if (StringUtils.ValidaCampoVacioPersistencia(strUrlTienda)) {

                            //preguntamos si es una direccion interna 
                            if(strUrlTienda.contains("INTERNAURL")) {
                                Intent intent = new Intent(BaseActivity.this, WebViewPago.class);
                                intent.putExtra("Nombre", strNombreLinks);
                                intent.putExtra("Telefono", strTelefonoLinks);
                                intent.putExtra("Pais", strPaisLinks);
                                intent.putExtra("URL", strUrlTienda);
                                BaseActivity.this.startActivity(intent);
                            }else{
                                Uri uri = Uri.parse(strUrlTienda);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                BaseActivity.this.startActivity(i);
                            }

                        } else {
                            generales.MostrarToast("No se cargo el link de pago");
                        }

                }catch (Exception ex){
                    generales.MostrarToast("No se cargo el link de pago. ERROR: " + ex.getMessage());
                }
            }
        });

        //BOTON FLIC
        btnOpcionBotonFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        // Same routing as the store button, for the Flic link taken from
                        // Link_PagoFlic.
                        if (StringUtils.ValidaCampoVacioPersistencia(strPagoFlic)) {

                            //preguntamos si es una direccion interna 
                            if(strPagoFlic.contains("INTERNAURL")) {
                                Intent intent = new Intent(BaseActivity.this, WebViewPago.class);
                                intent.putExtra("Nombre", strNombreLinks);
                                intent.putExtra("Telefono", strTelefonoLinks);
                                intent.putExtra("Pais", strPaisLinks);
                                intent.putExtra("URL", strPagoFlic);
                                BaseActivity.this.startActivity(intent);
                            }else{
                                Uri uri = Uri.parse(strPagoFlic);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                BaseActivity.this.startActivity(i);
                            }

                        } else {
                            generales.MostrarToast("No se cargo el link de pago");
                        }
                }catch (Exception ex){
                    generales.MostrarToast("No se cargo el link de pago. ERROR: " + ex.getMessage());
                }
            }
        });

        //BOTON SIRENA
        btnOpcionAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        // Same routing as the store button, for the siren link taken from
                        // Link_PagoSirena.
                        if (StringUtils.ValidaCampoVacioPersistencia(strPagoAlarma)) {

                            //preguntamos si es una direccion interna
                            if(strPagoAlarma.contains("INTERNAURL")) {
                                Intent intent = new Intent(BaseActivity.this, WebViewPago.class);
                                intent.putExtra("Nombre", strNombreLinks);
                                intent.putExtra("Telefono", strTelefonoLinks);
                                intent.putExtra("Pais", strPaisLinks);
                                intent.putExtra("URL", strPagoAlarma);
                                BaseActivity.this.startActivity(intent);
                            }else{
                                Uri uri = Uri.parse(strPagoAlarma);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                BaseActivity.this.startActivity(i);
                            }
                        } else {
                            generales.MostrarToast("No se cargo el link de pago");
                        }

                }catch (Exception ex){
                    generales.MostrarToast("No se cargo el link de pago. ERROR: " + ex.getMessage());
                }
            }
        });

        //BOTON LICENCIA
        btnOpcionLicencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        // Same routing for the license link from Link_PagoLicencia. This button is
                        // made visible only for unpaid users whose VerMenu_Flotante and
                        // MostratAdquirirLicencia flags are both 1.
                        if (StringUtils.ValidaCampoVacioPersistencia(strPagoLicencia)) {

                            //preguntamos si es una direccion interna 
                            if(strPagoLicencia.contains("INTERNAURL")) {
                                Intent intent = new Intent(BaseActivity.this, WebViewPago.class);
                                intent.putExtra("Nombre", strNombreLinks);
                                intent.putExtra("Telefono", strTelefonoLinks);
                                intent.putExtra("Pais", strPaisLinks);
                                intent.putExtra("URL", strPagoLicencia);
                                BaseActivity.this.startActivity(intent);
                            }else{
                                Uri uri = Uri.parse(strPagoLicencia);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                BaseActivity.this.startActivity(i);
                            }


                        } else {
                            generales.MostrarToast("No se cargo el link de pago");
                        }


                }catch (Exception ex){
                    generales.MostrarToast("No se cargo el link de pago. ERROR: " + ex.getMessage());
                }

            }
        });




        //BOTON CONTINENTE DE LOS BOTONES FLOTANTES
        btnOpcionesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFABOpen picks the action, and the icon switches between icon_masalertas_cerrar
                // and icon_masalertas to show the new state.
                if (!isFABOpen){
                    showFABMenu();

                    Toast.makeText(null,"Abrir", Toast.LENGTH_LONG).show();

                    //  cambiamos la imagen actual del boton de opciones al presionar
                    btnOpcionesMenu.setImageResource(R.drawable.icon_masalertas_cerrar);

                }else{
                    closeFABMenu();

                    Toast.makeText(null,"Cerrar", Toast.LENGTH_LONG).show();
                    btnOpcionesMenu.setImageResource(R.drawable.icon_masalertas);


                }
            }
        });

    }
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has finished, so its layout is in place
        // when setUpNav looks up views. Every call that follows depends on those views.
        setUpNav();
        drawerToggle.syncState();
        // traeServerActivo and iniciaActualizacion only register listeners or queue requests;
        // their results arrive later on the main thread.
        traeServerActivo();
        iniciaActualizacion();
        // The permission check starts cargarTodo when everything is granted. Otherwise
        // onRequestPermissionsResult starts it once the user answers.
        verificaPermisos();

        //obtenemos las imagenes de publicidad
        obtenerImgPubli();



        //obtencion de ubicacion para mostrar el alerta
        try {
            // LocationHelper is asked once per screen. latLng becomes the current fix, or 0,0 when
            // location is unavailable; in that case a dialog offers to open the system location
            // settings.
            gps = new LocationHelper(ctx);
            // Check if GPS enabled
            if (gps.canGetLocation()) {

                latLng = new LatLng(gps.getLatitude(), gps.getLongitude());
            } else {
                latLng = new LatLng(0, 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Setting Dialog Title
                builder.setTitle("Configuración de GPS");

                // Setting Dialog Message
                builder.setMessage("El GPS se encuentra desactivado, ¿Ir a Configuracion?");

                // On pressing Settings button
                builder.setPositiveButton("Configuracion", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            BaseActivity.this.startActivity(intent);
                        } catch (Exception ex) {}
                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Showing Alert Message
                builder.show();

            }

        }catch (Exception ex){}


        //listener para la imagen de publicidad del menu lateral
        btnNavPubli.setOnClickListener(new View.OnClickListener() {
            // Logs the tap as _PUBLICIDAD_NAVMENU, then asks the server for the side-image link
            // with TRAERINFORMACIONPAGOLICENCIAIMGLAT. traerLinkPagoLicenciaNew opens whatever URL
            // comes back.
            @Override
            public void onClick(View v) {
                enviaRegistro("_PUBLICIDAD_NAVMENU");
                //Metodo para obtener todos los links disponibles para pago del usuario
                Map<String, String> mapParametros = new HashMap<>();
                mapParametros.put("_TIPO", "TRAERINFORMACIONPAGOLICENCIAIMGLAT");
                try {
                    mapParametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                traerLinkPagoLicenciaNew(1, mapParametros, "Actualizando Informacion");

            }
        });

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom image first uses the click URL cached by obtenerImgPubli, and asks
                // the server with TRAERINFORMACIONPAGOLICENCIAIMGINF only when that URL is empty.
                // An INTERNAURL link opens in WebViewPago with the provider fields that
                // obtenerImgPubli also set.
                enviaRegistro("_PUBLICIDAD_INFERIOR");
                if(strUrlLinkImagenInferior == null)strUrlLinkImagenInferior = "";
                if(!strUrlLinkImagenInferior.trim().equals("")){
                    try{
                        //preguntamos si es una direccion interna 
                        if(strUrlLinkImagenInferior.contains("INTERNAURL")) {
                            Intent intent = new Intent(BaseActivity.this.getApplicationContext(), WebViewPago.class);
                            intent.putExtra("Nombre",strNombre);
                            intent.putExtra("Telefono",strTelefono);
                            intent.putExtra("Pais",strPais);
                            intent.putExtra("URL",strUrlLinkImagenInferior);
                            BaseActivity.this.startActivity(intent);
                        }else{
                            licencia(strUrlLinkImagenInferior);
                        }
                    }catch (Exception ex){
                        generales.MostrarToast("No se cargo el link. Contingencia: " +ex.getMessage());
                    }
                }else{
                    //Metodo para obtener todos los links disponibles para pago del usuario
                    Map<String, String> mapParametros = new HashMap<>();
                    mapParametros.put("_TIPO", "TRAERINFORMACIONPAGOLICENCIAIMGINF");
                    try {
                        mapParametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    traerLinkPagoLicenciaNew(1, mapParametros, "Actualizando Informacion");
                }

           
            }
        });
        //metodo que revisa si los datos complementarios fueron capturados o no
        revisaCapturoDatosComplementarios();

    }
    
    
    /*
            Metodo para almacenar un registro de toques al contenido de publicidad cargado 
            dentro de la aplicacion
     */
    public void enviaRegistro(final String strTipoParametro){
        // Tap counter that sends and forgets: posts GUARDAINGRESONOTIFICACION with the Android ID,
        // the given type and the device's local date and time. The reply is parsed but not acted
        // on, and network errors are ignored.
        try {
            StringRequest strGuardaIngreso = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        jObject.getBoolean("estatus");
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
                    // Date and time are formatted when Volley builds the request body, so they
                    // reflect sending time rather than the moment enviaRegistro was called.
                    SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy/MM/dd",
                            Locale.getDefault());
                    SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss",
                            Locale.getDefault());
                    //formateamos la fecha
                    Date date = new Date();
                    String fDate = sdfFecha.format(date);
                    String hDate = sdfHora.format(date);
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "GUARDAINGRESONOTIFICACION");
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    params.put("_TIPO_NOTIFICACION", strTipoParametro);
                    params.put("_FECHA", fDate);
                    params.put("_HORA", hDate);
                    return params;
                }
            };
            // DefaultRetryPolicy(50000, 1, 1.0f) allows one retry. With a multiplier of 1.0,
            // Volley adds the current timeout to itself, so the first attempt waits 50 s and the
            // retry waits 100 s.
            strGuardaIngreso.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            rqt.add(strGuardaIngreso);
        }catch (Exception ex){}
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.main; onOptionsItemSelected handles its items.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item id is tested in its own if. The ids are distinct, so at most one branch runs
        // before control reaches super.
        int id = item.getItemId();
        if(id == R.id.action_configuracion) {
            startActivity(new Intent(this, ConfigracionActivity.class));
        }
        if(id == R.id.action_informacionpago) {
            Intent intent = new Intent(this, AcercaDeActivity.class);
            startActivity(intent);

        }

        if(id == R.id.action_ayuda) {
            startActivity(new Intent(this, Ayuda.class));
        }

        if(id == R.id.action_soportetecnico) {

            // Support opens strTelefonoWhatsAPP with ACTION_VIEW. A null launch intent shows the
            // install message. getPackageInfo throws when the package is missing, which lands in
            // the catch and its toast.
            if (StringUtils.ValidaCampoVacioPersistencia(strTelefonoWhatsAPP)) {

                //start whatsapp
                if (ctx.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {

                    try {
                        ctx.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        //Check if package exists or not. If not then code
                        //in catch block will be called

                        Intent sendIntent = new Intent("android.intent.action.VIEW");
                        sendIntent.setData(Uri.parse(strTelefonoWhatsAPP));
                        startActivity(sendIntent);

                    } catch (Exception e) {
                        Toast.makeText(ctx, "Whatsapp no está instalado en tu teléfono", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, "Instala la aplicación ''Whastapp''", Toast.LENGTH_SHORT).show();
                }
                //end whatsapp


            } else {
                generales.MostrarToastLargo("No fue posible cargar el número de WhatsAPP. Favor de volver a intentarlo");

            }

         }


        if(id == R.id.action_cerrarsesion) {
            startActivity(new Intent(this, CerrarSesionConfirma.class));

        }
        // This item finishes the activity and then ends the whole process with System.exit(0), so
        // super is never reached for it.
        if(id == R.id.action_acercade) {
            setResult(RESULT_OK);
            finish();
            System.runFinalization();
            System.exit(0);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Decides whether to send the user to the profile screen. A non-empty actividad preference
     * skips the check. Otherwise TRAERINFORMACIONUSUARIO is posted, and for each record in datos,
     * a CapturoFechaNacimiento that is non-empty and not 0 stores SI in
     * _DATOSCOMPLEMENTARIOSCOMPLETOS; anything else stores actividad=MiInformacion and opens
     * navMiInformacion. Example: a value of 0 opens the profile, and because actividad is now set,
     * later screens skip the request.
     */
    public void revisaCapturoDatosComplementarios(){

        //preguntamos si es la primer ocasion que el usuario entra a la aplicacion para evitar de que aparesca
        //el alert dialog desde el momento de iniciar la aplicacion


        String  strActividad = "";

        try {
            if (objSharedPreferences.getString("actividad", "") != null) {
                if (!objSharedPreferences.getString("actividad", "").trim().equals("")) {
                    //String que almacena la actividad
                    strActividad = objSharedPreferences.getString("actividad", "");
                }
            }
            //preguntamos quien es la actividad
            if (strActividad == null) {
               strActividad = "";
            }

        } catch (Exception ex) {
            // Any read error falls back to empty, so a failure leads to the server check rather
            // than skipping it.
            strActividad = "";
        }

        if (strActividad.trim().equals("")) {
            //consultamos la informacion del usuario para saber si capturo sus datos complementarios
            StringRequest strvecinoB = new StringRequest(Request.Method.POST, generales.getURL() + "includes/operaciones2/vecinoBU.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String strRespuesta) {
                    try {

                            JSONObject jsonObject = new JSONObject(strRespuesta);
                            boolean estatus = jsonObject.getBoolean("estatus");
                            if (estatus) {
                                JSONArray jsonArray = jsonObject.getJSONArray("datos");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    //recorremos todo el array para pasar a un objeto JSON
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectData = jsonObject.getJSONArray("datos").getJSONObject(i);
                                        String capturo;

                                        // capturo is 0000 when a birth date was captured and empty
                                        // otherwise; only its emptiness matters below.
                                        if ((StringUtils.ValidaCampoVacioPersistencia(jsonObjectData.getString("CapturoFechaNacimiento")))&&(!jsonObjectData.getString("CapturoFechaNacimiento").trim().equals("0")))
                                            capturo = "0000";
                                        else
                                            capturo = "";

                                        if(capturo.toUpperCase().trim().equals("NULL"))
                                            capturo = "";

                                        if (capturo.trim().equals("")) {

                                            //llenamos la actividad actual dentro del SharedPreferences
                                            //SharedPreferences
                                            objSharedPreferences = getSharedPreferences("actividad", Context.MODE_PRIVATE);

                                            //digitar la actividad dentro de los SharedPreference
                                            SharedPreferences.Editor objEditor = objSharedPreferences.edit();

                                            //digitar la actividad en el storage de datos
                                            objEditor.putString("actividad", "MiInformacion");

                                            //confirmar cambios
                                            objEditor.commit();

                                            // displayView also writes actividad=MiInformacion and
                                            // the opublinferior marker, so the next screen's
                                            // setUpNav collapses the content container.
                                            displayView(R.id.navMiInformacion);
                                        }else{
                                            // This SI is what allows mensajeConfrimaActualizacion
                                            // to show the update dialog.
                                            preferenceData.setValuesString("_DATOSCOMPLEMENTARIOSCOMPLETOS", "SI");
                                        }
                                    }
                                }
                            } else {
                                generales.MostrarToast("Intenta nuevamente por favor.");
                            }

                    } catch (Exception e) {
                        // Parse and network failures only hide any progress dialog. actividad
                        // stays empty, so the next screen repeats the check.
                        generales.hidepDialog();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.hidepDialog();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "TRAERINFORMACIONUSUARIO");
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return params;
                }
            };
            //Agrego la petición a la cola
            phpVolley.AddStrq(strvecinoB);

        }




    }

    /**
     * Works in two phases. First it applies the cached _PER_VALIDAPAGOUSUARIO result, so paid
     * users lose the promo strip at once. Then it posts mapParametros to the URL chosen by
     * intTipoURL and rebuilds the cache, promo strip, floating buttons, support number and
     * purchase links from the reply. Failures are swallowed, leaving the previous state in place.
     */
    public void ObtenerInformacionPago(int intTipoURL,final Map<String, String> mapParametros,String strMensajeProgreso){
        try {

            try{
            strValidaPagoUsuario = preferenceData.getValueString("_PER_VALIDAPAGOUSUARIO");
            if(strValidaPagoUsuario == null)strValidaPagoUsuario = "";
            if(!strValidaPagoUsuario.trim().equals("")){
                //convertimos el json guardado al objeto de validacion de pago
                Per_Entidad_ValidaPago objPer_Entidad_ValidaPago = objGson.fromJson(strValidaPagoUsuario, Per_Entidad_ValidaPago.class);
                // Paid: hide the strip, its close label and the image. Unpaid: the close label
                // opens the bottom image link, the same path as tapping adView; the server reply
                // later replaces this listener for unpaid users.
                if(objPer_Entidad_ValidaPago.getPago()){
                    pago = true;
                    //ocultar icono de publicidad si en dado caso la cuenta fue pagada
                    if(lblCerrarPublicidad != null)lblCerrarPublicidad.setVisibility(View.GONE);
                    if(linPublicInferior != null) linPublicInferior.setVisibility(View.GONE);
                    if(lblCerrarPublicidad != null)lblCerrarPublicidad.setVisibility(View.GONE);
                    if(adView != null)adView.setVisibility(View.GONE);
                }else{
                    //no realizo el pago
                    pago = false;
                    if(lblCerrarPublicidad != null)lblCerrarPublicidad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            enviaRegistro("_PUBLICIDAD_INFERIOR");
                            if(strUrlLinkImagenInferior == null)strUrlLinkImagenInferior = "";
                            if(!strUrlLinkImagenInferior.trim().equals("")){
                                try{
                                    //preguntamos si es una direccion interna 
                                    if(strUrlLinkImagenInferior.contains("INTERNAURL")) {
                            Intent intent = new Intent(BaseActivity.this.getApplicationContext(), WebViewPago.class);
                            intent.putExtra("Nombre",strNombre);
                            intent.putExtra("Telefono",strTelefono);
                            intent.putExtra("Pais",strPais);
                            intent.putExtra("URL",strUrlLinkImagenInferior);
                            BaseActivity.this.startActivity(intent);
                                    }else{
                                        licencia(strUrlLinkImagenInferior);
                                        }
                                    }catch (Exception ex){
                                    generales.MostrarToast("No se cargo el link. Contingencia: " +ex.getMessage());
                                }
                            }else{
                                //Metodo para obtener todos los links disponibles para pago del usuario
                                Map<String, String> mapParametros = new HashMap<>();
                                mapParametros.put("_TIPO", "TRAERINFORMACIONPAGOLICENCIAIMGINF");
                                try {
                                    mapParametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                } catch (Exception ex) {
                                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                traerLinkPagoLicenciaNew(1, mapParametros, "Actualizando Informacion");
                            }
                                                        
                        }
                        });
                }
            }

            }catch (Exception ex){ }

            // generales.getUrlTipo(intTipoURL) chooses the endpoint, and getParams returns the
            // caller's map unchanged.
            StringRequest strvecinoB = new StringRequest(Request.Method.POST, generales.getUrlTipo(intTipoURL), new Response.Listener<String>() {
                @Override
                public void onResponse(String strRespuesta) {
                    try {

                            JSONObject jsonObject =null;

                            jsonObject = new JSONObject(strRespuesta);

                            boolean blnEstatus = jsonObject.getBoolean("estatus");
                            if (blnEstatus) {

                                try {
                                    //verificacion de pago
                                    //creacion del objeto
                                    Per_Entidad_ValidaPago objPer_Entidad_ValidaPago = new Per_Entidad_ValidaPago();
                                    // TPago is cached right away, so the next screen's first phase
                                    // reflects this reply even if later parsing fails.
                                    objPer_Entidad_ValidaPago.setPago(jsonObject.getBoolean("TPago"));
                                    //guardamos la informacion del pago en una variable y cargarla cada vez que se abre el sistema
                                    preferenceData.setValuesString("_PER_VALIDAPAGOUSUARIO", objGson.toJson(objPer_Entidad_ValidaPago));
                                    //si TPago es verdadero entonces realizo el pago
                                    if (jsonObject.getBoolean("TPago")) {
                                        // For paid users, TieneCampaniaInferiorActiva decides the
                                        // strip. A value of 0 hides it. Anything else shows it and
                                        // sets the pager's bottom margin to objParams.topMargin +
                                        // 15; for example, a top margin of 40 gives 55.
                                        pago = true;
                                        

                                        //ir a revisar la campaña inferior de imagen
                                        if(jsonObject.getString("TieneCampaniaInferiorActiva").equals("0")){
                                            lblCerrarPublicidad.setVisibility(View.GONE);
                                            try {
                                                linPublicInferior.setVisibility(View.GONE);
                                                lblCerrarPublicidad.setVisibility(View.GONE);
                                                adView.setVisibility(View.GONE);

                                            }catch (Exception ex){

                                            }

                                        }else{
                                            try {

                                                linPublicInferior.setVisibility(View.VISIBLE);
                                                adView.setVisibility(View.VISIBLE);

                                                objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                                objParamPaginador.setMargins(0, 0, 0, objParams.topMargin + 15);
                                                viewPager.setLayoutParams(objParamPaginador);

                                            }catch (Exception ex){

                                            }

                                        }


                                    } else {
                                        pago = false;
                                        try {
                                            // The license button appears only when
                                            // VerMenu_Flotante and MostratAdquirirLicencia are
                                            // both 1. This branch is for unpaid users only.
                                            if ((StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("VerMenu_Flotante"))) && (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("MostratAdquirirLicencia"))) && (jsonObject.getString("VerMenu_Flotante").trim().equals("1")) && (jsonObject.getString("MostratAdquirirLicencia").trim().equals("1")))
                                                btnOpcionLicencia.setVisibility(View.VISIBLE);
                                        } catch (Exception ex) {}

                                        // setOnClickListener replaces the cached-phase listener.
                                        // For unpaid users the close label now asks the server
                                        // with TRAERINFORMACIONPAGOLICENCIANEW instead of opening
                                        // the bottom image link.
                                        lblCerrarPublicidad.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //Metodo para obtener todos los links disponibles para pago del usuario
                                                Map<String, String> mapParametros = new HashMap<>();
                                                mapParametros.put("_TIPO", "TRAERINFORMACIONPAGOLICENCIANEW");
                                                try {
                                                    mapParametros.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                                } catch (Exception ex) {
                                                    Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                                traerLinkPagoLicenciaNew(1, mapParametros, "Obteniendo Informacion");
                                            }
                                        });
                                    }


                                    //mostrar los menus para adquirir sirena, boton flic o tienda
                                    try {
                                        // Runs for paid and unpaid users alike. With
                                        // VerMenu_Flotante at 1, the siren, Flic and store buttons
                                        // each appear only when their own flag is 1. A missing key
                                        // throws and skips the remaining flags.
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("VerMenu_Flotante"))&&(jsonObject.getString("VerMenu_Flotante").trim().equals("1"))) {
                                            //mostrar la opcion Alarma
                                            if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("MostratAdquirirSirena")) && (jsonObject.getString("MostratAdquirirSirena").trim().equals("1")))
                                                btnOpcionAlarma.setVisibility(View.VISIBLE);

                                            //mostrar la opcion Flic
                                            if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("MostrarAdquirirFlic")) && (jsonObject.getString("MostrarAdquirirFlic").trim().equals("1")))
                                                btnOpcionBotonFlic.setVisibility(View.VISIBLE);



                                            //mostrar la opcion TIENDA ONLINE
                                            if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("VerTienda_Flotante")) && (jsonObject.getString("VerTienda_Flotante").trim().equals("1")))
                                                btnOpcionTienda.setVisibility(View.VISIBLE);



                                            btnOpcionesMenu.setVisibility(View.GONE);
                                        }
                                    } catch (Exception ex){ }

                                    //asignacion del telefono de whatsapp

                                    try {
                                        // The support number is written back to WHATSAPPTEL even
                                        // when this reply had none, which keeps the earlier value
                                        // stored.
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("WhatsAPP")) ){
                                            strTelefonoWhatsAPP =  jsonObject.getString("WhatsAPP");

                                        }
                                    }catch (Exception ex){}

                                    preferenceData.setValuesString("WHATSAPPTEL",strTelefonoWhatsAPP);


                                    //start informacion de pago del proveedor
                                    try {
                                        // Each field read sits in its own try, so a missing key
                                        // throws JSONException and only that value keeps its
                                        // previous content.
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("Pais"))) {
                                            strPaisLinks = jsonObject.getString("Pais");
                                        }
                                    } catch (Exception ex) { }

                                    try {
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("Link_PagoLicencia"))) {
                                            strPagoLicencia = jsonObject.getString("Link_PagoLicencia");
                                        }
                                    } catch (Exception ex) { }

                                    try {
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("Link_PagoSirena"))) {
                                            strPagoAlarma = jsonObject.getString("Link_PagoSirena");
                                        }
                                    } catch (Exception ex) { }

                                    try {
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("Link_PagoFlic"))) {
                                            strPagoFlic = jsonObject.getString("Link_PagoFlic");
                                        }
                                    } catch (Exception ex) { }

                                    try {
                                        if (StringUtils.ValidaCampoVacioPersistencia(jsonObject.getString("Link_TiendaOnLine"))) {
                                            strUrlTienda = jsonObject.getString("Link_TiendaOnLine");
                                        }
                                    } catch (Exception ex) { }

                                    //obtenemos mas datos como nombre de la persona y telefono
                                    //obtenemos todos los datos
                                    JSONObject jsonObjectData = jsonObject.getJSONArray("DatosPersona").getJSONObject(0);
                                    // DatosPersona[0] is read last. If it is missing, the
                                    // exception ends this block after the links above were already
                                    // stored.
                                    strNombreLinks = jsonObjectData.getString("nombre");
                                    strTelefonoLinks = jsonObjectData.getString("telefono");


                                    //end informacion de pago del proveedor
                                } catch (Exception ex){ }

                            }// end IF estatus

                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog is hidden; the state applied in
                    // the cached phase remains.
                    generales.hidepDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return mapParametros;
                }
            };

            //Agrego la petición a la cola
            phpVolley.AddStrq(strvecinoB);

        }catch (Exception ex){}



    }


    /*
*
*       @method displayView: Procesamos un fragment a un activity contenedor.
*
* */
    public boolean displayView(int viewId) {

        // Maps a drawer id to a title and flags. Only whether fragment is non-null matters here,
        // because generales.InciarContentFragment receives the id, not the instance. The method
        // returns true for content screens and false for navMenu and unknown ids; NavigationView
        // uses that value as its selection result.
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        boolean blnEsInicio = true;

            switch (viewId) {
                case R.id.navVigilantes:
                    fragment = new GestionVigilantes();
                    viewIsAtHome = false;
                    title  = "Rastreo";
                    break;
                case R.id.navVecinos:
                    fragment = new FragmentVecinos();
                    viewIsAtHome = false;
                    title  = "Vecinos";
                    break;
                case R.id.navEmergencias:
                    fragment = new Monitoreo();
                    viewIsAtHome = false;
                    title  = "Rastreo";
                    break;
                case R.id.navAreasConvivencia:
                    fragment = new AreasConvivencia();
                    viewIsAtHome = false;
                    title  = "Áreas de convivencia";
                    break;
                case R.id.navCodigosQR:
                    fragment = new AccesosQR();
                    viewIsAtHome = false;
                    title  = "Accesos QR";
                    break;
                case R.id.navPagoCuotas:
                    fragment = new Pago_Coutas();
                    viewIsAtHome = false;
                    title  = "Pago de coutas";
                    break;
                case R.id.navAlertas:
                    fragment = new FragmentAlertas();
                    viewIsAtHome = false;
                    title  = "Alertas";
                    break;

                case R.id.navMenu:
                    viewIsAtHome = true;
                    // navMenu goes back through generales.IniciarMainActivity instead of a
                    // fragment, and sets viewIsAtHome so the next back press leaves the screen.
                    generales.IniciarMainActivity();
                    title  = "Alerta Vecino";
                    blnEsInicio = false;
                    break;




                // Besides opening the profile, this writes two markers. opublinferior=SI is
                // consumed by the next setUpNav, and actividad=MiInformacion stops
                // revisaCapturoDatosComplementarios from checking again.
                case R.id.navMiInformacion:
                    //instanciamos el shared preference para agrega una marca, la cual indique que cuando la tarjeta de
                    //beneficios cambie mantenga el alto de SI indicando que se selecciono para cerrar la publiciad
                    objMostrarPublicidadInferior = getSharedPreferences("opublinferior", Context.MODE_PRIVATE);
                    SharedPreferences.Editor objMostrarPublicidadInferiorEditor = objMostrarPublicidadInferior.edit();
                    //digitar la marca en el storage de datos
                    objMostrarPublicidadInferiorEditor.putString("opublinferior", "SI");
                    //confirmar cambios
                    objMostrarPublicidadInferiorEditor.commit();

                    //llenamos la actividad actual dentro del SharedPreferences
                    //SharedPreferences
                    objSharedPreferences = getSharedPreferences("actividad", Context.MODE_PRIVATE);

                    //digitar la actividad dentro de los SharedPreference
                    SharedPreferences.Editor objEditor = objSharedPreferences.edit();

                    //digitar la actividad en el storage de datos
                    objEditor.putString("actividad", "MiInformacion");

                    //confirmar cambios
                    objEditor.commit();
                    fragment = new FragmentMiInformacion();
                    viewIsAtHome = false;
                    title  = "Mi Información";


                    break;

                    default:
                    blnEsInicio = false;
                    break;
            }




            if (fragment != null)
                generales.InciarContentFragment(viewId);

            // set the toolbar title
            if (getSupportActionBar() != null) {
                // The title is set even for navMenu and unknown ids, where it stays at the value
                // chosen above or the app name.
                getSupportActionBar().setTitle(title);
            }

            // The drawer is closed on every call, including calls from onBackPressed and
            // revisaCapturoDatosComplementarios when it was not open.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        return blnEsInicio;
    }
    public void iniciaActualizacion(){

        try {
            // Reads the installed version name and code, then starts the server comparison. On API
            // 28 and above, getLongVersionCode is cast to int, which keeps its lower 32 bits, the
            // plain versionCode.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version= pinfo.versionName;
            nCompilacion = "";
            modelo = "";
            marca = "";

            aVersion = "";
            aCodeName = "";
            aRelease = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                code = (int) pinfo.getLongVersionCode();
            } else {
                code = pinfo.versionCode;
            }
            actualizacionAutomatica();
        }catch (Exception ex){}
    }
    public void actualizacionAutomatica(){
        try {

            // Sends ACTUALIZACIONAUTOMATICA with app and device details and compares the server's
            // NAME and CODE with the installed ones. Any difference in either value triggers the
            // prompt, not only a higher server value. For example, local 2.1 with code 21 against
            // server 2.1 with 22 prompts, and so does server 2.0 with 21.
            StringRequest strMA = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jObject = new JSONObject(response);



                        boolean estado = jObject.getBoolean("estatus");
                        if (estado) {
                            NAME = jObject.getString("NAME");
                            CODE = jObject.getInt("CODE");



                            boolean boolIngresa =false;
                            if(!version.equals(NAME)) {
                                    boolIngresa =true;

                            }

                            if(code != CODE){
                                boolIngresa =true;
                            }

                            if(boolIngresa){
                                mensajeConfrimaActualizacion();
                            }


                        } else {

                             // A false estatus shows the server's mensaje; parse errors and
                             // network errors are ignored.
                             Toast.makeText(ctx, jObject.getString("mensaje"), Toast.LENGTH_SHORT).show();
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

                    SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy/MM/dd",
                            Locale.getDefault());
                    SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss",
                            Locale.getDefault());
                    //formateamos la fecha
                    Date date = new Date();
                    String fDate = sdfFecha.format(date);
                    String hDate = sdfHora.format(date);

                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "ACTUALIZACIONAUTOMATICA");
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    params.put("_NAME", version);
                    params.put("_CODE", String.valueOf(code));
                                        
                    // Build values are read when the body is built, and the date and time use the
                    // device's default locale.
                    params.put("NUMERO_COMPILACION", Build.ID);
                    params.put("MODELO", Build.MODEL);
                    params.put("MARCA", Build.MANUFACTURER);
                    
                    params.put("ANDROID_VERSION", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("ANDROID_CODE_NAME", String.valueOf(Build.VERSION.CODENAME));
                    params.put("ANDROID_RELEASE", String.valueOf(Build.VERSION.RELEASE));
                    
                    params.put("FECHA", fDate);
                    params.put("HORA", hDate);

                    return params;
                }
            };

            strMA.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            rqt.add(strMA);
        }catch (Exception ex){}



    }

    public void mensajeConfrimaActualizacion(){
        try {
            // The dialog cannot be cancelled and has only an accept button. That button opens the
            // store page through a market URI and, if that throws, through the web store address.
            // FLAG_ACTIVITY_NEW_TASK is needed because the application context starts the
            // activity.
            android.app.AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setMessage("Hay una nueva versión disponible, ¿Deseas descargarla?");
            alerta.setCancelable(false);
            alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String appName = getApplicationContext().getPackageName();
                    try {
                        getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception anfe) {
                        getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                }
            });
            String strDatosCompletos = "";
            strDatosCompletos = preferenceData.getValueString("_DATOSCOMPLEMENTARIOSCOMPLETOS");
            if(strDatosCompletos == null)strDatosCompletos = "";
            // Shown only once _DATOSCOMPLEMENTARIOSCOMPLETOS has been set, which happens when
            // revisaCapturoDatosComplementarios finds a captured birth date. Until then the prompt
            // is skipped without notice.
            if (!strDatosCompletos.trim().equals("")) {
                alerta.show();
            }
        }catch (Exception ex){}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        try {
            // requestCode and grantResults are not checked, so any permission result delivered to
            // this activity triggers cargarTodo, including results for requests made with other
            // codes.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Whatever the user answered, the app loads with the permissions it has (a denial
            // does not ask again).
            cargarTodo();
        }catch(Exception ex){}

    }


    public void verificaPermisos(){
        // Calls cargarTodo directly when every listed permission is granted. Otherwise it requests
        // them with code 1000 and lets onRequestPermissionsResult continue. From API 29 the list
        // also includes FOREGROUND_SERVICE. The settings dialog appears only if requestPermissions
        // itself throws.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.FOREGROUND_SERVICE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED

                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED

                ) {
                    cargarTodo();
                } else {
                    try {
                        // si la app no tiene los permisos, los solicitamos
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.CALL_PHONE,
                                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.READ_CONTACTS}, 1000);
                    } catch (Exception ex) {

                        // Both dialog buttons call cargarTodo and iniciaActualizacion, and Aceptar
                        // also opens this app's system details page. iniciaActualizacion already
                        // ran from onPostCreate, so this sends a second version check.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Atención");
                        builder.setMessage("Para una mejor funcionalidad de la aplicación te recomendamos habilitar los permisos necesarios, pulsa aceptar, luego da click en ''Permisos'' y actívalos");
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    cargarTodo();
                                    iniciaActualizacion();
                                    // creando new intent con esta acción
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:"+ getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                } catch (Exception ex) {
                                    // If the settings screen cannot start, a message tells the
                                    // user where to enable the permissions by hand.
                                    generales.MostrarEnackToast("Ve a Ajustes->Aplicaciones->Alerta Vecino->Permisos");
                                }
                            }
                        });
                        builder.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                                cargarTodo();
                                iniciaActualizacion();
                            }
                        });
                        builder.show();

                    }
                }// end Else
            } else {
                // Below API 29 the same check runs without FOREGROUND_SERVICE.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED

                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED

                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED

                ) {
                    cargarTodo();
                } else {
                    try {
                        // si la app no tiene los permisos, los solicitamos
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS
                                ,  Manifest.permission.CAMERA}, 1000);
                    } catch (Exception ex) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Atención");
                        builder.setMessage("Para una mejor funcionalidad de la aplicación te recomendamos habilitar los permisos necesarios, pulsa aceptar, luego da click en ''Permisos'' y actívalos");
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    cargarTodo();
                                    iniciaActualizacion();
                                    // creando new intent con esta acción
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:"+ getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                } catch (Exception ex) {
                                    generales.MostrarEnackToast("Ve a Ajustes->Aplicaciones->Alerta Vecino->Permisos");
                                }
                            }
                        });
                        builder.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                                cargarTodo();
                                iniciaActualizacion();
                            }
                        });
                        builder.show();

                    }
                }// end Else
            }
        }catch (Exception ex){}
    }




    /**
     * Entry point once permissions are settled. It continues only with a network connection,
     * calling ObtenerInformacionGeneral with the vecinoBU.php endpoint built from
     * generales.getURL().
     */
    public void cargarTodo(){
        //cargamos la informacion general si hay conexion a internet
        if(generales.isNetworkAvailable()) {
            ObtenerInformacionGeneral(generales.getURL() + "includes/operaciones2/vecinoBU.php");
        }else{

            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
            alert.setMessage("La aplicación sólo sirve con una conexión a internet");
            alert.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });


        }
    }


    //metodo para obtener la url servidor activo
    public void traeServerActivo(){

        // Adds another listener on serverActivo/url_temp, registered only when a network is
        // available. It writes the same SERVERACTIVO key as the listener from onCreate with the
        // same value, so the order in which they fire does not change the result.
        if(generales.isNetworkAvailable()) {
            myRefURLs = database.getReference("serverActivo");

            myRefURLs.child("url_temp").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.getValue() != null) {
                        String stringUrl = dataSnapshot.getValue().toString();

                        preferenceData.setValuesString("SERVERACTIVO",stringUrl);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            });

        }
    }


    /*
            metodo para obtener los datos de un proveedor como su nombre, grupo, nombre de usuario
            etc
     */
    public void ObtenerInformacionGeneral(final String url){

        // Works in three steps. It starts GPS updates when _ALERTAGPS is true or _SOYVIGILANTE is
        // SI. It fills the drawer header from the cached Per_InformacionGeneral. It then posts
        // OBTENERINFORMACIONGENERAL to url and, on success, refreshes the header, stores roles and
        // settings in PreferenceData, re-caches the header object and loads the provider page.
        try {

            //verificamos si el usuario es vigilante sino nunca iniciaremos la geolocalizacion

            String strSoyVigilante = preferenceData.getValueString("_SOYVIGILANTE");
            if(strSoyVigilante == null) strSoyVigilante = "";

            // startLocation needs locationManager from setUpNav, which onPostCreate has already
            // run by this point.
            if((preferenceData.getValueBoolean("_ALERTAGPS")) || (strSoyVigilante.trim().equals("SI")))
                startLocation();


            //información de usuario guardada previamente
            strInformacionGeneral = preferenceData.getValueString("_PER_INFORMACIONGENERAL");
            if(strInformacionGeneral == null)strInformacionGeneral = "";
            if(!strInformacionGeneral.trim().equals("")) {
                //convertimos el json guardado al objeto de informacion general
                Per_InformacionGeneral objPer_InformacionGeneral = objGson.fromJson(strInformacionGeneral, Per_InformacionGeneral.class);

                txtNombreProveedor.setText(objPer_InformacionGeneral.getNombre_proveedor());
                txtNavNombre.setText(objPer_InformacionGeneral.getNombre());
                txtNavNombreGrupo.setText(objPer_InformacionGeneral.getGrupo());
                txtNavOperacion.setText(objPer_InformacionGeneral.getVersion());

                // A code stored as the text null hides the label. The server value is cached
                // unchanged, so that text can come back from the cache.
                if (objPer_InformacionGeneral.getCodigo() != null) {
                    if (objPer_InformacionGeneral.getCodigo().equals("null")) {
                        txtCodigoPromocional.setVisibility(View.GONE);
                    } else {
                        txtCodigoPromocional.setText("CODIGO: " + objPer_InformacionGeneral.getCodigo());
                    }

                }
            }


        }catch (Exception ex){}
        try {


            StringRequest strRObtenerInformacionGeneral = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String strRespuesta) {

                    try {

                            JSONObject jsonObject = new JSONObject(strRespuesta);



                            boolean blnEstatus = jsonObject.getBoolean("estatus");
                            // The report and AdMob keys below are read first, without individual
                            // tries. If any is missing, getString throws and the outer catch
                            // abandons the whole response, header included. A JSON null arrives as
                            // the text null, which is why values are compared with NULL.
                            if (blnEstatus) {


                                        //json de reportes ciudadanos
                                        strRecibirReportesCiudadanos = jsonObject.getString("RecibirReportesCiudadanos");
                                        strHabilitadoRecibeRepCiudGrupo = jsonObject.getString("HabilitadoRecibeRepCiudGrupo");
                                        strTextoReporteCiudadanoNoDisp = jsonObject.getString("TextoReporteCiudadanoNoDisp");

                                        //json de admob publicidad interstinal
                                        strAdMobInterstinalHab = jsonObject.getString("AdMobInterstinalHabilitado");

                                        //json de admob publicidad banner
                                        strAdMobBannerHab = jsonObject.getString("AdMobBannerHabilitado");

                                        strTextoDescReporteCiudadano = jsonObject.getString("TextoDescripcionRC");

                                        if (strHabilitadoRecibeRepCiudGrupo == null) strHabilitadoRecibeRepCiudGrupo = "";
                                        // Example: a HabilitadoRecibeRepCiudGrupo of null or empty
                                        // is stored as 0; other values are stored unchanged.
                                        if (strHabilitadoRecibeRepCiudGrupo.trim().toUpperCase().equals("NULL") || strHabilitadoRecibeRepCiudGrupo.trim().equals(""))
                                            strHabilitadoRecibeRepCiudGrupo = "0";

                                        if (strTextoReporteCiudadanoNoDisp == null) strTextoReporteCiudadanoNoDisp = "";


                                        if (strAdMobInterstinalHab == null) strAdMobInterstinalHab = "";

                                        if (strAdMobBannerHab == null) strAdMobBannerHab = "";

                                        if (strTextoDescReporteCiudadano == null) strTextoDescReporteCiudadano = "";

                                        strLinkProveedorPagina = jsonObject.getString("PaginaProveedorCarga");


                                        //creacion del objeto
                                        Per_InformacionGeneral objPer_InformacionGeneral = new Per_InformacionGeneral();
                                        //agregamos un tipo de metodo para desloguearse
                                        boolean pagoUsuario = jsonObject.getBoolean("tieneGSM");

                                        // When tieneGSM is true, cerrarSesion clears the cached
                                        // session and calls System.exit, so nothing after this
                                        // runs.
                                        if(pagoUsuario){
                                            //desloguear al usuario ahora mismo desde internet

                                            cerrarSesion();

                                        }

                                        //valida si la cuenta esta bloqueada
                                        if(jsonObject.getString("bloqueopersona").equals("SI")){
                                            // A blocked account opens AdquierePro and finishes
                                            // this screen. finish does not stop this handler, so
                                            // the preferences below are still written.
                                            Intent intent = new Intent(BaseActivity.this.getApplicationContext(), AdquierePro.class);
                                            BaseActivity.this.startActivity(intent);
                                            finish();
                                        }

                                        String strNombreProveedor = "";

                                        if (jsonObject.getString("NombreProveedor") != null) {
                                            // A provider name of NULL, in any letter case, becomes
                                            // empty.
                                            if (!jsonObject.getString("NombreProveedor").trim().toUpperCase().equals("NULL")) {
                                                strNombreProveedor = jsonObject.getString("NombreProveedor");
                                            }
                                        }

                                        //datos del usuario que traen informacion de acuerdo al grupo al que pertenezcan
                                        objPer_InformacionGeneral.setNombre_proveedor(strNombreProveedor);
                                        txtNavNombre.setText(jsonObject.getString("nombre"));
                                        objPer_InformacionGeneral.setNombre(jsonObject.getString("nombre"));
                                        txtNavNombreGrupo.setText(jsonObject.getString("grupo"));
                                        objPer_InformacionGeneral.setGrupo(jsonObject.getString("grupo"));

                                        String strVersion = "";
                                        if (jsonObject.getString("version") != null) {
                                            // Digits and pipe characters are removed; for example,
                                            // Basica|2 becomes Basica.
                                            strVersion = jsonObject.getString("version").replaceAll("[0-9]", "").replace("|", "");
                                        }


                                        txtNavOperacion.setText(strVersion);
                                        objPer_InformacionGeneral.setVersion(strVersion);

                                        txtNombreProveedor.setText(strNombreProveedor);


                                        // Hides the toolbar title, so titles that displayView sets
                                        // afterwards are stored but not drawn.
                                        getSupportActionBar().setDisplayShowTitleEnabled(false);


                                        //clavePersona y nombrePersona son asignados como variables locales
                                        //puede cambiar el valor dependindo del recargar el metodo, el valor se mantiene si se regresa al metodo
                                        preferenceData.setValuesString("USUARIO", jsonObject.getString("nombrePersona"));
                                        // Roles saved here drive later screens; for example,
                                        // VIGILANTE is read by the next screen's onCreate and by
                                        // onBackPressed.
                                        preferenceData.setValuesString("CLAVE_USUARIO", jsonObject.getString("clavePersona"));
                                        preferenceData.setValuesBoolean("ADMIN", jsonObject.getBoolean("admin"));
                                        preferenceData.setValuesBoolean("VIGILANTE", jsonObject.getBoolean("vigilante"));
                                        preferenceData.setValuesBoolean("_RECIBIR_ALERTAS", jsonObject.getBoolean("recibir"));


                                        preferenceData.setValuesString("_strRecibirReportesCiudadanos", strRecibirReportesCiudadanos);
                                        preferenceData.setValuesString("_strHabilitadoRecibeRepCiudGrupo", strHabilitadoRecibeRepCiudGrupo);
                                        preferenceData.setValuesString("_strTextoReporteCiudadanoNoDisp", strTextoReporteCiudadanoNoDisp);

                                        preferenceData.setValuesString("_DESCRIPCIONREPORTECIUDADANO", strTextoDescReporteCiudadano);


                                        // Only an exact trimmed 1 enables each AdMob flag;
                                        // anything else, including empty, stores false.
                                        if (strAdMobInterstinalHab.trim().equals("1")) {
                                            preferenceData.setValuesBoolean("_HABILITADOADMOBINTER", true);
                                        } else {
                                            preferenceData.setValuesBoolean("_HABILITADOADMOBINTER", false);
                                        }

                                        if (strAdMobBannerHab.trim().equals("1")) {
                                            preferenceData.setValuesBoolean("_HABILITADOADMOBBANNER", true);
                                        } else {
                                            preferenceData.setValuesBoolean("_HABILITADOADMOBBANNER", false);
                                        }

                                        if (jsonObject.getString("firebase").equals("1")) {
                                            preferenceData.setValuesBoolean("FBASE", true);
                                        } else {
                                            preferenceData.setValuesBoolean("FBASE", false);
                                        }


                                        // The text null makes the code label INVISIBLE here,
                                        // keeping its space, while the cached path hides it with
                                        // GONE.
                                        if (jsonObject.getString("codigo").equals("null")) {
                                            txtCodigoPromocional.setVisibility(View.INVISIBLE);
                                        } else {
                                            txtCodigoPromocional.setText("CODIGO: " + jsonObject.getString("codigo"));
                                        }
                                        // The raw codigo is stored, and the whole object is then
                                        // cached as JSON so the next call can show the header
                                        // before the server replies.
                                        objPer_InformacionGeneral.setCodigo(jsonObject.getString("codigo"));


                                        //informacion de usuario guardada desde JSON
                                        preferenceData.setValuesString("_PER_INFORMACIONGENERAL", objGson.toJson(objPer_InformacionGeneral));

                                        //creacion de estado de variable
                                        String strSoyVigilante = preferenceData.getValueString("_SOYVIGILANTE");
                                        if (strSoyVigilante == null) strSoyVigilante = "";
                                        // For users marked SI, location updates restart at every
                                        // 5000 ms or 1 m, and the person's name and key are saved
                                        // for locationListener. If neither fine nor coarse
                                        // location is granted, the return leaves the whole
                                        // handler, so the provider page below is not loaded.
                                        if (strSoyVigilante.trim().equals("SI")) {
                                            try {
                                                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                                        != PackageManager.PERMISSION_GRANTED
                                                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                                        != PackageManager.PERMISSION_GRANTED) {
                                                    return;
                                                }else {

                                                    // Location callbacks arrive on the main thread after
                                                    // this handler returns, so nombrePersona and
                                                    // clavePersona are set before this registration's
                                                    // first fix is delivered.
                                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, locationListener);

                                                    nombrePersona = jsonObject.getString("nombrePersona");
                                                    clavePersona = jsonObject.getString("clavePersona");

                                                    preferenceData.setValuesString("nombrePersona", nombrePersona);
                                                    preferenceData.setValuesString("clavePersona", clavePersona);
                                                }

                                            } catch (Exception ex) {
                                            }
                                        }

                                        // The provider page loads with JavaScript enabled whenever
                                        // StringUtils.ValidaCampoVacioPersistencia accepts the
                                        // URL.
                                        if(StringUtils.ValidaCampoVacioPersistencia(strLinkProveedorPagina)) {
                                            wvieLinkProveedor.getSettings().setJavaScriptEnabled(true);
                                            wvieLinkProveedor.loadUrl(strLinkProveedorPagina);
                                        }



                            } else {
                                Toast.makeText(ctx, jsonObject.getString("mensaje"), Toast.LENGTH_SHORT).show();
                            }

                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only host-resolution failures are reported to the user; other errors leave
                    // the cached header in place without a message.
                    if(error.toString().contains("Unable to resolve host")) {
                        generales.MostrarToastLargo("No fue posible conectar al servidor, verifica tu conexión a Internet");


                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {


                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "OBTENERINFORMACIONGENERAL");
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return params;
                }
            };
            strRObtenerInformacionGeneral.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            rqt.add(strRObtenerInformacionGeneral);
        } catch (Exception ex) { }


    }

    //cerra sesion del dispositivo para poder ingresar con nueva cuenta
    public void cerrarSesion(){
        //quitamos el perfil actual
        try {
            // Removes the account stored under this device's Android ID and empties _MODULO in
            // PREFIJOS. A failure shows a toast, but the cleanup below still runs.
            AccountUtils.removeUserAccount(ctx, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
            //agregamos un prefijo para evitar de que salga el perfil del mismo
            SharedPreferences sharedpreferences = getSharedPreferences("PREFIJOS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("_MODULO", "");
            editor.apply();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        //limpiamos de manera global cualquier cosa
        try {

            //dejamos vacia estas variables

            preferenceData.setValuesString("_PER_VALIDAPAGOUSUARIO","");
            // Clearing the cached JSON makes the next launch start without stale header or payment
            // state, and PER_VIGILANTEBITACORA_ID of 0 turns off EnviarReporteUbicacionVigilante.
            preferenceData.setValuesString("_PER_INFORMACIONGENERAL","");
            preferenceData.setValuesString("_PER_BOTONESALERTAACTIVOS","");
            preferenceData.setValuesString("_PER_CONFIGURACIONCHAT","");
            preferenceData.setValuesString("PER_VIGILANTEBITACORA_ID","0");
            preferenceData.setValuesString("_SOYVIGILANTE","");

            preferenceData.setValuesString("_CLAVEVIGILANTE", "");

        }catch (Exception ex){}

        // The process ends here, so callers such as ObtenerInformacionGeneral never continue past
        // this call.
        finish();
        System.runFinalization();
        System.exit(0);
    }






    /**
     * Posts a position to the logbook identified by PER_VIGILANTEBITACORA_ID, and does nothing
     * when that id is empty or 0. Date and time use the device's default locale.
     */
    private void EnviarReporteUbicacionVigilante(String LATITUD, String LONGITUD) {

        try {
            if (StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("PER_VIGILANTEBITACORA_ID"))) {
                if(!preferenceData.getValueString("PER_VIGILANTEBITACORA_ID").trim().equals("0")){
                    SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    //formateamos la fecha
                    Date date = new Date();
                    String fDate = sdfFecha.format(date);
                    String hDate = sdfHora.format(date);

                    Map<String, String> mapParametros = new HashMap<>();
                    mapParametros.put("_TIPO", "INSERTADETBITACORAVIGILANTE");
                    mapParametros.put("PER_VIGILANTEBITACORA_ID", preferenceData.getValueString("PER_VIGILANTEBITACORA_ID"));
                    mapParametros.put("LATITUD", LATITUD);
                    mapParametros.put("LONGITUD", LONGITUD);
                    mapParametros.put("_FECHA", fDate);
                    mapParametros.put("_HORA", hDate);

                    // A new PHPVolley on the application context replaces the shared field, so
                    // later AddStrq calls in this activity go through this instance.
                    phpVolley = new PHPVolley(ctx);
                    phpVolley.EjecutaMetodoServicio(1, mapParametros);



                    }

            }
        }catch (Exception ex){
        }
    }







//region  Trakers off localizacion GPS
private void startLocation(){
    try {

        // Returns without requesting when neither fine nor coarse location is granted. With either
        // one granted, it asks the GPS provider for fixes every 5000 ms or 5 m.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }else {

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    5000*1,
                    5,
                    locationListener);

        }
    }catch (Exception ex){
    }
}

private void stopLocation(){
    try{
        // Called from onDestroy. If setUpNav never ran, the null manager throws inside the try and
        // nothing happens.
        locationManager.removeUpdates(locationListener);
    }catch(Exception ex){}
}

LatLng latLng;
Location location;
LocationManager locationManager;
LocationHelper gps;



/**
 * Each fix is merged into the Firebase node with updateChildren, which changes only the listed
 * keys. numero gets a new random double on every fix, so the written data differs even when the
 * coordinates repeat. An exception in this block returns before the server report below.
 */
LocationListener locationListener = new LocationListener() {
    public void onLocationChanged(Location location) {
        try {
            Random random = new Random();
            Map<String, Object> map = new HashMap<>();
            map.put("clave_vigilante", clavePersona);
            map.put("nombre_vigilante", nombrePersona);
            map.put("latitud", location.getLatitude());
            map.put("longitud", location.getLongitude());
            map.put("numero", random.nextDouble());

            String strFecha = "";
            String strHora = "";
            try {
                SimpleDateFormat sdfFecha = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                strFecha = sdfFecha.format(date);
                strHora = sdfHora.format(date);
            } catch (Exception ex) {
            }

            map.put("fecha", strFecha);
            map.put("hora", strHora);


            if (StringUtils.ValidaCampoVacioPersistencia(clavePersona)) {
                myRef.child("N_" + preferenceData.getValueString("_GRUPO_CHAT")).child(clavePersona).updateChildren(map);
            }
        }catch (Exception ex){return;}

        try {
            // Enviamos la geolocalizacion al servidor en php cada 10 actualizaciones
            int intCount = 0;
            // The counter in _CONTADOR_MOVALERTAUBICACION is stored in preferences, so it carries
            // over between screens. When it reads 0, the position is sent and the counter restarts
            // at 10, then drops by one per fix. As a result fixes 1, 11, 21 and so on are sent,
            // with nine skipped between them.
            try {
                intCount = preferenceData.getValueInteger("_CONTADOR_MOVALERTAUBICACION");
            }catch (Exception ex){}
            if(intCount == 0){
                intCount = 10;
                EnviarReporteUbicacionVigilante(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
            }

            intCount = intCount - 1;
            preferenceData.setValuesInte("_CONTADOR_MOVALERTAUBICACION", intCount);
        }catch (Exception ex){}
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) { }

    @Override
    public void onProviderEnabled(String s) { }

    @Override
    public void onProviderDisabled(String s) { Toast.makeText(getApplicationContext(), "Activa tu GPS", Toast.LENGTH_LONG).show(); }
};



    @Override
    protected void onDestroy() {
        // Unregisters locationListener, an inner object holding this activity, so fixes stop
        // reaching a destroyed screen.
        super.onDestroy();
        stopLocation();

    }


    /*
        metodo para obtener la imagen de publicidad y si debe aparecer o no en la parte
        inferior de la aplicaciones
     */
    public String strUrlLinkImagenInferior = "";
    /**
     * Provider country, name and phone set by obtenerImgPubli. The bottom image's click handlers
     * pass them to WebViewPago for INTERNAURL links.
     */
    private String strNombre = "" ;
    private String strTelefono = "";
    private String strPais = "";
    /**
     * Shared request helper, created in onCreate and replaced by EnviarReporteUbicacionVigilante.
     */
    PHPVolley phpVolley;
    /**
     * Fetches promo settings with CARGAIMAGENLOADINGPROVEEDORNEW. The click URL is cleared first,
     * so taps before the reply fall back to asking the server. For each record in datos, later
     * records overwrite earlier ones: the side and bottom images load through Glide, and a bottom
     * image that is empty or NULL hides the strip.
     */
    public void obtenerImgPubli(){


        //limpiar la varible de recurso
        strUrlLinkImagenInferior = "";

        try {



            StringRequest strvecinoB = new StringRequest(Request.Method.POST, generales.getURL() + "includes/operaciones2/vecinoBU.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String strRespuesta) {
                    try {

                        JSONObject jsonObject = new JSONObject(strRespuesta);

                        // The full reply is logged at error level under the tag JSON.
                        Log.e("JSON",strRespuesta);



                            boolean estatus = jsonObject.getBoolean("estatus");
                            if (estatus) {


                                JSONArray jsonArray = jsonObject.getJSONArray("datos");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    //recorremos todo el array para pasar a un objeto JSON
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObjectData = jsonObject.getJSONArray("datos").getJSONObject(i);
                                        //obtenemos los datos de cada objeto para obtener los datos

                                        if (jsonObjectData.getString("campania_inf_url_clic") != null){
                                            // A click URL that is empty or NULL keeps the previous
                                            // value, which was cleared at the start of this
                                            // method.
                                            if(!jsonObjectData.getString("campania_inf_url_clic").trim().toUpperCase().equals("") && !jsonObjectData.getString("campania_inf_url_clic").trim().toUpperCase().equals("NULL")){
                                                strUrlLinkImagenInferior = jsonObjectData.getString("campania_inf_url_clic");
                                            }
                                        }
                                        //mas datos
                                        strPais = jsonObject.getString("Pais");

                                        //obtenemos mas datos como nombre de la persona y telefono
                                        //obtenemos todos los datos
                                         JSONObject jsonObjectDataPersona = jsonObject.getJSONArray("DatosPersona").getJSONObject(0);
                                         // Country and person data come from the top-level object,
                                         // not from the record, so every loop pass reads the same
                                         // values. A missing DatosPersona aborts the loop through
                                         // the outer catch.
                                         strNombre = jsonObjectDataPersona.getString("nombre");
                                         strTelefono = jsonObjectDataPersona.getString("telefono");

                                        //extraigo la referencia de la imagen del menu lateral en una nueva variable
                                        String strUrLImagenMenu = jsonObjectData.getString("url_imagenmenulateral_app");

                                        if ( (StringUtils.ValidaCampoVacioPersistencia(strUrLImagenMenu)) ){
                                            if ( (!strUrLImagenMenu.trim().toUpperCase().equals("NULL")) && (!strUrLImagenMenu.trim().toUpperCase().equals("")) ) {
                                                Glide.with(BaseActivity.this).load(strUrLImagenMenu).into(btnNavPubli);
                                            }
                                        }



                                        //extraigo la referencia de la imagen inferior en una nueva variable
                                        String strUrlImagenInferior = jsonObjectData.getString("url_imageninferior_app");

                                        if ( (StringUtils.ValidaCampoVacioPersistencia(strUrlImagenInferior)) ){
                                            if ( (!strUrlImagenInferior.trim().toUpperCase().equals("NULL")) && (!strUrlImagenInferior.trim().toUpperCase().equals("")) ) {
                                                // With a bottom image present, the strip keeps its
                                                // current visibility and only the picture is set.
                                                Glide.with(BaseActivity.this).load(strUrlImagenInferior).into(adView);
                                            }else{
                                                //ocultar las imagenes de este control o tambien el set de interaccion
                                                bolBanderaPublicidadInferiorLimpia = true;
                                                linPublicInferior.setVisibility(View.GONE);
                                                lblCerrarPublicidad.setVisibility(View.GONE);
                                                adView.setVisibility(View.GONE);
                                                try {

                                                    // objParams keeps its top margin and loses the
                                                    // others, and the pager's margins go to 0, undoing
                                                    // the bottom margin that ObtenerInformacionPago may
                                                    // have added.
                                                    objParams.setMargins(0, objParams.topMargin , 0, 0);


                                                    objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                                    objParamPaginador.setMargins(0, 0, 0, 0);
                                                    viewPager.setLayoutParams(objParamPaginador);

                                                }catch (Exception ex){

                                                }



                                            }
                                        } else{
                                            //ocultar las imagenes de este control o tambien el set de interaccion
                                            bolBanderaPublicidadInferiorLimpia = true;
                                            linPublicInferior.setVisibility(View.GONE);
                                            lblCerrarPublicidad.setVisibility(View.GONE);
                                            adView.setVisibility(View.GONE);
                                            try {

                                                objParams.setMargins(0, objParams.topMargin , 0, 0);


                                                objParamPaginador = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                                objParamPaginador.setMargins(0, 0, 0, 0);
                                                viewPager.setLayoutParams(objParamPaginador);

                                            }catch (Exception ex){

                                            }


                                        }


                                    }

                                } // if(jsonArray != null && jsonArray.length() > 0) {

                            } // if (estatus) {






                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("_TIPO", "CARGAIMAGENLOADINGPROVEEDORNEW");
                    try {
                        params.put("_ID_ANDROID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Favor de volver a intentarlo." + "\nERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return params;
                }
            };
            //Agrego la petición a la cola
            strvecinoB.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            // This request goes straight through rqt rather than phpVolley.
            rqt.add(strvecinoB);
        } catch (Exception ex) {}
    }






    /**
     * Returns a new ARGB_8888 bitmap of the same size with corners rounded at a 12-pixel radius;
     * the input bitmap is not modified.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        // The canvas starts fully transparent. The rounded rectangle acts as a mask, and SRC_IN
        // then draws the source only where the mask has alpha, leaving the corners transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    //metodo que obtiene de nuevo hacia lel servidor la direccion link de comunicacion
    public void traerLinkPagoLicenciaNew(int intTipoURL,final Map<String, String> mapParametros,String strMensajeProgreso){
        // Posts mapParametros and opens the returned link through licenciaNew. The URL comes from
        // url_direccionado, or else from links. Pais and DatosPersona[0] are then required; if
        // either is missing, the exception is swallowed and nothing opens.
        try {


            StringRequest strvecinoB = new StringRequest(Request.Method.POST, generales.getUrlTipo(intTipoURL), new Response.Listener<String>() {
                @Override
                public void onResponse(String strRespuesta) {
                    try {
                        String strUrl = "";


                            JSONObject jsonObject = null;


                            jsonObject = new JSONObject(strRespuesta);
                            boolean blnEstatus = jsonObject.getBoolean("estatus");
                            if (blnEstatus) {
                                //preguntamos si se encuentra campo de url
                                try {
                                    strUrl = jsonObject.getString("url_direccionado");
                                } catch (Exception ex) {
                                    try {
                                        strUrl = jsonObject.getString("links");
                                    } catch (Exception ex2) {

                                    }
                                }

                                //informacion del proveedor
                                String strPais = jsonObject.getString("Pais");

                                //obtenemos todos los datos
                                JSONObject jsonObjectData = jsonObject.getJSONArray("DatosPersona").getJSONObject(0);
                                String strNombre = jsonObjectData.getString("nombre");
                                String strTelefono = jsonObjectData.getString("telefono");

                                licenciaNew(strNombre, strTelefono, strPais, strUrl);

                                //end informacion de pago del proveedor

                            } else {
                                // A false estatus shows the server's mensaje.
                                generales.MostrarToast(jsonObject.getString("mensaje"));
                            }

                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error hides any progress dialog and asks the user to check the
                    // connection.
                    generales.hidepDialog();
                    generales.MostrarToast("Verifica tu conexión a Internet");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return mapParametros;
                }
            };
            //Agrego la petición a la cola
            strvecinoB.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            phpVolley.AddStrq(strvecinoB);
        }catch (Exception ex){}
    }




    /**
     * A null URL, or one that StringUtils.ValidaCampoVacioPersistencia rejects, shows a toast. A
     * URL containing INTERNAURL opens in WebViewPago with the provider details, and any other URL
     * goes to licencia.
     */
    public  void licenciaNew(String nombre,String telefono,String pais,String url) {

        if (url != null) {
            if (StringUtils.ValidaCampoVacioPersistencia(url)) {
                try {
                    //preguntamos si es una direccion interna 
                    if(url.contains("INTERNAURL")) {
                        Intent intent = new Intent(this, WebViewPago.class);
                        intent.putExtra("Nombre", nombre);
                        intent.putExtra("Telefono", telefono);
                        intent.putExtra("Pais", pais);
                        intent.putExtra("URL", url);
                        this.startActivity(intent);
                    }else{
                        licencia(url);
                    }


                } catch (Exception ex) {
                    generales.MostrarToast("No se cargo la dirección Web. Contingencia: " + ex.getMessage());
                }
            } else {
                generales.MostrarToast("No se cargo la dirección Web");
            }
        } else {
            generales.MostrarToast("No se cargo la dirección Web");
        }
    }


    //metodo que obtiene de nuevo hacia lel servidor la direccion link de comunicacion
    public void traerLinkPagoLicencia(int intTipoURL,final Map<String, String> mapParametros,String strMensajeProgreso){
        // Same as traerLinkPagoLicenciaNew but without provider data: the URL goes straight to
        // licencia, so INTERNAURL links are opened as ordinary URIs.
        try {


            StringRequest strvecinoB = new StringRequest(Request.Method.POST, generales.getUrlTipo(intTipoURL), new Response.Listener<String>() {
                @Override
                public void onResponse(String strRespuesta) {
                    try {
                        String strUrl = "";


                            JSONObject jsonObject = null;


                            jsonObject = new JSONObject(strRespuesta);
                            boolean blnEstatus = jsonObject.getBoolean("estatus");
                            if (blnEstatus) {
                                //preguntamos si se encuentra campo de url
                                try {
                                    strUrl = jsonObject.getString("url_direccionado");
                                } catch (Exception ex) {
                                    try {
                                        strUrl = jsonObject.getString("links");
                                    } catch (Exception ex2) {

                                    }
                                }
                                licencia(strUrl);

                            } else {
                                generales.MostrarToast(jsonObject.getString("mensaje"));
                            }

                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    generales.hidepDialog();
                    generales.MostrarToast("Verifica tu conexión a Internet");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return mapParametros;
                }
            };
            //Agrego la petición a la cola
            strvecinoB.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            phpVolley.AddStrq(strvecinoB);
        }catch (Exception ex){}
    }



    /**
     * Hands the URL to any app that handles ACTION_VIEW. If no app handles it, or the URL is null,
     * the call throws and the exception message is shown.
     */
    public  void licencia(String url) {

            try {
                Uri uri = Uri.parse(url);
                Intent likr = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(likr);
            } catch (Exception ex) {

                generales.MostrarToast("No se cargo el link. Contingencia: " +ex.getMessage());
            }
    }



    @Override
    public void onBackPressed() {
        // Back works in three steps: close an open drawer; otherwise return to the main menu when
        // not already there; otherwise leave. Users with VIGILANTE true only finish the activity,
        // leaving the process running, while others also end it with System.exit(0).
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        } else if (!viewIsAtHome) {
            //regresamos al menu principal
            displayView(R.id.navMenu);
            return;
        }

        if(preferenceData.getValueBoolean("VIGILANTE")) {
            finish();
            System.runFinalization();
        }else{
            finish();
            System.runFinalization();
            System.exit(0);
        }


    }





}
