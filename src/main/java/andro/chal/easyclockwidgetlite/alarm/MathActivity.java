/*
 * Runs an alarm math challenge as a full-screen activity: it shows a series of arithmetic
 * problems, and the user builds answers on an on-screen keypad. Difficulty and problem count come
 * from the launching Intent. onCreate binds the views and listeners in GetViews, then Init starts
 * the first problem. Keypad clicks grow m_AnswerBuilder, and the submit listener checks it with
 * IsAnswerCorrect to either advance or finish. The caller receives RESULT_OK with a "result" extra
 * only after the last problem is answered correctly, and RESULT_CANCELED from the cancel button.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MathActivity extends Activity implements View.OnClickListener {
	
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_1 = 1;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_2 = 2;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_3 = 3;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_4 = 4;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_5 = 5;
	
		
	/**
	 * Intent extra keys read in onCreate; a missing difficulty defaults to level 1 and a missing
	 * problem count defaults to 1.
	 */
	public static final String EXTRA_DIFFICULTY = "EXTRA_DIFFICULTY";//int for key
	public static final String EXTRA_NBR_PROBLEMS = "EXTRA_NBR_PROBLEMS";//int for key
	
	TextView 	m_TxtProblem;
	TextView 	m_TxtAnswer;
	TextView m_ActivityTitle;
	Button	m_ButtonSubmit;
	Button	m_ButtonCancel;
	MathProblem m_MathProblem;
	/**
	 * Text typed for the current problem; RefreshProblem swaps in a fresh builder, so switching
	 * problems always clears the answer.
	 */
	private StringBuilder m_AnswerBuilder;
	
	
	int	m_iDifficulty;
	int m_iNbrOfProblems;
	/**
	 * One-based number of the problem on screen; Init sets it to 0 and SetNewProblem raises it to
	 * 1 before the first problem shows.
	 */
	int m_iCurrentProbNbr;
	String m_strTitle;
	private Context m_Context;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
        // Window features must be requested before setContentView, which runs at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_Context = this;
		
		Intent l_Intent = getIntent();
		
		m_iDifficulty = l_Intent.getIntExtra(MathActivity.EXTRA_DIFFICULTY, VALUE_INT_MATH_DIFFICULTY_LEVEL_1);
		m_iNbrOfProblems = l_Intent.getIntExtra(MathActivity.EXTRA_NBR_PROBLEMS, 1);
		
		View view = View.inflate(m_Context,R.layout.math_activity,null);
        
		// GetViews must run before Init, because Init's RefreshProblem writes into the text views
		// that GetViews looks up.
		GetViews(view);
		
		Init();
		
		setContentView(view);	    
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	private void Init()
	{			
		m_iCurrentProbNbr = 0;
		m_strTitle = m_Context.getResources().getString(R.string.Math_Dialog_Title);
		
		SetNewProblem();
	}

	private void SetNewProblem() {
	
		// Only this path moves the counter; the refresh key calls RefreshProblem directly, so it
		// replaces the problem without counting it.
		m_iCurrentProbNbr += 1;
		RefreshProblem();
	}

	
	private void RefreshProblem() {
		m_AnswerBuilder = new StringBuilder();
		// The stored difficulty is passed to MathProblem plus one, so the default level 1 builds
		// MathProblem(2).
		m_MathProblem = new MathProblem(m_iDifficulty + 1);
		m_TxtProblem.setText(m_MathProblem.toString());
		m_TxtAnswer.setText("= ?");
		// Builds the title from the base title plus progress, e.g. problem 2 of 3 shows the base
		// title followed by " 2 / 3".
		m_ActivityTitle.setText(new StringBuilder(m_strTitle).append(" ").append(m_iCurrentProbNbr).append(" / ").append(m_iNbrOfProblems).toString());
	}
	
	private void GetViews(View view) {
		m_ActivityTitle = (TextView)view.findViewById(R.id.MathTitle);
		m_ButtonSubmit = (Button)view.findViewById(R.id.MathSubmitButton);
		m_ButtonSubmit.setOnClickListener(m_ProcessSubmitClicked);
		m_ButtonCancel = (Button)view.findViewById(R.id.MathCancelButton);
		m_ButtonCancel.setOnClickListener(m_ProcessCancelClicked);
		m_TxtProblem = (TextView)view.findViewById(R.id.MathProblem);
		m_TxtAnswer = (TextView)view.findViewById(R.id.MathAnswer);
		((Button)view.findViewById(R.id.Button0)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button1)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button2)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button3)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button4)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button5)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button6)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button7)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button8)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button9)).setOnClickListener(this);
		((ImageButton)view.findViewById(R.id.Button_Clear)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button_decimal)).setOnClickListener(this);
		((Button)view.findViewById(R.id.Button_minus)).setOnClickListener(this);
		((ImageButton)view.findViewById(R.id.Button_Refresh)).setOnClickListener(this);
		((ImageButton)view.findViewById(R.id.Button_Inc)).setOnClickListener(this);
	}

	/*
	 * onClick - Set "=answer" text
	 */
	
	@Override
	public void onClick(View v) {
		// Every keypad button's tag names its action; any tag not matched below, such as a digit,
		// is appended as typed.
		String button = (String) v.getTag();
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if(button.equalsIgnoreCase("clear")){
			if (m_AnswerBuilder.length()>0){
				// Works as backspace by dropping the last character; on an empty answer it does
				// nothing.
				m_AnswerBuilder.setLength(m_AnswerBuilder.length()-1);
				m_TxtAnswer.setText("= "+m_AnswerBuilder.toString());
			}
		} else if (button.equalsIgnoreCase(".")) {
			// Allows at most one decimal point and prefixes a zero on an empty answer, so pressing
			// "." first gives "0.".
			if (!m_AnswerBuilder.toString().contains(button)){
				if (m_AnswerBuilder.length()==0){
					m_AnswerBuilder.append(0);
				}
				m_AnswerBuilder.append(button);
				m_TxtAnswer.setText("= "+m_AnswerBuilder.toString());
			}
		} else if (button.equalsIgnoreCase("-")){
			// A minus sign is accepted only as the first character, giving negative answers such
			// as "-7".
			if (m_AnswerBuilder.length()==0){
				m_AnswerBuilder.append(button);
				m_TxtAnswer.setText("= "+m_AnswerBuilder.toString());
			}
		}  else if (button.equalsIgnoreCase("refresh")) {
			RefreshProblem();
		} else if (button.equalsIgnoreCase("inc")){
			
		}
		else {
			m_AnswerBuilder.append(button);
			m_TxtAnswer.setText("= "+m_AnswerBuilder.toString());
		}
	}
		
		public boolean IsAnswerCorrect(){
		
		boolean l_bIsCorrect = false;
		try {
			// An empty answer or a lone "-" makes parseFloat throw NumberFormatException, which
			// leaves the result false; otherwise the parsed float must equal getAnswer exactly.
			if (m_MathProblem.getAnswer()==Float.parseFloat(m_AnswerBuilder.toString())){
				l_bIsCorrect =  true;
			} else {
				l_bIsCorrect =  false;
			}
		} catch (NumberFormatException e){
			;
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return l_bIsCorrect;
	}
	
	View.OnClickListener m_ProcessCancelClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent l_Intent = new Intent();
			// Cancelling returns RESULT_CANCELED with an empty Intent and closes the activity
			// without checking the answer.
			setResult(Activity.RESULT_CANCELED, l_Intent);
			MathActivity.this.finish();
		}
	};
	
	View.OnClickListener m_ProcessSubmitClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
			boolean l_bIsCorrect = IsAnswerCorrect();
			// With 3 problems, a correct answer on problems 1 and 2 advances to the next one; only
			// on problem 3 does a correct answer finish the activity, and a wrong answer at any
			// point shows a toast and keeps the same problem.
			if (m_iCurrentProbNbr < m_iNbrOfProblems){
				if(l_bIsCorrect){
					SetNewProblem();
				} else {
					Toast.makeText(m_Context, R.string.Message_Wrong_Try_Again, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (l_bIsCorrect) {
					Intent l_Intent = new Intent();
					l_Intent.putExtra("result", l_bIsCorrect);
					setResult(Activity.RESULT_OK, l_Intent);
					MathActivity.this.finish();
				} else {
					Toast.makeText(m_Context, R.string.Message_Wrong_Try_Again, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
