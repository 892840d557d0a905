/*
 * Builds a step-by-step inheritance distribution with its explanation text. Callers fill
 * heirCounts and the boolean flags, then the add methods place each inheriting entry into a
 * numbered ShareState form (cases) and each excluded one into the current form's pendingList. The
 * static helpers are applied in the order commonDenominator, sumShares, computeShares, as
 * computeShares does for its own sub-problem, to get the base, the summed units and the remainder
 * or excess. reduceCases keeps one of the three forms that computeCases may create.
 * computeFractions then turns every entry into whole units, and buildResultText writes the notes
 * and numbers into resultText.
 */
package app.share;

import java.util.ArrayList;
import java.util.Iterator;

import settings.SettingsMapper;
import text.HeirTexts;

/**
 * يحسب سهام الورثة وأصل المسألة ويبني نص الشرح.
 */
public final class InheritanceCalculator {
	/**
	 * Starts as null, so every method that reads a count (computeCases, the add methods,
	 * computeFractions, isUnresolved, hasTwoSisters, isSpouseCase) needs a caller to assign it
	 * first.
	 */
	public AppSettings heirCounts = null;
	/**
	 * Holds the alternative forms of one problem. Index 0 exists from construction, computeCases
	 * may append indices 1 and 2, and reduceCases trims the list back to a single form.
	 */
	public final ArrayList<ShareState> cases;
	/**
	 * The form that addBlockEntry, getAllShares, computeFractions and buildResultText work on. It
	 * is the same object as cases.get(0) until reduceCases points it at the surviving form.
	 */
	public ShareState currentCase;
	/**
	 * Keeps this default message until buildResultText replaces it.
	 */
	public String resultText;
	/**
	 * Apart from the three that the sibling methods set themselves, these flags are read but never
	 * written here. sisterResiduary stops every addResiduary method, fullSisterResiduary stops
	 * addConsanguineSiblings, and cappedSister switches computeFractions to the capped-share
	 * arithmetic.
	 */
	public boolean hasDescendant, hasBrothers, hasBrothersOrNephews, hasSeveralSiblings, hasMaleDescendantOrAscendant, hasMaleDescendant,
			fullSisterResiduary, sisterResiduary, hasUncles, hasMaleAscendant, cappedSister, hasFemaleDescendant;
	/**
	 * Selects the form of the kind-3 case: 1 at start, 3, 4 or 5 from computeCases, and 5, 6 or 7
	 * from reduceCases. The switches in computeFractions and buildResultText first pass it through
	 * SettingsMapper.ordinal.
	 */
	public int shareCase;

	public InheritanceCalculator() {
		this.cases = new ArrayList<>();
		// Creates form 0 and makes it current in one step, so the blocked entries and the form-0
		// entries live in the same object.
		this.cases.add(this.currentCase = new ShareState());
		this.resultText = "لم يتم إدخال أية ورثة.\n";
		this.fullSisterResiduary = false;
		this.sisterResiduary = false;
		this.cappedSister = false;
		this.shareCase = 1;
	}

	/**
	 * Passes count as the blocking entry's kind with a count of 1 and no text, so addBlockEntry
	 * builds the description from heirName(count, 1).
	 */
	public final void blockHeir(int kind, int degree, int count) {
		this.addBlockEntry(kind, degree, null, count, 1);
	}

	/**
	 * بناء أشكال مسألة الجد والإخوة (الثلث أو المقاسمة أو السدس)
	 */
	public final void computeCases() {
		// بلا أخوات يُعد الجد وكل أخ رأسا واحدا، ومعهن يُعد الذكر رأسين
		final boolean noSisters = this.heirCounts.fullSisters == 0 && this.heirCounts.paternalSisters == 0;
		// Head weight of kind 3. Example: one full brother and one full sister give numerator 1 +
		// 2 = 3, and with no paternal siblings denominator 0, so fit = 3 and target = 3 + 2 = 5
		// heads.
		final int sisterAloneCount = noSisters ? 1 : 2;
		final int numerator = noSisters ? this.heirCounts.fullBrothers
						: this.heirCounts.fullSisters + this.heirCounts.fullBrothers * 2;
		final int denominator = noSisters ? this.heirCounts.paternalBrothers
						: this.heirCounts.paternalBrothers * 2 + this.heirCounts.paternalSisters;
		// fit is the siblings' heads alone, and target adds kind 3's own weight for the sharing
		// division.
		final int fit = numerator + denominator;
		// target is handed to the sharing entry of kind 3 below, so the sharing split covers
		// everyone.
		final int target = fit + sisterAloneCount;
		final String clientLabel = HeirTexts.heirName(3, 1) + " " + HeirTexts.takesVerb(3, 1, false) + " مع "
						+ HeirTexts.siblingsList(this.heirCounts) + " الأحظ له وهو ";
		// sequence is zero only when no counted fixed-share entry has been added to form 0 yet,
		// which is when the one-form branch applies.
		if (this.currentCase.sequence == 0) {
			// لا صاحب فرض مع الجد
			if (fit >= sisterAloneCount * 2) {
				// A third wins when the siblings' heads are at least twice kind 3's weight.
				// Example: two brothers and no sisters give fit 2 ≥ 2, so the third applies, while
				// one brother gives 1 < 2, so sharing applies. With one sister, fit 1 < 4, so
				// sharing applies.
				this.shareCase = 4;
				String r3 = HeirTexts.concat(clientLabel, "الثلث 1\\3");
				// The siblings are added with hasGrandFather false, so their texts omit the
				// sharing phrase, because in this form kind 3 takes a fixed third.
				this.addHeir(0, new HeirShare(3, r3, 3));
				this.addFullSiblings(0, false, true);
				this.addConsanguineSiblings(0, false, true);
			} else {
				String r8 = HeirTexts.concat(clientLabel, "المقاسمة");
				this.shareCase = 5;
				// Marks form 0 so that isUnresolved reports a possible split into fractions.
				this.currentCase.updated = true;
				this.addHeir(0, new HeirShare(3, 1, r8, target));
				this.addFullSiblings(0, true, true);
				this.addConsanguineSiblings(0, true, true);
			}
		} else {
			// مع أصحاب الفروض تُحسب ثلاثة أشكال ويُختار الأحظ منها لاحقا
			this.shareCase = 3;
			// Forms 1 and 2 must exist before the addHeir calls below, since addHeir ignores an
			// index outside the list. Form 0 gets the sixth, form 1 a third of the remainder and
			// form 2 sharing, and reduceCases later keeps one.
			this.cases.add(new ShareState());
			this.cases.add(new ShareState());
			String r6 = HeirTexts.concat(clientLabel, "السدس 1\\6 فرضا");
			this.addHeir(0, new HeirShare(3, r6, 6));
			this.addFullSiblings(0, false, true);
			this.addConsanguineSiblings(0, false, true);
			((ShareState) this.cases.get(1)).updated = true;
			String r1by3 = HeirTexts.concat(clientLabel, "ثلث 1\\3 الباقي");
			this.addHeir(1, new HeirShare(3, 1, r1by3, 1, 3, true, 3));
			// For indices 1 and 2 the sibling methods return before writing blocked entries, so
			// pendingList is filled only by the form-0 calls.
			this.addFullSiblings(1, false, true);
			this.addConsanguineSiblings(1, false, true);
			((ShareState) this.cases.get(2)).updated = true;
			String r5 = HeirTexts.concat(clientLabel, "المقاسمة");
			this.addHeir(2, new HeirShare(3, 1, r5, target));
			this.addFullSiblings(2, true, true);
			this.addConsanguineSiblings(2, true, true);
		}
		// اجتمع الأشقاء والإخوة لأب: مسألة المعادّة
		if (numerator > 0 && denominator > 0) {
			// When both full and paternal siblings are present, every form is locked, and
			// buildResultText then adds the paragraph for that case.
			Iterator ic = this.cases.iterator();
			while (ic.hasNext()) {
				((ShareState) ic.next()).locked = true;
			}
		}
	}

