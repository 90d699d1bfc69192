/*
 * Binds each neighbour record in a list to a row view and turns the row's buttons into requests to
 * the server. getView builds a fresh row for a position, reformats the validity date, derives an
 * online status and an admin flag from the record, picks the role icon, and then shows or hides
 * controls depending on whether the stored ADMIN preference is set. Button taps open confirmation
 * dialogs whose positive action calls EliminarVecino, AsignarDesasignarVigilante or
 * AsignarDesasignarAdmin. Each of those builds a parameter map tagged with a _TIPO and hands it to
 * PHPVolley. The same list given to the constructor serves both the superclass and the position
 * lookups in getView.
 */
package obvotix.myapplication.Adapter;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import obvotix.myapplication.Encapsular.ListaVecinos;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.detalle_vecino;

public class AdapterListaVecinos extends ArrayAdapter<ListaVecinos> {

    /**
     * These view references are overwritten by every getView call, so they point at the most
     * recently built row. Each listener is attached to the widget the field held at that moment,
     * so later calls do not move it.
     */
    TextView txtNombre;
    TextView txtTelefono;
    TextView txtFechaVigencia;
    ImageView eliminarVecino;
    ImageView btnHacerVigilante;
    TextView labMasInformacion;
    ImageView btnLlamar;
    ImageView btnHacerAdmin;
    ImageView iconVecino;
    ImageView imgCalendarioVigencia;
    TextView txtFechaUltimaConexion;
    ImageView imgCalendarioOffLine;

    /**
     * Same list instance passed to the superclass, so positions read here match the adapter's
     * items.
     */
    private ArrayList<ListaVecinos> dataSet;
    Context mContext;
    /**
     * Local stored preferences; getView reads the ADMIN flag and the USUARIO name from it.
     */
    PreferenceData preferenceData;

    private int lastPosition = -1;

    public AdapterListaVecinos(ArrayList<ListaVecinos> data, Context context) {
        super(context, R.layout.row_lista_vecinos, data);
        this.dataSet = data;
        this.mContext = context;
        this.preferenceData = new PreferenceData(mContext);
    }




  /**
   * Asks the server to remove the neighbour identified by phone number tel, with request type
   * ELIMINARVECINO and a progress text taken from a string resource. The device's ANDROID_ID is
   * attached when it can be read. Any exception there is swallowed, and the request then goes out
   * without _ID_ANDROID.
   */
  public void EliminarVecino(String tel){
      Map<String, String> parametros = new HashMap<>();
      parametros.put("_TIPO", "ELIMINARVECINO");
      parametros.put("_TELEFONO",tel);
      try {
          parametros.put("_ID_ANDROID", Settings.Secure.getString(mContext.getContentResolver(),
                  Settings.Secure.ANDROID_ID));
      }catch (Exception ex){


      }
      PHPVolley phpVolley = new PHPVolley(mContext);
      phpVolley.EliminarVecinoGrupo(1,parametros, mContext.getString(R.string.prompt_iniciosesion3));

  }

