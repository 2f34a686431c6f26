/*
 * Runs the app's one screen: it swaps full-screen fragments inside a container and keeps a mini
 * player bar (progress, seek strip, transport buttons, playing mode) in step with the player
 * returned by MyApplication.getMediaPlayer(). Fragments go through showFragment, and
 * handleFragmentShown records the shown one in the static mCurrentFragment. The action bar menu
 * items and the title are then chosen from that fragment's type. Search view events pass through
 * mOnSearchTermChangedListener, which onCreate sets to mSearchListener, into
 * handleSearchTermChanged, and that method opens, updates or leaves a search TracksFragment. The
 * activity registers for player callbacks in onCreate and removes itself in onDestroy; the menu
 * fields stay null until onCreateOptionsMenu runs.
 */
package song.hit.music;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import song.hit.music.fragments.BaseFragment;
import song.hit.music.fragments.EqualizerFragment;
import song.hit.music.fragments.TabsFragment;
import song.hit.music.fragments.TracksFragment;
import song.hit.music.model.Track;

/**
 * Player callbacks arrive through onStateChanged and onPositionChanged, which redraw the play
 * icon, the title, the elapsed and remaining times, and the progress bar.
 */
public class MainActivity extends AppCompatActivity implements ExtendedMediaPlayer.OnMediaPlayerStateChangedListener {

    /**
     * Created and loaded in onCreate, which runs before onResume calls show on it.
     */
    private InterstitialAd interstitial;

    /**
     * Receives every options item before the activity handles it; setOnOptionsItemSelectedListener
     * holds one listener at a time.
     */
    public interface OnOptionsItemSelectedFragmentListener {
        void onOptionsItemSelectedFragment(MenuItem item);
    }

    /**
     * The search action view reports to the single listener in mOnSearchTermChangedListener in
     * this order: started on expand, changed on each edit, submitted on enter, and stopped then
     * changed to "" on collapse.
     */
    public interface OnSearchTermChangedListener {
        void onSearchStarted();
        void onSearchStopped();
        void onSearchTermChanged(String searchTerm);
        void onSearchTermSubmitted(String searchTerm);
    }

    /**
     * Thumb that onPositionChanged moves by its left margin so it follows the end of the progress
     * bar.
     */
    private View mDragView;
    private View mPrevButton;
    private View mPlayButton;
    private View mNextButton;
    private ImageView mPlayButtonImage;

    private TextView mTextPosition;
    private TextView mTextDuration;

    /**
     * Touch strip where the x coordinate of a touch becomes a seek fraction of the progress
     * container's width.
     */
    private View mDragBandView;

    /**
     * onPositionChanged sets its width to the played share of mProgressContainerView's width.
     */
    private View mProgressView;
    private View mProgressContainerView;

    private TextView mTextTitle;

    private ImageView mPlayingModeImage;
    private View mPlayingModeButton;

    private View mPlayerSettingsButton;

    /**
     * Static, so every instance shares it and it outlives the activity. Only handleFragmentShown
     * assigns it, and the menu, title, search and back logic all read it.
     */
    private static BaseFragment mCurrentFragment;

    /**
     * Last text typed into the search view; handleMenuChanges uses it to refill the view when it
     * is shown again.
     */
    private String mSearchString;
    /**
     * True from search view expand to collapse; text changes cause navigation only while it is
     * set.
     */
    private boolean mSearchPending;

    private OnSearchTermChangedListener mOnSearchTermChangedListener;
    private OnOptionsItemSelectedFragmentListener mOnOptionsItemSelectedFragmentListener;
    private SearchView mSearchView;
    private MenuItem mPlaylistAddItem;
    private MenuItem mSearchMenuItem;

    private MenuItem mFacebookShareItem;
    private MenuItem mTwitterShareItem;

    /**
     * True between onResume and onPause; while false, goBack does nothing and showFragment skips
     * any fragment that is not forced.
     */
    private boolean mActivityResumed;

    /**
     * Default search listener, installed in onCreate and cleared in onDestroy.
     */
    private OnSearchTermChangedListener mSearchListener = new OnSearchTermChangedListener() {
        @Override
        public void onSearchTermChanged(String searchTerm) {
            mSearchString = searchTerm;
            // A collapse sends onSearchStopped before onSearchTermChanged(""), so the empty text
            // arrives after this flag is already false and triggers no navigation.
            if (mSearchPending) {
                handleSearchTermChanged();
            }
        }

        @Override
        public void onSearchStarted() {
            mSearchPending = true;
        }

        @Override
        public void onSearchStopped() {
            mSearchPending = false;
            // When search closes while search results are shown, the previous fragment comes back;
            // a genre TracksFragment has a null query and stays.
            if (MainActivity.mCurrentFragment instanceof TracksFragment) {
                if (MainActivity.mCurrentFragment.getArguments().getString("SEARCH_QUERY_PARAM") != null) {
                    goBack();
                }
            }
        }

        @Override
        public void onSearchTermSubmitted(String searchTerm) {
            mSearchString = searchTerm;
            if (mSearchPending) {
                handleSearchTermSubmitted();
            }
        }
    };

