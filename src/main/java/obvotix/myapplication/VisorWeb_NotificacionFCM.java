/*
 * Loads the address from the launching intent into a JavaScript-enabled WebView. The extra name
 * comes from extraUrl, which subclasses override to read a different extra. The action-bar up
 * arrow acts as Back.
 */
package obvotix.myapplication;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Vista web de la dirección que trae una notificación push (extra "URL").
 */
public class VisorWeb_NotificacionFCM extends AppCompatActivity {

    private WebView VisorWebNotificacionFCM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_web_notificacion_fcm);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        // The title is empty, so the bar shows only the up arrow.
        setTitle("");

        VisorWebNotificacionFCM = findViewById(R.id.VisorWebNotificacionFCM);
        VisorWebNotificacionFCM.getSettings().setJavaScriptEnabled(true);
        VisorWebNotificacionFCM.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Los enlaces se quedan dentro de este WebView.
                return false;
            }
        });
        // extraUrl is called here, so a subclass changes only which extra is read and shares the
        // rest of onCreate.
        VisorWebNotificacionFCM.loadUrl(getIntent().getStringExtra(extraUrl()));
    }

    // El extra que trae la dirección; VisorNotificacionWeb usa el suyo.
    protected String extraUrl() {
        return "URL";
    }

    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back, returning to whichever screen opened this one rather than to a
            // fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
