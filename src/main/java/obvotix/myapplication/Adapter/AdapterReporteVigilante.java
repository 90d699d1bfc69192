/*
 * Lists guard report entries and shows the start and end date-time text for each one. An icon
 * opens Visor_BitacoraVigilante with the entry's id for entries whose detail value is nonzero.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obvotix.myapplication.Entidades.ReporteVigilanteBE;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.StringUtils;
import obvotix.myapplication.Visor_BitacoraVigilante;

public class AdapterReporteVigilante extends  RecyclerView.Adapter<AdapterReporteVigilante.MyViewHolder>{

    private List<ReporteVigilanteBE> dataSet;
    Context mContext;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView LblDatosInicio;
        TextView LblDatosTermina;
        ImageView imgVerReporteDetalle;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.LblDatosInicio = itemView.findViewById(R.id.LblDatosInicio);
            this.LblDatosTermina = itemView.findViewById(R.id.LblDatosTermina);
            this.imgVerReporteDetalle = itemView.findViewById(R.id.imgVerReporteDetalle);
        }
    }

    public AdapterReporteVigilante( List<ReporteVigilanteBE> data,Context context) {
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vigilante_reporte, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {

        TextView LblDatosInicio = holder.LblDatosInicio;
        TextView LblDatosTermina = holder.LblDatosTermina;
        ImageView imgVerReporteDetalle = holder.imgVerReporteDetalle;



        // Date and time are joined with a space, so an entry with both missing still yields " ".
        String DatosInicio= dataSet.get(listPosition).getFecha() + " " + dataSet.get(listPosition).getHora();
        String DatosTermina= dataSet.get(listPosition).getFechatermino() + " " + dataSet.get(listPosition).getHoratermino();

        // The label prefix is added only when StringUtils.ValidaCampoVacioPersistencia returns
        // true for the joined text; otherwise the text is shown as it is.
        DatosInicio= StringUtils.ValidaCampoVacioPersistencia(DatosInicio)? "Inició:      " + DatosInicio : DatosInicio  ;
        DatosTermina= StringUtils.ValidaCampoVacioPersistencia(DatosTermina)? "Terminó: " + DatosTermina : DatosTermina  ;

        LblDatosInicio.setText(DatosInicio);
        LblDatosTermina.setText(DatosTermina);


        // Holders are reused, so the icon is hidden on each bind and shown again only when
        // getDetalle is nonzero.
        imgVerReporteDetalle.setVisibility(View.GONE);

        if (dataSet.get(listPosition).getDetalle()!=0) {
            imgVerReporteDetalle.setVisibility(View.VISIBLE);
        }

        // The listener is attached even while the icon is hidden. It uses the position captured at
        // bind and sends the entry id as a String extra named "ProcesoId".
        imgVerReporteDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, Visor_BitacoraVigilante.class);
                intent.putExtra("ProcesoId", String.valueOf(dataSet.get(listPosition).getVigilante_bit_id()));
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
