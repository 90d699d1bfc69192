package obvotix.myapplication;

/**
 * Vista web de una notificación con dirección personalizada (extra "URL_PERSONALIZADA").
 */
public class VisorNotificacionWeb extends VisorWeb_NotificacionFCM {

    @Override
    protected String extraUrl() {
        // Only the extra key differs; all other behaviour is inherited.
        return "URL_PERSONALIZADA";
    }
}
