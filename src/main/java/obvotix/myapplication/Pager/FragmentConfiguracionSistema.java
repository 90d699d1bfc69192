/*
 * Builds a fixed settings menu screen. onCreate sets the layout and locks portrait, then fills a
 * list with six ItemContacto entries and binds them to a ListView through
 * AdapterConfiguracionSistema. It extends AppCompatActivity rather than Fragment, so it runs as
 * its own activity.
 */
package obvotix.myapplication.Pager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import obvotix.myapplication.Adapter.AdapterConfiguracionSistema;
import obvotix.myapplication.Encapsular.ItemContacto;
import obvotix.myapplication.R;

public class FragmentConfiguracionSistema extends AppCompatActivity {
    private Context context;
    private ListView lisOpcionesMenu;
    private AdapterConfiguracionSistema objAdapter;
    private List<ItemContacto> lisAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_configuracion_sistema);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;
        lisOpcionesMenu =  findViewById(R.id.lisOpcionesMenu);
        lisAdapter = new ArrayList<ItemContacto>();

        // Each entry holds a display label, two empty strings and a lowercase key, and the entries
        // appear in the order they are added.
        lisAdapter.add(new ItemContacto("Configuración", "", "","configuracion"));
        lisAdapter.add(new ItemContacto("Mensajes del sistema", "", "","mensajessistema"));
        lisAdapter.add(new ItemContacto("Información del sistema", "", "","informacionsistema"));
        lisAdapter.add(new ItemContacto("Ayuda", "", "","ayuda"));
        lisAdapter.add(new ItemContacto("Salir del grupo", "", "","salirgrupo"));
        lisAdapter.add(new ItemContacto("Cerrar sistema", "", "","cerrarsistema"));

        // R.layout.itemcontacto is the row layout the adapter is given for every entry.
        objAdapter = new AdapterConfiguracionSistema(context, R.layout.itemcontacto, lisAdapter);
        lisOpcionesMenu.setAdapter(objAdapter);
    }
}
