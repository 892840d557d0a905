/*
 * Runs inheritance cases through the real output screen. Each case resets the shared settings,
 * sets fields by name and rebuilds the output fragment so the calculator runs, then writes the
 * base and the per-head shares as one line. All cases of a test are compared as one joined text,
 * so a failure shows every wrong line at once.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mellerel.android.zaid.R;
import com.mellerel.android.zaid.ZaidApplication;
import com.mellerel.android.zaid.activities.MainActivity;
import com.mellerel.android.zaid.activities.OutputFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Cases through the output screen as the app runs it: settings in, the final base and each heir's
 * share per head out, as "base: kind=share ...", blocked heirs last with 0.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show();
    }

    private void show() {
        // commitNow runs the replace at once, and idling the main looper then runs any work the
        // fragment posted before the results are read.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new OutputFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String solve(String heirs) throws Exception {
        AppSettings settings = ZaidApplication.instance.settings;
        // The same settings object serves every case, so load first clears the previous case's
        // heirs.
        settings.load();
        // A bare token such as hasFather sets that boolean to true, and name=n, such as wives=2,
        // sets an int field. getField finds only public fields, and an unknown name throws.
        for (String token : heirs.split(" ")) {
            String[] pair = token.split("=");
            if (pair.length == 1) AppSettings.class.getField(pair[0]).setBoolean(settings, true);
            else AppSettings.class.getField(pair[0]).setInt(settings, Integer.parseInt(pair[1]));
        }
        // A new OutputFragment replaces the one shown, so the result comes from the settings just
        // set.
        show();
        InheritanceCalculator calculator = ZaidApplication.instance.calculator;
        StringBuilder sb = new StringBuilder().append(calculator.currentCase.target).append(':');
        for (Object o : calculator.getAllShares()) {
            HeirShare share = (HeirShare) o;
            sb.append(' ').append(share.kind).append('=').append(HeirShare.formatShare(share.value));
        }
        return sb.toString();
    }

    private void check(String[][] cases) throws Exception {
        StringBuilder expected = new StringBuilder(), actual = new StringBuilder();
        for (String[] c : cases) {
            expected.append(c[0]).append(" -> ").append(c[1]).append('\n');
            actual.append(c[0]).append(" -> ").append(solve(c[0])).append('\n');
        }
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void plainCasesStayRight() throws Exception {
        // Kind 6 is the husband, 1 the father and 2 the mother, so 6: 6=3 1=2 2=1 gives the
        // husband 3 of 6 parts, the father 2 and the mother 1.
        check(new String[][]{
                {"hasHusband hasMother hasFather", "6: 6=3 1=2 2=1"},
                {"hasHusband fullSisters=2", "7: 6=3 15=2"},
                {"wives=1 hasMother daughters=1", "32: 7=4 2=7 9=21"},
                {"hasHusband hasMother hasGrandfather fullSisters=1", "27: 6=9 2=6 3=8 15=4"},
                {"hasHusband hasMother maternalBrothers=2 fullBrothers=1", "18: 6=9 2=3 12=2 14=2"},
                {"school=3 hasHusband hasMother maternalBrothers=2 fullBrothers=1", "6: 6=3 2=1 12=1 14=0"},
        });
    }

    @Test
    public void explanationNamesTheBlocker() throws Exception {
        // The expected line is the singular full brother's name, then the singular masculine
        // pronoun ه, then the father's name, as HeirTexts builds them.
        solve("hasFather fullBrothers=1");
        String text = ((TextView) activity.findViewById(R.id.rawText)).getText().toString();
        assertTrue(text, text.contains("- الأخ الشقيق حجبه الأب.\n"));
    }

    @Test
    public void grandfatherBlocksSiblingsUnderSchoolThree() throws Exception {
        check(new String[][]{
                {"school=3 hasGrandfather fullBrothers=1", "1: 3=1 14=0"},
                {"school=3 hasGrandfather fullSisters=1", "1: 3=1 15=0"},
                {"school=3 hasGrandfather daughters=1 fullSisters=1 paternalSisters=2", "6: 3=3 9=3 15=0 17=0"},
        });
    }

    @Test
    public void sixthPlusRestScalesOnce() throws Exception {
        // Two wives share 6 of 48, 3 each; the daughter takes 24 and the father 18, which adds up
        // to 48.
        check(new String[][]{{"wives=2 daughters=1 hasFather", "48: 7=3 1=18 9=24"}});
    }

    @Test
    public void blockedHeirsDoNotChangeTheReturn() throws Exception {
        // Blocked heirs come last with 0, and the live shares still add up to the base: 1 + 3 = 4.
        check(new String[][]{
                {"hasMother daughters=1 maternalBrothers=1 maternalSisters=1", "4: 2=1 9=3 12=0 13=0"},
                {"hasMother daughters=1 hasPaternalGrandmother hasMaternalGrandmother", "4: 2=1 9=3 4=0 5=0"},
        });
    }

    @Test
    public void grandfatherWithCappedSister() throws Exception {
        // Shares are per head: with two paternal brothers at 1 each, 4 + 6 + 2 = 12.
        check(new String[][]{
                {"hasGrandfather fullSisters=1 paternalBrothers=1", "10: 3=4 15=5 16=1"},
                {"hasGrandfather fullSisters=1 paternalBrothers=1 paternalSisters=1", "18: 3=6 15=9 16=2 17=1"},
                {"hasGrandfather fullSisters=1 paternalSisters=2", "20: 3=8 15=10 17=1"},
                {"hasGrandfather fullSisters=1 paternalBrothers=2", "12: 3=4 15=6 16=1"},
                {"hasHusband hasGrandfather fullSisters=2", "8: 6=4 3=2 15=1"},
                {"hasMother hasGrandfather paternalSisters=2", "24: 2=4 3=10 17=5"},
                {"hasMother hasGrandfather fullSisters=2 paternalBrothers=2 paternalSisters=2", "18: 2=3 3=5 15=5 16=0 17=0"},
        });
    }
}
