/*
 * Offers the same math challenge as an AlertDialog, with the keypad inside the dialog view and the
 * progress shown in the dialog title. The constructor inflates and binds the views and starts the
 * first problem. show then replaces the submit button's handler so that a wrong answer keeps the
 * dialog open. Subclasses must implement onSubmitClicked, which receives the correctness of the
 * final problem and returns whether the dialog should dismiss.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public abstract class MathDialog extends AlertDialog implements View.OnClickListener {
	
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_1 = 1;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_2 = 2;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_3 = 3;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_4 = 4;
	public static final int VALUE_INT_MATH_DIFFICULTY_LEVEL_5 = 5;
	

	TextView 	m_TxtProblem;
	TextView 	m_TxtAnswer;
	
	MathProblem m_MathProblem;
	private StringBuilder m_AnswerBuilder;
	
	
	int	m_iDifficulty;
	int m_iNbrOfProblems;
	int m_iCurrentProbNbr;
	String m_strBaseDialogTitle;
	private Context m_Context;
	
	
	/**
	 * Builds the whole dialog up front; difficulty and problem count are fixed for its lifetime.
	 */
	public MathDialog(Context _Context, int _iDifficulty, int _iNbrOfProblems)
	{
		super(_Context);
		m_Context = _Context;
		m_iDifficulty = _iDifficulty;
		m_iNbrOfProblems = _iNbrOfProblems;
		
		View view = View.inflate(m_Context,R.layout.math_dialog,null);
        
		GetViews(view);
		
		Init();
        // Null listeners here only make the positive and negative buttons exist; the negative
        // button keeps AlertDialog's default dismiss, while the positive one gets its real handler
        // in show.
        setButton(DialogInterface.BUTTON_POSITIVE, m_Context.getString(R.string.Math_Dialog_Button_Submit),   (DialogInterface.OnClickListener) null);
		setButton(DialogInterface.BUTTON_NEGATIVE, m_Context.getString(R.string.Math_Dialog_Button_Cancel),   (DialogInterface.OnClickListener) null);
		setView(view);
	}
		
	@Override
	public void show() {
		super.show();
	
		//This changes the default behavior of dismiss when button is clicked
	    Button l_ButSubmit = getButton(DialogInterface.BUTTON_POSITIVE);
	    l_ButSubmit.setOnClickListener(new View.OnClickListener() {

	        @Override
			public void onClick(View v) {
	        	boolean l_bIsCorrect = IsAnswerCorrect();
	        	// Earlier problems advance only when correct; a wrong answer shows a toast and
	        	// keeps the dialog and the problem.
	        	if (m_iCurrentProbNbr < m_iNbrOfProblems){
	        		if(l_bIsCorrect){
	        			SetNewProblem();
	        		} else {
	        			Toast.makeText(m_Context, R.string.Message_Wrong_Try_Again, Toast.LENGTH_SHORT).show();
	        		}
	        	} else {
	        		// On the last problem, the subclass decides whether to dismiss: returning true
	        		// closes the dialog even if the answer was wrong, and returning false shows
	        		// the retry toast.
	        		if (onSubmitClicked(l_bIsCorrect)) {
	        			MathDialog.this.dismiss();
	        		} else {
	        			Toast.makeText(m_Context, R.string.Message_Wrong_Try_Again, Toast.LENGTH_SHORT).show();
	        		}
	        	}
	        }
	    });
	}

	private void Init() {
	
		m_iCurrentProbNbr = 0;
		m_strBaseDialogTitle = m_Context.getResources().getString(R.string.Math_Dialog_Title);
		
		SetNewProblem();
	}

	private void SetNewProblem() {
	
		m_iCurrentProbNbr += 1;
		RefreshProblem();
	}

	
	private void RefreshProblem() {
		m_AnswerBuilder = new StringBuilder();
		// Difficulty is offset by one before it reaches MathProblem, exactly as in MathActivity.
		m_MathProblem = new MathProblem(m_iDifficulty + 1);
		m_TxtProblem.setText(m_MathProblem.toString());
		m_TxtAnswer.setText("= ?");
		// Progress goes in the dialog title, e.g. the base title followed by " 1 / 3" for the
		// first of three problems.
		setTitle(m_strBaseDialogTitle + " " + m_iCurrentProbNbr + " / " + m_iNbrOfProblems);
	}
	
	
	private void GetViews(View view) {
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
		String button = (String) v.getTag();
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// Same keypad rules as MathActivity: backspace, one decimal point with a leading zero, a
		// minus sign only first, refresh to replace the problem without counting it, and other
		// tags appended as typed.
		if(button.equalsIgnoreCase("clear")){
			if (m_AnswerBuilder.length()>0){
				m_AnswerBuilder.setLength(m_AnswerBuilder.length()-1);
				m_TxtAnswer.setText("= "+m_AnswerBuilder.toString());
			}
		} else if (button.equalsIgnoreCase(".")) {
			if (!m_AnswerBuilder.toString().contains(button)){
				if (m_AnswerBuilder.length()==0){
					m_AnswerBuilder.append(0);
				}
				m_AnswerBuilder.append(button);
				m_TxtAnswer.setText("= "+m_AnswerBuilder.toString());
			}
		} else if (button.equalsIgnoreCase("-")){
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
		
		/**
		 * Called only when the last problem is submitted; the return value decides between
		 * dismissing the dialog and showing the retry toast.
		 */
		public abstract boolean onSubmitClicked(boolean _bIsCorrect);
		
		public boolean IsAnswerCorrect(){
		
		boolean l_bIsCorrect = false;
		try {
			// An unparseable answer such as "" or "-" is caught as NumberFormatException and
			// counts as incorrect; any other exception is printed and also yields false.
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
	
	
	

}