    /**
     * Sends an ASIGNARVIGILANTE request for tel, passing estadovigilante unchanged as
     * _ESVIGILANTE. getView supplies the record's stored vigilante id here, not a computed new
     * value.
     */
    public void AsignarDesasignarVigilante(String tel,String estadovigilante){
        Map<String, String> parametros = new HashMap<>();
        parametros.put("_TIPO", "ASIGNARVIGILANTE");
        parametros.put("_TELEFONO",tel);
        parametros.put("_ESVIGILANTE", estadovigilante);
        try {
            parametros.put("_ID_ANDROID", Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }catch (Exception ex){

        }

        PHPVolley phpVolley = new PHPVolley(mContext);
        phpVolley.AsignaVigilante(1,parametros, "Procesando...");

    }

    /**
     * Builds an ASIGNAADMINGRUPOVECINOS request carrying the record's stored admin id as _IDADMIN.
     * It sends the request through the same PHPVolley call the vigilante toggle uses, with request
     * code 1 and a fixed progress message.
     */
    public void AsignarDesasignarAdmin(String tel,String idadmin){
        Map<String, String> parametros = new HashMap<>();
        parametros.put("_TIPO", "ASIGNAADMINGRUPOVECINOS");
        parametros.put("_TELEFONO",tel);
        parametros.put("_IDADMIN", idadmin);
        try {
            parametros.put("_ID_ANDROID", Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }catch (Exception ex){

        }
        PHPVolley phpVolley = new PHPVolley(mContext);
        phpVolley.AsignaVigilante(1,parametros, "Procesando...");


    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each returned view
        // carries only the listeners and visibility set below.
        final View fila = LayoutInflater.from(mContext).inflate(R.layout.row_lista_vecinos, null);
        txtNombre = fila.findViewById(R.id.txtNombreListaVecino);
        txtTelefono = fila.findViewById(R.id.txtTelefonoListaVecino);
        txtFechaVigencia = fila.findViewById(R.id.txtFechaListaVecino);
        eliminarVecino = fila.findViewById(R.id.btnEliminarVecino);
        btnHacerVigilante= fila.findViewById(R.id.btnVerUbicacionOperador);
        labMasInformacion= fila.findViewById(R.id.labMasInformacion);
        btnLlamar= fila.findViewById(R.id.btnLlamar);
        btnHacerAdmin= fila.findViewById(R.id.btnHacerAdmin);
        iconVecino= fila.findViewById(R.id.iconVecino);
        imgCalendarioVigencia= fila.findViewById(R.id.imgCalendarioVigencia);
        txtFechaUltimaConexion= fila.findViewById(R.id.txtFechaUltimaConexion);
        imgCalendarioOffLine= fila.findViewById(R.id.imgCalendarioOffLine);
        // The connection widgets and the more-information label start hidden; only the admin
        // branch makes them visible again.
        imgCalendarioOffLine.setVisibility(View.GONE);
        txtFechaUltimaConexion.setVisibility(View.GONE);
        labMasInformacion.setVisibility(View.GONE);
        txtNombre.setText(dataSet.get(position).getNombre());
        txtTelefono.setText(dataSet.get(position).getRespuesta());
        // The raw string is kept as a fallback. When parsing fails, the unformatted value is still
        // displayed and the calendar icon is hidden. A value shaped like YYYY-MM-DD is shown as
        // DD-MM-YYYY.
        String strFechaVigencia = dataSet.get(position).getFechavigencia();
        try
        {
            // DateFormat.parse reads from the start of the string and ignores trailing text, so a
            // date followed by a time still succeeds. A null value, or text that does not begin
            // with a date, throws and lands in the catch.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
            Date date = df.parse(dataSet.get(position).getFechavigencia());
            strFechaVigencia =  df2.format(date);
        }catch (Exception ex){
            imgCalendarioVigencia.setVisibility(View.GONE);
        }

        txtFechaVigencia.setText(strFechaVigencia);


        // A parseable last-connection date means the neighbour is online
        String fEstatusLinea="Offline";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
            df.parse(dataSet.get(position).getFechaLinea());
           fEstatusLinea="Online";

        }catch (Exception ex){


        }

        // Defaults to 0, meaning the plain-neighbour branch, when idadmin is null or not an
        // integer. For example, '7' parses to 7 and selects the admin icons below.
        int intEsAdmin =0;

        if(dataSet.get(position).getIdadmin()!=null){

            try {
                intEsAdmin = Integer.parseInt(dataSet.get(position).getIdadmin());
            }catch (Exception ex){}

        }

        // Kept as a string for the detail screen, so a null or malformed idadmin is sent as '0'.
        final String fEsAdmin  = String.valueOf(intEsAdmin);



        // Each role has four icons. The _pago variants are used when the validity date parses and
        // the others when it does not. Each also has an offline form, used unless the neighbour is
        // online or is the logged-in user, whose name equals the USUARIO preference.
        if (intEsAdmin==0){


            // Verificar la fecha de vigencia
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
                // The parse result is discarded; success alone picks the branch.
                df.parse(dataSet.get(position).getFechavigencia());
                if ((fEstatusLinea.equals("Online") || preferenceData.getValueString("USUARIO").equals(dataSet.get(position).getNombre()))){
                    iconVecino.setImageResource(R.drawable.vecino_icon_pago);
                }else
                {
                    iconVecino.setImageResource(R.drawable.vecino_icon_pagooffline);
                }

            }catch (Exception ex){
                if ((fEstatusLinea.equals("Online") || preferenceData.getValueString("USUARIO").equals(dataSet.get(position).getNombre()))){
                    iconVecino.setImageResource(R.drawable.vecino_icon_);
                }else
                {
                    iconVecino.setImageResource(R.drawable.vecino_icon_offline);
                }

            }
        }else{
            // A row that already holds an admin id gets no admin button, so the toggle is offered
            // only for rows whose idadmin resolves to 0.
            btnHacerAdmin.setVisibility(View.GONE);
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
                df.parse(dataSet.get(position).getFechavigencia());
                if ((fEstatusLinea.equals("Online") || preferenceData.getValueString("USUARIO").equals(dataSet.get(position).getNombre()))){
                    iconVecino.setImageResource(R.drawable.admin_icon_pago);
                }else
                {
                    iconVecino.setImageResource(R.drawable.admin_icon_pago_offline);
                }

            }catch (Exception ex){
                if ((fEstatusLinea.equals("Online") || preferenceData.getValueString("USUARIO").equals(dataSet.get(position).getNombre()))){
                    iconVecino.setImageResource(R.drawable.admin_icon_);
                }else
                {
                    iconVecino.setImageResource(R.drawable.admin_icon_offline);
                }

            }


        }



