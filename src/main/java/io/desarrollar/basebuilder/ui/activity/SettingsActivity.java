/*
 * Shows the settings list and applies its two handled rows: the floating window's transparency
 * level and whether a controller is shown. onCreate reads the level from preferences, defaulting
 * to 3, and keeps it in level. tempLevel follows the dialog's slider until Done stores it and, if
 * FloatingWindowService is running, pushes it to the window. Row 1 flips the stored
 * show_controller flag and refreshes the list. Both back paths return RESULT_OK.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.service.FloatingWindowService;
import io.desarrollar.basebuilder.ui.adapter.SettingsAdapter;
import io.desarrollar.basebuilder.util.LogUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import wei.mark.standout.StandOutWindow;

public class SettingsActivity extends BaseActivity
{
	
	private static final String TAG = SettingsActivity.class.getSimpleName ();
	/**
	 * Request code attached to the transparency bundle sent to the running window service.
	 */
	private static final int REQUEST_CODE = 101;
	private MaterialDialog mTransparencyDialog;
	/**
	 * The saved transparency level in slider units; the slider shows it times ten.
	 */
	private int level = 3;
	/**
	 * The slider's current value while the dialog is open; it is copied into level only when Done
	 * is pressed.
	 */
	private int tempLevel = 3;
	
	private SettingsAdapter mAdapter;
	private ListView lvSettings;
	
	
	private void showTransparencyDialog ()
	{
		
		// The slider opens at the saved level, so a value left by a dialog closed with back or
		// outside is dropped.
		tempLevel = level;
		mTransparencyDialog = new MaterialDialog.Builder ( this )
			.title ( R.string.cbd_dialog_trans_title )
			.customView ( R.layout.layout_custom_seekbar, false )
			.negativeText ( R.string.cbd_btn_text_cancel )
			.positiveText ( R.string.cbd_btn_text_done )
			.onPositive ( new MaterialDialog.SingleButtonCallback ()
			{
				@Override
				public void onClick ( @NonNull MaterialDialog dialog, @NonNull DialogAction which )
				{
					
					// If Done is pressed with an unchanged value, nothing is written to
					// preferences and no message is sent.
					if ( level == tempLevel )
					{
						return;
					}
					
					level = tempLevel;
					
					// The level is saved even when no window is open, so the service can read it
					// later.
					PreferenceBackend.storeIntValueTo ( SettingsActivity.this, "transparency_level", level );
					
					if ( FloatingWindowService.RUNNING )
					{
						Bundle params = new Bundle ();
						// is_uri_updated false tells the service this bundle carries a
						// transparency_level instead of an image_uri.
						params.putBoolean ( "is_uri_updated", false );
						params.putInt ( "transparency_level", level );
						StandOutWindow.sendData ( SettingsActivity.this,
						                          FloatingWindowService.class,
						                          StandOutWindow.DEFAULT_ID,
						                          REQUEST_CODE,
						                          params,
						                          null,
						                          0 );
					}
					
					
				}
			} )
			.onNegative ( new MaterialDialog.SingleButtonCallback ()
			{
				@Override
				public void onClick ( @NonNull MaterialDialog dialog, @NonNull DialogAction which )
				{
					
					// Cancel discards the slider value by resetting it to the saved level.
					tempLevel = level;
					dialog.dismiss ();
				}
			} )
			.build ();
		
		// The slider lives in the custom layout, so it can be looked up only after build() has
		// inflated the dialog.
		DiscreteSeekBar sbTransparency = (DiscreteSeekBar) mTransparencyDialog.getCustomView ()
		                                                                      .findViewById (
			                                                                      R.id.sb_transparency_control );
		// Set before the listener is attached, so this initial value does not pass through
		// onProgressChanged.
		sbTransparency.setProgress ( level );
		sbTransparency.setNumericTransformer ( new DiscreteSeekBar.NumericTransformer ()
		{
			@Override
			public int transform ( int value )
			{
				
				// Changes only the displayed label: level 3 shows as 30, while tempLevel still
				// stores 3.
				return value * 10;
			}
		} );
		
		sbTransparency.setOnProgressChangeListener ( new DiscreteSeekBar.OnProgressChangeListener ()
		{
			@Override
			public void onProgressChanged ( DiscreteSeekBar seekBar, int value, boolean fromUser )
			{
				
				LogUtils.LOGI ( TAG, "onProgressChanged : value : " + value );
				// fromUser is not checked, so any progress change updates tempLevel.
				tempLevel = value;
			}
			
			
			@Override
			public void onStartTrackingTouch ( DiscreteSeekBar seekBar )
			{
				
			}
			
			
			@Override
			public void onStopTrackingTouch ( DiscreteSeekBar seekBar )
			{
				
			}
		} );
		
		mTransparencyDialog.show ();
	}
	
	
	public void initViews ()
	{
		
		lvSettings = (ListView) findViewById ( R.id.lv_settings_list );
		
		mAdapter = new SettingsAdapter ( this );
		lvSettings.setAdapter ( mAdapter );
		
		lvSettings.setOnItemClickListener ( new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
			{
				
				LogUtils.LOGI ( TAG, "onItemClick : position : " + position );
				
				// Positions match the adapter's row order: 0 opens the transparency dialog and 1
				// toggles the controller; other rows do nothing.
				switch ( position )
				{
					case 0:
						
						showTransparencyDialog ();
						recordEvent ( "click_transparency", "settings", "click_transparency_level" );
						break;
					
					case 1:
						
						// Defaults to true when nothing is stored, so the first tap on a fresh
						// install stores false.
						boolean currentValue = PreferenceBackend.getBooleanValueOf ( SettingsActivity.this,
						                                                             "show_controller",
						                                                             true );
						PreferenceBackend.storeBooleanValueTo ( SettingsActivity.this,
						                                        "show_controller",
						                                        !currentValue );
						
						// Redraws the rows so the list can reflect the flipped flag.
						mAdapter.notifyDataSetChanged ();
						break;
				}
				
			}
		} );
	}
	
	
	@Override
	public void onBackPressed ()
	{
		
		Intent intent = new Intent ();
		setResult ( Activity.RESULT_OK, intent );
		
		recordEvent ( "click_back_device", "settings", "click_back" );
		super.onBackPressed ();
	}
	
	
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.ac_settings );
		String title = getString ( R.string.cbd_screen_title_settings );
		setupToolbar ( title );
		
		
		// Loaded before initViews, so the dialog always opens at the saved level.
		level = PreferenceBackend.getIntValueOf ( this, "transparency_level", 3 );
		
		tempLevel = level;
		
		initViews ();
		
		incrementAdShowCounter ();
		
		recordScreenView ( TAG );
	}
	
	
	@Override
	public void onDestroy ()
	{
		
		super.onDestroy ();
		Log.e ( TAG, "onDestroy" );
		
		// Drops the references to the list, adapter and dialog held by this activity.
		lvSettings = null;
		mAdapter = null;
		mTransparencyDialog = null;
	}
	
	
	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
		
		switch ( item.getItemId () )
		{
			
			case android.R.id.home:
				
				Intent intent = new Intent ();
				setResult ( Activity.RESULT_OK, intent );
				finish ();
				
				recordEvent ( "click_back_action_bar", "settings", "click_back" );
				// Returning true marks the item as handled here, so the superclass is not called
				// for it.
				return true;
		}
		
		return super.onOptionsItemSelected ( item );
	}
}
