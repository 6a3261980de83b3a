/*
 * Shows a full-screen digital clock whose look comes from a list of styles kept in a database,
 * which is seeded with eight default styles on first launch. Each onResume reloads that list,
 * resolves the current style from the saved style name, and applies it to the clock view, the
 * relief view, the window brightness and the tinted menu icons. The top and bottom menus are
 * hidden by a runnable posted on a Handler five seconds after they appear; a tap on the layout
 * toggles them. The style, brightness, alarm and config buttons open a style popup or other
 * activities. Batch lifecycle events are forwarded, and a redeemed offer carrying the gratis
 * feature turns on pro mode.
 */
package andro.chal.easyclockwidgetlite;

import andro.chal.easyclockwidgetlite.alarm.AlarmClock;
import andro.chal.easyclockwidgetlite.config.BrightnessActivity;
import andro.chal.easyclockwidgetlite.config.DigitalClockConfigActivity;
import andro.chal.easyclockwidgetlite.database.DigitalClockStyleDbAdapter;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;
import andro.chal.easyclockwidgetlite.views.PersoDigitalClock;
import andro.chal.easyclockwidgetlite.views.PersoDigitalClockShadow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Feature;
import com.batch.android.Offer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Registered as Batch's unlock listener in onStart, which is how onRedeemAutomaticOffer receives
 * offers.
 */
public class ClockActivity extends Activity implements BatchUnlockListener {
	/**
	 * Passed to startActivityForResult by onBrigthnessClicked and matched again in
	 * onActivityResult to recognise the brightness result.
	 */
	static final int BRIGHTNESS_REQUEST_CODE = 50;
	/**
	 * Id given to showDialog in onResume and matched by onCreateDialog, which builds the dialog
	 * for it.
	 */
	private static final int ID_LITE_VERSION_DIALOG = 1;
	private final String CLOCK_FULL_VERSION_MARKET_LINK = "market://details?id=andro.chal.easyclockwidget";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000; IsExpiredVersion divides elapsed milliseconds by this, so
	 * any partial day is dropped.
	 */
	private final long ONE_DAY = 86400000; // One day in millisecond

