/*
 * Displays business cards in a RecyclerView, each showing business, name, address, phone, email,
 * description and a remote image. onBindViewHolder copies the fields of the item at the bound
 * position into the holder's views. It then loads the image through the Volley ImageLoader
 * obtained from CustomVolleyRequest and makes the phone label place a call. The card list is held
 * by reference, so changes to it appear only after the adapter is notified.
 */
package obvotix.myapplication.Adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.ListaTarjetas;
import obvotix.myapplication.R;

public class AdapterListaTarjetas extends RecyclerView.Adapter<AdapterListaTarjetas.MyViewHolder> {
    public Context ctx;

    /**
     * Reassigned from CustomVolleyRequest on every bind rather than once in the constructor.
     */
    private ImageLoader imageLoader;

    private ArrayList<ListaTarjetas> dataSet;

    String direccionUbicacion;

    /**
     * The holder looks up all views once at creation, so binding only sets values.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView txtNegocio, txtTitulo, txtDireccion, txtTelefono, txtCorreo, txtDescripcion;
        NetworkImageView imagen;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtNegocio = itemView.findViewById(R.id.txtNegocio);
            this.txtTitulo = itemView.findViewById(R.id.txtTituloNombre);
            this.txtDireccion = itemView.findViewById(R.id.txtDireccion);
            this.txtTelefono = itemView.findViewById(R.id.txtTelefono);
            this.txtCorreo = itemView.findViewById(R.id.txtCorreo);
            this.txtDescripcion = itemView.findViewById(R.id.txtDescripcion);
            this.imagen = itemView.findViewById(R.id.imagen_tarjeta);

        }

    }
    public AdapterListaTarjetas(ArrayList<ListaTarjetas> data, Context context) {
        this.dataSet = data;
        this.ctx=context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false applies the parent's layout params without attaching the view;
        // RecyclerView attaches it itself.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjetas_me_dedico, parent, false);
        return new MyViewHolder(vista);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        NetworkImageView imagen = holder.imagen;
        TextView txtNegocio = holder.txtNegocio;
        TextView txtTitulo =holder.txtTitulo;
        TextView txtDireccion =holder.txtDireccion;
        TextView txtTelefono =holder.txtTelefono;
        TextView txtCorreo =holder.txtCorreo;
        TextView txtDescripcion =holder.txtDescripcion;

        // Each value is read once into a final local, so the click listener below captures this
        // card's phone number and not a later card's.
        final String negocio = dataSet.get(position).getNegocio();
        final String titulo_nombre = dataSet.get(position).getTitulo_nombre();
        final String direccion = dataSet.get(position).getDireccion();
        final String tel = dataSet.get(position).getTelefono();
        final String correo = dataSet.get(position).getCorreo();
        final String descripcion = dataSet.get(position).getDescripcion();
        txtNegocio.setText(negocio);
        txtTitulo.setText(titulo_nombre);
        txtDireccion.setText(direccion);
        txtTelefono.setText(tel);
        txtCorreo.setText(correo);
        txtDescripcion.setText(descripcion);


        imageLoader = CustomVolleyRequest.getInstance(ctx).getImageLoader();
        // The same transparent drawable is used while loading and on failure, so a card with a bad
        // or missing URL simply shows no picture.
        imagen.setDefaultImageResId(R.drawable.trans);
        imagen.setErrorImageResId(R.drawable.trans);
        // setImageUrl ties the image to this holder and cancels the load of the card it showed
        // before, so a recycled view does not get the previous card's picture.
        imagen.setImageUrl(dataSet.get(position).getImagen(), imageLoader);

        // A new listener is set on each bind, replacing the one from the card the recycled view
        // showed before.
        txtTelefono.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {


            // If CALL_PHONE is not granted the tap returns silently; no permission request is made
            // here, so the permission has to be granted elsewhere first.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The captured number is dialed directly, so a phone of 123 gives tel:123.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
            ctx.startActivity(intent);


        
        }});

    }
    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
