/*
 * Shows each visit record as a card with its folio, a converted entry date, the name, the address,
 * the comments and up to two photos loaded over the network. Each card has three actions. The
 * return button and the manual end button each send a form POST to generales.getUrlTipo(1) on the
 * single Volley queue made in the constructor, and both read a boolean "estatus" from the JSON
 * reply. The QR end button does not call the server; it starts LectorTerminarAsistencia with the
 * record's ids. The server calls open a dialog through generales, and every outcome closes it
 * again.
 */
package obvotix.myapplication.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import obvotix.myapplication.Encapsular.AsistenciasBE;
import obvotix.myapplication.LectorTerminarAsistencia;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;

public class AsistenciaAdapter extends RecyclerView.Adapter<AsistenciaAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, so changes the caller makes to it are seen on the next
     * bind or count.
     */
    List<AsistenciasBE> asistencias;
    private Context context;
    Activity objActivity;
    PreferenceData preferenceData;
    Generales generales;
    /**
     * Reassigned from the CustomVolleyRequest instance whenever a photo is bound, and used only to
     * give that photo its loader.
     */
    private ImageLoader imageLoader;
    /**
     * One request queue for the adapter, created once so that every button tap reuses it.
     */
    private RequestQueue rqt;

    private long Id_Asistencia = 0;
    /**
     * Written on each QR tap, so both fields hold the ids of the card tapped last and are shared
     * by all cards.
     */
    private long Id_Asistencia_Asistencia = 0;
    private String strAsistencia_id = "0";

    /**
     * The context is used for preferences, generales, the request queue, image loading, the
     * Android ID lookup and starting activities, so it must stay valid while the list is on
     * screen.
     */
    public AsistenciaAdapter(List<AsistenciasBE> asistencias, Context context, Activity actividad){
        this.asistencias = asistencias;
        this.context = context;
        preferenceData = new PreferenceData(context);
        generales = new Generales(this.context);
        rqt = Volley.newRequestQueue(this.context);
        this.objActivity = actividad;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_visitantes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AsistenciasBE asistencia=asistencias.get(position);
        // A recycled holder may come from a card hidden after its visit ended.
        holder.carVisitantes.setVisibility(View.VISIBLE);

        //Thumbnail image
        if(StringUtils.ValidaCampoVacioPersistencia(asistencia.getFoto_ife())) {
            holder.imgIFEVisitante.setVisibility(View.VISIBLE);
            imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
            // The launcher icon shows while the image loads and the alert drawable replaces it if
            // the load fails.
            holder.imgIFEVisitante.setDefaultImageResId(R.mipmap.ic_launcher);
            holder.imgIFEVisitante.setErrorImageResId(android.R.drawable.ic_dialog_alert);
            holder.imgIFEVisitante.setImageUrl(asistencia.getFoto_ife(), imageLoader);
        } else {
            holder.imgIFEVisitante.setVisibility(View.GONE);
        }

        if(StringUtils.ValidaCampoVacioPersistencia(asistencia.getFoto_placas())) {
            holder.imgPlacasVisitante.setVisibility(View.VISIBLE);
            imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
            holder.imgPlacasVisitante.setDefaultImageResId(R.mipmap.ic_launcher);
            holder.imgPlacasVisitante.setErrorImageResId(android.R.drawable.ic_dialog_alert);
            holder.imgPlacasVisitante.setImageUrl(asistencia.getFoto_placas(), imageLoader);
        } else {
            holder.imgPlacasVisitante.setVisibility(View.GONE);
        }

        holder.labFolioVisitante.setText(asistencia.getVisitante_folio());

        String strFecha = "";
        try{
            // Reads only the year-month-day prefix and writes it back in day-month-year order.
            // Trailing text such as a time after the date is ignored by parse. A null or
            // unparsable value lands in the catch and leaves the label empty.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = originalFormat.parse(asistencia.getFechahoraentra());
            DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
            strFecha = targetFormat.format(date);
        } catch (Exception errorConversionFecha){

        }
        holder.labFechaRegistro.setText(strFecha);

        holder.txtNombreDescripcion.setText(asistencia.getNombre_descripcion());
        String strDomicilio = "";
        // Street and number are joined with one space. If only the number passes the check, the
        // text starts with a space, so number "12" alone gives " 12". If neither passes, the text
        // is empty.
        strDomicilio = (StringUtils.ValidaCampoVacioPersistencia(asistencia.getCalledomicilio()) ? asistencia.getCalledomicilio() : "");
        strDomicilio = (StringUtils.ValidaCampoVacioPersistencia(asistencia.getNumerodomicilio()) ? strDomicilio + " " + asistencia.getNumerodomicilio(): strDomicilio);
        holder.txtDomicilioVisitante.setText(strDomicilio);
        holder.txtDescripcion.setText(asistencia.getComentarios());

        // Hidden first, then shown only when the return value is a non-null empty string. The null
        // check before equals keeps a missing value from throwing.
        holder.btnRegresaVisita.setVisibility(View.GONE);
        if(asistencia.getRegresa_visita() != null) {
            if(asistencia.getRegresa_visita().equals(""))
                holder.btnRegresaVisita.setVisibility(View.VISIBLE);
        }

        holder.btnRegresaVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is opened before the request is queued. The success listener, the
                // error listener and the outer catch each close it, so it never stays open after
                // the request ends.
                generales.showpDialog("Procesando...", false);
                try {
                    StringRequest strRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject responseJSON = new JSONObject(response);
                                        // getBoolean throws when "estatus" is missing or not a
                                        // boolean. The catch below treats that the same as a false
                                        // status.
                                        boolean respuesta = responseJSON.getBoolean("estatus");

                                        if(respuesta) {
                                            // Only a true status hides the button, so a failed
                                            // call leaves it available for another try.
                                            holder.btnRegresaVisita.setVisibility(View.GONE);
                                            generales.MostrarToastLargo("Proceso satisfactorio");
                                        } else
                                            generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                                    } catch (Exception e) {
                                        generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                                    }
                                    generales.hidepDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            generales.hidepDialog();
                            generales.MostrarToast("Favor de revisar tu conexión a Internet");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls getParams when it sends the body, and the values are
                            // read from the record captured for this card.
                            Map<String, String> parametro = new HashMap<String, String>();
                            parametro.put("_TIPO", "CAPTURAREGRESA");
                            parametro.put("_ID_ASISTENCIA", asistencia.getAsistencia_id());


                            // If the Android ID lookup throws, the request is still sent without
                            // the _ID_ANDROID field.
                            try {
                                parametro.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                            } catch (Exception e) {

                            }

                            return parametro;
                        }
                    };

                    // Sets an 8000 ms initial timeout and keeps Volley's default retry count and
                    // backoff multiplier.
                    strRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    rqt.add(strRequest);
                } catch (Exception errorResponse) {
                    generales.hidepDialog();
                    generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                }
            }
        });


        holder.btnTerminarVisitaQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The QR access id must parse as a long. Any exception here, including a
                    // non-numeric id, shows the same camera permission toast and does not open the
                    // reader.
                    Id_Asistencia_Asistencia = Long.parseLong(asistencia.getAccesoqr_id());
                    strAsistencia_id = asistencia.getAsistencia_id();

                    Intent intento = new Intent(context, LectorTerminarAsistencia.class);
                    // The id goes through a long before being sent as text, so a value such as
                    // "007" reaches the reader as "7".
                    intento.putExtra("Id_Asistencia_Asistencia", String.valueOf(Id_Asistencia_Asistencia));
                    intento.putExtra("strAsistencia_id", strAsistencia_id);
                    // Starting from the adapter's context, not objActivity, places the reader on
                    // that context's task.
                    context.startActivity(intento);
                }catch(Exception e) {
                    Toast.makeText(context, "No se pudo abrir el lector.\nFavor de revisar los permisos de la cámara para la APP Alerta Vecino.", Toast.LENGTH_LONG).show();
                }
            }
        });


        holder.btnTerminarVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generales.showpDialog("Procesando...", false);
                try {
                    StringRequest strRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject responseJSON = new JSONObject(response);
                                        boolean respuesta = responseJSON.getBoolean("estatus");

                                        if(respuesta) {
                                            // Only the card is hidden; the item stays in the list
                                            // until the list is loaded again, and the next bind of
                                            // this holder makes the card visible.
                                            holder.carVisitantes.setVisibility(View.GONE);
                                            generales.MostrarToastLargo("La visita se terminó");
                                        } else
                                            generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                                    } catch (Exception e) {
                                        generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                                    }
                                    generales.hidepDialog();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            generales.hidepDialog();
                            generales.MostrarToast("Favor de revisar tu conexión a Internet");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> parametro = new HashMap<String, String>();
                            // Sends the manual end type, which sets this path apart from ending
                            // the visit through the QR reader.
                            parametro.put("_TIPO", "TERMINAVISITA");
                            parametro.put("_ID_ASISTENCIA", asistencia.getAsistencia_id());
                            parametro.put("_TIPOTERMINOVISITA", "MANUAL");

                            try {
                                parametro.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                            } catch (Exception e) {

                            }

                            return parametro;
                        }
                    };

                    // Same timeout and retry settings as the return request, so both actions
                    // behave alike on a slow network.
                    strRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    rqt.add(strRequest);
                } catch(Exception errorResponse) {
                    generales.hidepDialog();
                    generales.MostrarToastLargo("Se presentó un problema durante el proceso.\nFavor de volver a intentarlo");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list size. A card hidden after its visit ended is
        // still counted because its item stays in the list.
        return asistencias.size();
    }

    /**
     * Looks up every view of card_visitantes once, so binds only set values and listeners and
     * never search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView labFolioVisitante;
        public TextView labFechaRegistro;
        public TextView txtNombreDescripcion;
        public TextView txtDomicilioVisitante;
        public TextView txtDescripcion;
        public NetworkImageView imgIFEVisitante;
        public NetworkImageView imgPlacasVisitante;
        public ImageView btnTerminarVisita;
        public ImageView btnTerminarVisitaQR;
        public CardView carVisitantes;
        public ImageView btnRegresaVisita;


        public ViewHolder(View itemView) {
            super(itemView);

            labFolioVisitante = itemView.findViewById(R.id.labFolioVisitante);
            labFechaRegistro = itemView.findViewById(R.id.labFechaRegistro);
            txtNombreDescripcion = itemView.findViewById(R.id.txtNombreDescripcion);
            txtDomicilioVisitante = itemView.findViewById(R.id.txtDomicilioVisitante);
            txtDescripcion = itemView.findViewById(R.id.txtDescripcion);
            imgIFEVisitante = itemView.findViewById(R.id.imgIFEVisitante);
            imgPlacasVisitante = itemView.findViewById(R.id.imgPlacasVisitante);
            btnTerminarVisita = itemView.findViewById(R.id.btnTerminarVisita);
            btnTerminarVisitaQR = itemView.findViewById(R.id.btnTerminarVisitaQR);
            carVisitantes = itemView.findViewById(R.id.carVisitantes);
            btnRegresaVisita = itemView.findViewById(R.id.btnRegresaVisita);
        }
    }
}
