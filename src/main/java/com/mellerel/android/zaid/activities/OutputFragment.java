/*
 * Shows the result of an inheritance calculation as raw text and as a table. On each resume it
 * clears the table, builds a fresh InheritanceCalculator from the shared AppSettings, and derives
 * family flags from the heir counts. It then adds every heir's share or block entry in a fixed
 * order, runs the residuary, denominator and fraction steps, and writes resultText to the text
 * view. populateTable then reads that same calculator through ZaidApplication and lays out a
 * header row plus one row per share, picking a column layout from the case stage. Small cell
 * helpers give each cell its text styling and border drawable.
 */
package com.mellerel.android.zaid.activities;

import text.HeirTexts;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellerel.android.zaid.R;
import com.mellerel.android.zaid.ZaidApplication;

import java.util.ArrayList;
import java.util.Locale;

import listener.OutputClickListener;

import app.share.AppSettings;
import app.share.HeirShare;
import app.share.InheritanceCalculator;
import app.share.ShareState;

import settings.SettingsMapper;

/**
 * Both view fields stay null until onViewCreated binds them, so onResume and populateTable depend
 * on the view having been created first.
 */
public class OutputFragment extends Fragment {
    public TextView resultView;
    /**
     * Rows are only ever appended by populateTable; clearing them is left to onResume.
     */
    public TableLayout tableLayout;

