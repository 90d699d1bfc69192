/*
 * Queues alerts first in, first out: agregarAlerta appends to the tail and obtenerUltimaAlerta
 * removes from the head.
 */
package obvotix.myapplication.Encapsular;

import java.util.LinkedList;

public class AlertaHelper {
    LinkedList<Alerta> cola = new LinkedList<Alerta>();

    public void agregarAlerta(Alerta alerta) {
        cola.add(alerta);
    }

    public Alerta obtenerUltimaAlerta() {
        // Throws NoSuchElementException when the queue is empty, so check tieneAlertas first.
        return cola.removeFirst();
    }

    public boolean tieneAlertas() {
        return !cola.isEmpty();
    }
}
