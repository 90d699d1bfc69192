/*
 * Builds each row of a settings-style list from ItemContacto entries, showing the title and, when
 * the entry has an action, a button icon chosen by that action's name. getView inflates the row,
 * picks and scales one drawable per action key, and then attaches a click listener that maps the
 * item's string form to an action number. Action 0 places a phone call to the item's description
 * once CALL_PHONE is granted. Action 1 opens a chat with that number in an external messaging app,
 * or shows a toast if that app is not installed. The constructor casts the Context to
 * AppCompatActivity, so the adapter must be given one.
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

public class AdapterConfiguracionSistema extends ArrayAdapter<ItemContacto> {
    /**
     * titulo and accion are overwritten on every getView call, so they always point at the row
     * built last; the click listener reads the list by position rather than through these fields.
     */
    private TextView titulo;
    private AppCompatActivity context;
    private List<ItemContacto> actividades = null;
    private int resource;
    private ImageView accion;


    public AdapterConfiguracionSistema(Context context, int resource, List<ItemContacto> actividades) {
        super(context, resource, actividades);
        // The cast throws ClassCastException for any Context that is not an AppCompatActivity; the
        // activity is needed later to request permissions.
        this.context = (AppCompatActivity) context;
        this.resource = resource;
        this.actividades = actividades;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row gets
        // its own views and its own listener.
        View vistaItem = LayoutInflater.from(context).inflate(resource, null);
        titulo = vistaItem.findViewById(R.id.ayudaTitulo);
        accion = vistaItem.findViewById(R.id.BtnAccion);
        // The button starts hidden and becomes visible only when the item's action is something
        // other than the text "null".
        accion.setVisibility(View.INVISIBLE);


        titulo.setText(actividades.get(position).getTitulo());

        if (!actividades.get(position).getAccion().equals("null")) {
            accion.setVisibility(View.VISIBLE);
        }

        // Action names are compared as text, and the string "null" means no action. Each known key
        // picks one drawable; an unknown key leaves the button visible with the layout's own
        // image.
        if (!actividades.get(position).getAccion().equals("null")) {
            accion.setVisibility(View.VISIBLE);
            switch (actividades.get(position).getAccion()){
                case "mensajessistema":
                   try {
                        // The cast to BitmapDrawable throws if the drawable is of another kind,
                        // such as a vector. The empty catch then keeps the layout's image, and
                        // every case below follows this same pattern.
                        Bitmap bitmapOrg1 = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.icon_chat)).getBitmap();

                        int newWidth1 = 200;
                        int newHeight1 = 200;

                        // Scales to a fixed 200 by 200 pixels without filtering, whatever the
                        // source aspect ratio, so a 100x50 icon would be stretched square.
                        Bitmap resizedBitmap1 = Bitmap.createScaledBitmap(bitmapOrg1, newWidth1, newHeight1, false);
                        accion.setImageBitmap(resizedBitmap1);
                    } catch (Exception ee) {

                    }
                break;

                case "informacionsistema":
                    try {
                        Bitmap bitmapOrg2 = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.icon_principal_alertas)).getBitmap();

                        int newWidth2 = 200;
                        int newHeight2 = 200;

                        Bitmap resizedBitmap2 = Bitmap.createScaledBitmap(bitmapOrg2, newWidth2, newHeight2, false);
                        accion.setImageBitmap(resizedBitmap2);
                    } catch (Exception ee) {

                    }
                break;

                case "ayuda":
                    try {
                        Bitmap bitmapOrg3 = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.icon_ayuda)).getBitmap();

                        int newWidth3 = 200;
                        int newHeight3 = 200;

                        Bitmap resizedBitmap3 = Bitmap.createScaledBitmap(bitmapOrg3, newWidth3, newHeight3, false);
                        accion.setImageBitmap(resizedBitmap3);
                    } catch (Exception ee) {

                    }
                break;

                case "cerrarsistema":
                    try {
                        Bitmap bitmapOrg4 = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.icon_cerrarsistema)).getBitmap();

                        int newWidth4 = 200;
                        int newHeight4 = 200;

                        Bitmap resizedBitmap4 = Bitmap.createScaledBitmap(bitmapOrg4, newWidth4, newHeight4, false);
                        accion.setImageBitmap(resizedBitmap4);
                    } catch (Exception ee) {

                    }
                break;

                case "salirgrupo":
                    try {
                        Bitmap bitmapOrg5 = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.icon_salirgrupo)).getBitmap();

                        int newWidth5 = 200;
                        int newHeight5 = 200;

                        Bitmap resizedBitmap5 = Bitmap.createScaledBitmap(bitmapOrg5, newWidth5, newHeight5, false);
                        accion.setImageBitmap(resizedBitmap5);
                    } catch (Exception ee) {

                    }
                break;

                case "configuracion":
                    try {
                        Bitmap bitmapOrg5 = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.icon_config)).getBitmap();

                        int newWidth5 = 200;
                        int newHeight5 = 200;

                        Bitmap resizedBitmap5 = Bitmap.createScaledBitmap(bitmapOrg5, newWidth5, newHeight5, false);
                        accion.setImageBitmap(resizedBitmap5);
                    } catch (Exception ee) {

                    }
                break;
            }
        }
            // The listener captures position, not the item, so it acts on whatever entry sits at
            // that index when tapped.
            accion.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) {

            // The item's toString() result decides the action. Only the texts "0" to "3" map to 0
            // to 3; anything else keeps -1 and falls to default.
            String IdAccion= actividades.get(position).toString();
            int numAccion=-1;
            switch(IdAccion){
                case "0":
                    numAccion=0;
                    break;
                case "1":
                    numAccion=1;
                    break;
                case "2":
                    numAccion=2;
                    break;
                case "3":
                    numAccion=3;
                    break;
            }
            switch(numAccion){
                case 0:

                    // If CALL_PHONE is not granted, it requests it with code 1000 and returns
                    // without calling. The answer goes to the host activity's
                    // onRequestPermissionsResult, and the user has to tap again after granting.
                    if (ActivityCompat.checkSelfPermission(AdapterConfiguracionSistema.this.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(AdapterConfiguracionSistema.this.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AdapterConfiguracionSistema.this.context, new String[]{Manifest.permission.CALL_PHONE}, 1000);
                        return;
                    }
                    // The description is used as the number, so a description of 123 gives the URI
                    // tel:123.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +actividades.get(position).getDescripcion()));
                    context.startActivity(intent);
                    break;
                case 1:

                    PackageManager miPackageManager = AdapterConfiguracionSistema.this.context.getPackageManager();

                    // A launch intent exists only when the messaging app's package is installed,
                    // so null serves as the "not installed" test.
                    Intent miIntent1 = miPackageManager.getLaunchIntentForPackage("com.whatsapp");


                    if (miIntent1 != null) {

                        // A plus sign is prepended, so the description must hold the international
                        // number without its own plus; 521 becomes smsto:+521.
                        Uri uri = Uri.parse("smsto:+" +actividades.get(position).getDescripcion());

                        Intent miIntent = new Intent(Intent.ACTION_SENDTO, uri);

                        // Limiting the intent to that package sends SENDTO straight to it instead
                        // of showing a chooser.
                        miIntent.setPackage("com.whatsapp");

                        // setFlags replaces any existing flags with NEW_TASK alone.
                        miIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(miIntent);

                    }

                    else {

                        Toast.makeText(context, "Instala la aplicación ''Whastapp''", Toast.LENGTH_SHORT).show();

                    }


                    break;

                
                // Actions 2 and 3, and any unmapped value, take no action when tapped.
                case 2:

                    break;

                case 3:

                    break;

                default:
                    break;
            }

        }});


        return vistaItem;
    }
}
