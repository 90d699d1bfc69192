/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): las alertas: envío, historial, ubicación, imágenes, respuestas, sirena y Amber.
 */
package servidor;

class Alertas {

    final ServidorBackend s;

    Alertas(ServidorBackend s) {
        this.s = s;
    }
}
