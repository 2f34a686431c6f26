/*
 * Shows three tab buttons over a container and swaps a child fragment into the container for the
 * selected tab. mFragmentIndex is the single record of which tab is shown: showTab sets it,
 * selectTab marks the matching button, and it survives recreation through the saved instance
 * state. GenresFragment, nested here, lists the genres and opens a genre's tracks through
 * MainActivity.
 */
package song.hit.music.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import song.hit.music.MainActivity;
import song.hit.music.R;

/**
 * The root screen: tab 0 top tracks, tab 1 genres, tab 2 the current playlist.
 */
public class TabsFragment extends BaseFragment {

    /**
     * A tab's position in this array is the index that showTab and mFragmentIndex use.
     */
    private static final int[] TAB_IDS = { R.id.tab_0, R.id.tab_1, R.id.tab_2 };

    private int mFragmentIndex;
    private View[] mTabs = new View[TAB_IDS.length];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tab shown before recreation; with no saved state it stays 0, the top
            // tracks.
            mFragmentIndex = savedInstanceState.getInt("FRAGMENT_INDEX");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the inflater that BaseFragment set in onAttach.
        View view = mLayoutInflater.inflate(R.layout.tabs_fragment, container, false);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            mTabs[i] = view.findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab already shown does nothing; otherwise the content is
                    // swapped and the activity is asked to refresh its menu and title for the new
                    // tab.
                    if (index != mFragmentIndex) {
                        showTab(index);
                        mMainActivity.handleMenuChanges();
                        mMainActivity.handleTitleChanges();
                    }
                }
            });
        }
        // The child fragment manager keeps the shown tab while this view is recreated.
        if (getChildFragmentManager().findFragmentById(R.id.tab_container) == null) {
            showTab(mFragmentIndex);
        } else {
            // Only the buttons need marking, because the existing child fragment is kept.
            selectTab();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the same tab.
        outState.putInt("FRAGMENT_INDEX", mFragmentIndex);
    }

    public int getFragmentIndex() {
        return mFragmentIndex;
    }

    private void showTab(int index) {
        mFragmentIndex = index;
        // Tab 0 gets no arguments, so TracksFragment loads the top tracks; every index other than
        // 0 or 1 gives the playlist.
        Fragment fragment = index == 0 ? new TracksFragment() : index == 1 ? new GenresFragment() : new PlaylistsFragment();
        // commit schedules the swap rather than running it at once.
        getChildFragmentManager().beginTransaction().replace(R.id.tab_container, fragment).commit();
        selectTab();
    }

    private void selectTab() {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == mFragmentIndex);
        }
    }

    /**
     * Tab 1: the genres, from string arrays of names and API keys; a tap opens the genre's tracks.
     */
    public static class GenresFragment extends ListFragment {

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                    getResources().getStringArray(R.array.genre_names)));
        }

        /**
         * The tapped position indexes both string arrays, so genre_keys and genre_names must list
         * the genres in the same order.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            ((MainActivity) getActivity()).switchToTracksFragment(false,
                    getResources().getStringArray(R.array.genre_keys)[position],
                    getResources().getStringArray(R.array.genre_names)[position], null);
        }
    }
}
