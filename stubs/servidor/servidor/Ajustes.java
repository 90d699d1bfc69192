/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): la configuración, la información de pago, la ayuda y las páginas web.
 */
package servidor;

class Ajustes {

    final ServidorBackend s;

    Ajustes(ServidorBackend s) {
        this.s = s;
    }
}
