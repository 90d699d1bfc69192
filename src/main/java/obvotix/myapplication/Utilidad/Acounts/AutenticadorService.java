/*
 * Gives the system an authenticator for the app's account type. The service builds one
 * Autenticador when it is created and returns that authenticator's binder on every bind.
 */
package obvotix.myapplication.Utilidad.Acounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Autenticador del tipo de cuenta "obvotix.myapplication" (res/xml/autenticador.xml). Solo existe
 * para que AccountManager acepte las cuentas que AccountUtils crea; no ofrece ninguna operación.
 */
public class AutenticadorService extends Service
{
    /**
     * Created in onCreate, which runs before onBind, so onBind never sees null.
     */
    private Autenticador autenticador;

    @Override
    public void onCreate()
    {
        autenticador = new Autenticador(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return autenticador.getIBinder();
    }

    /**
     * Each operation either throws UnsupportedOperationException or returns null without acting.
     * Accounts are therefore added directly by AccountUtils with addAccountExplicitly, not through
     * this class.
     */
    public static class Autenticador extends AbstractAccountAuthenticator
    {
        public Autenticador(Context context)
        {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
        {
            // Returns no bundle, so the system gets neither an account nor a screen to show.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
        {
            // Credentials are never checked here.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
        {
            throw new UnsupportedOperationException();
        }
    }
}
