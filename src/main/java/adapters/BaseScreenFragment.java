/*
 * Builds a screen from two data-bound layouts that share one view model. The outer layout comes
 * from getLayoutResId, and the body layout comes from the view model's getLayoutId and is placed
 * inside the avatarContainer view. onCreate creates the view model through the subclass's
 * createViewModel, so it has to run before onCreateView binds the view model to both layouts.
 * Subclasses can listen to the view model's event stream through observeData.
 */
package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.chilisecurity.security.R;

import app.dashboard2.ToolbarFragment;
import app.cards3.ResourceTextFormatter;
import app.cards3.TextFormatter;
import androidx.lifecycle.Observer;
import fentarel.ConsumableEvent;

public abstract class BaseScreenFragment extends ToolbarFragment {

    protected TextFormatter dataSource;
    private BaseScreenViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new ResourceTextFormatter();
        viewModel = createViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both inflations pass attachToRoot false, because the fragment framework attaches the
        // returned root itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false);
        // 9 is the data binding variable id of the view model
        binding.setVariable(9, viewModel);
        View rootView = binding.getRoot();
        ViewGroup avatarContainer = rootView.findViewById(R.id.avatarContainer);
        // Removes any children that the outer layout declares in the container, so the body layout
        // is its only child.
        avatarContainer.removeAllViews();
        ViewDataBinding bodyBinding = DataBindingUtil.inflate(inflater, viewModel.getLayoutId(), avatarContainer, false);
        bodyBinding.setVariable(9, viewModel);
        avatarContainer.addView(bodyBinding.getRoot());
        return rootView;
    }

    protected void observeData(Observer<ConsumableEvent<Integer>> observer) {
        LiveData<ConsumableEvent<Integer>> liveData = viewModel.getLiveData();
        // The base view model leaves liveData null unless a subclass assigns it; in that case
        // nothing is observed. The observation is tied to this fragment's lifecycle.
        if (liveData != null) {
            liveData.observe(this, observer);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_screen_fragment;
    }

    protected abstract BaseScreenViewModel createViewModel();
}
