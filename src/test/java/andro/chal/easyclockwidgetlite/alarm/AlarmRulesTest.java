/*
 * Checks the plain rules under the alarm code. These are the coding of repeat days as a bit mask,
 * and calculateAlarm's choice of the next alarm time. The last rule is that generated math
 * problems have whole-number answers equal to their printed expression.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
	/** Monday is bit 0, Sunday bit 6. */
	private static int Bit(int _iCalendarDay) {
		// Calendar numbers Sunday 1 to Saturday 7, so adding 5 modulo 7 moves Monday (2) to 0 and
		// Sunday (1) to 6. Wednesday (4) gives 1 << 2 = 4.
		return 1 << ((_iCalendarDay + 5) % 7);
	}

	@Test
	public void daysOfWeekCodingRoundTripsAndReads() {
		Context l_Context = RuntimeEnvironment.getApplication();
		Alarm.DaysOfWeek l_Days = new Alarm.DaysOfWeek(0);
		assertFalse(l_Days.isRepeatSet());
		assertEquals("Never", l_Days.toString(l_Context, true));
		assertEquals("", l_Days.toString(l_Context, false));

		// Monday is bit 0 and Wednesday bit 2, so the code is 1 + 4 = 5.
		l_Days.set(0, true);
		l_Days.set(2, true);
		assertEquals(5, l_Days.getCoded());
		assertTrue(new Alarm.DaysOfWeek(5).isSet(2));
		assertEquals("Mon, Wed", l_Days.toString(l_Context, true));
		l_Days.set(0, false);
		assertEquals(4, new Alarm.DaysOfWeek(l_Days.getCoded()).getCoded());
		assertEquals("Every day", new Alarm.DaysOfWeek(0x7f).toString(l_Context, true));
	}

	@Test
	public void calculateAlarmIsStrictlyInTheFuture() {
		Calendar l_Now = Calendar.getInstance();
		Calendar l_Past = Alarms.calculateAlarm(l_Now.get(Calendar.HOUR_OF_DAY), l_Now.get(Calendar.MINUTE), new Alarm.DaysOfWeek(0));
		assertTrue(l_Past.after(l_Now));
		// The current minute has begun, so it is tomorrow's.
		assertEquals(1, DaysBetween(l_Now, l_Past));

		Calendar l_Later = (Calendar) l_Now.clone();
		l_Later.add(Calendar.MINUTE, 2);
		// A time two minutes ahead is still to come, so the alarm stays on that day. That is the
		// next day's date if now is just before midnight.
		Calendar l_Alarm = Alarms.calculateAlarm(l_Later.get(Calendar.HOUR_OF_DAY), l_Later.get(Calendar.MINUTE), new Alarm.DaysOfWeek(0));
		assertEquals(l_Later.get(Calendar.DAY_OF_YEAR), l_Alarm.get(Calendar.DAY_OF_YEAR));
		assertEquals(l_Later.get(Calendar.MINUTE), l_Alarm.get(Calendar.MINUTE));
	}

	@Test
	public void calculateAlarmGoesToTheNextRepeatDay() {
		Calendar l_Now = Calendar.getInstance();
		Calendar l_InThreeDays = (Calendar) l_Now.clone();
		l_InThreeDays.add(Calendar.DAY_OF_YEAR, 3);
		Calendar l_Alarm = Alarms.calculateAlarm(0, 0, new Alarm.DaysOfWeek(Bit(l_InThreeDays.get(Calendar.DAY_OF_WEEK))));
		assertEquals(3, DaysBetween(l_Now, l_Alarm));
		assertEquals(l_InThreeDays.get(Calendar.DAY_OF_WEEK), l_Alarm.get(Calendar.DAY_OF_WEEK));

		// Only today is set and today's time has passed: a week later.
		Calendar l_Week = Alarms.calculateAlarm(l_Now.get(Calendar.HOUR_OF_DAY), l_Now.get(Calendar.MINUTE),
				new Alarm.DaysOfWeek(Bit(l_Now.get(Calendar.DAY_OF_WEEK))));
		assertEquals(7, DaysBetween(l_Now, l_Week));
	}

	/**
	 * Counts one-day steps from _From until both the day of year and the year match _To, ignoring
	 * the time of day. _To must not fall on an earlier day, or the loop never ends.
	 */
	private static int DaysBetween(Calendar _From, Calendar _To) {
		Calendar l_From = (Calendar) _From.clone();
		int l_iDays = 0;
		while (l_From.get(Calendar.DAY_OF_YEAR) != _To.get(Calendar.DAY_OF_YEAR) || l_From.get(Calendar.YEAR) != _To.get(Calendar.YEAR)) {
			l_From.add(Calendar.DAY_OF_YEAR, 1);
			l_iDays++;
		}
		return l_iDays;
	}

	@Test
	public void mathProblemAnswersMatchTheirExpression() {
		for (int l_iDifficulty = 2; l_iDifficulty <= 6; l_iDifficulty++) {
			for (int i = 0; i < 200; i++) {
				MathProblem l_Problem = new MathProblem(l_iDifficulty);
				float l_fAnswer = l_Problem.getAnswer();
				// The match must be exact with no tolerance, and the second check requires each
				// answer to be a whole number.
				assertEquals(l_Problem.toString(), Evaluate(l_Problem.toString()), l_fAnswer, 0);
				assertEquals(l_fAnswer, Float.parseFloat(Integer.toString((int) l_fAnswer)), 0);
			}
		}
	}

	/** Evaluates "a × b + c ÷ d - e" with × and ÷ before + and -. */
	private static double Evaluate(String _strExpression) {
		// Keeps a running sum and a current term: × and ÷ change the term, while + or - adds the
		// term to the sum with the pending sign. For "2 × 3 + 4 ÷ 2 - 1" the term becomes 6 and is
		// added, then 4 ÷ 2 gives 2, which makes the sum 8. Finally 1 is subtracted, giving 7.
		// Tokens must be separated by single spaces.
		String[] l_Tokens = _strExpression.split(" ");
		double l_dSum = 0, l_dTerm = Double.parseDouble(l_Tokens[0]);
		int l_iSign = 1;
		for (int i = 1; i < l_Tokens.length; i += 2) {
			double l_dValue = Double.parseDouble(l_Tokens[i + 1]);
			switch (l_Tokens[i]) {
				case "×": l_dTerm *= l_dValue; break;
				case "÷": l_dTerm /= l_dValue; break;
				default:
					l_dSum += l_iSign * l_dTerm;
					l_iSign = l_Tokens[i].equals("-") ? -1 : 1;
					l_dTerm = l_dValue;
			}
		}
		return l_dSum + l_iSign * l_dTerm;
	}
}
