/*
 * Shows citizen reports as cards, each with a title, a message, an author name or "Anónimo", a
 * shortened date and an optional network image. Rows are filled only from the list passed to the
 * constructor. Volley's ImageLoader fetches the images.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import obvotix.myapplication.Encapsular.ReporteCiudadanoBE;
import obvotix.myapplication.R;
import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Utilidad.PreferenceData;

public class ReporteCiudadanoAdapter extends
        RecyclerView.Adapter<ReporteCiudadanoAdapter.ViewHolder> {
    /**
     * Read by index for each bind and for the item count, so it must not be changed without
     * notifying the adapter.
     */
    List<ReporteCiudadanoBE> reportes;
    PreferenceData preferenceData;
    private Context context;
    private ImageLoader imageLoader;

    public ReporteCiudadanoAdapter(List<ReporteCiudadanoBE> reportes,
                                   Context context) {
        this.reportes = reportes;
        this.context = context;
        preferenceData = new PreferenceData(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_reporte_ciudadano, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ReporteCiudadanoBE reporte = reportes.get(i);

        // The loader comes from CustomVolleyRequest on every bind. While loading, ic_launcher is
        // shown, and ic_dialog_alert is shown if the request fails. setImageUrl cancels the load of
        // the report the view showed before, and takes a null URL.
        imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
        viewHolder.imageView.setDefaultImageResId(R.mipmap.ic_launcher);
        viewHolder.imageView.setErrorImageResId(android.R.drawable.ic_dialog_alert);
        viewHolder.imageView.setImageUrl(reporte.getUrl_imagen(), imageLoader);
        viewHolder.textViewName.setText(reporte.getTitulo());
        viewHolder.textViewMesaje.setText(reporte.getMensaje());
        String nombre;
        String tmp_mensaje_anonimo = reporte.getMensaje_anonimo();
        // A missing flag counts as empty, so the report is not anonymous.
        if (tmp_mensaje_anonimo == null) {
            tmp_mensaje_anonimo = "";
        }
        // The flag is trimmed and upper-cased, so "1", "true" and " True " all give "Anónimo",
        // while "0" or "" show the report's name.
        if (tmp_mensaje_anonimo.trim().toUpperCase().equals("1") || tmp_mensaje_anonimo.trim().toUpperCase().equals("TRUE")) {
            nombre = "Anónimo";
            viewHolder.textViewNombre.setText(nombre);
        } else {
            nombre = reporte.getNombre();
            viewHolder.textViewNombre.setText(nombre);
        }

        // Reformats a yyyy-MM-dd... date as dd-MM-yy
        if (reporte.getFecha() != null && !reporte.getFecha().trim().equals("") && (reporte.getFecha().length() > 9)) {
            try {
                viewHolder.txtFecha.setText(reporte.getFecha().substring(8, 10) + "-" + reporte.getFecha().substring(5, 7) + "-" + reporte.getFecha().substring(2, 4));
            } catch (Exception ex) {

            }
        }
        String tmp_imagen = reporte.getUrl_imagen();
        if (tmp_imagen == null) {
            tmp_imagen = "";
        }
        // The image shows only when the report's flag is 1 and the URL is not blank; a null URL
        // counts as blank.
        if (reporte.getTieneImagen() == 1 && !tmp_imagen.trim().equals("")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        String tmpClavePersona = reporte.getClave_persona();
        if (tmpClavePersona == null)
            tmpClavePersona = "";

        String tmpClavePersonaPreferencia = reporte.getClave_persona_p();

        if (tmpClavePersonaPreferencia == null)
            tmpClavePersonaPreferencia = "";

        // The report's person key is trimmed and compared with clave_persona_p, with a null on
        // either side treated as empty. In both branches the delete icon ends up hidden.
        if (tmpClavePersona.trim().equals(tmpClavePersonaPreferencia)) {
            viewHolder.imgBorrarReporteCiudadano.setVisibility(View.GONE);
        } else {
            viewHolder.imgBorrarReporteCiudadano.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return reportes.size();
    }

    /**
     * Holds the card's views, found once when the holder is created and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView imageView;
        public TextView textViewName;
        public ImageView imgBorrarReporteCiudadano;
        public TextView textViewMesaje, textViewNombre, txtFecha;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgNotificacionSistema);
            textViewName = itemView.findViewById(R.id.txtTituloNotificacionsSistema);
            textViewMesaje = itemView.findViewById(R.id.txtMensajeNotificacionSistema);
            textViewNombre = itemView.findViewById(R.id.txtNombre);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            imgBorrarReporteCiudadano = itemView.findViewById(R.id.imgBorrarReporteCiudadano);
        }
    }
}
