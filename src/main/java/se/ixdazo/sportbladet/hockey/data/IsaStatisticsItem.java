/*
 * Holds one statistics page: the path suffix for its data, its title resource, whether its values
 * are percentages, and a fragment instance. The fragment is created by reflection from the given
 * class and receives the header title id in its arguments bundle under HEADER_TITLE_ID. The two
 * factory methods differ only in the percentage flag.
 */
package se.ixdazo.sportbladet.hockey.data;

import android.os.Bundle;

import se.ixdazo.sportbladet.hockey.IsaResultStatisticsFragment;

public class IsaStatisticsItem {

    public IsaResultStatisticsFragment fragment;
    public int titleResourceId;
    public String pathSuffix;
    public boolean isPercentage;
    /**
     * The argument key under which the header title resource id is passed to the fragment.
     */
    public static final String HEADER_TITLE_ID = "header.resource.id";

    public static IsaStatisticsItem createItem(
            String pathSuffix, int titleResourceId, int headerTitleId,
            Class<? extends IsaResultStatisticsFragment> classToUse) {
        return new IsaStatisticsItem(pathSuffix, titleResourceId, headerTitleId, classToUse, false);
    }

    public static IsaStatisticsItem createPercentageItem(
            String pathSuffix, int titleResourceId, int headerTitleId,
            Class<? extends IsaResultStatisticsFragment> classToUse) {
        return new IsaStatisticsItem(pathSuffix, titleResourceId, headerTitleId, classToUse, true);
    }

    private IsaStatisticsItem(String pathSuffix, int titleResourceId, int headerTitleId,
            Class<? extends IsaResultStatisticsFragment> classToUse,
            boolean isPercentage) {
        this.pathSuffix = pathSuffix;
        this.titleResourceId = titleResourceId;
        this.isPercentage = isPercentage;
        // classToUse needs an accessible no-argument constructor; createInstance returns null if
        // instantiation fails.
        fragment = createInstance(classToUse);
        Bundle arguments = new Bundle();
        arguments.putInt(HEADER_TITLE_ID, headerTitleId);
        fragment.setArguments(arguments);
    }

    /**
     * InstantiationException and IllegalAccessException are caught and become a null result; no
     * other failure is handled here.
     */
    private IsaResultStatisticsFragment createInstance(Class<? extends IsaResultStatisticsFragment> classToUse) {
        IsaResultStatisticsFragment tempFragment;
        try {
            tempFragment = classToUse.newInstance();
        } catch (InstantiationException e) {
            tempFragment = null;
        } catch (IllegalAccessException e) {
            tempFragment = null;
        }
        return tempFragment;
    }
}
