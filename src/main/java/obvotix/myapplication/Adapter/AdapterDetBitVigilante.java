/*
 * Shows a numbered list of log entries, each row giving its 1-based index and the entry's date and
 * time. onBindViewHolder builds the row text from the item at the bound position. getItemCount
 * sizes the list from the same data list, which the adapter holds by reference, so later changes
 * show only after the adapter is notified.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obvotix.myapplication.Entidades.VigilanteBitacoraDetalleBE;
import obvotix.myapplication.R;

public class AdapterDetBitVigilante extends RecyclerView.Adapter<AdapterDetBitVigilante.MyViewHolder> {
    Context mContext;

    private List<VigilanteBitacoraDetalleBE> dataSet;

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView LblDatosInicio, LblIndice;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.LblDatosInicio = itemView.findViewById(R.id.LblDatosInicio);
            this.LblIndice = itemView.findViewById(R.id.LblIndice);
        }
    }
    public AdapterDetBitVigilante(List<VigilanteBitacoraDetalleBE> data, Context context) {
        this.dataSet = data;
        this.mContext=context;
    }
    @Override
    public AdapterDetBitVigilante.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detbitvig, parent, false);
        return new MyViewHolder(vista);
    }
    @Override
    public void onBindViewHolder(AdapterDetBitVigilante.MyViewHolder holder, final int position) {
        TextView LblDatosInicio = holder.LblDatosInicio;
        TextView LblIndice=holder.LblIndice;
        String mensaje="";
        // Positions are 0-based, so the first row is numbered 1.
        int indice = position+1;
        // The gap before the dash shrinks as the number gains digits so the dashes line up: 7 gets
        // five spaces, 42 three, 512 two, and 1000 or more one. For example, 42 yields "42   -  "
        // followed by date and time.
        if(indice<10){
            mensaje=String.valueOf(indice)+"     -  "+dataSet.get(position).getFecha()+" "+dataSet.get(position).getHora(); 
        }
        else if(indice<100){
            mensaje=String.valueOf(indice)+"   -  "+dataSet.get(position).getFecha()+" "+dataSet.get(position).getHora();
        }else if(indice<1000){
            mensaje=String.valueOf(indice)+"  -  "+dataSet.get(position).getFecha()+" "+dataSet.get(position).getHora();
        }else{
            mensaje=String.valueOf(indice)+" -  "+dataSet.get(position).getFecha()+" "+dataSet.get(position).getHora();
        }
        // The index also appears on its own in a separate label.
        LblIndice.setText(String.valueOf(indice));
        LblDatosInicio.setText(mensaje);
    }
    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
