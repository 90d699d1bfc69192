/*
 * Shows citizen alerts as RecyclerView cards with detail text, a Volley-loaded image and a live
 * comment count from Firebase under comentariosAlertas/<clave_alerta>. Each bound card holds one
 * value listener that rebuilds that card's comment list and counter. Tapping Comentar opens a
 * bottom sheet whose AdapterComentarios shares that same list. Sending pushes a new child under
 * comentarios; the listener then reloads and notifies the sheet through adapterHoja. The fields
 * myRefComentarios and cont are shared by every card and are overwritten by each bind and each
 * callback.
 */
package obvotix.myapplication.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obvotix.myapplication.CustomVolleyRequest;
import obvotix.myapplication.Encapsular.Comentario;
import obvotix.myapplication.Encapsular.ListaAlertasCiudadanas;
import obvotix.myapplication.R;
import obvotix.myapplication.Utilidad.PreferenceData;

public class AdapterAlertasCiudadanas extends RecyclerView.Adapter<AdapterAlertasCiudadanas.MyViewHolder>{

    private ArrayList<ListaAlertasCiudadanas> dataSet;
    public Context ctx;
    String direccionUbicacion;
    private ImageLoader imageLoader;
    private Activity act;
    /**
     * Replaced every time a sheet opens; only the latest one is held.
     */
    private BottomSheetDialog mBottomSheetDialog;
    public FragmentManager fragmentManager;
    PreferenceData preferenceData;
    FirebaseDatabase database;
    DatabaseReference myRefComentarios;
    /**
     * Shared by all cards' listeners. Each callback resets it to zero before counting, so it only
     * ever holds the count from the last callback that ran.
     */
    int cont;
    /** The open comment sheet's adapter; the comment listeners tell it when its list changes. */
    private AdapterComentarios adapterHoja;

