/*
 * Displays Comentario objects as RecyclerView rows showing author, text, date and time. The
 * adapter keeps the caller's list itself rather than a copy, so it reflects whatever the list
 * holds at bind time. Callers that change the list must call notifyDataSetChanged, as the
 * citizen-alert adapter does from its Firebase listener.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvotix.myapplication.Encapsular.Comentario;
import obvotix.myapplication.R;

public class AdapterComentarios extends RecyclerView.Adapter<AdapterComentarios.MyViewHolder>{

    private ArrayList<Comentario> dataSet;
    public Context ctx;
    String direccionUbicacion;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nombreUsuario,comentario;
        TextView fecha,hora;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.nombreUsuario= itemView.findViewById(R.id.nombreUsuarioComentario);
            this.comentario = itemView.findViewById(R.id.textoComentario);
            this.fecha = itemView.findViewById(R.id.fechaComentario);
            this.hora = itemView.findViewById(R.id.horaComentario);
        }
    }

    public AdapterComentarios(ArrayList<Comentario> data, Context context) {
        this.dataSet = data;
        this.ctx=context;
    }


    @Override
    public AdapterComentarios.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the row's layout params resolve, with attachToRoot false because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comentario, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterComentarios.MyViewHolder holder, final int position) {

        final TextView nombreUsuario = holder.nombreUsuario;
        final TextView comentario = holder.comentario;
        final TextView fecha = holder.fecha;
        final TextView hora = holder.hora;


        // Each value is read again by position on every bind. Date and time appear exactly as
        // stored, with no formatting.
        nombreUsuario.setText(dataSet.get(position).getUsuario());
        comentario.setText(dataSet.get(position).getComentario());
        fecha.setText(dataSet.get(position).getFecha());
        hora.setText(dataSet.get(position).getHora());

    }
    @Override
    public int getItemCount() {

        // The size is read live from the shared list, so it follows the caller's changes once they
        // notify the adapter.
        return dataSet.size();
    }
}
