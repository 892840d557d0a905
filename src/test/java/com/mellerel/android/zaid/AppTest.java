/*
 * Drives MainActivity in Robolectric as a user would, checking the input screen, the about screen,
 * the results and the way back against the application's settings object. The helpers click a view
 * and then idle the main looper so that fragment changes run, and they type by replacing a field's
 * whole content in one edit.
 */
package com.mellerel.android.zaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mellerel.android.zaid.activities.AboutActivity;
import com.mellerel.android.zaid.activities.InputFragment;
import com.mellerel.android.zaid.activities.MainActivity;
import com.mellerel.android.zaid.activities.OutputFragment;

import app.share.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's screens driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Read through the application, so tests can set values before start and check what the
     * screens stored.
     */
    private final AppSettings settings = ZaidApplication.instance.settings;
    private MainActivity activity;

    private MainActivity start() {
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Without idling, a fragment change started by the click may not have run when the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        EditText edit = view(id);
        // One replace is one edit for the field's input filters, and a refused edit keeps the old
        // text.
        edit.getText().replace(0, edit.length(), text);
    }

    @Test
    public void startsWithToolbarAndInputScreen() {
        start();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = view(R.id.my_toolbar);
        // The toolbar carries the activity title and holds the about menu item.
        assertEquals(activity.getTitle(), toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_about));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InputFragment);
    }

    @Test
    public void aboutShowsTheHtml() {
        start();
        // The menu item should start AboutActivity, which is then built from that same intent.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        WebView web = about.findViewById(R.id.webView);
        // The about text is loaded into the web view as data.
        assertEquals(about.getString(R.string.about_us), shadowOf(web).getLastLoadData().data);
    }

    @Test
    public void inputShowsTheSettings() {
        // These are set before start, so the input screen fills its views from them. School 3
        // checks the alternative button, and a female deceased checks sunna, which enables the
        // husband box and disables the wives field.
        settings.school = 3;
        settings.maleDeceased = false;
        settings.hasHusband = true;
        settings.sons = 2;
        start();
        assertTrue(((RadioButton) view(R.id.rdAlternative)).isChecked());
        assertTrue(((RadioButton) view(R.id.rdsunna)).isChecked());
        CheckBox husband = view(R.id.cbCal);
        assertTrue(husband.isChecked() && husband.isEnabled());
        assertFalse(view(R.id.edtRange).isEnabled());
        assertEquals("2", ((EditText) view(R.id.edtSon)).getText().toString());
    }

    @Test
    public void radioGroupsStoreSchoolAndSex() {
        start();
        // As RadioGroupListener maps them, the round button stores school 4 and the multi-part
        // button stores 2.
        click(R.id.rdRound);
        assertEquals(4, settings.school);
        click(R.id.rdMultiPart);
        assertEquals(2, settings.school);
        // Sunna stores a female deceased and shiite a male one, and each change also refreshes
        // which of the husband box and the wives field is enabled.
        click(R.id.rdsunna);
        assertFalse(settings.maleDeceased);
        assertTrue(view(R.id.cbCal).isEnabled());
        assertFalse(view(R.id.edtRange).isEnabled());
        click(R.id.rdshiite);
        assertTrue(settings.maleDeceased);
        assertFalse(view(R.id.cbCal).isEnabled());
        assertTrue(view(R.id.edtRange).isEnabled());
    }

    @Test
    public void wivesFieldTakesZeroToFour() {
        start();
        type(R.id.edtRange, "4");
        assertEquals("4", ((EditText) view(R.id.edtRange)).getText().toString());
        type(R.id.edtRange, "5");
        // 4 lies in the field's range and 5 does not, so the field keeps 4.
        assertEquals("4", ((EditText) view(R.id.edtRange)).getText().toString());
    }

    @Test
    public void resetRestoresTheStartingValues() {
        start();
        click(R.id.rdAlternative);
        click(R.id.cbFather);
        type(R.id.edtSon, "3");
        // Reset loads the starting values and refills the views: school 1, father unchecked and a
        // son count of 0.
        click(R.id.txtReset);
        assertTrue(((RadioButton) view(R.id.rdRatio)).isChecked());
        assertFalse(((CheckBox) view(R.id.cbFather)).isChecked());
        assertEquals("0", ((EditText) view(R.id.edtSon)).getText().toString());
        assertEquals(1, settings.school);
    }

    @Test
    public void calculateHandsInputsAndShowsTheResult() {
        start();
        click(R.id.cbFather);
        click(R.id.cbMather);
        type(R.id.edtSon, "2");
        type(R.id.edtDaughterSon, "1");
        type(R.id.edtRange, "1");
        type(R.id.edtAddVal, "1200");
        // The asserts on settings pass only because the input screen hands its values over when it
        // is left.
        click(R.id.txtCalc);
        assertTrue(settings.hasFather && settings.hasMother);
        assertEquals(2, settings.sons);
        assertEquals(1, settings.sonsDaughters);
        assertEquals(1, settings.wives);
        assertEquals(1200, settings.estate, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OutputFragment);
        // Two sons block the son's daughter, so the text uses the dual form for the sons and the
        // feminine pronoun ها.
        assertTrue(((TextView) view(R.id.rawText)).getText().toString().contains("بنت الابن حجبها الابنان"));
        // A header row, then wife, father, mother, sons and the blocked son's daughter.
        assertEquals(6, ((TableLayout) view(R.id.resultTable)).getChildCount());
    }

    @Test
    public void estateAddsAmounts() {
        start();
        // A female deceased enables the husband box. The husband, father and mother then take 3, 2
        // and 1 of 6 parts, which on 1200 is 600, 400 and 200.
        click(R.id.rdsunna);
        click(R.id.cbCal);
        click(R.id.cbFather);
        click(R.id.cbMather);
        type(R.id.edtAddVal, "1200");
        click(R.id.txtCalc);
        TableLayout table = view(R.id.resultTable);
        StringBuilder amounts = new StringBuilder();
        // Row 0 is the header, and each later row ends with the amount cell.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            amounts.append(((TextView) row.getChildAt(row.getChildCount() - 1)).getText()).append(' ');
        }
        assertEquals("600.00 400.00 200.00 ", amounts.toString());
    }

    @Test
    public void backKeepsTheValuesAndExplanationToggles() {
        start();
        type(R.id.edtDaughter, "2");
        click(R.id.txtCalc);
        View text = view(R.id.rawText);
        // The explanation button flips the text between shown and hidden, so after two clicks it
        // is visible again.
        click(R.id.btnDerig);
        assertEquals(View.GONE, text.getVisibility());
        click(R.id.btnDerig);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Back pops the output screen, and the input screen shows the daughter count from before.
        click(R.id.btnBack);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InputFragment);
        assertEquals("2", ((EditText) view(R.id.edtDaughter)).getText().toString());
    }
}
