/*
 * Shows a list of alert records as cards, picking an icon from each record's numeric type and
 * showing or hiding the location, image and siren controls from its flags. When a record has a
 * location and is not type 6, its address is built from stored street fields or looked up from
 * latitude and longitude. Card buttons open the map, images or detail screens, passing the alert
 * key and type as intent extras. They can also send a reply or a siren-off request through
 * PHPVolley, with the device's Android ID attached when it can be read. Both reply dialogs end in
 * ContestarAlerta.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obvotix.myapplication.DetalleAlertaActivity;
import obvotix.myapplication.Encapsular.DataModel;
import obvotix.myapplication.ImagenAlertaActivity;
import obvotix.myapplication.MapsActivity;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PHPVolley;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

public class CustomAdapter  extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {



    /**
     * Held by reference and never copied; click handlers read it by the bound position at click
     * time, not at bind time.
     */
    private ArrayList<DataModel> dataSet;
    public Context ctx;
    /**
     * Scratch text for the address of the row being bound; overwritten on every bind that reaches
     * the location branch, so it only ever holds the last computed address.
     */
    String direccionUbicacion;

    private PreferenceData preferenceData;


    /**
     * Caches the views of R.layout.carviewsimple so each bind reuses them without new lookups.
     */
    public  static  class   MyViewHolder extends RecyclerView.ViewHolder{

        TextView txtMensaje;
        TextView txtTituloAlerta;
        TextView txtUsuarioAlerta;
        TextView txtFechaAlerta;
        ImageView imageView;
        ImageButton btnUbicacion;
        ImageButton btnRespuesta;
        ImageButton btnVer;
        ImageButton btnImagenes;

        ImageButton btnApagarSirena;

        TextView Porcentajes;
        TextView txtUbicacion;
        TextView titUbicacion;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.txtMensaje=itemView.findViewById(R.id.txtMensaje);
            this.txtTituloAlerta=itemView.findViewById(R.id.txtTituloAlerta);
            this.txtUsuarioAlerta=itemView.findViewById(R.id.txtUsuarioAlerta);
            this.txtFechaAlerta=itemView.findViewById(R.id.txtFechaAlerta);
            this.imageView=itemView.findViewById(R.id.img_ico_alert);
            btnUbicacion=itemView.findViewById(R.id.btnUbicacionAlerta);
            btnRespuesta=itemView.findViewById(R.id.btnResponderAlerta);
            // These hidden views (reply and view buttons, percentages) use INVISIBLE, so they
            // still take layout space. onBindViewHolder never changes their visibility, so they
            // stay hidden on every row.
            btnRespuesta.setVisibility(View.INVISIBLE);


            btnVer=itemView.findViewById(R.id.btnVerAlerta);
            btnVer.setVisibility(View.INVISIBLE);

            btnImagenes=itemView.findViewById(R.id.btnVerImagesAlerta);

            btnApagarSirena=itemView.findViewById(R.id.btnApagarSirena);

            Porcentajes=itemView.findViewById(R.id.txtPorcentajes);
            Porcentajes.setVisibility(View.INVISIBLE);

            txtUbicacion=itemView.findViewById(R.id.TxtubicacionAlerta);
            titUbicacion=itemView.findViewById(R.id.txtUbicacion);

        }
    }

    /**
     * Needs a Context that can start activities and show dialogs, since click handlers call
     * ctx.startActivity and build AlertDialogs with it.
     */
    public CustomAdapter(ArrayList<DataModel> data,Context ctx) {

        this.dataSet = data;

        this.ctx=ctx;
        preferenceData = new PreferenceData(ctx);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.carviewsimple, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {

        ImageView imageView = holder.imageView;


        final   TextView txtMensaje=holder.txtMensaje;

        final TextView   txtTituloAlerta=holder.txtTituloAlerta;

        final   TextView txtUsuarioAlerta=holder.txtUsuarioAlerta;
        final   TextView txtFechaAlerta=holder.txtFechaAlerta;
        final   TextView Porcentajes=holder.Porcentajes;

        final TextView txtUbicacion=holder.txtUbicacion;
        final TextView titUbicacion=holder.titUbicacion;

        Boolean PoseeSirena=false;
        ImageButton btnUbicacion=holder.btnUbicacion;
        ImageButton btnRespuesta=holder.btnRespuesta;
        ImageButton btnVer=holder.btnVer;
        ImageButton btnImagenes=holder.btnImagenes;

        ImageButton btnApagarSirena=   holder.btnApagarSirena;

        // The switch has no default, so a type outside 1–6, 9 and 10 leaves whatever icon the
        // recycled holder showed before.
        switch (dataSet.get(listPosition).getTipo()){

                case 6:

                 imageView.setImageResource(R.drawable.asamblea_grande);
                break;
                case 1:

                 imageView.setImageResource(R.drawable.icn_panico);
                 // Only type 1 enables the siren-off button below.
                 PoseeSirena=true;

                break;

                case 2:

                 imageView.setImageResource(R.drawable.icn_sospecha);
                break;

                case 10:
                    imageView.setImageResource(R.drawable.icn_alertamujer);
                   break;

               case 5:

                 imageView.setImageResource(R.drawable.desastre_natural);
                break;
                case 3:
                    //emergencia
                  imageView.setImageResource(R.drawable.ic_emergencia);
                  break;

                case 4:

                 imageView.setImageResource(R.drawable.ic_gps);



                break;

            case 9:

                imageView.setImageResource(R.drawable.icn_panicosilencioso);



                break;

        }

        // Both branches are needed because holders are recycled; without the GONE branch a siren
        // button from an earlier type 1 row would stay visible.
        if(PoseeSirena==true){
            btnApagarSirena.setVisibility(View.VISIBLE);
        }else{
            btnApagarSirena.setVisibility(View.GONE);
        }

        if(dataSet.get(listPosition).getUbicacion()==1)
        {
            // Type 6 hides all location views even when its location flag is 1.
            if(dataSet.get(listPosition).getTipo()==6){
                btnUbicacion.setVisibility(View.GONE);
                txtUbicacion.setVisibility(View.GONE);
                titUbicacion.setVisibility(View.GONE);
            }else{
                btnUbicacion.setVisibility(View.VISIBLE);

                txtUbicacion.setVisibility(View.GONE);
                titUbicacion.setVisibility(View.GONE);

                // Built on every bind, but only used when the record has no stored street.
                Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
                List<Address> addresses;

                try {


                    // A stored street takes priority over reverse geocoding. For example, street
                    // "Reforma", number "12" and interior "3" give "Reforma 12 int: 3"; the " int:
                    // " part is added only when the interior passes the same non-empty check.
                    if(StringUtils.ValidaCampoVacioPersistencia(dataSet.get(listPosition).getCalledomicilio()))
                    {
                        direccionUbicacion=dataSet.get(listPosition).getCalledomicilio()+" "+dataSet.get(listPosition).getNumerodomicilio();
                        if(StringUtils.ValidaCampoVacioPersistencia(dataSet.get(listPosition).getNumerointeriordomicilio()))
                        {
                            direccionUbicacion=direccionUbicacion+" int: "+dataSet.get(listPosition).getNumerointeriordomicilio();
                        }


                    }else
                    {

                        // Asks for at most one result; an empty list makes get(0) throw, which the
                        // catch below swallows, leaving the address labels hidden while the map
                        // button stays visible.
                        addresses = geocoder.getFromLocation(dataSet.get(listPosition).getLatitud(), dataSet.get(listPosition).getLongitud(), 1);




                        // Missing address parts are null, and string concatenation turns them into
                        // the literal text "null", which the replacements below strip.
                        direccionUbicacion=addresses.get(0).getThoroughfare()+" "+addresses.get(0).getSubThoroughfare()+", "+
                                addresses.get(0).getSubLocality()+", "+addresses.get(0).getSubAdminArea();



                        // ", null" is removed first so the separator disappears with the missing
                        // part, then bare "null" is removed. For example, "Centro null, null, X"
                        // becomes "Centro null, X", then "Centro , X".
                        direccionUbicacion=direccionUbicacion.replace(", null", "");
                        direccionUbicacion=direccionUbicacion.replace("null", "");
                        direccionUbicacion=direccionUbicacion.replace("NULL", "");
                        direccionUbicacion=direccionUbicacion.replace("Bauchi", "");

                        if(direccionUbicacion==null)
                        {
                            direccionUbicacion="Dirección no disponible";
                        }

                        // If every part was null, "null null, null, null" shrinks to a single
                        // space, which trims to empty and falls back to the placeholder.
                        if(direccionUbicacion.trim().equals(""))
                        {
                            direccionUbicacion="Dirección no disponible";
                        }

                        if(direccionUbicacion.trim().equals(","))
                        {
                            direccionUbicacion="Dirección no disponible";
                        }

                        addresses.clear();



                    }



                    // Reached only when nothing above threw, so the address labels become visible
                    // only after a successful street or geocode result.
                    txtUbicacion.setText(direccionUbicacion);

                    System.gc();


                    txtUbicacion.setVisibility(View.VISIBLE);
                    titUbicacion.setVisibility(View.VISIBLE);

                }catch (Exception e)
                {

                }


            }

        }else
        {
            // No location: the map button and both address labels are hidden so a recycled holder
            // does not keep them.
            btnUbicacion.setVisibility(View.GONE);
            txtUbicacion.setVisibility(View.GONE);
            titUbicacion.setVisibility(View.GONE);
        }



        // A flag of 1 shows the images button; any other value hides it.
        if(dataSet.get(listPosition).getImagenes()==1){btnImagenes.setVisibility(View.VISIBLE);}else{btnImagenes.setVisibility(View.GONE);}

        //ESTABLESCO LOS DATOS DE LA ALERTA
        final  String titulo=dataSet.get(listPosition).getTitulo().toUpperCase();
        // Date and hour are joined with one space. The title, user and message are upper-cased
        // here, so a null from any of these getters throws during bind.
        final  String fecha=dataSet.get(listPosition).getFecha()+" "+dataSet.get(listPosition).getHora();
        final  String usuario=dataSet.get(listPosition).getUsuario().toString().toUpperCase();
        final  String mensaje=dataSet.get(listPosition).getMensaje().toUpperCase();

        // The percentage is passed through unchanged, both to the hidden label and to the detail
        // screen.
        final String porcentaje=dataSet.get(listPosition).getPorcentajes();

        txtMensaje.setText(mensaje);
        txtTituloAlerta.setText(titulo);
        txtUsuarioAlerta.setText(usuario);
        txtFechaAlerta.setText(fecha);

        Porcentajes.setText(porcentaje);

        //ABRIR DETALME DE ALERTA
        btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                {

                    // The user, title, message, date and percentage sent here are the strings
                    // captured at bind time, already upper-cased. Location, images, type and key
                    // are read from dataSet when the click happens.
                    intent=new Intent(ctx, DetalleAlertaActivity.class);

                    intent.putExtra("porcentaje",porcentaje);
                    intent.putExtra("ubicacion",dataSet.get(listPosition).getUbicacion());
                    intent.putExtra("imagenes",dataSet.get(listPosition).getImagenes());
                    intent.putExtra("TipoAlerta",dataSet.get(listPosition).getTipo());
                    intent.putExtra("ClaveAlerta",dataSet.get(listPosition).getClaveAlerta());
                    intent.putExtra("usuario",usuario);
                    intent.putExtra("titulo",titulo);
                    intent.putExtra("mensaje",mensaje);
                    intent.putExtra("fechas",fecha);

                    ctx.startActivity(intent);
                }

            }
        });


        //ABRIR UBICACION DE ALERTA
        btnUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //SE ENVIAN LA CLAVE Y EL TIPO DE ALERTA
                Intent intent=new Intent(ctx, MapsActivity.class);

                // The map screen receives only the alert type and key, not the coordinates.
                intent.putExtra("TipoAlerta",dataSet.get(listPosition).getTipo());
                intent.putExtra("ClaveAlerta",dataSet.get(listPosition).getClaveAlerta());
                ctx.startActivity(intent);
            }
        });




        btnRespuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Type 6 gets a yes/no dialog with the key upper-cased; any other type gets a
                // free-text dialog with the key as stored.
                if(dataSet.get(listPosition).getTipo()==6)//es asamblea
                {

                    MostraDialogoRespuestaAsamblea(dataSet.get(listPosition).getTitulo().toUpperCase(),dataSet.get(listPosition).getMensaje().toUpperCase(),dataSet.get(listPosition).getClaveAlerta().toUpperCase());
                }else{
                    MostraDialogoRespuesta("Responder Mensaje".toUpperCase(),"Para responder la alerta enviada por: ".toUpperCase()+dataSet.get(listPosition).getUsuario().toUpperCase()+", utiliza el siguiente espacio.".toUpperCase(),dataSet.get(listPosition).getClaveAlerta());
                }
            }
        });

        //ABRIR IMAGENES DE ALERTA
            btnImagenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ctx, ImagenAlertaActivity.class);
                // Unlike the detail screen, the image screen receives the title and message in
                // their original case.
                intent.putExtra("TipoAlerta",dataSet.get(listPosition).getTipo());
                intent.putExtra("ClaveAlerta",dataSet.get(listPosition).getClaveAlerta());
                intent.putExtra("titulo",dataSet.get(listPosition).getTitulo());
                intent.putExtra("mensaje",dataSet.get(listPosition).getMensaje());
                ctx.startActivity(intent);
            }
            });


        btnApagarSirena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only reachable on type 1 rows, the only ones where this button is visible.
                ApagarSirenaAlerta(dataSet.get(listPosition).getClaveAlerta());
            }
        });


    }//onBindViewHolder


    /**
     * SI and NO each send that literal word as the reply text for the alert; CANCELAR only closes
     * the dialog without any request.
     */
    public void MostraDialogoRespuestaAsamblea(String titulo,String mensaje,final String ClaveAlerta){

        final AlertDialog.Builder builder= new AlertDialog.Builder(ctx);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);

        builder.setIcon(R.drawable.btn_responder);
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContestarAlerta("SI",ClaveAlerta);


            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContestarAlerta("NO",ClaveAlerta);
            }
        });

        builder.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * The reply button sends whatever the EditText holds, with no check, so an empty reply is sent
     * as an empty string.
     */
    public void MostraDialogoRespuesta(String titulo,String mensaje,final String ClaveAlerta){

        final AlertDialog.Builder builder= new AlertDialog.Builder(ctx);
        builder.setTitle(titulo);

        builder.setMessage(mensaje);

        // A new EditText is created for each dialog and captured by the positive-button listener,
        // which reads it when pressed.
        final EditText input = new EditText(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setIcon(R.drawable.btn_responder);
        builder.setPositiveButton("RESPONDER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ContestarAlerta(input.getText().toString(),ClaveAlerta);
                dialog.cancel();

            }
        });

        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }


    /**
     * Builds the request map for a reply: the type tag, the message and the alert key. If reading
     * the Android ID throws, the exception is swallowed and the request is still sent without
     * _ID_ANDROID.
     */
    public void ContestarAlerta(String Mensaje,String ClaveAlerta){

        Map<String, String> params = new HashMap<String, String>();
        params.put("_TIPO","AGREGARALERTARESPUESTA");
        params.put("_MENSAJE",Mensaje);
        params.put("_CLAVEALERTA",ClaveAlerta);
        try{
            params.put("_ID_ANDROID",Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID));
        }catch(Exception e){}

        new PHPVolley(ctx).EnviarRespuestaAlerta(2,params,"Enviado Respuesta Alerta");
    }

    /**
     * Same request shape as ContestarAlerta but with the siren-off type tag and no message; only
     * the alert key and, when readable, the Android ID are sent.
     */
    public void ApagarSirenaAlerta(String ClaveAlerta){

        Map<String, String> params = new HashMap<String, String>();
        params.put("_TIPO","APAGARSIRENAALARMA");
        params.put("_CLAVEALERTA",ClaveAlerta);
        try{
            params.put("_ID_ANDROID",Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID));
        }catch(Exception e){}

        new PHPVolley(ctx).EnviarRespuestaAlerta(2,params,"Apagando Sirena");
    }

    @Override
    public int getItemCount() {
        // Reflects the shared list's current size, so its contents must stay in step with what the
        // RecyclerView was told.
        return dataSet.size();
    }



}
