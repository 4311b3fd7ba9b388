/*
 * Shows the signed-in account's profile and lets the user edit the village name and player tag.
 * Views are looked up in onCreate, but data arrives only once the service connection calls
 * onBackendConnected, which caches the account from layoutService and fills the screen. The two
 * edit buttons open dialogs with this activity passed as the callback target. updateVillageName
 * and updatePlayerTag change the on-screen field and the cached Profile, then ask layoutService to
 * store the new value. onUserProfileUpdate redraws everything from the account, and both back
 * paths return RESULT_OK.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Profile;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.DisplayUtils;

public class ProfileActivity extends BindServiceActivity implements LayoutService.OnUserUpdate
{
	private static final String TAG = ProfileActivity.class.getSimpleName ();
	private BezelImageView ivProfilePhoto;
	private TextView tvName, tvEmail, tvJoinDate;
	/**
	 * Editable fields that display the profile's village name and player tag; changes are saved
	 * through the edit dialogs.
	 */
	private MaterialEditText tvVillageName, tvPlayerTag;
	private ImageView ivEditName, ivEditTag;
	private FrameLayout flEditName, flEditTag;
	
	/**
	 * Only the views are prepared here; the account data fills them later, in onBackendConnected.
	 */
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.ac_profile );
		
		String title = getString ( R.string.cbd_screen_title_profile );
		setupToolbar ( title );
		
		
		incrementAdShowCounter ();
		initViews ();
		
		recordScreenView ( TAG );
	}
	
	
	@Override
	public void onBackPressed ()
	{
		
		// The result is always RESULT_OK with an empty intent, whether or not anything was edited.
		Intent intent = new Intent ();
		setResult ( Activity.RESULT_OK, intent );
		
		recordEvent ( "click_back_device", "profile", "click_back" );
		super.onBackPressed ();
	}
	
	
	private void initViews ()
	{
		
		ivProfilePhoto = (BezelImageView) findViewById ( R.id.iv_ac_profile_photo );
		tvName = (TextView) findViewById ( R.id.tv_ac_profile_name );
		tvEmail = (TextView) findViewById ( R.id.tv_ac_profile_email );
		tvJoinDate = (TextView) findViewById ( R.id.tv_ac_profile_join_date );
		tvVillageName = (MaterialEditText) findViewById ( R.id.tv_ac_profile_village_name );
		tvPlayerTag = (MaterialEditText) findViewById ( R.id.tv_ac_profile_player_tag );
		
		ivEditName = (ImageView) findViewById ( R.id.iv_ac_profile_edit_village_name );
		// Both edit buttons get the same 16dp grey FontAwesome edit icon.
		ivEditName.setImageDrawable (
			new IconicsDrawable ( this ).icon ( FontAwesome.Icon.faw_edit )
			                            .color ( getResources ().getColor ( R.color.grey600 ) )
			                            .sizeDp ( 16 ) );
		
		ivEditTag = (ImageView) findViewById ( R.id.iv_ac_profile_edit_player_tag );
		ivEditTag.setImageDrawable (
			new IconicsDrawable ( this ).icon ( FontAwesome.Icon.faw_edit )
			                            .color ( getResources ().getColor ( R.color.grey600 ) )
			                            .sizeDp ( 16 ) );
		
		flEditName = (FrameLayout) findViewById ( R.id.fl_ac_profile_name_btn_container );
		flEditName.setOnClickListener ( new View.OnClickListener ()
		{
			
			@Override
			public void onClick ( View v )
			{
				
				// mAccount is set only in onBackendConnected; a tap before then has nothing to edit.
				if ( mAccount == null )
				{
					return;
				}
				// The dialog opens with the current village name filled in and gets this activity
				// as the object to report back to.
				DialogUtils.showEditNameDialog ( ProfileActivity.this,
				                                 getString ( R.string.cbd_text_profile_name_hint ),
				                                 mAccount.getProfile ().getVillageName (),
				                                 ProfileActivity.this );
			}
		} );
		
		flEditTag = (FrameLayout) findViewById ( R.id.fl_ac_profile_tag_btn_container );
		flEditTag.setOnClickListener ( new View.OnClickListener ()
		{
			
			@Override
			public void onClick ( View v )
			{
				
				if ( mAccount == null )
				{
					return;
				}
				// Same flow as the name button, prefilled with the current player tag.
				DialogUtils.showEditTagDialog ( ProfileActivity.this,
				                                getString ( R.string.cbd_text_profile_tag_hint ),
				                                mAccount.getProfile ().getPlayerTag (),
				                                ProfileActivity.this );
			}
		} );
	}
	
	
	private void updateProfileInfoUI ()
	{
		
		// Called before the backend connects, this leaves the views at their layout defaults.
		if ( mAccount == null )
		{
			return;
		}
		
		// Empty or missing names fall back to a localized placeholder text; the email below
		// follows the same rule.
		if ( !TextUtils.isEmpty ( mAccount.getName () ) )
		{
			tvName.setText ( "" + mAccount.getName () );
		}
		else
		{
			tvName.setText ( getString ( R.string.cbd_text_unknown_name ) );
		}
		
		if ( !TextUtils.isEmpty ( mAccount.getEmail () ) )
		{
			tvEmail.setText ( "" + mAccount.getEmail () );
		}
		else
		{
			tvEmail.setText ( getString ( R.string.cbd_text_unknown_email ) );
		}
		
		Profile profile = mAccount.getProfile ();
		if ( profile != null )
		{
			// setText shows a village name or player tag not set yet (null) as an empty field.
			tvVillageName.setText ( profile.getVillageName () );
			tvPlayerTag.setText ( profile.getPlayerTag () );
			// The stored join date is formatted by DisplayUtils before display.
			tvJoinDate.setText ( "" + DisplayUtils.getJoinTime ( profile.getJoinDate () ) );
		}
		
		
		// Without a photo URL the view keeps whatever its layout sets; with one, the placeholder
		// shows while loading, and fit plus centerCrop fill the bezel frame.
		if ( !TextUtils.isEmpty ( mAccount.getPhotoUrl () ) )
		{
			
			Uri url = Uri.parse ( mAccount.getPhotoUrl () );
			
			Picasso.get ()
			       .load ( url )
			       .placeholder ( R.drawable.account_photo_default )
			       .fit ()
			       .centerCrop ()
			       .into ( ivProfilePhoto );
		}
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
				
				recordEvent ( "click_back_action_bar", "profile", "click_back" );
				break;
		}
		
		return super.onOptionsItemSelected ( item );
	}
	
	
	@Override
	public void onBackendConnected ()
	{
		
		this.mAccount = layoutService.getAccount ();
		// Covers a connection that completes before the views have been looked up, so
		// updateProfileInfoUI never writes to null views.
		if ( ivProfilePhoto == null )
		{
			initViews ();
		}
		updateProfileInfoUI ();
	}
	
	
	/**
	 * Does nothing until the account is known. The field and the cached Profile are updated first,
	 * so the screen changes at once, before layoutService stores the value.
	 */
	public void updateVillageName ( String villageName )
	{
		
		if ( mAccount != null )
		{
			
			tvVillageName.setText ( "" + villageName );
			Profile mProfile = mAccount.getProfile ();
			if ( mProfile != null )
			{
				mProfile.setVillageName ( villageName );
			}
			layoutService.updateUserProfileVillageName ( villageName );
		}
		
	}
	
	
	/**
	 * Mirrors updateVillageName for the player tag: screen first, then the cached Profile, then
	 * layoutService.
	 */
	public void updatePlayerTag ( String playerTag )
	{
		
		if ( mAccount != null )
		{
			
			tvPlayerTag.setText ( "" + playerTag );
			Profile mProfile = mAccount.getProfile ();
			if ( mProfile != null )
			{
				mProfile.setPlayerTag ( playerTag );
			}
			layoutService.updateUserProfilePlayerTag ( playerTag );
		}
		
	}
	
	
	/**
	 * Redraws the whole screen from the cached account, not only the field that changed.
	 */
	@Override
	public void onUserProfileUpdate ()
	{
		
		updateProfileInfoUI ();
	}
	
	
	/**
	 * Intentionally left empty: nothing on this screen reacts to general user data updates.
	 */
	@Override
	public void onUserDataUpdate ()
	{
		
	}
}
