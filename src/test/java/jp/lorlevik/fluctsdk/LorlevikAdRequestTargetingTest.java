/*
 * Checks LorlevikAdRequestTargeting under Robolectric. The first test shows how the child-directed
 * flag and the max content rating combine into
 * ChildDirectedConfigs.isChildDirectedTreatmentRequired. The second shows that equals and hashCode
 * compare by value and survive a Parcel round trip.
 */
package jp.lorlevik.fluctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorlevikAdRequestTargetingTest {

    @Test
    public void childDirectedByFlagOrByTheChildRating() {
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        // A null config counts as not child-directed, and so does a fresh targeting with nothing
        // set.
        assertFalse(ChildDirectedConfigs.isChildDirectedTreatmentRequired(null));
        assertFalse(ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs()));
        // A non-child rating such as TEEN leaves the treatment off; only GOOGLE_CHILD_RATE turns
        // it on.
        targeting.setMaxAdContentRating(ChildDirectedConfigs.MaxAdContentRating.TEEN);
        assertFalse(ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs()));
        targeting.setMaxAdContentRating(ChildDirectedConfigs.GOOGLE_CHILD_RATE);
        assertTrue(ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs()));
        // Clearing the rating first shows that the explicit flag alone is enough.
        targeting.setMaxAdContentRating(null);
        targeting.setIsChildDirectedTreatmentRequired(true);
        assertTrue(ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs()));
    }

    @Test
    public void equalByValueAndThroughAParcel() {
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setAge(30);
        targeting.setGender(LorlevikAdRequestTargeting.LorlevikGender.MALE);
        targeting.setHashedUserId("user");
        targeting.setIsUnderAgeOfConsent(true);
        targeting.setMaxAdContentRating(ChildDirectedConfigs.MaxAdContentRating.PARENTAL_GUIDANCE);

        final Parcel parcel = Parcel.obtain();
        targeting.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end, so it must be rewound before reading the
        // copy back.
        parcel.setDataPosition(0);
        final LorlevikAdRequestTargeting copy = LorlevikAdRequestTargeting.CREATOR.createFromParcel(parcel);
        assertEquals(targeting, copy);
        assertEquals(targeting.hashCode(), copy.hashCode());
        // Changing only the child-directed flag breaks equality, so that flag takes part in
        // equals.
        copy.setIsChildDirectedTreatmentRequired(true);
        assertNotEquals(targeting, copy);
        assertNotEquals(targeting, new LorlevikAdRequestTargeting());
    }
}
