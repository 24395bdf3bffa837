/*
 * Collects optional audience data for one ad request (age, gender, hashed user id, the consent-age
 * flag) together with a ChildDirectedConfigs that it owns and never replaces. It implements
 * Parcelable so it can travel in a Bundle. writeToParcel and the Parcel constructor must handle
 * the same six values in the same order, or reading shifts every later field. Enums travel as
 * their name() strings and a missing value travels as null. equals and hashCode cover every field,
 * including the nested configs.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 広告リクエストのターゲティング情報
 *
 * <p>GMA のメディエーションでは mediation extras の "targeting" に設定して渡します。</p>
 */
public class LorlevikAdRequestTargeting implements Parcelable {

    /**
     * 性別
     */
    public enum LorlevikGender {
        MALE,
        FEMALE,
        UNKNOWN
    }

    @Nullable
    private Integer age;
    @Nullable
    private LorlevikGender gender;
    @Nullable
    private String hashedUserId;
    private boolean isUnderAgeOfConsent;
    /**
     * Final and created here, so getChildDirectedConfigs always returns this same object, and the
     * child-directed setters below change it in place.
     */
    @NonNull
    private final ChildDirectedConfigs childDirectedConfigs = new ChildDirectedConfigs();

    public LorlevikAdRequestTargeting() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: age, gender, user id, consent flag, child
     * flag, rating.
     */
    protected LorlevikAdRequestTargeting(Parcel in) {
        // readValue pairs with writeValue, so a null age comes back as null rather than 0.
        age = (Integer) in.readValue(Integer.class.getClassLoader());
        final String genderName = in.readString();
        // Enum.valueOf throws IllegalArgumentException for a name that no constant has, so both
        // ends must share the same enum constants.
        gender = genderName == null ? null : LorlevikGender.valueOf(genderName);
        hashedUserId = in.readString();
        isUnderAgeOfConsent = in.readInt() != 0;
        childDirectedConfigs.childDirectedTreatmentRequired = in.readInt() != 0;
        final String ratingName = in.readString();
        childDirectedConfigs.maxAdContentRating =
                ratingName == null ? null : ChildDirectedConfigs.MaxAdContentRating.valueOf(ratingName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value, which is how a null Integer survives the
        // round trip.
        dest.writeValue(age);
        dest.writeString(gender == null ? null : gender.name());
        dest.writeString(hashedUserId);
        // Booleans are written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(isUnderAgeOfConsent ? 1 : 0);
        dest.writeInt(childDirectedConfigs.childDirectedTreatmentRequired ? 1 : 0);
        final ChildDirectedConfigs.MaxAdContentRating rating = childDirectedConfigs.maxAdContentRating;
        dest.writeString(rating == null ? null : rating.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LorlevikAdRequestTargeting> CREATOR = new Creator<LorlevikAdRequestTargeting>() {
        @Override
        public LorlevikAdRequestTargeting createFromParcel(Parcel in) {
            return new LorlevikAdRequestTargeting(in);
        }

        @Override
        public LorlevikAdRequestTargeting[] newArray(int size) {
            return new LorlevikAdRequestTargeting[size];
        }
    };

    /**
     * 年齢。不明な場合は null
     */
    @Nullable
    public Integer getAge() {
        return age;
    }

    public void setAge(@Nullable Integer age) {
        this.age = age;
    }

    @Nullable
    public LorlevikGender getGender() {
        return gender;
    }

    public void setGender(@Nullable LorlevikGender gender) {
        this.gender = gender;
    }

    /**
     * ハッシュ化したユーザーID
     */
    @Nullable
    public String getHashedUserId() {
        return hashedUserId;
    }

    public void setHashedUserId(@Nullable String hashedUserId) {
        this.hashedUserId = hashedUserId;
    }

    /**
     * 同意年齢未満のユーザーの場合に true を返します
     */
    public boolean isUnderAgeOfConsent() {
        return isUnderAgeOfConsent;
    }

    public void setIsUnderAgeOfConsent(boolean isUnderAgeOfConsent) {
        this.isUnderAgeOfConsent = isUnderAgeOfConsent;
    }

    @NonNull
    public ChildDirectedConfigs getChildDirectedConfigs() {
        return childDirectedConfigs;
    }

    /**
     * 子供向けの配信が必要かを設定します
     */
    public void setIsChildDirectedTreatmentRequired(boolean isChildDirectedTreatmentRequired) {
        childDirectedConfigs.childDirectedTreatmentRequired = isChildDirectedTreatmentRequired;
    }

    /**
     * 広告の最大コンテンツレーティングを設定します
     */
    public void setMaxAdContentRating(@Nullable ChildDirectedConfigs.MaxAdContentRating maxAdContentRating) {
        childDirectedConfigs.maxAdContentRating = maxAdContentRating;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LorlevikAdRequestTargeting)) {
            return false;
        }
        final LorlevikAdRequestTargeting other = (LorlevikAdRequestTargeting) o;
        // objectsEquals handles nullable fields, while the gender enum is compared by identity.
        return LorlevikUtils.objectsEquals(age, other.age)
                && gender == other.gender
                && LorlevikUtils.objectsEquals(hashedUserId, other.hashedUserId)
                && isUnderAgeOfConsent == other.isUnderAgeOfConsent
                && childDirectedConfigs.equals(other.childDirectedConfigs);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold. Example: age 20, all else null or false, and a configs hash
        // of 0 gives 20 * 31^4 = 18470420.
        int result = age == null ? 0 : age;
        result = 31 * result + (gender == null ? 0 : gender.hashCode());
        result = 31 * result + (hashedUserId == null ? 0 : hashedUserId.hashCode());
        result = 31 * result + (isUnderAgeOfConsent ? 1 : 0);
        return 31 * result + childDirectedConfigs.hashCode();
    }
}
