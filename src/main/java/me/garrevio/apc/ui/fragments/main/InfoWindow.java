package me.garrevio.apc.ui.fragments.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the map pop-ups. The host adds one into its map_popup container and closes it with
 * dismiss; once the pop-up is really gone the listener's onDismiss runs, so the host can open the
 * pop-up of another marker there.
 */
public abstract class InfoWindow extends Fragment {

    /**
     * Told when the pop-up asks to open its item and when it has been dismissed.
     */
    public interface OnClickListener {
        void onInfoWindowClick(int id);

        void onDismiss(InfoWindow infoWindow);
    }

    private OnClickListener listener;
    private boolean dismissing;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public OnClickListener getListener() {
        return listener;
    }

    /**
     * Removes the pop-up from its container. The removal is committed asynchronously, and
     * onDismiss follows when it has run. A pop-up that is not added, or already being dismissed,
     * is left alone. Like any commit, this throws IllegalStateException after the host's state was
     * saved.
     */
    public void dismiss() {
        FragmentManager fragmentManager = getFragmentManager();
        if (dismissing || !isAdded() || fragmentManager == null) {
            return;
        }
        fragmentManager.beginTransaction().remove(this).commit();
        dismissing = true;
    }

    /**
     * Only a removal started by dismiss reports onDismiss; a pop-up torn down with its host does
     * not.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissing) {
            dismissing = false;
            if (listener != null) {
                listener.onDismiss(this);
            }
        }
    }
}
