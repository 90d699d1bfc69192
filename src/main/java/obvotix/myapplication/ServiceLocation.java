/*
 * Runs in the background, listening for GPS fixes and writing each one to Firebase Realtime
 * Database under Vigilantes/N_<_GRUPO_CHAT>/<clavePersona>. onCreate sets up preferences, the
 * location manager and the database reference. onStartCommand registers the listener and asks the
 * system to restart the service if it is killed, and onDestroy unregisters it. A fix is written
 * only when a clavePersona is stored in preferences, together with the name, coordinates, a random
 * number and the device's date and time.
 */
package obvotix.myapplication;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

public class ServiceLocation extends Service{
    FirebaseDatabase database;
    DatabaseReference myRef;
    PreferenceData preferenceData;
    LocationManager locationManager;
    Location location;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            preferenceData = new PreferenceData(this.getApplicationContext());
            locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
            database = FirebaseDatabase.getInstance();
            myRef = database.getReference("Vigilantes");
        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(), "Favor de volver a intentarlo." + "\n" + "ERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }

            try {
                // Minimum interval of 5 ms and minimum distance of 10 m between updates. Without
                // location permission this call throws a SecurityException, which the catch shows
                // as a toast.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 10, locationListener);
            } catch (Exception ex) {
                Toast.makeText(this.getApplicationContext(), "Favor de volver a intentarlo." + "\n" + "ERROR: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

        }

        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then registers the listener again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the listener so no fixes arrive after the service is gone.
            locationManager.removeUpdates(locationListener);
            Intent intent = new Intent(this, ServiceLocation.class);
            stopService(intent);
        } catch (Exception ex) {

        }
    }

    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            String _fecha = "";
            String _hora = "";
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion
            try {
                // With no stored clavePersona, the fix is dropped and nothing is written.
                if (StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("clavePersona"))) {
                    Random random = new Random();

                    Map<String, Object> childUpdates = new HashMap<String, Object>();
                    childUpdates.put("clave_vigilante", preferenceData.getValueString("clavePersona"));
                    childUpdates.put("nombre_vigilante", preferenceData.getValueString("nombrePersona"));
                    childUpdates.put("latitud", location.getLatitude());
                    childUpdates.put("longitud", location.getLongitude());
                    // Gives each write a fresh value in [0, 1) alongside the coordinates.
                    childUpdates.put("numero", random.nextDouble());

                    // Fecha y hora del dispositivo.
                    try {
                        // Device-local date as yyyy/MM/dd and 24-hour time as HH:mm:ss; if
                        // formatting throws, both are sent as empty strings.
                        SimpleDateFormat formateadorFecha = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        SimpleDateFormat formateadorHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        Date currentDate = new Date();

                        _fecha = formateadorFecha.format(currentDate);
                        _hora = formateadorHora.format(currentDate);
                    } catch (Exception ex) {}

                    childUpdates.put("fecha", _fecha);
                    childUpdates.put("hora", _hora);

                    try {
                        if (StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("clavePersona"))) {
                            // updateChildren merges these keys into the person's node under the
                            // group node, leaving any other children there untouched.
                            myRef.child("N_" + preferenceData.getValueString("_GRUPO_CHAT")).child(preferenceData.getValueString("clavePersona")).updateChildren(childUpdates);
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) { }
        }

        // Shows a toast asking the user to turn GPS back on whenever the GPS provider is disabled.
        public void onProviderDisabled(String provider){
            try {
                Toast.makeText(ServiceLocation.this.getApplicationContext(), "Activa tu GPS", Toast.LENGTH_LONG).show();
            } catch (Exception ex) { }
        }

        public void onProviderEnabled(String provider){
        }

        public void onStatusChanged(String provider, int status, Bundle extras){
        }
    };
}
