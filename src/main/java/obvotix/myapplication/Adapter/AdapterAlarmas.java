/*
 * Renders ListaAlarmas entries as list rows, filling a name, a fixed alarm icon, an active or
 * inactive status with a matching image, and a phone number. Both the superclass and getView use
 * item_accesoriopersona, so that layout must contain imgEstatusAlarma, labEstatusAlarma and
 * labTelefonoAlarma. Otherwise findViewById returns null and the setText calls throw. A new row is
 * inflated on every call.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obvotix.myapplication.Encapsular.ListaAlarmas;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

public class AdapterAlarmas extends ArrayAdapter<ListaAlarmas> {

    private ArrayList<ListaAlarmas> dataSet;
    Context mContext;
    PreferenceData preferenceData;
    TextView nombreAccesorio;
    ImageView imagenAccesorio;
    Button btnAlarma;
    TextView nombreAlarma, labEstatusAlarma, labTelefonoAlarma;
    ImageView  imgEstatusAlarma;

    public AdapterAlarmas(ArrayList<ListaAlarmas> data, Context context) {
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

        imgEstatusAlarma = item.findViewById(R.id.imgEstatusAlarma);
        labEstatusAlarma = item.findViewById(R.id.labEstatusAlarma);
        labTelefonoAlarma = item.findViewById(R.id.labTelefonoAlarma);


        nombreAccesorio.setText(dataSet.get(position).getNombre_alarma());
        // Every alarm gets the same icon; unlike the accessory adapter, nothing here depends on
        // the entry's type.
        imagenAccesorio.setImageResource(R.drawable.boton_alermasicon);

        // Only status 1 counts as active. Any other value, for example 0 or 2, shows NO ACTIVA
        // with the incorrect icon.
        if(dataSet.get(position).getEstatus()==1){ //alarmas activas
            labEstatusAlarma.setText("ACTIVA");
            imgEstatusAlarma.setImageResource(R.drawable.asistencia_correcto);

        }else{
            labEstatusAlarma.setText("NO ACTIVA");
            imgEstatusAlarma.setImageResource(R.drawable.asistencia_incorrecto);

        }

        labTelefonoAlarma.setText(dataSet.get(position).getNumero());



        return item;

    }


}
