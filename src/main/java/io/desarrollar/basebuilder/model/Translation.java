package io.desarrollar.basebuilder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text to translate: the server's text id, the English source text and the user's
 * translation (empty until the user fills it in).
 */
public class Translation implements Parcelable {

    /**
     * Android rebuilds a Translation from a Parcel through this field; it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<Translation> CREATOR = new Creator<Translation>() {
        @Override
        public Translation createFromParcel(Parcel in) {
            return new Translation(in);
        }

        @Override
        public Translation[] newArray(int size) {
            return new Translation[size];
        }
    };

    private int textID;
    private String englishText;
    private String translatedText;

    public Translation(int textID, String englishText, String translatedText) {
        this.textID = textID;
        this.englishText = englishText;
        this.translatedText = translatedText;
    }

    /**
     * Read order must match writeToParcel: text id, English text, translated text.
     */
    protected Translation(Parcel in) {
        // The int comes first, as writeInt does in writeToParcel; reading in another order shifts
        // every later field.
        textID = in.readInt();
        englishText = in.readString();
        translatedText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEnglishText() {
        return englishText;
    }

    public int getTextID() {
        return textID;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    /**
     * The only field that changes after construction; textID and englishText stay as given.
     */
    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel format read by Translation(Parcel).
        dest.writeInt(textID);
        dest.writeString(englishText);
        dest.writeString(translatedText);
    }
}
