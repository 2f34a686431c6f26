/*
 * Builds and drives an equalizer screen: one vertical seek bar per band of the shared Equalizer
 * plus a final volume bar, a preset picker, an optional audio visualizer, the current track's
 * artwork and names, a playlist add/remove toggle, and Twitter and Facebook share actions.
 * onCreateView reads band and level ranges from the Equalizer, restores the saved preset or custom
 * levels and the volume from SettingsManager, and wires the bars so each move writes straight to
 * the Equalizer or the player volume. onPause saves custom band levels and the volume, and
 * onDestroyView undoes the listener registrations made in onCreateView. mCurrentTrack is assigned
 * only by onStateChanged and is read by the add button and the share handlers.
 */
package song.hit.music.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cleveroad.audiovisualization.AudioVisualization;
import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.cleveroad.audiovisualization.VisualizerDbmHandler;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.squareup.picasso.Callback;

import java.util.List;
import java.util.regex.Matcher;

import song.hit.music.ExtendedMediaPlayer;
import song.hit.music.MainActivity;
import song.hit.music.MyApplication;
import song.hit.music.R;
import song.hit.music.SettingsManager;
import song.hit.music.Utils;
import song.hit.music.model.Track;

public class EqualizerFragment extends BaseFragment implements ExtendedMediaPlayer.OnMediaPlayerStateChangedListener, MainActivity.OnOptionsItemSelectedFragmentListener {

    /**
     * Shared instance from MyApplication, so band levels set here also change playback outside
     * this screen.
     */
    private Equalizer mEqualizer;
    private LinearLayout mBarLayout;
    private short mBandsCount;
    /**
     * Holds mBandsCount + 1 bar views; indexes 0 to mBandsCount - 1 are bands and index
     * mBandsCount is the volume bar.
     */
    private View[] mBars;
    private CheckBox mEqualizerEnabledCheckbox;
    private CheckBox mWifiOnlyCheckbox;
    private VerticalSeekBar mSeekBar;
    private AudioVisualization audioVisualization;
    private GLAudioVisualizationView glAudioVisualizationView;
    private TextView mRemovedFromPlaylistText;
    private TextView mAddedToPlaylistText;
    private Button mPresetButton;
    private String[] mPresetNames;
    /**
     * True while the bars hold hand-set levels rather than a stored preset; setPreset also raises
     * it briefly to stop the bar listeners from switching to custom.
     */
    private boolean mIsCustomPreset;
    /**
     * Lower end of the Equalizer's band level range, in millibels; a bar's progress is always
     * level minus this value, so progress 0 means the minimum level.
     */
    private short mLevelMin;
    private short mLevelMax;

    private ImageView mArtworkImage;
    private ImageView mArtworkPlaceholderImage;
    private TextView mTextArtist;
    private TextView mTextTitle;

    private Track mCurrentTrack;

