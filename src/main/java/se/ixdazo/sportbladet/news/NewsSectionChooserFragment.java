/*
 * A screen for picking which news sections to follow, using an expandable list whose selection is
 * persisted when the fragment pauses. The hosting activity must implement
 * OnNewsSectionChooserListener, which onAttach enforces. The adapter is built in
 * onActivityCreated, bound in onStart from the sport properties' section list and the ids given to
 * setSelectedSectionsId, and read back in onPause. So setSelectedSectionsId must be given a
 * non-null list before onStart, because the adapter copies that list there.
 */
package se.ixdazo.sportbladet.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.List;

import se.ixdazo.sportbladet.ErrorScreen;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ArticleSectionList;

public class NewsSectionChooserFragment extends SportBaseFragment{

    public interface OnNewsSectionChooserListener{
        void onNewsSectionSaved();
    }

    private ExpandableListView listView;
    private View loader;
    private NewsSectionExpandableAdapter sectionsAdapter;
    private OnNewsSectionChooserListener callback;
    private List<Integer> selectedSectionIds;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // activity, instead of failing later in saveConfiguration.
            callback = (OnNewsSectionChooserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnNewsSectionChooserListener.class.getName());
        }
    }

    public void setSelectedSectionsId(List<Integer> selectedSectionsIds){
        this.selectedSectionIds = selectedSectionsIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doStatisticsRequest("anpassa/nyheter");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity, so it is created here; onStart relies on it already existing.
        sectionsAdapter = new NewsSectionExpandableAdapter(getActivity(),getImageDownLoader(), getSportProperties());
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_with_section_list_items, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so views are looked up again and the adapter is rebound, with the
        // stored selectedSectionIds applied again.
        setupSectionList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, including when the user leaves with the system back action instead
        // of the home button.
        saveConfiguration();
    }

    private void findViews(){
        loader = getView().findViewById(R.id.loader);
        listView = (ExpandableListView) getView().findViewById(R.id.listView);
        listView.setGroupIndicator(null);
    }

    private void saveConfiguration(){
        // Ids are saved only after the loader was hidden, which happens once the list has been
        // bound; the host is notified either way.
        if(!loaderIsShowing()){
            getSportApplication().saveSelectedSectionIds(sectionsAdapter.getSelectedSectionIds());
        }
        callback.onNewsSectionSaved();
    }

    protected String getTitleText() {
        return getString(getTitleTextId());
    }

    protected int getTitleTextId() {
        return R.string.filter;
    }

    private void setupSectionList(){
        findViews();
        initListFromArticleList(getSportProperties().getNewsSectionList());
    }

    @Override
    protected void showError() {
        showError(getActivity());
    }

    public static void showError(Activity activity) {
        activity.startActivityForResult(ErrorScreen.createIntent(activity), 10000);
    }

    private boolean loaderIsShowing(){
        return loader.getVisibility() == View.VISIBLE;
    }

    private void hideLoader(){
        loader.setVisibility(View.GONE);
    }

    /**
     * The data and selection are set before the adapter is attached, so the first drawing already
     * shows the right toggles. Hiding the loader last is what later lets saveConfiguration
     * persist.
     */
    private void initListFromArticleList(ArticleSectionList articleSectionList){
        sectionsAdapter.setData(articleSectionList);
        sectionsAdapter.setSelectedSectionsIds(selectedSectionIds);
        listView.setAdapter(sectionsAdapter);
        hideLoader();
    }
}
