/*
 * Builds rows for a person's accessories from AccesoriosPersonaBE entries, each showing the
 * accessory name in item_accesoriopersona. getView first writes the raw accessory code as the
 * label. It then swaps both label and icon for one special code, so every other entry keeps the
 * icon the layout defines.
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

import obvotix.myapplication.Entidades.AccesoriosPersonaBE;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

public class AdapterAccesoriosPersona extends ArrayAdapter<AccesoriosPersonaBE> {

    private ArrayList<AccesoriosPersonaBE> dataSet;
    Context mContext;
    PreferenceData preferenceData;
    TextView nombreAccesorio;
    ImageView imagenAccesorio;

    public AdapterAccesoriosPersona(ArrayList<AccesoriosPersonaBE> data, Context context) {
        super(context, R.layout.item_accesoriopersona, data);
        this.dataSet = data;
        this.mContext=context;
        preferenceData = new PreferenceData(context);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View item = LayoutInflater.from(mContext).inflate(R.layout.item_accesoriopersona, null);

        nombreAccesorio = item.findViewById(R.id.nombreAccesorio);
        imagenAccesorio = item.findViewById(R.id.imagenAccesorio);

        nombreAccesorio.setText(dataSet.get(position).getAccesorio());

        // The code is compared after trimming, so a value with surrounding spaces still matches. A
        // null accessory skips the check and keeps the layout's default icon. Any other code keeps
        // the raw text set above.
        if(dataSet.get(position).getAccesorio() !=null && dataSet.get(position).getAccesorio().trim().equals("BOTONALERTAS")){
            //Muestra los detalles del logotipo de botonalertas fisico
            imagenAccesorio.setImageResource(R.drawable.botonalertas_icon);
            // The stored code is replaced by a readable label, so the row never shows BOTONALERTAS
            // itself.
            nombreAccesorio.setText("Botón físico bluetooth");
        }


        return item;

    }


}
