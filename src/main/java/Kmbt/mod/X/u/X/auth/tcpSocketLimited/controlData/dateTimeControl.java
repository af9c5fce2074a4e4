/*
 * Edits one date, time and UTC offset value and converts it to and from a seven-field
 * comma-separated string. getView inflates the layout, shows only the areas that displayType
 * selects, and stores the context. Tapping an area opens a date, time or offset dialog whose
 * confirm callback writes the fields directly and refreshes the matching text. The views and
 * context are transient, so getView must run, again after deserialization, before enableControl or
 * any picker is used.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class dateTimeControl implements IControlDetail,Serializable{
    /**
     * These codes double as positions in the sign spinner, where item 0 is "+" and item 1 is "-";
     * the confirm handler stores the spinner position straight into timeZonePN.
     */
    private static final int TIME_ZONE_PLUS = 0;
    private static final int TIME_ZONE_MINUS = 1;
    /**
     * Range of the hour and minute pickers in the offset dialog, so an offset can be chosen from
     * 0:00 to 14:59 in either direction.
     */
    private static final int HOUR_OFFSET_MIN = 0;
    private static final int HOUR_OFFSET_MAX = 14;
    private static final int MINUTE_OFFSET_MIN = 0;
    private static final int MINUTE_OFFSET_MAX = 59;
    private static final int TIMEPICKER_HOUR_MIN = 0;
    private static final int TIMEPICKER_HOUR_MAX = 24;
    private static final int TIMEPICKER_MINUTE_MIN = 0;
    private static final int TIMEPICKER_MINUTE_MAX = 60;
    /**
     * adjustDate clamps the stored year into this range, and showDatePicker sets the picker's
     * minimum and maximum dates from these values.
     */
    private static final int DATE_PICKER_YEAR_MIN = 1902;
    private static final int DATE_PICKER_YEAR_MAX = 2037;
    private static final int DATE_PICKER_MONTH_JAN = 1;
    private static final int DATE_PICKER_MONTH_DEC = 12;
    private static final int DATE_PICKER_DAY_MIN = 1;
    private static final int DATE_PICKER_DAY_31 = 31;
    /**
     * Codes checked by getView and getCLValue: 2 uses only the date, 3 only the time, 4 date, time
     * and offset; any other value shows date and time without the offset.
     */
    private static final int DISPLAY_TYPE_DATE = 2;
    private static final int DISPLAY_TYPE_TIME = 3;
    private static final int DISPLAY_TYPE_ALL = 4;
    /**
     * Checked by the area click listeners so taps are ignored while disabled; enableControl sets
     * it.
     */
    boolean mControlEnable = true;
    private static final long serialVersionUID = 187265498714L;
    /**
     * Month is 1-based here and is converted to the 0-based month of Calendar and DatePicker at
     * each boundary.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    /**
     * Offset sign as TIME_ZONE_PLUS or TIME_ZONE_MINUS, with tzHour and tzMinute holding the
     * magnitude, so -5:30 is kept as 1, 5, 30.
     */
    int timeZonePN;
    int tzHour;
    int tzMinute;
    int displayType;
    int defaultDisplay;
    private transient TextView mTvt;
    private transient TextView mTvm;

    /**
     * タイムゾーンのTextView
     */
    transient TextView mTimeZone;

    /**
     * 日付のTextView
     */
    transient TextView mDate;

    /**
     * 時刻のTextView
     */
    transient TextView mTime;

    /**
     * タイムゾーン選択ダイアログのTimeZoneのSpinner
     */
    private transient Spinner mLocaleSpin;

    /**
     * タイムゾーン選択ダイアログの +or- のSpinner
     */
    transient Spinner mSignSpin;

    /**
     * タイムゾーン選択ダイアログの時を選択するNumberPicker
     */
    transient NumberPicker mHourPick;

    /**
     * タイムゾーン選択ダイアログの分を選択するNumberPicker
     */
    transient NumberPicker mMinutePick;

    /**
     * デフォルトのタイムゾーン(NULLの場合有り)
     */
    String mDefTimeZone;

    /**
     * タイムゾーン選択ダイアログで選択時にユーザ操作用
     */
    String mTmpTimeZone;

    /**
     * 日付・時刻表示用TextViewのコンテキスト
     */
    private transient Context mContext;

    public void setDefTimeZone( final String str){
        mDefTimeZone = str;
    }
    public String getDefTimeZone(){
        return mDefTimeZone;
    }

    public int getYear(){
        return year;
    }
    public int getMonth(){
        return month;
    }
    public int getDay(){
        return day;
    }
    public int getHour(){
        return hour;
    }
    public int getMinute(){
        return minute;
    }
    public int getTimeZonePN (){
        return timeZonePN ;
    }
    public int getTzHour(){
        return tzHour;
    }
    public int getTzMinute(){
        return tzMinute;
    }


    /**
     * Sets every value field without range checks; out-of-range date or time values are corrected
     * only when a picker opens.
     */
    public void setData( int  year,
            int month,
            int day,
            int hour,
            int minute,
            int timezonePN,
            int tzHour,
            int tzMinute,
            int displayType,
            int defaultDisplay){
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.timeZonePN = timezonePN;
        this.tzHour = tzHour;
        this.tzMinute = tzMinute;
        this.displayType = displayType;
        this.defaultDisplay = defaultDisplay;

    }
    /**
     * Reads the seven fields getCLValue writes: year, month, day, hour, minute, signed tz hour,
     * signed tz minute. With limit -1, trailing empty fields stay in the array. An empty field
     * keeps its old value. A bad field stops parsing: fields before it keep their new values, the
     * rest keep their old ones, and the exception is only printed.
     */
    public void setValue( String val){

        // The split runs outside the try, so a null val throws to the caller. A string with fewer
        // than seven fields fails on the missing index, and the catch below absorbs that.
        String[] values = val.split(",", -1);

        try {
            this.year = parseField(values[0], this.year);
            this.month = parseField(values[1], this.month);
            this.day = parseField(values[2], this.day);
            this.hour = parseField(values[3], this.hour);
            this.minute = parseField(values[4], this.minute);

            this.tzHour = parseField(values[5], this.tzHour);
            this.tzMinute = parseField(values[6], this.tzMinute);

            // The sign is rebuilt from the parsed numbers on every call: "-05,30" and "00,-30"
            // both give minus with magnitudes 5,30 and 0,30, while "05,30" resets it to plus. With
            // both offset fields empty, the old magnitudes are kept and the sign becomes plus
            // unless one of them was negative.
            this.timeZonePN = TIME_ZONE_PLUS;
            if(this.tzHour < 0){
                this.tzHour = this.tzHour * -1;
                this.timeZonePN = TIME_ZONE_MINUS;
            }
            if(this.tzMinute < 0){
                this.tzMinute = this.tzMinute * -1;
                this.timeZonePN = TIME_ZONE_MINUS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Integer.parseInt accepts a leading sign and zero padding, so "-09" yields -9 and "09" yields
     * 9; other non-numeric text throws NumberFormatException.
     */
    private static int parseField(String s, int old) {
        return s.isEmpty() ? old : Integer.parseInt(s);
    }

    @Override
    public View getView(Context conext, String title, String message){

        // Kept for the picker dialogs, which are built later from click listeners and need a
        // context for inflation and strings.
        mContext = conext;
        LayoutInflater vi =
                (LayoutInflater)conext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        LinearLayout vParentLayout = (LinearLayout)vi.inflate(R.layout.select_mfp_custom_datetime, null);
        mTvt = (TextView)vParentLayout.findViewById(R.id.title);
        mTvt.setText(title);
        mTvm = (TextView)vParentLayout.findViewById(R.id.message);
        mTvm.setText(message);

        //タイムゾーン
        mTimeZone = (TextView)vParentLayout.findViewById(R.id.timezone);
        // Only type 4 shows the offset area and attaches its dialog.
        if(displayType == DISPLAY_TYPE_ALL){
            mTimeZone.setText(createTimeZoneStr());
            final LinearLayout tzArea = (LinearLayout)vParentLayout.findViewById(R.id.timezone_area);
            tzArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //ダイアログを表示
                    if (!mControlEnable) {
                        return;
                    }
                    showTimeZonePicker();
                }
            });
        }
        else{
            LinearLayout tzArea = (LinearLayout)vParentLayout.findViewById(R.id.timezone_area);
            tzArea.setVisibility(View.GONE);
        }

        //日付
        mDate = (TextView)vParentLayout.findViewById(R.id.date);
        // The date area is shown for every type except 3.
        if(displayType != DISPLAY_TYPE_TIME){
            mDate.setText(createDateStr());
            final LinearLayout dtArea = (LinearLayout)vParentLayout.findViewById(R.id.date_area);
            dtArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //ダイアログを表示
                    if (!mControlEnable) {
                        return;
                    }
                    showDatePicker();
                }
            });
        }
        else{
            LinearLayout dtArea = (LinearLayout)vParentLayout.findViewById(R.id.date_area);
            dtArea.setVisibility(View.GONE);
        }

        //時刻
        mTime = (TextView)vParentLayout.findViewById(R.id.time);
        // The time area is shown for every type except 2.
        if(displayType != DISPLAY_TYPE_DATE){
            mTime.setText(createTimeStr());
            final LinearLayout tmArea = (LinearLayout)vParentLayout.findViewById(R.id.time_area);
            tmArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //ダイアログを表示
                    if (!mControlEnable) {
                        return;
                    }
                    showTimePicker();
                }
            });
        }
        else{
            LinearLayout tmArea = (LinearLayout)vParentLayout.findViewById(R.id.time_area);
            tmArea.setVisibility(View.GONE);
        }

        return vParentLayout;
    }

    /**
     * TimeZone文字列を作成する
     * @return タイムゾーン文字列
     */
    public String createTimeZoneStr() {

        // No padding is applied, so plus with tzHour 5 and tzMinute 0 gives "+5:0"; any timeZonePN
        // other than 0 prints "-".
        int pn = timeZonePN;
        String stPN = "+";
        if (pn != TIME_ZONE_PLUS) {
            stPN = "-";
        }
        int hour = tzHour;
        int minute = tzMinute;

        return String.format("%s%d:%d", stPN, hour, minute);

    }

    /**
     * 日付文字列を作成する
     */
    public String createDateStr() {

        int year = 0;
        year = this.year;
        int month = 0;
        month = this.month;
        int day = 0;
        day = this.day;

        // The year is not padded, while month and day get two digits, so month 3 prints as 03.
        return String.format("%d/%02d/%02d", year, month, day);

    }

    /**
     * 時刻文字列を作成する
     */
    public String createTimeStr() {

        int hour = 0;
        hour = this.hour;
        int minute = 0;
        minute = this.minute;

        // Both parts are padded to two digits, so hour 9 and minute 5 give "09:05".
        return String.format("%02d:%02d", hour, minute);

    }
    public void showTimeZonePicker(){

        LayoutInflater factory = LayoutInflater.from(mContext);
        View spinnerView = factory.inflate(R.layout.select_mfp_time_zone_dialog, null);

        // The working ID restarts from the default each time the dialog opens; the device-zone
        // fallback below only chooses the spinner's first selection.
        mTmpTimeZone = mDefTimeZone;

        String timeZone = mDefTimeZone;
        if (timeZone == null) {

            timeZone = TimeZone.getDefault().getID();
        }

        mLocaleSpin = (Spinner)spinnerView.findViewById(R.id.locale_spinner);
        createLocaleSpinner(timeZone);
        mLocaleSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                ArrayAdapter<?> localeAdapter = (ArrayAdapter<?>)mLocaleSpin.getAdapter();

                String tzStr = String.valueOf(localeAdapter.getItem(position));
                int idx = tzStr.indexOf(':');
                // Items read "ID : display name", so this cuts one character before the colon: for
                // an item "UTC : ...", idx is 4 and the result is "UTC".
                mTmpTimeZone = tzStr.substring(0, idx - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 処理なし
            }

        });

        mSignSpin = (Spinner)spinnerView.findViewById(R.id.sign_spinner);
        // The current sign, hour and minute preselect the dialog controls; nothing is saved until
        // the positive button is pressed.
        createSignSpinner(timeZonePN);

        mHourPick = (NumberPicker)spinnerView.findViewById(R.id.hour_picker);
        mHourPick.setMinValue(HOUR_OFFSET_MIN);
        mHourPick.setMaxValue(HOUR_OFFSET_MAX);
        mHourPick.setValue(tzHour);

        mMinutePick = (NumberPicker)spinnerView.findViewById(R.id.minute_picker);
        mMinutePick.setMinValue(MINUTE_OFFSET_MIN);
        mMinutePick.setMaxValue(MINUTE_OFFSET_MAX);
        mMinutePick.setValue(tzMinute);

        AlertDialog.Builder aDlg = new AlertDialog.Builder(mContext);

        aDlg.setTitle(R.string.time_zone_dlg_title);
        aDlg.setPositiveButton(mContext.getString(R.string.confirm_dlg_positive_btn),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the sign and offset numbers are saved here; the zone picked in the
                        // locale spinner stays in mTmpTimeZone.
                        timeZonePN = mSignSpin.getSelectedItemPosition();
                        tzHour = mHourPick.getValue();
                        tzMinute = mMinutePick.getValue();
                        mTimeZone.setText(createTimeZoneStr());
                    }
                });
        // Cancel and back leave every field unchanged.
        aDlg.setNegativeButton(mContext.getString(R.string.confirm_dlg_negative_btn),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // なにもしない
                    }
                });
        aDlg.setCancelable(true);
        aDlg.setView(spinnerView);
        aDlg.create().show();
    }
    /**
     * TimeZoneのSpinnerを作成する
     * @param timeZone  選択状態にするTimeZone ID
     */
    @SuppressWarnings("unchecked")
    private void createLocaleSpinner(String timeZone) {

        @SuppressWarnings("rawtypes")
        ArrayAdapter localeSpinAdapter = new ArrayAdapter(mContext, R.layout.simple_spinner_item);
        localeSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Items are added in the same order as ids, so index i in the array is spinner position i;
        // if no ID equals timeZone, spinnerID stays 0 and the first item is selected.
        String[] ids = TimeZone.getAvailableIDs();
        int spinnerID = 0;
        for(int i=0;i<ids.length;i++){
            String tempTimeZone = ids[i];
            TimeZone tz = TimeZone.getTimeZone(tempTimeZone);
            String info = tz.getDisplayName(false, TimeZone.LONG);
            localeSpinAdapter.add(tempTimeZone + " : " + info);
            // timeZone must be non-null here; showTimeZonePicker substitutes the device zone when
            // the default is null.
            if (timeZone.equals(tempTimeZone)){

                spinnerID = i;

            }
        }

        mLocaleSpin.setAdapter(localeSpinAdapter);
        mLocaleSpin.setSelection(spinnerID);
    }
    /**
     * タイムゾーンの符号のSpinner(＋or−)を作成する
     */
    @SuppressWarnings("unchecked")
    private void createSignSpinner(int defSelect) {
        @SuppressWarnings("rawtypes")
        ArrayAdapter signSpinAdapter = new ArrayAdapter(mContext, R.layout.simple_spinner_item);
        signSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order must stay "+" then "-" to match TIME_ZONE_PLUS 0 and TIME_ZONE_MINUS 1.
        signSpinAdapter.add("+");
        signSpinAdapter.add("-");

        mSignSpin.setAdapter(signSpinAdapter);

        mSignSpin.setSelection(defSelect);
    }
    public void showDatePicker() {


        // The stored date is normalized first so it fits the picker's range before init below.
        adjustDate();

        // 年月日の初期値をセットして、DatePickerDialogのインスタンスを生成
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            /**
             * DatePickerDialogで選択された日付を変数にセットする。
             */
            @Override
            public void onDateSet(DatePicker view, int tyear,
                                  int tmonth, int tday) {
                year = tyear;
                // The picker reports a 0-based month, so 0 is stored as 1 for January.
                month = tmonth + 1;
                day = tday;
                mDate.setText(createDateStr());
            }
        }, DATE_PICKER_YEAR_MIN, 0, 0);
        // The constructor's start date is replaced by dp.init below; if getDatePicker returns
        // null, the dialog opens on that constructor date.
        DatePicker dp = dialog.getDatePicker();

        if (dp != null) {
            dp.setCalendarViewShown(false);

            // Calendar.getInstance starts at the current moment and set changes only year, month
            // and day, so both limits keep the current time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(DATE_PICKER_YEAR_MAX, DATE_PICKER_MONTH_DEC - 1, DATE_PICKER_DAY_31);
            dp.setMaxDate(calendar.getTimeInMillis());

            calendar.set(DATE_PICKER_YEAR_MIN, DATE_PICKER_MONTH_JAN - 1, DATE_PICKER_DAY_MIN);
            dp.setMinDate(calendar.getTimeInMillis());

            // DatePickerDialogの値に現在の年月日が選択されるようにセット
            dp.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                }
            });
        }
        dialog.show();
    }
    /**
     * 日付に不正な値が入っている場合は補正する
     * 以下のいずれかの場合に補正
     * ・年が最小値を下回っている場合
     * ・年が最大値を上回っている場合
     */
    private void adjustDate () {

        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so an impossible date rolls over before the year check:
        // month 13 becomes January of the next year, and day 0 becomes the last day of the
        // previous month.
        calendar.set(year, month - 1, day);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        // Clamping also replaces month and day, so any date before the range becomes its first day
        // and any date after it becomes its last.
        if (year < DATE_PICKER_YEAR_MIN) {
            year = DATE_PICKER_YEAR_MIN;
            month = DATE_PICKER_MONTH_JAN;
            day = DATE_PICKER_DAY_MIN;
        } else if (year > DATE_PICKER_YEAR_MAX) {
            year = DATE_PICKER_YEAR_MAX;
            month = DATE_PICKER_MONTH_DEC;
            day = DATE_PICKER_DAY_31;
        }

    }
    /**
     * TimePickerDialogを表示する
     */
    public void showTimePicker() {

        // Hours and minutes are reset before they seed the dialog, which runs in 24-hour mode.
        adjustTime();
        // TimePickerDialogのインスタンスを生成

        TimePickerDialog dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            /**
             * TimePickerDialogで選択された時刻を変数にセットする。
             */
            @Override
            public void onTimeSet(TimePicker view, int thour, int tminute) {
                hour = thour;
                minute = tminute;
                mTime.setText(createTimeStr());
            }
        }, hour, minute, true);

        // timePickerDialogを表示
        dialog.show();
    }
    /**
     * 時刻に不正な値が入っている場合は補正する
     * 以下のいずれかの場合に補正
     * ・時刻が0未満の場合
     * ・時刻が24を超える場合
     * ・分が0未満の場合
     * ・分が60を超える場合
     */
    private void adjustTime() {

        // 時刻が 0未満 または 24を超える 場合は補正
        if (hour < TIMEPICKER_HOUR_MIN || hour > TIMEPICKER_HOUR_MAX) {
            hour = 0;
        }

        // 分が 0未満 または 60を超える 場合は補正
        if (minute < TIMEPICKER_MINUTE_MIN || minute > TIMEPICKER_MINUTE_MAX) {
            minute = 0;
        }

    }
    /**
     * This control has no range text, so an empty string is returned.
     */
    @Override
    public String getMM(){
        return "";
    }

    /**
     * Empty because the dialog callbacks already write each confirmed value into the fields.
     */
    @Override
    public void view2Value() {
    }
    @Override
    public boolean setCopyValue(IControlDetail copy) {
        // copy must be a dateTimeControl or the cast throws ClassCastException; only the eight
        // value fields are copied, while displayType, defaultDisplay and the default zone stay as
        // they are.
        dateTimeControl org = (dateTimeControl)copy;
        this.year = org.getYear();
        this.month= org.getMonth();
        this.day= org.getDay();
        this.hour= org.getHour();
        this.minute= org.getMinute();
        this.timeZonePN = org.getTimeZonePN();
        this.tzHour= org.getTzHour();
        this.tzMinute= org.getTzMinute();

        return true;
    }
    @Override
    public String getCLValue() {
        // Produces the seven fields setValue reads. Fields hidden by displayType stay empty but
        // keep their commas, so time-only type 3 with 9:05 gives ",,,09,05,,". Grouping is off so
        // the year gets no separator; the year is padded to four digits and each later field to
        // two.
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setGroupingUsed( false );

        StringBuilder sb = new StringBuilder();
        if(displayType != DISPLAY_TYPE_TIME){
            fmt.setMinimumIntegerDigits(4);
            sb.append( fmt.format( year ));
        }
        sb.append( "," );
        fmt.setMinimumIntegerDigits(2);
        if(displayType != DISPLAY_TYPE_TIME){
            sb.append( fmt.format( month ));
        }
        sb.append( "," );
        if(displayType != DISPLAY_TYPE_TIME){
            sb.append( fmt.format( day ));
        }
        sb.append( "," );
        if(displayType != DISPLAY_TYPE_DATE){
            sb.append( fmt.format( hour ));
        }
        sb.append( "," );
        if(displayType != DISPLAY_TYPE_DATE){
            sb.append( fmt.format( minute ));
        }
        sb.append( "," );
        if(displayType == DISPLAY_TYPE_ALL){
            // The minus is written only on a nonzero part, so offset -0:30 becomes "00,-30", which
            // setValue reads back as minus; an offset of exactly zero comes back as plus.
            if(timeZonePN == 1 && tzHour != 0){
                sb.append("-");
            }
            sb.append( fmt.format( tzHour ));
        }
        sb.append( "," );
        if(displayType == DISPLAY_TYPE_ALL){
            if(timeZonePN == 1 && tzMinute != 0){
                sb.append("-");
            }
            sb.append( fmt.format( tzMinute ));
        }
        return sb.toString();
    }

    @Override
    public String debOut() {
        // Lists every value field after a leading newline; views and zone strings are left out.
        String retval = "\ndateTimeControl";
        retval =retval + " year: " + year + " month: " + month + " day: " + day + " hour: " + hour + " minute: "
                + minute + " timeZonePN: " + timeZonePN + " tzHour: " + tzHour + " tzMinute: " + tzMinute
                + " displayType: " + displayType + " defaultDisplay: " + defaultDisplay;

        return retval;
    }

    @Override
    public void enableControl(Context mContext, boolean mControlEnable) {
        // The views are dereferenced, so getView must have run first; the flag also blocks the
        // area taps, since the areas themselves are not disabled.
        this.mControlEnable = mControlEnable;
        mTvt.setEnabled(mControlEnable);
        mTvm.setEnabled(mControlEnable);
        mTimeZone.setEnabled(mControlEnable);
        mDate.setEnabled(mControlEnable);
        mTime.setEnabled(mControlEnable);
    }

    @Override
    public boolean checkInputValue() {
        return true;
    }
}
