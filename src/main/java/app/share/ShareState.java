/*
 * Holds the mutable progress of a share calculation: a list of HeirShare entries, counters
 * compared against target, and flags. absorb merges an earlier state into this one, and
 * hasUnfinishedWork tests the counter that the mapped stage selects.
 */
package app.share;

import java.util.ArrayList;

import settings.SettingsMapper;

public final class ShareState {
    public ArrayList shares = new ArrayList();
    public ArrayList pendingList = new ArrayList();
    public boolean valid = true;
    public boolean reduced = false;
    public boolean updated = false;
    public boolean locked = false;
    public boolean finalized = false;
    public int sequence = 0;
    public int level = 0;
    public int baseTotal = 1;
    public int scratch = 0;
    public double totalAmount = 0.0d;
    public int numerator = 1;
    public int denominator = 1;
    public int countTwo = 0;
    public int target = 0;
    public int tally = 0;
    public int countAlt = 0;
    public int fill = 0;
    public int reserved = 0;
    public int lastIndex = -1;
    public int rank;
    public int stage = 1;

    public final void absorb(ShareState other) {
        ArrayList oldShares = this.shares;
        this.shares = new ArrayList();
        // Copies of the first other.sequence - 1 shares come first, followed by this state's own
        // entries, so other.shares must hold at least that many items. For example, other.sequence
        // 4 with sequence 2 yields three copies and sequence 5.
        for (int i = 0; i < other.sequence - 1; i++) {
            this.shares.add(new HeirShare((HeirShare) other.shares.get(i)));
        }
        for (int i = 0; i < oldShares.size(); i++) {
            this.shares.add((HeirShare) oldShares.get(i));
        }
        // The pending list is shared by reference, not copied.
        this.pendingList = other.pendingList;
        this.sequence = this.sequence + (other.sequence - 1);
        this.level = other.level + 1;
        this.valid = other.valid;
    }

    public final boolean hasUnfinishedWork() {
        switch (SettingsMapper.ordinal(this.stage)) {
            case 2:
                return this.countTwo != this.target;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return this.countAlt != this.target;
            default:
                return this.baseTotal != this.target;
        }
    }
}
