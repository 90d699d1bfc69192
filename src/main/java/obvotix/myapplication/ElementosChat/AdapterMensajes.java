/*
 * Feeds a RecyclerView with chat messages kept in an in-memory list. Callers append with
 * addMensaje, which announces only the new position. The RecyclerView then calls
 * onCreateViewHolder to inflate cardview_chat rows, and onBindViewHolder to copy the name, the
 * text, an optional photo and a formatted time into each HolderMensaje.
 */
package obvotix.myapplication.ElementosChat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvotix.myapplication.R;

public class AdapterMensajes extends RecyclerView.Adapter<HolderMensaje> {

    /**
     * Holds messages in insertion order, and each row's RecyclerView position is its index in this
     * list.
     */
    private List<MensajeRecibir> listMensaje = new ArrayList<>();
    private Context c;

    public AdapterMensajes(Context c) {
        this.c = c;
    }

    public void addMensaje(MensajeRecibir m){
        listMensaje.add(m);
        // After the add, the new item sits at size - 1, so only that slot is announced; for
        // example, the third message lands at index 2.
        notifyItemInserted(listMensaje.size() - 1);
    }

    @NonNull
    @Override
    public HolderMensaje onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(c).inflate(R.layout.cardview_chat,parent,false);
        return new HolderMensaje(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderMensaje holder, int position) {

        holder.getNombre().setText(listMensaje.get(position).getNombre());
        holder.getMensaje().setText(listMensaje.get(position).getMensaje());

        // Only type "2" shows the photo view and loads getUrlFoto into it through Glide, and type
        // "1" hides the photo. Any other value changes neither view's visibility.
        if(listMensaje.get(position).getType_mensaje().equals("2")){
            holder.getFotoMensaje().setVisibility(View.VISIBLE);
            holder.getMensaje().setVisibility(View.VISIBLE);
            Glide.with(c)
                    .load(listMensaje.get(position).getUrlFoto())
                    .into(holder.getFotoMensaje());
        }else if(listMensaje.get(position).getType_mensaje().equals("1")){
            holder.getFotoMensaje().setVisibility(View.GONE);
            holder.getMensaje().setVisibility(View.VISIBLE);
        }


        if(!listMensaje.get(position).getFotoPerfil().isEmpty()){

        }


        Date d = new Date(listMensaje.get(position).getHora());
        // The pattern gives a 12-hour clock with an AM/PM marker. For example, a timestamp at
        // 15:05:09 formats as 03:05:09 PM in the device's locale and time zone.
        SimpleDateFormat formatoHora = new SimpleDateFormat("hh:mm:ss a");
        String formattedDate = formatoHora.format(d);



        holder.getHora().setText(formattedDate);
    }

    @Override
    public int getItemCount() {
        return listMensaje.size();
    }
}
