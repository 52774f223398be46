/*
 * Feeds a three-tab pager with fragment instances given by the caller, taking both tab count and
 * titles from tabTitles so the two stay in step.
 */
package app.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.EqualizerFragment;
import com.obdavia.threedme.android.ui.MainFragment;
import com.obdavia.threedme.android.ui.OptionsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Order here fixes tab order and count; getItem() hands positions 0 and 1 to their fragments and any
     * other position to the options fragment.
     */
    public static final int[] tabTitles = {R.string.tab_main, R.string.tab_equalizer, R.string.tab_options};
    /**
     * Used only to resolve the title string resources.
     */
    public final Context context;
    public MainFragment mainFragment;
    public EqualizerFragment equalizerFragment;
    public OptionsFragment optionsFragment;

    /**
     * The three fragments are stored as given; getItem() returns these same instances rather than
     * creating new ones.
     */
    public TabPagerAdapter(Context context, FragmentManager fm, MainFragment mainFragment, EqualizerFragment equalizerFragment, OptionsFragment optionsFragment) {
        super(fm);
        this.context = context;
        this.mainFragment = mainFragment;
        this.equalizerFragment = equalizerFragment;
        this.optionsFragment = optionsFragment;
    }

    @Override
    public Fragment getItem(int position) {
          switch (position) {
              case 0:
                  return mainFragment;
              case 1:
                  return equalizerFragment;
              default:
                 return optionsFragment;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 makes tabTitles[position] throw
        // ArrayIndexOutOfBoundsException, unlike getItem(), which sends any other position to the
        // options tab.
        return context.getResources().getString(tabTitles[position]);
    }
}
