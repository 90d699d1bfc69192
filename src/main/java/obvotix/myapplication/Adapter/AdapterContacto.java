/*
 * Builds contact rows from ItemContacto entries, each with a title, a description and an action
 * button whose icon and tap behaviour depend on the action name "Llamar", "Wapp" or "Correo".
 * getView fills the texts, picks and scales the icon, and then attaches a listener unless the
 * row's title is "Dirección:". That listener calls the description as a phone number, opens a chat
 * with it in an external messaging app, or offers an email to it through a chooser. Rows titled
 * "Dirección:" show blank text and get no listener. The Context passed in must be an
 * AppCompatActivity.
 */
package obvotix.myapplication.Adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

import obvotix.myapplication.Encapsular.ItemContacto;
import obvotix.myapplication.R;

public class AdapterContacto extends ArrayAdapter<ItemContacto> {
    private TextView titulo, descripcion;
    private AppCompatActivity context;
    private List<ItemContacto> actividades = null;
    private int resource;
    private ImageView accion;
    /**
     * These hold the latest scaled icon per action. Each getView call replaces the field for its
     * row's action, so the fields are shared across all rows.
     */
    Bitmap punto_A, punto_B, punto_C,punto_D;


    public AdapterContacto(Context context, int resource, List<ItemContacto> actividades) {
        super(context, resource, actividades);
        this.context = (AppCompatActivity) context;
        this.resource = resource;
        this.actividades = actividades;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call without reusing convertView, so the view fields
        // always refer to the row built last.
        View vistaItem = LayoutInflater.from(context).inflate(resource, null);
        titulo = vistaItem.findViewById(R.id.ayudaTitulo);
        descripcion = vistaItem.findViewById(R.id.ayudaDescripcion);
        accion = vistaItem.findViewById(R.id.BtnAccion);
        accion.setVisibility(View.INVISIBLE);

        String titulo1 = actividades.get(position).getTitulo();
        // A null title is treated as empty so the trim and compare below cannot throw.
        if (titulo1 == null) { titulo1 = ""; }

        // The title is trimmed first, so " Dirección: " also matches; such rows have both texts
        // cleared.
        if (!titulo1.trim().equals("Dirección:")) {
            titulo.setText(actividades.get(position).getTitulo());
            descripcion.setText(actividades.get(position).getDescripcion());

        } else {
            titulo.setText("");
            descripcion.setText("");
        }


        // The text "null" means no button. An action name outside the three cases leaves the
        // button visible with the layout's image.
        if (!actividades.get(position).getAccion().equals("null")) {
            accion.setVisibility(View.VISIBLE);

            switch (actividades.get(position).getAccion()){
                case "Llamar":
                    // System.gc() only asks the runtime to collect before the bitmap is created;
                    // it does not guarantee that any memory is freed.
                    System.gc();
                    punto_A = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.phone)).getBitmap();
                    // Icons are scaled to a fixed 140 by 140 pixels without filtering.
                    punto_A = Bitmap.createScaledBitmap(punto_A, 140, 140, false);
                    accion.setImageBitmap(punto_A);
                    break;
                case "Wapp":
                    System.gc();
                    punto_B = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.whats_icono)).getBitmap();
                    punto_B = Bitmap.createScaledBitmap(punto_B, 140, 140, false);
                    accion.setImageBitmap(punto_B);
                  // For chat rows the visible text is the link, but the tap handler still builds
                  // the chat URI from getDescripcion.
                  descripcion.setText(actividades.get(position).getLink());
                    break;
                case "Correo":
                    System.gc();
                    punto_C = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.email)).getBitmap();
                    punto_C = Bitmap.createScaledBitmap(punto_C, 140, 140, false);
                    accion.setImageBitmap(punto_C);

                    break;
            }
        }

        // Address rows get no listener, so even if their action shows a button, tapping it does
        // nothing.
        if (!titulo1.trim().equals("Dirección:")) {

            accion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Dispatches on the same action text used to choose the icon; unknown names
                    // fall to default.
                    switch (actividades.get(position).getAccion()) {

                        case "Llamar":

                            // Without CALL_PHONE it requests the permission with code 1000 and
                            // returns. The call happens only on a later tap once the permission is
                            // granted.
                            if (ActivityCompat.checkSelfPermission(AdapterContacto.this.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(AdapterContacto.this.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(AdapterContacto.this.context, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + actividades.get(position).getDescripcion()));
                            context.startActivity(intent);
                            break;

                        case "Wapp":

                            PackageManager miPackageManager = AdapterContacto.this.context.getPackageManager();

                            Intent miIntent1 = miPackageManager.getLaunchIntentForPackage("com.whatsapp");

                            if (miIntent1 != null) {

                                // One plus sign is added here, so the description must carry the
                                // number without a leading plus: 521 becomes smsto:+521.
                                Uri uri = Uri.parse("smsto:+" + actividades.get(position).getDescripcion());

                                Intent miIntent = new Intent(Intent.ACTION_SENDTO, uri);

                                miIntent.setPackage("com.whatsapp");

                                miIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(miIntent);

                            } else {

                                Toast.makeText(context, "Instala la aplicación ''Whastapp''", Toast.LENGTH_SHORT).show();

                            }
                            break;

                        case "Correo":
                            // EXTRA_EMAIL expects an array of addresses, so the single description
                            // is wrapped in a one-element array.
                            String aEmailList[] = {actividades.get(position).getDescripcion()};

                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                            try {
                                // The chooser lets the user pick a mail app; if starting it
                                // throws, a toast reports that the email could not be sent.
                                context.startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
                            } catch (Exception ex) {
                                Toast.makeText(context, "No se ha podido enviar el correo", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }


        return vistaItem;
    }
}
