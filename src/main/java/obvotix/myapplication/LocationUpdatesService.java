/*
 * Runs a location-tracking service that receives fused-provider fixes, rebroadcasts each fix
 * inside the app, and, depending on stored preferences, writes it to Firebase Realtime Database
 * and sends a periodic report to a server. Clients bind through LocalBinder and call
 * requestLocationUpdates or removeLocationUpdates. When the last client unbinds while updates are
 * active, the service moves to the foreground with an ongoing notification, and binding again
 * removes it. onCreate must run first, since it builds the callback, request, handler thread and
 * notification channel that the other methods use. mLocation is shared state, set by the
 * last-location lookup and by each fix and read when the notification text is built.
 */
package obvotix.myapplication;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import obvotix.myapplication.Pager.PagerInicio;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

public class LocationUpdatesService extends Service {

    private static final String PACKAGE_NAME = "obvotix.myapplication";
    private static final String TAG =LocationUpdatesService.class.getSimpleName();
    private static final String CHANNEL_ID = "channel_01";
    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    /**
     * Requests a fix every five seconds; the fastest interval below works out to 2500 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * The same id is used by startForeground and notify, so each refresh replaces the one ongoing
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 12345678;
    private final IBinder mBinder = new LocalBinder();
    private Handler mServiceHandler;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private Location mLocation;
    private NotificationManager mNotificationManager;
    /**
     * Set by onConfigurationChanged and cleared on bind or rebind; onUnbind reads it so that an
     * unbind during a configuration change does not push the service into the foreground.
     */
    private boolean mChangingConfiguration = false;
    private FirebaseDatabase database;
    private DatabaseReference myRefGpsAlertas;
    private DatabaseReference myRefVigilantes;
    private PreferenceData preferenceData;
    private PHPVolley phpVolley;

    /**
     * Becomes true after the first location result and is never reset here.
     */
    public boolean bolNotificacionActiva = false;

    @Override
    public void onCreate() {
        try {
            preferenceData = new PreferenceData(this.getApplicationContext());
            database = FirebaseDatabase.getInstance();
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Each fix flows through this callback: local broadcast and notification first, then
            // optional Firebase writes, then a counter that sends a server report on every tenth
            // vigilante fix.
            mLocationCallback = new LocationCallback()
            {
                @Override
                public void onLocationResult(LocationResult locationResult)
                {
                    super.onLocationResult(locationResult);
                    // Runs before the Firebase work, so the broadcast and notification still
                    // happen if a later step throws.
                    onNewLocation(locationResult.getLastLocation());
                    bolNotificacionActiva=true;
                    try
                    {

                        if(preferenceData.getValueBoolean("_ALERTAGPS"))
                        {
                            // The key is applied twice, once here and again in the next call, so
                            // the write lands at gpsAlertas/<clave>/<clave>.
                            myRefGpsAlertas = database.getReference("gpsAlertas").child(preferenceData.getValueString("_CLAVE"));
                            Map<String, Object> childUpdate = new HashMap<>();
                            childUpdate.put("latitud", locationResult.getLastLocation().getLatitude());
                            childUpdate.put("longitud", locationResult.getLastLocation().getLongitude());
                            // updateChildren replaces only latitud and longitud and leaves any
                            // other fields under that node as they are.
                            myRefGpsAlertas.child(preferenceData.getValueString("_CLAVE")).updateChildren(childUpdate);
                        }

                        // These returns leave the whole callback, so users who are not vigilantes
                        // never reach the counter or the server report below.
                        if(!StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_SOYVIGILANTE")))
                        {
                            return;
                        }

                        if (preferenceData.getValueString("_SOYVIGILANTE").trim().equals("SI") )
                        {
                            myRefVigilantes = database.getReference("Vigilantes");
                            Random random = new Random();
                            Map<String, Object> childUpdate = new HashMap<>();
                            childUpdate.put("clave_vigilante", preferenceData.getValueString("clavePersona"));
                            childUpdate.put("nombre_vigilante", preferenceData.getValueString("nombrePersona"));
                            childUpdate.put("latitud", locationResult.getLastLocation().getLatitude());
                            childUpdate.put("longitud", locationResult.getLastLocation().getLongitude());
                            // A new random value is stored with every fix, so each write changes
                            // this field even when the coordinates repeat.
                            childUpdate.put("numero", random.nextDouble());

                            // Both stay empty strings if formatting throws, and are written that
                            // way.
                            String FECHA = "", HORA = "";
                            try
                            {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                                SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                Date myDate = new Date();
                                FECHA = sdf.format(myDate);
                                HORA = hora.format(myDate);
                            }
                            catch (Exception e){}
                            childUpdate.put("fecha",FECHA);
                            childUpdate.put("hora",HORA);

                            if(StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("clavePersona")))
                            {
                                // Path is Vigilantes/N_<_GRUPO_CHAT>/<clavePersona>, written only
                                // when clavePersona passes the check above.
                                myRefVigilantes.child("N_" + preferenceData.getValueString("_GRUPO_CHAT")).child(preferenceData.getValueString("clavePersona")).updateChildren(childUpdate);
                            }

                        }
                        else
                        {
                            return;
                        }

                    }
                    catch (Exception e){return;}

                    // The counter is kept in preferences across fixes: 0 triggers a report and
                    // resets to 10, then it is decremented to 9 and stored. Later fixes store 8, 7
                    // … 0, and the eleventh fix sees 0 and reports again, so reports go out on
                    // fixes 1, 11, 21 and so on.
                    int contador = 0;

                    try
                    {
                        try
                        {
                            // If the read throws, the counter stays 0 and a report is sent on this
                            // fix.
                            contador = preferenceData.getValueInteger("_CONTADOR_MOVALERTAUBICACION");
                        }
                        catch (Exception e){}
                        if(contador == 0)
                        {
                            contador = 10;
                            EnviarReporteUbicacionVigilante(String.valueOf(locationResult.getLastLocation().getLatitude()),String.valueOf(locationResult.getLastLocation().getLongitude()));
                        }

                        contador--;
                        preferenceData.setValuesInte("_CONTADOR_MOVALERTAUBICACION",contador);

                    }
                    catch (Exception e){}
                }
            };

            // Builds the request before any client can call requestLocationUpdates, and starts an
            // asynchronous lookup that may fill mLocation before the first fix arrives.
            createLocationRequest();
            getLastLocation();

            // Dedicated thread whose looper backs mServiceHandler; onDestroy clears its pending
            // messages and quits it.
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mServiceHandler = new Handler(handlerThread.getLooper());
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // On Android O and later, a channel has to exist before a notification can be posted
            // to CHANNEL_ID, so it is created once here at high importance.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                CharSequence name = getString(R.string.app_name);
                NotificationChannel mChannel =  new NotificationChannel(CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(mChannel);

            }
        }
        catch (Exception e){}
    }

