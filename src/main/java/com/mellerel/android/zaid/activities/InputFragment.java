/*
 * Binds the app-wide AppSettings to an input screen. When the view is created it looks up each
 * view, fills it from the settings and wires listeners; when the fragment pauses it writes every
 * view's value back. The settings object comes from ZaidApplication.instance, so those writes
 * change the same object other code reads. onViewCreated fixes the order of the init steps,
 * because later steps use fields that earlier ones assign. Radio group and click listeners get
 * this fragment and are attached after the initial values are set.
 */
package com.mellerel.android.zaid.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellerel.android.zaid.R;
import com.mellerel.android.zaid.ZaidApplication;

import input.RadioGroupListener;
import input.RangeInputFilter;

import listener.InputClickListener;

import app.share.AppSettings;

import settings.SettingsMapper;

/**
 * Shows the stored AppSettings in the input views and keeps the range input and the husband checkbox
 * mutually exclusive.
 */
public class InputFragment extends Fragment {

    /**
     * Holds a reference to the application's AppSettings, not a copy, so every assignment in
     * onPause and updateInputState changes the shared object.
     */
    public AppSettings settings;

    /**
     * The number inputs are paired with settings by position, not by view id: for example
     * firstNumberInput is found by edtFather but shows and stores fullNephews, as set in
     * initInputNumbers and onPause.
     */
    public EditText firstNumberInput;
    public EditText secondNumberInput;
    public EditText thirdNumberInput;
    public EditText fourthNumberInput;
    public EditText fifthNumberInput;
    public EditText sixthNumberInput;
    public EditText seventhNumberInput;
    public EditText eighthNumberInput;
    public EditText ninthNumberInput;
    public EditText tenthNumberInput;
    public EditText eleventhNumberInput;
    public EditText twelfthNumberInput;
    public EditText thirteenthNumberInput;
    public EditText fourteenthNumberInput;
    public EditText fifteenthNumberInput;
    public EditText sixteenthNumberInput;

    /**
     * The pairing is positional here too: thirdCheckBox comes from cbBrother but carries
     * hasGrandfather.
     */
    public CheckBox firstCheckBox;
    public CheckBox secondCheckBox;
    public CheckBox thirdCheckBox;
    public CheckBox fourthCheckBox;
    public CheckBox fifthCheckBox;
    public CheckBox husbandCheckBox;

    /**
     * Holds the estate amount; rangeInput holds the wives count and, with rangeLabel, is enabled
     * only while settings.maleDeceased is true.
     */
    public EditText extraValueInput;
    public TextView rangeLabel;

