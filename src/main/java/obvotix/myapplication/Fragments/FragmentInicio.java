/*
 * Each of the five buttons calls EnviaAlerta with a fixed code and key, such as btnPanico with 1
 * and _PANICO, or btnAlertaMujer with 10 and _ALERTAMUJER. EnviaAlerta reads the current position,
 * stamps the date and time, builds the CREANDOALERTANEW parameters and passes them to PHPVolley.
 */
package obvotix.myapplication.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.LocationHelper;
import obvotix.myapplication.Utilidad.PHPVolley;

/**
 * Pestaña 1 de PagerInicio: un boton por alerta; cada uno la envia como lo hace el boton Flic
 * (CARGABOTONESACTIVOSALERTA y luego CREANDOALERTANEW por PHPVolley.EnviarAlertaTrasValidacion).
 */
public class FragmentInicio extends Fragment {
    View view;
    Context context;
    PHPVolley phpVolley;
    /**
     * Built again on every send so that the position is read fresh.
     */
    LocationHelper gps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inicio, container, false);
        context = getActivity();
        phpVolley = new PHPVolley(context);

        view.findViewById(R.id.btnPanico).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnviaAlerta(1, "_PANICO");
            }
        });
        view.findViewById(R.id.btnEmergenciaMedica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnviaAlerta(3, "_EMERGENCIAMEDICA");
            }
        });
        view.findViewById(R.id.btnGpsMovimiento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnviaAlerta(4, "_GPSMOVIMIENTO");
            }
        });
        view.findViewById(R.id.btnPanicoSilencioso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnviaAlerta(9, "_PANICOSILENCIOSO");
            }
        });
        view.findViewById(R.id.btnAlertaMujer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnviaAlerta(10, "_ALERTAMUJER");
            }
        });

        return view;
    }

    /**
     * tipoalertaMostoSonu is not put into the request map; it only goes to
     * EnviarAlertaTrasValidacion as the last argument.
     */
    private void EnviaAlerta(int tipoAlerta, String tipoalertaMostoSonu) {
        // Sin ubicacion la alerta sale con "0"/"0", igual que desde el boton Flic
        String _datoLatitud = "0";
        String _datoLongitud = "0";
        try {
            gps = new LocationHelper(context);
            // If the location cannot be read, the settings prompt appears but the send goes on
            // with the default coordinates.
            if (gps.canGetLocation()) {
                _datoLatitud = String.valueOf(gps.getLatitude());
                _datoLongitud = String.valueOf(gps.getLongitude());
            } else {
                gps.showSettingsAlert();
            }
        } catch (Exception ex) {}

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // One Date feeds both formats so that _FECHA and _HORA describe the same instant; the
            // hour uses a 24-hour clock, so 3 pm becomes 15:00:00.
            Date date = new Date();

            String idAndroid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            Map<String, String> parametros = new HashMap<>();
            parametros.put("_TIPO", "CREANDOALERTANEW");
            parametros.put("_TIPOALERTA", String.valueOf(tipoAlerta));
            parametros.put("_LATITUD", _datoLatitud);
            parametros.put("_LONGITUD", _datoLongitud);
            parametros.put("_ID_ANDROID", idAndroid);
            parametros.put("_FECHA", dateFormat.format(date));
            parametros.put("_HORA", hourFormat.format(date));

            // Every alert type uses R.string.prompt_alertapanico as its prompt; the leading 2 and
            // the false flag are passed on unchanged.
            phpVolley.EnviarAlertaTrasValidacion(2, parametros, getString(R.string.prompt_alertapanico), false, idAndroid, tipoalertaMostoSonu);
        } catch (Exception ex) {
            // Shown when building or sending the request throws, with the exception message
            // appended.
            Toast.makeText(context, "No fue posible enviar la alerta. Conflicto: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
