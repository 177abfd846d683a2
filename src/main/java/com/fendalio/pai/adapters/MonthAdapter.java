/*
 * Builds a scrollable calendar grid as a flat list of DayModel cells and draws each cell in
 * getView. populateMonth runs once from the constructor. It adds the cells before today in its
 * week, so today lands in its column of a seven-column, Sunday-first grid. It then adds today, the
 * rest of the given month and the days of up to three following months. Cells up to and including
 * today are marked past and drawn grey with no click listener. A click calls the subclass hook
 * onDayClick, then moves the single selection flag to that cell and repaints the visible rows.
 */
package com.fendalio.pai.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendalio.pai.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class MonthAdapter extends BaseAdapter {

    private int mSelectedPosition = -1;

    private GregorianCalendar mCalendar;

    private Context mContext;

    private LayoutInflater layoutInflater;

    private int mMonth;

    private int mYear;

    private DisplayMetrics mDisplayMetrics;

    private int mTitleHeight;

    private int mDayHeight;

    private int mDaysLastMonth;

    private int mDaysNextMonth;

    private RadioGroup rgp;
    private TextView mSelectedTV;
    private List<DayModel> mDayItems;
    private Calendar mCalendarToday;
    /**
     * Running cell index, stored as each DayModel's pos, so pos equals the model's position in
     * mDayItems.
     */
    private int mDaysShown = 0;
    private final String[] mDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Day counts for a non-leap year, indexed by the zero-based Calendar month constants (JANUARY
     * = 0 to DECEMBER = 11); daysInMonth adds February's leap day.
     */
    private final int[] mDaysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    //使用100控制最大显示天数为100天
    private static int TOTAL_DAYS = 100;
    /**
     * Counts only the cells after today; this is the value compared with TOTAL_DAYS.
     */
    private int mTotalDays = 0;

    /**
     * month is zero-based as in Calendar. month and year drive the month rollover, while the day
     * and weekday come from the current date. metrics supplies the width used for cell height.
     */
    public MonthAdapter(Context c, int month, int year, DisplayMetrics metrics) {
        super();
        mContext = c;
        mMonth = month;
        mYear = year;
        mCalendar = new GregorianCalendar(mYear, mMonth, 1);
        this.mCalendarToday = Calendar.getInstance();
        mDisplayMetrics = metrics;

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rgp = new RadioGroup(mContext);
        mSelectedTV = new TextView(mContext);
        populateMonth();
    }

    private void populateMonth() {
        mDayItems = new ArrayList<DayModel>();
        // Sunday-first column of today, 0 to 6; this many cells go before today so that today sits
        // in its weekday column.
        int firstDay = getDay(mCalendarToday.get(Calendar.DAY_OF_WEEK));

        int today = mCalendarToday.get(Calendar.DAY_OF_MONTH);

        int currDay = 0;
        for (int i = 0; i < firstDay; i++) {
            // Example: today = 2 on a Wednesday gives firstDay = 3 and currDay = -1, 0, 1. The
            // first two fall before day 1 and shift into the previous month, so with a 31-day
            // previous month the row reads 30, 31, 1, then today, 2.
            currDay = today - firstDay + i;
            if (currDay < 1) {
                // January's previous month is December of the year before, so those cells get
                // mYear - 1; for any other month, mMonth - 1 stays in the same year.
                if (mMonth == Calendar.JANUARY) {
                    currDay += daysInMonth(Calendar.DECEMBER, mYear);
                    mDayItems.add(new DayModel(currDay, Calendar.DECEMBER, mYear - 1, mDaysShown, true));
                } else {
                    currDay += daysInMonth(mMonth - 1, mYear);
                    mDayItems.add(new DayModel(currDay, mMonth - 1, mYear, mDaysShown, true));
                }
                mDaysLastMonth++;
            } else {
                mDayItems.add(new DayModel(currDay, mMonth, mYear, mDaysShown, true));
            }
            mDaysShown++;
        }
        //当前月
        mDayItems.add(new DayModel(today, mMonth, mYear, mDaysShown, true));
        mDaysShown++;

        //本月剩余天数
        int days = daysInMonth(mMonth, mYear) - today;
        // With a 30-day month and today = 28, days = 2 and the loop adds 29 and 30, marked not
        // past.
        for (int i = 1; i <= days; i++) {
            mDayItems.add(new DayModel(today + i, mMonth, mYear, mDaysShown, false));
            mDaysShown++;
            mTotalDays++;
        }

        int addMonths = 3;
        int thisMonth, thisYear;
        for (int i = 1; i <= addMonths; i++) {
            thisMonth = mMonth + i;
            thisYear = mYear;
            // Months past DECEMBER wrap by subtracting 12 into the next year; e.g. mMonth = 10
            // with i = 2 gives 12, which becomes 0 of mYear + 1.
            if (thisMonth > Calendar.DECEMBER) {
                thisMonth = thisMonth - 11 - 1;
                thisYear = mYear + 1;
            }
            days = daysInMonth(thisMonth, thisYear);
            for (int j = 1; j <= days; j++) {
                mDayItems.add(new DayModel(j, thisMonth, thisYear, mDaysShown, false));
                mDaysShown++;
                mTotalDays++;

                // break leaves only this month's inner loop; the outer loop still moves on to the
                // next month.
                if (mTotalDays == TOTAL_DAYS) break;
            }

        }
        mTitleHeight = 60;
        // One seventh of the screen width, the width of one column when seven columns span the
        // screen; e.g. 1080 / 7 = 154 px by integer division.
        mDayHeight = (mDisplayMetrics.widthPixels) / 7;


    }

    /**
     * month must be 0 to 11, or the array lookup throws; mCalendar is used only for its leap-year
     * rule, whatever date it holds.
     */
    private int daysInMonth(int month, int year) {
        int daysInMonth = mDaysInMonth[month];
        if (month == Calendar.FEBRUARY && mCalendar.isLeapYear(year)) {
            daysInMonth++;
        }
        return daysInMonth;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (SUNDAY = 1 to SATURDAY = 7) to a Sunday-first column: SUNDAY
     * falls to the default and yields 0, MONDAY 1, up to SATURDAY 6.
     */
    private int getDay(int day) {
        switch (day) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            default:
                return 0;
        }
    }

    private boolean isToday(int day, int month, int year) {
        return mCalendarToday.get(Calendar.MONTH) == month && mCalendarToday.get(Calendar.YEAR) == year
                && mCalendarToday.get(Calendar.DAY_OF_MONTH) == day;
    }

    private DayModel getDate(int position) {
        return mDayItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final DayModel day = getDate(position);

        final Holder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_calendar, null);

            holder = new Holder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_calendar);
            // 日历日期配置 ，目前为 居中
            holder.tvDate.setGravity(Gravity.CENTER);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Each bind first resets colour, background and height, because a recycled view may still
        // show a past or selected cell.
        if (day != null) {
            holder.tvDate.setTextColor(Color.rgb(103, 137, 164));
            holder.tvDate.setBackgroundColor(Color.WHITE);
            holder.tvDate.setHeight(mDayHeight);

            holder.model = day;

            // The first of a month shows day/month with the month made one-based, in a larger
            // font; e.g. day 1 of month 4 reads "1/5".
            if (day.day == 1) {
                holder.tvDate.setText(String.valueOf(day.day) + "/" + String.valueOf(day.month + 1));
                holder.tvDate.setTextSize(18);
            } else {
                holder.tvDate.setText(String.valueOf(day.day));
                holder.tvDate.setTextSize(16);
            }

            // ispass is kept as the TextView's tag so that the click handler and the sibling
            // repaint loop can read it from any cell view; the Boolean casts rely on every bound
            // cell having this tag.
            holder.tvDate.setTag(day.ispass);
            if ((Boolean) holder.tvDate.getTag()) {
                holder.tvDate.setTextColor(Color.rgb(203, 213, 221));
                // Clearing the listener stops a recycled view that last showed a clickable day
                // from staying clickable.
                holder.tvDate.setOnClickListener(null);

            } else {
                holder.tvDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(Boolean) v.getTag()) {
                            // onDayClick runs before the selection moves, so the models still hold
                            // the earlier selection when the subclass is called.
                            onDayClick(day, position, v);
                            cleanSelect();
                            day.select = true;
                            // Only the rows attached to parent are repainted here; off-screen
                            // cells pick up the cleared flags through the select check below when
                            // getView next binds them.
                            int count = parent.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View childAt = parent.getChildAt(i);
                                TextView selectTv = (TextView) childAt.findViewById(R.id.tv_calendar);
                                if (!(Boolean) selectTv.getTag()) {
                                    selectTv.setTextColor(Color.rgb(103, 137, 164));
                                    selectTv.setBackgroundColor(Color.WHITE);
                                }
                            }
                            holder.tvDate.setTextColor(Color.WHITE);
                            holder.tvDate.setBackgroundResource(R.drawable.bg_round);
                        }
                    }
                });
            }
            // Restores the highlight when a selected cell is bound again, e.g. after it scrolls
            // back into view.
            if (day.select) {
                holder.tvDate.setTextColor(Color.WHITE);
                holder.tvDate.setBackgroundResource(R.drawable.bg_round);
            }
        }
        return convertView;
    }

    private class Holder {

        TextView tvDate;

        DayModel model;
    }

    @Override
    public int getCount() {
        return mDayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Hook that receives the clicked model, its list position and the clicked TextView; only cells
     * not marked past reach it.
     */
    protected abstract void onDayClick(DayModel day, int position, View view);

    /**
     * One grid cell: day of month, zero-based month, year, list position, whether it is today or
     * earlier (ispass), and whether it is the current selection.
     */
    public class DayModel {
        public int day;
        public int month;
        public int year;
        public int pos;
        public boolean ispass = false;
        public boolean select = false;

        public DayModel(int day, int month, int year, int pos, boolean ispass) {
            this.day = day;
            this.month = month;
            this.year = year;
            this.pos = pos;
            this.ispass = ispass;
        }
    }

    /**
     * Clears every flag, so after a click sets the new one at most one cell is selected.
     */
    private void cleanSelect() {
        for (int i = 0; i < mDayItems.size(); i++) {
            DayModel day = mDayItems.get(i);
            day.select = false;
        }
    }


}
