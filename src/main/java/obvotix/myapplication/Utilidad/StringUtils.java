package obvotix.myapplication.Utilidad;

import android.util.Patterns;

public class StringUtils
{
    // Verdadero cuando el valor trae texto: no nulo, no vacío y distinto de "null".
    public static boolean ValidaCampoVacioPersistencia(String valor)
    {
        // The "null" check is case-sensitive, so "NULL" counts as text. Surrounding spaces are
        // ignored, so "  " is empty.
        return valor != null && !valor.trim().equals("") && !valor.trim().equals("null");
    }

    public static boolean isEmailValid(String correo)
    {
        // A null value throws instead of returning false.
        return Patterns.EMAIL_ADDRESS.matcher(correo).matches();
    }

    // Rellena por la izquierda hasta la longitud indicada, p. ej. ("3", "0", 2) -> "03".
    public static String LlenaCaracteresIzquierda(String valor, String relleno, int longitud)
    {
        StringBuilder resultado = new StringBuilder(valor);
        // The padding is inserted whole, so ("3", "ab", 2) gives "ab3", length 3. A value already
        // at or over the length is returned unchanged.
        while (resultado.length() < longitud)
            resultado.insert(0, relleno);
        return resultado.toString();
    }
}
