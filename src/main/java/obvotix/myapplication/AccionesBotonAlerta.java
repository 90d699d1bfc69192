/*
 * Lets the user choose which alert action a physical button's single click, double click and long
 * press trigger, and saves that choice per button. The button is named by the "btnId" intent
 * extra. onCreate loads every button's saved settings as a Gson list from the
 * "AccionesBotonAlertas" shared preference, fills three spinners with the same labels and
 * preselects the labels saved for this button. The spinner listeners keep the chosen labels in
 * three fields, which the save handler turns back into action codes before writing the whole list
 * back under the same key. Back and Up both return to BotonAlertasActivity and close this screen.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import obvotix.myapplication.Entidades.AccionesBotonAlertasBE;
import obvotix.myapplication.Entidades.EventosBotonAccionBE;
import obvotix.myapplication.Utilidad.PreferenceData;

public class AccionesBotonAlerta extends AppCompatActivity {

    private Context ctx;

    private Spinner spEventoClic;
    private Spinner spEventoDobleClic;
    private Spinner spEventoPresionClic;
    private Button btnGuardarConfiguracion;
    private TextView labBotonId;

    private SharedPreferences objSharedPreferences;
    private PreferenceData preferenceData;
    private Gson objGson;

    /**
     * Actions offered on this screen, in the same order as the spinner labels after the
     * placeholder, so spinner position i+1 always corresponds to listaEventos index i.
     */
    private List<EventosBotonAccionBE> listaEventos = new ArrayList<>();
    /**
     * Settings for all buttons, not just this one. The list is read once in onCreate, edited in
     * place on save and written back whole, so entries for other buttons survive a save.
     */
    private List<AccionesBotonAlertasBE> listaAccionesBoton = new ArrayList<>();

    /**
     * Last label picked in each spinner, set by the item-selected listeners; the save handler
     * treats null, blank or unmatched labels as no action.
     */
    private String strClic;
    private String strDobleClic;
    private String strPresionClic;

    /**
     * Address of the button being configured, compared with each stored entry's getDireccionboton
     * after trimming.
     */
    private String btnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acciones_boton_alerta);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ctx = getApplicationContext();
        preferenceData = new PreferenceData(ctx);

        setupActionBar();

        // Without the "btnId" extra the screen goes back to the button list and closes.
        try {
            btnId = getIntent().getStringExtra("btnId");
        } catch (Exception e) {
            btnId = null;
        }

        if (btnId == null) {
            try { Toast.makeText(AccionesBotonAlerta.this, "No fue posible identificar el botón", Toast.LENGTH_LONG).show(); } catch (Exception e) { }
            startActivity(new Intent(AccionesBotonAlerta.this, BotonAlertasActivity.class));
            finish();
        }

        objGson = new Gson();

        try {
            // A missing or blank value leaves listaAccionesBoton as the empty list from its
            // initializer, and a parse failure is swallowed by the catch with the same result.
            objSharedPreferences = getSharedPreferences("AccionesBotonAlertas", Context.MODE_PRIVATE);
            if (objSharedPreferences.getString("AccionesBotonAlertas", "") != null) {
                if (!objSharedPreferences.getString("AccionesBotonAlertas", "").trim().equals("")) {

                    // The TypeToken keeps the generic element type, so Gson builds
                    // AccionesBotonAlertasBE objects rather than generic maps.
                    Type type = new TypeToken<ArrayList<AccionesBotonAlertasBE>>() {
                    }.getType();
                    listaAccionesBoton = objGson.fromJson(objSharedPreferences.getString("AccionesBotonAlertas", ""), type);

                }
            }
        } catch (Exception e) { }

        labBotonId = findViewById(R.id.labBotonId);
        spEventoClic = findViewById(R.id.spEventoClic);
        spEventoDobleClic = findViewById(R.id.spEventoDobleClic);
        spEventoPresionClic = findViewById(R.id.spEventoPresionClic);
        btnGuardarConfiguracion = findViewById(R.id.btnGuardarConfiguracion);

        labBotonId.setText(btnId);

        EventosBotonAccionBE objEvento;

        objEvento = new EventosBotonAccionBE("EMERGENCIAMEDICA", "Emergencia médica");
        listaEventos.add(objEvento);
        objEvento = new EventosBotonAccionBE("GPSMOVIMIENTO", "GPS en movimiento");
        listaEventos.add(objEvento);
        objEvento = new EventosBotonAccionBE("PANICO", "Pánico");
        listaEventos.add(objEvento);
        objEvento = new EventosBotonAccionBE("PANICOSILENCIOSO", "Pánico silencioso");
        listaEventos.add(objEvento);

        // "Alerta mujer" is offered only when the configured user sex is exactly "MUJER" after
        // trimming; a null value is treated as an empty string so the trim calls below cannot
        // fail.
        String strSexoUsuario = preferenceData.getValueString("_SEXOUSUARIOCONF");
        if (strSexoUsuario == null){
            strSexoUsuario = "";
        }

        if (strSexoUsuario.trim().equals("MUJER")) {
            objEvento = new EventosBotonAccionBE("ALERTAMUJER", "Alerta mujer");
            listaEventos.add(objEvento);
        }


        // Labels shown in all three spinners: a placeholder at index 0, then one label per
        // listaEventos entry in the same order. Both lists add "Alerta mujer" under the same
        // condition, which keeps the offset of one between them.
        ArrayList<String> categories = new ArrayList<String>();
        categories.add(" --Acción-- ");
        categories.add("Emergencia médica");
        categories.add("GPS en movimiento");
        categories.add("Pánico");
        categories.add("Pánico silencioso");
        if (strSexoUsuario.trim().equals("MUJER")) {
            categories.add("Alerta mujer");
        }


        // One adapter is shared by the three spinners because they offer identical choices.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AccionesBotonAlerta.this, R.layout.spinner_item, categories);

        spEventoClic.setAdapter(dataAdapter);
        spEventoDobleClic.setAdapter(dataAdapter);
        spEventoPresionClic.setAdapter(dataAdapter);

        // Listeners store the label text, not the index; the save handler maps the text back to a
        // code.
        spEventoClic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strClic = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spEventoDobleClic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strDobleClic = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spEventoPresionClic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strPresionClic = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String strAccionClic = "";
        String strAccionDobleClic = "";
        String strAccionPresionClic = "";

        // Finds this button's stored codes. There is no break, so if several entries share the
        // address the last one wins; with none, the three codes stay empty.
        for(int i = 0; i < listaAccionesBoton.size(); i++){
            if(listaAccionesBoton.get(i).getDireccionboton() != null){
                if(listaAccionesBoton.get(i).getDireccionboton().trim().equals(btnId)){
                    strAccionClic = listaAccionesBoton.get(i).getAccionclic();
                    strAccionDobleClic = listaAccionesBoton.get(i).getAcciondobleclic();
                    strAccionPresionClic = listaAccionesBoton.get(i).getAccionpresionclic();
                }
            }
        }

        // Turns the stored click code into a spinner position. For example, a code equal to the
        // getOpcion of the third event (index 2) gives position 3, the "Pánico" label after the
        // placeholder. An empty or unknown code leaves position 0 and the spinner keeps its
        // default.
        int position = 0;

        try {
            if (strAccionClic != null) {
                if (!strAccionClic.trim().equals("")) {
                    for (int i = 0; i < listaEventos.size(); i++) {
                        if (strAccionClic.trim().equals(listaEventos.get(i).getOpcion())) {
                            position = i + 1;
                        }
                    }
                }
            }
        } catch (Exception e) { }
        if (position > 0) {
            spEventoClic.setSelection(position);
        }


        // Position is reset before each lookup so a match from the previous spinner is not reused.
        position = 0;
        try {
            if (strAccionDobleClic != null) {
                if (!strAccionDobleClic.trim().equals("")) {
                    for (int i = 0; i < listaEventos.size(); i++) {
                        if (strAccionDobleClic.trim().equals(listaEventos.get(i).getOpcion())) {
                            position = i + 1;
                        }
                    }
                }
            }
        } catch (Exception e) { }
        if (position > 0) {
            spEventoDobleClic.setSelection(position);
        }

        // Same lookup for the long-press code.
        position = 0;
        try {
            if (strAccionPresionClic != null) {
                if (!strAccionPresionClic.trim().equals("")) {
                    for (int i = 0; i < listaEventos.size(); i++) {
                        if (strAccionPresionClic.trim().equals(listaEventos.get(i).getOpcion())) {
                            position = i + 1;
                        }
                    }
                }
            }
        } catch (Exception e) { }
        if (position > 0) {
            spEventoPresionClic.setSelection(position);
        }



        btnGuardarConfiguracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These locals shadow the label fields and start empty, so a placeholder or
                // unmatched label is saved as an empty action.
                String strClic = "";
                String strDobleClic = "";
                String strPresionClic = "";

                // Converts the chosen label into the getOpcion of the event whose getValor equals
                // it; the placeholder matches no event, so it leaves the code empty.
                if(AccionesBotonAlerta.this.strClic != null && !AccionesBotonAlerta.this.strClic.trim().equals("") && !AccionesBotonAlerta.this.strClic.trim().equals(" --Acción-- ")) {
                    for (int i = 0; i < listaEventos.size(); i++) {
                        if (AccionesBotonAlerta.this.strClic.trim().equals(listaEventos.get(i).getValor())) {
                            strClic = listaEventos.get(i).getOpcion();
                        }
                    }
                }

                if(AccionesBotonAlerta.this.strDobleClic != null && !AccionesBotonAlerta.this.strDobleClic.trim().equals("") && !AccionesBotonAlerta.this.strDobleClic.trim().equals(" --Acción-- ")) {
                    for (int i = 0; i < listaEventos.size(); i++) {
                        if (AccionesBotonAlerta.this.strDobleClic.trim().equals(listaEventos.get(i).getValor())) {
                            strDobleClic = listaEventos.get(i).getOpcion();
                        }
                    }
                }

                if(AccionesBotonAlerta.this.strPresionClic != null && !AccionesBotonAlerta.this.strPresionClic.trim().equals("") && !AccionesBotonAlerta.this.strPresionClic.trim().equals(" --Acción-- ")) {
                    for (int i = 0; i < listaEventos.size(); i++) {
                        if (AccionesBotonAlerta.this.strPresionClic.trim().equals(listaEventos.get(i).getValor())) {
                            strPresionClic = listaEventos.get(i).getOpcion();
                        }
                    }
                }

                boolean blnExisteConfiguracion = false;

                // Updates every stored entry for this button. Only when none matched is a new
                // entry appended below, so saving again for the same address edits the existing
                // entry instead of adding another.
                for(int i = 0; i < listaAccionesBoton.size(); i++){
                    if(listaAccionesBoton.get(i).getDireccionboton() != null){
                        if(listaAccionesBoton.get(i).getDireccionboton().trim().equals(btnId)){
                            listaAccionesBoton.get(i).setAccionclic(strClic);
                            listaAccionesBoton.get(i).setAcciondobleclic(strDobleClic);
                            listaAccionesBoton.get(i).setAccionpresionclic(strPresionClic);
                            blnExisteConfiguracion = true;
                        }
                    }
                }

                if(!blnExisteConfiguracion){
                    AccionesBotonAlertasBE objAccionesBoton = new AccionesBotonAlertasBE();
                    objAccionesBoton.setDireccionboton(btnId);
                    objAccionesBoton.setAccionclic(strClic);
                    objAccionesBoton.setAcciondobleclic(strDobleClic);
                    objAccionesBoton.setAccionpresionclic(strPresionClic);
                    listaAccionesBoton.add(objAccionesBoton);
                }

                // The whole list, including other buttons' entries, is serialized; commit writes
                // it synchronously before the next screen is started.
                objSharedPreferences = getSharedPreferences("AccionesBotonAlertas", Context.MODE_PRIVATE);

                SharedPreferences.Editor prefsEditor = objSharedPreferences.edit();
                String json = objGson.toJson(listaAccionesBoton);
                prefsEditor.putString("AccionesBotonAlertas", json);//AccionesBotonAlertas es el key donde se guardara la variable con todas las acciones de todos los botones
                prefsEditor.commit();

                // Unlike the Back and Up paths, this path does not call finish.
                Intent intent = new Intent(AccionesBotonAlerta.this, BotonAlertasActivity.class);
                startActivity(intent);

            }
        });

        this.setTitle("Botón físico bluetooth - Configuración");
    }

    /**
     * Turns on the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.startActivity(new Intent(AccionesBotonAlerta.this, BotonAlertasActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back opens BotonAlertasActivity explicitly instead of relying on the back stack, then closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        this.startActivity(new Intent(AccionesBotonAlerta.this, BotonAlertasActivity.class));
        finish();
    }
}
