/*
 * Supplies one row per style to the list screen, showing the style name and wiring the edit and
 * delete frames to that screen's methods. Rows are recycled through a holder kept in the view tag.
 * The holder's position is refreshed on every bind, so a reused row's listeners act on the style
 * it currently shows.
 */
package andro.chal.easyclockwidgetlite.list;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class DigitalClockStyleListAdapter extends BaseAdapter {

	private List<DigitalClockStyle> m_DigitalClockStyleList;
	/**
	 * Static, so each new adapter overwrites it with an inflater from its own context.
	 */
	private static LayoutInflater inflater = null;
	private Context m_Context;

	public DigitalClockStyleListAdapter(Context _Context,
			List<DigitalClockStyle> _DigitalClockStyleList) {
		m_Context = _Context;
		m_DigitalClockStyleList = _DigitalClockStyleList;
		inflater = (LayoutInflater) _Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return m_DigitalClockStyleList.size();
	}

	@Override
	public Object getItem(int _iPosition) {
		return m_DigitalClockStyleList.get(_iPosition);
	}

	@Override
	public long getItemId(int _iPosition) {
		// The position doubles as the id, so ids shift after a deletion.
		return _iPosition;
	}

	@Override
	public View getView(final int _iPosition, View _Convertview,
			ViewGroup _Viewgroup) {

		View l_View = _Convertview;
		DigitalClockStyle l_DigitalClockStyle = m_DigitalClockStyleList
				.get(_iPosition);

		final ViewHolder holder;
		if (_Convertview == null) {
			holder = new ViewHolder();
			l_View = inflater.inflate(R.layout.clock_digital_style_list_item,
					null);

			holder.txtStyleName = (TextView) l_View
					.findViewById(R.id.Clock_Style_Name);
			holder.frmEdit = (FrameLayout) l_View
					.findViewById(R.id.Clock_Style_Edit_Frame);
			holder.frmDelete = (FrameLayout) l_View
					.findViewById(R.id.Clock_Style_Delete_Frame);

			// The listener reads holder.iPosition at click time rather than at creation, since the
			// view may later be bound to another row; the context must be the list activity or the
			// cast fails.
			holder.frmDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DigitalClockStyleList) m_Context)
							.DeleteStyle(holder.iPosition);
				}
			});
			
			holder.frmEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DigitalClockStyleList) m_Context)
							.EditStyle(holder.iPosition);
				}
			});

			l_View.setTag(holder);
		} else {
			holder = (ViewHolder) l_View.getTag();
		}

		holder.txtStyleName.setText(l_DigitalClockStyle.m_strName);
		// Set on every bind, recycled views included; for example, a view made for row 0 and
		// reused for row 5 then deletes row 5.
		holder.iPosition = _iPosition;

		return l_View;
	}

	public static class ViewHolder {
		public TextView txtStyleName;
		public FrameLayout frmEdit,frmDelete;
		public int iPosition;
	}
}
