package app.share;

/**
 * The heirs and options that the input screen edits and the calculator reads.
 */
public final class AppSettings {
    public boolean hasFather, hasMother, hasGrandfather, hasPaternalGrandmother, hasMaternalGrandmother, hasHusband;
    public int wives, sons, daughters, sonsSons, sonsDaughters, maternalBrothers, maternalSisters, fullBrothers,
            fullSisters, paternalBrothers, paternalSisters, fullNephews, paternalNephews, fullUncles, paternalUncles,
            fullCousins, paternalCousins;
    public int school;
    public double estate;
    public boolean excludeCommonShare;
    // True when the deceased is male: wives may be entered and the husband box is off.
    public boolean maleDeceased;

    // Starting values: no heirs, school 1, a male deceased and no estate.
    public final void load() {
        hasFather = hasMother = hasGrandfather = hasPaternalGrandmother = hasMaternalGrandmother = hasHusband = false;
        wives = sons = daughters = sonsSons = sonsDaughters = maternalBrothers = maternalSisters = fullBrothers = 0;
        fullSisters = paternalBrothers = paternalSisters = fullNephews = paternalNephews = fullUncles = 0;
        paternalUncles = fullCousins = paternalCousins = 0;
        school = 1;
        estate = 0;
        excludeCommonShare = false;
        maleDeceased = true;
    }
}
