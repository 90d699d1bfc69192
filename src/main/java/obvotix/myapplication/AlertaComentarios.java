/*
 * Dialog without a title for posting comments on one alert stored in Firebase Realtime Database.
 * onCreateView finds the alert's node from the fragment arguments. It wires the send button to
 * push each comment under that node's comentarios child and starts a value listener on the node.
 * onDestroyView removes that same listener, which obtenerComentarios registers from onCreateView.
 */
package obvotix.myapplication;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class AlertaComentarios extends DialogFragment {

    FirebaseDatabase database;
    DatabaseReference myRefAlerta;
    ValueEventListener listenerComentarios;

    EditText comentario;
    Button enviar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerta_comentarios, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = FirebaseDatabase.getInstance();

        // The arguments must hold this key; its value names the child under comentariosAlertas,
        // and a missing bundle or key fails here.
        String texto = getArguments().getString("textFromActivityB");
        myRefAlerta = database.getReference("comentariosAlertas").child(texto);

        comentario = view.findViewById(R.id.comenarioAlerta);
        enviar = view.findViewById(R.id.enviarComentario);

        // Each tap writes a new entry under a fresh push() key, so repeated taps add separate
        // entries and empty text is sent as it is.
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String com = comentario.getText().toString();
                Map<String, String> map = new HashMap<>();
                map.put("usuario","Juanito");
                map.put("texto",com);

                myRefAlerta.child("comentarios").push().setValue(map);
            }
        });




        obtenerComentarios();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature is removed before the dialog gets its content, which is when window
        // features must be requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;

    }

    public void obtenerComentarios() {
        // The listener stays registered on the whole alert node until the view is destroyed; for
        // now it only logs each snapshot.
        listenerComentarios = myRefAlerta.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                Log.e("dataSnapshot", dataSnapshot.toString());

            }

            // Database errors such as denied reads are ignored.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the listener stored by obtenerComentarios before the view is torn down.
        myRefAlerta.removeEventListener(listenerComentarios);
        super.onDestroyView();
    }
}
