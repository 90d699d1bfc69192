package obvotix.myapplication.Utilidad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Valores persistentes de la aplicación, todos en el archivo "PreferenceData".
 * Una clave ausente regresa "", false o 0. Se escribe con commit: el cierre de sesión termina el
 * proceso justo después de limpiar sus valores.
 */
public class PreferenceData
{
    private SharedPreferences objSharedPreferences;

    public PreferenceData(Context context)
    {
        // Every instance opens the same "PreferenceData" file, so values written through one are
        // seen by all.
        objSharedPreferences = context.getSharedPreferences("PreferenceData", Context.MODE_PRIVATE);
    }

    public void setValuesString(String clave, String valor)
    {
        // commit writes to disk synchronously on the calling thread before returning.
        objSharedPreferences.edit().putString(clave, valor).commit();
    }

    public String getValueString(String clave)
    {
        // A missing key gives "", which callers cannot tell apart from a stored empty string.
        return objSharedPreferences.getString(clave, "");
    }

    public void setValuesBoolean(String clave, boolean valor)
    {
        objSharedPreferences.edit().putBoolean(clave, valor).commit();
    }

    public boolean getValueBoolean(String clave)
    {
        return objSharedPreferences.getBoolean(clave, false);
    }

    public void setValuesInte(String clave, int valor)
    {
        objSharedPreferences.edit().putInt(clave, valor).commit();
    }

    public int getValueInteger(String clave)
    {
        // A missing key gives 0.
        return objSharedPreferences.getInt(clave, 0);
    }
}
