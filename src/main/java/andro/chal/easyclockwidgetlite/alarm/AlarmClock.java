/*
 * Lists the stored alarms through a cursor adapter whose cursor is swapped on every resume and
 * after every change made here, so the list follows the provider. Rows and context-menu items
 * carry the provider row id, which the handlers cast to int to load, edit, toggle or delete that
 * alarm. Adding and editing both open SetAlarm, with the id extra only on an edit.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The alarm list: each alarm with its time, label, repeat days and on/off box. A tap edits an
 * alarm, a long press offers enable, edit and delete; the buttons add an alarm and open the
 * default alarm settings.
 */
public class AlarmClock extends Activity
{
	private ListView m_AlarmsList;
	private AlarmTimeAdapter m_Adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);

		m_AlarmsList = (ListView) findViewById(R.id.alarms_list);
		// The adapter starts with no cursor; onResume supplies the first one.
		m_Adapter = new AlarmTimeAdapter(this);
		m_AlarmsList.setAdapter(m_Adapter);
		m_AlarmsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> _Parent, View _View, int _iPosition, long _lId)
			{
				// The item id is the cursor's _id column, that is, the alarm's row id.
				EditAlarm((int) _lId);
			}
		});
		registerForContextMenu(m_AlarmsList);

		findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _View)
			{
				startActivity(new Intent(AlarmClock.this, SetAlarm.class));
			}
		});
		findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _View)
			{
				startActivity(new Intent(AlarmClock.this, DefaultAlarmSettings.class));
			}
		});
	}

	/**
	 * The list is read again on every resume, so alarms saved by the editor show on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		RefreshList();
	}

	@Override
	protected void onDestroy()
	{
		// Passing null closes the last cursor before the activity goes away.
		m_Adapter.changeCursor(null);
		super.onDestroy();
	}

	private void RefreshList()
	{
		// changeCursor closes the previous cursor, so repeated refreshes do not leave cursors
		// open.
		m_Adapter.changeCursor(Alarms.getAlarmsCursor(getContentResolver()));
	}

	private void EditAlarm(int _iAlarmId)
	{
		Intent l_Intent = new Intent(this, SetAlarm.class);
		// Only edits carry this extra; the add button starts SetAlarm without it.
		l_Intent.putExtra("alarm_id", _iAlarmId);
		startActivity(l_Intent);
	}

	private void EnableAlarm(Alarm _Alarm, boolean _bEnabled)
	{
		_Alarm.enabled = _bEnabled;
		// The change is saved through Alarms before the list is read again.
		Alarms.setAlarm(this, _Alarm);
		if (_bEnabled)
			SetAlarm.popAlarmSetToast(this, _Alarm.hour, _Alarm.minutes, _Alarm.daysOfWeek);
		RefreshList();
	}

	private void DeleteAlarm(final int _iAlarmId)
	{
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.delete_alarm))
				.setMessage(getString(R.string.delete_alarm_confirm))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface _Dialog, int _iWhich)
					{
						// Deletion happens only on OK; cancel leaves the alarm untouched.
						Alarms.deleteAlarm(AlarmClock.this, _iAlarmId);
						RefreshList();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu _Menu, View _View, ContextMenu.ContextMenuInfo _MenuInfo)
	{
		getMenuInflater().inflate(R.menu.alarm_context_menu, _Menu);
		// The menu info id is the row id of the long-pressed alarm.
		Alarm l_Alarm = Alarms.getAlarm(getContentResolver(), (int) ((AdapterView.AdapterContextMenuInfo) _MenuInfo).id);

		View l_Header = LayoutInflater.from(this).inflate(R.layout.alarm_context_menu_header, null);
		((TextView) l_Header.findViewById(R.id.header_time)).setText(
				Alarms.formatTime(this, l_Alarm.hour, l_Alarm.minutes, l_Alarm.daysOfWeek));
		((TextView) l_Header.findViewById(R.id.header_label)).setText(l_Alarm.label);
		_Menu.setHeaderView(l_Header);

		// One menu item serves both ways; only its title changes to match the current state.
		if (l_Alarm.enabled)
			_Menu.findItem(R.id.enable_alarm).setTitle(R.string.disable_alarm);
	}

	@Override
	public boolean onContextItemSelected(MenuItem _Item)
	{
		int l_iAlarmId = (int) ((AdapterView.AdapterContextMenuInfo) _Item.getMenuInfo()).id;
		int l_iItemId = _Item.getItemId();
		if (l_iItemId == R.id.enable_alarm)
		{
			Alarm l_Alarm = Alarms.getAlarm(getContentResolver(), l_iAlarmId);
			// Loads a fresh copy so the toggle starts from the stored state.
			EnableAlarm(l_Alarm, !l_Alarm.enabled);
		}
		else if (l_iItemId == R.id.edit_alarm)
			EditAlarm(l_iAlarmId);
		else if (l_iItemId == R.id.delete_alarm)
			DeleteAlarm(l_iAlarmId);
		else
			return super.onContextItemSelected(_Item);
		return true;
	}

	/**
	 * One alarm_time row per stored alarm.
	 */
	private class AlarmTimeAdapter extends CursorAdapter
	{
		AlarmTimeAdapter(Context _Context)
		{
			super(_Context, null, 0);
		}

		@Override
		public View newView(Context _Context, Cursor _Cursor, ViewGroup _Parent)
		{
			return LayoutInflater.from(_Context).inflate(R.layout.alarm_time, _Parent, false);
		}

		@Override
		public void bindView(View _View, Context _Context, Cursor _Cursor)
		{
			// Each bind builds a fresh Alarm from the row; the checkbox listener captures this
			// copy and writes it back when toggled.
			final Alarm l_Alarm = new Alarm(_Cursor);
			((TextView) _View.findViewById(R.id.digitalClock)).setText(
					Alarms.formatTime(_Context, l_Alarm.hour, l_Alarm.minutes, new Alarm.DaysOfWeek(0)));
			((TextView) _View.findViewById(R.id.label)).setText(l_Alarm.label);
			((TextView) _View.findViewById(R.id.daysOfWeek)).setText(l_Alarm.daysOfWeek.toString(_Context, false));

			// The time above is formatted with an empty day set because the repeat days get their
			// own view.
			CheckBox l_OnOff = (CheckBox) _View.findViewById(R.id.clock_onoff);
			l_OnOff.setChecked(l_Alarm.enabled);
			l_OnOff.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View _OnOffView)
				{
					// isChecked already reflects the click, so it is the new enabled state.
					EnableAlarm(l_Alarm, ((CheckBox) _OnOffView).isChecked());
				}
			});
		}
	}
}