	/**
	 * اضافة وريث إلى شكل من أشكال المسألة
	 * 
	 * @param idx
	 *            رقم الشكل
	 * @param heir
	 *            الوريث
	 */
	public final void addHeir(int idx, HeirShare heir) {
		// An out-of-range index is ignored silently. Adding to form 1 or 2 before computeCases has
		// created them does nothing.
		if (idx < 0 || idx >= this.cases.size()) {
			return;
		}
		((ShareState) this.cases.get(idx)).shares.add(heir);
		// sequence counts the entries with a non-zero degree that are neither leftover nor
		// afterFixedShare. computeCases and computeShares branch on this count.
		if (heir.degree != 0 && !heir.leftover && !heir.afterFixedShare) {
			((ShareState) this.cases.get(idx)).sequence++;
		}
		// level counts residual entries. computeShares only returns a surplus to the share holders
		// when level is 0, and buildResultText explains the remainder only when level > 0.
		if (heir.residual) {
			((ShareState) this.cases.get(idx)).level++;
		}
	}

	/**
	 * اضافة وريث محجوب
	 * 
	 * @param kind
	 *            نوع المحجوب
	 * @param degree
	 *            عدده
	 * @param r
	 *            وصف الحاجب، أو null ليُبنى من نوعه وعدده
	 * @param sourceKind
	 *            نوع الحاجب
	 * @param rights
	 *            عدد الحاجب
	 */
	public final void addBlockEntry(int kind, int degree, String r, int sourceKind, int rights) {
		// إن كان محجوبا من قبل يُضاف الحاجب الجديد إلى الوصف
		for (HeirShare heir : (ArrayList<HeirShare>) this.currentCase.pendingList) {
			// If this kind is already blocked, the new blocker is appended after " و " and the
			// method returns, so each kind appears at most once in pendingList.
			if (kind == heir.kind) {
				heir.notes = heir.notes + " و " + (r == null ? HeirTexts.heirName(sourceKind, rights) : r);
				return;
			}
		}
		// Builds the entry name followed by the blocking verb.
		String result = HeirTexts.heirName(kind, degree).concat(" حجب");
		if (r != null) {
			// When a description is supplied, the suffix letter depends on ordinal(1); otherwise
			// it depends on the blocker's kind. The letter is inserted only when the mapped
			// ordinal is 1 or 14.
			final int ordinal = SettingsMapper.ordinal(1);
			result += (ordinal != 1 && ordinal != 14 ? "" : "ت").concat(HeirTexts.blockVerbSuffix(kind, degree))
							+ " "
							+ r;
		} else {
			final int ordinal = SettingsMapper.ordinal(sourceKind);
			result += (ordinal != 1 && ordinal != 14 ? "" : "ت").concat(HeirTexts.blockVerbSuffix(kind, degree))
							+ " "
							+ HeirTexts.heirName(sourceKind, rights);
		}
		// The entry always goes to currentCase, whatever form a caller is filling. It is built
		// with 0, 1 and false in the fraction positions.
		this.currentCase.pendingList.add(new HeirShare(kind, degree, result, 0, 1, false, degree));
	}

	/**
	 * قائمة الورثة والمحجوبين في الشكل الحالي
	 */
	public final ArrayList getAllShares() {
		// Returns a new list on each call, with the inheriting entries first and the blocked ones
		// after. The entries themselves are the same objects, so computeFractions writes through
		// to the form.
		final ArrayList h = new ArrayList<>();
		h.addAll(this.currentCase.shares);
		h.addAll(this.currentCase.pendingList);
		return h;
	}

	/**
	 * اختيار الشكل الأحظ للجد وحذف الأشكال الأخرى
	 */
	public final void reduceCases() {
		// The one-sixth benchmark. This method needs the three forms from computeCases, with
		// computeShares having set scratch and baseTotal on the forms it reads.
		final double stdHalf = 1.0 / 6;
		// إن لم يبق بعد الفروض أكثر من السدس فللجد السدس
		if (this.currentCase.scratch == 0
						|| stdHalf >= (double) this.currentCase.scratch / this.currentCase.baseTotal) {
			// A remainder of zero or at most a sixth of the base keeps the sixth form. Index 2 is
			// removed before index 1 so the second removal still hits the right form. Example:
			// scratch 2 of base 12 equals 1/6, so the sixth is kept.
			this.shareCase = 6;
			this.cases.remove(2);
			this.cases.remove(1);
			return;
		}
		final ShareState thirdCase = (ShareState) this.cases.get(1);
		final ShareState sharingCase = (ShareState) this.cases.get(2);
		// The third-of-remainder value as a fraction of the estate. Example: scratch 6 of base 12
		// gives 0.5 / 3 ≈ 0.1667.
		final double agd = (double) thirdCase.scratch / thirdCase.baseTotal / 3.0;
		int c = 1;
		// The sharing divisor is the group size of the kind-3 entry in form 2, and it stays 1 if
		// that entry is absent.
		for (HeirShare s : (ArrayList<HeirShare>) sharingCase.shares) {
			if (s.kind == 3) {
				c = s.groupSize;
				break;
			}
		}
		// When the form is not valid, kind 3 counts as two heads. Example: a remainder of 6/12
		// with c = 5 gives 0.1, which is doubled to 0.2.
		double nineHalf = (double) sharingCase.scratch / sharingCase.baseTotal / c;
		if (!sharingCase.valid) {
			nineHalf *= 2.0;
		}
		// On ties the sixth wins first, then the third beats sharing.
		if (stdHalf >= agd && stdHalf >= nineHalf) {
			this.shareCase = 6;
			this.cases.remove(2);
			this.cases.remove(1);
		} else {
			if (agd >= stdHalf && agd >= nineHalf) {
				this.shareCase = 7;
				this.cases.remove(2);
			} else {
				this.shareCase = 5;
				this.cases.remove(1);
			}
			// Index 0 is removed last, so the surviving form ends up at index 0.
			this.cases.remove(0);
		}
		// From here on currentCase is the chosen form, which computeFractions and buildResultText
		// then read.
		this.currentCase = (ShareState) this.cases.get(0);
	}

