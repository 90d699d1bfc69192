/*
 * View holder for one chat row. It looks up the name, text, time and photo views once when the row
 * is created and exposes them through getters, so the binding code fills them without repeating
 * findViewById.
 */
package obvotix.myapplication.ElementosChat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import obvotix.myapplication.R;

/**
 * Vistas de un renglón cardview_chat.
 */
public class HolderMensaje extends RecyclerView.ViewHolder {
    private TextView nombre;
    private TextView mensaje;
    private TextView hora;
    private ImageView fotoMensaje;

    /**
     * itemView must come from the chat row layout; with another layout these lookups return null.
     */
    public HolderMensaje(View itemView) {
        super(itemView);
        nombre = itemView.findViewById(R.id.nombreMensaje);
        mensaje = itemView.findViewById(R.id.mensajeMensaje);
        hora = itemView.findViewById(R.id.horaMensaje);
        fotoMensaje = itemView.findViewById(R.id.fotoMensaje);
    }

    public TextView getNombre() {
        return nombre;
    }

    public TextView getMensaje() {
        return mensaje;
    }

    public TextView getHora() {
        return hora;
    }

    public ImageView getFotoMensaje() {
        return fotoMensaje;
    }
}
