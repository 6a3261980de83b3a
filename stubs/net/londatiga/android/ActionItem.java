/*
 * Stand-in for the QuickAction library's action item: one row of the popup list, with its id and
 * title.
 */
package net.londatiga.android;

public class ActionItem
{
	private final int m_iActionId;
	private final String m_strTitle;

	public ActionItem(int _iActionId, String _strTitle)
	{
		m_iActionId = _iActionId;
		m_strTitle = _strTitle;
	}

	public int getActionId()
	{
		return m_iActionId;
	}

	public String getTitle()
	{
		return m_strTitle;
	}
}
