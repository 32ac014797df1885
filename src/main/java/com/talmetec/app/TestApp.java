/*
 * Sorts a fixed list of Analytics dimension names in place, using a comparator that puts nulls
 * last and orders the rest by String.compareTo. main sorts the static array but prints nothing, so
 * the order can only be seen through the returned array.
 */
package com.talmetec.app;

import java.util.Arrays;
import java.util.Comparator;

public class TestApp {

    /**
     * An inner class, not a static one, so creating it needs an enclosing TestApp instance, as
     * alphabeticalOrder does. A null sorts after any string, and two nulls compare equal.
     */
    public class MyComparator implements Comparator<String> {

        @Override
        public int compare(String s1, String s2) {

            if (s1 == null) {
                return s2 == null ? 0 : 1;
            } else if (s2 == null) {
                return -1;
            } else {
                // Case-sensitive code-unit order puts uppercase before lowercase.
                // ga:MobileDeviceModel sorts before ga:adContent because M is 77 and a is 97.
                return s1.compareTo(s2);
            }
        }
    }

    /**
     * Contains ga:date twice; the sort keeps both entries and places them next to each other.
     */
    static String sortArr[] = { "ga:browser", "ga:browserVersion", "ga:city",
            "ga:continent", "ga:visitCount", "ga:country",
            "ga:daysSinceLastVisit", "ga:networkDomain", "ga:flashVersion",
            "ga:javaEnabled", "ga:language", "ga:metro", "ga:isMobile",
            "ga:mobileDeviceBranding", "ga:mobileDeviceInfo",
            "ga:MobileDeviceModel", "ga:mobileInputSelector",
            "ga:operatingSystem", "ga:operatingSystemVersion", "ga:region",
            "ga:screenColors", "ga:screenResolution", "ga:networkLocation",
            "ga:subContinent", "ga:visitorType", "ga:medium",
            "ga:referralPath", "ga:source", "ga:socialActivityDisplayName",
            "ga:socialActivityEndorsingUrl", "ga:socialActivityContentUrl",
            "ga:socialActivityAction", "ga:socialActivityPost",
            "ga:socialActivityTimestamp", "ga:socialInteractionTarget",
            "ga:socialNetwork", "ga:socialActivityNetworkAction",
            "ga:socialInteractionNetwork",
            "ga:socialInteractionNetworkAction",
            "ga:hasSocialSourceReferral", "ga:socialActivityTagsSummary",
            "ga:socialActivityUserHandle", "ga:socialActivityUserPhotoUrl",
            "ga:socialActivityUserProfileUrl", "ga:date", "ga:dayOfWeek",
            "ga:hour", "ga:month", "ga:date", "ga:week",
            "ga:customVarName(n)", "ga:customVarValue(n)", "ga:affiliation",
            "ga:daysToTransaction", "ga:productName", "ga:productCategory",
            "ga:productSku", "ga:transactionId", "ga:visitsToTransaction",
            "ga:searchDestinationPage", "ga:eventAction", "ga:eventCategory",
            "ga:eventLabel", "ga:exitPagePath", "ga:hostname",
            "ga:landingPagePath", "ga:pagePath", "ga:pageDepth",
            "ga:pagePathLevel1", "ga:pageTitle",
            "ga:searchKeywordRefinement", "ga:searchKeyword",
            "ga:searchCategory", "ga:searchUsed", "ga:searchStartPage",
            "ga:userTimingCategory", "ga:userTimingLabel",
            "ga:userTimingVariable", "ga:userDefinedValue", "ga:adContent",
            "ga:adDistributionNetwork", "ga:adGroup", "ga:adSlot",
            "ga:adSlotPostition", "ga:campaign", "ga:adDestinationUrl",
            "ga:keyword", "ga:adMatchType", "ga:adMatchedQuery",
            "ga:adPlacementDomain", "ga:adTargetingOption",
            "ga:adPlacementUrl" };

    public static void main(String[] args) {
        alphabeticalOrder(sortArr);
    }

    /**
     * Sorts the given array itself and returns the same reference; null or empty input is returned
     * untouched. Arrays.sort with a comparator is stable, so equal strings keep their order.
     */
    public static String[] alphabeticalOrder(String[] s) {

        if (s == null || s.length == 0)
        {
            return s;
        }

        Arrays.sort(s, new TestApp().new MyComparator());
        return s;
    }
}
