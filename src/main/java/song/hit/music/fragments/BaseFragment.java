package song.hit.music.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import song.hit.music.MainActivity;

/**
 * A screen of MainActivity: the activity and an inflater are there before onCreateView.
 */
public class BaseFragment extends Fragment {

    protected MainActivity mMainActivity;
    protected LayoutInflater mLayoutInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any activity other than MainActivity throws ClassCastException.
        mMainActivity = (MainActivity) context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /** False keeps back from leaving this screen. */
    public boolean backAllowed() {
        // By default, back may leave the screen.
        return true;
    }
}