	DigitalClockPreference m_DigitalClockPreference;
	PersoDigitalClock m_Clock;
	PersoDigitalClockShadow m_Relief;
	ImageView m_ImgViewAlarm;
	ImageView m_ImgViewConfig;
	ImageView m_ImgViewBrigthness;
	ImageView m_ImgViewStyle;
	LinearLayout m_TopMenu;
	LinearLayout m_BottomMenu;
	QuickAction m_StyleQuickAction;
	/**
	 * Shared by SetStyle, GetDrawableIcon and the brightness code; onActivityResult changes its
	 * brightness in place, and onResume replaces it with a freshly loaded copy.
	 */
	DigitalClockStyle m_CurrentDigitalClockStyle;
	/**
	 * Reloaded on every resume; list positions double as the action ids of the style popup, so the
	 * order must stay fixed between building the popup and handling its click.
	 */
	List<DigitalClockStyle> m_DigitalClockStyleList;
	/**
	 * Created on the main thread in GetViews, so m_MenuRunnable runs on the UI thread and may
	 * touch views.
	 */
	Handler m_MenuHandler;
	int m_iIndex;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_digital_clock_activity);

		// Must run first because onResume and the click handlers use the views and the Handler it
		// sets up.
		GetViews();

		m_DigitalClockPreference = new DigitalClockPreference( this );
		// The flag is set only after the default styles are inserted, so later launches skip the
		// insert and no duplicate rows are created.
		if ( !m_DigitalClockPreference.isDigitalStyleDbCreated() ) {
			CreateDigitalStyleDatabase();
			
			m_DigitalClockPreference.setDigitalStyleDbCreated( true );
			// Makes Glowing Blue the starting style; GetCurrentStyle still falls back to the first
			// list entry if this name is not found.
			m_DigitalClockPreference.setCurrentStyleName( getString( R.string.Clock_Style_Name_Glowing_Blue ) );
		}
	}


	/**
	 * Caches the clock, relief, menu icon and menu layout views and creates m_MenuHandler; onPause
	 * and onResume rely on all of these being set.
	 */
	private void GetViews() {
		m_Clock = (PersoDigitalClock)findViewById( R.id.persoDigitalClock );
		m_Relief = (PersoDigitalClockShadow)findViewById( R.id.persoDigitalClockShadow );
		m_ImgViewAlarm = (ImageView)findViewById( R.id.ImgAlarm );
		m_ImgViewConfig = (ImageView)findViewById( R.id.ImgConfig );
		m_ImgViewBrigthness = (ImageView)findViewById( R.id.ImgBrigthness );
		m_ImgViewStyle = (ImageView)findViewById( R.id.ImgStyle );
		m_TopMenu = (LinearLayout)findViewById( R.id.TopMenu );
		m_BottomMenu = (LinearLayout)findViewById( R.id.BottomMenu );

		m_MenuHandler = new Handler();
	    
	}

        
	@Override
	protected void onPause() {
		super.onPause();

		// Drops any pending hide so it cannot fire while the activity is paused; onResume posts a
		// fresh one.
		m_MenuHandler.removeCallbacks( m_MenuRunnable );
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		m_Clock.InitViewsState();
		m_Relief.InitViewsState();

		// Launch the runnable that will hide the Menu in 5 second
		m_MenuHandler.postDelayed( m_MenuRunnable, 5000 );

		// Must come before GetCurrentStyle, which searches m_DigitalClockStyleList and falls back
		// to its first entry. Reloading on each resume picks up changes written to the database
		// while this activity was away.
		LoadStyleList();

		m_CurrentDigitalClockStyle = GetCurrentStyle();

		// SetStyle needs m_CurrentDigitalClockStyle to be non-null, which GetCurrentStyle
		// guarantees when the list is not empty.
		SetStyle();
		
        // Check if it's the expired version :		
        if ( !IsAuthorizedVersion() ) {
        	// IsAuthorizedVersion returns true as written, so this branch is not taken; when it
        	// is, showDialog obtains the dialog from onCreateDialog.
        	showDialog( ID_LITE_VERSION_DIALOG );
        }
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Runs before Batch.onStart in every start, so this activity is the listener whenever
		// Batch is active.
		Batch.Unlock.setUnlockListener( this );

		Batch.onStart(this);
	}


	@Override
	protected void onStop() {
		// The Batch calls in onStop, onDestroy and onNewIntent each forward the lifecycle event to
		// Batch before the superclass handles it.
		Batch.onStop(this);
		
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		Batch.onDestroy(this);
		
		super.onDestroy();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		Batch.onNewIntent(this, intent);
		
		super.onNewIntent(intent);
	}


	@Override
	public void onRedeemAutomaticOffer( Offer _automaticOffer ) {
		// Cette méthode est appelée lorsque l'on vient de recevoir une offre recompense.
	    // On recupère la liste des features de cette offre, le paramètre additionnel
	    // auquel est ajouter la recompense, etc...

	    for ( Feature feature : _automaticOffer.getFeatures() ) { 
		      String l_strFeatureRef = feature.getReference();

		      // Only features whose reference equals ClockApplication.FEATURE_REF_APP_GRATIS have
		      // any effect. If an offer carried that feature more than once, each match would show
		      // its own dialog.
		      if ( l_strFeatureRef.equals( ClockApplication.FEATURE_REF_APP_GRATIS ) ) {
		    	  // Faire ce qui se doit pour passer d'unverison gratuite avec pub à une version pro
		    	  
		    	  m_DigitalClockPreference.setProMode( true );
			      
			      // The dialog text comes from the offer's "reward_message" additional parameter
			      // rather than from a string resource.
			      String rewardMessage = _automaticOffer.getOfferAdditionalParameters().get("reward_message");
		    	  AlertDialog.Builder builder = new AlertDialog.Builder( this );
	    		  builder.setMessage( rewardMessage )
			    		  .setTitle( "Congratulations!" );

			      AlertDialog dialog = builder.create();
			      dialog.show();
		    }
	    }
	}
	
	
	/**
	 * Builds the dialog only for ID_LITE_VERSION_DIALOG and returns null for any other id. It
	 * cannot be cancelled, so the user must press one of the two buttons, and both end by
	 * finishing the activity.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;

		switch( id ) {
		case ID_LITE_VERSION_DIALOG :
			AlertDialog.Builder l_Builder = new AlertDialog.Builder( this );
			l_Builder.setTitle( R.string.Clock_Expired_Version_Title );
			l_Builder.setMessage( R.string.Clock_Expired_Version_Message );
			l_Builder.setCancelable( false );
			l_Builder.setPositiveButton( R.string.Clock_Expired_Version_Button_Ok,
							new ProcessFullVersionButtonYes() );
			l_Builder.setNegativeButton( R.string.Clock_Expired_Version_Button_Cancel,
							new ProcessFullVersionButtonNo() );
			dialog = l_Builder.create();
			break;

		default :
			break;
		}
		return dialog;
	}

	//================================================================================================//
	//======================================= SUB CLASS ==============================================//
	//================================================================================================//
    private final class ProcessFullVersionButtonYes implements DialogInterface.OnClickListener {
		/**
		 * Opens the full version's store page through an ACTION_VIEW intent. Any exception from
		 * startActivity, such as no app handling the URI, is printed and ignored, and the activity
		 * finishes in either case.
		 */
		public void onClick( DialogInterface dialog, int which ) {
			try {
				// On envoit l'intent avec l'adresse de le version payante
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData( Uri.parse( CLOCK_FULL_VERSION_MARKET_LINK ) );
				ClockActivity.this.startActivity( intent );
			} catch(Exception e) {
				e.printStackTrace();
			}

			ClockActivity.this.finish();
		}
	}

	private final class ProcessFullVersionButtonNo implements DialogInterface.OnClickListener {
		/**
		 * The cancel button only closes this activity.
		 */
		public void onClick( DialogInterface dialog, int which ) {
			ClockActivity.this.finish();
		}
	}	

    //================================================================================================//
    //============================== METHOD EXECUTED AT PERIODIC TIME ================================//
    //================================================================================================//
	// Runnable because we need to remove menu after a given time
	Runnable m_MenuRunnable = new Runnable() {
		// Hides both menus together; ShowMenu reads only the top menu's visibility, so the two
		// must always stay in step.
		public void run() {
			m_TopMenu.setVisibility( View.GONE );
			m_BottomMenu.setVisibility( View.GONE );
		}
	};


	//================================================================================================//
	//============================================ STYLE =============================================//
	//================================================================================================//
	DigitalClockStyle GetCurrentStyle() {
		// Looks the saved name up in the loaded list. If no name was saved or no style matches,
		// the first entry is used and its name is saved so the next lookup finds it. For example,
		// a saved name whose row was deleted falls back to entry 0. The list must not be empty,
		// because get(0) would throw.
		String l_strStyleName = m_DigitalClockPreference.getCurrentStyleName(); 
		DigitalClockStyle l_DigitalClockStyle = null;
		if ( l_strStyleName != null ) {
			l_DigitalClockStyle = GetStyleWithName( l_strStyleName );
		}
		if ( l_DigitalClockStyle == null ) {
			l_DigitalClockStyle = m_DigitalClockStyleList.get( 0 );
			m_DigitalClockPreference.setCurrentStyleName( l_DigitalClockStyle.m_strName );
		}
		
		return l_DigitalClockStyle;
	}
	
	/**
	 * Linear search using exact, case-sensitive equals on each style's name, returning the first
	 * match or null. Every style must have a non-null name, since equals is called on it.
	 */
	DigitalClockStyle GetStyleWithName( String _strStyleName ) {
		DigitalClockStyle l_DigitalClockStyle;
		
		for ( Iterator<DigitalClockStyle> i_DigitalClockStyle = m_DigitalClockStyleList.iterator(); i_DigitalClockStyle.hasNext(); ) {
			l_DigitalClockStyle = i_DigitalClockStyle.next();
			
			if ( l_DigitalClockStyle.m_strName.equals( _strStyleName ) ) {
				return l_DigitalClockStyle;
			}
		}
		
		return null;
	}

	/**
	 * The relief view gets the style in both branches so it stays current while hidden; INVISIBLE
	 * keeps its space in the layout, unlike GONE. Brightness and icon tint are then applied,
	 * because both are read from the same style.
	 */
	private void SetStyle() {
		m_Clock.SetStyle( this, m_CurrentDigitalClockStyle );

		if ( m_CurrentDigitalClockStyle.m_bUseReliefDigit ) {
			m_Relief.SetStyle( this, m_CurrentDigitalClockStyle );
			m_Relief.setVisibility( View.VISIBLE );
		}
		else {
			m_Relief.SetStyle( this, m_CurrentDigitalClockStyle );
			m_Relief.setVisibility( View.INVISIBLE );
		}
		
		// SetImageForMenu must follow any style change, because GetDrawableIcon reads the menu
		// icon color of m_CurrentDigitalClockStyle.
		SetBrightness( m_CurrentDigitalClockStyle.m_iBrightness );
		
		SetImageForMenu();
	}

	
	private void CreateStyleQuickAction() {
		// Rebuilt on every style click, so the highlighted entry always matches the current style.
		m_StyleQuickAction = new QuickAction( this, 1 );

		// add action items into QuickAction
		for ( short i = 0; i < m_DigitalClockStyleList.size(); i++ ) {
			// Each item's action id is its list index i, which ProcessStyleClicked uses to index
			// back into m_DigitalClockStyleList. Only the item whose name matches the current
			// style is given the Col_Current_Style color.
			if ( m_DigitalClockStyleList.get( i ).m_strName.equals( m_CurrentDigitalClockStyle.m_strName ) ) {
				m_StyleQuickAction.addActionItem( new ActionItem( i, m_DigitalClockStyleList.get( i ).m_strName ), 
												getResources().getColor( R.color.Col_Current_Style ) );
			}
			else {
				m_StyleQuickAction.addActionItem( new ActionItem( i, m_DigitalClockStyleList.get( i ).m_strName ) );
			}
		}
		
		//setup the action item click listener
		m_StyleQuickAction.setOnActionItemClickListener( new QuickAction.OnActionItemClickListener() {			
			public void onItemClick( QuickAction source, int pos, int actionId ) {
				// pos is the item's position in the popup; its action id, not pos, is what selects
				// the style.
				ActionItem l_ActionItem = m_StyleQuickAction.getActionItem( pos );
				ProcessStyleClicked( l_ActionItem );
			}
		});
	}
	
	
	private void ProcessStyleClicked( ActionItem _ActionItem ) {
		// Resolves the style by list index, then saves its name so the choice outlasts the session
		// through GetCurrentStyle.
		m_CurrentDigitalClockStyle =  m_DigitalClockStyleList.get( _ActionItem.getActionId() );
		m_DigitalClockPreference.setCurrentStyleName( m_CurrentDigitalClockStyle.m_strName );	
		SetStyle();
		
		// Launch the runnable that will hide the Menu in 5 second
		m_MenuHandler.postDelayed( m_MenuRunnable, 5000 );
	}



	//================================================================================================//
	//================================= ON CLICK METHOD OVERRIDE =====================================//
	//================================================================================================//
	// When a click is performed on a style
	public void onStyleClicked( View view ) {
		// Cancels the auto-hide while the popup is open; ProcessStyleClicked posts it again once a
		// style is picked.
		m_MenuHandler.removeCallbacks( m_MenuRunnable );
		
		// Create QuickAction for items & styles
		CreateStyleQuickAction();
		// Show the QuickAction below the style icon and set its animation style
		boolean l_bIsTop = false;
		// false places the popup below the style icon.
		m_StyleQuickAction.show( m_ImgViewStyle, l_bIsTop );
		m_StyleQuickAction.setAnimStyle( 3 );
	}

	
	// When a click is performed on the Alarm Button
	public void onAlarmClicked( View view ) {
		// Create an intent to launch another Activity
		Intent l_Intent;
		l_Intent = new Intent( this, AlarmClock.class );
		// No menu timer change is made here; onPause drops the pending hide and onResume posts a
		// new one on return.
		startActivity( l_Intent );
		overridePendingTransition( R.anim.to_left_slide_next_in, R.anim.to_left_slide_main_out );
	}

	
	// When a click is performed on the Brightness Button
	public void onBrigthnessClicked( View view ) {
		// Remove menu display activation because we enter in configuration Activity
		m_MenuHandler.removeCallbacks( m_MenuRunnable );
		
		// Create an intent to launch another Activity
		Intent l_Intent;
		l_Intent = new Intent( this, BrightnessActivity.class );
		// The current brightness is sent as the starting value. The result comes back through
		// onActivityResult under BRIGHTNESS_REQUEST_CODE.
		l_Intent.putExtra( BrightnessActivity.INITIAL_BRIGHTNESS_VALUE, m_CurrentDigitalClockStyle.m_iBrightness );
		startActivityForResult( l_Intent, BRIGHTNESS_REQUEST_CODE );
	}

	
    /**
     * The system calls this before onResume. That is why the new brightness is written to the
     * database here: onResume reloads the list and replaces m_CurrentDigitalClockStyle, which
     * would otherwise drop the change.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Method called back from the intent when the activity finish using setResult() 
    	
        if ( requestCode == BRIGHTNESS_REQUEST_CODE ) {
            if ( resultCode == Activity.RESULT_OK ) {
            	// Falls back to the current brightness if the result has no BRIGHTNESS_VALUE
            	// extra.
            	m_CurrentDigitalClockStyle.m_iBrightness = data.getIntExtra( BrightnessActivity.BRIGHTNESS_VALUE, 
            												m_CurrentDigitalClockStyle.m_iBrightness );
            	
            	// Update the brightness of the current activity directly
            	SetBrightness( m_CurrentDigitalClockStyle.m_iBrightness );

            	// Update the database
            	DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter( this );
            	// Opening database
                l_DigitalClockStyleDbAdapter.open();
			
                // The row is matched by the style's name, so the name must not change between
                // loading and updating.
                l_DigitalClockStyleDbAdapter.UpdateStyleWithName( m_CurrentDigitalClockStyle.m_strName, 
            												m_CurrentDigitalClockStyle );
            	
				// Closing database because we don't need it anymore
            	l_DigitalClockStyleDbAdapter.close();
            }

    		// Launch the runnable that will hide the Menu in 5 second
    		m_MenuHandler.postDelayed( m_MenuRunnable, 5000 );
        }
    }


	// When a click is performed on the Config Button
	public void onConfigClicked( View view ) {
		// Create an intent to launch another Activity
		Intent l_Intent;
		// Same slide transition as the alarm screen; the menu timer is again handled by onPause
		// and onResume.
		l_Intent = new Intent( this, DigitalClockConfigActivity.class );
		startActivity( l_Intent );
		overridePendingTransition( R.anim.to_left_slide_next_in, R.anim.to_left_slide_main_out );
	}

	
	// When a click is performed on the Clock Layout
	public void onLayoutClicked( View view ) {
		// Toggles both menus between shown and hidden.
		ShowMenu();		
	}

	
	//================================================================================================//
	//============================================ METHOD ============================================//
	//================================================================================================//
	private void ShowMenu() {
		// bVisible of top and bottom menu, they should both have the same value
		if ( m_TopMenu.getVisibility() == View.VISIBLE ) {
			// The pending hide is removed here. Otherwise, a hide, show and second show within
			// five seconds would let the old timer hide the newly shown menus early.
			m_TopMenu.setVisibility( View.GONE );
			m_BottomMenu.setVisibility( View.GONE );
			// Stop the runnable
			m_MenuHandler.removeCallbacks( m_MenuRunnable );
		}
		else {
			// Each show posts a fresh five-second hide.
			m_TopMenu.setVisibility( View.VISIBLE );
			m_BottomMenu.setVisibility( View.VISIBLE );
			// Launch the runnable that will hide the Menu in 5 second
			m_MenuHandler.postDelayed( m_MenuRunnable, 5000 );
		}
	}
	
	
	/**
	 * Tints all four menu icons with the current style's menu icon color; it is called from
	 * SetStyle on every style change.
	 */
	private void SetImageForMenu() {
		m_ImgViewAlarm.setImageDrawable( GetDrawableIcon( this, R.drawable.clock_ic_alarm ) );
		m_ImgViewConfig.setImageDrawable( GetDrawableIcon( this, R.drawable.clock_ic_config ) );
		m_ImgViewBrigthness.setImageDrawable( GetDrawableIcon( this, R.drawable.clock_ic_brightness ) );
		m_ImgViewStyle.setImageDrawable( GetDrawableIcon( this, R.drawable.clock_ic_style ) );
	}
	
	
	public Drawable GetDrawableIcon( Context _Context, int _iRessources  ) {
		// mutate() gives this drawable its own state, so the color filter does not leak into other
		// drawables loaded from the same resource. SRC_ATOP paints the color only over the icon's
		// opaque pixels and keeps its alpha.
		Drawable l_Drawable = _Context.getResources().getDrawable( _iRessources );
		Drawable l_CopyDrawable = l_Drawable.mutate();
		l_CopyDrawable.setColorFilter( m_CurrentDigitalClockStyle.m_iMenuIconColor, PorterDuff.Mode.SRC_ATOP );
		return l_CopyDrawable;
	}


	private void LoadStyleList() {
		//Using database to save the clock style
		DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter( this );

		//Opening database
        l_DigitalClockStyleDbAdapter.open();
        
		// The order returned here sets both the fallback style in GetCurrentStyle and the action
		// ids used by the style popup.
		m_DigitalClockStyleList = l_DigitalClockStyleDbAdapter.GetAllStyle();
		
		//Closing database because we don't need it anymore
		l_DigitalClockStyleDbAdapter.close();
	}

	
	/**
	 * Builds the eight default styles and inserts them. On screens with a diagonal of 3.5 inches
	 * or less, each paired numeric argument takes its smaller value, for example 5 instead of 10
	 * and 0.5F instead of 1.
	 */
	private void CreateDigitalStyleDatabase() {
		// Modify value according to size of the screen
		Boolean l_IsSmallScreen = ( GetScreenInch() <= 3.5 );
		
		// Create the default styles
		DigitalClockStyle l_BlueGlowingStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Glowing_Blue ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_GLOWING,
				getResources().getColor( R.color.Col_Blue_Glowing_Digit ), 
				getResources().getColor( R.color.Col_Blue_Glowing_Day ), 
				getResources().getColor( R.color.Col_Blue_Glowing_Date ), 
				getResources().getColor( R.color.Col_Blue_Glowing_BatteryLevel ),
				getResources().getColor( R.color.Col_Blue_Glowing_NextAlarm ), 
				true, getResources().getColor( R.color.Col_Blue_Glowing_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_Blue_Glowing_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				80, getResources().getColor( R.color.Col_Blue_Glowing_Menu_Icon ) );

		DigitalClockStyle l_GreenGlowingStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Glowing_Green ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_GLOWING,
				getResources().getColor( R.color.Col_Green_Glowing_Digit ),
				getResources().getColor( R.color.Col_Green_Glowing_Day ), 
				getResources().getColor( R.color.Col_Green_Glowing_Date ), 
				getResources().getColor( R.color.Col_Green_Glowing_BatteryLevel ),
				getResources().getColor( R.color.Col_Green_Glowing_NextAlarm ), 
				true, getResources().getColor( R.color.Col_Green_Glowing_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_Green_Glowing_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				80, getResources().getColor( R.color.Col_Green_Glowing_Menu_Icon ) );
		
		DigitalClockStyle l_SunnyDayStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Sunny_Day ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_GLOWING,
				getResources().getColor( R.color.Col_White_Glowing_Digit ), 
				getResources().getColor( R.color.Col_White_Glowing_Day ), 
				getResources().getColor( R.color.Col_White_Glowing_Date ), 
				getResources().getColor( R.color.Col_White_Glowing_BatteryLevel ),
				getResources().getColor( R.color.Col_White_Glowing_NextAlarm ), 
				true, getResources().getColor( R.color.Col_White_Glowing_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_White_Glowing_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				100, getResources().getColor( R.color.Col_White_Glowing_Menu_Icon ) );

		DigitalClockStyle l_ModernWhiteStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Modern_White ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_MODERN,
				getResources().getColor( R.color.Col_White_Spooky_Digit ),
				getResources().getColor( R.color.Col_White_Spooky_Day ), 
				getResources().getColor( R.color.Col_White_Spooky_Date ), 
				getResources().getColor( R.color.Col_White_Spooky_BatteryLevel ),
				getResources().getColor( R.color.Col_White_Spooky_NextAlarm ), 
				true, getResources().getColor( R.color.Col_White_Spooky_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_White_Spooky_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				70, getResources().getColor( R.color.Col_White_Spooky_Menu_Icon ) );
		
		DigitalClockStyle l_ModernBlueStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Modern_Blue ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_MODERN,
				getResources().getColor( R.color.Col_Blue_Spooky_Digit ), 
				getResources().getColor( R.color.Col_Blue_Spooky_Day ), 
				getResources().getColor( R.color.Col_Blue_Spooky_Date ), 
				getResources().getColor( R.color.Col_Blue_Spooky_BatteryLevel ),
				getResources().getColor( R.color.Col_Blue_Spooky_NextAlarm ), 
				true, getResources().getColor( R.color.Col_Blue_Spooky_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_Blue_Spooky_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				70, getResources().getColor( R.color.Col_Blue_Spooky_Menu_Icon ) );

		DigitalClockStyle l_ModernGreenStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Modern_Green ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_MODERN,
				getResources().getColor( R.color.Col_Green_Spooky_Digit ), 
				getResources().getColor( R.color.Col_Green_Spooky_Day ), 
				getResources().getColor( R.color.Col_Green_Spooky_Date ), 
				getResources().getColor( R.color.Col_Green_Spooky_BatteryLevel ),
				getResources().getColor( R.color.Col_Green_Spooky_NextAlarm ), 
				true, getResources().getColor( R.color.Col_Green_Spooky_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_Green_Spooky_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				70, getResources().getColor( R.color.Col_Green_Spooky_Menu_Icon ) );

		// Unlike the glowing and modern styles, this one uses 0.6f for all four size values
		// whatever the screen size. It also flips the two boolean flags and passes
		// R.drawable.bg_black_to_gray where the others pass 0.
		DigitalClockStyle l_EngravedStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Engraved ),
				DigitalClockStyle.DEFAULT_FONT_NAME, DigitalClockStyle.LOOK_ENGRAVED,
				getResources().getColor( R.color.Col_Engraved_Digit ), 
				getResources().getColor( R.color.Col_Engraved_Day ), 
				getResources().getColor( R.color.Col_Engraved_Date ), 
				getResources().getColor( R.color.Col_Engraved_BatteryLevel ),
				getResources().getColor( R.color.Col_Engraved_NextAlarm ), 
				true, getResources().getColor( R.color.Col_Engraved_Shadow ), 
				0.6f, 0.6f, 0.6f, 0.6f, 1, 1, 
				false, getResources().getColor( R.color.Col_Engraved_Relief ),
				true, 0xFF000000, 0, 0, 0, R.drawable.bg_black_to_gray, 
				70, getResources().getColor( R.color.Col_Engraved_Menu_Icon ) );

		DigitalClockStyle l_NightStyle = new DigitalClockStyle( getString( R.string.Clock_Style_Name_Night ),
				DigitalClockStyle.DEFAULT_FONT_NAME,
				DigitalClockStyle.LOOK_GLOWING,
				getResources().getColor( R.color.Col_Night_Digit ), 
				getResources().getColor( R.color.Col_Night_Day ), 
				getResources().getColor( R.color.Col_Night_Date ), 
				getResources().getColor( R.color.Col_Night_BatteryLevel ),
				getResources().getColor( R.color.Col_Night_NextAlarm ), 
				true, getResources().getColor( R.color.Col_Night_Shadow ), 
				( l_IsSmallScreen ? 5 : 10 ), ( l_IsSmallScreen ? 3 : 6 ), ( l_IsSmallScreen ? 1 : 2 ),
				( l_IsSmallScreen ? 0.5F : 1 ), 0, 0,
				true, getResources().getColor( R.color.Col_Night_Relief ),
				false, 0xFF000000, 0, 0, 0, 0, 
				0, getResources().getColor( R.color.Col_Night_Menu_Icon ) );

		//Using database to save the clock style
	    DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter( this );
	    //Opening database
        l_DigitalClockStyleDbAdapter.open();
		
        // Insert default styles into database
        l_DigitalClockStyleDbAdapter.InsertStyle( l_BlueGlowingStyle );
        // Rows are inserted in this order, which differs from the construction order: the modern
        // blue and green styles go in before modern white.
        l_DigitalClockStyleDbAdapter.InsertStyle( l_GreenGlowingStyle );
        l_DigitalClockStyleDbAdapter.InsertStyle( l_SunnyDayStyle );
        l_DigitalClockStyleDbAdapter.InsertStyle( l_ModernBlueStyle );
        l_DigitalClockStyleDbAdapter.InsertStyle( l_ModernGreenStyle );
        l_DigitalClockStyleDbAdapter.InsertStyle( l_ModernWhiteStyle );
        l_DigitalClockStyleDbAdapter.InsertStyle( l_EngravedStyle );
        l_DigitalClockStyleDbAdapter.InsertStyle( l_NightStyle );

		//Closing database because we don't need it anymore
	    l_DigitalClockStyleDbAdapter.close();
	}

	
	private void SetBrightness( int _Brightness ) {
		// A value of 0 is raised to 1, so the window brightness is never set to exactly 0.0f.
		if ( _Brightness == 0 ) _Brightness = 1;
		WindowManager.LayoutParams l_LayoutParams = getWindow().getAttributes();
		// Converts a percentage to the 0.0 to 1.0 range of screenBrightness; for example 80 gives
		// 0.8f and a stored 0 gives 0.01f.
		l_LayoutParams.screenBrightness = _Brightness / 100.0f;
		getWindow().setAttributes( l_LayoutParams );
	}


	@SuppressWarnings("deprecation")
	private double GetScreenInch() {
		// Estimates the screen diagonal in inches by dividing each pixel dimension by densityDpi,
		// which is a density bucket rather than the measured dpi, and applying Pythagoras.
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics( dm );   
		int width = dm.widthPixels;   
		int height = dm.heightPixels;   
		int dens = dm.densityDpi;   
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow( wi, 2 );
		double y = Math.pow( hi, 2 );
		// For example, 480 x 800 at 240 dpi gives 2.0 and 3.33 inches, and sqrt(4 + 11.11) is
		// about 3.89, so that screen does not count as small.
		double screenInches = Math.sqrt( x + y );   
		return screenInches;
	}
	

	private boolean IsAuthorizedVersion() {
		// Returns true unconditionally, so onResume never reaches showDialog.
		return true;
	}


	/**
	 * On the first call it stores today's date as the install date and returns false. Later calls
	 * count whole days since that date and return true only once more than seven have passed.
	 */
	private boolean IsExpiredVersion() {
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
		String l_strInstallDate = m_DigitalClockPreference.getInstallDate();
		Date now, installDate;
		boolean LimitExpired = false;
		
		if ( l_strInstallDate == null ) {
			// It's the first execution of the application
			now = new Date();
			l_strInstallDate = formatter.format( now );
			m_DigitalClockPreference.setInstallDate( l_strInstallDate );
		}
		else {
			try {
				// Convert the install date in string to a date
				installDate = formatter.parse( l_strInstallDate );
				
				// Calculate the number of day since installation
				now = new Date();
				long diff = now.getTime() - installDate.getTime();
				// The install date is parsed as local midnight, so 8.6 elapsed days truncate to 8,
				// and 8 > 7 means expired; exactly 7 days is not. A parse failure leaves the
				// result false.
				long diffDays = diff / ( ONE_DAY );
				
				// If more than 7 days are passed, the version is expired
				if ( diffDays > 7 ) {
					LimitExpired = true;
				}
			} catch( ParseException e ) {
				e.printStackTrace();
			}
		}
			
		return LimitExpired;
	}

}
