/*
 * Shows up to five items to translate, each as a card with its English text and an edit field, and
 * hands the filled-in list back to the hosting TranslationActivity. onCreate caches the activity,
 * onCreateView inflates the layout, and onActivityCreated runs initViews, which binds the views
 * and then passes the list from the fragment arguments to setTranslationData. setTranslationData
 * points the translation1 to translation5 slots at the list entries in order and hides the cards
 * that have no entry. On submit, checkTranslation copies each shown field into its slot only when
 * all of them are filled. Because the slots are the list's own objects, the list given to
 * submitTranslation carries those texts.
 */
package io.desarrollar.basebuilder.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.Translation;
import io.desarrollar.basebuilder.ui.activity.TranslationActivity;

import java.util.ArrayList;

public class TranslationFragment extends Fragment {

    private static final String TAG = "TranslationFragment";
    private View view;
    private LinearLayout llContainer;
    private TranslationActivity activity;

    /**
     * Starts empty, so a check before any data arrives shows the not-found toast; it is replaced
     * by the list given to setTranslationData.
     */
    private ArrayList<Translation> translationList = new ArrayList<>();

    /**
     * The layout has a fixed five card slots; cards past the list size are hidden by
     * setTranslationData.
     */
    private CardView cvTranslationCard1, cvTranslationCard2, cvTranslationCard3, cvTranslationCard4, cvTranslationCard5;
    private TextView tvEnglishText1, tvEnglishText2, tvEnglishText3, tvEnglishText4, tvEnglishText5;
    private MaterialEditText etTranslatedText1, etTranslatedText2, etTranslatedText3, etTranslatedText4, etTranslatedText5;

    private Button btnSubmit, btnCancel;

    /**
     * Hold the strings last read from the edit fields by checkTranslation.
     */
    private String text1, text2, text3, text4, text5;
    /**
     * Each refers to the list entry at the same position (translation1 is index 0) and is set by
     * setTranslationData; slots beyond the list size keep whatever they held before.
     */
    private Translation translation1, translation2, translation3, translation4, translation5;