    /**
     * Shared styling for the other cell helpers. Resources.getDimension returns a size already
     * converted to pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it a second
     * time. requireContext throws if the fragment is not attached, while the TextView itself is
     * built from getContext. Background and text are left to the callers.
     */
    public final TextView createBaseCell() {
        final TextView cell = new TextView(getContext());
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                requireContext().getResources().getDimension(R.dimen.font_small));
        cell.setTextColor(Color.BLACK);
        cell.setTextDirection(View.TEXT_DIRECTION_RTL);
        cell.setGravity(Gravity.START);
        return cell;
    }

    /**
     * Picks one of four backgrounds from two flags. last, which populateTable sets on the final
     * share row, selects the left-edged shapes, and invert selects the surface or corner variant.
     * For example, last true and invert false give cell_shape_left, while both false give
     * cell_shape. content is a CharSequence, so the estate cells can pass their StringBuilder
     * without converting it.
     */
    public final TextView createCell(CharSequence content, boolean invert, boolean last) {
        final TextView cell = createBaseCell();
        cell.setBackgroundResource(last ?
                (invert ? R.drawable.cell_shape_surface_left : R.drawable.cell_shape_left) :
                    (invert ? R.drawable.cell_shape_corner : R.drawable.cell_shape));
        cell.setText(content);
        return cell;
    }

    /**
     * Stands in for a cell whose value is carried by an earlier row of the same group. The final
     * row gets cell_shape_blank and other rows cell_shape_bottom. There is no invert flag, so
     * blank cells look the same in every column.
     */
    public final TextView createBlankCell(boolean last) {
        final TextView cell = createBaseCell();
        cell.setBackgroundResource(last ? R.drawable.cell_shape_blank : R.drawable.cell_shape_bottom);
        cell.setText("");
        return cell;
    }

    /**
     * Header cells are placed by column index through TableRow.LayoutParams in populateTable.
     * invert selects cell_shape_anchor_left in place of cell_shape_highlight, and the estate total
     * header always passes true.
     */
    public final TextView createHeaderCell(String text, boolean invert) {
        final TextView cell = createBaseCell();
        cell.setBackgroundResource(invert ?
                R.drawable.cell_shape_anchor_left : R.drawable.cell_shape_highlight);
        cell.setText(text);
        return cell;
    }

    /**
     * Builds one header row and one row per share, appending to tableLayout without clearing it.
     * The column layout depends on the case type mapped from currentCase.stage. app.calculator
     * must hold a calculator that has already run.
     */
    public final void populateTable(ZaidApplication app) {
        // Declared once because the switch branches share one scope. Only one branch runs per
        // call, and the group flags below start true on each call, so every layout starts with
        // fresh groups.
        int rank, branch, bX, bY, allCount;
        TextView tvBranch, tvX, tvY, tvSelf, tvExtra;
        // Only the first row of each group gets a down arrow, the following ones stay blank.
        boolean bXB = true, bYB = true;
        // The bX flags group rows for the share column and the bY flags for the class or note
        // columns, each tracked apart. The S flags follow fixed-share groups and the B flags
        // follow sibling groups, so two groups may each show their own arrow.
        boolean bXS = true, bYS = true;
        // Read only in the default layout, where it groups residual shares while
        // currentCase.updated is set.
        boolean bYR = true;
        // Each layout sets this as the invert flag for its class or note cells. It is true exactly
        // when the table has neither a value column nor an estate column.
        boolean bXY;
        String sBranch, sX, sY, sSelf, sS;
        ArrayList<HeirShare> allShares;
        double estateValue;
        boolean bFullHeading;
        TableRow main;

        InheritanceCalculator calculator = app.calculator;
        ArrayList<HeirShare> shares = calculator.getAllShares();
        // An empty share list leaves the table without even a header row. onResume has already
        // cleared the table before calling this.
        if (shares.isEmpty()) return;
        // Cell kinds below: 1 = blank cell, 2 = plain cell, 3 = cell with a down arrow.
        switch (SettingsMapper.ordinal(calculator.currentCase.stage)) {
        // Row columns here are 0 share label, 1 heir name, 2 fraction index and 3 note. A
        // formatted value follows when the case is unresolved, and then the estate amount when an
        // estate is set. The header starts at column 2, so the label and name columns have no
        // header.
        case 5:
        case 6:
        case 10:
            // Create header row.
            allShares = calculator.getAllShares();
            estateValue = app.settings.estate;
            // isUnresolved drives both the target header cell and the per-row value cell, so the
            // header and the rows keep the same number of columns.
            bFullHeading = calculator.isUnresolved();
            main = new TableRow(getContext());
            tvX = createHeaderCell(String.valueOf(calculator.currentCase.baseTotal), false);
            // The int constructor of TableRow.LayoutParams sets the column index, so baseTotal
            // lands in column 2 and columns 0 and 1 stay empty in this row.
            main.addView(tvX, new TableRow.LayoutParams(2));
            tvY = createHeaderCell(String.valueOf(calculator.currentCase.countAlt), !bFullHeading && estateValue == 0);
            main.addView(tvY, new TableRow.LayoutParams(3));
            if (bFullHeading) {
                tvBranch = createHeaderCell(String.valueOf(calculator.currentCase.target), estateValue == 0);
                main.addView(tvBranch, new TableRow.LayoutParams(4));
                // branch is the next free column. For example, an unresolved case with an estate
                // of 1200 puts target at column 4 and the estate total at 5; a resolved one puts
                // the estate total at 4.
                branch = 5;
            }
            else branch = 4;
            // A zero estate means no amount column at all. The check compares the double from
            // app.settings exactly.
            if (estateValue != 0) {
                // Locale.ROOT keeps a dot as the decimal separator on any device locale, so 1200
                // prints as 1200.00.
                tvSelf = createHeaderCell(String.format(Locale.ROOT, "%.2f", estateValue), true);
                main.addView(tvSelf, new TableRow.LayoutParams(branch));
            }
            tableLayout.addView(main);
            // Populating rows.
            bXY = !bFullHeading && estateValue == 0;
            rank = 0;
            for (HeirShare s : allShares) {
                main = new TableRow(getContext());
                rank++;
                // rank counts from 1, so the last share gets bLastRow and the last-row drawables
                // that close the table's bottom edge.
                boolean bLastRow = rank == allShares.size();
                // Determine the kind of the share cell.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bX = bXS ? 3 : 1;
                    bXS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bX = bXB ? 3 : 1;
                    bXB = false;
                }
                else bX = 2;
                // Make share cell.
                if (bX == 1) tvX = createBlankCell(bLastRow);
                else {
                    sX = s.shareLabel;
                    if (bX == 3) sX = HeirTexts.concat(sX, " \u2193");
                    tvX = createCell(sX, false, bLastRow);
                }
                main.addView(tvX);
                // Make heir cell.
                sY = s.displayName;
                tvY = createCell(sY, false, bLastRow);
                main.addView(tvY);
                // Determine the kind of the class cells.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bY = bYS ? 3 : 1;
                    bYS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bY = bYB ? 3 : 1;
                    bYB = false;
                }
                else bY = 2;

                // Fill class cells.
                if (bY == 1) {
                    tvX = createBlankCell(bLastRow);
                    tvY = createBlankCell(bLastRow);
                }
                else {
                    // hasNoDegree shows "--" in place of fractionIndex. The empty-string
                    // concatenation turns the number into text.
                    sX = s.hasNoDegree() ? "--" : ""+s.fractionIndex;
                    sY = s.note;
                    if (bY == 3) {
                        sX = HeirTexts.concat(sX, " \u2193");
                        sY = HeirTexts.concat(sY, " \u2193");
                    }
                    tvX = createCell(sX, bXY, bLastRow);
                    tvY = createCell(sY, bXY, bLastRow);
                }
                main.addView(tvX);
                main.addView(tvY);
                // Displaying value of share.
                if (bFullHeading) {
                    sS = s.formatValue();
                    tvBranch = createCell(sS, estateValue == 0, bLastRow);
                    main.addView(tvBranch);
                }
                if (estateValue != 0) {
                    // Each amount is estateValue * value / target. For example, an estate of 1200,
                    // a value of 3 and a target of 12 give 300.00. estateValue is a double, so the
                    // product and the division are done in floating point.
                    sBranch = String.format(Locale.ROOT, "%.2f",
                            estateValue * s.value / calculator.currentCase.target);
                    StringBuilder sb = new StringBuilder();
                    sb.append(sBranch);
                    // Rows covering more than one heir get a multiplier note. With count 3 the
                    // cell reads 300.00(*3); a count of 1 adds nothing.
                    if (s.count > 1) {
                        sb.append("(*");
                        sb.append(s.count);
                        sb.append(")");
                    }
                    // The StringBuilder is passed straight in as a CharSequence. Estate cells
                    // always end the row, hence invert true.
                    tvBranch = createCell(sb, true, bLastRow);
                    main.addView(tvBranch);
                }
                tableLayout.addView(main);
            }
            break;
        // This layout inserts extra columns. A row reads 0 share, 1 heir, 2 fraction index, 3
        // factor, 4 fraction count and 5 note, then value at 6 when unresolved, then estate at 7
        // or 6.
        case 7:
            // Create header row.
            allShares = calculator.getAllShares();
            estateValue = app.settings.estate;
            bFullHeading = calculator.isUnresolved();
            main = new TableRow(getContext());
            // baseTotal, fill, tally and countAlt sit over columns 2 to 5.
            main.addView(createHeaderCell(String.valueOf(calculator.currentCase.baseTotal), false),
                    new TableRow.LayoutParams(2));
            main.addView(createHeaderCell(String.valueOf(calculator.currentCase.fill), false),
                    new TableRow.LayoutParams(3));
            main.addView(createHeaderCell(String.valueOf(calculator.currentCase.tally), false),
                    new TableRow.LayoutParams(4));
            main.addView(createHeaderCell(String.valueOf(calculator.currentCase.countAlt),
                    !bFullHeading && estateValue == 0), new TableRow.LayoutParams(5));
            // Starts at 6 because the four header cells fill columns 2 to 5. The target takes 6
            // when unresolved and pushes the estate total to 7.
            branch = 6;
            if (bFullHeading) {
                tvBranch = createHeaderCell(String.valueOf(calculator.currentCase.target), estateValue == 0);
                main.addView(tvBranch, new TableRow.LayoutParams(6));
                branch = 7;
            }
            if (estateValue != 0) {
                tvSelf = createHeaderCell(String.format(Locale.ROOT, "%.2f", estateValue), true);
                main.addView(tvSelf, new TableRow.LayoutParams(branch));
            }
            tableLayout.addView(main);
            // Populating rows.
            bXY = !bFullHeading && estateValue == 0;
            rank = 0;
            for (HeirShare s : allShares) {
                main = new TableRow(getContext());
                rank++;
                boolean bLastRow = rank == allShares.size();
                // Determine the kind of the share cell.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bX = bXS ? 3 : 1;
                    bXS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bX = bXB ? 3 : 1;
                    bXB = false;
                }
                else bX = 2;
                // Make share cell.
                if (bX == 1) tvX = createBlankCell(bLastRow);
                else {
                    sX = s.shareLabel;
                    if (bX == 3) sX = HeirTexts.concat(sX, " \u2193");
                    tvX = createCell(sX, false, bLastRow);
                }
                main.addView(tvX);
                // Make heir cell.
                sY = s.displayName;
                tvY = createCell(sY, false, bLastRow);
                main.addView(tvY);
                // Factor cell: 1 on the first row, the split factor on the second, blank afterwards.
                if (rank != 1) {
                    if (rank != 2) tvExtra = createBlankCell(bLastRow);
                    else {
                        // For example, with four shares the factor column reads 1, then reserved
                        // with an arrow, then blank and blank. With exactly two shares the second
                        // row shows reserved without an arrow, since no later row continues it.
                        sS = "" + calculator.currentCase.reserved;
                        if (allShares.size() > 2) sS = HeirTexts.concat(sS, " \u2193");
                        tvExtra = createCell(sS, false, bLastRow);
                    }
                }
                else tvExtra = createCell("1", false, bLastRow);
                // Determine the kind of the class cells.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bY = bYS ? 3 : 1;
                    bYS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bY = bYB ? 3 : 1;
                    bYB = false;
                }
                else bY = 2;

                // Fill class cells.
                if (bY == 1) {
                    // The view variables are reused under other roles here. tvY holds the index
                    // cell, tvSelf the count cell and tvBranch the note cell, and tvBranch is
                    // reassigned again for the value cell after being added.
                    tvY = createBlankCell(bLastRow);
                    tvSelf = createBlankCell(bLastRow);
                    tvBranch = createBlankCell(bLastRow);
                }
                else {
                    sX = s.hasNoDegree() ? "--" : ""+s.fractionIndex;
                    // The first row always shows "--" here, as does any row with fractionCount 0.
                    sSelf = rank == 1 || s.fractionCount == 0 ? "--" : ""+s.fractionCount;
                    sY = s.note;
                    if (bY == 3) {
                        sX = HeirTexts.concat(sX, " \u2193");
                        sSelf = HeirTexts.concat(sSelf, " \u2193");
                        sY = HeirTexts.concat(sY, " \u2193");
                    }
                    tvY = createCell(sX, bXY, bLastRow);
                    tvSelf = createCell(sSelf, bXY, bLastRow);
                    tvBranch = createCell(sY, bXY, bLastRow);
                }
                // The add order sets each column: index, factor, count, note. It must match the
                // header positions, where baseTotal sits over the index, fill over the factor,
                // tally over the count and countAlt over the note.
                main.addView(tvY);
                main.addView(tvExtra);
                main.addView(tvSelf);
                main.addView(tvBranch);
                // Displaying value of share.
                if (bFullHeading) {
                    sS = s.formatValue();
                    tvBranch = createCell(sS, estateValue == 0, bLastRow);
                    main.addView(tvBranch);
                }
                if (estateValue != 0) {
                    sBranch = String.format(Locale.ROOT, "%.2f",
                            estateValue * s.value / calculator.currentCase.target);
                    StringBuilder sb = new StringBuilder();
                    sb.append(sBranch);
                    if (s.count > 1) {
                        sb.append("(*");
                        sb.append(s.count);
                        sb.append(")");
                    }
                    tvBranch = createCell(sb, true, bLastRow);
                    main.addView(tvBranch);
                }
                tableLayout.addView(main);
            }
            break;
        // This layout has no value column and ignores isUnresolved. A row holds share label, heir
        // name and combined index, plus the amount at column 3 when an estate is set. Share and
        // heir cells are always inverted, and no rows are grouped.
        case 8:
            // Create header row.
            allShares = calculator.getAllShares();
            estateValue = app.settings.estate;
            main = new TableRow(getContext());
            sX = String.valueOf(calculator.currentCase.baseTotal);
            main.addView(createHeaderCell(sX, estateValue == 0), new TableRow.LayoutParams(2));
            if (estateValue != 0) {
                tvSelf = createHeaderCell(String.format(Locale.ROOT, "%.2f", estateValue), true);
                main.addView(tvSelf, new TableRow.LayoutParams(3));
            }
            tableLayout.addView(main);
            // Populating rows.
            rank = 0;
            for (HeirShare s : allShares) {
                main = new TableRow(getContext());
                rank++;
                boolean bLastRow = rank == allShares.size();
                main.addView(createCell(s.shareLabel, true, bLastRow));
                main.addView(createCell(s.displayName, true, bLastRow));
                // The combined index joins fractionCount and fractionIndex, e.g. 2 and 5 give "2+5".
                // fractionCount 0 shows fractionIndex alone.
                if (s.hasNoDegree()) sX = "--";
                else sX = (s.fractionCount != 0 ? s.fractionCount + "+" : "") + s.fractionIndex;
                // The index cell is inverted only when it ends the row, that is when there is no
                // estate column.
                main.addView(createCell(sX, estateValue == 0, bLastRow));
                if (estateValue != 0) {
                    // Same amount formula as the other layouts, but without the (*count) suffix.
                    sBranch = String.format(Locale.ROOT, "%.2f",
                            estateValue * s.value / calculator.currentCase.target);
                    tvBranch = createCell(new StringBuilder().append(sBranch), true, bLastRow);
                    main.addView(tvBranch);
                }
                tableLayout.addView(main);
            }
            break;
        // A row holds share, heir and one combined index cell, then optional value and estate. The
        // header puts baseTotal over the index at column 2, target at 3 when unresolved, and the
        // estate total at the next free column.
        case 9:
            // Create header row.
            allShares = calculator.getAllShares();
            estateValue = app.settings.estate;
            bFullHeading = calculator.isUnresolved();
            main = new TableRow(getContext());
            tvX = createHeaderCell(String.valueOf(calculator.currentCase.baseTotal),
                    !bFullHeading && estateValue == 0);
            main.addView(tvX, new TableRow.LayoutParams(2));
            if (bFullHeading) {
                tvY = createHeaderCell(String.valueOf(calculator.currentCase.target), estateValue == 0);
                main.addView(tvY, new TableRow.LayoutParams(3));
                branch = 4;
            }
            else branch = 3;
            if (estateValue != 0) {
                tvBranch = createHeaderCell(String.format(Locale.ROOT, "%.2f", estateValue), true);
                main.addView(tvBranch, new TableRow.LayoutParams(branch));
            }
            tableLayout.addView(main);
            // Populating rows.
            bXY = !bFullHeading && estateValue == 0;
            rank = 0;
            for (HeirShare s : allShares) {
                main = new TableRow(getContext());
                rank++;
                boolean bLastRow = rank == allShares.size();
                // Determine the kind of the share cell.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bX = bXS ? 3 : 1;
                    bXS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bX = bXB ? 3 : 1;
                    bXB = false;
                }
                else bX = 2;
                // Make share cell.
                if (bX == 1) tvX = createBlankCell(bLastRow);
                else {
                    sX = s.shareLabel;
                    if (bX == 3) sX = HeirTexts.concat(sX, " \u2193");
                    tvX = createCell(sX, false, bLastRow);
                }
                main.addView(tvX);
                // Make heir cell.
                sY = s.displayName;
                tvY = createCell(sY, false, bLastRow);
                main.addView(tvY);
                // Determine the kind of the class cell.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bY = bYS ? 3 : 1;
                    bYS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bY = bYB ? 3 : 1;
                    bYB = false;
                }
                else bY = 2;
                // Fill class cell.
                if (bY == 1) tvSelf = createBlankCell(bLastRow);
                else {
                    // The same combined index as the stage 8 layout. For example, fractionCount 2
                    // and fractionIndex 5 give "2+5", and a group's first row appends the arrow.
                    if (s.hasNoDegree()) sSelf = "--";
                    else sSelf = (s.fractionCount != 0 ? s.fractionCount + "+" : "") + s.fractionIndex;
                    if (bY == 3) sSelf = HeirTexts.concat(sSelf, " \u2193");
                    tvSelf = createCell(sSelf, bXY, bLastRow);
                }
                main.addView(tvSelf);
                // Displaying value of share.
                if (bFullHeading) {
                    sS = s.formatValue();
                    tvBranch = createCell(sS, estateValue == 0, bLastRow);
                    main.addView(tvBranch);
                }
                if (estateValue != 0) {
                    sBranch = String.format(Locale.ROOT, "%.2f",
                            estateValue * s.value / calculator.currentCase.target);
                    StringBuilder sb = new StringBuilder();
                    sb.append(sBranch);
                    if (s.count > 1) {
                        sb.append("(*");
                        sb.append(s.count);
                        sb.append(")");
                    }
                    tvBranch = createCell(sb, true, bLastRow);
                    main.addView(tvBranch);
                }
                tableLayout.addView(main);
            }
            break;
        // Used for every layout number not handled above. A row holds share, heir and note, then
        // optional value and estate. Here a nonzero countTwo adds a second header row, and
        // residual shares can form a third kind of group.
        default:
            // Create header row.
            allShares = calculator.getAllShares();
            estateValue = app.settings.estate;
            bFullHeading = calculator.isUnresolved();
            main = new TableRow(getContext());
            // countTwo gets a header row of its own at column 2, added at once. main is then
            // replaced, so baseTotal opens the second header row together with target and the
            // estate total.
            if (calculator.currentCase.countTwo != 0) {
                tvX = createHeaderCell(String.valueOf(calculator.currentCase.countTwo),
                        !bFullHeading && estateValue == 0);
                main.addView(tvX, new TableRow.LayoutParams(2));
                tableLayout.addView(main);
                main = new TableRow(getContext());
                allCount = calculator.currentCase.baseTotal;
                tvX = createBaseCell();
                // The box drawable depends on whether baseTotal is below 10. For example, 8 gets
                // cell_box3 and 12 gets cell_box2.
                tvX.setBackgroundResource(allCount < 10 ? R.drawable.cell_box3 : R.drawable.cell_box2);
                tvX.setText(String.valueOf(allCount));
            }
            else {
                allCount = calculator.currentCase.baseTotal;
                tvX = createHeaderCell(String.valueOf(allCount), !bFullHeading && estateValue == 0);
            }
            // Both paths arrive with tvX holding the baseTotal cell. It goes into whichever row
            // main now refers to, the second header row when countTwo is nonzero.
            main.addView(tvX, new TableRow.LayoutParams(2));
            if (bFullHeading) {
                tvY = createHeaderCell(String.valueOf(calculator.currentCase.target), estateValue == 0);
                main.addView(tvY, new TableRow.LayoutParams(3));
                branch = 4;
            }
            else branch = 3;
            if (estateValue != 0) {
                tvBranch = createHeaderCell(String.format(Locale.ROOT, "%.2f", estateValue), true);
                main.addView(tvBranch, new TableRow.LayoutParams(branch));
            }
            tableLayout.addView(main);
            // Populating rows.
            bXY = !bFullHeading && estateValue == 0;
            rank = 0;
            for (HeirShare s : allShares) {
                main = new TableRow(getContext());
                rank++;
                boolean bLastRow = rank == allShares.size();
                // Determine the kind of the share cell.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bX = bXS ? 3 : 1;
                    bXS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bX = bXB ? 3 : 1;
                    bXB = false;
                }
                else bX = 2;
                // Make share cell.
                if (bX == 1) tvX = createBlankCell(bLastRow);
                else {
                    sX = s.shareLabel;
                    if (bX == 3) sX = HeirTexts.concat(sX, " \u2193");
                    // Unlike the stage 5, 6, 7, 9 and 10 layouts, the share and heir cells here
                    // also take bXY.
                    tvX = createCell(sX, bXY, bLastRow);
                }
                main.addView(tvX);
                // Make heir cell.
                sY = s.displayName;
                tvY = createCell(sY, bXY, bLastRow);
                main.addView(tvY);
                // Determine the kind of the note cell.
                if (s.isFixedShareKind() && s.hasGroup()) {
                    bY = bYS ? 3 : 1;
                    bYS = false;
                }
                else if (
                        (s.isSiblingKind() && calculator.hasTwoSisters()) ||
                                (s.isSecondarySiblingKind() && calculator.isSpouseCase())
                ) {
                    bY = bYB ? 3 : 1;
                    bYB = false;
                }
                else if (s.residual && calculator.currentCase.updated) {
                    bY = bYR ? 3 : 1;
                    bYR = false;
                }
                else bY = 2;
                // Make note cell.
                if (bY == 1) tvSelf = createBlankCell(bLastRow);
                else {
                    sSelf = s.note;
                    if (bY == 3) sSelf = HeirTexts.concat(sSelf, " \u2193");
                    tvSelf = createCell(sSelf, bXY, bLastRow);
                }
                main.addView(tvSelf);
                // Displaying value of share.
                if (bFullHeading) {
                    sS = s.formatValue();
                    tvBranch = createCell(sS, estateValue == 0, bLastRow);
                    main.addView(tvBranch);
                }
                if (estateValue != 0) {
                    sBranch =
                            String.format(Locale.ROOT, "%.2f", estateValue * s.value / calculator.currentCase.target);
                    StringBuilder sb = new StringBuilder();
                    sb.append(sBranch);
                    if (s.count > 1) {
                        sb.append("(*");
                        sb.append(s.count);
                        sb.append(")");
                    }
                    tvBranch = createCell(sb, true, bLastRow);
                    main.addView(tvBranch);
                }
                tableLayout.addView(main);
            }
            break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_output, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Both fields are looked up once here. onResume runs after the view exists and uses both
        // of them.
        resultView = view.findViewById(R.id.rawText);
        tableLayout = view.findViewById(R.id.resultTable);
        // Both buttons share one listener class, told apart by the index passed with the fragment:
        // 0 for btnBack and 1 for btnDerig.
        view.findViewById(R.id.btnBack).setOnClickListener(new OutputClickListener(this,0));
        view.findViewById(R.id.btnDerig).setOnClickListener(new OutputClickListener(this,1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // populateTable appends without clearing, so the table is emptied first. Otherwise each
        // resume would stack a new copy of the table under the old one.
        tableLayout.removeAllViews();
        ZaidApplication app = ZaidApplication.instance;
        StringBuilder sb = new StringBuilder();

        // A new calculator is built on every resume so nothing from the previous run carries over.
        // It is stored on the app before use because populateTable reads app.calculator, not a
        // local.
        InheritanceCalculator calculator = new InheritanceCalculator();
        app.calculator = calculator;
        AppSettings settings = app.settings;
        // heirCounts refers to the same AppSettings object. Below, settings.x and
        // calculator.heirCounts.x read the same values.
        calculator.heirCounts = settings;
        // These derived flags feed every later branch, so they must be set before any heir is
        // added.
        calculator.hasMaleDescendant = settings.sons + settings.sonsSons > 0;
        calculator.hasFemaleDescendant = settings.daughters + settings.sonsDaughters > 0;
        // For example, no sons but one son's son makes hasMaleDescendant true, and hasDescendant
        // follows from either flag.
        calculator.hasDescendant = calculator.hasMaleDescendant || calculator.hasFemaleDescendant;
        int brothersTotal = settings.fullBrothers + settings.paternalBrothers;
        // All six sibling kinds are summed together. One maternal brother and one full sister
        // already make this true, while a single sibling of any kind leaves it false.
        calculator.hasSeveralSiblings = settings.maternalBrothers + brothersTotal + settings.fullSisters
                + settings.paternalSisters + settings.maternalSisters > 1;
        calculator.hasMaleAscendant = settings.hasFather || settings.hasGrandfather;
        calculator.hasMaleDescendantOrAscendant = calculator.hasMaleDescendant || calculator.hasMaleAscendant;
        calculator.hasBrothers = brothersTotal > 0;
        // Full and paternal nephews count here together with the brothers, so a lone nephew sets
        // this flag.
        calculator.hasBrothersOrNephews = brothersTotal + settings.fullNephews + settings.paternalNephews > 0;
        calculator.hasUncles = settings.fullUncles + settings.paternalUncles > 0;
        // lastIndex records the share count just before the husband is added. The share argument
        // matches the denominator written in the description: 4 with any descendant, 2 without.
        if (settings.hasHusband) {
            calculator.currentCase.lastIndex = calculator.currentCase.shares.size();

            String description, caption = HeirTexts.shareIntro(6, 1, true);
            int share;
            if (calculator.hasDescendant) {
                description = "الربع 1\\4 فرضا";
                share = 4;
            }
            else {
                description = "النصف 1\\2 فرضا";
                share = 2;
            }
            calculator.addHeir(0, new HeirShare(
                    6, HeirTexts.concat(caption, description), share));
        }

        // All wives form one HeirShare carrying their count, which is passed both as the heir
        // count and as the last argument. The denominator is 8 with a descendant and 4 without.
        if (calculator.heirCounts.wives != 0) {
            calculator.currentCase.lastIndex = calculator.currentCase.shares.size();

            String description, caption = HeirTexts.shareIntro(7, calculator.heirCounts.wives, true);
            int share;
            if (calculator.hasDescendant) {
                share = 8;
                description = "الثمن 1\\8 فرضا";
            }
            else {
                share = 4;
                description = "الربع 1\\4 فرضا";
            }
            calculator.addHeir(0, new HeirShare(
                    7, calculator.heirCounts.wives, HeirTexts.concat(caption, description), 1, share, false,
                    calculator.heirCounts.wives));
        }
        // Four outcomes are tried in order. A male descendant gives the sixth alone. A female
        // descendant gives the sixth with right set true. A mother plus a spouse, without several
        // siblings, gives the residue branch with share 3 and count 3. Otherwise the father takes
        // the residue with share 1.
        if (calculator.heirCounts.hasFather) {
            String description, caption = HeirTexts.shareIntro(1, 1, true);
            int index, share; boolean right; int count;
            if (calculator.hasMaleDescendant) {
                description = "السدس 1\\6 فرضا فقط";
                index = 1; share = 6; right = false; count = 1;
            }
            else if (calculator.hasFemaleDescendant) {
                description = "السدس 1\\6 فرضا والباقي تعصيبا بالنفس";
                index = 1; share = 6; right = true; count = 1;
            }
            else if (!calculator.hasSeveralSiblings && calculator.heirCounts.hasMother && (calculator.heirCounts.wives > 0
                    || calculator.heirCounts.hasHusband)) {
                description = "ثلثي 2\\3 الباقي تعصيبا بالنفس";
                index = 0; share = 3; right = true; count = 3;
                // The mother branch below meets the same conditions for this family and sets the
                // same three values: valid false, updated true and stage 4. Both branches
                // therefore agree.
                calculator.currentCase.valid = false;
                calculator.currentCase.updated = true;
                calculator.currentCase.stage = 4;
            }
            else {
                description = "الباقي تعصيبا بالنفس";
                index = 0; share = 1; right = true; count = 1;
            }
            calculator.addHeir(0, new HeirShare(
                    1, 1, HeirTexts.concat(caption, description), index, share, right, count));

            // Blocking grandfather and paternal grandmother.
            if (calculator.heirCounts.hasGrandfather) calculator.addBlockEntry(
                    3, 1, null, 1, 1);
            // Under school 4 the father does not block the paternal grandmother. This matches the
            // school 4 test that later lets her inherit.
            if (calculator.heirCounts.school != 4) {
                if (calculator.heirCounts.hasPaternalGrandmother) calculator.addBlockEntry(
                        4, 1, null, 1, 1);
            }
            // Blocking siblings, nephews and uncles.
            if (calculator.heirCounts.fullBrothers >= 1) calculator.blockHeir(14,
                    calculator.heirCounts.fullBrothers, 1);
            if (calculator.heirCounts.fullSisters >= 1) calculator.blockHeir(15,
                    calculator.heirCounts.fullSisters, 1);
            if (calculator.heirCounts.maternalBrothers >= 1) calculator.blockHeir(12,
                    calculator.heirCounts.maternalBrothers, 1);
            if (calculator.heirCounts.maternalSisters >= 1) calculator.blockHeir(13,
                    calculator.heirCounts.maternalSisters, 1);
            if (calculator.heirCounts.paternalBrothers >= 1) calculator.blockHeir(16,
                    calculator.heirCounts.paternalBrothers, 1);
            if (calculator.heirCounts.paternalSisters >= 1) calculator.blockHeir(17,
                    calculator.heirCounts.paternalSisters, 1);
            if (calculator.heirCounts.fullNephews >= 1) calculator.blockHeir(18,
                    calculator.heirCounts.fullNephews, 1);
            if (calculator.heirCounts.paternalNephews >= 1) calculator.blockHeir(19,
                    calculator.heirCounts.paternalNephews, 1);
            if (calculator.heirCounts.fullUncles >= 1) calculator.blockHeir(20,
                    calculator.heirCounts.fullUncles, 1);
            if (calculator.heirCounts.paternalUncles >= 1) calculator.blockHeir(21,
                    calculator.heirCounts.paternalUncles, 1);
            if (calculator.heirCounts.fullCousins >= 1) calculator.blockHeir(22,
                    calculator.heirCounts.fullCousins, 1);
            if (calculator.heirCounts.paternalCousins >= 1) calculator.blockHeir(23,
                    calculator.heirCounts.paternalCousins, 1);
        }
        if ((calculator.heirCounts.hasGrandfather) && !calculator.heirCounts.hasFather) {
            // This branch runs only without a father. hasSisters and hasBrothers decide whether the
            // grandfather meets full or paternal siblings.
            boolean hasSisters = calculator.heirCounts.fullSisters + calculator.heirCounts.paternalSisters > 0;
            String brothers, description, caption;
            int index, share;

            // With a male descendant the grandfather gets the sixth and nothing more. The blocks
            // after this if-chain still run.
            if (calculator.hasMaleDescendant) {
                caption = HeirTexts.shareIntro(3, 1, true);
                caption = HeirTexts.concat(caption, "السدس 1\\6 فرضا فقط");
                calculator.addHeir(0, new HeirShare(
                        3, caption, 6));
            }
            else if (!calculator.hasBrothers && !hasSisters || calculator.heirCounts.school == 3) {
                // A female descendant adds the sixth in front of the residue, with index 1 and
                // share 6. Otherwise the grandfather takes the residue alone with index 0 and
                // share 1.
                if (calculator.hasFemaleDescendant) {
                    brothers = HeirTexts.concat(HeirTexts.shareIntro(3, 1, true), "السدس 1\\6 فرضا و");
                    index = 1; share = 6;
                }
                else {
                    brothers = "";
                    index = 0; share = 1;
                }
                description = HeirTexts.concat(brothers + HeirTexts.shareIntro(3, 1, true),
                        "الباقي تعصيبا بالنفس");
                calculator.addHeir(0, new HeirShare(
                        3, 1, description, index, share, true, 1));
                // Under school 3 the grandfather blocks full and paternal siblings. Any other
                // school sets shareCase to 2 below, which sends siblings through computeCases and
                // keeps full and paternal sisters out of their fixed-share steps below.
                if (calculator.heirCounts.school == 3) {
                    if (calculator.heirCounts.fullBrothers >= 1) calculator.blockHeir(14,
                            calculator.heirCounts.fullBrothers, 3);
                    if (calculator.heirCounts.fullSisters >= 1) calculator.blockHeir(15,
                            calculator.heirCounts.fullSisters, 3);
                    if (calculator.heirCounts.paternalBrothers >= 1) calculator.blockHeir(16,
                            calculator.heirCounts.paternalBrothers, 3);
                    if (calculator.heirCounts.paternalSisters >= 1) calculator.blockHeir(17,
                            calculator.heirCounts.paternalSisters, 3);
                }
            }
            else calculator.shareCase = 2;
            // These blocks follow every branch above, including the male descendant one, with
            // blocker code 3, the grandfather's code.
            if (calculator.heirCounts.maternalBrothers >= 1) calculator.blockHeir(12,
                    calculator.heirCounts.maternalBrothers, 3);
            if (calculator.heirCounts.maternalSisters >= 1) calculator.blockHeir(13,
                    calculator.heirCounts.maternalSisters, 3);
            if (calculator.heirCounts.fullNephews >= 1) calculator.blockHeir(18,
                    calculator.heirCounts.fullNephews, 3);
            if (calculator.heirCounts.paternalNephews >= 1) calculator.blockHeir(19,
                    calculator.heirCounts.paternalNephews, 3);
            if (calculator.heirCounts.fullUncles >= 1) calculator.blockHeir(20,
                    calculator.heirCounts.fullUncles, 3);
            if (calculator.heirCounts.paternalUncles >= 1) calculator.blockHeir(21,
                    calculator.heirCounts.paternalUncles, 3);
            if (calculator.heirCounts.fullCousins >= 1) calculator.blockHeir(22,
                    calculator.heirCounts.fullCousins, 3);
            if (calculator.heirCounts.paternalCousins >= 1) calculator.blockHeir(23,
                    calculator.heirCounts.paternalCousins, 3);
        }
        // Three outcomes. Several siblings or any descendant give the sixth. Father plus a spouse
        // give the residue branch with share 3. Otherwise the mother takes a third.
        if (calculator.heirCounts.hasMother) {
            String description, caption = HeirTexts.shareIntro(2, 1, true);
            int index, share; boolean right; int count;
            if (calculator.hasSeveralSiblings || calculator.hasDescendant) {
                description = HeirTexts.concat(caption, "السدس 1\\6 فرضا");
                index = 1; share = 6; right = false; count = 1;
            }
            else if (calculator.heirCounts.hasFather && (calculator.heirCounts.wives > 0
                    || calculator.heirCounts.hasHusband)) {
                description = "الأم ترث ثلث 1\\3 الباقي";
                index = 0; share = 3; right = true; count = 3;
                calculator.currentCase.valid = false;
                calculator.currentCase.updated = true;
                calculator.currentCase.stage = 4;
            }
            else {
                description = HeirTexts.concat(caption, "الثلث 1\\3 فرضا");
                index = 1; share = 3; right = false; count = 1;
            }
            calculator.addHeir(0, new HeirShare(
                    2, 1, description, index, share, right, count));

            // Blocking grandmothers.
            if (calculator.heirCounts.hasPaternalGrandmother) calculator.addBlockEntry(
                    4, 1, null, 2, 1);
            if (calculator.heirCounts.hasMaternalGrandmother) calculator.addBlockEntry(
                    5, 1, null, 2, 1);
        }

        if (!calculator.heirCounts.hasMother) {
            // A father normally excludes the paternal grandmother, but school 4 lets her in. This
            // matches the block skipped in the father branch.
            if (calculator.heirCounts.hasPaternalGrandmother
                    && (!calculator.heirCounts.hasFather || calculator.heirCounts.school == 4)) {
                String description;
                int index;
                // Index 2 is used when both grandmothers are present and split the sixth, and
                // index 1 when she is alone.
                if (calculator.heirCounts.hasMaternalGrandmother) {
                    description = "الجدة لأب تشترك (بالتساوي) مع الجدة لأم في السدس 1\\6 فرضا";
                    index = 2;
                }
                else {
                    description = "الجدة لأب ترث السدس 1\\6 فرضا";
                    index = 1;
                }
                calculator.addHeir(0, new HeirShare(
                        4, description, index, 0));
            }

            if (calculator.heirCounts.hasMaternalGrandmother) {
                String description;
                int index;
                // This test must stay identical to the paternal grandmother's condition above.
                // Otherwise the two grandmothers could disagree on whether the sixth is shared.
                if (calculator.heirCounts.hasPaternalGrandmother
                        && (!calculator.heirCounts.hasFather || calculator.heirCounts.school == 4)) {
                    description = "الجدة لأم تشترك (بالتساوي) مع الجدة لأب في السدس 1\\6 فرضا";
                    index = 2;
                }
                else {
                    description = "الجدة لأم ترث السدس 1\\6 فرضا";
                    index = 1;
                }
                calculator.addHeir(0, new HeirShare(
                        5, description, index, 0));
            }
        }
        String caption, description;
        int index, share;
        int allCount;
        // allCount holds all maternal siblings here. It is reassigned by later blocks before each
        // use.
        if ((allCount = calculator.heirCounts.maternalBrothers + calculator.heirCounts.maternalSisters) != 0) {
            // Any descendant blocks maternal siblings with a reason text. With a male ascendant
            // nothing is added here, because the father and grandfather branches already called
            // blockHeir for them.
            if (calculator.hasDescendant) {
                if (calculator.heirCounts.maternalBrothers > 0) calculator.addBlockEntry(
                        12, calculator.heirCounts.maternalBrothers,
                        "الفرع الوارث", 0, 1);
                if (calculator.heirCounts.maternalSisters > 0) calculator.addBlockEntry(
                        13, calculator.heirCounts.maternalSisters,
                        "الفرع الوارث", 0, 1);
            }
            else if (!calculator.hasMaleAscendant) {
                if (allCount > 1) {
                    int sonSonCount = calculator.heirCounts.fullBrothers;
                    int sonDaughterCount = calculator.heirCounts.fullSisters;
                    int allSonCount = sonSonCount + sonDaughterCount;
                    boolean bInclude = false;
                    String whoSon = "";
                    // The shared third needs all of these: the exclusion setting off, a husband,
                    // at least one full brother, and a mother or either grandmother. Stage 5 is
                    // set under every school, but only schools 1 and 2 let full siblings join.
                    if (!calculator.heirCounts.excludeCommonShare && calculator.heirCounts.hasHusband && sonSonCount > 0
                            && (calculator.heirCounts.hasMother || calculator.heirCounts.hasMaternalGrandmother
                            || calculator.heirCounts.hasPaternalGrandmother)) {
                        calculator.currentCase.stage = 5;
                        if (calculator.heirCounts.school == 1 || calculator.heirCounts.school == 2) {
                            bInclude = true;
                            sb.setLength(0);
                            if (sonSonCount > 0) sb.append(HeirTexts.heirName(14, sonSonCount));
                            if (sonDaughterCount > 0) {
                                if (sonSonCount > 0) sb.append(" و");
                                sb.append(HeirTexts.heirName(15, sonDaughterCount));
                            }
                            whoSon = sb.toString();
                            // Full siblings join the head count. For example, two maternal
                            // brothers with one full brother and one full sister give allCount 4,
                            // passed as the last argument of each maternal share.
                            allCount += allSonCount;
                        }
                    }
                    if (calculator.heirCounts.maternalBrothers > 0) {
                        if (calculator.heirCounts.maternalSisters > 0) {
                            // With both kinds present, two HeirShares are added with mirrored
                            // captions, each naming the other kind. Both use index 1 and share 3
                            // over the same allCount.
                            caption = HeirTexts.pairShareIntro(true, 12, calculator.heirCounts.maternalBrothers,
                                    13, calculator.heirCounts.maternalSisters);
                            caption = HeirTexts.concat(caption, "الثلث 1\\3 فرضا");
                            description = HeirTexts.pairShareIntro(true, 13, calculator.heirCounts.maternalSisters,
                                    12, calculator.heirCounts.maternalBrothers);
                            description = HeirTexts.concat(description, "الثلث 1\\3 فرضا");
                            if (bInclude) {
                                caption += "، ويشترك معهم أيضا (بالتساوي)" + whoSon;
                                description += "، ويشترك معهم أيضا (بالتساوي) " + whoSon;
                            }
                            calculator.addHeir(0, new HeirShare(
                                    12, calculator.heirCounts.maternalBrothers, caption, 1, 3, false, allCount));
                            calculator.addHeir(0, new HeirShare(
                                    13, calculator.heirCounts.maternalSisters, description, 1, 3, false, allCount));
                        }
                        else {
                            caption = HeirTexts.concat(HeirTexts.shareIntro(12, calculator.heirCounts.maternalBrothers, true), "الثلث 1\\3 فرضا");
                            if (bInclude) {
                                sb.setLength(0);
                                sb.append(caption);
                                sb.append("، ويشترك معه");
                                // Appends the plural pronoun ending when there is more than one
                                // maternal brother, so the joined text agrees in number.
                                if (calculator.heirCounts.maternalBrothers > 1) sb.append("م");
                                caption = sb.toString() + " أيضا (بالتساوي) " + whoSon;
                            }
                            calculator.addHeir(0, new HeirShare(
                                    12, calculator.heirCounts.maternalBrothers, caption, 1, 3,
                                    false, allCount));
                        }
                    }
                    else if (calculator.heirCounts.maternalSisters > 0) {
                        caption = HeirTexts.concat(HeirTexts.shareIntro(13, calculator.heirCounts.maternalSisters, true), "الثلث 1\\3 فرضا");
                        if (bInclude) {
                            sb.setLength(0);
                            sb.append(caption);
                            sb.append("، ويشترك معه");
                            // Picks the plural or the singular pronoun ending from the number of
                            // maternal sisters.
                            if (calculator.heirCounts.maternalSisters > 1) sb.append("نّ");
                            else sb.append("ا");
                            caption = sb.toString() + " أيضا (بالتساوي) " + whoSon;
                        }
                        calculator.addHeir(0, new HeirShare(
                                13, calculator.heirCounts.maternalSisters, caption, 1, 3, false, allCount));
                    }
                }
                else if (calculator.heirCounts.maternalBrothers == 1) {
                    caption = HeirTexts.concat(HeirTexts.shareIntro(12, 1, true), "السدس 1\\6 فرضا");
                    calculator.addHeir(0,
                            new HeirShare(12, caption, 6));
                }
                else {
                    caption = HeirTexts.concat(HeirTexts.shareIntro(13, 1, true), "السدس 1\\6 فرضا");
                    calculator.addHeir(0,
                            new HeirShare(13, caption, 6));
                }
            }
        }
        // Daughters get fixed shares only without sons. With sons, the sons branch below adds them
        // as residuaries beside their brothers.
        if (calculator.heirCounts.sons <= 0) {
            if (calculator.heirCounts.daughters == 1) {
                caption = HeirTexts.concat(HeirTexts.shareIntro(9, 1, true), "النصف 1\\2 فرضا");
                calculator.addHeir(0,
                        new HeirShare(9, caption, 2));
                // Sons' daughters complete two-thirds next to one daughter only without sons'
                // sons. With sons' sons they are added later in the residue branch.
                if (calculator.heirCounts.sonsSons == 0) {
                    if ((allCount = calculator.heirCounts.sonsDaughters) > 0) {
                        caption = HeirTexts.shareIntro(11, allCount, true);
                        description = "السدس 1\\6 تتمة الثلثين فرضا";
                        caption = HeirTexts.concat(caption, description);
                        calculator.addHeir(0, new HeirShare(
                                11, calculator.heirCounts.sonsDaughters, caption, 1, 6, false,
                                calculator.heirCounts.sonsDaughters));
                    }
                }
            }
            else if (calculator.heirCounts.daughters >= 2) {
                caption = HeirTexts.concat(HeirTexts.shareIntro(9, calculator.heirCounts.daughters, true), "الثلثين 2\\3 فرضا");
                calculator.addHeir(0, new HeirShare(9,
                        calculator.heirCounts.daughters, caption, 2, 3, false, calculator.heirCounts.daughters));
                // Two or more daughters block sons' daughters, unless a son's son is present to
                // take them into the residue.
                if (calculator.heirCounts.sonsSons == 0) {
                    if (calculator.heirCounts.sonsDaughters > 0) {
                        calculator.addBlockEntry(11,
                                calculator.heirCounts.sonsDaughters, "الجمع من البنات", 0, 1);
                    }
                }
            } else {
                // Without daughters, sons' daughters take their place: half for one, two-thirds
                // for more, again only without sons' sons.
                if (calculator.heirCounts.sonsSons == 0) {
                    if ((allCount = calculator.heirCounts.sonsDaughters) > 0) {
                        caption = HeirTexts.shareIntro(11, allCount, true);
                        if (calculator.heirCounts.sonsDaughters == 1) {
                            description = "النصف 1\\2 فرضا";
                            index = 1; share = 2;
                        }
                        else  {
                            description = "الثلثين 2\\3 فرضا";
                            index = 2; share = 3;
                        }
                        caption = HeirTexts.concat(caption, description);
                        calculator.addHeir(0, new HeirShare(
                                11, calculator.heirCounts.sonsDaughters, caption, index, share, false,
                                calculator.heirCounts.sonsDaughters));
                    }
                }
            }
        }
        // Full sisters get fixed shares only without a father or grandfather, sons, sons' sons,
        // full brothers, daughters or sons' daughters, and only while shareCase is 1.
        if (calculator.heirCounts.fullSisters != 0 && !calculator.hasMaleAscendant
            && !calculator.hasMaleDescendant && calculator.heirCounts.fullBrothers <= 0 && !calculator.hasFemaleDescendant
                && calculator.shareCase == 1) {
            caption = HeirTexts.shareIntro(15, calculator.heirCounts.fullSisters, true);
            // One full sister takes half. Two or more take two-thirds and may block paternal
            // sisters.
            if (calculator.heirCounts.fullSisters == 1) {
                description = "النصف 1\\2 فرضا";
                index = 1; share = 2;
            }
            else {
                description = "الثلثين 2\\3 فرضا";
                index = 2; share = 3;
                // Two or more full sisters block paternal sisters, unless a paternal brother is
                // present to take them into the residue.
                if (calculator.heirCounts.paternalSisters >= 1 && calculator.heirCounts.paternalBrothers == 0) {
                    calculator.addBlockEntry(17, calculator.heirCounts.paternalSisters,
                            HeirTexts.heirName(15, calculator.heirCounts.fullSisters), 0, 1);
                }
            }
            caption = HeirTexts.concat(caption, description);
            calculator.addHeir(0, new HeirShare(
                    15, calculator.heirCounts.fullSisters, caption, index, share, false,
                    calculator.heirCounts.fullSisters));
        }
        if (calculator.heirCounts.paternalSisters != 0 && !calculator.heirCounts.hasFather && !calculator.hasMaleDescendant
            && !calculator.hasBrothers && !calculator.hasMaleAscendant && !calculator.hasFemaleDescendant
                && calculator.shareCase == 1) {
            caption = HeirTexts.shareIntro(17, calculator.heirCounts.paternalSisters, true);
            // With no full sisters, paternal sisters take half or two-thirds. With exactly one
            // full sister they complete two-thirds with a sixth. With two or more nothing is added
            // here, matching the block entry made in the full sister branch.
            if (calculator.heirCounts.fullSisters == 0) {
                if (calculator.heirCounts.paternalSisters == 1) {
                    description = "النصف 1\\2 فرضا";
                    index = 1; share = 2;
                }
                else {
                    description = "الثلثين 2\\3 فرضا";
                    index = 2; share = 3;
                }
                caption = HeirTexts.concat(caption, description);
                calculator.addHeir(0, new HeirShare(
                        17, calculator.heirCounts.paternalSisters, caption, index, share, false,
                        calculator.heirCounts.paternalSisters));
            }
            else if (calculator.heirCounts.fullSisters == 1) {
                description = "السدس 1\\6 تتمة الثلثين فرضا";
                caption = HeirTexts.concat(caption, description);
                calculator.addHeir(0, new HeirShare(
                        17, calculator.heirCounts.paternalSisters, caption, 1, 6, false,
                        calculator.heirCounts.paternalSisters));
            }
        }
        // Sons alone take the residue. With daughters, both shares are built over a common count
        // of parts.
        if ((allCount = calculator.heirCounts.sons) != 0) {
            if (calculator.heirCounts.daughters == 0) {
                description = HeirTexts.shareIntro(8, allCount, true);
                description = HeirTexts.concat(description, " الباقي تعصيبا بالنفس");
                calculator.addHeir(0, new HeirShare(
                        8, allCount, description));
            }
            else {
                // Each son counts as two parts. For example, two sons and one daughter give 5,
                // passed to both shares.
                int allShareCount = calculator.heirCounts.sons * 2 + calculator.heirCounts.daughters;
                calculator.currentCase.valid = false;
                calculator.currentCase.updated = true;

                caption = HeirTexts.pairShareIntro(false, 8, calculator.heirCounts.sons, 9, calculator.heirCounts.daughters);
                caption = HeirTexts.concat(caption, "الباقي تعصيبا بالنفس");
                calculator.addHeir(0, new HeirShare(
                        8, calculator.heirCounts.sons, caption, allShareCount));
                caption = HeirTexts.pairShareIntro(false, 9, calculator.heirCounts.daughters, 8, calculator.heirCounts.sons);
                caption = HeirTexts.concat(caption, "الباقي تعصيبا بالغير");
                calculator.addHeir(0, new HeirShare(
                        9, calculator.heirCounts.daughters, caption, allShareCount));
            }
            // Blocking.
            if (calculator.heirCounts.sonsSons > 0) calculator.addBlockEntry(10,
                    calculator.heirCounts.sonsSons, null, 8, allCount);
            if (calculator.heirCounts.sonsDaughters > 0) calculator.addBlockEntry(11,
                    calculator.heirCounts.sonsDaughters, null, 8, allCount);
            if (calculator.heirCounts.fullBrothers > 0) calculator.addBlockEntry(14,
                    calculator.heirCounts.fullBrothers, null, 8, allCount);
            if (calculator.heirCounts.fullSisters > 0) calculator.addBlockEntry(15,
                    calculator.heirCounts.fullSisters, null, 8, allCount);
            if (calculator.heirCounts.paternalBrothers > 0) calculator.addBlockEntry(16,
                    calculator.heirCounts.paternalBrothers, null, 8, allCount);
            if (calculator.heirCounts.paternalSisters > 0) calculator.addBlockEntry(17,
                    calculator.heirCounts.paternalSisters, null, 8, allCount);
            if (calculator.heirCounts.fullNephews > 0) calculator.addBlockEntry(18,
                    calculator.heirCounts.fullNephews, null, 8, allCount);
            if (calculator.heirCounts.paternalNephews > 0) calculator.addBlockEntry(19,
                    calculator.heirCounts.paternalNephews, null, 8, allCount);
            if (calculator.heirCounts.fullUncles > 0) calculator.addBlockEntry(20,
                    calculator.heirCounts.fullUncles, null, 8, allCount);
            if (calculator.heirCounts.paternalUncles > 0) calculator.addBlockEntry(21,
                    calculator.heirCounts.paternalUncles, null, 8, allCount);
            if (calculator.heirCounts.fullCousins > 0) calculator.addBlockEntry(22,
                    calculator.heirCounts.fullCousins, null, 8, allCount);
            if (calculator.heirCounts.paternalCousins > 0) calculator.addBlockEntry(23,
                    calculator.heirCounts.paternalCousins, null, 8, allCount);
        }
        // Sons' sons stand in only when there are no sons. Their branch mirrors the sons branch,
        // with code 10 for them and 11 for their sisters.
        if ((allCount = calculator.heirCounts.sonsSons) != 0 && calculator.heirCounts.sons <= 0) {
            if (calculator.heirCounts.sonsDaughters == 0) {
                description = HeirTexts.shareIntro(10, allCount, true);
                description = HeirTexts.concat(description, "الباقي تعصيبا بالنفس");
                calculator.addHeir(0, new HeirShare(
                        10, allCount, description));
            }
            else {
                // For example, one son's son and two sons' daughters give 1*2 + 2 = 4 parts.
                int allShareCount = calculator.heirCounts.sonsSons * 2 + calculator.heirCounts.sonsDaughters;
                calculator.currentCase.valid = false;
                calculator.currentCase.updated = true;

                caption = HeirTexts.pairShareIntro(false, 10, calculator.heirCounts.sonsSons, 11, calculator.heirCounts.sonsDaughters);
                caption = HeirTexts.concat(caption, "الباقي تعصيبا بالنفس");
                calculator.addHeir(0, new HeirShare(
                        10, calculator.heirCounts.sonsSons, caption, allShareCount));
                caption = HeirTexts.pairShareIntro(false, 11, calculator.heirCounts.sonsDaughters, 10, calculator.heirCounts.sonsSons);
                caption = HeirTexts.concat(caption, "الباقي تعصيبا بالغير");
                calculator.addHeir(0, new HeirShare(
                        11, calculator.heirCounts.sonsDaughters, caption, allShareCount));
            }
            // Blocking.
            if (calculator.heirCounts.fullBrothers > 0) calculator.addBlockEntry(14,
                    calculator.heirCounts.fullBrothers, null, 10, allCount);
            if (calculator.heirCounts.fullSisters > 0) calculator.addBlockEntry(15,
                    calculator.heirCounts.fullSisters, null, 10, allCount);
            if (calculator.heirCounts.paternalBrothers > 0) calculator.addBlockEntry(16,
                    calculator.heirCounts.paternalBrothers, null, 10, allCount);
            if (calculator.heirCounts.paternalSisters > 0) calculator.addBlockEntry(17,
                    calculator.heirCounts.paternalSisters, null, 10, allCount);
            if (calculator.heirCounts.fullNephews > 0) calculator.addBlockEntry(18,
                    calculator.heirCounts.fullNephews, null, 10, allCount);
            if (calculator.heirCounts.paternalNephews > 0) calculator.addBlockEntry(19,
                    calculator.heirCounts.paternalNephews, null, 10, allCount);
            if (calculator.heirCounts.fullUncles > 0) calculator.addBlockEntry(20,
                    calculator.heirCounts.fullUncles, null, 10, allCount);
            if (calculator.heirCounts.paternalUncles > 0) calculator.addBlockEntry(21,
                    calculator.heirCounts.paternalUncles, null, 10, allCount);
            if (calculator.heirCounts.fullCousins > 0) calculator.addBlockEntry(22,
                    calculator.heirCounts.fullCousins, null, 10, allCount);
            if (calculator.heirCounts.paternalCousins > 0) calculator.addBlockEntry(23,
                    calculator.heirCounts.paternalCousins, null, 10, allCount);
        }
        // Within this method only the grandfather branch assigns shareCase, to 2. With shareCase
        // 1, full and paternal siblings are added directly; otherwise computeCases handles them.
        if (calculator.shareCase == 1) {
            calculator.addFullSiblings(0, false, false);
            calculator.addConsanguineSiblings(0, false, false);
        }
        else calculator.computeCases();
        // Full nephews take the residue only without a male descendant or ascendant, without
        // brothers, and while sisterResiduary is false. They then block paternal nephews, uncles
        // and cousins with code 18.
        if ((allCount = calculator.heirCounts.fullNephews) != 0 && !calculator.hasMaleDescendantOrAscendant
                && !calculator.hasBrothers && !calculator.sisterResiduary) {
            caption = HeirTexts.shareIntro(18, allCount, true);
            caption = HeirTexts.concat(caption, "الباقي تعصيبا بالنفس");
            calculator.addHeir(0, new HeirShare(
                    18, allCount, caption));
            if (calculator.heirCounts.paternalNephews > 0) calculator.addBlockEntry(19,
                    calculator.heirCounts.paternalNephews, null, 18, allCount);
            if (calculator.heirCounts.fullUncles > 0) calculator.addBlockEntry(20,
                    calculator.heirCounts.fullUncles, null, 18, allCount);
            if (calculator.heirCounts.paternalUncles > 0) calculator.addBlockEntry(21,
                    calculator.heirCounts.paternalUncles, null, 18, allCount);
            if (calculator.heirCounts.fullCousins > 0) calculator.addBlockEntry(22,
                    calculator.heirCounts.fullCousins, null, 18, allCount);
            if (calculator.heirCounts.paternalCousins > 0) calculator.addBlockEntry(23,
                    calculator.heirCounts.paternalCousins, null, 18, allCount);
        }

        /* Calculate output for residuary cases. */
        calculator.addResiduaryC();
        calculator.addResiduaryD();
        calculator.addResiduaryE();
        calculator.addResiduaryA();
        calculator.addResiduaryB();

        // With no shares in currentCase, the arithmetic is skipped and resultText goes to standard
        // output. The text view below is still set.
        if (calculator.currentCase.shares.size() == 0) {
            System.out.println(calculator.resultText);
        }
        else {
            // For shareCase 3, cases 1 and 2 first absorb currentCase, so the per-case arithmetic
            // below sees its shares. The cases list must hold at least three entries at this
            // point.
            if (calculator.shareCase == 3) {
                calculator.cases.get(1).absorb(calculator.currentCase);
                calculator.cases.get(2).absorb(calculator.currentCase);
            }
            // Each case runs the common denominator, then the sum, then computeShares, in that
            // order.
            for (ShareState cs : calculator.cases) {
                InheritanceCalculator.commonDenominator(cs);
                InheritanceCalculator.sumShares(cs);
                calculator.computeShares(cs);
            }
            // reduceCases runs only for shareCase 3, after every case has been computed.
            if (calculator.shareCase == 3) calculator.reduceCases();

            // computeFractions runs after the share arithmetic, and buildResultText after that,
            // before resultText is shown.
            calculator.computeFractions();

            calculator.buildResultText();

        }
        // app.calculator is the calculator built above, and populateTable reads that same
        // object.
        resultView.setText(app.calculator.resultText);
        // The table is built after the text is set, from the calculator completed above.
        populateTable(app);
    }
}