    public EditText rangeInput;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.input_fragment, container, false
        );
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // ZaidApplication.instance is set in the application's onCreate, which Android runs before
        // any activity, so it is assigned by the time this view exists.
        settings = ZaidApplication.instance.settings;

        initMode(view);

        initMethod(view);

        // This must run before initHusband and initWives, because it is the only
        // place husbandCheckBox is assigned and both of those use it.
        initHeirCheckBoxes(view);

        initHusband(view);

        initHeritage(view);

        // This also calls updateInputState, so it must follow initHeirCheckBoxes and must assign
        // the range views first.
        initWives(view);

        initInputNumbers(view);

        initRadioGroups(view);

        // Both click listeners are attached last, after every view field they could reach through
        // this fragment has been assigned.
        view.findViewById(R.id.txtReset).setOnClickListener(new InputClickListener(4, this));
        view.findViewById(R.id.txtCalc).setOnClickListener(new InputClickListener(5, this));

    }

    private void initMode(View view) {
        // The ordinal picks the radio button: 0 gives rdRatio, 1 gives rdMultiPart and 3 gives
        // rdRound; any other value, including 2, falls through to rdAlternative.
        int index = SettingsMapper.ordinal(settings.school);
        RadioButton schoolButton = view.findViewById(
                index == 0 ? R.id.rdRatio : index == 1 ? R.id.rdMultiPart : index == 3 ? R.id.rdRound : R.id.rdAlternative
        );

        // The mode group's listener is attached later in initRadioGroups, so this initial check
        // does not reach RadioGroupListener.
        schoolButton.setChecked(true);

    }

    private void initMethod(View view) {
        // For a male deceased the shiite button is checked; otherwise the sunna button is checked.
        RadioButton sexButton = view.findViewById(settings.maleDeceased ? R.id.rdshiite : R.id.rdsunna);
        // As with the mode button, no group listener is attached yet, so this check only sets the
        // shown state.
        sexButton.setChecked(true);
    }

    private void initHeirCheckBoxes(View view) {
        this.firstCheckBox = view.findViewById(R.id.cbFather);
        // Each checkbox is assigned to its field before it is set, so onPause can read all five
        // back.
        this.firstCheckBox.setChecked(settings.hasFather);
        this.secondCheckBox = view.findViewById(R.id.cbMather);
        this.secondCheckBox.setChecked(settings.hasMother);
        this.thirdCheckBox = view.findViewById(R.id.cbBrother);
        this.thirdCheckBox.setChecked(settings.hasGrandfather);
        this.fourthCheckBox = view.findViewById(R.id.cbSister);
        this.fourthCheckBox.setChecked(settings.hasPaternalGrandmother);
        this.fifthCheckBox = view.findViewById(R.id.cbDKl);
        this.fifthCheckBox.setChecked(settings.hasMaternalGrandmother);
        // Only the lookup happens here; the checked state is applied in initHusband.
        this.husbandCheckBox = view.findViewById(R.id.cbCal);
    }

    private void initHusband(View view) {
        // This state may not survive: initWives runs updateInputState next, which forces the box
        // off and disables it for a male deceased.
        this.husbandCheckBox.setChecked(settings.hasHusband);
    }

    private void initHeritage(View view) {
        this.extraValueInput = view.findViewById(R.id.edtAddVal);
        // String.valueOf on the double estate always yields a decimal form, so 1500 shows as
        // "1500.0"; onPause parses it back with Double.parseDouble.
        this.extraValueInput.setText(String.valueOf(settings.estate));
    }

    private void initWives(View view) {
        this.rangeLabel = view.findViewById(R.id.txtCountryLabel);
        this.rangeInput = view.findViewById(R.id.edtRange);
        // Set the range of the edit text
        RangeInputFilter rangeFilter = new RangeInputFilter();
        // The filter's bounds are set as fields before it is installed; setFilters replaces any
        // filters the layout defined for this field.
        rangeFilter.min = 0;
        rangeFilter.max = 4;
        this.rangeInput.setFilters(new InputFilter[]{rangeFilter});

        // Called only after rangeLabel and rangeInput are assigned, because it enables, disables
        // and fills them.
        updateInputState();
    }

    private void initInputNumbers(View view) {
        this.firstNumberInput = view.findViewById(R.id.edtFather);
        // Each count is shown as its decimal text, e.g. 2 becomes "2", which count() in onPause
        // turns back into 2.
        this.firstNumberInput.setText(String.valueOf(settings.fullNephews));
        this.secondNumberInput = view.findViewById(R.id.edtMather);
        this.secondNumberInput.setText(String.valueOf(settings.paternalNephews));
        this.thirdNumberInput = view.findViewById(R.id.edtBrother);
        this.thirdNumberInput.setText(String.valueOf(settings.fullBrothers));
        this.fourthNumberInput = view.findViewById(R.id.edtSister);
        this.fourthNumberInput.setText(String.valueOf(settings.fullSisters));
        this.fifthNumberInput = view.findViewById(R.id.edtGrand);
        this.fifthNumberInput.setText(String.valueOf(settings.fullUncles));
        this.sixthNumberInput = view.findViewById(R.id.edtGGrand);
        this.sixthNumberInput.setText(String.valueOf(settings.paternalUncles));
        this.seventhNumberInput = view.findViewById(R.id.edtSon);
        this.seventhNumberInput.setText(String.valueOf(settings.sons));
        this.eighthNumberInput = view.findViewById(R.id.edtDaughter);
        this.eighthNumberInput.setText(String.valueOf(settings.daughters));
        this.ninthNumberInput = view.findViewById(R.id.edtSonSon);
        this.ninthNumberInput.setText(String.valueOf(settings.sonsSons));
        this.tenthNumberInput = view.findViewById(R.id.edtDaughterSon);
        this.tenthNumberInput.setText(String.valueOf(settings.sonsDaughters));
        this.eleventhNumberInput = view.findViewById(R.id.edtHusband);
        this.eleventhNumberInput.setText(String.valueOf(settings.fullCousins));
        this.twelfthNumberInput = view.findViewById(R.id.edtWife);
        this.twelfthNumberInput.setText(String.valueOf(settings.paternalCousins));
        this.thirteenthNumberInput = view.findViewById(R.id.edtBrotherMather);
        this.thirteenthNumberInput.setText(String.valueOf(settings.maternalBrothers));
        this.fourteenthNumberInput = view.findViewById(R.id.edtSisterMather);
        this.fourteenthNumberInput.setText(String.valueOf(settings.maternalSisters));
        this.fifteenthNumberInput = view.findViewById(R.id.edtBrotherFather);
        this.fifteenthNumberInput.setText(String.valueOf(settings.paternalBrothers));
        this.sixteenthNumberInput = view.findViewById(R.id.edtSisterFather);
        this.sixteenthNumberInput.setText(String.valueOf(settings.paternalSisters));

    }

    private void initRadioGroups(View view) {
        // mode
        RadioGroup modeGroup = view.findViewById(R.id.rgMode);
        // Code 0 goes to the mode group and code 1 to the method group; both are attached after
        // initMode and initMethod so the initial checks do not fire them.
        modeGroup.setOnCheckedChangeListener(new RadioGroupListener(this, 0));
        // method
        RadioGroup methodGroup = view.findViewById(R.id.rgMethod);
        methodGroup.setOnCheckedChangeListener(new RadioGroupListener(this, 1));
    }

    // For a male deceased the range input is used and the husband checkbox is off; otherwise the
    // reverse.
    public final void updateInputState() {
        if (settings.maleDeceased) {
            // The male branch overwrites hasHusband in settings, so a female deceased later
            // shows the checkbox unchecked. The value it had before is not restored.
            settings.hasHusband = false;
            this.husbandCheckBox.setEnabled(false);
            this.husbandCheckBox.setChecked(false);
            this.rangeLabel.setEnabled(true);
            this.rangeInput.setEnabled(true);
            // Shows the stored wives count only in this branch; the other branch clears it.
            this.rangeInput.setText(String.valueOf(settings.wives));
        } else {
            // The stored range is reset to 0, so a male deceased later shows 0 rather than
            // the earlier value.
            settings.wives = 0;
            this.rangeLabel.setEnabled(false);
            // The text is set to "0" before the field is disabled, so onPause later stores 0 wives
            // for a female deceased.
            this.rangeInput.setText("0");
            this.rangeInput.setEnabled(false);
            this.husbandCheckBox.setEnabled(true);
            // This reads settings.hasHusband, which the male branch may already have set to
            // false.
            this.husbandCheckBox.setChecked(settings.hasHusband);
        }
    }

    // Leaving the screen hands every view's value to the settings.
    @Override
    public final void onPause() {
        super.onPause();
        // Each checkbox is written to the same settings field it was filled from in
        // initHeirCheckBoxes and initHusband.
        settings.hasFather = firstCheckBox.isChecked();
        settings.hasMother = secondCheckBox.isChecked();
        settings.hasGrandfather = thirdCheckBox.isChecked();
        settings.hasPaternalGrandmother = fourthCheckBox.isChecked();
        settings.hasMaternalGrandmother = fifthCheckBox.isChecked();
        settings.hasHusband = husbandCheckBox.isChecked();
        // While the range field is disabled it holds "0", so wives becomes 0; otherwise the typed
        // count is stored.
        settings.wives = count(rangeInput);
        settings.fullNephews = count(firstNumberInput);
        settings.paternalNephews = count(secondNumberInput);
        settings.fullBrothers = count(thirdNumberInput);
        settings.fullSisters = count(fourthNumberInput);
        settings.fullUncles = count(fifthNumberInput);
        settings.paternalUncles = count(sixthNumberInput);
        settings.sons = count(seventhNumberInput);
        settings.daughters = count(eighthNumberInput);
        settings.sonsSons = count(ninthNumberInput);
        settings.sonsDaughters = count(tenthNumberInput);
        settings.fullCousins = count(eleventhNumberInput);
        settings.paternalCousins = count(twelfthNumberInput);
        settings.maternalBrothers = count(thirteenthNumberInput);
        settings.maternalSisters = count(fourteenthNumberInput);
        settings.paternalBrothers = count(fifteenthNumberInput);
        settings.paternalSisters = count(sixteenthNumberInput);
        String estate = extraValueInput.getText().toString();
        // An empty field gives 0; other text goes to Double.parseDouble, which throws
        // NumberFormatException for non-numeric text such as "-", and nothing here catches it.
        settings.estate = estate.isEmpty() ? 0 : Double.parseDouble(estate);
    }

    // An empty number field counts as 0.
    private static int count(EditText input) {
        String text = input.getText().toString();
        // An empty field gives 0 and "3" gives 3; text that Integer.parseInt rejects throws
        // NumberFormatException, which is not caught.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
