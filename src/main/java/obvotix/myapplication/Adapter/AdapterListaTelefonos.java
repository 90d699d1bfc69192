/*
 * Lists phone entries by name and number in a ListView, reusing rows through a holder stored in
 * each row's tag. getView fills the holder from the item at the position and makes the whole row
 * place a call to that number. When CALL_PHONE is not granted, a tap opens a dialog that can send
 * the user to this app's settings screen; it does not request the permission directly.
 */
package obvotix.myapplication.Adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import obvotix.myapplication.Encapsular.ListaTelefonos;
import obvotix.myapplication.R;

public class AdapterListaTelefonos extends ArrayAdapter<ListaTelefonos> {

    private ArrayList<ListaTelefonos> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        /**
         * Only txtNombre and txtTelefono are looked up and filled in getView.
         */
        TextView txtNombre;
        TextView txtTelefono;
        TextView txtVersion;
        ImageView info;
    }

    public AdapterListaTelefonos(ArrayList<ListaTelefonos> data, Context context) {
        super(context, R.layout.row_lista_telefonos, data);
        this.dataSet = data;
        this.mContext=context;

    }

    /**
     * Updated on every getView call to the position just bound.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ListaTelefonos dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflation and view lookup happen only for a new row; a recycled row already carries its
        // holder in its tag, so lookups run once per row.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing parent with false uses its layout params while leaving attachment to the
            // ListView.
            convertView = inflater.inflate(R.layout.row_lista_telefonos, parent, false);
            viewHolder.txtNombre = convertView.findViewById(R.id.txtNombreListaTelefono);
            viewHolder.txtTelefono = convertView.findViewById(R.id.txtTelefonoListaTelefono);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        viewHolder.txtNombre.setText(dataModel.getNombre());
        // The number both shown and dialed comes from getRespuesta.
        viewHolder.txtTelefono.setText(dataModel.getRespuesta());

        // The listener is replaced on each call, so a recycled row always dials its current item.
        convertView.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dataModel.getRespuesta()));

            // The permission is checked at tap time, so a grant made in settings takes effect on
            // the next tap without rebuilding the list.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                mensaje();
            }else{
                mContext.startActivity(intent);
            }
        }});

        return convertView;
    }

    public void mensaje() {
        // Showing an AlertDialog requires mContext to be an Activity, since the dialog needs a
        // window token.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle("Atención");
        alertBuilder.setMessage("Para la correcta funcionalidad de la aplicación habilite los permisos necesarios, pulsa aceptar, luego da click en ''Permisos'' y actívalos");
        alertBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    // Opens this app's details page in system settings, addressed by its package
                    // name.
                    Intent i =  new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getContext().getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets startActivity succeed when mContext is not an Activity. Any
                    // failure to start is swallowed, and the dialog just closes.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }catch(Exception ex){

                }

            }
        });
        alertBuilder.setNegativeButton("Omitir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "Omitir" only closes the dialog, and no call is placed.
                dialog.cancel();
            }
        });
        alertBuilder.show();
    }



}