	/**
	 * حساب الباقي ونوع المسألة وتوزيع الرد
	 * 
	 * @param myCase
	 */
	public final void computeShares(ShareState myCase) {
		// rank must already hold the summed units from sumShares. A zero remainder is a just case,
		// a negative one an increased case, and a positive one with no residual entry goes back to
		// the share holders.
		myCase.scratch = myCase.baseTotal - myCase.rank;
		if (myCase.scratch == 0) {
			// عادلة
			if (myCase.sequence > 0 && myCase.stage != 5) {
				// Stage 2 marks a just case, but an existing stage 5 is kept. If residual entries
				// exist, reduced records that nothing was left for them.
				myCase.stage = 2;
			}
			if (myCase.level > 0) {
				myCase.reduced = true;
			}
		} else if (myCase.scratch < 0) {
			// عائلة
			myCase.stage = 3;
			// The summed units become the raised base (countTwo). Example: base 6 with 8 units
			// gives countTwo 8. The remainder is zeroed so nothing is distributed afterwards.
			myCase.countTwo = myCase.rank;
			if (myCase.level > 0) {
				myCase.reduced = true;
			}
			myCase.scratch = 0;
		} else // ناقصة بلا عصبة: يُرد الباقي على أصحاب الفروض
		if (myCase.level == 0 && myCase.rank != 0) {
			// Handles only a positive remainder with no residual entry and some units. lastIndex
			// other than -1 marks the entry that is excluded from the return.
			if (myCase.lastIndex != -1) {
				// أحد الزوجين موجود ولا يُرد عليه
				if (myCase.sequence == 1) {
					// With a single counted entry, that entry takes the whole remainder. Stage 10
					// is used when its count is above 1, otherwise stage 9, and the base is
					// unchanged.
					final HeirShare only = (HeirShare) myCase.shares.get(0);
					myCase.stage = only.count > 1 ? 10 : 9;
					myCase.tally = myCase.baseTotal;
					myCase.countAlt = 1;
					// fractionCount takes the remainder of currentCase, not of myCase.
					only.fractionCount = this.currentCase.scratch;
					only.fractionStep = 1;
					only.appendNote("والباقي ردًا");
				} else if (myCase.sequence == 2
								|| myCase.sequence == 3 && (this.hasTwoSisters()
												|| this.heirCounts.hasPaternalGrandmother && this.heirCounts.hasMaternalGrandmother && !this.heirCounts.hasMother)) {
					// With two counted entries, stage 6 applies when the other entry has count 1,
					// otherwise stage 7. The other index is (lastIndex + 1) % 2, for example 1
					// when lastIndex is 0.
					myCase.stage = myCase.sequence == 2
									&& ((HeirShare) myCase.shares.get((myCase.lastIndex + 1) % 2)).count == 1 ? 6 : 7;
					// The new base is the branch of the excluded entry. Example: branch 4 makes
					// tally and countAlt 4, so each other entry gets step 4 − 1 = 3.
					myCase.countAlt = myCase.tally = ((HeirShare) myCase.shares.get(myCase.lastIndex)).branch;
					int j = 0;
					for (HeirShare heir : (ArrayList<HeirShare>) myCase.shares) {
						if (j == myCase.lastIndex) {
							heir.fractionCount = 0;
							heir.fractionStep = 1;
							heir.appendNote("ولا يُرد علي".concat(heir.describeKind()));
						} else {
							heir.fractionCount = this.currentCase.scratch;
							heir.fractionStep = myCase.tally - 1;
							heir.appendNote(myCase.sequence == 2 ? "والباقي ردًا"
											: HeirTexts.join("ويُرد علي", heir.describeKind(), " من الباقي"));
						}
						j++;
					}
				} else {
					// تُحل مسألة الرد دون الزوجين ثم تُجمع مع مسألة الزوجية
					myCase.stage = 8;
					// fill is the excluded entry's branch and reserved is what remains of it after
					// one unit. The other entries are then solved as a separate return problem.
					myCase.fill = ((HeirShare) myCase.shares.get(myCase.lastIndex)).branch;
					myCase.reserved = myCase.fill - 1;
					ShareState saCase = new ShareState();
					for (HeirShare heir : (ArrayList<HeirShare>) myCase.shares) {
						// Entries of kind 6 and 7 are left out of the sub-problem.
						if (heir.kind != 6 && heir.kind != 7) {
							saCase.shares.add(new HeirShare(heir));
						}
					}
					// Making sequence equal to the entry count lets the recursive computeShares
					// treat every copy as a counted share holder.
					saCase.sequence = saCase.shares.size();
					InheritanceCalculator.commonDenominator(saCase);
					InheritanceCalculator.sumShares(saCase);
					this.computeShares(saCase);
					// The sub-problem's summed units become its base.
					myCase.tally = saCase.rank;
					// countAlt = tally / gcd(tally, reserved) × fill. Example: fill 4, reserved 3,
					// tally 5 gives gcd 1 and countAlt 20. An entry with q units gets 3q, and the
					// excluded entry gets 5, so 5 + 3 × 5 = 20.
					int div = InheritanceCalculator.gcd(myCase.tally, myCase.reserved);
					myCase.countAlt = myCase.tally / div * myCase.fill;
					int j = 0;
					for (HeirShare heir : (ArrayList<HeirShare>) myCase.shares) {
						String note;
						if (j != myCase.lastIndex) {
							int q = 0;
							final int kind = heir.kind;
							// The entry's unit count is taken from its copy of the same kind and
							// stays 0 if no copy exists.
							for (HeirShare clone : (ArrayList<HeirShare>) saCase.shares) {
								if (kind == clone.kind) {
									q = clone.fractionIndex;
									break;
								}
							}
							heir.fractionCount = q;
							heir.fractionStep = q * myCase.reserved / div;
							note = "ويُرد علي" + heir.describeKind() + " من الباقي";
						} else {
							heir.fractionCount = 0;
							heir.fractionStep = myCase.tally / div;
							note = "ولا يُرد علي".concat(heir.describeKind());
						}
						heir.appendNote(note);
						j++;
					}
				}
			} else if (myCase.sequence == 1
							|| myCase.sequence == 2 && (this.hasTwoSisters()
											|| this.heirCounts.hasPaternalGrandmother && this.heirCounts.hasMaternalGrandmother && !this.heirCounts.hasMother)) {
				// With no excluded entry, stage 9 applies only when a single entry has count 1,
				// otherwise stage 10. Each entry adds the full remainder, and tally keeps the
				// original base.
				myCase.stage = myCase.sequence != 1 || ((HeirShare) myCase.shares.get(0)).count != 1 ? 10 : 9;
				myCase.tally = myCase.baseTotal;
				myCase.countAlt = 1;
				for (HeirShare heir : (ArrayList<HeirShare>) myCase.shares) {
					heir.fractionCount = myCase.scratch;
					heir.fractionStep = 1;
					heir.appendNote(myCase.sequence == 1 ? "والباقي ردًا"
									: HeirTexts.join("ويُرد علي", heir.describeKind(), " من الباقي"));
				}
			} else {
				// أصل مسألة الرد مجموع السهام
				myCase.stage = 11;
				// The summed units become the new base, and each entry keeps its own units.
				// Example: units 1 and 2 of base 6 give a new base of 3.
				myCase.countAlt = myCase.tally = myCase.rank;
				for (HeirShare heir : (ArrayList<HeirShare>) myCase.shares) {
					heir.fractionStep = heir.fractionIndex;
					heir.appendNote("ويُرد علي" + heir.describeKind() + " من الباقي");
				}
			}
		}
	}

