package input;

import android.widget.RadioGroup;

import com.mellerel.android.zaid.R;
import com.mellerel.android.zaid.activities.InputFragment;

/**
 * Stores the choice of a radio group: tag 0 the school, tag 1 the sex of the deceased.
 */
public final class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final InputFragment fragment;
    public final int tag;

    public RadioGroupListener(InputFragment fragment, int tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (tag == 0) {
            // Schools 1 to 4 in the order of the buttons.
            fragment.settings.school = checkedId == R.id.rdRatio ? 1 : checkedId == R.id.rdMultiPart ? 2
                    : checkedId == R.id.rdAlternative ? 3 : 4;
        } else {
            fragment.settings.maleDeceased = checkedId == R.id.rdshiite;
            fragment.updateInputState();
        }
    }
}
