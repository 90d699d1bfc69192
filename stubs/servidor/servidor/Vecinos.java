/*
 * Parte del reemplazo del backend PHP (ver ServidorBackend): los vecinos del grupo y las acciones del administrador, el detalle y la vivienda.
 */
package servidor;

class Vecinos {

    final ServidorBackend s;

    Vecinos(ServidorBackend s) {
        this.s = s;
    }
}
