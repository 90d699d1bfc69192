/*
 * Shows each comment on a release as a card with its date, the neighbour's name and the comment
 * text. It keeps the given list without copying it and reads it on every bind and every count.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import obvotix.myapplication.Encapsular.ComentariosComunicado;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

public class ComentariosComAdapter extends RecyclerView.Adapter<ComentariosComAdapter.ViewHolder> {

    List<ComentariosComunicado> comentarios;
    private Context context;
    PreferenceData preferenceData;

    public ComentariosComAdapter(List<ComentariosComunicado> comentarios, Context context){
        this.comentarios = comentarios;
        this.context = context;
        preferenceData = new PreferenceData(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comentarios, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ComentariosComunicado comentario=comentarios.get(position);

        String strFecha = "";
        // Parses only the year-month-day prefix of the stored value and shows it as
        // day-month-year. A null or unparsable value leaves the date label empty, and the name and
        // text are still filled.
        try{
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = originalFormat.parse(comentario.getFechahora());
            DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
            strFecha = targetFormat.format(date);
        } catch (Exception errorConversionFecha){

        }
        holder.txtFecha.setText(strFecha);

        holder.txtNombreVecino.setText(comentario.getNombre());
        holder.txtComentarios.setText(comentario.getComentarios());
    }

    @Override
    public int getItemCount() {
        // The caller must notify the adapter after changing the list, because the count is read
        // from that list directly.
        return comentarios.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txtFecha;
        public TextView txtNombreVecino;
        public TextView txtComentarios;


        /**
         * Resolves the three labels of card_comentarios once for each holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtNombreVecino = itemView.findViewById(R.id.txtNombreVecino);
            txtComentarios = itemView.findViewById(R.id.txtComentarios);
        }
    }
}
