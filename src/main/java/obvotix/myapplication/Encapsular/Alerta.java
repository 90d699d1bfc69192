package obvotix.myapplication.Encapsular;

/**
 * Elemento de la cola de AlertaHelper.
 */
public class Alerta {
}
