/*
 * Shows a web page in a portrait-only WebView. After each page finishes loading, it calls the
 * page's JavaScript function CargaValores with the name, phone and country from the launching
 * intent. The URL also comes from the intent. The three values are escaped once in onCreate and
 * captured by the client that makes the call, and the action bar's Up button closes the screen
 * like Back.
 */
package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewPago extends AppCompatActivity {

    private WebView VisorWebPago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_pago);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        VisorWebPago = (WebView) findViewById(R.id.VisorWebPago);

        VisorWebPago.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }
        });


        setupActionBar();
        setTitle("");

        final String strNombre = escapaJs(getIntent().getStringExtra("Nombre"));
        final String strTelefono = escapaJs(getIntent().getStringExtra("Telefono"));
        final String strPais = escapaJs(getIntent().getStringExtra("Pais"));


        final String StrURL = getIntent().getStringExtra("URL");

        VisorWebPago.getSettings().setJavaScriptEnabled(true);
        // onPageFinished fires for each page that finishes loading, including later navigations
        // inside the view, so CargaValores is called again on each of them.
        VisorWebPago.setWebViewClient( new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                // evaluateJavascript exists from KitKat on; older versions run the same call
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript("CargaValores('"+strNombre+"', '"+strTelefono+"', '"+strPais+"')", null);
                } else {
                    view.loadUrl("javascript:CargaValores('"+strNombre+"', '"+strTelefono+"', '"+strPais+"')");
                }
            }
        });

        // Loading starts only after the client is installed, so the first page's finish is handled
        // too.
        VisorWebPago.loadUrl(StrURL);

    }

    // Escapa el valor para usarlo dentro de una cadena JavaScript entre comillas simples
    private static String escapaJs(String valor) {
        if (valor == null) {
            return "null";
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; it's becomes it\'s, and a line break becomes the two characters \n. A
        // null extra reaches CargaValores as the quoted text 'null'.
        return valor.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            // The Up button closes this activity the same way the Back key does.
            WebViewPago.super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
