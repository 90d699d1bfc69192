/*
 * Shows a list of NotificacionSistema items as cards and lets the user vote on them. Each bind
 * draws the item's image, title, message, counts, vote icons, date and status. It also wires
 * buttons that open a link, the comments screen or, for admins, the delete screen. A like or
 * dislike tap posts to the URL from generales.getUrlTipo(1) through the adapter's own Volley
 * queue. The JSON reply updates the vote and counts on the item itself, and notifyItemChanged then
 * redraws that row from the item. The list, preferences, generales dialog and queue are shared by
 * every row and set once in the constructor.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONObject;

import obvotix.myapplication.Comentarios_Comunicado;
import obvotix.myapplication.Eliminar_Comunicado;
import obvotix.myapplication.Encapsular.NotificacionSistema;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.Generales;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.PreferenceData;
import obvotix.myapplication.Utilidad.StringUtils;
import obvotix.myapplication.WebViewPago;

public class NotificacionAdapter extends RecyclerView.Adapter<NotificacionAdapter.ViewHolder> {
    /**
     * The caller's list object itself, not a copy: positions from getItemCount, onBindViewHolder
     * and indexOf all refer to it, so any change to it needs a matching notify call.
     */
    List<NotificacionSistema> notificaciones;
    private Context context;
    /**
     * One request queue per adapter, made in the constructor; every vote request from every row is
     * added to it.
     */
    private RequestQueue rqt;
    /**
     * Assigned anew on each bind, just before the row's NetworkImageView needs it.
     */
    private ImageLoader imageLoader;
    PreferenceData preferenceData;
    Generales generales;

    /**
     * Everything shared by the rows is built here, so binding can start as soon as the adapter is
     * attached.
     */
    public NotificacionAdapter(List<NotificacionSistema> notificaciones, Context context) {
        this.notificaciones = notificaciones;
        this.context = context;
        preferenceData = new PreferenceData(context);
        generales = new Generales(this.context);
        rqt = Volley.newRequestQueue(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false lets the card take its layout params
        // from the RecyclerView, which attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_notificaciones_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Final so the click listeners and request callbacks below act on this item even after the
        // holder is reused for another position.
        final NotificacionSistema notificacion = notificaciones.get(i);


        // NetworkImageView.setImageUrl binds the URL to this view (cancelling the load of the item
        // it showed before) and shows the placeholder while loading and the error icon on failure.
        imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
        viewHolder.imageView.setDefaultImageResId(R.mipmap.ic_launcher);
        viewHolder.imageView.setErrorImageResId(android.R.drawable.ic_dialog_alert);
        viewHolder.imageView.setImageUrl(notificacion.getURL(), imageLoader);
        viewHolder.textViewName.setText(notificacion.getTitulo());
        viewHolder.textViewMesaje.setText(notificacion.getMensaje());
        viewHolder.labContadorLikes.setText(notificacion.getLikes());
        viewHolder.labContadorDisLikes.setText(notificacion.getDislikes());
        viewHolder.labContadorComentarios.setText(notificacion.getComentarios());

        // Both icons start off, so a recycled row shows no vote of the item it showed before.
        viewHolder.btnLike.setImageResource(R.drawable.icon_like_off);
        viewHolder.btnDislike.setImageResource(R.drawable.icon_dislike_off);
        if (StringUtils.ValidaCampoVacioPersistencia(notificacion.getMilike())) {
            // Only the exact values "LIKE" and "DISLIKE" after trim turn an icon on.
            if (notificacion.getMilike().trim().equals("LIKE")) {
                viewHolder.btnLike.setImageResource(R.drawable.icon_like_on);
                viewHolder.btnDislike.setImageResource(R.drawable.icon_dislike_off);
            }
            if (notificacion.getMilike().trim().equals("DISLIKE")) {
                viewHolder.btnLike.setImageResource(R.drawable.icon_like_off);
                viewHolder.btnDislike.setImageResource(R.drawable.icon_dislike_on);
            }
        }


        // A null URL becomes "" so the trim() in the visibility check below cannot throw.
        String url=notificacion.getURL();
        if (url==null){
            url = "";
        }


        //Para comprobar si la notificacion del sistema tiene imagen, si tiene se mostrara el control donde se pone, de lo contrario se ocultara el control
        if (notificacion.getTieneImagen() == 1 && !url.trim().equals("")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        //Para comprobar si la notificacion del sistema tiene link, si tiene se mostrara el control donde se pone el boton, de lo contrario se ocultara el control
        if (notificacion.getTienURL() == 1) {
            viewHolder.btnAbrirEnlace.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled button always opens the link
            // of the item it now shows.
            viewHolder.btnAbrirEnlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        String prmURL = notificacion.getURLEnlace();

                        // A link with "INTERNAURL" anywhere in it opens the in-app WebViewPago
                        // screen with the user's stored name, phone and country. Any other link
                        // goes to an ACTION_VIEW intent.
                        if (prmURL.contains("INTERNAURL")) {
                            Intent intent = new Intent(context, WebViewPago.class);
                            intent.putExtra("Nombre",preferenceData.getValueString("USUARIO_NOMBRE"));
                            intent.putExtra("Telefono",preferenceData.getValueString("USUARIO_TELEFONO"));
                            intent.putExtra("Pais",preferenceData.getValueString("USUARIO_PAIS"));
                            intent.putExtra("URL",notificacion.getURLEnlace());
                            context.startActivity(intent);
                        } else {
                            // Uri.parse does not check the text, so an unusable link fails only at
                            // startActivity, for example when no app can handle it, and lands in
                            // the catch below.
                            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(notificacion.getURLEnlace()));
                            context.startActivity(i);
                        }
                    } catch (Exception e) {
                        // Any exception in the try, including one from a null link, shows this
                        // message instead of ending the app.
                        Toast.makeText(context, "No es posible abrir la página Web", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            viewHolder.btnAbrirEnlace.setVisibility(View.GONE);
        }

        viewHolder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Votes are sent only while the status passes ValidaCampoVacioPersistencia and
                // trims to "1" (shown as ACTIVO below). Taps on any other row do nothing and give
                // no message.
                if (StringUtils.ValidaCampoVacioPersistencia(notificacion.getEstatus())) {
                    if (notificacion.getEstatus().trim().equals("1")) {
                        generales.showpDialog("Procesando...", false);
                        // The dialog opens before the request is queued and each path through the
                        // listeners below closes it: after parsing, in the parse catch, or on a
                        // network error.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Parsing comes before hidepDialog, so a body that is not JSON
                                    // still closes the dialog through the catch further down.
                                    JSONObject jsonObject = new JSONObject(response);
                                    generales.hidepDialog();
                                    // The server's message is shown whether or not estatus is
                                    // true. Only a true estatus changes the item.
                                    generales.MostrarToast(jsonObject.getString("mensaje"));
                                    if (jsonObject.getBoolean("estatus")) {
                                        // respuesta_proceso true means the like is now set (and
                                        // replaces a dislike). False means the like was removed.
                                        notificacion.setMilike(jsonObject.getBoolean("respuesta_proceso") ? "LIKE" : "");
                                        // Each count defaults to "0", so an option missing from
                                        // total_evaluacion shows as zero. For example
                                        // [{"opcion":"LIKES","indicador":"3"}] gives Likes "3" and
                                        // Dislikes "0".
                                        String Likes = "0";
                                        String Dislikes = "0";
                                        JSONArray jsonArray = jsonObject.getJSONArray("total_evaluacion");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonO = jsonObject.getJSONArray("total_evaluacion").getJSONObject(i);
                                            // An entry without "opcion" throws here, outside the
                                            // inner try, and sends the whole reply to the outer
                                            // catch with no change to the item. Only a missing
                                            // "indicador" is skipped quietly. If an option appears
                                            // twice, the last entry wins.
                                            if (StringUtils.ValidaCampoVacioPersistencia(jsonO.getString("opcion"))) {
                                                if (jsonO.getString("opcion").trim().equals("LIKES")) {
                                                    try {
                                                        Likes = jsonO.getString("indicador");
                                                    } catch (Exception e) {
                                                    }
                                                } else if (jsonO.getString("opcion").trim().equals("DISLIKES")) {
                                                    try {
                                                        Dislikes = jsonO.getString("indicador");
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        }
                                        notificacion.setLikes(Likes);
                                        notificacion.setDislikes(Dislikes);
                                        // The item's row is drawn again from the item: by now the
                                        // holder may show another item. The payload keeps the same
                                        // row view, without a change animation.
                                        notifyItemChanged(notificaciones.indexOf(notificacion), notificacion);
                                    }
                                } catch (Exception e) {
                                    // The toast may already have been shown. This only makes sure
                                    // the dialog is closed.
                                    generales.hidepDialog();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On a failed or timed-out request the item keeps its old vote and
                                // counts; only the dialog closes and the message shows.
                                generales.hidepDialog();
                                generales.MostrarToast("Favor de revisar tu conexión a Internet");
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                // Volley calls this when it builds the POST body and sends these
                                // pairs form-encoded. The like and dislike requests differ only in
                                // _TIPOLIKE.
                                Map<String, String> parametros = new HashMap<String, String>();
                                parametros.put("_TIPO", "ASIGNAEVALUACIONCOMUNICADO");
                                parametros.put("_NOTIFICACION_SISTEMA", String.valueOf(notificacion.getId_notificacion_sistema()));
                                parametros.put("_TIPOLIKE", "LIKE");
                                try {
                                    // If reading the device id throws, _ID_ANDROID is left out and
                                    // the request is still sent.
                                    parametros.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                                } catch (Exception e) {
                                }
                                return parametros;
                            }
                        };
                        // Sets a 50000 ms timeout per attempt with Volley's default retry count
                        // and backoff multiplier.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        rqt.add(stringRequest);
                    }
                }
            }
        });
        viewHolder.btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same status gate, dialog, reply handling and request as the like button, but
                // sending DISLIKE and setting "DISLIKE" on success.
                if (StringUtils.ValidaCampoVacioPersistencia(notificacion.getEstatus())) {
                    if (notificacion.getEstatus().trim().equals("1")) {
                        generales.showpDialog("Procesando...", false);
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, generales.getUrlTipo(1), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    generales.hidepDialog();
                                    generales.MostrarToast(jsonObject.getString("mensaje"));
                                    if (jsonObject.getBoolean("estatus")) {
                                        // True means the dislike is now set (and replaces a like).
                                        // False means the dislike was removed.
                                        notificacion.setMilike(jsonObject.getBoolean("respuesta_proceso") ? "DISLIKE" : "");
                                        String Likes = "0";
                                        String Dislikes = "0";
                                        JSONArray jsonArray = jsonObject.getJSONArray("total_evaluacion");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonO = jsonObject.getJSONArray("total_evaluacion").getJSONObject(i);
                                            if (StringUtils.ValidaCampoVacioPersistencia(jsonO.getString("opcion"))) {
                                                if (jsonO.getString("opcion").trim().equals("LIKES")) {
                                                    try {
                                                        Likes = jsonO.getString("indicador");
                                                    } catch (Exception e) {
                                                    }
                                                } else if (jsonO.getString("opcion").trim().equals("DISLIKES")) {
                                                    try {
                                                        Dislikes = jsonO.getString("indicador");
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        }
                                        notificacion.setLikes(Likes);
                                        notificacion.setDislikes(Dislikes);
                                        // Finds the item's position when the reply arrives, since
                                        // the row may have moved or the holder may have been
                                        // reused by then.
                                        notifyItemChanged(notificaciones.indexOf(notificacion), notificacion);
                                    }
                                } catch (Exception e) {
                                    generales.hidepDialog();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                generales.hidepDialog();
                                generales.MostrarToast("Favor de revisar tu conexión a Internet");
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> parametros = new HashMap<String, String>();
                                parametros.put("_TIPO", "ASIGNAEVALUACIONCOMUNICADO");
                                parametros.put("_NOTIFICACION_SISTEMA", String.valueOf(notificacion.getId_notificacion_sistema()));
                                parametros.put("_TIPOLIKE", "DISLIKE");
                                try {
                                    parametros.put("_ID_ANDROID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                                } catch (Exception e) {
                                }
                                return parametros;
                            }
                        };
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        rqt.add(stringRequest);
                    }
                }
            }
        });


        // Comments open whatever the status. The status is passed on so the next screen receives
        // it.
        viewHolder.btnComentarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, Comentarios_Comunicado.class);
                intent.putExtra("ID_Comunicado", String.valueOf(notificacion.getId_notificacion_sistema()));
                intent.putExtra("EstatusComunicado", notificacion.getEstatus());
                context.startActivity(intent);
            }
        });

        // Hidden first on every bind, so a reused row never keeps the delete button of an active
        // item it showed before.
        viewHolder.btnEliminar.setVisibility(View.GONE);

        // Delete shows only when the stored ADMIN flag is true and the item's status trims to "1".
        if (preferenceData.getValueBoolean("ADMIN")) {
            if (StringUtils.ValidaCampoVacioPersistencia(notificacion.getEstatus())) {
                if (notificacion.getEstatus().trim().equals("1")) {
                    viewHolder.btnEliminar.setVisibility(View.VISIBLE);
                }
            }
            // A GONE view gets no clicks, so this listener only acts while the button is shown.
            viewHolder.btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, Eliminar_Comunicado.class);
                    intent.putExtra("ID_Comunicado", String.valueOf(notificacion.getId_notificacion_sistema()));
                    // The delete screen gets the id, title, message and image URL of this item,
                    // read at tap time.
                    intent.putExtra("Titulo", notificacion.getTitulo());
                    intent.putExtra("Comentarios", notificacion.getMensaje()); // Eliminar_Comunicado lo muestra como el mensaje
                    intent.putExtra("Imagen", notificacion.getURL());
                    context.startActivity(intent);
                }
            });
        }
        // Both labels show the total after a slash, so a count of 3 next to it reads as "3/10"
        // when the total is 10.
        viewHolder.labVecinosContadorLikes.setText("/" + notificacion.getTotalVecinos());
        viewHolder.labVecinosContadorDisLikes.setText("/" + notificacion.getTotalVecinos());

        String fecha = "";
        try {

            // Turns the stored year-month-day text into day-month-year for display. Both formats
            // are made per bind.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
            // A null or unparsable date throws and leaves fecha empty, so the label is cleared,
            // not left with a reused row's date.
            Date date = originalFormat.parse(notificacion.getFecha());
            fecha = targetFormat.format(date);
        } catch (Exception e) {

        }
        // Status "1" shows ACTIVO and "2" shows TERMINADO. Any other value, or one that fails the
        // check, shows an empty label.
        String estatus = "";
        if (StringUtils.ValidaCampoVacioPersistencia(notificacion.getEstatus())) {
            if (notificacion.getEstatus().trim().equals("1")) {
                estatus = "ACTIVO";
            } else if (notificacion.getEstatus().trim().equals("2")) {
                estatus = "TERMINADO";
            }
        }

        viewHolder.labFecha.setText(fecha);
        viewHolder.labEstatus.setText(estatus);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list, so it changes as soon as the list
        // does.
        return notificaciones.size();
    }

    /**
     * Holds each card's child views so binding does not search the layout each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public NetworkImageView imageView;
        public TextView textViewName;
        public TextView textViewMesaje;
        public Button btnAbrirEnlace;
        public ImageView btnLike;
        public ImageView btnDislike;
        public ImageView btnEliminar;
        public ImageView btnComentarios;
        public TextView labContadorLikes;
        public TextView labContadorDisLikes;
        public TextView labContadorComentarios;
        public TextView labVecinosContadorLikes;
        public TextView labVecinosContadorDisLikes;
        public TextView labFecha;
        public TextView labEstatus;

        public ViewHolder(View v) {
            super(v);

            // The lookups run once, when the holder is created; every later bind reuses these
            // references.
            imageView = v.findViewById(R.id.imgNotificacionSistema);
            textViewName = v.findViewById(R.id.txtTituloNotificacionsSistema);
            textViewMesaje = v.findViewById(R.id.txtMensajeNotificacionSistema);
            btnAbrirEnlace = v.findViewById(R.id.btnAbriEnlaceNotificacionSistema);
            btnLike = v.findViewById(R.id.btnLike);
            btnDislike = v.findViewById(R.id.btnDislike);
            btnEliminar = v.findViewById(R.id.btnEliminar);
            btnComentarios = v.findViewById(R.id.btnComentarios);
            labContadorLikes = v.findViewById(R.id.labContadorLikes);
            labContadorDisLikes = v.findViewById(R.id.labContadorDisLikes);
            labContadorComentarios = v.findViewById(R.id.labContadorComentarios);
            labVecinosContadorLikes = v.findViewById(R.id.labVecinosContadorLikes);
            labVecinosContadorDisLikes = v.findViewById(R.id.labVecinosContadorDisLikes);
            labFecha = v.findViewById(R.id.labFecha);
            labEstatus = v.findViewById(R.id.labEstatus);

        }
    }
}
