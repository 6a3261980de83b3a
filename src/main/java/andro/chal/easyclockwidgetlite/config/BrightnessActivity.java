/*
 * Lets the user pick a brightness percentage from 0 to 100 on a seek bar, previews each value live
 * on this activity's own window, and hands the chosen value back as an activity result. onCreate
 * reads the starting value from the launching intent. GetViews then wires the buttons and captures
 * the window, and Init prepares the seek bar. After that, slider moves flow through
 * onProgressChanged into UpdateScreenBrightness. OK returns the last value under BRIGHTNESS_VALUE,
 * while Cancel returns no value.
 */
package andro.chal.easyclockwidgetlite.config;

import andro.chal.easyclockwidgetlite.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class BrightnessActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Intent extra key for the starting percentage; when it is absent, onCreate falls back to 50.
     */
    public static String        INITIAL_BRIGHTNESS_VALUE    = "initial_brightness_value";
    /**
     * Result extra key under which the OK button returns the selected percentage.
     */
    public static String        BRIGHTNESS_VALUE            = "brightness_value";

    Button                      m_ButtonOk;
    Button                      m_ButtonCancel;

    private int                 m_iInitialProgress;
    /**
     * Tracks the seek bar's latest value and starts equal to the initial value, so pressing OK
     * without moving the slider returns the value that was passed in.
     */
    private int                 m_iCurrentProgress;

    SeekBar                     m_SeekBar;

    TextView                    m_TxtSeekBarValue;

    private Window              m_Window;
    private Context             m_Context;

    View.OnClickListener        m_ProcessCancelClicked      = new View.OnClickListener()
                                                            {
                                                                public void onClick(View view)
                                                                {
                                                                    // Cancel sets an empty result intent, so the caller
                                                                    // gets no brightness value; the preview was applied
                                                                    // only to this activity's window.
                                                                    Intent l_Intent = new Intent();
                                                                    setResult(RESULT_CANCELED, l_Intent);
                                                                    finish();
                                                                }
                                                            };

    View.OnClickListener        m_ProcessOkClicked          = new View.OnClickListener()
                                                            {
                                                                public void onClick(View view)
                                                                {
                                                                    Intent l_Intent = new Intent();
                                                                    l_Intent.putExtra(BRIGHTNESS_VALUE, m_iCurrentProgress);
                                                                    setResult(RESULT_OK, l_Intent);
                                                                    finish();
                                                                }
                                                            };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which Android requires for requesting window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Context = this;

        View view = View.inflate(m_Context, R.layout.brightness_activity, null);
        final Intent l_Intent = this.getIntent();

        // Defaults to 50 percent when the caller supplies no starting value.
        m_iInitialProgress = l_Intent.getIntExtra(INITIAL_BRIGHTNESS_VALUE, 50);
        m_iCurrentProgress = m_iInitialProgress;

        // GetViews has to run before Init, because Init uses the seek bar and text view that
        // GetViews looks up.
        GetViews(view);

        Init();

        setContentView(view);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void GetViews(View view)
    {
        m_ButtonOk = (Button)view.findViewById(R.id.Brightness_Ok_Button);
        m_ButtonOk.setOnClickListener(m_ProcessOkClicked);
        m_ButtonCancel = (Button)view.findViewById(R.id.Brightness_Cancel_Button);
        m_ButtonCancel.setOnClickListener(m_ProcessCancelClicked);
        m_SeekBar = (SeekBar)view.findViewById(R.id.Brightness_SeekBar);
        m_TxtSeekBarValue = (TextView)view.findViewById(R.id.Brightness_Value);

        // Kept for UpdateScreenBrightness, which rewrites this window's layout attributes on every
        // slider move.
        m_Window = this.getWindow();
    }

    private void Init()
    {
        m_SeekBar.setMax(100);
        // The progress is set before the listener is attached, so the initial value does not
        // trigger onProgressChanged and the window keeps its own brightness until the user moves
        // the slider.
        m_SeekBar.setProgress(m_iCurrentProgress);
        m_SeekBar.setOnSeekBarChangeListener(this);
        m_TxtSeekBarValue.setText(String.valueOf(m_iCurrentProgress) + "%");
    }

    /**
     * Runs for every progress change once the listener is attached; each call updates the stored
     * value, the percent label and the window preview.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        m_iCurrentProgress = progress;
        m_TxtSeekBarValue.setText(String.valueOf(m_iCurrentProgress) + "%");
        UpdateScreenBrightness(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * Maps a 0 to 100 percentage onto the 0.0 to 1.0 range of screenBrightness, so 75 becomes
     * 0.75, while 0 is replaced by 1/255, about 0.0039. The change affects only this activity's
     * window.
     */
    private void UpdateScreenBrightness(int _iBrightness)
    {
        float l_fBrightPercent;

        if (_iBrightness >= 1)
        {
            l_fBrightPercent = _iBrightness / 100.0f;
        }
        else
        {
            // Lowest non-zero brightness, so the screen does not turn off
            l_fBrightPercent = 1.0f / 255.0f;
        }

        // The attributes are read, modified and written back through setAttributes, because
        // changing the returned object alone does not update the window.
        WindowManager.LayoutParams lp = m_Window.getAttributes();
        lp.screenBrightness = l_fBrightPercent;
        m_Window.setAttributes(lp);
    }
}
