/*
 * Host activity that shows one side-menu screen chosen by the integer extra NAV_ID, which holds a
 * menu item id. onCreate maps that id to a fragment and a title, sets the title and the up arrow,
 * then places the fragment in contenedorFragment. An unknown or missing id closes the activity at
 * once.
 */
package obvotix.myapplication;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import obvotix.myapplication.Fragments.FragmentAlertas;
import obvotix.myapplication.Fragments.FragmentMiInformacion;
import obvotix.myapplication.Fragments.FragmentVecinos;
import obvotix.myapplication.Fragments.Monitoreo;

/**
 * Contenedor de las pantallas del menu lateral: el extra "NAV_ID" elige el fragment y el titulo
 * igual que BaseActivity.displayView.
 */
public class ContenedorFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contenedor_fragment);

        Fragment fragment = null;
        String title = getString(R.string.app_name);

        // A missing extra gives 0, which matches no resource id, so fragment stays null and the
        // activity finishes below.
        switch (getIntent().getIntExtra("NAV_ID", 0)) {
            // navVigilantes and navEmergencias both get the title Rastreo.
            case R.id.navVigilantes:
                fragment = new GestionVigilantes();
                title = "Rastreo";
                break;
            case R.id.navVecinos:
                fragment = new FragmentVecinos();
                title = "Vecinos";
                break;
            case R.id.navEmergencias:
                fragment = new Monitoreo();
                title = "Rastreo";
                break;
            case R.id.navAreasConvivencia:
                fragment = new AreasConvivencia();
                title = "Áreas de convivencia";
                break;
            case R.id.navCodigosQR:
                fragment = new AccesosQR();
                title = "Accesos QR";
                break;
            case R.id.navPagoCuotas:
                fragment = new Pago_Coutas();
                title = "Pago de coutas";
                break;
            case R.id.navAlertas:
                fragment = new FragmentAlertas();
                title = "Alertas";
                break;
            case R.id.navMiInformacion:
                fragment = new FragmentMiInformacion();
                title = "Mi Información";
                break;
        }

        // The title is set even when the activity is about to finish because of an unknown id.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        if (fragment == null) {
            finish();
            return;
        }

        // Al recrearse la actividad el FragmentManager ya restaura el fragment
        if (savedInstanceState == null) {
            // When the activity is recreated this branch is skipped, and the fragment built above
            // is discarded unused.
            getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragment, fragment).commit();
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