        // Non-admin viewers see only the name and the icon. The call, delete and role buttons, the
        // phone and the validity date are hidden, and neither the row nor the call button gets a
        // click listener.
        if( !preferenceData.getValueBoolean("ADMIN")){
            eliminarVecino.setVisibility(View.GONE);
            txtTelefono.setVisibility(View.GONE);
            btnHacerVigilante.setVisibility(View.GONE);
            btnLlamar.setVisibility(View.GONE);
            btnHacerAdmin.setVisibility(View.GONE);
            imgCalendarioVigencia.setVisibility(View.GONE);
            txtFechaVigencia.setVisibility(View.GONE);
        }else{
            imgCalendarioOffLine.setVisibility(View.VISIBLE);
            txtFechaUltimaConexion.setVisibility(View.VISIBLE);
            labMasInformacion.setVisibility(View.VISIBLE);
            // The logged-in user's own row is forced to Online here. fEstatusLinea is updated so
            // the detail screen receives the same status the row shows.
            String strTextoLinea="Online";
            if ((fEstatusLinea.equals("Online") || preferenceData.getValueString("USUARIO").equals(dataSet.get(position).getNombre()))){
                imgCalendarioOffLine.setImageResource(R.drawable.icon_online);
                txtFechaUltimaConexion.setText(  strTextoLinea);
                fEstatusLinea="Online";

            }else
            {
                imgCalendarioOffLine.setImageResource(R.drawable.icon_offline);
                strTextoLinea="Offline";
                txtFechaUltimaConexion.setText(  strTextoLinea);
                fEstatusLinea="Offline";

            }




            btnLlamar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  // getRespuesta is used as the phone number throughout this adapter. Without the
                  // CALL_PHONE permission the tap does nothing, and no permission request is made.
                  Intent intent = new Intent (Intent.ACTION_CALL, Uri.parse("tel:" + dataSet.get(position).getRespuesta()));
                    if(ActivityCompat.checkSelfPermission(getContext(),android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                      return;
                    }
                    mContext.startActivity(intent);

                }
            });


            // Copied to final locals because the anonymous listener can only capture effectively
            // final values, and fEstatusLinea is reassigned above.
            final String strFechaMuestraModal = strFechaVigencia;
            final String finalFEstatusLinea = fEstatusLinea;
            fila.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Hands the detail screen the values shown on the row, including the formatted
                    // validity date and the admin id as a string.
                    Intent intent = new Intent(mContext, detalle_vecino.class);
                    intent.putExtra("Nombre", dataSet.get(position).getNombre());
                    intent.putExtra("Telefono", dataSet.get(position).getRespuesta());
                    intent.putExtra("Correo", dataSet.get(position).getCorreo());
                    intent.putExtra("intEsAdmin", fEsAdmin);
                    intent.putExtra("FechaVigencia", strFechaMuestraModal);
                    intent.putExtra("EstatusLinea", finalFEstatusLinea);


                    mContext.startActivity(intent);
                }
            });

            // A null vigilante id leaves the layout's default icon. A value of '0' after trimming
            // shows the assign icon, and any other value shows the remove icon.
            if(dataSet.get(position).getId_persona_vigilante()!=null) {
                if (dataSet.get(position).getId_persona_vigilante().trim().equals("0")) {
                    btnHacerVigilante.setImageResource(R.drawable.icon_vigilantehacer);
                } else {
                    btnHacerVigilante.setImageResource(R.drawable.icon_vigilantequitar);
                }
            }

        }


        // Matches names containing INVITADO or 'PENDIENTE ', including the trailing space.
        // Non-admin viewers get the whole row hidden. Admins keep the row, but its date, role and
        // connection widgets are hidden.
        if (dataSet.get(position).getNombre().contains("INVITADO")||dataSet.get(position).getNombre().contains("PENDIENTE ")) {

            if( !preferenceData.getValueBoolean("ADMIN")){
                fila.setVisibility(View.GONE);
            }

            imgCalendarioVigencia.setVisibility(View.GONE);
            txtFechaVigencia.setVisibility(View.GONE);
            btnHacerVigilante.setVisibility(View.GONE);
            btnHacerAdmin.setVisibility(View.GONE);
            txtFechaUltimaConexion.setVisibility(View.GONE);
            imgCalendarioOffLine.setVisibility(View.GONE);
        }

        // Captured again for the date dialog, which is wired for every row even when its icon is
        // hidden. The message shows the formatted date, or the raw value when parsing failed.
        final String strFechaMuestraModal = strFechaVigencia;

        imgCalendarioVigencia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
                dialogo1.setMessage("Fecha de vencimiento de la licencia del Vecino: "+strFechaMuestraModal);
                dialogo1.setPositiveButton("Cerrar mensaje", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();

                    }
                });
                dialogo1.show();

            }
        });

    // The delete confirmation passes the record's phone to EliminarVecino. Nothing is removed from
    // dataSet here, so the row stays in the list after the request is sent.
    eliminarVecino.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
            dialogo1.setMessage("Esta seguro que quiere eliminar el vecino?");
            dialogo1.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    EliminarVecino(dataSet.get(position).getRespuesta());


                }
            });
            dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    dialogo1.cancel();
                }
            });
            dialogo1.show();
        }
    });

        btnHacerAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The parsed id only chooses the dialog wording: 0 offers assignment and anything
                // else offers removal. Null or non-numeric values count as 0. What gets sent is
                // the raw idadmin string, not this number.
                int id_admin_vigilante =0;

                if(dataSet.get(position).getIdadmin()!=null){

                    try {
                        id_admin_vigilante = Integer.parseInt(dataSet.get(position).getIdadmin());
                    }catch (Exception ex){}



                }


                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
                if(id_admin_vigilante==0) {
                    dialogo1.setMessage("Estas seguro que deseas asignar a este vecino como administrador?");
                }else{
                    dialogo1.setMessage("Estas seguro que deseas desasignar a este vecino como administrador?");
                }
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        AsignarDesasignarAdmin(dataSet.get(position).getRespuesta(),dataSet.get(position).getIdadmin());
                    }
                });
                dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
            }
        });


        btnHacerVigilante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern as the admin toggle. The id is parsed without trimming, so only the
                // wording depends on it, and the raw id_persona_vigilante string is what
                // AsignarDesasignarVigilante receives.
                int id_persona_vigilante =0;

                if(dataSet.get(position).getId_persona_vigilante()!=null){

                 try {
                      id_persona_vigilante = Integer.parseInt(dataSet.get(position).getId_persona_vigilante());
                   }catch (Exception ex){}



                }


                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
                if(id_persona_vigilante==0) {
                    dialogo1.setMessage("Estas seguro que deseas asignar a este vecino como vigilante?");
                }else{
                    dialogo1.setMessage("Estas seguro que deseas desasignar a este vecino como vigilante?");
                }
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        AsignarDesasignarVigilante(dataSet.get(position).getRespuesta(),dataSet.get(position).getId_persona_vigilante());
                    }
                });
                dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
            }
        });



        // For INVITADO or PENDIENTE rows shown to a non-admin viewer, the returned view has
        // visibility GONE but still occupies its position in the adapter.
        return fila;
    }
}
