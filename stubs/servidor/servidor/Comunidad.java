/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): las páginas de convivencia: alertas ciudadanas, tarjetas de negocio, reportes ciudadanos.
 */
package servidor;

class Comunidad {

    final ServidorBackend s;

    Comunidad(ServidorBackend s) {
        this.s = s;
    }
}
