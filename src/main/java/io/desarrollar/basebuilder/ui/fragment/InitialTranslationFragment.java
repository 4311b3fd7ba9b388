/*
 * Shows a prompt that asks the user to help translate into their current language, and forwards
 * the button press to the hosting TranslationActivity. The language comes from the persisted
 * locale, and the value "system" falls back to the device default. The title and subtitles format
 * the language's display name into string resources.
 */
package io.desarrollar.basebuilder.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.ui.activity.TranslationActivity;
import io.desarrollar.basebuilder.ui.widget.PaperButton;
import io.desarrollar.basebuilder.util.LocaleUtils;

import java.util.Locale;

/**
 * The host must be a TranslationActivity, since onCreate casts getActivity() to that type.
 */
public class InitialTranslationFragment extends Fragment {

    private static final String TAG = "InitialTranslationFragment";
    private TranslationActivity activity;
    private View view;

    public static InitialTranslationFragment getInstance() {
        return new InitialTranslationFragment();
    }

    /**
     * Runs from onActivityCreated so both the inflated view and the activity are available.
     */
    private void initViews() {

        String locale = LocaleUtils.getPersistedLocale(activity);
        // "system" means no explicit choice, so the default locale's language code is used
        // instead.
        if (locale.equals("system")) {
            Locale systemLocale = Locale.getDefault();
            locale = systemLocale.getLanguage();
        }

        // A Locale built from a language code alone. getDisplayLanguage names it in the current
        // default locale.
        Locale loc = new Locale(locale);
        ((TextView) view.findViewById(R.id.tv_fr_initial_translation_ask_title)).setText(getString(R.string.cbd_text_need_translation_title, loc.getDisplayLanguage()));
        ((TextView) view.findViewById(R.id.tv_fr_initial_translation_ask_sub_title)).setText(getString(R.string.cbd_text_need_translation_sub_title, loc.getDisplayLanguage()));
        ((TextView) view.findViewById(R.id.tv_fr_initial_translation_ask_sub_title2)).setText(getString(R.string.cbd_text_need_translation_sub_title2, loc.getDisplayLanguage()));
        ImageView icon = (ImageView) view.findViewById(R.id.iv_fr_initial_translation_icon);
        // A 144dp FontAwesome pencil icon tinted grey300, built in code rather than from a
        // resource image.
        icon.setImageDrawable(new IconicsDrawable(activity)
                .icon(FontAwesome.Icon.faw_pencil_square)
                .color(getResources().getColor(R.color.grey300)).sizeDp(144));
        PaperButton paperButton = (PaperButton) view.findViewById(R.id.btn_fr_initial_translation_translate);
        paperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (activity != null) {
                    activity.requestForTranslation();
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TranslationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fr_initial_translation, container, false);
        return view;
    }
}
