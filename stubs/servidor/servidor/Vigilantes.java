/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los vigilantes: lista, turnos, bitácora, reportes, accesorios y alarmas.
 */
package servidor;

class Vigilantes {

    final ServidorBackend s;

    Vigilantes(ServidorBackend s) {
        this.s = s;
    }
}
