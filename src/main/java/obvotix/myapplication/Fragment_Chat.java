/*
 * Shows the group chat and lets the user post to it: a message is pushed into the Realtime
 * Database node, and separately a POST asks the server to notify the group. Incoming rows reach
 * the screen only through the child listener registered in onCreateView, so a sent message appears
 * when Firebase reports it back as an added child. databaseReference and that listener are set
 * only when a chat group is stored, and onDestroyView detaches the listener when the view goes
 * away.
 */
package obvotix.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.ElementosChat.AdapterMensajes;
import obvotix.myapplication.ElementosChat.MensajeEnviar;
import obvotix.myapplication.ElementosChat.MensajeRecibir;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

/**
 * Pestaña 3 de PagerInicio: el chat del grupo en chat_av/<_GRUPO_CHAT>_CHAT, como Chat_Soporte hace
 * con el de soporte; un boton abre Chat_Soporte.
 */
public class Fragment_Chat extends Fragment {
    View view;
    Context context;
    private PreferenceData preferenceData;
    private Generales generales;
    private RequestQueue rqt;

    private RecyclerView rvMensajes;
    private EditText txtMensaje;
    private Button btnEnviar;
    private Button btnChatSoporte;

    /**
     * Stays null when no chat group is stored; the send button and onDestroyView both check it
     * before use.
     */
    private DatabaseReference databaseReference;
    private AdapterMensajes adapter;
    /**
     * Kept so that onDestroyView can detach exactly this listener.
     */
    private ChildEventListener evedatabaseReferenceChatGrupo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getActivity();
        preferenceData = new PreferenceData(context);
        generales = new Generales(context);
        // Each view build creates its own Volley queue, which only EnviarNotificacion uses.
        rqt = Volley.newRequestQueue(context);

        rvMensajes = view.findViewById(R.id.rvMensajes);
        txtMensaje = view.findViewById(R.id.txtMensaje);
        btnEnviar = view.findViewById(R.id.btnEnviar);
        btnChatSoporte = view.findViewById(R.id.btnChatSoporte);

        btnChatSoporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Chat_Soporte.class));
            }
        });

        // Created before the listener is attached because onChildAdded writes into it.
        adapter = new AdapterMensajes(context);
        rvMensajes.setLayoutManager(new LinearLayoutManager(context));
        rvMensajes.setAdapter(adapter);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only spaces is ignored; the untrimmed text is what gets
                // pushed and sent.
                if (!txtMensaje.getText().toString().trim().equals("")) {
                    String nombre = preferenceData.getValueString("_NOMBRE_PERSONA");
                    // sin grupo no hay chat donde escribir: el servidor responde que primero se cree uno
                    if (databaseReference != null) {
                        // push() adds a child under a new unique key, and ServerValue.TIMESTAMP is
                        // replaced with the server's time on write; the child listener then
                        // delivers this same message to the adapter, so nothing is added locally
                        // here.
                        databaseReference.push().setValue(new MensajeEnviar(txtMensaje.getText().toString(),
                                nombre, "", "1", ServerValue.TIMESTAMP, ""));
                    }
                    // Runs whether or not the Firebase write happened, and it reads the text
                    // before the field is cleared.
                    EnviarNotificacion(nombre, txtMensaje.getText().toString(), 1);
                    // Cleared only after both the push and the notification have read the text.
                    txtMensaje.setText("");
                }
            }
        });

        // The stored group names the node: for a value G the path is chat_av/G_CHAT.
        if (StringUtils.ValidaCampoVacioPersistencia(preferenceData.getValueString("_GRUPO_CHAT"))) {
            databaseReference = FirebaseDatabase.getInstance().getReference("chat_av").child(preferenceData.getValueString("_GRUPO_CHAT") + "_CHAT");

            // Scrolls to the last row whenever rows are inserted; with 10 messages it scrolls to
            // position 9.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    rvMensajes.scrollToPosition(adapter.getItemCount() - 1);
                }
            });

            // Firebase calls onChildAdded once for each existing message when the listener is
            // attached, and then once for each new one, so the history loads through the same path
            // as live messages.
            evedatabaseReferenceChatGrupo = databaseReference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Each snapshot is mapped onto MensajeRecibir by field name; changed, removed
                    // or moved children do not update the list, because the other callbacks are
                    // empty.
                    adapter.addMensaje(dataSnapshot.getValue(MensajeRecibir.class));
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If it is not detached, the listener keeps running for a destroyed view, and each rebuilt
        // view attaches another one.
        if (databaseReference != null && evedatabaseReferenceChatGrupo != null) {
            databaseReference.removeEventListener(evedatabaseReferenceChatGrupo);
        }
    }

    /**
     * Pide al servidor la notificacion del mensaje a los vecinos del grupo (tipo de chat 1), como
     * Chat_Soporte la pide para soporte (tipo 2).
     */
    private void EnviarNotificacion(final String vUsuario, final String vMensaje, final int vTipoChat) {
        // The reply is JSON carrying estatus; when estatus is false it also carries error_numero
        // and mensaje.
        StringRequest strq = new StringRequest(Request.Method.POST, generales.getUrlTipo(2),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Nothing is shown to the user when estatus is true.
                            if (!jObject.getBoolean("estatus")) {
                                int tipo = jObject.getInt("error_numero");
                                if (tipo == 1) {
                                    generales.MostrarToast(jObject.getString("mensaje"));
                                } else {
                                    // 2 ofrece agregar un grupo y 3 invitar vecinos
                                    generales.MensajeDialogoSimple(jObject.getString("mensaje"), tipo);
                                }
                            }
                        } catch (Exception e) {
                            // A reply that is not the expected JSON is reported as a connection
                            // problem as well.
                            generales.MostrarToast("Favor de revisar su conexion a Internet");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        generales.MostrarToast("Favor de revisar su conexion a Internet");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("_TIPO", "CREARNOTIFICACIONCHAT");
                parametros.put("_MENSAJE", vMensaje);
                parametros.put("_TITULO", "Chat - Grupo");
                parametros.put("_SUBTITLE", vUsuario);
                parametros.put("_TIPOCHAT", String.valueOf(vTipoChat));
                // Sends the device's ANDROID_ID along with the message fields.
                parametros.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                return parametros;
            }
        };
        // The first timeout is 5 seconds, using Volley's default retry count and backoff
        // multiplier.
        strq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rqt.add(strq);
    }
}