    /**
     * Checks the fields for the first size entries and writes all of them or none: every text is
     * read, and only if each one is non-empty are they stored into the matching slots. Example:
     * with three entries and the third field empty, the case 3 test fails, nothing is written, the
     * empty-error toast shows and false is returned.
     */
    private boolean checkTranslation() {
        if(translationList.size() > 0) {
            switch (translationList.size()) {
                case 1:
                    text1 = etTranslatedText1.getText().toString();
                    if (!TextUtils.isEmpty(text1)) {
                        translation1.setTranslatedText(text1);
                        return true;
                    }
                    break;
                case 2:
                    text1 = etTranslatedText1.getText().toString();
                    text2 = etTranslatedText2.getText().toString();
                    if (!TextUtils.isEmpty(text1) && !TextUtils.isEmpty(text2)) {
                        translation1.setTranslatedText(text1);
                        translation2.setTranslatedText(text2);
                        return true;
                    }
                    break;
                case 3:
                    text1 = etTranslatedText1.getText().toString();
                    text2 = etTranslatedText2.getText().toString();
                    text3 = etTranslatedText3.getText().toString();
                    if (!TextUtils.isEmpty(text1)
                            && !TextUtils.isEmpty(text2)
                            && !TextUtils.isEmpty(text3)
                    ) {
                        translation1.setTranslatedText(text1);
                        translation2.setTranslatedText(text2);
                        translation3.setTranslatedText(text3);
                        return true;
                    }
                    break;
                case 4:
                    text1 = etTranslatedText1.getText().toString();
                    text2 = etTranslatedText2.getText().toString();
                    text3 = etTranslatedText3.getText().toString();
                    text4 = etTranslatedText4.getText().toString();
                    if (!TextUtils.isEmpty(text1)
                            && !TextUtils.isEmpty(text2)
                            && !TextUtils.isEmpty(text3)
                            && !TextUtils.isEmpty(text4)
                    ) {
                        translation1.setTranslatedText(text1);
                        translation2.setTranslatedText(text2);
                        translation3.setTranslatedText(text3);
                        translation4.setTranslatedText(text4);
                        return true;
                    }
                    break;
                case 5:
                    text1 = etTranslatedText1.getText().toString();
                    text2 = etTranslatedText2.getText().toString();
                    text3 = etTranslatedText3.getText().toString();
                    text4 = etTranslatedText4.getText().toString();
                    text5 = etTranslatedText5.getText().toString();
                    if (!TextUtils.isEmpty(text1)
                            && !TextUtils.isEmpty(text2)
                            && !TextUtils.isEmpty(text3)
                            && !TextUtils.isEmpty(text4)
                            && !TextUtils.isEmpty(text5)
                    ) {
                        translation1.setTranslatedText(text1);
                        translation2.setTranslatedText(text2);
                        translation3.setTranslatedText(text3);
                        translation4.setTranslatedText(text4);
                        translation5.setTranslatedText(text5);
                        return true;
                    }
                    break;
            }

            // Reached when a required field is empty, and also when the list has more than five
            // entries, since no case matches.
            Toast.makeText(activity, getString(R.string.cbd_toast_translation_empty_error_text), Toast.LENGTH_SHORT).show();
        } else {
            // An empty list has nothing to check.
            Toast.makeText(activity, getString(R.string.cbd_toast_translation_not_found_error_text), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Returns a fragment with no arguments; initViews reads the list from the arguments under
     * EXTRA_TRANSLATION_LIST, so a caller has to attach them before the view is set up.
     */
    public static TranslationFragment getInstance() {
        return new TranslationFragment();
    }

    private void initViews() {
        // This local list shadows the field and reaches it only through setTranslationData at the
        // end of this method.
        ArrayList<Translation> translationList = getArguments().getParcelableArrayList("EXTRA_TRANSLATION_LIST");
        Log.e(TAG, "translationList: "+ translationList.size());

        llContainer = view.findViewById(R.id.ll_ac_translation_container);
        // When the finger lifts anywhere on the container, the keyboard is hidden and every edit
        // field loses focus. Returning true consumes each touch event on the container, not only
        // the lift.
        llContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    activity.hideKeyboard(view);
                    etTranslatedText1.clearFocus();
                    etTranslatedText2.clearFocus();
                    etTranslatedText3.clearFocus();
                    etTranslatedText4.clearFocus();
                    etTranslatedText5.clearFocus();
                }
                return true;
            }
        });

        cvTranslationCard1 = view.findViewById(R.id.cv_ac_translation_card_1);
        cvTranslationCard2 = view.findViewById(R.id.cv_ac_translation_card_2);
        cvTranslationCard3 = view.findViewById(R.id.cv_ac_translation_card_3);
        cvTranslationCard4 = view.findViewById(R.id.cv_ac_translation_card_4);
        cvTranslationCard5 = view.findViewById(R.id.cv_ac_translation_card_5);

        tvEnglishText1 = view.findViewById(R.id.tv_ac_translation_main_text_1);
        tvEnglishText2 = view.findViewById(R.id.tv_ac_translation_main_text_2);
        tvEnglishText3 = view.findViewById(R.id.tv_ac_translation_main_text_3);
        tvEnglishText4 = view.findViewById(R.id.tv_ac_translation_main_text_4);
        tvEnglishText5 = view.findViewById(R.id.tv_ac_translation_main_text_5);

        etTranslatedText1 = view.findViewById(R.id.et_ac_translation_translated_text_1);
        etTranslatedText2 = view.findViewById(R.id.et_ac_translation_translated_text_2);
        etTranslatedText3 = view.findViewById(R.id.et_ac_translation_translated_text_3);
        etTranslatedText4 = view.findViewById(R.id.et_ac_translation_translated_text_4);
        etTranslatedText5 = view.findViewById(R.id.et_ac_translation_translated_text_5);

