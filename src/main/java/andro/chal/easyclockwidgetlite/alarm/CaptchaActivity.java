/*
 * Shows a randomly generated code in a full-screen activity and returns to the caller only when
 * the user types it exactly or cancels. onCreate inflates the layout, binds the views and button
 * listeners, fixes the code length, then generates and displays the code. The submit listener
 * compares the typed text with the stored code. On a match it finishes with RESULT_OK and a true
 * "result" extra; cancel finishes with RESULT_CANCELED and no extras.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class CaptchaActivity extends Activity
{
	private Context m_Context;
	public int m_iCaptchaCodeLength;
	private final String VALID_CHARACTERS = "01ABCvwDEijF8GJ2KL7MNOnPQRSTxyUV6W3XqrYZabcdefg4hklm5oHIps9tuz";
	Button m_ButtonSubmit;
	Button m_ButtonCancel;
	
	private TextView m_TxtCaptchaCode;
	EditText m_EditCaptchaInput;
	public String m_strCaptchaCode;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // The title feature has to be requested before setContentView, which is why this comes
	    // ahead of attaching the layout.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		m_Context = this;
		View l_view = View.inflate(m_Context, R.layout.captcha_activity, null);
		// Views have to be bound before Init runs, because Init writes the generated code into
		// m_TxtCaptchaCode.
		GetViews(l_view);
		
		// This is set before Init because GetRandomString reads it. If it were set afterwards, the
		// code would be built with length 0 and be empty, and empty input would then match.
		m_iCaptchaCodeLength = 8;
		
		Init();
		
		setContentView(l_view);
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

	/********************************************************************************************************************
	 * 
	 *    FUNCTION        :   Init() 
	 *    PURPOSE         :   generate the captcha code and display it
	 *  
	 *******************************************************************************************************************/

	private void Init()
	{

		m_strCaptchaCode = GetRandomString(m_iCaptchaCodeLength);
		m_TxtCaptchaCode.setText(m_strCaptchaCode);
	}
	
	/********************************************************************************************************************
	 * 
	 *    FUNCTION        :   GetViews() 
	 *    PURPOSE         :   get all references to views for this activity
	 *  
	 *******************************************************************************************************************/
	private void GetViews(View l_view)
	{
		m_ButtonSubmit = (Button)l_view.findViewById(R.id.CaptchaSubmitButton);
		m_ButtonSubmit.setOnClickListener(m_ProcessSubmitClicked);
		
		m_ButtonCancel = (Button)l_view.findViewById(R.id.CaptchaCancelButton);
		m_ButtonCancel.setOnClickListener(m_ProcessCancelClicked);
		
		m_TxtCaptchaCode = (TextView)l_view.findViewById(R.id.captcha_code);
		m_EditCaptchaInput = (EditText)l_view.findViewById(R.id.captcha_input);
	}

	/**
	 * The match is exact and case-sensitive, with no trimming. For a code "aB3xQ7kP", typing
	 * "ab3xq7kp" fails, and so does the right code with a trailing space.
	 */
	public boolean IsCorrectCode()
	{
		String l_strUserCaptchaInput = m_EditCaptchaInput.getText().toString();
		return (l_strUserCaptchaInput.equals(m_strCaptchaCode));
	}

	OnClickListener m_ProcessSubmitClicked = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (IsCorrectCode())
			{
				Intent l_Intent = new Intent();
				l_Intent.putExtra("result", true);
				setResult(RESULT_OK, l_Intent);
				finish();
			}
			else
			{
				// The activity stays open and the same code stays on screen, so the user retries
				// against it rather than a new one.
				Toast.makeText(m_Context, R.string.Message_Wrong_Try_Again, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	OnClickListener m_ProcessCancelClicked = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			Intent l_Intent = new Intent();
			setResult(RESULT_CANCELED, l_Intent);
			finish();
		}
	};
	

	/**
	 * Each of the len characters is picked independently and uniformly from VALID_CHARACTERS,
	 * using a fresh Random created on every call. A len of 0 returns an empty string.
	 */
	private String GetRandomString(int len)
	{
		Random rnd = new Random();

		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
		{
			sb.append(VALID_CHARACTERS.charAt(rnd.nextInt(VALID_CHARACTERS.length())));
		}
		return sb.toString();
	}
	

}
