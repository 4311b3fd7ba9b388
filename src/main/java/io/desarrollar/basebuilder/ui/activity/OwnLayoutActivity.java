/*
 * Lets the user choose a base layout image and show it in a floating overlay window. On creation a
 * bundled default drawable is loaded into a zoomable PhotoView. Picking from the gallery replaces
 * layoutUri, sometimes after a storage permission round trip, and loads the picked image scaled
 * down. The toolbar action checks the overlay permission on Android 6.0 and later, sending the
 * user to the system settings screen when it is missing. It then either starts
 * FloatingWindowService with layoutUri or, if the service is already running, sends it the current
 * URI. isPicked records whether a pick finished, and both back paths turn it into RESULT_OK or
 * RESULT_CANCELED.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.squareup.picasso.Picasso;

import io.desarrollar.basebuilder.BaseBuilderApp;
import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.service.FloatingWindowService;
import io.desarrollar.basebuilder.ui.widget.PaperButton;
import io.desarrollar.basebuilder.util.DisplayUtils;
import io.desarrollar.basebuilder.util.ImagePickUtils;
import io.desarrollar.basebuilder.util.LogUtils;

import uk.co.senab.photoview.PhotoView;

import wei.mark.standout.StandOutWindow;

public class OwnLayoutActivity extends BaseActivity
{
	
	/**
	 * Used as the log tag and as the screen name passed to recordScreenView.
	 */
	private static String TAG = OwnLayoutActivity.class.getSimpleName();
	/**
	 * Request code attached to the data bundle that showFloatingWindow sends to the running window
	 * service.
	 */
	private static final int REQUEST_CODE = 101;
	/**
	 * Request code for the overlay permission settings screen; onActivityResult matches it to
	 * decide whether to open the window on return.
	 */
	private static final int REQUEST_CODE_FOLATING_WINDOW = 1001;
	private PaperButton btnSelectImage;
	private PhotoView imageView;
	/**
	 * Starts as the bundled default drawable and is replaced by the gallery pick;
	 * showFloatingWindow hands whatever it holds to the service.
	 */
	private Uri layoutUri;
	private TextView tvInstructions;
	/**
	 * Set only once a picked image is actually loaded, so a pick still waiting on a permission
	 * grant does not count.
	 */
	private boolean isPicked = false;
	
	
	private void initViews ()
	{
		
		tvInstructions = (TextView) findViewById ( R.id.tv_instruction_own_layout );
		imageView = (PhotoView) findViewById ( R.id.iv_ac_own_layout );
		// A resource URI lets Picasso load the default image the same way as a picked one, and
		// gives showFloatingWindow a URI to send even before any pick.
		layoutUri = Uri.parse ( "android.resource://" + getPackageName () + "/drawable/default_base" );
		
		// fit() waits until the PhotoView has been measured, then scales the default image to its
		// bounds.
		Picasso.get ()
		       .load ( layoutUri )
		       .fit ()
		       .centerInside ()
		       .into ( imageView );
		
		
		btnSelectImage = (PaperButton) findViewById ( R.id.btn_ac_own_layout_select_image );
		btnSelectImage.setOnClickListener ( new View.OnClickListener ()
		{
			
			@Override
			public void onClick ( View v )
			{
				
				pickImageFromGallery ();
			}
		} );
		
	}
	
	
	private void loadImage ( Uri mUri, PhotoView mImageView )
	{
		
		// The picked image is bounded by OWN_IMAGE_WIDTH by OWN_IMAGE_HEIGHT with its aspect ratio
		// kept; onlyScaleDown leaves smaller images at their own size, and HIGH priority moves
		// this request ahead of other queued Picasso loads.
		Picasso.get ()
		       .load ( mUri )
		       .resize ( DisplayUtils.OWN_IMAGE_WIDTH, DisplayUtils.OWN_IMAGE_HEIGHT )
		       .centerInside ()
		       .priority ( Picasso.Priority.HIGH )
		       .onlyScaleDown ()
		       .into ( mImageView );
		
		
	}
	
	
	/**
	 * Highlights the given view with an explanatory text. showcaseId is passed as the library's
	 * usage id, which tells one showcase apart from another; performClick(false) keeps a tap on
	 * the highlight from firing the item itself.
	 */
	private void showIntro ( View view, String showcaseId, String content )
	{
		
		MaterialIntroView.Builder builder = new MaterialIntroView.Builder ( this )
			.setFocusGravity ( FocusGravity.CENTER )
			.setFocusType ( Focus.MINIMUM )
			.setDelayMillis ( 200 )
			.enableFadeAnimation ( true )
			.performClick ( false )
			.setInfoText (content)
			.setTarget ( view )
			.setUsageId ( showcaseId ); // THIS SHOULD BE UNIQUE ID
		
		// Dot animation only for left-to-right layouts
		if ( !isRTL() )
		{
			builder.enableDotAnimation ( true );
		}
		
		// Show it
		builder.show ();
	}
	
	
	@Override
	public void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		
		super.onActivityResult ( requestCode, resultCode, data );
		Log.e ( TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode );
		
		// On return from the overlay settings screen, resultCode is not consulted; only the
		// current permission state decides. If permission is still missing, nothing happens and
		// the user must tap the action again.
		if (requestCode == REQUEST_CODE_FOLATING_WINDOW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //for android 6.0 or later
		{
			Log.d (TAG, "onActivityResult : 11");
			if ( Settings.canDrawOverlays ( BaseBuilderApp.getContext () ) )
			{
				Log.d (TAG, "onActivityResult : 22");
				showFloatingWindow ();
			}
		}
		
		// The remaining branch handles only a successful gallery pick; a cancelled pick leaves
		// layoutUri and isPicked as they were.
		if ( resultCode == Activity.RESULT_OK )
		{
			if ( requestCode == REQUEST_CODE_VIEW_GALLERY_IMAGE )
			{
				// Получаем Uri выбранного изображения
				layoutUri = ImagePickUtils.getPickImageResultUri ( this, data );
				
				Log.e ( TAG, "onActivityResult : 1 URI : " + layoutUri.toString () );
				
				// Для получения URI файла на SdCard необходимо указать разрешение READ_EXTERNAL_STORAGE
				
				boolean isReadExternalStorageRequired = ImagePickUtils.isReadExternalStoragePermissionsRequired ( this, layoutUri );
				
				// When the storage permission is needed the image is not shown yet, but layoutUri
				// already holds the new URI, and onRequestPermissionsResult completes the load
				// once the grant arrives.
				if ( isReadExternalStorageRequired )
				{
					Log.e ( TAG, "onActivityResult : 2" );
					ActivityCompat.requestPermissions ( this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0 );
				}
				else
				{
					Log.e ( TAG, "onActivityResult : 3" );
					
					// Hides the instruction text only once a real image replaces the default.
					tvInstructions.setVisibility ( View.INVISIBLE );
					isPicked = true;
					loadImage ( layoutUri, imageView );
					
				}
				
			}
		}
	}
	
	
	@Override
	public void onBackPressed ()
	{
		
		// Tells the caller whether a layout image was chosen on this screen; the empty intent
		// carries no data.
		if ( isPicked )
		{
			
			Intent intent = new Intent ();
			setResult ( Activity.RESULT_OK, intent );
		}
		else
		{
			setResult ( Activity.RESULT_CANCELED );
		}
		
		recordEvent ( "click_back_device", "floating_window", "click_back" );
		super.onBackPressed ();
	}
	
	
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.ac_own_layout );
		String title = getString ( R.string.cbd_screen_title_text_floating_window );
		setupToolbar ( title );
		initViews ();
		
		// Runs on every creation of this screen, so the counter also advances on each rotation.
		incrementAdShowCounter ();
		
		recordScreenView ( TAG );
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate ( R.menu.menu_ac_own_layout, menu );
		
		
		try
		{
			
			
			// Posting defers the lookup to a later message on the main thread, after the menu has
			// been inflated into the toolbar, so the item's view can be found as the showcase
			// target.
			Handler handler = new Handler ();
			handler.post ( new Runnable ()
			{
				
				@Override
				public void run ()
				{
					
					View view = findViewById ( R.id.menu_start_window );
					showIntro ( view,
					            "intro_floating_window",
					            getResources ().getString ( R.string.cbd_showcase_title_overlay_window ) );
					
				}
				
			} );
			
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected ( @NonNull MenuItem item )
	{
		
		// Handle item selection
		switch ( item.getItemId () )
		{
			case R.id.menu_start_window:
				
				recordEvent ( "start_floating_window", "floating_window", "click_start_window" );
				
				// Below Android 6.0 the short-circuit skips the overlay check, and the window is
				// shown directly.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays ( BaseBuilderApp.getContext () ) )
				{
					Intent intent = new Intent ( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					                             Uri.parse ( "package:" + getPackageName () ) );
					// The result comes back to onActivityResult under
					// REQUEST_CODE_FOLATING_WINDOW, which opens the window if the user granted
					// permission.
					startActivityForResult ( intent, REQUEST_CODE_FOLATING_WINDOW );
					
				}
				else
				{
					showFloatingWindow ();
				}
				
				
				break;
			
			case android.R.id.home:
				
				// Up navigation reports the same result as the device back button, then finishes
				// explicitly.
				if ( isPicked )
				{
					
					Intent intent = new Intent ();
					setResult ( Activity.RESULT_OK, intent );
				}
				else
				{
					setResult ( Activity.RESULT_CANCELED );
				}
				
				finish ();
				
				recordEvent ( "click_back_action_bar", "floating_window", "click_back" );
				break;
			
			default:
				break;
		}
		
		// Handled items still fall through to the superclass, whose return value becomes the
		// result.
		return super.onOptionsItemSelected ( item );
	}
	
	
	@Override
	public void onRequestPermissionsResult ( int requestCode, @NonNull String[] permissions,
	                                         @NonNull int[] grantResults )
	{
		
		Log.e ( TAG, "onRequestPermissionsResult : requestCode : " + requestCode );
		// Функция getPickImageResultUri() может возвратить URI, который требует, чтобы разрешение READ_EXTERNAL_STORAGE было предоставлено
		if ( layoutUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
		{
			
			Log.i ( TAG, "onRequestPermissionsResult : called" );
			
			tvInstructions.setVisibility ( View.INVISIBLE );
			isPicked = true;
			loadImage ( layoutUri, imageView );
			
		}
		else
		{
			Toast.makeText ( this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG ).show ();
		}
	}
	
	
	public void pickImageFromGallery ()
	{
		
		// The pick result returns to onActivityResult under REQUEST_CODE_VIEW_GALLERY_IMAGE.
		ImagePickUtils.startPickImageActivity ( this, REQUEST_CODE_VIEW_GALLERY_IMAGE );
	}
	
	
	public void showFloatingWindow ()
	{
		
		// A running service receives only a data message carrying the URI; otherwise the window is
		// created with layoutUri as its startup data.
		if ( FloatingWindowService.RUNNING )
		{
			
			LogUtils.LOGE ( TAG, "FloatingWindowService : RUNNING : true" );
			
			if ( layoutUri != null )
			{
				Bundle bundle = new Bundle ();
				// is_uri_updated true marks this bundle as carrying image_uri; SettingsActivity
				// sends the same key as false together with a transparency level.
				bundle.putBoolean ( "is_uri_updated", true );
				bundle.putString ( "image_uri", layoutUri.toString () );
				StandOutWindow.sendData ( OwnLayoutActivity.this,
				                          FloatingWindowService.class,
				                          StandOutWindow.DEFAULT_ID,
				                          REQUEST_CODE,
				                          bundle,
				                          null, 0 );
			}
			
		}
		else
		{
			
			LogUtils.LOGE ( TAG, "FloatingWindowService : RUNNING : false" );
			if ( layoutUri != null )
			{
				// Nothing is shown when layoutUri is null; after initViews it is normally the
				// default drawable URI.
				StandOutWindow.show ( OwnLayoutActivity.this, FloatingWindowService.class, StandOutWindow.DEFAULT_ID,
				                      layoutUri );
			}
		}
		
	}
	
}