        btnSubmit = view.findViewById(R.id.btn_ac_translation_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is recorded before validation, so it is logged even when the check
                // fails.
                activity.recordEvent("click_submit", "translation", "click_submit");

                etTranslatedText1.clearFocus();
                etTranslatedText2.clearFocus();
                etTranslatedText3.clearFocus();
                etTranslatedText4.clearFocus();
                etTranslatedText5.clearFocus();

                // The list is passed on only when every shown field is filled; the slots were
                // updated in place, so the list already holds the new texts.
                if(checkTranslation()) {
                    if(activity != null) {
                        // The qualifier is needed because the local translationList of initViews
                        // is in scope here and would otherwise shadow the field.
                        activity.submitTranslation(TranslationFragment.this.translationList);
                    }
                }
            }
        });

        btnCancel = view.findViewById(R.id.btn_ac_translation_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.recordEvent("click_cancel", "translation", "click_cancel");
                // Cancel closes the whole host activity, not just this fragment.
                activity.finish();
            }
        });

        // Runs after all views are bound, since setTranslationData writes to the edit fields, text
        // views and cards.
        setTranslationData(translationList);
    }

    /**
     * Runs after onCreateView, so view is already set when initViews looks up its children.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; the click handlers, touch listener and toasts all use it.
        activity = (TranslationActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field for initViews; attachToRoot is false because the fragment manager adds
        // the view itself.
        view = inflater.inflate(R.layout.fr_translation, container, false);
        return view;
    }

    /**
     * Public, so the list can be replaced after setup. All five fields are cleared first so text
     * typed for an earlier list is not checked against the new one. This method only ever sets
     * cards to GONE.
     */
    public void setTranslationData(ArrayList<Translation> translationList) {
        this.translationList = translationList;

        etTranslatedText1.setText("");
        etTranslatedText2.setText("");
        etTranslatedText3.setText("");
        etTranslatedText4.setText("");
        etTranslatedText5.setText("");

        // Sizes 1 to 3 hide the cards above the size inside the case, then fall through to the
        // line that hides card 5; size 4 hides only card 5; size 5 returns with all cards shown.
        // Example: with two entries, cards 3 and 4 are hidden in the case and card 5 below it.
        switch (this.translationList.size()) {
            case 1:
                translation1 = this.translationList.get(0);
                tvEnglishText1.setText("" + translation1.getEnglishText());
                cvTranslationCard2.setVisibility(View.GONE);
                cvTranslationCard3.setVisibility(View.GONE);
                cvTranslationCard4.setVisibility(View.GONE);
                break;
            case 2:
                translation1 = this.translationList.get(0);
                tvEnglishText1.setText("" + translation1.getEnglishText());
                translation2 = this.translationList.get(1);
                tvEnglishText2.setText("" + translation2.getEnglishText());
                cvTranslationCard3.setVisibility(View.GONE);
                cvTranslationCard4.setVisibility(View.GONE);
                break;
            case 3:
                translation1 = this.translationList.get(0);
                tvEnglishText1.setText("" + translation1.getEnglishText());
                translation2 = this.translationList.get(1);
                tvEnglishText2.setText("" + translation2.getEnglishText());
                translation3 = this.translationList.get(2);
                tvEnglishText3.setText("" + translation3.getEnglishText());
                cvTranslationCard4.setVisibility(View.GONE);
                break;
            case 4:
                translation1 = this.translationList.get(0);
                tvEnglishText1.setText("" + translation1.getEnglishText());
                translation2 = this.translationList.get(1);
                tvEnglishText2.setText("" + translation2.getEnglishText());
                translation3 = this.translationList.get(2);
                tvEnglishText3.setText("" + translation3.getEnglishText());
                translation4 = this.translationList.get(3);
                tvEnglishText4.setText("" + translation4.getEnglishText());
                break;
            case 5:
                translation1 = this.translationList.get(0);
                tvEnglishText1.setText("" + translation1.getEnglishText());
                translation2 = this.translationList.get(1);
                tvEnglishText2.setText("" + translation2.getEnglishText());
                translation3 = this.translationList.get(2);
                tvEnglishText3.setText("" + translation3.getEnglishText());
                translation4 = this.translationList.get(3);
                tvEnglishText4.setText("" + translation4.getEnglishText());
                translation5 = this.translationList.get(4);
                tvEnglishText5.setText("" + translation5.getEnglishText());
                return;
            // Zero or more than five entries: no slot, text or card changes, and only the cleared
            // fields differ.
            default:
                return;
        }
        // Reached only by sizes 1 to 4, through their break.
        cvTranslationCard5.setVisibility(View.GONE);
    }


}
