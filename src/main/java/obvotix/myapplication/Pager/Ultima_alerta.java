/*
 * Reads the whole "ultimaalerta" node once, keeps the child whose fecha plus hora sorts last among
 * those allowed by _GRUPO_CHAT, and writes it into one TextView. The inflated view survives
 * repeated onCreateView calls and is dropped in onDestroyView.
 */
package obvotix.myapplication.Pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Pestaña 2 de PagerInicio: la alerta mas reciente del grupo en Firebase "ultimaalerta".
 * PagerInicio vuelve a llamar onCreateView con los campos publicos al elegir la pestaña; entonces
 * se recarga la alerta en la misma vista.
 */
public class Ultima_alerta extends Fragment {
    public LayoutInflater objLayoutInflater;
    public ViewGroup objViewGroup;
    public Bundle objBundle;

    View view;
    private TextView txtUltimaAlerta;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        objLayoutInflater = inflater;
        objViewGroup = container;
        objBundle = savedInstanceState;

        // A repeat call reuses the existing view and only reloads the data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ultima_alerta, container, false);
            txtUltimaAlerta = view.findViewById(R.id.txtUltimaAlerta);
        }
        CargaUltimaAlerta();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onCreateView after destruction inflates a new view instead of
        // returning the old one.
        view = null;
    }

    private void CargaUltimaAlerta() {
        // La clave del grupo es la de CARGAGRUPOUSUARIO (_GRUPO_CHAT); sin ella se toma la mas reciente
        final String grupo = new PreferenceData(getActivity()).getValueString("_GRUPO_CHAT");

        // A single read: later changes in Firebase are not shown until onCreateView runs again.
        FirebaseDatabase.getInstance().getReference("ultimaalerta").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DataSnapshot ultima = null;
                String fechaUltima = "";
                for (DataSnapshot alerta : dataSnapshot.getChildren()) {
                    // With a usable group key, only children whose ClaveGrupo matches it exactly
                    // are kept; otherwise every child is a candidate.
                    if (StringUtils.ValidaCampoVacioPersistencia(grupo) && !grupo.equals(valor(alerta, "ClaveGrupo"))) {
                        continue;
                    }
                    // fecha yyyy/MM/dd y hora HH:mm:ss se ordenan como texto
                    String fecha = valor(alerta, "fecha") + " " + valor(alerta, "hora");
                    // Using >= means that when two timestamps are equal, the child visited later
                    // wins. A missing fecha makes the text start with a space, which sorts before
                    // any digit, so such an alert loses to any dated one.
                    if (ultima == null || fecha.compareTo(fechaUltima) >= 0) {
                        ultima = alerta;
                        fechaUltima = fecha;
                    }
                }

                if (ultima == null) {
                    // Shown when the node is empty or no child matches the group.
                    txtUltimaAlerta.setText("Sin alertas en tu grupo");
                } else {
                    txtUltimaAlerta.setText("Última alerta\n\nFecha: " + valor(ultima, "fecha")
                            + "\nHora: " + valor(ultima, "hora")
                            + "\nEstatus: " + valor(ultima, "Estatus")
                            + "\nUbicación: " + valor(ultima, "latitud") + ", " + valor(ultima, "longitud"));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private String valor(DataSnapshot alerta, String campo) {
        // A missing child gives "", and a number such as latitud is shown through its toString.
        Object objValor = alerta.child(campo).getValue();
        return objValor == null ? "" : objValor.toString();
    }
}
