/*
 * Shows a static instructions screen whose third instruction is formatted with the app's label,
 * plus a close icon drawn from a FontAwesome glyph. Tapping the close icon finishes the activity,
 * and opening the screen counts towards the ad-show counter.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.desarrollar.basebuilder.R;

public class InstructionActivity extends BaseActivity {

    private static final String TAG = "InstructionActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_instructions);
        recordScreenView(TAG);
        incrementAdShowCounter();
        TextView tvPostInstruction = (TextView) findViewById(R.id.tv_post_instruction_3);
        tvPostInstruction.setText(getString(R.string.cbd_instruction_text_3, getAppLable(this)));
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close_screen);
        ivClose.setImageDrawable(
                new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_remove)
                        .color(getResources().getColor(R.color.grey50))
                        .sizeDp(18)
        );
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up this app's own ApplicationInfo through the PackageManager and returns its label; if
     * the lookup throws NameNotFoundException, it returns "Unknown".
     */
    public String getAppLable(Context pContext) {
        PackageManager packageManager = pContext.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(pContext.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }


}
