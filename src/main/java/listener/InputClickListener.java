package listener;

import android.view.View;

import com.mellerel.android.zaid.R;
import com.mellerel.android.zaid.activities.InputFragment;
import com.mellerel.android.zaid.activities.OutputFragment;

/**
 * Click listener of the input screen's buttons: 4 resets the settings, 5 calculates.
 */
public final class InputClickListener implements View.OnClickListener {
    public final int type;
    public final InputFragment fragment;

    public InputClickListener(int type, InputFragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
        case 4:
            fragment.settings.load();
            // The views are filled again from the starting values.
            fragment.onViewCreated(fragment.getView(), null);
            break;
        case 5:
            // The input screen's onPause hands its values to the settings before the results run.
            fragment.requireFragmentManager().beginTransaction()
                    .replace(R.id.container, new OutputFragment()).addToBackStack(null).commit();
            break;
        }
    }
}
