/*
 * Screen for pairing Flic 2 bluetooth buttons and picking one to configure. The list starts with
 * the buttons Flic2Manager already holds and grows when a scan pairs a new one. Scanning starts
 * only once location permission is granted, either right away or when the permission dialog
 * returns. While a scan runs, blnBuscando is true and the search button is disabled, and onDestroy
 * stops any scan still open. Choosing a row passes the button's string form to AccionesBotonAlerta
 * and closes this screen.
 */
package obvotix.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;

import obvotix.myapplication.BotonFlic.Flic2SampleApplication;

/**
 * Botones Flic 2: emparejar uno nuevo y ver los emparejados. Al tocar uno se abre
 * AccionesBotonAlerta con "btnId" = String.valueOf(botón), el mismo texto con el que
 * Flic2SampleApplication busca sus acciones.
 */
public class BotonAlertasActivity extends AppCompatActivity {

    private Button btnBuscarBotonFlic;
    private TextView labEstatusBotonFlic;
    private ListView lisBotonesFlic;
    /**
     * Backing list of the ArrayAdapter. Each row shows the Flic2Button's toString, the same text
     * that is passed as btnId.
     */
    private List<Flic2Button> listaBotones = new ArrayList<>();
    private ArrayAdapter<Flic2Button> adapter;
    /**
     * True from startScan until onComplete; onDestroy checks it to decide whether stopScan is
     * needed.
     */
    private boolean blnBuscando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boton_alertas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar();
        setTitle("Botón físico bluetooth");

        btnBuscarBotonFlic = findViewById(R.id.btnBuscarBotonFlic);
        labEstatusBotonFlic = findViewById(R.id.labEstatusBotonFlic);
        lisBotonesFlic = findViewById(R.id.lisBotonesFlic);

        // Copies the manager's buttons once; later pairings are added by hand in onComplete.
        listaBotones.addAll(Flic2Manager.getInstance().getButtons());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listaBotones);
        lisBotonesFlic.setAdapter(adapter);

        lisBotonesFlic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BotonAlertasActivity.this, AccionesBotonAlerta.class);
                intent.putExtra("btnId", String.valueOf(listaBotones.get(position)));
                startActivity(intent);
                // AccionesBotonAlerta vuelve abriendo esta pantalla de nuevo.
                finish();
            }
        });

        btnBuscarBotonFlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // El escaneo BLE necesita el permiso de ubicación.
                if (ActivityCompat.checkSelfPermission(BotonAlertasActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is matched in onRequestPermissionsResult, which starts the
                    // scan once permission is granted.
                    ActivityCompat.requestPermissions(BotonAlertasActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    // Returns so the scan waits for the user's answer instead of starting without
                    // permission.
                    return;
                }
                BuscarBoton();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the dialog is interrupted, counts as a denial and only
        // updates the status text.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BuscarBoton();
        } else {
            labEstatusBotonFlic.setText("Se necesita el permiso de ubicación para buscar el botón.");
        }
    }

    private void BuscarBoton() {
        // Disabling the button prevents a second startScan while one is still running.
        btnBuscarBotonFlic.setEnabled(false);
        blnBuscando = true;
        labEstatusBotonFlic.setText("Mantén presionado tu botón por 7 segundos.");
        Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
            @Override
            public void onDiscoveredAlreadyPairedButton(Flic2Button button) {
                labEstatusBotonFlic.setText("Se encontró un botón ya emparejado. Mantén presionado un botón nuevo.");
            }

            @Override
            public void onDiscovered(String bdAddr) {
                labEstatusBotonFlic.setText("Botón encontrado, conectando...");
            }

            @Override
            public void onConnected() {
                labEstatusBotonFlic.setText("Conectado, emparejando...");
            }

            @Override
            public void onComplete(int result, int subCode, Flic2Button button) {
                // Reset on every result, success or failure, so the search button can be used
                // again.
                blnBuscando = false;
                btnBuscarBotonFlic.setEnabled(true);
                if (result == Flic2ScanCallback.RESULT_SUCCESS) {
                    // Mismo listener que reciben los botones al iniciar la aplicación.
                    ((Flic2SampleApplication) getApplication()).listenToButtonWithToast(button);
                    // contains keeps a button that is already listed from appearing twice.
                    if (!listaBotones.contains(button)) {
                        listaBotones.add(button);
                    }
                    adapter.notifyDataSetChanged();
                    labEstatusBotonFlic.setText("Botón emparejado. Tócalo en la lista para configurar sus acciones.");
                } else {
                    // The library's numeric result code is shown to the user as it is.
                    labEstatusBotonFlic.setText("No fue posible emparejar el botón (" + result + "). Intenta nuevamente.");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (blnBuscando) {
            Flic2Manager.getInstance().stopScan();
        }
        super.onDestroy();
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
