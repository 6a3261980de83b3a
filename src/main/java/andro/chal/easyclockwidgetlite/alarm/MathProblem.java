/*
 * Builds the expression text and its answer together in one pass in the constructor, term by term.
 * Afterwards the object only changes through neither method: it is read through toString and
 * getAnswer.
 */
package andro.chal.easyclockwidgetlite.alarm;

import java.util.Random;

/**
 * A random arithmetic problem. The difficulty runs from 2 (easiest) to 6 (hardest): it sets how
 * many terms are added or subtracted, how large the numbers are, and from 3 on a term may be a
 * product or an exact quotient. Every answer is a whole number, so it can be typed exactly.
 */
public class MathProblem
{
	private static final Random RANDOM = new Random();

	private final StringBuilder m_Expression = new StringBuilder();
	private int m_iAnswer;

	public MathProblem(int _iDifficulty)
	{
		// Out-of-range difficulties are clamped, so 0 acts as 2 and 9 acts as 6. For example,
		// level 4 gives 3 terms, plain numbers from 1 to 50, and factors from 2 to 10.
		int l_iLevel = Math.max(2, Math.min(6, _iDifficulty));
		int l_iTerms = (l_iLevel <= 3) ? 2 : (l_iLevel <= 5) ? 3 : 4;
		int l_iMax = (l_iLevel == 2) ? 10 : (l_iLevel == 3) ? 20 : (l_iLevel == 4) ? 50 : 100;
		int l_iFactorMax = (l_iLevel <= 4) ? 10 : 15;

		for (int i = 0; i < l_iTerms; i++)
		{
			// The first term is always added, so subtraction applies only from the second term on.
			// The answer can still come out negative, for example 3 - 9 = -6.
			boolean l_bSubtract = (i > 0) && RANDOM.nextBoolean();
			if (i > 0)
				m_Expression.append(l_bSubtract ? " - " : " + ");

			int l_iTerm;
			// 0 makes a plain number, 1 a product and 2 a quotient; level 2 only ever makes plain
			// numbers.
			int l_iKind = (l_iLevel >= 3) ? RANDOM.nextInt(3) : 0;
			if (l_iKind == 1)
			{
				// nextInt(max - 1) gives 0 to max - 2, so each factor runs from 2 to l_iFactorMax.
				int l_iA = 2 + RANDOM.nextInt(l_iFactorMax - 1);
				int l_iB = 2 + RANDOM.nextInt(l_iFactorMax - 1);
				l_iTerm = l_iA * l_iB;
				m_Expression.append(l_iA).append(" × ").append(l_iB);
			}
			else if (l_iKind == 2)
			{
				int l_iDivisor = 2 + RANDOM.nextInt(l_iFactorMax - 1);
				l_iTerm = 1 + RANDOM.nextInt(l_iFactorMax);
				// The dividend is built as quotient times divisor, so "42 ÷ 6" adds a term of 7
				// and the division is always exact.
				m_Expression.append(l_iTerm * l_iDivisor).append(" ÷ ").append(l_iDivisor);
			}
			else
			{
				l_iTerm = 1 + RANDOM.nextInt(l_iMax);
				m_Expression.append(l_iTerm);
			}
			m_iAnswer += l_bSubtract ? -l_iTerm : l_iTerm;
		}
	}

	public float getAnswer()
	{
		return m_iAnswer;
	}

	/**
	 * The expression without "= answer", for example "12 + 6 × 7".
	 */
	@Override
	public String toString()
	{
		return m_Expression.toString();
	}
}