	/**
	 * حساب الكسور النهائية من أصل القضية وعدد الرؤوس والسهام (مع مراعاة استفراغ الكسور وقابليتها للقسمة)
	 */
	public final void computeFractions() {
		final ArrayList shares = getAllShares();
		// mult is the smallest multiplier that makes every share whole. Each fraction that does
		// not divide evenly adds its reduced denominator through lcm.
		int mult = 1;
		for (HeirShare heir : (ArrayList<HeirShare>) shares) {
			final StringBuilder memo = new StringBuilder(), share = new StringBuilder();
			double num;
			// A non-zero fractionStep, set by computeShares for return cases, overrides the plain
			// unit count fractionIndex.
			if (heir.needsFraction()) {
				int numerator = heir.fractionStep;
				if (numerator == 0) {
					numerator = heir.fractionIndex;
				}
				num = numerator;
				memo.append(HeirShare.formatShare(num));
				share.append(HeirShare.formatShare(num));
				// An entry that is both a share holder and residual adds the remainder on top of
				// its units.
				if (heir.residual) {
					memo.append(" + ").append(this.currentCase.scratch);
					share.append(" + ")
									.append(this.currentCase.scratch);
					if (heir.hasGroup()) {
						// للذكر مثل حظ الأنثيين إلا عند التسوية
						final int m = this.currentCase.valid || HeirTexts.isFemale(heir.kind)
										? 1
										: 2;
						// The male weight m is 2 unless the form is valid or the kind is female.
						// fs is the remainder weighted by m.
						share.append(" * ").append(m).append("\\").append(heir.groupSize);
						final int fs = this.currentCase.scratch * m;
						// If the weighted remainder does not divide by the group, the missing
						// factor is groupSize / gcd. Example: fs 4 and group 6 give gcd 2 and
						// factor 3.
						if (fs % heir.groupSize == 0) {
							num = fs * 1.0 / heir.groupSize + num;
							share.append(" = ").append(HeirShare.formatShare(num));
						} else {
							mult = InheritanceCalculator.lcm(mult, heir.groupSize / InheritanceCalculator.gcd(fs, heir.groupSize));
							num = fs * 1.0 / heir.groupSize + num;
						}
					} else {
						num += (double) this.currentCase.scratch;
					}
				} else if (heir.hasGroup()) {
					share.append(" * 1\\").append(heir.groupSize);
					// Same test for a group sharing a fixed share. Example: 2 units over a group
					// of 3 give factor 3.
					if (numerator % heir.groupSize == 0) {
						num = num * 1.0 / heir.groupSize;
						share.append(" = ").append(HeirShare.formatShare(num));
					} else {
						mult = InheritanceCalculator.lcm(mult, heir.groupSize / InheritanceCalculator.gcd(numerator, heir.groupSize));
						num = num * 1.0 / heir.groupSize;
					}
				}
			} else if (heir.residual) {
				// نصيب العصبة من الباقي بحسب شكل مسألة الجد والإخوة
				boolean splitGroup;
				boolean doubleOr3;
				int grandfatherBase;
				int base;
				int round;
				// Purely residual entries start from the remainder. The switch picks the fraction
				// of it (base / round) for the current form.
				num = this.currentCase.scratch;
				switch (SettingsMapper.ordinal(this.shareCase)) {
				// Sharing form: kind 3 gets base over its group size, and the others get the rest
				// of the heads. Example: numerator 5 with valid false gives base 2, so the
				// siblings get 3/5 before their own split.
				case 4:
					base = this.currentCase.valid ? 1 : 2;
					if (heir.kind == 3) {
						round = heir.groupSize;
						grandfatherBase = base;
						splitGroup = false;
					} else {
						round = this.currentCase.numerator;
						splitGroup = true;
						grandfatherBase = base;
						base = round - base;
					}
					break;
				// Third form: kind 3 gets 1/3 and the others 2/3, which is then split among their
				// group.
				case 6:
					if (heir.kind == 3) {
						splitGroup = false;
						grandfatherBase = 1;
						base = 1;
					} else {
						splitGroup = true;
						grandfatherBase = 1;
						base = 2;
					}
					round = 3;
					break;
				// Any other form applies no pre-split and only divides among the group.
				default:
					splitGroup = true;
					grandfatherBase = 0;
					base = 0;
					round = 0;
					break;
				}
				if (this.cappedSister) {
					// An afterFixedShare entry is capped at degree / branch of the base. Example:
					// base 6 and 1/2 give a cap of 3. Its starting amount is what earlier sisters
					// left or the remainder minus kind 3's part, which in form 5 is the ratio at
					// position sequence of the combined list.
					if (heir.afterFixedShare) {
						// الأخت تأخذ الباقي بعد نصيب الجد إلى فرضها
						final double f1by3 = (double) this.currentCase.baseTotal * heir.degree
										/ heir.branch;
						// Paternal sisters start from what the full sisters left.
						num = heir.kind == 17 && this.heirCounts.fullSisters > 0 ? this.currentCase.totalAmount
										: this.currentCase.scratch - (this.shareCase == 7 ? this.currentCase.scratch * grandfatherBase / 3.0
										: this.shareCase == 5
														? ((HeirShare) shares.get(this.currentCase.sequence)).ratio
														: 0.0);
						// Above the cap, the excess is kept in totalAmount for later entries.
						// doubleOr3 records whether the value that is kept is fractional.
						if (num > f1by3) {
							doubleOr3 = f1by3
											- (int) f1by3 != 0.0;
							this.currentCase.totalAmount = num - f1by3;
							num = f1by3;
						} else {
							this.currentCase.totalAmount = 0.0;
							doubleOr3 = num - (int) num != 0.0;
						}
						round = heir.groupSize;
						base = 1;
					} else if (heir.kind != 3) {
						// ما فضل عن فرض الأخت
						num = this.currentCase.totalAmount;
						// Later entries other than kind 3 take only what the capped sisters left.
						doubleOr3 = num - (int) num != 0.0;
						// Single-member entries get no split, since round 0 becomes a divisor of 1
						// below.
						if (heir.groupSize > 1) {
							// Two heads for a male only beside females of his class.
							base = this.currentCase.valid || HeirTexts.isFemale(heir.kind) || heir.groupSize == heir.count ? 1 : 2;
							round = heir.groupSize;
						} else {
							base = 0;
							round = 0;
						}
					} else {
						doubleOr3 = false;
					}
					// In the capped path any split is done only through base and round.
					splitGroup = false;
				} else {
					doubleOr3 = false;
				}
				memo.append(HeirShare.formatShare(num));
				share.append(HeirShare.formatShare(num));
				// round 0 means no split, so the divisor becomes 1.
				if (round != 0) {
					share.append(" * ").append(base).append("\\").append(round);
					num *= (double) base;
				} else {
					round = 1;
				}
				// This splits among the group with the male weight applied, and the divisor grows
				// by the group size.
				if (splitGroup && heir.hasGroup()) {
					final int m = this.currentCase.valid || HeirTexts.isFemale(heir.kind)
									? 1
									: 2;
					num *= (double) m;
					share.append(" * ").append(m).append("\\").append(heir.groupSize);
					round *= heir.groupSize;
				}
				final double divisor = round;
				// An exact division needs no multiplier. Otherwise the reduced denominator goes
				// into mult. Example: 4 over 6 gives gcd 2 and factor 3.
				if (num % divisor == 0.0) {
					num = num / divisor;
				} else {
					int factor;
					// A fractional capped value is first cleared of its halves or thirds. Example:
					// 1.5 with round 1 gives twice = 2, gcd(3, 2) = 1 and factor 2, and 1.5 × 2 =
					// 3.
					if (this.cappedSister && doubleOr3) {
						if (num
										- (int) num == 0.5) {
							final int twice = round * 2;
							factor = twice / InheritanceCalculator.gcd((int) (2.0 * num), twice);
						} else {
							round *= 3;
							factor = round / InheritanceCalculator.gcd((int) (3.0 * num), round);
						}
					} else {
						// In the ordinary case the factor is round / gcd(num, round). Example: 4
						// over 6 gives factor 3.
						factor = round / InheritanceCalculator.gcd((int) num, round);
					}
					mult = InheritanceCalculator.lcm(mult, factor);
					num = num / divisor;
				}
			} else if (heir.hasNoDegree()) {
				// Blocked entries show "--" and count for zero.
				memo.append("--");
				share.append("--");
				num = 0.0;
			} else {
				// Entries that match none of these cases print a message and are skipped, so their
				// note, value and ratio keep whatever they held.
				System.out.printf("BUG! %s خطأ وارث ليس صاحب فرض أو تعصيب أو حجب",
								HeirTexts.kindName(heir.kind));
				continue;
			}
			// In the capped form the grandfather's note shows the computed value rather than the
			// working.
			heir.note = this.cappedSister && heir.kind == 3 ? HeirShare.formatShare(num)
							: memo.toString();
			// extra holds the worked expression. value and ratio hold the unscaled units, which
			// the scaling loop below reads back through ratio.
			heir.extra = share.toString();
			heir.value = num;
			heir.ratio = num;
		}
		// target is the raised base if there is one, else the return base, else tally, else the
		// special case below, and finally the plain base.
		final ShareState current = this.currentCase;
		if (current.countTwo != 0) {
			current.target = current.countTwo;
		} else if (current.countAlt != 0) {
			current.target = current.countAlt;
		} else if (current.tally != 0) {
			current.target = current.tally;
		} else if (this.heirCounts.school != 3 && this.heirCounts.hasHusband && this.heirCounts.hasMother
						&& this.heirCounts.hasGrandfather
						&& (this.heirCounts.fullSisters == 1 || this.heirCounts.paternalSisters == 1)
						&& current.shares.size() == 4 && current.pendingList.size() == 0) {
			// الأكدرية: تعول إلى 9 وتصح من 27
			current.finalized = true;
			// In the special case mult is forced to 3, which replaces anything gathered above, so
			// target becomes 9 × 3 = 27.
			mult = 3;
			current.stage = 3;
			current.countTwo = 9;
			current.target = 9;
			// The last two entries get 8/3 and 4/3 units, which scale by 3 to 8 and 4. Together
			// with the first two entries' units at ×3 the total is 27.
			final HeirShare beforeLast = (HeirShare) current.shares.get(current.shares.size() - 2);
			beforeLast.value = 2.6666666666666665;
			beforeLast.ratio = 2.6666666666666665;
			final HeirShare last = (HeirShare) current.shares.get(current.shares.size() - 1);
			last.note = "3";
			last.value = 1.3333333333333333;
			last.ratio = 1.3333333333333333;
		} else {
			current.target = current.baseTotal;
		}
		// Every target choice is scaled by the same multiplier as the entries.
		this.currentCase.target *= mult;
		if (mult != 1) {
			// Scaling only happens when a multiplier is needed. Blocked entries are skipped, and
			// ratio keeps the unscaled value.
			for (HeirShare heir : (ArrayList<HeirShare>) shares) {
				if (heir.hasNoDegree()) {
					continue;
				}
				final double d = heir.ratio;
				// The value already holds a residual heir's fixed share.
				final double scaled = mult * d;
				heir.value = scaled;
				HeirShare.formatShare(scaled);
			}
		}
	}

