/*
 * Serves two prebuilt equalizer fragments to a ViewPager. Position 0 is the left page and every
 * other position is the right page, titled Left and Right. The same fragment instances are
 * returned on every request, and the constructor also keeps each one typed as LoadingCallbacks.
 */
package app.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obdavia.threedme.android.ui.LeftEqualizerFragment;
import com.obdavia.threedme.android.ui.RightEqualizerFragment;

import app.audio.storage.LoadingCallbacks;

/**
 * The equalizer's two pages: the left channel at position 0, the right one at 1.
 */
public class EqualizerPagerAdapter extends FragmentPagerAdapter {
    public final LeftEqualizerFragment leftFragment;
    public final RightEqualizerFragment rightFragment;
    public final LoadingCallbacks leftCallbacks;
    public final LoadingCallbacks rightCallbacks;

    public EqualizerPagerAdapter(Context context, FragmentManager fm, LeftEqualizerFragment leftFragment,
                                 RightEqualizerFragment rightFragment) {
        super(fm);
        this.leftFragment = leftFragment;
        this.rightFragment = rightFragment;
        // Each fragment must implement LoadingCallbacks for these assignments to compile.
        leftCallbacks = leftFragment;
        rightCallbacks = rightFragment;
    }

    public Fragment pageAt(int position) {
        // Any position other than 0, including an out-of-range one, yields the right fragment.
        return position == 0 ? leftFragment : rightFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return pageAt(position);
    }

    @Override
    public int getCount() {
        // Must stay 2 to match the two cases handled by pageAt and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Left" : "Right";
    }
}
