// Replacement for support-v13's FragmentStatePagerAdapter: pages are android.app.Fragments added to the pager and removed when it lets them go, keeping their saved state for when they come back.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Unlike support-v13's adapter, this stub overrides neither saveState nor restoreState, so the
 * kept page states are lost when the pager itself is restored. It also has no setPrimaryItem, so
 * pages never get user-visible-hint or menu-visibility changes.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager manager;
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<Fragment.SavedState> states = new ArrayList<Fragment.SavedState>();
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = get(fragments, position);
        if (fragment != null) {
            return fragment;
        }
        fragment = getItem(position);
        Fragment.SavedState state = get(states, position);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        set(fragments, position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        set(states, position, fragment.isAdded() ? manager.saveFragmentInstanceState(fragment) : null);
        set(fragments, position, null);
        transaction().remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            manager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }

    private static <T> T get(ArrayList<T> list, int position) {
        return position < list.size() ? list.get(position) : null;
    }

    private static <T> void set(ArrayList<T> list, int position, T value) {
        while (list.size() <= position) {
            list.add(null);
        }
        list.set(position, value);
    }
}
