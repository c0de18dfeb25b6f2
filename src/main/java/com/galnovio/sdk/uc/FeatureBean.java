/*
 * Holds one feature entry: an int icon value, an int caseID and a display name, all set once in
 * the constructor and never changed.
 */
package com.galnovio.sdk.uc;

/**
 * 个人中心功能项
 */
public class FeatureBean {
    private int featureIcon;
    private int caseID;
    private String featureName;

    public FeatureBean(int featureIcon, int caseID, String featureName) {
        this.featureIcon = featureIcon;
        this.caseID = caseID;
        this.featureName = featureName;
    }

    public int getFeatureIcon() {
        return featureIcon;
    }

    public int getCaseID() {
        return caseID;
    }

    public String getFeatureName() {
        return featureName;
    }
}
