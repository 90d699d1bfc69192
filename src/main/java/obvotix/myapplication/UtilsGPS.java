/*
 * Stores whether location updates are requested as a boolean preference. Also formats the
 * coordinates and the timestamp shown in the location notification.
 */
package obvotix.myapplication;

import android.content.Context;
import android.location.Location;

import java.text.DateFormat;
import java.util.Date;

import obvotix.myapplication.Utilidad.PreferenceData;

/**
 * Apoyo de LocationUpdatesService: si hay actualizaciones de ubicación solicitadas (preferencia
 * "_SOLICITANDOUBICACION") y los textos de su notificación.
 */
public class UtilsGPS
{
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "_SOLICITANDOUBICACION";

    public static boolean requestingLocationUpdates(Context context)
    {
        // A missing preference reads as false, so updates count as not requested until this is
        // set.
        return new PreferenceData(context).getValueBoolean(KEY_REQUESTING_LOCATION_UPDATES);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates)
    {
        // Written with commit, so the value is on disk when this returns.
        new PreferenceData(context).setValuesBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates);
    }

    public static String getLocationText(Location location)
    {
        // Latitude comes first: a reading at 10.5, -20.25 gives "(10.5, -20.25)".
        return location == null ? "Unknown location" :
                "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    public static String getLocationTitle(Context context)
    {
        // Uses the current time in the device's default date-time format.
        return "Ubicación actualizada: " + DateFormat.getDateTimeInstance().format(new Date());
    }
}
