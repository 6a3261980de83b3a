/*
 * Remembers the last tab's view and index between callbacks, starting from the TabHost's state
 * when the listener is built. On each change it starts two TranslateAnimations of the given
 * duration.
 */
package andro.chal.easyclockwidgetlite.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * Slides the old tab's content out and the new one in: to the left when the tab index rises, to the
 * right when it falls.
 */
public class AnimatedTabHostListener implements TabHost.OnTabChangeListener
{
	private final TabHost m_TabHost;
	private final int m_iDuration;
	private View m_PreviousView;
	private int m_iPreviousTab;

	public AnimatedTabHostListener(TabHost _TabHost, int _iDuration)
	{
		m_TabHost = _TabHost;
		m_iDuration = _iDuration;
		m_PreviousView = _TabHost.getCurrentView();
		m_iPreviousTab = _TabHost.getCurrentTab();
	}

	public void onTabChanged(String _strTabId)
	{
		View l_CurrentView = m_TabHost.getCurrentView();
		int l_iCurrentTab = m_TabHost.getCurrentTab();
		// -1 slides toward the left, 1 toward the right.
		float l_fDirection = (l_iCurrentTab > m_iPreviousTab) ? -1 : 1;

		if (m_PreviousView != null)
		{
			m_PreviousView.startAnimation(Slide(0, l_fDirection));
		}
		if (l_CurrentView != null)
		{
			l_CurrentView.startAnimation(Slide(-l_fDirection, 0));
		}
		m_PreviousView = l_CurrentView;
		m_iPreviousTab = l_iCurrentTab;
	}

	private Animation Slide(float _fFromX, float _fToX)
	{
		Animation l_Animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, _fFromX, Animation.RELATIVE_TO_PARENT, _fToX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		l_Animation.setDuration(m_iDuration);
		return l_Animation;
	}
}
