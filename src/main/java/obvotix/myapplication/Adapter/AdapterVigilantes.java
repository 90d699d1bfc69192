/*
 * Fills a list of guards, showing each one's name, last connection text and an online or offline
 * icon taken from the monitoring flag. Only the row whose guard key matches the key given to the
 * constructor shows a button: go online when it is offline, or go offline when it is online.
 * Drawing that row also writes the "_SOYVIGILANTEACTIVO" preference. The buttons send a status
 * change through PHPVolley; going offline asks for confirmation first.
 */
package obvotix.myapplication.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obvotix.myapplication.Encapsular.ListaVigilantes;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;

public class AdapterVigilantes extends ArrayAdapter<ListaVigilantes> {
    private ArrayList<ListaVigilantes> dataSet;
    Context mContext;
    /**
     * These view fields belong to the adapter and are overwritten on every getView call; the click
     * listeners capture the position, not these fields.
     */
    ImageView imgEstatusVigilante,btnCambioEstatusLinea,btnCambioEstatusFueraLinea;
    String strVigilante;
    TextView txtNombreVigilante,txtClaveVigilante;
    PreferenceData preferenceData;

    public AdapterVigilantes(ArrayList<ListaVigilantes> data, Context context,String _strVigilante) {
        super(context, R.layout.item_vigilante_new, data);
        this.dataSet = data;
        this.mContext=context;
        this.strVigilante=_strVigilante;
        preferenceData = new PreferenceData(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is never reused. The null parent
        // means the root's layout params from the XML are not applied.
        View v=LayoutInflater.from(mContext).inflate(R.layout.item_vigilante_new, null);
        imgEstatusVigilante=v.findViewById(R.id.imgEstatusVigilante);
        txtNombreVigilante=v.findViewById(R.id.txtNombreVigilante);
        txtClaveVigilante=v.findViewById(R.id.txtClaveVigilante);
        btnCambioEstatusLinea=v.findViewById(R.id.btnCambioEstatusLinea);
        btnCambioEstatusFueraLinea=v.findViewById(R.id.btnCambioEstatusFueraLinea);
        txtNombreVigilante.setText(dataSet.get(position).getNombre());

        String strUltimaConexion="";

        strUltimaConexion=dataSet.get(position).getFechaultima() + " " + dataSet.get(position).getHoraultima();

        if (strUltimaConexion==null) {
            strUltimaConexion="";
        };

        // Null parts become the text "null" when joined. For example, two null fields give "null
        // null", which becomes " " here, trims to empty and is shown with no prefix.
        strUltimaConexion=strUltimaConexion.replace("NULL","");
        strUltimaConexion=strUltimaConexion.replace("null","");

        if (!strUltimaConexion.trim().equals(""))
        {
            txtClaveVigilante.setText("Última conexión: "+strUltimaConexion);
        }
        else
        {
            txtClaveVigilante.setText(strUltimaConexion);
        }

        // Both buttons start hidden on each row, and at most one is shown below.
        btnCambioEstatusLinea.setVisibility(View.GONE);
        btnCambioEstatusFueraLinea.setVisibility(View.GONE);

        if (strVigilante!=null) {
            if (dataSet.get(position).getClave_vigilante()!=null) {
                // Keys are compared after trimming both sides, and this branch also needs a
                // monitoring value.
                if (strVigilante.trim().equals(dataSet.get(position).getClave_vigilante().trim()) && dataSet.get(position).getMonitoreo() != null) {
                    // Monitoring counts as active for "1" or "true" in any case; any other value
                    // counts as offline.
                    if (dataSet.get(position).getMonitoreo().toUpperCase().equals("1") || dataSet.get(position).getMonitoreo().toUpperCase().equals("TRUE")) {
                        imgEstatusVigilante.setImageResource(R.drawable.vigilante_icon7);
                        btnCambioEstatusFueraLinea.setVisibility(View.VISIBLE);
                        // The preference is rewritten each time the matching row is drawn, so it
                        // follows the last value seen for the current guard.
                        preferenceData.setValuesString("_SOYVIGILANTEACTIVO","SI");
                    } else {
                        imgEstatusVigilante.setImageResource(R.drawable.vigilante_icon_offline7);
                        btnCambioEstatusLinea.setVisibility(View.VISIBLE);
                        preferenceData.setValuesString("_SOYVIGILANTEACTIVO","");
                    }
                }
            }
        }

        // Sets the icon for every row, including the matching one; a row with null monitoring
        // keeps the icon from the layout.
        if (dataSet.get(position).getMonitoreo() != null) {
            if (dataSet.get(position).getMonitoreo().toUpperCase().equals("1") || dataSet.get(position).getMonitoreo().toUpperCase().equals("TRUE")) {
                imgEstatusVigilante.setImageResource(R.drawable.vigilante_icon7);
            } else {
                imgEstatusVigilante.setImageResource(R.drawable.vigilante_icon_offline7);
            }
        }

        btnCambioEstatusLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going online sends the request at once, with no confirmation.
                AsignarEstatusVigilante(dataSet.get(position).getClave_vigilante(),true);
            }
        });

        btnCambioEstatusFueraLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Desea cambiar su estatus a vigilante fuera de línea?");
                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the "Si" button sends the offline request; "No" just closes the
                        // dialog.
                        AsignarEstatusVigilante(dataSet.get(position).getClave_vigilante(),false);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();

            }
        });

        return v;

    }

    /**
     * Sends a status change for one guard: "_ESTATUS_VIGILANTE" is "1" for true and "0" for false,
     * and both the flag and the map go to PHPVolley.CambiarEstatusVigilante. Nothing in this
     * method updates dataSet or redraws the row.
     */
    public void AsignarEstatusVigilante(String strCveVigilante,boolean estatus)
    {
        Map<String, String> params = new HashMap<>();
        params.put("_TIPO", "CAMBIARVIGILANTEESTATUS");
        params.put("_CLAVE_VIGILANTE", strCveVigilante);
        if (estatus) {
            params.put("_ESTATUS_VIGILANTE", "1");
        }
        else {
            params.put("_ESTATUS_VIGILANTE", "0");
        }

        PHPVolley phpVolley = new PHPVolley(mContext);
        phpVolley.CambiarEstatusVigilante(1, params,estatus);
    }

}