    /**
     * Needs at least three characters: "ab" only leaves search results if they are shown, while
     * "abc" either reloads the shown search fragment in place or pushes a new search
     * TracksFragment with no genre.
     */
    private void handleSearchTermChanged() {
        if (mSearchString.length() > 2) {
            if (MainActivity.mCurrentFragment instanceof TracksFragment) {
                // Results already on screen are reused, so each keystroke reloads one fragment
                // instead of stacking a new one.
                if (MainActivity.mCurrentFragment.getArguments().getString("SEARCH_QUERY_PARAM") != null) {
                    ((TracksFragment)MainActivity.mCurrentFragment).setSearchQuery(mSearchString);
                    ((TracksFragment)MainActivity.mCurrentFragment).loadData();
                } else {
                    // A genre list has a null query, so search results are pushed on top of it and
                    // going back returns to the genre.
                    switchToTracksFragment(false, null, null, mSearchString);
                }
            } else {
                switchToTracksFragment(false, null, null, mSearchString);
            }
        } else if (MainActivity.mCurrentFragment instanceof TracksFragment) {
            if (MainActivity.mCurrentFragment.getArguments().getString("SEARCH_QUERY_PARAM") != null) {
                goBack();
            }
        }
    }

    private void handleSearchTermSubmitted() {
    }

