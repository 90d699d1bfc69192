/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los comunicados del grupo (avisos), sus likes, comentarios y su envío push.
 */
package servidor;

class Avisos {

    final ServidorBackend s;

    Avisos(ServidorBackend s) {
        this.s = s;
    }
}
