/*
 * Keeps a ViewPager's fragments and tab titles in two lists filled by addFrag, and serves them by
 * position. When an added fragment is an Ultima_alerta, a public reference to it is kept so
 * callers can reach that tab without looking it up.
 */
package obvotix.myapplication.Pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pestañas de PagerInicio. Guarda la pestaña Ultima_alerta para que PagerInicio la vuelva a
 * dibujar al seleccionarla.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Both lists grow together in addFrag, so index i of each always describes the same tab.
     */
    private final List<Fragment> listFragmentos = new ArrayList<>();
    private final List<String> listTitulos = new ArrayList<>();
    public Ultima_alerta objUltima_alerta;

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFrag(Fragment fragment, String titulo) {
        listFragmentos.add(fragment);
        listTitulos.add(titulo);
        // If more than one Ultima_alerta is added, the last one wins.
        if (fragment instanceof Ultima_alerta)
            objUltima_alerta = (Ultima_alerta) fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragmentos.get(position);
    }

    @Override
    public int getCount() {
        return listFragmentos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listTitulos.get(position);
    }
}
