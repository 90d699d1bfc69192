/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): las notificaciones de los chats.
 */
package servidor;

class Chats {

    final ServidorBackend s;

    Chats(ServidorBackend s) {
        this.s = s;
    }
}
