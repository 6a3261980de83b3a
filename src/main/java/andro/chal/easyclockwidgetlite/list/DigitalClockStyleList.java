/*
 * Shows the stored digital clock styles and lets the user edit, add or delete them. On every
 * resume it reloads all styles from the database adapter into a list that it shares by reference
 * with the row adapter, so a deletion only has to remove the item and notify. Row buttons in the
 * adapter call back into DeleteStyle and EditStyle with a row position. Editing and adding both
 * open the style preference screen, and editing also passes the style name as an extra.
 */
package andro.chal.easyclockwidgetlite.list;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.database.DigitalClockStyleDbAdapter;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalStylePreference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.List;

public class DigitalClockStyleList extends ListActivity {

	private ListView m_ListView;
	/**
	 * Filled by LoadStyleList and handed to the adapter by reference; its indexes match row
	 * positions, which DeleteStyle and EditStyle rely on.
	 */
	List<DigitalClockStyle> m_DigitalClockStyleList;
	DigitalClockStyleListAdapter m_DigitalClockStyleListAdapter;

	private static final int ID_LITE_VERSION_DIALOG = 1;
	private final String CLOCK_FULL_VERSION_MARKET_LINK = "market://details?id=andro.chal.easyclockwidget";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clock_digital_style_list);

		// Prepare list view
		m_ListView = getListView();
		// Each row holds its own clickable edit and delete frames, so rows take no focus and no
		// row is ever marked as chosen.
		m_ListView.setItemsCanFocus(false);
		m_ListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up styles added or renamed in the
		// preference screen when the user returns.
		LoadStyleList();
	}

	private void LoadStyleList() {

		// The database adapter is open only for the read, and each call builds a new row adapter
		// so the rows match the fresh list.
		DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter(
				this);
		l_DigitalClockStyleDbAdapter.open();
		m_DigitalClockStyleList = l_DigitalClockStyleDbAdapter.GetAllStyle();
		l_DigitalClockStyleDbAdapter.close();

		m_DigitalClockStyleListAdapter = new DigitalClockStyleListAdapter(this,
				m_DigitalClockStyleList);
		setListAdapter(m_DigitalClockStyleListAdapter);
	}

	public void DeleteStyle(int _iPosition) {

		// At least one style must remain: with a list size of 2 the style is deleted, while with
		// size 1 an alert is shown instead.
		if (m_DigitalClockStyleList.size() > 1) {
			DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter(
					this);
			l_DigitalClockStyleDbAdapter.open();
			// The database row is removed first, using the object still at that index; removing it
			// from the list first would shift the index onto another style.
			l_DigitalClockStyleDbAdapter
					.RemoveStyle(m_DigitalClockStyleList.get(_iPosition));
			l_DigitalClockStyleDbAdapter.close();
			m_DigitalClockStyleList.remove(_iPosition);
			// The adapter holds this same list, so notifying is enough to redraw it without a
			// reload.
			m_DigitalClockStyleListAdapter.notifyDataSetChanged();
		} else {
			Resources l_Ressources = getResources();
			ShowAlertDialog(
					l_Ressources.getString(R.string.AlertDialog_Title_Delete),
					l_Ressources
							.getString(R.string.AlertDialog_Message_Unable_Delete_One_Style));
		}
	}

	public void EditStyle(int _iPosition) {
		Intent l_Intent = new Intent(this, DigitalStylePreference.class);
		// The preference screen is given the style by its name, whereas onAddNewStyleClicked
		// starts it without this extra.
		l_Intent.putExtra(DigitalStylePreference.EXTRA_STYLE_NAME,
				m_DigitalClockStyleList.get(_iPosition).m_strName);
		startActivity(l_Intent);
	}

	public void onAddNewStyleClicked(View v) {
		Intent l_Intent = new Intent(this, DigitalStylePreference.class);
		startActivity(l_Intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only one dialog id is handled, and any other id returns null.
		switch (id) {

		case ID_LITE_VERSION_DIALOG: {
			AlertDialog.Builder l_Builder = new AlertDialog.Builder(this);
			l_Builder.setTitle(R.string.Clock_Expired_Version_Title);
			l_Builder.setMessage(R.string.Clock_Lite_Max_Style_Message);
			l_Builder.setCancelable(true);
			l_Builder.setPositiveButton(
					R.string.Clock_Expired_Version_Button_Ok,
					new ProcessFullVersionButtonYes());
			l_Builder.setNegativeButton(
					R.string.Clock_Expired_Version_Button_Cancel,
					new ProcessFullVersionButtonNo());
			dialog = l_Builder.create();
		}
			break;

		}
		return dialog;
	}

	private final class ProcessFullVersionButtonYes implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// If no activity can open the store link, the exception is only logged, so the click
			// does not end the screen.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(CLOCK_FULL_VERSION_MARKET_LINK));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class ProcessFullVersionButtonNo implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds and shows a one-button alert immediately; unlike onCreateDialog it is not managed by
	 * the activity and is rebuilt on each call.
	 */
	private void ShowAlertDialog(String _strTitle, String _strMessage) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(_strTitle);
		alertDialogBuilder.setMessage(_strMessage);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// set positive button: OK closes the dialog
		alertDialogBuilder.setPositiveButton(getResources().getString(
				R.string.AlertDialog_Button_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	public void onBackPressed() {
		// Back is passed to the parent activity, so this screen must run embedded in one.
		this.getParent().onBackPressed();
	};
}