    private View mAddButton;
    private View mCover;
    /**
     * Hides the cover view; posted 700 ms after resume when the visualizer runs, and removed in
     * onDestroyView so it cannot fire against a destroyed view.
     */
    private Runnable mCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null)
                mCover.setVisibility(View.GONE);
        }
    };

    private ImageView mAddDrawable;
    private TextView mMoreAppsText;
    private View mTrackInfoLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = mLayoutInflater.inflate(R.layout.equalizer_fragment, container, false);

        mAddButton = view.findViewById(R.id.add_button);
        mAddDrawable = (ImageView) view.findViewById(R.id.add_drawable);
        mAddedToPlaylistText = (TextView) view.findViewById(R.id.added_to_playlist_text);
        mRemovedFromPlaylistText = (TextView) view.findViewById(R.id.removed_from_playlist_text);
        mTrackInfoLayout = view.findViewById(R.id.track_info_layout);
        mArtworkImage = (ImageView) view.findViewById(R.id.artwork_image);
        mArtworkPlaceholderImage = (ImageView) view.findViewById(R.id.artwork_placeholder_image);
        mTextArtist = (TextView) view.findViewById(R.id.text_artist);
        mTextTitle = (TextView) view.findViewById(R.id.text_title);


        glAudioVisualizationView = (GLAudioVisualizationView) view.findViewById(R.id.visualizer_view);
        // The visualizer needs RECORD_AUDIO; without it the view is hidden and audioVisualization
        // stays null, which every later visualizer call checks.
        if (ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            audioVisualization = glAudioVisualizationView;
        } else {
            audioVisualization = null;
            glAudioVisualizationView.setVisibility(View.GONE);
        }

        mBarLayout = (LinearLayout) view.findViewById(R.id.bars_layout);
        mEqualizerEnabledCheckbox = (CheckBox) view.findViewById(R.id.equalizer_enabled_checkbox);
        mWifiOnlyCheckbox = (CheckBox) view.findViewById(R.id.wifi_only_checkbox);

        // Both checkboxes are set before their listeners are attached further down, so restoring
        // them neither writes settings back nor toggles the Equalizer.
        mEqualizerEnabledCheckbox.setChecked(SettingsManager.getEqualizer());
        mWifiOnlyCheckbox.setChecked(SettingsManager.getWifiOnly());

        mPresetButton = (Button) view.findViewById(R.id.preset_button);


        mMoreAppsText = (TextView) view.findViewById(R.id.more_apps_text);
        mMoreAppsText.setMovementMethod(LinkMovementMethod.getInstance());


        if (audioVisualization != null) {
            VisualizerDbmHandler vizualizerHandler = DbmHandler.Factory.newVisualizerHandler(getContext(), 0);
            audioVisualization.linkTo(vizualizerHandler);
        }

        mSeekBar = (VerticalSeekBar) view.findViewById(R.id.mySeekBar);


        mEqualizer = MyApplication.getEqualizer();

        // For example a range of -1500 to 1500 gives each band bar a max of 3000, and the starting
        // progress of 1500 maps to level 0.
        short[] levelRange = mEqualizer.getBandLevelRange();
        mLevelMin = levelRange[0];
        mLevelMax = levelRange[1];

        mBandsCount = mEqualizer.getNumberOfBands();
        // one bar per band plus a final volume bar
        mBars = new View[mBandsCount + 1];

        for (short i = 0; i < mBandsCount + 1; i++) {
            mBars[i] = mLayoutInflater.inflate(R.layout.equalizer_bar, mBarLayout, false);

            if (i < mBandsCount) {
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; 60000 becomes
                // "60" and 14000000 becomes 14000 Hz, shown as "14k", with integer division
                // truncating, so 3600 Hz shows as "3k".
                final int freq = mEqualizer.getCenterFreq(i) / 1000;
                final String freqString;
                if (freq < 1000) {
                    freqString = freq + "";
                } else {
                    freqString = freq / 1000 + "k";
                }

                ((TextView) mBars[i].findViewById(R.id.value_text)).setText(freqString);
                ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setMax(mLevelMax - mLevelMin);
                ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setProgress((mLevelMax - mLevelMin) / 2);
            } else {
                ((TextView) mBars[i].findViewById(R.id.value_text)).setText("VOL");
                ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setMax(100);
                ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setProgress(100);
            }

            // The loop counter is copied into a final local so each anonymous listener keeps its
            // own bar index.
            final short bandId = i;
            ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Volume bar: progress 0 to 100 maps to 0.0 to 1.0, for example 75 becomes
                    // 0.75, and it is applied only while the equalizer setting is on.
                    if (bandId == mBandsCount) {
                        if (SettingsManager.getEqualizer()) {
                           MyApplication.getMediaPlayer().setVolume(progress / 100f);
                        }
                    } else {
                        // Band bar: level is the minimum plus progress, so progress 1800 with a
                        // minimum of -1500 sets 300 millibels.
                        mEqualizer.setBandLevel(bandId, (short) (mLevelMin + progress));
                        // The first manual move away from a preset clears the stored values and
                        // sets preset id -1; the actual custom levels are saved later in onPause.
                        if (!mIsCustomPreset) {
                            mIsCustomPreset = true;
                            SettingsManager.setPresetValues(new int[0]);
                            SettingsManager.setPresetID(-1);
                            mPresetButton.setText("Custom preset");
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mBarLayout.addView(mBars[i]);
        }

        // Preset names are stored by preset number, so a dialog item's index can be passed
        // straight to usePreset.
        mPresetNames = new String[mEqualizer.getNumberOfPresets()];
        for (int i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            mPresetNames[i] = mEqualizer.getPresetName((short) i);
        }

        int presetID = SettingsManager.getPresetID();
        // A preset id of -1 or lower means custom levels.
        if (presetID > -1) {
            setPreset(presetID);

            mIsCustomPreset = false;

        } else {
            // mIsCustomPreset is raised before the bars are restored, so the listener calls fired
            // by the setProgress calls below apply each level to the Equalizer without resetting
            // the stored custom values.
            mPresetButton.setText("Custom preset");
            mIsCustomPreset = true;

            // Each stored value is a level in millibels and is turned back into progress by
            // subtracting the minimum; an empty array, as left by setPreset or the listener,
            // leaves every bar at its middle.
            int[] presetValues = SettingsManager.getPresetValues();
            for (int i = 0; i < presetValues.length; i++) {
                ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setProgress(presetValues[i] - mLevelMin);
            }
        }

        // This setProgress fires the volume listener, which applies the saved volume to the player
        // while the equalizer setting is on; otherwise the bar shows 100.
        if (SettingsManager.getEqualizer()) {
            ((VerticalSeekBar) mBars[mBandsCount].findViewById(R.id.mySeekBar)).setProgress(SettingsManager.getVolume().intValue());
        } else {
            ((VerticalSeekBar) mBars[mBandsCount].findViewById(R.id.mySeekBar)).setProgress(100);
        }

        mEqualizerEnabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsManager.setEqualizer(isChecked);
                SettingsManager.setVolume(((VerticalSeekBar) mBars[mBandsCount].findViewById(R.id.mySeekBar)).getProgress());

                if (!isChecked) {
                    MyApplication.getMediaPlayer().setVolume(1f);
                } else {
                    MyApplication.getMediaPlayer().setVolume(SettingsManager.getVolume().intValue() / 100f);
                }


                mEqualizer.setEnabled(isChecked);
            }
        });

        mWifiOnlyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SettingsManager.setWifiOnly(isChecked);

            }
        });

        mPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresetsDialog();
            }
        });

        // Both registrations are undone in onDestroyView.
        MyApplication.getMediaPlayer().addOnMediaPlayerStateChangedListener(this);
        MyApplication.getMediaPlayer().triggerListener(this);

        mMainActivity.setOnOptionsItemSelectedListener(this);

        mCover = view.findViewById(R.id.cover);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTrack.playlist_id == null) {
                    mCurrentTrack.playlist_id = SettingsManager.getPlaylistID();
                    MyApplication.getPlaylistTracksDataProvider().addTrack(mCurrentTrack);

                    // All three animations are cleared first so a quick second tap restarts the
                    // fade rather than stacking on one still running.
                    mAddedToPlaylistText.clearAnimation();
                    mTrackInfoLayout.clearAnimation();
                    mRemovedFromPlaylistText.clearAnimation();

                    mAddedToPlaylistText.setVisibility(View.VISIBLE);

                    // Fades the message in over 1200 ms and, with one reverse repeat, back out
                    // over another 1200 ms, then hides it when the animation ends.
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(1200);
                    anim.setStartOffset(0);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(1);
                    anim.setInterpolator(new DecelerateInterpolator(3f));
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mAddedToPlaylistText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mAddedToPlaylistText.startAnimation(anim);


                    // Runs alongside the message fade, taking the track info out and back in so
                    // the two do not overlap visibly.
                    Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
                    anim2.setDuration(1200);
                    anim2.setStartOffset(0);
                    anim2.setRepeatMode(Animation.REVERSE);
                    anim2.setRepeatCount(1);
                    anim2.setInterpolator(new DecelerateInterpolator(3f));

                    mTrackInfoLayout.startAnimation(anim2);

                } else {
                    mCurrentTrack.playlist_id = null;
                    MyApplication.getPlaylistTracksDataProvider().removeTrack(mCurrentTrack);

                    mAddedToPlaylistText.clearAnimation();
                    mTrackInfoLayout.clearAnimation();
                    mRemovedFromPlaylistText.clearAnimation();

                    mRemovedFromPlaylistText.setVisibility(View.VISIBLE);

                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(1200);
                    anim.setStartOffset(0);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(1);
                    anim.setInterpolator(new DecelerateInterpolator(3f));
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mRemovedFromPlaylistText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mRemovedFromPlaylistText.startAnimation(anim);


                    Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
                    anim2.setDuration(1200);
                    anim2.setStartOffset(0);
                    anim2.setRepeatMode(Animation.REVERSE);
                    anim2.setRepeatCount(1);
                    anim2.setInterpolator(new DecelerateInterpolator(3f));

                    mTrackInfoLayout.startAnimation(anim2);
                }

                // The playlists screen is told to refresh, and then the icon shows a plus when the
                // track is now outside the playlist and a check when it is inside.
                PlaylistsFragment.notifyDataChanged();

                if (mCurrentTrack.playlist_id == null) {
                    mAddDrawable.setImageResource(R.drawable.ic_add_white_24dp);
                } else {
                    mAddDrawable.setImageResource(R.drawable.ic_check_white_24dp);
                }
            }
        });

        // Brings playlist_id in line with the data provider before the icon is chosen;
        // mCurrentTrack here is whatever onStateChanged last assigned.
        if (MyApplication.getPlaylistTracksDataProvider().isTrackInPlaylist(mCurrentTrack.id)) {
            mCurrentTrack.playlist_id = SettingsManager.getPlaylistID();
        } else {
            mCurrentTrack.playlist_id = null;
        }

        if (mCurrentTrack.playlist_id == null) {
            mAddDrawable.setImageResource(R.drawable.ic_add_white_24dp);
        } else {
            mAddDrawable.setImageResource(R.drawable.ic_check_white_24dp);
        }

        return view;
    }

    /**
     * Lists preset names and applies the one picked; Cancel only closes the dialog.
     */
    private void showPresetsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        builder.setItems(mPresetNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPreset(which);
            }
        });

        builder.setTitle("Presets");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = builder.create();
        // The button color is set in onShow because getButton returns the button only once the
        // dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF3D7B8A);
            }
        });
        dialog.show();
    }

    private void setPreset(int which) {
        // keeps the seek bar listeners from switching to a custom preset while the bars are updated
        mIsCustomPreset = true;
        mPresetButton.setText(mPresetNames[which]);

        // The Equalizer applies the preset itself; the levels are then read back to move the bars.
        mEqualizer.usePreset((short) which);

        // All levels are read before any bar moves, because each setProgress in the second loop
        // fires the bar listener, which writes that band's level back to the Equalizer.
        short[] values = new short[mBandsCount];
        for (short i = 0; i < mBandsCount; i++) {
            values[i] = mEqualizer.getBandLevel(i);
        }
        for (short i = 0; i < mBandsCount; i++) {
            short level = values[i];
            ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).setProgress(level - mLevelMin);
        }

        // A preset is stored by id alone, so any stored custom values are dropped.
        SettingsManager.setPresetValues(new int[0]);
        SettingsManager.setPresetID(which);

        // Lowered again only after all bars are moved, so later manual moves switch to custom as
        // usual.
        mIsCustomPreset = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioVisualization != null) {
            audioVisualization.onResume();
            // The cover is hidden only when the visualizer is in use.
            mCover.postDelayed(mCoverRunnable, 700);
        }
    }

    @Override
    public void onPause() {
        if (audioVisualization != null) {
            audioVisualization.onPause();
        }

        // Custom levels are saved as millibels, progress plus the minimum; for example progress
        // 1800 with a minimum of -1500 is saved as 300.
        if (mIsCustomPreset) {
            int[] presetValues = new int[mBandsCount];
            for (int i = 0; i < mBandsCount; i++) {
                presetValues[i] = ((VerticalSeekBar) mBars[i].findViewById(R.id.mySeekBar)).getProgress() + mLevelMin;
            }
            SettingsManager.setPresetValues(presetValues);
        }

        // The volume bar value is saved whatever the preset state, and the equalizer checkbox
        // reads it back.
        SettingsManager.setVolume(((VerticalSeekBar) mBars[mBandsCount].findViewById(R.id.mySeekBar)).getProgress());

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The pending cover hide is dropped and the cover is shown again for the next view.
        mCover.removeCallbacks(mCoverRunnable);
        mCover.setVisibility(View.VISIBLE);

        if (audioVisualization != null) {
            audioVisualization.release();
        }

        super.onDestroyView();

        MyApplication.getMediaPlayer().removeOnMediaPlayerStateChangedListener(this);
        // A pending artwork load is cancelled so it cannot write into the image view after the
        // view is gone.
        MyApplication.getPicasso().cancelRequest(mArtworkImage);
        mArtworkImage.setImageBitmap(null);
        mMainActivity.setOnOptionsItemSelectedListener(null);
        // A new view for this fragment fills in the track again.
        mCurrentTrack = null;
    }

    @Override
    public void onPositionChanged(Track currentTrack, int position, int duration) {

    }

    @Override
    public void onStateChanged(final Track currentTrack, int state) {
        if (mCurrentTrack != currentTrack) {
            // Each change resets to the placeholder first; the artwork replaces it only when a
            // load succeeds, so a failed or skipped load leaves the placeholder showing.
            MyApplication.getPicasso().cancelRequest(mArtworkImage);
            mArtworkImage.setImageBitmap(null);
            mArtworkPlaceholderImage.setVisibility(View.VISIBLE);
            mArtworkImage.setVisibility(View.GONE);

            if (currentTrack != null) {
                mTextArtist.setText(currentTrack.user.username);
                mTextTitle.setText(currentTrack.title);

                final String artWorkUrl = currentTrack.getArtworkURL400();
                // The 400 px artwork is resized and center-cropped to a 150 dp square in pixels.
                int imageSizePx = (int) Utils.dpToPx(150f);

                if (artWorkUrl != null && artWorkUrl.length() > 0) {
                    try {
                        MyApplication.getPicasso().load(artWorkUrl).resize(imageSizePx, imageSizePx).centerCrop().into(mArtworkImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                mArtworkPlaceholderImage.setVisibility(View.GONE);
                                mArtworkImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } catch (IllegalArgumentException ignored) {

                    }
                }

            }


            // Stored even when null, so the share actions do nothing until another track arrives.
            mCurrentTrack = currentTrack;
        }
    }

    @Override
    public void onOptionsItemSelectedFragment(MenuItem item) {
        // Share actions need a current track; with none, the menu item is ignored.
        if (mCurrentTrack != null) {
            if (item.getItemId() == R.id.share_twitter) {
                // Each "@" in the template is filled in order with the title, the artist name and
                // the package name; quoteReplacement keeps "$" or "\" in a title or name from
                // being read as group references.
                String shareMessage = getString(R.string.twitter_message);
                shareMessage = shareMessage.replaceFirst("@", Matcher.quoteReplacement(mCurrentTrack.title));
                shareMessage = shareMessage.replaceFirst("@", Matcher.quoteReplacement(mCurrentTrack.user.username));
                shareMessage = shareMessage.replaceFirst("@", MyApplication.get().getApplicationContext().getPackageName());

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);


                final List<ResolveInfo> resolvedInfoList = MyApplication.get().getPackageManager()
                        .queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);

                boolean resolved = false;
                // Prefers an installed Twitter app by package prefix and targets its activity
                // directly with setClassName.
                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                        sharingIntent.setClassName(
                                resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name);
                        resolved = true;
                        break;
                    }
                }

                // With no Twitter app found, opens the web tweet page instead, with the message
                // URL-encoded into the text parameter.
                if (!resolved) {
                    String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(shareMessage);
                    Uri uri = Uri.parse(tweetUrl);
                    sharingIntent = new Intent(Intent.ACTION_VIEW, uri);
                }
                startActivity(sharingIntent);

            } else if (item.getItemId() == R.id.share_facebook) {
                // The link's "@" becomes the package name, and the message's two "@" become the
                // title and the artist name.
                String facebookLink = getString(R.string.facebook_link);
                facebookLink = facebookLink.replaceFirst("@", MyApplication.get().getApplicationContext().getPackageName());

                String facebookMessage = getString(R.string.facebook_message);
                facebookMessage = facebookMessage.replaceFirst("@", Matcher.quoteReplacement(mCurrentTrack.title));
                facebookMessage = facebookMessage.replaceFirst("@", Matcher.quoteReplacement(mCurrentTrack.user.username));

                ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(facebookLink))
                        .setContentTitle(mCurrentTrack.title)
                        .setContentDescription(facebookMessage);

                // The image is added only when the track has an artwork URL.
                if (mCurrentTrack.artwork_url != null) {
                    builder.setImageUrl(Uri.parse(mCurrentTrack.artwork_url));
                }

                ShareLinkContent shareContent = builder.build();

                ShareDialog shareDialog = new ShareDialog(this);
                // AUTOMATIC mode lets the Facebook SDK choose how the dialog is shown.
                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
            }
        }
    }
}
