package listener;

import android.view.View;

import com.mellerel.android.zaid.activities.OutputFragment;

/**
 * Buttons of the output screen: tag 0 goes back to the input, tag 1 shows or hides the explanation.
 */
public final class OutputClickListener implements View.OnClickListener {
    public final OutputFragment fragment;
    public final int tag;

    public OutputClickListener(OutputFragment fragment, int tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        if (tag == 0) {
            fragment.requireFragmentManager().popBackStack();
        } else {
            View text = fragment.resultView;
            text.setVisibility(text.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