    /**
     * Sends one location row to the server through PHPVolley method 1. It requires a
     * PER_VIGILANTEBITACORA_ID that passes the check and is not "0"; otherwise it returns without
     * sending. The date and time come from the device clock in the default locale.
     */
    private void EnviarReporteUbicacionVigilante(String latitud,String longitud)
    {
        try
        {
            if(!StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("PER_VIGILANTEBITACORA_ID")))
            {
                return;
            }

            if(preferenceData.getValueString("PER_VIGILANTEBITACORA_ID").trim().equals("0"))
            {
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
            SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());

            Date myDate = new Date();
            String FECHA = sdf.format(myDate);
            String HORA = hora.format(myDate);

            Map<String, String> map = new HashMap<>();
            map.put("_TIPO", "INSERTADETBITACORAVIGILANTE");
            map.put("PER_VIGILANTEBITACORA_ID",preferenceData.getValueString("PER_VIGILANTEBITACORA_ID"));
            map.put("LATITUD",latitud);
            map.put("LONGITUD",longitud);
            map.put("_FECHA",FECHA);
            map.put("_HORA",HORA);

            phpVolley = new PHPVolley(getApplicationContext());
            phpVolley.EjecutaMetodoServicio(1,map);

        }
        catch (Exception e){}
    }

    /**
     * The cancel action in the notification starts the service with
     * EXTRA_STARTED_FROM_NOTIFICATION set to true, which stops updates and the service. Any other
     * start leaves it running. START_NOT_STICKY tells the system not to recreate the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                    false);

            if (startedFromNotification)
            {
                removeLocationUpdates();
                stopSelf();
            }

        }
        catch (Exception e){}

        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            super.onConfigurationChanged(newConfig);
            mChangingConfiguration = true;
        }
        catch (Exception e){}
    }

    /**
     * A bound client is present, so the foreground notification is removed; the service runs in
     * the foreground only while nothing is bound.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        try
        {
            stopForeground(true);
            mChangingConfiguration = false;
        }
        catch (Exception e){}

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        try
        {
            stopForeground(true);
            mChangingConfiguration = false;
        }
        catch (Exception e){}

        super.onRebind(intent);
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when a client binds again. The
     * service only goes to the foreground if updates are still being requested according to
     * UtilsGPS.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        try
        {
            if (!mChangingConfiguration && UtilsGPS.requestingLocationUpdates(this))
            {
                startForeground(NOTIFICATION_ID, getNotification());
            }
        }
        catch (Exception e){}

        return true;
    }

    /**
     * Clears queued work on the handler thread and quits its looper, which ends that thread.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler.getLooper().quit();
        }
        catch (Exception e){}

    }

    /**
     * startService makes the service a started service as well as a bound one, so it keeps running
     * after every client unbinds. The preference is set before the request and turned back off if
     * the request is refused for lack of location permission.
     */
    public void requestLocationUpdates()
    {
        try
        {
            UtilsGPS.setRequestingLocationUpdates(this, true);
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));

            try
            {
                // Looper.myLooper() delivers the callback on the calling thread's looper, not on
                // mServiceHandler's thread.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
            catch (SecurityException unlikely)
            {
                UtilsGPS.setRequestingLocationUpdates(this, false);
            }
        }
        catch (Exception e){}
    }

    /**
     * Stops the fix stream and the service together; if removal throws SecurityException, the
     * preference is restored to true so it still matches the active request.
     */
    public void removeLocationUpdates()
    {
        try
        {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            UtilsGPS.setRequestingLocationUpdates(this, false);
            stopSelf();
        }
        catch (SecurityException unlikely)
        {
            UtilsGPS.setRequestingLocationUpdates(this, true);
        }
    }

    /**
     * Returns null when neither fine nor coarse location permission is granted, or when building
     * the notification throws. Callers pass the result straight to startForeground or notify.
     */
    private Notification getNotification()
    {
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return null;
        }

        try
        {
            String extra = "";
            // The double negation reduces to: ValidaCampoVacioPersistencia returns true and the
            // value is "SI", the same vigilante test used in the location callback.
            if((!StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_SOYVIGILANTE"))) == false && preferenceData.getValueString("_SOYVIGILANTE").trim().equals("SI"))
            {
                extra = "Vigilante - ";
            }

            Intent intent = new Intent(this, LocationUpdatesService.class);
            // mLocation may still be null if no lookup or fix has completed yet;
            // UtilsGPS.getLocationText receives it as is.
            String text = extra + UtilsGPS.getLocationText(mLocation);

            // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
            intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

            // The PendingIntent that leads to a call to onStartCommand() in this service.
            PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // The PendingIntent to launch activity.
            PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, PagerInicio.class), 0);


            // Only this branch adds the open and cancel actions and shows the current location
            // text; the other branch uses a fixed title and text with no actions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .addAction(R.drawable.ic_launch,getString(R.string.launch_activity),activityPendingIntent)
                        .addAction(R.drawable.ic_cancel, getString(R.string.remove_location_updates),servicePendingIntent)
                        .setContentText(text)
                        .setContentTitle(UtilsGPS.getLocationTitle(this))
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.logo_new)
                        .setTicker(text)
                        .setWhen(System.currentTimeMillis());

                builder.setChannelId(CHANNEL_ID);

                return builder.build();
            }
            else
            {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo_new)
                        .setContentTitle("Alerta Vecino")
                        .setContentText(extra + "Servicio de ubicaci\u00f3n")
                        .setPriority(NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE);

                return builder.build();
            }

        }
        catch (Exception e){}

        return null;
    }

    /**
     * The lookup runs asynchronously and sets mLocation only if the task succeeds with a non-null
     * location, so a device with no cached fix leaves it unchanged.
     */
    private void getLastLocation()
    {
        try
        {
            mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>()
            {
                @Override
                public void onComplete(Task<Location> task)
                {
                    if (task.isSuccessful() && task.getResult() != null)
                    {
                        mLocation = task.getResult();
                    }
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * Stores the fix as the current location and broadcasts it within the app under
     * ACTION_BROADCAST, with the Location in EXTRA_LOCATION. The notification is refreshed only
     * while the service is in the foreground, because otherwise no notification is shown.
     */
    private void onNewLocation(Location location)
    {
        try
        {
            mLocation = location;
            Intent intent = new Intent(ACTION_BROADCAST);
            intent.putExtra(EXTRA_LOCATION, location);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);


            if (serviceIsRunningInForeground(this))
            {
                mNotificationManager.notify(NOTIFICATION_ID, getNotification());
            }

        }
        catch (Exception e){}

    }

    /**
     * Asks for high accuracy every five seconds. The five-metre smallest displacement means a fix
     * is delivered only after the device has moved at least that far, so a stationary device
     * produces no callbacks and no Firebase writes.
     */
    private void createLocationRequest()
    {
        try
        {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setSmallestDisplacement(5);
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        catch (Exception e){}
    }

    /**
     * Lets a client in the same process get the service instance directly from the IBinder
     * returned by onBind.
     */
    public class LocalBinder extends Binder
    {
        public LocationUpdatesService getService()
        {
            return LocationUpdatesService.this;
        }
    }

    /**
     * Looks for a running service with this class's name and reports whether it is in the
     * foreground. If nothing matches or the query throws, it returns false.
     */
    public boolean serviceIsRunningInForeground(Context context)
    {
        try
        {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if (getClass().getName().equals(service.service.getClassName()))
                {
                    if (service.foreground)
                    {
                        return true;
                    }
                }
            }

        }
        catch (Exception e){return false;}

        return false;
    }

}
