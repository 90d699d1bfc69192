package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Vista web de una notificación con dirección personalizada (extra "URL_PERSONALIZADA").
 */
public class VisorNotificacionWeb extends AppCompatActivity {

    private WebView VisorWebNotificacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_notificacion_web);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        setTitle("");

        VisorWebNotificacion = (WebView) findViewById(R.id.VisorWebNotificacion);
        VisorWebNotificacion.getSettings().setJavaScriptEnabled(true);
        VisorWebNotificacion.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Los enlaces se quedan dentro de este WebView.
                return false;
            }
        });
        VisorWebNotificacion.loadUrl(getIntent().getStringExtra("URL_PERSONALIZADA"));
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