    public void setOnSearchTermChangedListener(OnSearchTermChangedListener onSearchTermChangedListener) {
        mOnSearchTermChangedListener = onSearchTermChangedListener;
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedFragmentListener onOptionsItemSelectedFragmentListener) {
        mOnOptionsItemSelectedFragmentListener = onOptionsItemSelectedFragmentListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //---- Player mini bar dragging actions ----//
        mProgressView = findViewById(R.id.progress_view);
        mProgressContainerView = findViewById(R.id.progress_container_view);

        // Returning true consumes every touch on the bar container, so touches stop at the bar and
        // never reach the views beneath it.
        mProgressContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mDragView = findViewById(R.id.drag_view);
        mDragBandView = findViewById(R.id.drag_band_view);
        mDragBandView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before layout the width is 0 and the division below could not give a fraction,
                // so the touch is declined.
                if (mProgressContainerView.getWidth() <= 0)
                    return false;
                float x = event.getX();
                // For example, a touch at x = 150 on a 300 px container seeks to 0.5 of the track.
                float seekTo = x / mProgressContainerView.getWidth();
                MyApplication.getMediaPlayer().seekTo(seekTo);
                return true;
            }
        });

        mPlayingModeButton = findViewById(R.id.playing_mode_button);

        //---- Player mini bar control buttons ----//
        mPrevButton = findViewById(R.id.prev_button);
        mPlayButton = findViewById(R.id.play_button);
        mNextButton = findViewById(R.id.next_button);
        mPlayerSettingsButton = findViewById(R.id.player_settings_button);

        mPlayButtonImage = (ImageView) findViewById(R.id.play_button_image);
        mPlayingModeImage = (ImageView) findViewById(R.id.playing_mode_image);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getMediaPlayer().uiNextSong();
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getMediaPlayer().uiPreviousSong();
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 4 is also the only state in which onStateChanged shows the pause icon, so
                // the button's action matches its icon.
                if (MyApplication.getMediaPlayer().getState() == 4) {
                    MyApplication.getMediaPlayer().uiPausePlayback();
                } else {
                    MyApplication.getMediaPlayer().uiResumePlayback();
                }
            }
        });
        mPlayerSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToEqualizerFragment();
            }
        });

        // Shows the saved mode's icon before the first click.
        playingModeUpdated();
        mPlayingModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playingMode = SettingsManager.getPlayingMode();
                // Cycles 0 → 1 → 2 → 0; mode 2 becomes (2 + 1) % 3 = 0.
                SettingsManager.setPlayingMode((playingMode + 1) % 3);
                playingModeUpdated();
            }
        });

        //---- Player mini bar title ----//
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextPosition = (TextView) findViewById(R.id.text_position);
        mTextDuration = (TextView) findViewById(R.id.text_duration);

        mTextTitle.setSelected(true);

        getSupportActionBar().setElevation(0);

        //---- Most important - load first fragment ----//
        if (savedInstanceState == null) {
            switchToTabsFragment(true);
        } else {
            // On recreation the fragment manager has already restored the fragments, so only
            // mCurrentFragment, the up arrow, the menu and the title are refreshed from the top
            // entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                handleFragmentShown((BaseFragment) getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 1));
            }
        }

        setOnSearchTermChangedListener(mSearchListener);

        //---- Now, when all UI is ready - add listener for music service events and check for current track status ----//
        MyApplication.getMediaPlayer().addOnMediaPlayerStateChangedListener(this);
        MyApplication.getMediaPlayer().triggerListener(this);

        // The bar is shown only when the player has a current track; onStateChanged repeats this
        // check on every state change.
        if (MyApplication.getMediaPlayer().getCurrentTrack() == null) {
            mProgressContainerView.setVisibility(View.GONE);
        } else {
            mProgressContainerView.setVisibility(View.VISIBLE);
        }

        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(MyApplication.get());

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // One ad request is built and used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);

        // insert the Ad Unit ID
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // call displayInterstitial() function
                displayInterstitial();
            }
        });

    }

    public void displayInterstitial() {
    }

    /**
     * Maps the stored mode 0, 1 or 2 to its icon; any other value leaves the icon as it is.
     */
    private void playingModeUpdated() {
        switch (SettingsManager.getPlayingMode()) {
            case 0:
                mPlayingModeImage.setImageResource(R.drawable.ic_playlist_play_white_36dp);
                break;
            case 1:
                mPlayingModeImage.setImageResource(R.drawable.ic_repeat_one_white_36dp);
                break;
            case 2:
                mPlayingModeImage.setImageResource(R.drawable.ic_shuffle_white_36dp);
                break;
        }
    }

    /**
     * Removing the listener stops the player from calling into this activity and its views after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //---- no need in a music player updates when activity is destroyed ----//
        MyApplication.getMediaPlayer().removeOnMediaPlayerStateChangedListener(this);
        setOnSearchTermChangedListener(null);
    }

    /**
     * Menu item fields are first assigned here. handleMenuChanges returns early while they are
     * null, so the call at the end applies the menu state for a fragment shown before the menu
     * existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_menu, menu);

        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mPlaylistAddItem = menu.findItem(R.id.playlist_add);
        mFacebookShareItem = menu.findItem(R.id.share_facebook);
        mTwitterShareItem = menu.findItem(R.id.share_twitter);

        mSearchMenuItem = menu.findItem(R.id.search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mOnSearchTermChangedListener != null) {
                    mOnSearchTermChangedListener.onSearchTermSubmitted(query);
                }
                mSearchView.clearFocus();

                // Returning false lets SearchView also carry out its default action for a submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mOnSearchTermChangedListener != null) {
                    mOnSearchTermChangedListener.onSearchTermChanged(newText);
                }

                return false;
            }

        });
        // Expand and collapse feed mSearchPending through the listener; both return true so the
        // view actually expands and collapses.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (mOnSearchTermChangedListener != null) {
                    mOnSearchTermChangedListener.onSearchStarted();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Stop comes first so the empty text sent next is ignored instead of being treated
                // as a short search term.
                if (mOnSearchTermChangedListener != null) {
                    mOnSearchTermChangedListener.onSearchStopped();
                }
                if (mOnSearchTermChangedListener != null) {
                    mOnSearchTermChangedListener.onSearchTermChanged("");
                }
                return true;
            }
        });

        handleMenuChanges();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        interstitial.show();

        mActivityResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mActivityResumed = false;
    }

    /**
     * Neither forced nor clearing the stack, so nothing happens while the activity is paused.
     */
    private void showFragment(BaseFragment fragment) {
        showFragment(fragment, false, false);
    }

    /**
     * withPop empties the whole back stack first, because popping with a null name and
     * POP_BACK_STACK_INCLUSIVE removes every entry. Each entry is named after the fragment's
     * class.
     */
    private void showFragment(BaseFragment fragment, boolean forceShow, boolean withPop) {
        if (mActivityResumed || forceShow) {

            if (withPop) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction
                    .addToBackStack(fragment.getClass().toString())
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.container, fragment)
                    .commit();

            // commit runs later on the main thread, but mCurrentFragment, the menu and the title
            // are updated right away for the new fragment.
            handleFragmentShown(fragment);
        }
    }

    /**
     * The tabs fragment always becomes the only back stack entry, so goBack cannot leave it and
     * Back finishes the activity.
     */
    public void switchToTabsFragment(boolean forceShow) {
        TabsFragment tabsFragment = new TabsFragment();
        showFragment(tabsFragment, forceShow, true);
    }

    /**
     * Genre lists pass a genre and its name with a null query; search passes only a query. Other
     * code tells the two apart by a null SEARCH_QUERY_PARAM, and the title shows "Search" when
     * GENRE_NAME_PARAM is null.
     */
    public void switchToTracksFragment(boolean forceShow, String genre, String genreName, String query) {
        TracksFragment tracksFragment = new TracksFragment();
        Bundle params = new Bundle();
        params.putString("GENRE_PARAM", genre);
        params.putString("GENRE_NAME_PARAM", genreName);
        params.putString("SEARCH_QUERY_PARAM", query);
        tracksFragment.setArguments(params);
        showFragment(tracksFragment, forceShow, false);
    }

    /**
     * Acts as a toggle: pressed while the equalizer is shown, it goes back. Otherwise the
     * equalizer opens only once RECORD_AUDIO is granted; if it is not, a request with code 100 is
     * made and onRequestPermissionsResult continues.
     */
    public void switchToEqualizerFragment() {
        if (mCurrentFragment instanceof EqualizerFragment) {
            goBack();
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.RECORD_AUDIO }, 100);
            }
            else {
                final EqualizerFragment equalizerFragment = new EqualizerFragment();
                showFragment(equalizerFragment);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 is the one used by the request in switchToEqualizerFragment.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                }
                MyApplication.executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final EqualizerFragment equalizerFragment = new EqualizerFragment();
                        showFragment(equalizerFragment);
                    }
                });
                break;
        }
    }

    /**
     * Expanding a collapsed view fires onSearchStarted, which sets mSearchPending. setQuery
     * without submit then goes through onQueryTextChange, so the term reaches
     * handleSearchTermChanged.
     */
    public void openSearchView(String searchTerm)
    {
        if (mSearchView.isIconified()) {
            mSearchMenuItem.expandActionView();
        }

        mSearchView.setQuery(searchTerm, false);
    }

    /**
     * A null or empty term only shows the item and leaves the view collapsed.
     */
    public void showSearchView(String searchTerm)
    {
        mSearchMenuItem.setVisible(true);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setEnabled(true);

        if (!TextUtils.isEmpty(searchTerm)) {
            openSearchView(searchTerm);
        }
    }

    public void hideSearchView()
    {
        mSearchMenuItem.setVisible(false);
        mSearchView.setVisibility(View.GONE);
        mSearchView.setEnabled(false);

        // No listener runs during the collapse, so mSearchPending stays true and handleMenuChanges
        // can later reopen the view with mSearchString.
        if (!mSearchView.isIconified()) {
            // Collapse silently so listeners don't react to the collapse
            OnSearchTermChangedListener tmp = mOnSearchTermChangedListener;
            mOnSearchTermChangedListener = null;
            mSearchMenuItem.collapseActionView();
            mOnSearchTermChangedListener = tmp;
        }
    }

    /**
     * Menu items must exist; handleMenuChanges makes sure of this before it calls here.
     */
    private void hideAllActionBarElements(boolean withSearchView)
    {
        mPlaylistAddItem.setVisible(false);
        mSearchMenuItem.setVisible(false);
        mFacebookShareItem.setVisible(false);
        mTwitterShareItem.setVisible(false);

        if (withSearchView) {
            hideSearchView();
        }
    }

    /**
     * Returns early until both a fragment and the menu exist, so it must be called again once each
     * one appears. For example, tab index 2 hides search and shows the playlist add item, the
     * equalizer hides search and shows both share items, and any other fragment shows search,
     * reopened with mSearchString if a search is pending.
     */
    public void handleMenuChanges() {
        if (mCurrentFragment == null) {
            return;
        }
        if (mPlaylistAddItem == null) {
            return;
        }

        boolean showSearchView = false;
        if (mCurrentFragment instanceof TabsFragment) {
            if (((TabsFragment)mCurrentFragment).getFragmentIndex() != 2) {
                showSearchView = true;
            }
        } else if (!(mCurrentFragment instanceof EqualizerFragment)) {
            showSearchView = true;
        }

        hideAllActionBarElements(!showSearchView);

        if (mCurrentFragment instanceof TabsFragment) {
            if (((TabsFragment)mCurrentFragment).getFragmentIndex() == 2) {
                mPlaylistAddItem.setVisible(true);
            }
        }

        if (showSearchView) {
            if (mSearchPending) {
                showSearchView(mSearchString);
            } else {
                showSearchView(null);
            }
        }

        if (mCurrentFragment instanceof EqualizerFragment) {
            mFacebookShareItem.setVisible(true);
            mTwitterShareItem.setVisible(true);
        }
    }

    /**
     * Defaults to "SongHit". Tab index 2 shows the current playlist name, and a TracksFragment
     * shows its genre name, or "Search" when it has none.
     */
    public void handleTitleChanges() {
        if (mCurrentFragment == null) {
            return;
        }

        String title = "SongHit";
        if (mCurrentFragment instanceof TabsFragment) {
            if (((TabsFragment) mCurrentFragment).getFragmentIndex() == 2) {
                title = MyApplication.getPlaylistsDataProvider().getCurrentPlaylistName();
            }
        } else if (mCurrentFragment instanceof TracksFragment) {
            String genre = mCurrentFragment.getArguments().getString("GENRE_NAME_PARAM");
            if (genre == null) {
                title = "Search";
            } else {
                title = genre;
            }
        }

        getSupportActionBar().setTitle(title);
    }

    /**
     * A null fragment is ignored. Only the tabs root hides the up arrow, since every other
     * fragment can go back.
     */
    public void handleFragmentShown(final BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        mCurrentFragment = fragment;

        if (fragment instanceof TabsFragment) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        handleMenuChanges();
        handleTitleChanges();
    }

    /**
     * Returns true when Back is handled, including when the fragment blocks it through
     * backAllowed. It returns false when paused or with one entry or fewer. For example, with two
     * entries it takes the fragment at index 0 as current and then pops the top entry.
     */
    public boolean goBack() {
        if (!mActivityResumed) {
            return false;
        }
        if (mCurrentFragment != null && !mCurrentFragment.backAllowed()) {
            return true;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            handleFragmentShown((BaseFragment) getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 2));
            getSupportFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Only when goBack declines, as at the tabs root, does the activity finish.
        if (!goBack()) {
            finish();
        }
    }

    /**
     * The fragment listener sees every item, including home, before the activity decides. Home
     * goes back if it can, and otherwise falls back to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mOnOptionsItemSelectedFragmentListener != null) {
            mOnOptionsItemSelectedFragmentListener.onOptionsItemSelectedFragment(item);
        }

        boolean res;

        switch (item.getItemId()) {
            case android.R.id.home:
                res = goBack();
                if (!res) {
                    res = super.onOptionsItemSelected(item);
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onStateChanged(Track currentTrack, int state) {
        // State 4 shows the pause icon and every other state the play icon, matching the play
        // button's click handler.
        if (state == 4) {
            mPlayButtonImage.setImageResource(R.drawable.ic_pause_white_48dp);
        } else {
            mPlayButtonImage.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }

        // A null track keeps the previous title; bar visibility follows the player's current
        // track, not this argument.
        if (currentTrack != null) {
            mTextTitle.setText(currentTrack.title);
        }

        if (MyApplication.getMediaPlayer().getCurrentTrack() == null) {
            mProgressContainerView.setVisibility(View.GONE);
        } else {
            mProgressContainerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPositionChanged(Track currentTrack, int position, int duration) {
        // The remaining time is shown with a leading minus until position reaches duration.
        String positionString = Utils.durationToString(position);
        String remainingString = Utils.durationToString(duration - position);

        mTextPosition.setText(positionString);
        if (position < duration) {
            mTextDuration.setText("-" + remainingString);
        } else {
            mTextDuration.setText(remainingString);
        }

        int width;
        // A duration of zero or less gives an empty bar and prevents a division by zero.
        if (duration <= 0) {
            width = 0;
        } else {
            // The multiplication is done in long so position times width cannot overflow int; for
            // example, 30 of 120 on a 400 px container gives 100 px.
            width = (int) ((long) position * mProgressContainerView.getWidth() / duration);
        }
        ViewGroup.LayoutParams params = mProgressView.getLayoutParams();
        params.width = width;
        mProgressView.setLayoutParams(params);

        FrameLayout.LayoutParams dragViewParams = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        // The thumb sits 4 dp to the left of the bar's end.
        dragViewParams.leftMargin = width - (int) Utils.dpToPx(4F);
        mDragView.setLayoutParams(dragViewParams);
    }

    /**
     * Lets fragments start a track through the shared player.
     */
    public void startPlayback(Track track) {
        MyApplication.getMediaPlayer().uiStartPlayback(track);
    }

}
