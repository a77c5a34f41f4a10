/*
 * A date picker with up to three columns, for year, month and day, chosen by the bits set in type.
 * One Calendar, selected, holds all the state. Scrolling a column calls set() for that column's
 * unit, and refresh() then clamps the date into start..end and refills the rows and the selected
 * row of every column from it. values keeps, for each column, the number behind each row, so a row
 * position maps back to a year, a month from 1 to 12, or a day. The Builder's range must be set
 * before build(), because build creates the columns and runs the first refresh.
 */
package vchat.common.widget;

import android.content.Context;
import android.view.ViewGroup;

import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A date picker of year, month and day columns (the TYPE_ bits) within a range, shown inline. confirm() hands the
 * chosen day to the listener.
 */
public class TimerPicker extends BasePicker {
    public static final int TYPE_YEAR = 1;
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_DAY = 4;

    public interface OnTimeSelectListener {
        void onTimeSelected(TimerPicker picker, Date date);
    }

    public interface Formatter {
        CharSequence formatValue(TimerPicker picker, int unit, int index, long value);
    }

    private final int type;
    private final OnTimeSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    /**
     * Slot 0 is the year, 1 the month and 2 the day. A slot stays null when its bit is missing
     * from type, and fill then updates only values.
     */
    private final PickerView[] columns = new PickerView[3];
    private final List<List<Integer>> values = new ArrayList<>();
    private Formatter formatter;

    private TimerPicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
        for (int i = 0; i < 3; i++) {
            values.add(new ArrayList<>());
        }
    }

    private void createColumns() {
        for (int i = 0; i < 3; i++) {
            // Bit i of type turns on column i. For example, type 3 (YEAR|MONTH) gives a year
            // column and a month column and no day column.
            if ((type & (1 << i)) != 0) {
                int unit = 1 << i;
                PickerView column = createPickerView(1);
                // set() gets the number stored for the picked row, not its label.
                column.setOnSelectedListener((view, position) -> {
                    set(unit, values.get(indexOf(unit)).get(position));
                    refresh();
                });
                columns[i] = column;
            }
        }
    }

    private static int indexOf(int unit) {
        return unit == TYPE_YEAR ? 0 : unit == TYPE_MONTH ? 1 : 2;
    }

    /** Sets one unit; a day past the end of the new month becomes its last day. */
    private void set(int unit, int value) {
        // The day is parked at 1 first so that a change of year or month cannot roll into the next
        // month. From 31 March, picking month 2 in a non-leap year sets 1 February, and the day
        // then becomes min(31, 28) = 28.
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        if (unit == TYPE_YEAR) {
            selected.set(Calendar.YEAR, value);
        } else if (unit == TYPE_MONTH) {
            // The column shows months 1 to 12, but Calendar counts months from 0.
            selected.set(Calendar.MONTH, value - 1);
        } else {
            day = value;
        }
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Keeps the selection in the range and rebuilds the columns' rows for it. */
    private void refresh() {
        // The date is clamped before any rows are built, so every range below contains the
        // selection. The copy includes the start's or end's time of day.
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        // Months are limited only in the start and end years, and days only in the start and end
        // months. For example, with a start of 10 May 2020, the year 2020 offers months 5 to 12,
        // and May offers days 10 to 31.
        boolean firstYear = year == start.get(Calendar.YEAR);
        boolean lastYear = year == end.get(Calendar.YEAR);
        boolean firstMonth = firstYear && month == start.get(Calendar.MONTH) + 1;
        boolean lastMonth = lastYear && month == end.get(Calendar.MONTH) + 1;
        fill(TYPE_YEAR, start.get(Calendar.YEAR), end.get(Calendar.YEAR), year);
        fill(TYPE_MONTH, firstYear ? start.get(Calendar.MONTH) + 1 : 1, lastYear ? end.get(Calendar.MONTH) + 1 : 12, month);
        fill(TYPE_DAY, firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Rebuilds one column's rows from from to to, both ends included, and selects row current -
     * from.
     */
    private void fill(int unit, int from, int to, int current) {
        List<Integer> list = values.get(indexOf(unit));
        list.clear();
        List<CharSequence> labels = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            // list.size(), read before the add, is this value's row index, which the formatter
            // receives.
            labels.add(formatter == null ? String.valueOf(v) : formatter.formatValue(this, unit, list.size(), v));
            list.add(v);
        }
        PickerView column = columns[indexOf(unit)];
        if (column != null) {
            column.setItems(labels);
            column.setSelectedPosition(current - from);
        }
    }

    public void setSelectedDate(long millis) {
        selected.setTimeInMillis(millis);
        refresh();
    }

    /** Hands the chosen day, at its start, to the listener. */
    public void confirm() {
        // clear() drops every time field, so the Date handed out is midnight of the chosen day in
        // the default time zone.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        listener.onTimeSelected(this, day.getTime());
    }

    public static class Builder {
        private final TimerPicker picker;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            picker = new TimerPicker(context, type, listener);
        }

        public Builder setContainer(ViewGroup container) {
            picker.setContainer(container);
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            picker.formatter = formatter;
            return this;
        }

        /**
         * refresh() reads this range, so it must be set before build() for the first rows to use
         * it.
         */
        public Builder setRange(long startMillis, long endMillis) {
            picker.start.setTimeInMillis(startMillis);
            picker.end.setTimeInMillis(endMillis);
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            picker.setInterceptor(interceptor);
            return this;
        }

        /**
         * The columns are created first so that refresh() has them to fill.
         */
        public TimerPicker build() {
            picker.createColumns();
            picker.refresh();
            return picker;
        }
    }
}
