/*
 * Foreground service whose only work is to keep an ongoing low-importance notification up. It
 * cannot be bound, since onBind returns null, and START_STICKY asks the system to restart it after
 * killing it.
 */
package obvotix.myapplication.BotonFlic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import obvotix.myapplication.R;

/**
 * Servicio en primer plano que Flic2SampleApplication inicia al arrancar, para que el proceso siga
 * vivo y los botones Flic puedan enviar alertas con la aplicación cerrada.
 */
public class Flic2SampleService extends Service {

    /**
     * Must match the id given to the builder below; on Android O and later a notification on an
     * unregistered channel is not shown.
     */
    private static final String CHANNEL_ID = "BotonFlic";
    private static final int NOTIFICATION_ID = 1201;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26. Creating a channel with an existing id does not
        // duplicate it, so repeated starts are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Botón físico bluetooth",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Botón de alertas activo")
                .setOngoing(true);
        // Posting under the fixed id 1201 each time replaces the same notification instead of
        // adding another.
        startForeground(NOTIFICATION_ID, builder.build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
