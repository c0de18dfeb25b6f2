/*
 * Adds no members; it passes icon, case id and name to the user-center FeatureBean constructor.
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

/**
 * 用户中心功能项
 */
public class FeatureBean extends com.galnovio.sdk.uc.FeatureBean {

    public FeatureBean(int featureIcon, int caseID, String featureName) {
        super(featureIcon, caseID, featureName);
    }
}
