/*
 * RecyclerView adapter for Amber alerts, one row per list entry, showing each alert's title as
 * text and its image fetched over the network by URL. onBindViewHolder takes the ImageLoader from
 * the CustomVolleyRequest singleton, so every row shares one in-memory bitmap cache. The adapter
 * stores the caller's list object as given and reads it on each bind and count.
 */
package obvotix.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.Amber;
import obvotix.myapplication.R;

/**
 * Alertas Amber: la imagen de cada una (por su URL) y su título.
 */
public class AmberAdapter extends RecyclerView.Adapter<AmberAdapter.ViewHolder> {
    private List<Amber> listAmber;
    private Context context;
    /**
     * Reassigned on every bind, but always to the same loader, because the singleton builds it
     * only once.
     */
    private ImageLoader imageLoader;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView imgAmber;
        TextView txtTituloAmber;

        public ViewHolder(View itemView) {
            super(itemView);
            imgAmber = itemView.findViewById(R.id.imgAmber);
            txtTituloAmber = itemView.findViewById(R.id.txtTituloAmber);
        }
    }

    public AmberAdapter(List<Amber> listAmber, Context context) {
        this.listAmber = listAmber;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amber, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Amber amber = listAmber.get(position);
        imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
        // NetworkImageView looks in the loader's cache first, and when a recycled row gets a new
        // URL it drops the earlier request.
        holder.imgAmber.setImageUrl(amber.getURL(), imageLoader);
        holder.txtTituloAmber.setText(amber.getTitulo());
    }

    @Override
    public int getItemCount() {
        return listAmber.size();
    }
}
