/*
 * Fills help rows from ItemAyuda entries with a title and an optional image fetched from a URL
 * through Volley. The row layout is the resource id the caller passes, and it must contain
 * ayudaTitulo and ImgAyuda. The context must be an AppCompatActivity, because the constructor
 * casts it and a ClassCastException is thrown otherwise. A new row is inflated on every call.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.ItemAyuda;
import obvotix.myapplication.R;

public class AdapterAyuda extends ArrayAdapter<ItemAyuda> {

    private AppCompatActivity context;
    private int resource;
    private TextView titulo;
    private List<ItemAyuda> actividades;
    private NetworkImageView imgAyuda;
    private ImageLoader imageLoader;

    public AdapterAyuda(@NonNull Context context,
                                int resource,
                                List<ItemAyuda> actividades)
    {
        super(context, resource, actividades);
        // The cast activity is used only to inflate rows, but the cast itself still restricts
        // which contexts the adapter accepts.
        this.context = (AppCompatActivity) context;
        this.resource =resource;
        this.actividades=actividades;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View item = LayoutInflater.from(context).inflate(resource, null);
        this.titulo = item.findViewById(R.id.ayudaTitulo);
        this.imgAyuda = item.findViewById(R.id.ImgAyuda);
        // With a null image URL, no request is made and the image view keeps whatever the layout
        // gives it.
        if(actividades.get(position).getImg()!= null){
            this.imageLoader = CustomVolleyRequest.getInstance(getContext()).getImageLoader();
            // This request shows activar_alerta_widget while loading and img_error on failure. The
            // setImageUrl call below then binds the same URL to the NetworkImageView's own
            // request.
            this.imageLoader.get(actividades.get(position).getImg(),
                    ImageLoader.getImageListener(this.imgAyuda, R.drawable.activar_alerta_widget, R.drawable.img_error));
            this.imgAyuda.setImageUrl(actividades.get(position).getImg(), this.imageLoader);
        }
        this.titulo.setText(actividades.get(position).getTitulo());
        return item;
    }
}
