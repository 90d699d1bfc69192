/*
 * Fills ListView rows from ListaAlertaDetalle items, showing each item's name, reply text and date
 * in R.layout.row_lista_alertas. A holder object stored in each row's tag saves repeated view
 * lookups when rows are recycled.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obvotix.myapplication.Encapsular.ListaAlertaDetalle;
import obvotix.myapplication.R;

public class DetalleListaAlertasDetalle extends ArrayAdapter<ListaAlertaDetalle> {

    private ArrayList<ListaAlertaDetalle> dataSet;
    Context mContext;
    private int lastPosition = -1;

    private static class ViewHolder {
        TextView txtNombre;
        TextView txtMensaje;
        TextView txtFecha;
        ImageView info;
    }
    public DetalleListaAlertasDetalle(ArrayList<ListaAlertaDetalle> data, Context context) {
        // The superclass gets the same list instance, so getItem and the item count come from it.
        super(context, R.layout.row_lista_alertas, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ListaAlertaDetalle dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        DetalleListaAlertasDetalle.ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new row is inflated only when there is no recycled view; its looked-up views are
        // stored in the tag so later reuse skips findViewById.
        if (convertView == null) {

            viewHolder = new DetalleListaAlertasDetalle.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_lista_alertas, parent, false);

            viewHolder.txtNombre = convertView.findViewById(R.id.txtNombreListaDetalleAlerta);
            viewHolder.txtMensaje = convertView.findViewById(R.id.txtMensajeListaDetalleAlerta);
            viewHolder.txtFecha = convertView.findViewById(R.id.txtFechaDetalleAlerta);


            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // Assumes every recycled view came from this adapter with a ViewHolder tag set.
            viewHolder = (DetalleListaAlertasDetalle.ViewHolder) convertView.getTag();
            result=convertView;
        }

        lastPosition = position;

        // All three fields are set on every call, overwriting text left from the row's previous
        // item.
        viewHolder.txtNombre.setText(dataModel.getNombre());
        viewHolder.txtMensaje.setText(dataModel.getRespuesta());
        viewHolder.txtFecha.setText(dataModel.getFecha());

        // Return the completed view to render on screen
        return result;
    }

}
