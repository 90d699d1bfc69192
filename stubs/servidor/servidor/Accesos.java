/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los accesos de visitantes por código QR.
 */
package servidor;

class Accesos {

    final ServidorBackend s;

    Accesos(ServidorBackend s) {
        this.s = s;
    }
}
