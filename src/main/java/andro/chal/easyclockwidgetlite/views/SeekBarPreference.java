/*
 * Implements a dialog preference that edits an integer with a seek bar ranging from a minimum to a
 * maximum and stores the result as an int. The constructor reads the default from
 * android:defaultValue and the range from the SeekBarPreference styleable. Each time the dialog
 * opens, its view is rebuilt from the stored value and the bar is shifted so that progress 0 means
 * the minimum. Moving the bar updates mCurrentValue and the label. The value is persisted only
 * when the dialog closes with a positive result.
 */
package andro.chal.easyclockwidgetlite.views;

import andro.chal.easyclockwidgetlite.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarPreference extends DialogPreference implements
        SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/andro.chal.easyclockwidgetlite";
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    private static final String ATTR_MIN_VALUE = "minValue";
    private static final String ATTR_MAX_VALUE = "maxValue";

    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_CURRENT_VALUE = 50;

    private Context context;
    
    private final int mDefaultValue;
    private int mMaxValue;
    private int mMinValue;
    private int mCurrentValue;
    /**
     * Appended after every number shown, both on the min/max labels and on the current value. Set
     * it before the dialog opens, because it is read only while the view is built and while the
     * bar moves.
     */
    public String mValueUnit = ""; //  "s." , "%", "km/h", "mph", ...

    private TextView mValueText;
    private SeekBar mSeekBar;
    /**
     * Defaults to false, so the min and max labels are hidden unless a caller sets this before the
     * dialog opens.
     */
    public boolean mbShowMinMaxValue;
    private TextView mMinValueText;
    private TextView mMaxValueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Falls back to 50 when the layout XML has no android:defaultValue.
        mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        // Indices 0 and 1 follow the order of the attributes in R.styleable.SeekBarPreference; if
        // the attributes are absent, the range is 0 to 100.
        mMinValue = styledAttrs.getInteger(0, DEFAULT_MIN_VALUE);
        mMaxValue = styledAttrs.getInteger(1, DEFAULT_MAX_VALUE);
        styledAttrs.recycle();
    }

    @Override
    protected View onCreateDialogView() {
        // Reloaded on every opening, so a value that was moved but cancelled last time does not
        // carry over.
        mCurrentValue = getPersistedInt(mDefaultValue);

        // The hosting context must be a PreferenceActivity, or this cast throws
        // ClassCastException.
        LayoutInflater inflater = ((PreferenceActivity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.seekbar_preference, null);

        mMinValueText = (TextView) view.findViewById(R.id.min_value);
        mMinValueText.setText(Integer.toString(mMinValue) + mValueUnit);

        mMaxValueText = (TextView) view.findViewById(R.id.max_value);
        mMaxValueText.setText(Integer.toString(mMaxValue) +  mValueUnit);

        if (mbShowMinMaxValue) {
            mMinValueText.setVisibility(View.VISIBLE);
            mMaxValueText.setVisibility(View.VISIBLE);
        }
        else {
            mMinValueText.setVisibility(View.INVISIBLE);
            mMaxValueText.setVisibility(View.INVISIBLE);
        }

        
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // The seek bar works on an offset range starting at zero
        mSeekBar.setMax(mMaxValue - mMinValue);
        // Example: with min 10, max 60 and a stored value of 25, the bar gets max 50 and progress
        // 15.
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        // The listener is attached after setProgress, so setting the starting position does not
        // trigger onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(this);
        
        mValueText = (TextView) view.findViewById(R.id.current_value);
        mValueText.setText(Integer.toString(mCurrentValue) +  mValueUnit);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // On cancel, mCurrentValue is simply dropped. When shouldPersist is false, nothing is
        // stored, but listeners are still notified.
        if (positiveResult) {
        	if (shouldPersist()) {
            	persistInt(mCurrentValue);
        	}        	
        	notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        // The base summary must be set and is used as a format string. For example, "%d%%" with a
        // stored 30 gives "30%".
        String summary = super.getSummary().toString();
        int value = getPersistedInt(mDefaultValue);
        return String.format(summary, value);
    }

    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Turns the offset progress back into a real value: with min 10, progress 15 gives 25.
        mCurrentValue = mMinValue + value;
        mValueText.setText(Integer.toString(mCurrentValue) + mValueUnit);
    }

    public void onStartTrackingTouch(SeekBar seek) {
    }

    public void onStopTrackingTouch(SeekBar seek) {
    }

    /**
     * Takes effect only the next time the dialog view is built, because the bar's range is set in
     * onCreateDialogView.
     */
    public void setMax(int Max) {
        mMaxValue = Max;
    }

    public int getValue() {
        return getPersistedInt(mDefaultValue);
    }

    /**
     * Stores the value right away, as given, without clamping it to the min and max range.
     */
    public void setValue(int value) {
        mCurrentValue = value;
        persistInt(value);
    }

    /**
     * Like setMax, this is applied only when the dialog view is next created.
     */
    public void setMin(int Min) {
        mMinValue = Min;
    }

}
