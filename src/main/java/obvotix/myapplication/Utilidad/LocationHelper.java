/*
 * Takes a one-time snapshot of the device position when constructed and exposes it through
 * getters. Nothing updates the snapshot afterwards, so a new reading needs a new instance. The
 * constructor prefers the GPS provider and falls back to the network provider. showSettingsAlert
 * leads the user to the location settings.
 */
package obvotix.myapplication.Utilidad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Última ubicación conocida del dispositivo (proveedor GPS o de red). Sin permiso de ubicación o
 * sin lectura previa, latitud y longitud son 0.
 */
public class LocationHelper
{
    private Context context;
    private boolean canGetLocation = false;
    private Location location;

    public LocationHelper(Context context)
    {
        this.context = context;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is switched on, even if permission is missing, so it can be
        // true while the coordinates stay 0.
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        // Either permission is enough. Checking first avoids the SecurityException that
        // getLastKnownLocation raises without one.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if (isGPSEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network provider is asked only when GPS is off or gave no reading. Both may
            // still return null, which leaves location null.
            if (location == null && isNetworkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public boolean canGetLocation()
    {
        return canGetLocation;
    }

    public double getLatitude()
    {
        // 0 stands both for no reading and for a true zero latitude.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude()
    {
        return location != null ? location.getLongitude() : 0;
    }

    // Ofrece abrir los ajustes de ubicación; con el contexto de la aplicación no hay diálogo y
    // los ajustes se abren directamente.
    public void showSettingsAlert()
    {
        if (!(context instanceof Activity))
        {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Ubicación");
        alertDialog.setMessage("La ubicación no está activada. ¿Deseas ir a los ajustes?");
        alertDialog.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An Activity context can start the settings screen without the new-task flag that
                // the non-Activity branch adds.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
