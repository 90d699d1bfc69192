package obvotix.myapplication.Utilidad.Acounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

/**
 * La sesión del usuario es una cuenta de Android del tipo de la aplicación, nombrada con el
 * ANDROID_ID del dispositivo; la contraseña es su secreto.
 */
public class AccountUtils
{
    public static final String ACCOUNT_TYPE = "obvotix.myapplication";

    public static Account getUserAccount(Context context, String androidId)
    {
        // Returns null when no account of this type has that name.
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE))
        {
            if (account.name.equals(androidId))
                return account;
        }
        return null;
    }

    public static void addUserAccount(Context context, String androidId, String contrasena)
    {
        // An existing account with the same name and type is left as it is, password included.
        AccountManager.get(context).addAccountExplicitly(new Account(androidId, ACCOUNT_TYPE), contrasena, null);
    }

    public static void removeUserAccount(Context context, String androidId)
    {
        // Accounts compare by name and type, so this new object refers to the stored account.
        Account account = new Account(androidId, ACCOUNT_TYPE);

        // Se quita al momento: CerrarSesionConfirma termina el proceso justo después.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            AccountManager.get(context).removeAccountExplicitly(account);
        else
            AccountManager.get(context).removeAccount(account, null, null);
    }
}