    /**
     * refComentarios and escuchaComentarios record which Firebase node this card listens to, so a
     * rebind can detach the old listener before attaching a new one.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtFecha,txtHora;
        TextView txtDetalle;
        NetworkImageView imagen;
        TextView txtComentar;
        TextView txtContador;
        DatabaseReference refComentarios;
        ValueEventListener escuchaComentarios;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.txtDetalle = itemView.findViewById(R.id.txtDetalle);
            this.imagen = itemView.findViewById(R.id.imagen_alerta);
            this.txtComentar = itemView.findViewById(R.id.txtComentar);
            this.txtContador = itemView.findViewById(R.id.txtContador);


        }
    }

    public AdapterAlertasCiudadanas(ArrayList<ListaAlertasCiudadanas> data, Context context, FragmentManager fragmentManager, Activity act) {
        this.dataSet = data;
        this.ctx=context;
        this.fragmentManager=fragmentManager;
        this.act = act;
        this.database =   FirebaseDatabase.getInstance();
        preferenceData = new PreferenceData(ctx);

    }


    @Override
    public AdapterAlertasCiudadanas.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_alerta_ciudadana, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterAlertasCiudadanas.MyViewHolder holder, final int listPosition) {

        final NetworkImageView imagen = holder.imagen;
        final TextView txtDetalle = holder.txtDetalle;
        final TextView txtComentar = holder.txtComentar;
        final TextView contador = holder.txtContador;

        dataSet.get(listPosition).getFecha();
        dataSet.get(listPosition).getHora();
        txtDetalle.setText(dataSet.get(listPosition).getDetalle());


        // The loader comes from the CustomVolleyRequest instance for this context. The transparent
        // drawable shows while the image loads and also when loading fails.
        imageLoader = CustomVolleyRequest.getInstance(ctx).getImageLoader();
        imagen.setDefaultImageResId(R.drawable.trans);
        imagen.setErrorImageResId(R.drawable.trans);
        imagen.setImageUrl(dataSet.get(listPosition).getImagen(), imageLoader);

        // The comments sit under this node's comentarios child. The same reference is kept on the
        // holder so it can be detached later.
        myRefComentarios = database.getReference("comentariosAlertas").child(dataSet.get(listPosition).getClave_alerta());
        // A fresh list is made for each bind. Both the listener below and any sheet opened from
        // this card hold this same object, so the sheet sees what the listener loads.
        final ArrayList<Comentario> listaComentarios = new ArrayList<>();

        // A recycled card stops listening to the alert it showed before; its counter view now
        // belongs to this alert.
        if (holder.escuchaComentarios != null)
            holder.refComentarios.removeEventListener(holder.escuchaComentarios);
        holder.refComentarios = myRefComentarios;
        // addValueEventListener returns the listener it registers, and this is stored for later
        // removal. It fires once with the current data and again on every change under the alert
        // node.
        holder.escuchaComentarios = myRefComentarios.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each callback rebuilds the list from scratch from the whole snapshot. For
                // example, a node holding 3 comments yields a list of 3 and the label "3
                // Comentarios".
                cont=0;
                listaComentarios.clear();

                if(dataSnapshot.child("comentarios").exists()) {
                    for (DataSnapshot item : dataSnapshot.child("comentarios").getChildren()) {
                        // Every comment must carry texto, fecha, hora, usuario and clave_usuario.
                        // getValue() returns null for a missing child, and the toString call would
                        // then throw.
                        Comentario comentario = new Comentario(
                                item.child("texto").getValue().toString(),
                                item.child("fecha").getValue().toString(),
                                item.child("hora").getValue().toString(),
                                item.child("usuario").getValue().toString(),
                                item.child("clave_usuario").getValue().toString()
                        );
                        Log.e("comentario",comentario.getComentario());
                        listaComentarios.add(comentario);
                        cont++;
                    }
                }

                contador.setText(cont+" Comentarios");
                // adapterHoja is whichever sheet was opened last, from any card. Notifying it
                // makes it re-read its own list.
                if (adapterHoja != null)
                    adapterHoja.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {


            }
        });

        txtComentar.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("textFromActivityB", dataSet.get(listPosition).getClave_alerta());

                // Points the shared field back at this card's alert, because binding other cards
                // moves it. The send button below writes through this field when it is clicked.
                myRefComentarios = database.getReference("comentariosAlertas").child(dataSet.get(listPosition).getClave_alerta());

                View viewComentario = act.getLayoutInflater().inflate(R.layout.fragment_alerta_comentarios, null);
                viewComentario.setFitsSystemWindows(true);

                final EditText comentario = viewComentario.findViewById(R.id.comenarioAlerta);
                Button enviarComentario = viewComentario.findViewById(R.id.enviarComentario);
                final TextView sincomentarios = viewComentario.findViewById(R.id.sinComentarios);
                RecyclerView recyclerView = viewComentario.findViewById(R.id.listaComentariosRC);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                // Checked only once, when the sheet opens. The hint is hidden again only after
                // this user sends a comment.
                if(listaComentarios.isEmpty()){
                    Toast.makeText(ctx,"¡¡Sé el primero en comentar!!",Toast.LENGTH_LONG).show();
                    sincomentarios.setVisibility(View.VISIBLE);
                }


                // Reuses the live list; the Firebase listener notifies this adapter when comments
                // arrive.
                final AdapterComentarios adapter = new AdapterComentarios(listaComentarios,ctx);
                // Stored so that the Firebase listener can refresh this sheet when the shared list
                // changes.
                adapterHoja = adapter;
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                enviarComentario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        final String textoComentario = comentario.getText().toString();

                        // Only an exactly empty text is skipped. Whitespace-only text is not
                        // trimmed, so it is sent.
                        if(!textoComentario.equals("")){

                            // The date uses a four-digit year, month and day separated by slashes,
                            // and the time uses the 24-hour clock with seconds, both in the device
                            // locale.
                            SimpleDateFormat dateFormatFecha = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            SimpleDateFormat dateFormatHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            Date date = new Date();

                            final String fecha = dateFormatFecha.format(date);
                            final String hora = dateFormatHora.format(date);

                            // The keys match the children the listener reads back, so a sent
                            // comment parses on the next callback. Name and user key come from
                            // stored preferences.
                            Map<Object, String> nuevoComentario = new HashMap<>();
                            nuevoComentario.put("usuario",preferenceData.getValueString("USUARIO"));
                            nuevoComentario.put("clave_usuario",preferenceData.getValueString("CLAVE_USUARIO"));
                            nuevoComentario.put("fecha",fecha);
                            nuevoComentario.put("hora",hora);
                            nuevoComentario.put("texto",textoComentario);
                            // push() adds a child under a newly generated key, so earlier comments
                            // are never overwritten.
                            myRefComentarios.child("comentarios").push().setValue(nuevoComentario);

                            if(sincomentarios.getVisibility() == View.VISIBLE){
                                sincomentarios.setVisibility(View.GONE);
                            }


                            comentario.setText("");
                            // The list is not changed here; the new comment shows when the Firebase
                            // listener adds it and notifies the sheet.
                            adapter.notifyDataSetChanged();


                        }
                    }
                });

                // A new dialog is built on every tap. The card's Firebase listener keeps running
                // after the dialog closes.
                mBottomSheetDialog = new BottomSheetDialog(ctx);
                mBottomSheetDialog.setContentView(viewComentario);
                mBottomSheetDialog.show();
            }
        });

    }
    @Override
    public int getItemCount() {

        return dataSet.size();
    }
}
