/*
 * Dialog form of the same check: the constructor inflates the layout, generates and shows an
 * 8-character code, and adds submit and cancel buttons. show then takes over the submit button, so
 * the subclass decides through onSubmitClicked whether the dialog closes. Subclasses must
 * implement onSubmitClicked, which receives whether the typed text matches the code exactly.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

public abstract class CaptchaDialog extends AlertDialog
{
	private Context m_Context;
	public int m_iCaptchaCodeLength;
	private final String VALID_CHARACTERS = "01ABCvwDEijF8GJ2KL7MNOnPQRSTxyUV6W3XqrYZabcdefg4hklm5oHIps9tuz";
	
	private TextView m_TxtCaptchaCode;
	private EditText m_EditCaptchaInput;
	public String m_strCaptchaCode;
	public CaptchaDialog(Context context)
	{
		super(context);
		m_Context = context;
		View l_view = View.inflate(context, R.layout.captcha_dialog, null);
		GetViews(l_view);
		
		m_iCaptchaCodeLength = 8;
		
		Init();
		
		this.setTitle(R.string.Captcha_Dialog_Title);
		// Both buttons get a null listener here. The negative one keeps AlertDialog's default of
		// dismissing on click; the positive one is rewired in show.
		setButton(AlertDialog.BUTTON_POSITIVE, (CharSequence) m_Context.getString(R.string.Captcha_Dialog_Button_Submit), (OnClickListener) null);
		setButton(AlertDialog.BUTTON_NEGATIVE, (CharSequence) m_Context.getString(R.string.Captcha_Dialog_Button_Cancel), (OnClickListener) null);
		this.setView(l_view);
	}

	@Override
	public void show()
	{
		// This must run before getButton, because AlertDialog creates its buttons only when the
		// dialog is built, and getButton returns null before that.
		super.show();
		
		// Replace the default handler so the dialog stays open unless onSubmitClicked returns true
		Button l_ButSubmit = this.getButton(AlertDialog.BUTTON_POSITIVE);
		l_ButSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A wrong answer still reaches onSubmitClicked, with false. If it returns false,
				// the dialog stays open with the same code.
				if (onSubmitClicked(IsCorrectCode())) dismiss();
			}
		});		
		
	}
	
	/********************************************************************************************************************
	 * 
	 *    FUNCTION        :   GetViews() 
	 *    PURPOSE         :   get all references to views for this dialog's layout
	 *  
	 *******************************************************************************************************************/

	private void GetViews(View l_view)
	{
		
		m_TxtCaptchaCode = (TextView)l_view.findViewById(R.id.captcha_code);
		m_EditCaptchaInput = (EditText)l_view.findViewById(R.id.captcha_input);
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
	
	/**
	 * Uses the same exact, case-sensitive comparison as the activity, with no trimming of the
	 * typed text.
	 */
	public boolean IsCorrectCode()
	{
		String l_strUserCaptchaInput = m_EditCaptchaInput.getText().toString();
		return (l_strUserCaptchaInput.equals(m_strCaptchaCode));
	}

	/**
	 * Called on every submit click; return true to dismiss the dialog or false to keep it open.
	 */
	public abstract boolean onSubmitClicked(boolean iscorrect);
	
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
