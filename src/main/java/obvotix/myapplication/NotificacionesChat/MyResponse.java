/*
 * Carries a single public int field, success, and has no behavior.
 */
package obvotix.myapplication.NotificacionesChat;

public class MyResponse {
    public int success;
}