	/**
	 * عرض نتيجة القضية الحالية
	 */
	public final void buildResultText() {
		// لصق الشروح
		final StringBuilder rt = new StringBuilder("\n");
		// Each inheriting entry's notes go on its own dash line, followed by the blocked entries.
		ArrayList array = this.currentCase.shares;
		if (array != null) {
			for (HeirShare heir : (ArrayList<HeirShare>) array) {
				rt.append("- ").append(heir.notes).append(".\n");
			}
		}
		array = this.currentCase.pendingList;
		if (array != null) {
			for (HeirShare heir : (ArrayList<HeirShare>) array) {
				rt.append("- ").append(heir.notes).append(".\n");
			}
		}
		// The stage is also passed through SettingsMapper.ordinal, so the case labels follow that
		// mapping.
		rt.append("\n- أصل المسألة ").append(this.currentCase.baseTotal);
		// نوع المسألة
		switch (SettingsMapper.ordinal(this.currentCase.stage)) {
		// المشتركة
		case 4:
			rt.append(" وتسمى المشتركة (والمشرّكة واليمّية والحجرية والمنبرية والحمارية).\n");
			// School 3 or 4 selects the first wording, and any other school selects the second.
			rt.append(this.heirCounts.school == 4 || this.heirCounts.school == 3
							? "- استغرق أصحاب الفروض الأسهم، ولم يبق للورثة بالتعصيب شيء فسقطوا، وهذا على مذهب الإمامين أبي حنيفة وابن حنبل رحمهما الله.\n"
							: "- استغرق أصحاب الفروض الأسهم، فاشترك الورثة بالتعصيب مع الإخوة لأم في الثلث، وهذا على مذهب الإمامين مالك والشافعي رحمهما الله.\n");
			break;
		// ناقصة فيها رد
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			rt.append(" وهي ناقصة (أسهمها ").append(this.currentCase.rank).append(" أقل من أصلها).\n")
							.append("- الباقي ").append(this.currentCase.scratch).append(" يُرد على أصحاب الفروض")
							.append(" عدا من وُجد من الزوجين.\n");
			// Only stage 8 prints its three bases (fill, tally, countAlt). The other return stages
			// print countAlt alone.
			if (this.currentCase.stage != 8) {
				rt.append("- بعد الرد يُصبح أصل المسألة ");
			} else {
				rt.append("- مخرج مسألة الزوجية ")
								.append(this.currentCase.fill)
								.append("، وأصل مسألة الرد (دون أحد الزوجين) ")
								.append(this.currentCase.tally)
								.append("، وأصل مسألة الرد الجامعة ");
			}
			rt.append(this.currentCase.countAlt).append(".\n");
			break;
		// الغراوين
		case 3:
			rt.append(" وتسمى الغرّاوين.\n");
			break;
		// عائلة
		case 2:
			rt.append(" وهي عائلة (أسهمها أكثر من أصلها)، تعول إلى ").append(this.currentCase.countTwo).append(".\n");
			break;
		// عادلة
		case 1:
			rt.append("، وهي عادلة (تساوى أصلها مع أسهمها).\n");
			break;
		default:
			rt.append(".\n");
			break;
		}
		// العصبة
		if (this.currentCase.level > 0) {
			// The nothing-left message appears only when reduced is set, the special case did not
			// run and stage is not 5.
			if (this.currentCase.reduced && !this.currentCase.finalized && this.currentCase.stage != 5) {
				rt.append("- استغرق أصحاب الفروض الأسهم ولم يبق للورثة بالتعصيب شيء.\n");
			} else {
				rt.append("- الباقي من أصل المسألة ").append(this.currentCase.scratch);
				switch (SettingsMapper.ordinal(this.shareCase)) {
				case 6:
					rt.append("، يأخذ منه الجد الثلث، ويتقاسم ما بقي ").append(HeirTexts.siblingsList(this.heirCounts));
					break;
				// يتقاسمه الجد والإخوة
				case 4:
					rt.append("، يتقاسمه الجد و ").append(HeirTexts.siblingsList(this.heirCounts));
					break;
				}
				// Whichever branch ran above, the line ends with the residual head count
				// numerator.
				rt.append("، وعدد رؤوسه ").append(this.currentCase.numerator).append(".\n");
				// المعادّة
				if (this.currentCase.locked) {
					// Locked takes precedence, so the special-case paragraph is shown only for an
					// unlocked form.
					rt.append("- هذه المسألة من مسائل المُعادّة، أي يُعدُّ (بمعنى يُحسب) على الجد جميع الإخوة الأشقاء ولأب عند تقدير الأحظ له،  ثم يشترك الأشقاء و\\أو الشقيقات في ما بقي،"
													+ " فإن كانوا عصبة حجبوا الإخوة و\\أو الأخوات لأب، وإلا تأخذ الشقيقات في غياب العاصب (الأخ أو الفرع الوارث الأنثى) الباقي "
													+ "إلى فرضهن (وهو النصف للواحدة أو الثلثين للإثنتين فأكثر)، فإن بقي شيء بعد ذلك فللإخوة و\\أو الأخوات لأب، وإلا سقطوا.\n");
				} else if (this.currentCase.finalized) {
					rt.append("- هذه المسألة تُسمى الأكدرية لأنها كدّرت قواعد الجد والإخوة، حيث بقي بعد فرض الزوج والأم سدس المال، وكان المفروض أن يُعطى للجد وتسقط الأخت، لكنهم فرضوا لها الباقي إلى النصف (أي 3 أسهم)، فعالت المسألة من 6 إلى 9، ثم يعود الجد والأخت إلى المقاسمة حيث يُجمع سدسه إلى نصفها ويُقسم عليهما للذكر مثل حظ الأنثيين، فيُؤخذ عدد رؤوسهما 3 ويُضرب في 9 فتصح المسألة من 27.\n");
				}
			}
		}
		// الانكسار
		if (this.currentCase.hasUnfinishedWork() && !this.currentCase.finalized) {
			// The special case is excluded because its paragraph already explains its 27.
			rt.append("- المسألة فيها انكسار وتصح من ").append(this.currentCase.target).append(".\n");
		}
		this.resultText = rt.toString();
	}

	/**
	 * @return هل في المسألة ما قد تنكسر عليه السهام
	 */
	public final boolean isUnresolved() {
		// Reports whether any entry might receive a fraction. Since && binds tighter than ||, both
		// grandmothers must be present to count, and so must any class with more than one member.
		return this.currentCase.hasUnfinishedWork() || this.currentCase.updated
						|| this.hasTwoSisters() || this.heirCounts.hasPaternalGrandmother && this.heirCounts.hasMaternalGrandmother
						// أكثر من وارث من صنف واحد
						|| this.heirCounts.wives > 1 || this.heirCounts.sons > 1 || this.heirCounts.daughters > 1 || this.heirCounts.sonsSons >
										1 || this.heirCounts.sonsDaughters > 1 || this.heirCounts.maternalBrothers > 1 || this.heirCounts.maternalSisters > 1 || this.heirCounts.fullBrothers > 1
						|| this.heirCounts.fullSisters > 1 || this.heirCounts.paternalBrothers > 1 || this.heirCounts.paternalSisters > 1 || this.heirCounts.fullNephews > 1 || this.heirCounts.paternalNephews >
										1 || this.heirCounts.fullUncles > 1 || this.heirCounts.paternalUncles > 1 || this.heirCounts.fullCousins > 1 || this.heirCounts.paternalCousins > 1;
	}

	/**
	 * هل اجتمع الإخوة لأم ذكورا وإناثا وارثين (لا يحجبهم فرع وارث ولا أصل مذكر)
	 * 
	 * @return نعم أو لا
	 */
	public final boolean hasTwoSisters() {
		// True only when both maternal brothers and maternal sisters exist and neither the
		// descendant flag nor the male-ascendant flag is set.
		return this.heirCounts.maternalBrothers > 0 && this.heirCounts.maternalSisters > 0 && !this.hasDescendant && !this.hasMaleAscendant;
	}

	/**
	 * هل هي المشتركة على مذهب يُشرّك فيها الأشقاء مع الإخوة لأم
	 * 
	 * @return نعم أو لا
	 */
	public final boolean isSpouseCase() {
		// This is the same test that addFullSiblings repeats inline to choose the shared-third
		// path.
		return this.currentCase.stage == 5 && (this.heirCounts.school == 1 || this.heirCounts.school == 2);
	}

