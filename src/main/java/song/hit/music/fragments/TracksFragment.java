/*
 * Fills a ListView from mTracks, which the adapter wraps directly, so refreshing means changing
 * that list and notifying the adapter. loadData fetches on a new thread through the overridable
 * loadTracks, then posts the result to the main thread. There showTracks replaces the list and
 * sets the status text. A tap hands the shown list to the player before starting the tapped track.
 */
package song.hit.music.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import song.hit.music.MyApplication;
import song.hit.music.R;
import song.hit.music.TracksDataProvider;
import song.hit.music.Utils;
import song.hit.music.model.Track;

/**
 * A list of tracks from the tracks API: a genre's (GENRE_PARAM), a search's (SEARCH_QUERY_PARAM)
 * or, without arguments, the top tracks. A tapped track plays, with this list as the player's.
 */
public class TracksFragment extends BaseFragment {

    private ListView mListView;
    private TextView mStatusText;
    private String mSearchQuery;
    /**
     * Shared with the adapter; it is changed only on the main thread, followed by a notify.
     */
    private final List<Track> mTracks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = mLayoutInflater.inflate(R.layout.tracks_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.list);
        mStatusText = (TextView) view.findViewById(R.id.status_text);
        mListView.setAdapter(new ArrayAdapter<Track>(mMainActivity, android.R.layout.simple_list_item_2, android.R.id.text1, mTracks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 from the track's toString, which is overwritten below.
                View row = super.getView(position, convertView, parent);
                // Each row shows the title above "username · m:ss", or the duration alone when the
                // track has no user, for example "name · 3:25".
                Track track = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(track.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        (track.user == null ? "" : track.user.username + " · ") + Utils.durationToString(track.duration));
                return row;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setPlaylist copies the list, so later reloads of this screen do not change the
                // player's next and previous tracks.
                MyApplication.getMediaPlayer().setPlaylist(mTracks);
                mMainActivity.startPlayback(mTracks.get(position));
            }
        });
        // A query set with setSearchQuery before the view is created wins over the argument, and a
        // recreated view keeps the query it had.
        if (mSearchQuery == null && getArguments() != null) {
            mSearchQuery = getArguments().getString("SEARCH_QUERY_PARAM");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only once the view exists, because loadData does nothing without one.
        loadData();
    }

    public void setSearchQuery(String searchQuery) {
        mSearchQuery = searchQuery;
    }

    /**
     * Loads the tracks off the main thread and shows them, or says that there are none. Before the
     * view exists it does nothing: the view loads once it is created.
     */
    public void loadData() {
        if (getView() == null) {
            return;
        }
        // The genre is read from the arguments on each load; only the query can change after
        // creation.
        final String genre = getArguments() == null ? null : getArguments().getString("GENRE_PARAM");
        // Captured now so the result can be matched against the query in force when it arrives.
        final String query = mSearchQuery;
        mStatusText.setText("Loading…");
        mStatusText.setVisibility(View.VISIBLE);
        // Each call starts its own thread; if two loads for the same query overlap, the one that
        // finishes last is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Track> tracks;
                try {
                    tracks = loadTracks(genre, query);
                } catch (Exception e) {
                    // Any failure, in the network or in parsing, becomes null, which showTracks
                    // reports as "Could not load tracks".
                    tracks = null;
                }
                final List<Track> result = tracks;
                MyApplication.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result for an older query, or for a view that is gone, is dropped.
                        if (getView() != null && TextUtils.equals(query, mSearchQuery)) {
                            showTracks(result);
                        }
                    }
                });
            }
        }).start();
    }

    protected List<Track> loadTracks(String genre, String query) throws Exception {
        // Subclasses replace the source; this runs on the background thread, so it may block.
        return TracksDataProvider.getTracks(genre, query);
    }

    private void showTracks(List<Track> tracks) {
        mTracks.clear();
        if (tracks != null) {
            mTracks.addAll(tracks);
        }
        ((ArrayAdapter<?>) mListView.getAdapter()).notifyDataSetChanged();
        // The text is set either way but shown only when the list is empty: null gives the load
        // error, and an empty result gives "No tracks found".
        mStatusText.setText(tracks == null ? "Could not load tracks" : "No tracks found");
        mStatusText.setVisibility(mTracks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
