/*
 * Hub for the shared-areas section: each of three buttons swaps a newly built fragment into
 * contenedorAreasConvivencia through the child fragment manager. The container shows nothing until
 * a button is pressed. Every press creates a new instance, even when the same area is already
 * showing.
 */
package obvotix.myapplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import obvotix.myapplication.Pager.AlertaCiudadana;
import obvotix.myapplication.Pager.MeDedicoA;

/**
 * Áreas de convivencia: tres botones que muestran AlertaCiudadana, MeDedicoA o Comunicados_Estados
 * (los tres son fragments) en el contenedor de esta pantalla.
 */
public class AreasConvivencia extends Fragment {

    View view;
    private Button btnAlertaCiudadana;
    private Button btnMeDedicoA;
    private Button btnComunicadosEstados;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_areas_convivencia, container, false);

        btnAlertaCiudadana = view.findViewById(R.id.btnAlertaCiudadana);
        btnMeDedicoA = view.findViewById(R.id.btnMeDedicoA);
        btnComunicadosEstados = view.findViewById(R.id.btnComunicadosEstados);

        btnAlertaCiudadana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MostrarArea(new AlertaCiudadana());
            }
        });
        btnMeDedicoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MostrarArea(new MeDedicoA());
            }
        });
        btnComunicadosEstados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MostrarArea(new Comunicados_Estados());
            }
        });

        return view;
    }

    /**
     * Uses the child manager because the container sits inside this fragment's own layout. replace
     * removes the area shown before, and since nothing is added to the back stack, the back key
     * does not return to an earlier area.
     */
    private void MostrarArea(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.contenedorAreasConvivencia, fragment)
                .commit();
    }
}