	/**
	 * Each addResiduary method adds one class as residual in form 0 unless a closer class or a
	 * flag prevents it, and then blocks the classes after it. This method relies on hasUncles
	 * instead of checking the uncle counts.
	 */
	public final void addResiduaryA() {
		// يأخذ الباقي إن لم يسبقه من هو أقرب منه
		if (this.heirCounts.fullCousins == 0 || this.hasMaleDescendantOrAscendant || this.hasBrothersOrNephews || this.sisterResiduary
						|| this.hasUncles) {
			return;
		}
		String r = HeirTexts.concat(HeirTexts.shareIntro(22, this.heirCounts.fullCousins, true), "الباقي تعصيبا بالنفس");
		this.addHeir(0, new HeirShare(22, this.heirCounts.fullCousins, r));
		// Paternal cousins are the only class after full cousins that needs blocking here.
		if (this.heirCounts.paternalCousins > 0) {
			this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 22, this.heirCounts.fullCousins);
		}
	}

	public final void addResiduaryB() {
		// This method adds paternal cousins only when there are no full cousins, and blocks
		// nothing.
		if (this.heirCounts.paternalCousins == 0 || this.hasMaleDescendantOrAscendant || this.hasBrothersOrNephews || this.sisterResiduary
						|| this.hasUncles || this.heirCounts.fullCousins > 0) {
			return;
		}
		String r = HeirTexts.concat(HeirTexts.shareIntro(23, this.heirCounts.paternalCousins, true), "الباقي تعصيبا بالنفس");
		this.addHeir(0, new HeirShare(23, this.heirCounts.paternalCousins, r));
	}

	public final void addResiduaryC() {
		// This method uses hasBrothers rather than hasBrothersOrNephews, so full nephews are
		// checked by their own count.
		if (this.heirCounts.paternalNephews == 0 || this.hasMaleDescendantOrAscendant || this.hasBrothers || this.sisterResiduary || this.heirCounts.fullNephews > 0) {
			return;
		}
		String r = HeirTexts.concat(HeirTexts.shareIntro(19, this.heirCounts.paternalNephews, true), "الباقي تعصيبا بالنفس");
		this.addHeir(0, new HeirShare(19, this.heirCounts.paternalNephews, r));
		if (this.heirCounts.fullUncles > 0) {
			this.addBlockEntry(20, this.heirCounts.fullUncles, null, 19, this.heirCounts.paternalNephews);
		}
		if (this.heirCounts.paternalUncles > 0) {
			this.addBlockEntry(21, this.heirCounts.paternalUncles, null, 19, this.heirCounts.paternalNephews);
		}
		if (this.heirCounts.fullCousins > 0) {
			this.addBlockEntry(22, this.heirCounts.fullCousins, null, 19, this.heirCounts.paternalNephews);
		}
		if (this.heirCounts.paternalCousins > 0) {
			this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 19, this.heirCounts.paternalNephews);
		}
	}

	public final void addResiduaryD() {
		// hasUncles is not tested here because it would include the full uncles being added.
		if (this.heirCounts.fullUncles == 0 || this.hasMaleDescendantOrAscendant || this.hasBrothersOrNephews || this.sisterResiduary) {
			return;
		}
		String r = HeirTexts.concat(HeirTexts.shareIntro(20, this.heirCounts.fullUncles, true), "الباقي تعصيبا بالنفس");
		this.addHeir(0, new HeirShare(20, this.heirCounts.fullUncles, r));
		if (this.heirCounts.paternalUncles > 0) {
			this.addBlockEntry(21, this.heirCounts.paternalUncles, null, 20, this.heirCounts.fullUncles);
		}
		if (this.heirCounts.fullCousins > 0) {
			this.addBlockEntry(22, this.heirCounts.fullCousins, null, 20, this.heirCounts.fullUncles);
		}
		if (this.heirCounts.paternalCousins > 0) {
			this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 20, this.heirCounts.fullUncles);
		}
	}

	public final void addResiduaryE() {
		// This method adds paternal uncles only when no full uncles exist, and then blocks the
		// cousins.
		if (this.heirCounts.paternalUncles == 0 || this.hasMaleDescendantOrAscendant || this.hasBrothersOrNephews || this.sisterResiduary || this.heirCounts.fullUncles > 0) {
			return;
		}
		String r = HeirTexts.concat(HeirTexts.shareIntro(21, this.heirCounts.paternalUncles, true), "الباقي تعصيبا بالنفس");
		this.addHeir(0, new HeirShare(21, this.heirCounts.paternalUncles, r));
		if (this.heirCounts.fullCousins > 0) {
			this.addBlockEntry(22, this.heirCounts.fullCousins, null, 21, this.heirCounts.paternalUncles);
		}
		if (this.heirCounts.paternalCousins > 0) {
			this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 21, this.heirCounts.paternalUncles);
		}
	}

	/**
	 * إضافة الإخوة أو الأخوات الأشقاء
	 * 
	 * @param fractionCase
	 * @param hasGrandFather
	 * @param canTake
	 */
	public final void addFullSiblings(int fractionCase, boolean hasGrandFather, boolean canTake) {
		// No sibling is added when there is a male descendant, a father, or a grandfather under
		// school 3.
		if (this.hasMaleDescendant
						|| this.heirCounts.hasFather
						|| this.heirCounts.hasGrandfather && this.heirCounts.school == 3) {
			return;
		}
		if (this.heirCounts.fullBrothers > 0) {
			// Heads count 2 per brother and 1 per sister. Example: 2 brothers and 1 sister give 5.
			int fs = this.heirCounts.fullBrothers * 2 + this.heirCounts.fullSisters;
			String partners = "";
			String r8;
			boolean exaggerated = false;
			// المشتركة: يشترك الأشقاء مع الإخوة لأم في الثلث
			if (this.currentCase.stage == 5 && (this.heirCounts.school == 1 || this.heirCounts.school == 2)) {
				final int countHusband = this.heirCounts.maternalBrothers,
								another = this.heirCounts.maternalSisters;
				// The partner text joins whichever maternal groups are present with " و".
				partners = (countHusband > 0 ? HeirTexts.heirName(12, countHusband) : "")
								+ (another > 0 ? (countHusband > 0 ? " و" : "") + HeirTexts.heirName(13, another) : "");
				fs = this.heirCounts.maternalBrothers + this.heirCounts.maternalSisters + this.heirCounts.fullBrothers + this.heirCounts.fullSisters;
				exaggerated = true;
			}
			// Without sisters, the brothers either share the third or take the remainder.
			// hasGrandFather adds the sharing phrase.
			if (this.heirCounts.fullSisters == 0) {
				r8 = HeirTexts.shareIntro(14, this.heirCounts.fullBrothers, true);
				if (exaggerated) {
					((ShareState) this.cases.get(fractionCase)).updated = true;
					r8 = r8 + "الثلث 1\\3، ويشترك معه" + (this.heirCounts.fullBrothers > 1 ? "م" : "")
									+ " أيضا (بالتساوي) " + partners;
					this.addHeir(fractionCase, new HeirShare(14, this.heirCounts.fullBrothers, r8, 1, 3, false,
									fs));
				} else {
					r8 = HeirTexts.concat(r8, "الباقي تعصيبا بالنفس");
					if (hasGrandFather) {
						r8 = HeirTexts.concat(r8, " ومقاسمة مع الجد");
					}
					this.addHeir(fractionCase, new HeirShare(14, this.heirCounts.fullBrothers, r8));
				}
			} else {
				((ShareState) this.cases.get(fractionCase)).updated = true;
				if (exaggerated) {
					// valid is set true here so the male weight in computeFractions stays 1 and
					// the third is shared equally. The other branch sets it false, so males count
					// double.
					r8 = HeirTexts.pairShareIntro(true, 14, this.heirCounts.fullBrothers, 15,
									this.heirCounts.fullSisters);
					String r2 = HeirTexts.pairShareIntro(true, 15, this.heirCounts.fullSisters, 14,
									this.heirCounts.fullBrothers);
					((ShareState) this.cases.get(fractionCase)).valid = true;
					r8 = r8 + "الثلث 1\\3، ويشترك معهم أيضا (بالتساوي) " + partners;
					r2 = r2 + "الثلث 1\\3، ويشترك معهم أيضا (بالتساوي) " + partners;
					this.addHeir(fractionCase, new HeirShare(14, this.heirCounts.fullBrothers, r8, 1, 3,
									false, fs));
					this.addHeir(fractionCase, new HeirShare(15, this.heirCounts.fullSisters, r2, 1, 3,
									false, fs));
				} else {
					r8 = HeirTexts.pairShareIntro(false, 14, this.heirCounts.fullBrothers, 15,
									this.heirCounts.fullSisters);
					String r2 = HeirTexts.pairShareIntro(false, 15, this.heirCounts.fullSisters, 14,
									this.heirCounts.fullBrothers);
					((ShareState) this.cases.get(fractionCase)).valid = false;
					r8 = HeirTexts.concat(r8, "الباقي تعصيبا بالنفس");
					r2 = HeirTexts.concat(r2, "الباقي تعصيبا بالغير");
					if (hasGrandFather) {
						r8 = HeirTexts.concat(r8, " ومقاسمة مع الجد");
						r2 = HeirTexts.concat(r2, " ومقاسمة مع الجد");
					}
					this.addHeir(fractionCase,
									new HeirShare(14, this.heirCounts.fullBrothers, r8, fs));
					this.addHeir(fractionCase, new HeirShare(15, this.heirCounts.fullSisters, r2,
									fs));
				}
			}
			// Blocked entries are written only when filling form 0, and the full brothers then
			// block every class that comes after them.
			if (fractionCase != 0) {
				return;
			}
			// يحجب الأشقاء من بعدهم من العصبة
			if (this.heirCounts.paternalBrothers > 0) {
				this.addBlockEntry(16, this.heirCounts.paternalBrothers, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.paternalSisters > 0) {
				this.addBlockEntry(17, this.heirCounts.paternalSisters, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.fullNephews > 0) {
				this.addBlockEntry(18, this.heirCounts.fullNephews, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.paternalNephews > 0) {
				this.addBlockEntry(19, this.heirCounts.paternalNephews, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.fullUncles > 0) {
				this.addBlockEntry(20, this.heirCounts.fullUncles, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.paternalUncles > 0) {
				this.addBlockEntry(21, this.heirCounts.paternalUncles, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.fullCousins > 0) {
				this.addBlockEntry(22, this.heirCounts.fullCousins, null, 14, this.heirCounts.fullBrothers);
			}
			if (this.heirCounts.paternalCousins > 0) {
				this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 14, this.heirCounts.fullBrothers);
			}
		} else if (this.heirCounts.fullSisters > 0) {
			// Beside a female descendant the sisters take the remainder. Both flags are set, and
			// these flags later stop the paternal siblings and every addResiduary method.
			if (this.hasFemaleDescendant) {
				String r2 = HeirTexts.concat(HeirTexts.shareIntro(15, this.heirCounts.fullSisters, true),
								"الباقي تعصيبا مع الغير");
				if (hasGrandFather) {
					r2 = HeirTexts.concat(r2, " ومقاسمة مع الجد");
				}
				this.addHeir(fractionCase, new HeirShare(15, this.heirCounts.fullSisters, r2));
				// fullSisterResiduary is the flag that makes addConsanguineSiblings return early.
				this.fullSisterResiduary = true;
				this.sisterResiduary = true;
			} else {
				// الأخت مع الجد تأخذ الباقي بعد نصيبه إلى فرضها
				if (canTake) {
					// cappedSister switches computeFractions to the capped-share steps for this problem.
					this.cappedSister = true;
					((ShareState) this.cases.get(fractionCase)).updated = false;
					((ShareState) this.cases.get(fractionCase)).valid = false;
					// Capped path: cappedSister is set for the whole calculator, and the form is
					// marked neither updated nor valid.
					String r2 = HeirTexts.shareIntro(15, this.heirCounts.fullSisters, false);
					r2 = HeirTexts.concat(r2, "الباقي إلى ");
					// The cap is 2/3 by default and becomes 1/2 for a single sister.
					int num = 2;
					int denom = 3;
					if (this.heirCounts.fullSisters == 1) {
						r2 = HeirTexts.concat(r2, "النصف 1\\2");
						denom = 2;
						num = 1;
					} else {
						r2 = HeirTexts.concat(r2, "الثلثين 2\\3");
					}
					r2 = HeirTexts.concat(r2, " بعد نصيب الجد");
					this.addHeir(fractionCase, new HeirShare(15, this.heirCounts.fullSisters, r2, num, denom, true,
									this.heirCounts.fullSisters));
				}
				// Both sister paths without a female descendant return here, so no later class is
				// blocked by capped or absent sisters.
				return;
			}
			// As above, blocked entries are written only for form 0.
			if (fractionCase != 0) {
				return;
			}
			if (this.heirCounts.paternalBrothers >= 1) {
				this.addBlockEntry(16, this.heirCounts.paternalBrothers, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.paternalSisters >= 1) {
				this.addBlockEntry(17, this.heirCounts.paternalSisters, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.fullNephews >= 1) {
				this.addBlockEntry(18, this.heirCounts.fullNephews, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.paternalNephews >= 1) {
				this.addBlockEntry(19, this.heirCounts.paternalNephews, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.fullUncles >= 1) {
				this.addBlockEntry(20, this.heirCounts.fullUncles, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.paternalUncles >= 1) {
				this.addBlockEntry(21, this.heirCounts.paternalUncles, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.fullCousins >= 1) {
				this.addBlockEntry(22, this.heirCounts.fullCousins, null, 15, this.heirCounts.fullSisters);
			}
			if (this.heirCounts.paternalCousins >= 1) {
				this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 15, this.heirCounts.fullSisters);
			}
		}
	}

	/**
	 * إضافة الإخوة أو الأخوات لأب
	 * 
	 * @param fractionCase
	 * @param hasGrandFather
	 * @param canTake
	 */
	public final void addConsanguineSiblings(int fractionCase, boolean hasGrandFather, boolean canTake) {
		// Besides the checks in addFullSiblings, any full brother or a full sister taking the
		// remainder stops this method.
		if (this.hasMaleDescendant || this.heirCounts.hasFather || this.heirCounts.hasGrandfather && this.heirCounts.school == 3 || this.heirCounts.fullBrothers > 0
						|| this.fullSisterResiduary) {
			return;
		}
		if (this.heirCounts.paternalBrothers > 0) {
			if (this.heirCounts.paternalSisters == 0) {
				String r8 = HeirTexts.concat(HeirTexts.shareIntro(16, this.heirCounts.paternalBrothers, true),
								"الباقي تعصيبا بالنفس");
				// The sharing phrase is left out once cappedSister has been set by earlier
				// sisters.
				if (hasGrandFather && !this.cappedSister) {
					r8 = HeirTexts.concat(r8, " ومقاسمة مع الجد");
				}
				this.addHeir(fractionCase,
								new HeirShare(16, this.heirCounts.paternalBrothers, r8, this.heirCounts.paternalBrothers));
			} else {
				((ShareState) this.cases.get(fractionCase)).valid = false;
				((ShareState) this.cases.get(fractionCase)).updated = true;
				// A mixed group clears valid so males count double, and sets updated because
				// fractions are possible.
				String r8 = HeirTexts.pairShareIntro(false, 16, this.heirCounts.paternalBrothers, 17,
								this.heirCounts.paternalSisters);
				String r2 = HeirTexts.pairShareIntro(false, 17, this.heirCounts.paternalSisters, 16,
								this.heirCounts.paternalBrothers);
				r8 = HeirTexts.concat(r8, "الباقي تعصيبا بالنفس");
				r2 = HeirTexts.concat(r2, "الباقي تعصيبا بالغير");
				if (hasGrandFather && !this.cappedSister) {
					r8 = HeirTexts.concat(r8, " ومقاسمة مع الجد");
					r2 = HeirTexts.concat(r2, " ومقاسمة مع الجد");
				}
				// The group size is 2 per brother plus 1 per sister, the same weighting as fs in
				// addFullSiblings.
				this.addHeir(fractionCase, new HeirShare(16, this.heirCounts.paternalBrothers, r8,
								this.heirCounts.paternalBrothers * 2 + this.heirCounts.paternalSisters));
				this.addHeir(fractionCase, new HeirShare(17, this.heirCounts.paternalSisters, r2,
								this.heirCounts.paternalBrothers * 2 + this.heirCounts.paternalSisters));
			}
			// Only the form-0 call writes the blocked entries.
			if (fractionCase != 0) {
				return;
			}
			if (this.heirCounts.fullNephews > 0) {
				this.addBlockEntry(18, this.heirCounts.fullNephews, null, 16, this.heirCounts.paternalBrothers);
			}
			if (this.heirCounts.paternalNephews > 0) {
				this.addBlockEntry(19, this.heirCounts.paternalNephews, null, 16, this.heirCounts.paternalBrothers);
			}
			if (this.heirCounts.fullUncles > 0) {
				this.addBlockEntry(20, this.heirCounts.fullUncles, null, 16, this.heirCounts.paternalBrothers);
			}
			if (this.heirCounts.paternalUncles > 0) {
				this.addBlockEntry(21, this.heirCounts.paternalUncles, null, 16, this.heirCounts.paternalBrothers);
			}
			if (this.heirCounts.fullCousins > 0) {
				this.addBlockEntry(22, this.heirCounts.fullCousins, null, 16, this.heirCounts.paternalBrothers);
			}
			if (this.heirCounts.paternalCousins > 0) {
				this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 16, this.heirCounts.paternalBrothers);
			}
		} else if (this.heirCounts.paternalSisters > 0) {
			// With a female descendant, paternal sisters take the remainder and set
			// sisterResiduary, which stops the addResiduary methods.
			if (this.hasFemaleDescendant) {
				String r2 = HeirTexts.concat(HeirTexts.shareIntro(17, this.heirCounts.paternalSisters, true),
								" الباقي تعصيبا مع الغير");
				if (hasGrandFather) {
					r2 = HeirTexts.concat(r2, " ومقاسمة مع الجد");
				}
				this.addHeir(fractionCase, new HeirShare(17, this.heirCounts.paternalSisters, r2));
				// fullSisterResiduary is not set here because it only gates this method.
				this.sisterResiduary = true;
			} else {
				// الأخت لأب مع الجد تأخذ الباقي بعد نصيبه إلى فرضها
				if (canTake) {
					// This capped path mirrors the one in addFullSiblings: 1/2 for one sister, 2/3
					// for more.
					this.cappedSister = true;
					((ShareState) this.cases.get(fractionCase)).updated = false;
					((ShareState) this.cases.get(fractionCase)).valid = false;
					String r2 = HeirTexts.shareIntro(17, this.heirCounts.paternalSisters, false);
					r2 = HeirTexts.concat(r2, "الباقي إلى ");
					r2 = HeirTexts.concat(r2, this.heirCounts.paternalSisters == 1 ? "النصف 1\\2"
									: "الثلثين 2\\3");
					r2 = HeirTexts.concat(r2, " بعد نصيب الجد");
					this.addHeir(fractionCase, new HeirShare(17, this.heirCounts.paternalSisters, r2,
									this.heirCounts.paternalSisters == 1 ? 1 : 2, this.heirCounts.paternalSisters == 1 ? 2 : 3,
									true, this.heirCounts.paternalSisters));
				}
				// This return also covers canTake false, so nothing is blocked in that case.
				return;
			}
			if (fractionCase != 0) {
				return;
			}
			if (this.heirCounts.fullNephews >= 1) {
				this.addBlockEntry(18, this.heirCounts.fullNephews, null, 17, this.heirCounts.paternalSisters);
			}
			if (this.heirCounts.paternalNephews >= 1) {
				this.addBlockEntry(19, this.heirCounts.paternalNephews, null, 17, this.heirCounts.paternalSisters);
			}
			if (this.heirCounts.fullUncles >= 1) {
				this.addBlockEntry(20, this.heirCounts.fullUncles, null, 17, this.heirCounts.paternalSisters);
			}
			if (this.heirCounts.paternalUncles >= 1) {
				this.addBlockEntry(21, this.heirCounts.paternalUncles, null, 17, this.heirCounts.paternalSisters);
			}
			if (this.heirCounts.fullCousins >= 1) {
				this.addBlockEntry(22, this.heirCounts.fullCousins, null, 17, this.heirCounts.paternalSisters);
			}
			if (this.heirCounts.paternalCousins >= 1) {
				this.addBlockEntry(23, this.heirCounts.paternalCousins, null, 17, this.heirCounts.paternalSisters);
			}
		}
	}

	/**
	 * حساب أصل المسألة (المضاعف المشترك الأصغر للمقامات) وعدد رؤوس العصبة
	 */
	public static void commonDenominator(ShareState h) {
		// The base is the lcm of the branches of every entry that needs a fraction. Example:
		// branches 4 and 6 give 12.
		h.baseTotal = 1;
		for (HeirShare heir : (ArrayList<HeirShare>) h.shares) {
			if (heir.needsFraction()) {
				h.baseTotal = InheritanceCalculator.lcm(h.baseTotal, heir.branch);
			}
			if (heir.residual) {
				// Residual group sizes other than 1 fill numerator first, while it still equals 1,
				// then denominator. Example: groups 5 and 3 give numerator 5 and denominator 3.
				// The continue keeps one group from filling both.
				if (heir.groupSize != 1) {
					if (h.numerator == 1) {
						h.numerator = heir.groupSize;
						continue;
					}
					if (h.denominator == 1) {
						h.denominator = heir.groupSize;
					}
				}
			}
		}
		// لا صاحب فرض: أصل المسألة عدد رؤوس العصبة
		if (h.sequence == 0 && h.level > 0) {
			// With no counted share holder but some residual entry, the base is the first head
			// count. Example: two sons and one daughter with group 5 give base 5.
			h.baseTotal = h.numerator;
		}
	}

	/**
	 * حساب المضاعف المشترك الأصغر Least Common Multiple (l.c.m)
	 * 
	 * @param a
	 *            الأول
	 * @param b
	 *            الثاني
	 * @return المضاعف المشترك الأصغر
	 */
	public static int lcm(int a, int b) {
		// A zero argument gives 0, and signs are dropped.
		if (a == 0 || b == 0) {
			return 0;
		}
		a = Math.abs(a);
		b = Math.abs(b);
		// div starts at the larger value and grows by that value until the smaller one divides it.
		// Example: lcm(4, 6) goes 6, then 12.
		int div = Math.max(a, b), x = Math.min(a, b);
		// يضاعف العدد الأكبر إلى أن يجد ما يقبل القسمة عليه الأصغر
		while (div % x != 0) {
			div += Math.max(a, b);
		}
		return div;
	}

	/**
	 * حساب القاسم المشترك الأكبر
	 * 
	 * @param a
	 *            العدد الأول
	 * @param b
	 *            الثاني
	 * @return القاسم المشترك الأكبر
	 */
	public static int gcd(int a, int b) {
		// Euclid's recursion. Example: gcd(12, 8) → gcd(8, 4) → gcd(4, 0) = 4.
		if (b == 0) {
			return a;
		} else {
			return InheritanceCalculator.gcd(b, a % b);
		}
	}

	/**
	 * حساب السهام
	 */
	public static void sumShares(ShareState currentCase) {
		// rank is the sum of the units of every entry that needs a fraction, so baseTotal must
		// already be set by commonDenominator.
		currentCase.rank = 0;
		// These flags let only the first entry of each shared-share group add its units.
		boolean skipRestrictedBirth = false, skipNeither = false;
		// أصحاب الفرض الواحد المشترك يُحسب سهمهم مرة واحدة
		for (HeirShare heir : (ArrayList<HeirShare>) currentCase.shares) {
			if (heir.needsFraction()) {
				// Units = degree × base / branch. Example: 1/4 of base 12 gives 3. This value is
				// stored even for the entries skipped below.
				heir.fractionIndex = heir.degree * currentCase.baseTotal / heir.branch;
				// Example: two entries sharing one 1/3 of base 6 each store 2, but only the first
				// adds, so rank grows by 2 and not 4.
				if (heir.isFixedShareKind()) {
					if (skipRestrictedBirth) {
						continue;
					}
					skipRestrictedBirth = true;
				} else if (heir.isSiblingKind()) {
					if (skipNeither) {
						continue;
					}
					skipNeither = true;
				} else if (currentCase.stage == 5 && (heir.kind == 14 || heir.kind == 15)) {
					// In stage 5, the full-sibling entries add nothing, because their third is
					// already counted through the sibling group.
					continue;
				}
				// Only the entries that are not skipped reach this line and add their units.
				currentCase.rank += heir.fractionIndex;
			}
		}
	}
}
