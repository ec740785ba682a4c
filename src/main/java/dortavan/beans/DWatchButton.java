package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.NumberDigitizer;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A string button that shows a time value, formatted by its own format.
 */
public class DWatchButton extends DStringButton {

    private long timeValue;

    // a time format pattern in the style of SimpleDateFormat.
    private String format;

     // ZERO_PADDING: adding zero on the left side AS preceding zero
     // SPACE_PADDING: adding space on the left side AS  preceding space
     // default is a ZERO_PADDING
    private int paddingType;

    private MyDateFormat formatter;

    /**
     * default constructor
     */
    public DWatchButton() {
        super();
        format = new String("yyyy/MM/dd HH:mm");
        paddingType = 0;
        // The formatter starts with its own default pattern, not the one above, until setFormat is
        // called.
        formatter = new MyDateFormat();
        formatter.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Set the format used to create the label.
     * @param nowFormat nowFormat
     */
    public void setFormat(String nowFormat) {
        format = new String(nowFormat);
        formatter.applyPattern(format);
    }

    /**
     * return nowFormat
     * @return nowFormat
     */
    public String getFormat() {
        return format;
    }

    /**
     * Create a label for displaying on the watch, determined by timeValue and the format.
     * If the format is null or empty, the label is an empty string.
     * @return label for displaying.
     */
    protected String makeLabel() {
        String buf;

        // Checks the button's own pattern; the formatter keeps a separate copy, set through
        // setFormat.
        if ((format == null) || (format.length() == 0)) {
            buf = "";
        } else {
            Date timeValue  = new Date(this.timeValue);
	    buf = formatter.format(timeValue);
        }
        return buf;
    }

    /**
     * Set the time value in seconds and update the label.
     * @param time time value in seconds
     */
    public void setTimeValue(long time) {
        // Seconds are scaled to milliseconds, e.g. 90 becomes 90000.
        setTimeInMillis(time*1000L);
    }

    /**
     * set a time value and the label will be shown by the format of nowFormat.
     *
     * @param time set a time value.
     */
    public void setTimeInMillis(long time) {
        timeValue = time;
        setLabel(makeLabel());
    }

    public void setValue(Object obj) {
	try {
	    if (obj instanceof Long) {	setTimeValue(((Long)obj).longValue()); }
	    // A string must hold a whole number of seconds; a bad string leaves the old value and only
	    // warns when debugging is on.
	    if (obj instanceof String) { setTimeValue(Long.valueOf((String)obj).longValue()); }
	} catch (NumberFormatException e) {
	    if (Debug.reflect) {
		DMsg.warn(true, e +"at DTimeButton.setValue");
	    }
	}
    }


    /**
     * Format date uses its format and symbols of locale.
     * to use y/M/k/S/E/a/h/d/H/m/s/D/w/W; '!' selects space padding for the next field.
     */
    class MyDateFormat extends SimpleDateFormat {
	final private int ZERO_PADDING = 0;
	final private int SPACE_PADDING = 1;
	String format;
	DateFormatSymbols myFormatData;
	int paddingType = ZERO_PADDING;

	public MyDateFormat() {
	    this("yyyy/M/d H:mm:ss");
	}

	public MyDateFormat(String format) {
	    this(format, Locale.getDefault());
	}

	public MyDateFormat(String format, Locale loc) {
	    this.format = format;
	    myFormatData = new DateFormatSymbols(loc);
	}

	public void applyPattern(String format) {
	    this.format = format;
	}

	/**
	 * Walks the pattern, gathering runs of one letter and formatting each run once it ends. Quoted
	 * text is copied as is, "''" gives one quote, and "!" makes the next field pad with spaces.
	 */
	public StringBuffer format(Date date,
			 StringBuffer toAppendTo,
			 FieldPosition pos)
	{
	    calendar.setTime(date);

	    int padType = ZERO_PADDING;
	    boolean inQuote = false;
	    char prevCh = 0;
	    int count = 0;
	    // Counts characters since the last closing quote; zero means a quote came right after
	    // another quote.
	    int interQuoteCount = 1; /* " '' " as one token */

	    for (int i = 0; i < format.length(); i++) {
		char ch = format.charAt(i);

		if (inQuote) {
		    if (ch == '\'') {
			inQuote = false;
			// A closing quote with nothing quoted is the second half of "''", so one quote is
			// emitted.
			if (count == 0) {
			    toAppendTo.append(ch);
			} else {
			    count = 0;
			}
			interQuoteCount = 0;
		    }else { // ignore chars in quotes except for '\'
			toAppendTo.append(ch);
			count++;
		    }
		} else {
		    if (ch == '\'') {
			inQuote = true;
			if (count > 0) { // format accumulated chars
			    toAppendTo.append(mySubFormat(prevCh, count, toAppendTo.length(), padType));
			    count = 0;
			    prevCh = 0;
			    padType = ZERO_PADDING;
			}
			if (interQuoteCount == 0) {
			    toAppendTo.append(ch);
			    count = 1;
			}
		    } else if (ch == '!') {
			if (count > 0) { // format accumulated chars
			    toAppendTo.append(mySubFormat(prevCh, count, toAppendTo.length(), padType));
			    count = 0;
			    prevCh = 0;
			}
			// Space padding applies only to the next field; formatting that field resets it to
			// zero padding.
			padType = SPACE_PADDING;
		    } else {
			if (((ch >= 'a') && (ch <= 'z')) ||
			    ((ch >= 'A') && (ch <= 'Z'))) {
			    // A new letter ends the current run, e.g. "yyMM" gives one "yy" run, then one "MM"
			    // run.
			    if ((ch != prevCh) && (count > 0)) {
				toAppendTo.append(mySubFormat(prevCh, count,
							      toAppendTo.length(),
							      padType));
				prevCh = ch;
				count = 1;
				padType = ZERO_PADDING;
			    } else {
				if (ch != prevCh) {
				    prevCh = ch;
				}
				count++;
			    }
			} else {
			    if (count > 0) { // format accumulated chars
				toAppendTo.append(mySubFormat(prevCh, count, toAppendTo.length(), padType));
				toAppendTo.append(ch);
				prevCh = 0;
				count = 0;
				padType = ZERO_PADDING;
			    } else {
				toAppendTo.append(ch);
			    }
			}
		    }
		    interQuoteCount++;
		}
	    }

	    // A run still open at the end of the pattern has to be flushed here.
	    if (count > 0) { // format accumulated chars
		toAppendTo.append(mySubFormat(prevCh, count, toAppendTo.length(), padType));
	    }

	    return toAppendTo;
	}

	// Returns an empty string for unsupported pattern characters.
	private String mySubFormat(char ch, int count, int beginOffset, int padType)
	    throws IllegalArgumentException {
	    int patternCharIndex = -1;

	    // maxIntCount is greater than Integer.toString(Integer.MAX_VALUE).length()
	    int maxIntCount = 10;
	    String current = "";
	    // Letters outside the list below get an empty string, so unknown letters drop out of the
	    // output.
	    int value = this.calendar.get(Calendar.YEAR);

	    if (ch == 'y') { /* year */
		value = this.calendar.get(Calendar.YEAR);
		// Four or more y's print four digits; fewer print a two-digit field.
		if (count >= 4) {
		    current = myPaddingNumber(value, 4, 4, padType);
		} else {
		    current = myPaddingNumber(value % 100, 2, 2, padType);
		}
	    } else if ((ch == 'M')) { /* month in year */
		value = this.calendar.get(Calendar.MONTH);
		if (count >= 4) {
		    String[] name = myFormatData.getMonths();
		    current = name[value];
		} else if (count == 3) {
		    String[] name = myFormatData.getShortMonths();
		    current = name[value];
		} else {
		    // count = 1 or count= 2
		    current = myPaddingNumber(value + 1, count, 2, padType);
		}
	    } else if (ch == 'k') {		// hour in day (1-24)
		value = this.calendar.get(Calendar.HOUR_OF_DAY);
		// Midnight is shown as the maximum hour plus one, i.e. 24 on a Gregorian calendar.
		if (value == 0)
		    current = myPaddingNumber(this.calendar.getMaximum(Calendar.HOUR_OF_DAY) + 1, count, 2, padType);
		else
		    current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 'S') {		// millisecond
		value = this.calendar.get(Calendar.MILLISECOND);
		if (count > 3) {
		    // at most three digits of milliseconds are shown
		    count = 3;
		}
		else if (count == 2) {
		    // Fewer S's keep the leading digits, e.g. 987 ms shows as 98 for "SS" and 9 for "S".
		    value /= 10;
		}
		else if (count == 1) {
		    value /= 100;
		}
		current = myPaddingNumber(value, count, count, padType);
	    } else if (ch == 'E') {		// day in week
		value = this.calendar.get(Calendar.DAY_OF_WEEK);
		if (count >= 4) {
		    String[] name = myFormatData.getWeekdays();
		    current = name[value];
		} else {
		    String[] name = myFormatData.getShortWeekdays();
		    current = name[value];
		}
	    } else if (ch == 'a') {		// am/pm marker
		value = this.calendar.get(Calendar.AM_PM);
		String[] name = myFormatData.getAmPmStrings();
		current = name[value];
	    } else if (ch == 'h') {		// hour in am/pm (1-12)
		value = this.calendar.get(Calendar.HOUR);
		// Hour 0 is shown as the least maximum plus one, i.e. 12.
		if (value == 0)
		    current = myPaddingNumber(this.calendar.getLeastMaximum(Calendar.HOUR) + 1, count, 2, padType);
		else
		    current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 'd') {		// day in month
		value = this.calendar.get(Calendar.DATE);
		current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 'H') {		// hour in day (0-23)
		value = this.calendar.get(Calendar.HOUR_OF_DAY);
		current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 'm') {		// minute in hour
		value = this.calendar.get(Calendar.MINUTE);
		current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 's') {		// second in minute
		value = this.calendar.get(Calendar.SECOND);
		current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 'D') {		// day in year
		value = this.calendar.get(Calendar.DAY_OF_YEAR);
		current = myPaddingNumber(value, count, 3, padType);
	    } else if (ch == 'w') {		// week in year
		value = this.calendar.get(Calendar.WEEK_OF_YEAR);
		current = myPaddingNumber(value, count, 2, padType);
	    } else if (ch == 'W') {		// week in month
		value = this.calendar.get(Calendar.WEEK_OF_MONTH);
		current = myPaddingNumber(value, count, 1, padType);
	    }
	    return current;
	}

	private String myPaddingNumber(int value, int minDigits, int maxDigits, int padType) {
	    // A one-letter field prints the plain number with no padding.
	    if (minDigits == 1) {
		return Integer.toString(value);
	    }
	    char lpad = (padType == ZERO_PADDING ? '0' : ' ');

	    int len;
	    if (value < 0) {
		len = NumberDigitizer.decimalwidth(-value);
		len++; // for sign
	    } else {
		len = NumberDigitizer.decimalwidth(value);
	    }
	    // The buffer fits the whole number, sign included, even when it has more digits than
	    // maxDigits.
	    char[] cs = new char[Math.max(len,maxDigits)];
	    NumberDigitizer.getIntChars(maxDigits,'-','.',lpad,value,cs,0);
	    String ret_string = new String(cs);
	    return ret_string;

	}
    }

    public void setTimeZone(TimeZone timeZone) {
	formatter.setTimeZone(timeZone);
    }
}
