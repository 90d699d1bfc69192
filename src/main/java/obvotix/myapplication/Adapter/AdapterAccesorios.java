/*
 * Turns a list of ListaAccesorios into list-view rows, each showing only the item's name in the
 * item_accesorio layout. The constructor hands the same list to ArrayAdapter, so the row count
 * comes from the superclass, while getView reads each name from dataSet by position.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import obvotix.myapplication.Encapsular.ListaAccesorios;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

public class AdapterAccesorios extends ArrayAdapter<ListaAccesorios> {

    private ArrayList<ListaAccesorios> dataSet;
    Context mContext;
    PreferenceData preferenceData;
    TextView nombreAccesorio;

    public AdapterAccesorios(ArrayList<ListaAccesorios> data, Context context) {
        super(context, R.layout.item_accesorio, data);
        this.dataSet = data;
        this.mContext=context;
        preferenceData = new PreferenceData(context);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is not used, so no row is reused.
        // The nombreAccesorio field is simply overwritten by each call.
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_accesorio, null);

        nombreAccesorio = item.findViewById(R.id.TxtNombreAccesorio);
        nombreAccesorio.setText(dataSet.get(position).getNombre());


        return item;

    }


}
