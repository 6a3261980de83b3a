/*
 * Stand-in for the QuickAction library: a small vertical popup list of action items shown below
 * an anchor view. A row click calls the listener and closes the popup.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context m_Context;
	private final LinearLayout m_Track;
	private final PopupWindow m_PopupWindow;
	private final List<ActionItem> m_ActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener m_Listener;

	/**
	 * The orientation argument is ignored and the list is always vertical, unlike the library,
	 * whose QuickAction lays its items out horizontally or vertically according to this argument.
	 */
	public QuickAction(Context _Context, int _iOrientation)
	{
		m_Context = _Context;
		m_Track = new LinearLayout(_Context);
		m_Track.setOrientation(LinearLayout.VERTICAL);
		m_Track.setBackgroundColor(0xEE202020);
		ScrollView l_ScrollView = new ScrollView(_Context);
		l_ScrollView.addView(m_Track);
		m_PopupWindow = new PopupWindow(l_ScrollView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		m_PopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_PopupWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem _ActionItem)
	{
		addActionItem(_ActionItem, Color.WHITE);
	}

	public void addActionItem(ActionItem _ActionItem, int _iTextColor)
	{
		final int l_iPos = m_ActionItems.size();
		m_ActionItems.add(_ActionItem);

		TextView l_Row = new TextView(m_Context);
		l_Row.setText(_ActionItem.getTitle());
		l_Row.setTextColor(_iTextColor);
		l_Row.setTextSize(18);
		l_Row.setPadding(24, 16, 24, 16);
		l_Row.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _View)
			{
				if (m_Listener != null)
				{
					m_Listener.onItemClick(QuickAction.this, l_iPos, m_ActionItems.get(l_iPos).getActionId());
				}
				m_PopupWindow.dismiss();
			}
		});
		m_Track.addView(l_Row);
	}

	public ActionItem getActionItem(int _iPos)
	{
		return m_ActionItems.get(_iPos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener _Listener)
	{
		m_Listener = _Listener;
	}

	/**
	 * Shows the vertical list below the anchor; the app builds no other kind.
	 */
	public void show(View _Anchor, boolean _bIsTop)
	{
		m_PopupWindow.showAsDropDown(_Anchor);
	}

	/**
	 * The stand-in has no show animations, so the style is not used.
	 */
	public void setAnimStyle(int _iAnimStyle)
	{
	}
}
