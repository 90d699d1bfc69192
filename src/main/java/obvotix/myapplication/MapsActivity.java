/*
 * Shows a Google map with the device's position and, when opened for an alert, that alert's
 * position or its movement trail. onCreate reads the TipoAlerta extra, sets the title and the
 * alert button, and for code 4 starts a trail request. onMapReady keeps the map and connects a
 * location client. onConnected then places the current-position marker, sends the alert-position
 * request and starts fused location updates, which onLocationChanged turns into a moving marker.
 * For tracking alerts, a successful trail reply attaches a Firebase listener that onDestroy
 * detaches, and onPause and onResume stop and restart location updates.
 */
package obvotix.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PHPVolley;

public class MapsActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    Context cx;
    Generales generales;
    /**
     * Last known device position. It is null until onConnected finds a last location or
     * onLocationChanged runs, and the "my location" button checks for that null.
     */
    LatLng latLng;
    GoogleMap mGoogleMap;
    SupportMapFragment mFragment;
    /**
     * Marker for the device's position; onLocationChanged removes it before adding its
     * replacement, so at most one is kept through this field.
     */
    Marker mCurrLocation;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Button btnMiubicacion, btnAlertaUbicacion;
    /**
     * Alert position, set from the server reply in ObtenerUbicacionAlerta and overwritten by each
     * Firebase update for tracking alerts; the alert button only moves the camera when it is
     * non-null.
     */
    LatLng AlertaUbicacion;
    /**
     * Alert code from the launching intent; 0 when the extra is absent.
     */
    Integer tipoAlerta=0;
    /**
     * True for the alert codes handled in onCreate's switch; decides the alert button's
     * visibility, whether onConnected clears the map and whether it asks for the alert position.
     */
    Boolean MostrarAlertaUbicaicion = false;
    /**
     * Alert icon scaled to 100x100 in onCreate, used for the live tracking marker; it stays null
     * if the drawable cannot be loaded as a BitmapDrawable.
     */
    Bitmap smallMarker;
    FirebaseDatabase database;
    /**
     * Alert key stored by ObtnerRastreoAlertaUbicacion and used to build the Firebase path once
     * the trail reply arrives.
     */
    String cvl_alerta;
    DatabaseReference myRefGpsAlertas;
    /**
     * Non-null only after the Firebase listener has been attached, which is what onDestroy checks
     * before removing it.
     */
    ValueEventListener listenerGpsAlertas;
    /**
     * The single live tracking marker, replaced on every Firebase change.
     */
    Marker mAlertaRastreo;
    /**
     * Title for the live marker; ends up as the full_date of the last trail point, or stays empty
     * when the trail array is empty.
     */
    String titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        try {
            // Locks the screen to portrait; any failure is ignored and the activity goes on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        setupActionBar();
        cx = this;
        generales = new Generales(MapsActivity.this);
        AlertaUbicacion = null;
        try {
            mFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady, so mGoogleMap stays null until then and
            // the button handlers below rely on their try blocks if pressed earlier.
            mFragment.getMapAsync(this);
            tipoAlerta = getIntent().getIntExtra("TipoAlerta",0);
        } catch (Exception e) {

        }
        titulo="";
        cvl_alerta="";
        try {
            // Scales the alert icon once to 100x100 for the live tracking marker; the one-shot
            // alert marker makes its own 100x110 copy.
            int width = 100;
            int height = 100;
            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.alertausuario_icon);
            Bitmap b = bitmapdraw.getBitmap();
            smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        } catch (Exception e) {

        }
        btnMiubicacion = findViewById(R.id.btnMiUbicacion);
        btnMiubicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Centers only when both fine and coarse permission are granted; otherwise
                    // mensaje() offers the app settings screen.
                    if (ActivityCompat.checkSelfPermission(MapsActivity.this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if(latLng != null) {
                            // Animates, then moves at once, then animates a zoom to level 15, so
                            // the camera ends on the position at zoom 15.
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
                        }else{
                            generales.MostrarToast("Ubicación no disponible");
                        }

                    } else {
                        mensaje();
                    }
                }catch (Exception c){

                }
            }
        });
        btnAlertaUbicacion = findViewById(R.id.btnUbicacionAlerta);

        btnAlertaUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Alert position is only known after the server reply or a Firebase update;
                    // before that a toast is shown instead.
                    if(AlertaUbicacion != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(AlertaUbicacion));
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(AlertaUbicacion));
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
                    }else{
                        Toast.makeText(MapsActivity.this.getApplicationContext(), "Ubicación no disponible", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception c){

                }
            }
        });

        // Codes 1 to 6, 9 and 10 mark an alert map and show the alert button; any other value,
        // including the default 0 when no extra is passed, shows only the user's position.
        switch (tipoAlerta) {
            case 1:
                setTitle("Map | Panico");
                MostrarAlertaUbicaicion =true;
                break;
            case 2:
                setTitle("Map | Sospecha");
                MostrarAlertaUbicaicion =true;
                break;
            case 3:
                setTitle("Map | Emergencia Medica");
                MostrarAlertaUbicaicion =true;
                break;
            case 4:
                String claveAlerta = getIntent().getStringExtra("ClaveAlerta");
                setTitle("Map | GPS en Movimiento");
                MostrarAlertaUbicaicion =true;
                // For tracking alerts the trail request starts here, independently of the map
                // being ready; its markers are drawn once the map is there.
                ObtnerRastreoAlertaUbicacion(claveAlerta);
                break;
            case 5:
                setTitle("Map | Desastre Natural");
                MostrarAlertaUbicaicion =true;
                break;
            case 6:
                setTitle("Map | Asamblea");
                MostrarAlertaUbicaicion =true;
                break;
            case 9:
                setTitle("Map | Panico silencioso");
                MostrarAlertaUbicaicion =true;
                break;
            case 10:
                setTitle("Map | Alerta mujer");
                MostrarAlertaUbicaicion =true;
                break;
            default:
                ;
        }

        // INVISIBLE rather than GONE keeps the button's layout space on maps without an alert.
        if(MostrarAlertaUbicaicion) {
            btnAlertaUbicacion.setVisibility(View.VISIBLE);
        }else{
            btnAlertaUbicacion.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Dialog that explains the missing permissions; "Aceptar" opens this app's details page in
     * system settings and "Omitir" just closes the dialog.
     */
    public void mensaje() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Atención");
        alertDialogBuilder
                .setMessage("Para la correcta funcionalidad de la aplicación habilite los permisos necesarios, pulsa aceptar, luego da click en ''Permisos'' y actívalos")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The package: URI selects this app's own details page.
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName())
                            );
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception c) {
                            // If the settings screen cannot be started, the user gets the manual
                            // path instead.
                            generales.MostrarEnackToast("Ve a Ajustes->Aplicaciones->Alerta Vecino->Permisos");
                        }

                    }
                })
                .setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds, but does not send, a POST for the alert's initial position; the caller hands it to
     * PHPVolley. The reply must be JSON with estatus and mensaje, plus latitud and longitud when
     * estatus is true.
     */
    public StringRequest ObtenerUbicacionAlerta(final int tipo, final Map<String, String> parametros, final String MsnDialog) {
        // A local Generales built from cx is used for the dialog and toasts, separate from the
        // field of the same name.
        final Generales generales = new Generales(cx);
        try {
            generales.showpDialog(MsnDialog, false);
        }
        catch (Exception e) {

        }
        // Endpoint comes from getUrlTipo(tipo); both callers in this class pass 2.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(tipo), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.d("rta_servidor", jObj.getString("mensaje"));
                    generales.hidepDialog();
                    // Only a true estatus sets AlertaUbicacion; otherwise the server's message is
                    // shown and no marker is drawn.
                    if (jObj.getBoolean("estatus")) {
                        AlertaUbicacion = new LatLng(jObj.getDouble("latitud"), jObj.getDouble("longitud"));
                    } else {
                        generales.MostrarToast(jObj.getString("mensaje"));
                        return;
                    }
                } catch (Exception e) {
                    // Any JSON or key error hides the dialog and returns quietly, leaving
                    // AlertaUbicacion as it was.
                    generales.hidepDialog();
                    return;
                }
                try {
                    // Draws the alert marker with a 100x110 icon; this runs after onConnected, so
                    // mGoogleMap is already set, and an icon failure only loses the marker.
                    int width = 100;
                    int height = 110;
                    BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.alertausuario_icon);
                    Bitmap b = bitmapdraw.getBitmap();
                    Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                    MarkerOptions mp = new MarkerOptions();
                    mp.position(AlertaUbicacion);
                    mp.title("Alerta Ubicacion");
                    mp.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                    mGoogleMap.addMarker(mp);
                } catch (Exception r) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    generales.hidepDialog();
                    generales.MostrarToast("Se presentó un problema al obtener la ubicación de la alerta");
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return parametros;
            }
        };
        return stringRequest;
    }

    /**
     * Requests the alert's initial position. Sends _TIPO, the device's ANDROID_ID and the alert
     * key. If reading the ID fails, a toast is shown, but the request still goes out without
     * _ID_ANDROID.
     */
    public void ObtenerUbicacionAlerta(String claveAlerta) {
        PHPVolley phpVolley = new PHPVolley(this);
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("_TIPO", "OBTENERALERTAINICIAL");
        try {
            parametros.put("_ID_ANDROID", Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID));

        } catch (Exception e) {
            Toast.makeText(this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
        }
        parametros.put("_CLAVEALERTA", claveAlerta);
        phpVolley.AddStrq(this.ObtenerUbicacionAlerta(2, parametros, "Obteniendo Informacion"));
    }
    /**
     * Requests the stored trail of a moving-GPS alert with the same parameter layout as
     * ObtenerUbicacionAlerta and a different _TIPO. The parameter hides the field of the same
     * name, hence the explicit this.cvl_alerta.
     */
    public void ObtnerRastreoAlertaUbicacion(String cvl_alerta) {
        PHPVolley phpVolley = new PHPVolley(this);
        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("_TIPO", "OBTENERALERTAINICIALRASTREO");
        try {
            parametros.put("_ID_ANDROID", Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID));

        } catch (Exception e) {
            Toast.makeText(this, "Favor de volver a intentarlo.", Toast.LENGTH_LONG).show();
        }
        parametros.put("_CLAVEALERTA", cvl_alerta);
        // Saved before sending so the response handler can build the Firebase path from it.
        this.cvl_alerta = cvl_alerta;
        phpVolley.AddStrq(this.ObtnerRastreoAlertaUbicacionVolley(2, parametros, "Obteniendo Informacion"));
    }
    /**
     * Builds the POST for the trail. On success the reply carries an ubicacion array of objects
     * with latitud, longitud and full_date; each becomes a marker titled with its date.
     */
    public StringRequest ObtnerRastreoAlertaUbicacionVolley(final int tipo, final Map<String, String> parametros, final String MsnDialog){
        final Generales generales = new Generales(cx);
        try{
            generales.showpDialog(MsnDialog,false);
        }
        catch (Exception e){

        }
        // Same endpoint type as the initial-position request; the server tells them apart by
        // _TIPO.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(tipo), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.d("rta_servidor", jObj.getString("mensaje"));
                    generales.hidepDialog();
                    if (jObj.getBoolean("estatus")) {
                        JSONArray jsonarray = jObj.getJSONArray("ubicacion");
                        // Example: three points give three trail markers, and titulo ends as the
                        // third point's full_date.
                        for(int i = 0; i<jsonarray.length(); i++) {
                            JSONObject objUbicacion = jObj.getJSONArray("ubicacion").getJSONObject(i);
                            // Copied into final locals so each deferred map callback draws its own
                            // point.
                            final LatLng punto = new LatLng(objUbicacion.getDouble("latitud"), objUbicacion.getDouble("longitud"));
                            final String fecha = objUbicacion.getString("full_date");
                            // Drawn now if the map is ready, or as soon as it is.
                            mFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    MarkerOptions marker = new MarkerOptions();
                                    marker.position(punto);
                                    marker.title(fecha);
                                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_ubicacion_rastreo));
                                    googleMap.addMarker(marker);
                                }
                            });
                            // Only the last assignment survives the loop, and it becomes the live
                            // marker's title.
                            titulo=objUbicacion.getString("full_date");
                        }
                        // The live listener is attached only for tracking alerts (tipoAlerta 4)
                        // and only after the server confirms the initial trail, so a failed server
                        // reply means no live updates. onDestroy removes it.
                        if(tipoAlerta==4){
                            database = FirebaseDatabase.getInstance();
                            // Listens on gpsAlertas/<key>/<key>, with the alert key used at both
                            // levels.
                            myRefGpsAlertas = database.getReference("gpsAlertas").child(cvl_alerta).child(cvl_alerta);
                            listenerGpsAlertas = myRefGpsAlertas.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    try {
                                        if (dataSnapshot.exists()) {
                                            // Values are read as text and parsed; a missing child
                                            // or non-numeric text throws, and the catch drops that
                                            // update.
                                            double lat = Double.valueOf(dataSnapshot.child("latitud").getValue().toString());
                                            double lon = Double.valueOf(dataSnapshot.child("longitud").getValue().toString());
                                            // Overwriting AlertaUbicacion makes the alert button
                                            // follow the live position.
                                            AlertaUbicacion = new LatLng(lat,lon);
                                            final MarkerOptions mp = new MarkerOptions();
                                            mp.position(AlertaUbicacion);
                                            mp.title(titulo);
                                            mp.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                                            // Once the map is there, only the previous live marker
                                            // is replaced; the trail and the current-position
                                            // marker stay.
                                            mFragment.getMapAsync(new OnMapReadyCallback() {
                                                @Override
                                                public void onMapReady(GoogleMap googleMap) {
                                                    if (mAlertaRastreo != null) {
                                                        mAlertaRastreo.remove();
                                                    }
                                                    mAlertaRastreo = googleMap.addMarker(mp);
                                                }
                                            });
                                        }
                                    } catch (Exception c) {
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    } else {
                        // A false estatus shows the server's message, and no markers or listener
                        // are added.
                        generales.MostrarToast(jObj.getString("mensaje"));
                    }
                } catch (Exception e) {
                    // Parse errors hide the dialog and show the exception text; a failure there is
                    // ignored.
                    try{
                        generales.hidepDialog();
                        generales.MostrarToast(e.getMessage());
                    }catch (Exception r){

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    generales.hidepDialog();
                    // Network failures show Volley's error text.
                    generales.MostrarToast(error.toString());
                }catch (Exception e){

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return parametros;
            }
        };
        return stringRequest;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mGoogleMap = googleMap;
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Turns on the map's own my-location layer in addition to the marker this class draws.
            mGoogleMap.setMyLocationEnabled(true);
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            //stop location updates when Activity is no longer active
            if (mGoogleApiClient != null) {
                // Updates are stopped on pause and requested again in onResume.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (listenerGpsAlertas != null) {
            myRefGpsAlertas.removeEventListener(listenerGpsAlertas);
        }
        super.onDestroy();
    }

    /**
     * Client with the LocationServices API that reports to this activity's connection callbacks;
     * onMapReady calls connect() right after.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
        }
    }

    /**
     * Runs once the client connects. It places the current-position marker from the last known
     * location, asks for the alert position on alert maps, then requests periodic updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                // Plain maps are cleared first; alert maps keep markers already drawn by the trail
                // request.
                if(!MostrarAlertaUbicaicion)
                    mGoogleMap.clear();
                latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title("Current Position");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                mCurrLocation = mGoogleMap.addMarker(markerOptions);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
            }

            // Request for location updates
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Sent here, after onMapReady has set mGoogleMap, so the reply can draw on the map.
            // With no ClaveAlerta extra a null key is sent.
            if(MostrarAlertaUbicaicion) {
                ObtenerUbicacionAlerta(getIntent().getStringExtra("ClaveAlerta"));
            }
            // Also makes onResume's later re-requests possible, since the client is now connected.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (mCurrLocation != null) {
                mCurrLocation.remove();
            }
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("Ubicacion Actual");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            mCurrLocation = mGoogleMap.addMarker(markerOptions);
        }catch (Exception c){

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // Shows the up arrow on the action bar; a missing action bar throws here, because this
        // call is not inside a try block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Dialog asking to enable location services. Configuracion opens the system location settings
     * and Cancelar closes it.
     */
    public void showSettingsAlert(){
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(cx);
        alertDialog.setTitle("GPS configuracion");
        alertDialog
                .setMessage("Para anadir la ubicacion a tu alerta, activa el servicio de localizacion en ajustes.");
        alertDialog.setPositiveButton("Configuracion",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                cx.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
}
