/*
 * A screen fragment that shows the DIP upsell layout, binds it to a DipViewModel and reacts to
 * one-shot state events from that model. onViewCreated gets the model scoped to this fragment,
 * observes its state with the view's lifecycle and wires the data binding. A LearnMore event
 * starts an external intent, and a Close event triggers the activity's back press. Analytics
 * events "show", "learn_more" and "closed" are logged under the "dip" category. Instances come
 * from Factory, which gives no new fragment when one tagged "DIP" exists and no bundle is given.
 */
package app.dip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import app.ui.binding.DipUpsellBinding;

import app.dashboard2.StatusBarFragment;
import app.dashboard2.ToolbarFragment;

import androidx.lifecycle.Observer;

import fentarel.ConsumableEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.lantavia.security.AppConfig;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;

public final class DipUpsellFragment extends StatusBarFragment {
   /**
    * Shared factory; the marker constructor only forwards to the private one, so null is passed.
    */
   public static final DipUpsellFragment.Factory FACTORY = new DipUpsellFragment.Factory(null);
   private DipViewModel viewModel;
   /**
    * Built once per fragment so the same observer instance is registered each time a view is
    * created.
    */
   private final Observer<ConsumableEvent<DipViewModel.DipState>> stateObserver;

   public DipUpsellFragment() {
      DipUpsellFragment fragment = this;
      this.stateObserver = event -> onStateEvent(fragment, event);
   }

   private static final void onStateEvent(DipUpsellFragment fragment, ConsumableEvent event) {
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      if(event != null) {
         // an event that was already handled is ignored
         Object pending = null;
         if(!event.isConsumed()) {
            pending = event;
         }

         event = (ConsumableEvent)pending;
         if(pending != null) {
            // Only the two singleton states are acted on, compared by equality with their INSTANCE
            // objects; any other value is read and dropped.
            DipViewModel.DipState state = (DipViewModel.DipState)event.consume();
            if(Intrinsics.areEqual(state, DipViewModel.DipState.LearnMoreState.INSTANCE)) {
               fragment.openLearnMore();
            } else if(Intrinsics.areEqual(state, DipViewModel.DipState.CloseState.INSTANCE)) {
               // Close is done through onBackPressed on the activity. Nothing happens if getActivity()
               // returns null.
               ComponentActivity activity = fragment.getActivity();
               if(activity != null) {
                  activity.onBackPressed();
               }
            }
         }
      }

   }

   /**
    * Does nothing when the fragment has no context or createIntent returns null. The "learn_more"
    * event is logged only after startActivity returns, so a throwing start logs nothing.
    */
   private final void openLearnMore() {
      Context context = this.getContext();
      if(context != null) {
         Intent intent = FeatureUtils.createIntent(context, AppConfig.getDipUrl());
         if(intent != null) {
            Intrinsics.checkNotNullExpressionValue(intent, "createIntent(ctx, DEFINES.getDipUrl())");
            context.startActivity(intent);
            AnalyticsTracker.getInstance().trackEvent("dip", null, "learn_more");
         }
      }

   }

   /**
    * May return null, following Factory.create when no bundle is given and a "DIP" fragment
    * already exists.
    */
   public static final ToolbarFragment newInstance(Bundle bundle, FragmentManager fragmentManager) {
      return DipUpsellFragment.FACTORY.create(bundle, fragmentManager);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fragment_dip_upsell, container, false);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Logs a "closed" event every time onDestroy runs, after the superclass.
      AnalyticsTracker.getInstance().trackEvent("dip", null, "closed");
   }

   @Override
   public String getScreenTitle() {
      // Same string as the tag Factory uses to look up an existing instance.
      return "DIP";
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Scoped to the fragment, so a recreated view gets the same model instance and its last
      // state event.
      this.viewModel = new ViewModelProvider(this).get(DipViewModel.class);
      DipViewModel model = this.viewModel;
      if(model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
         model = null;
      }

      // Observing with the view's lifecycle owner detaches the observer when the view is
      // destroyed, even though the fragment itself may live on.
      model.getState().observe(this.getViewLifecycleOwner(), this.stateObserver);
      DipUpsellBinding binding = DipUpsellBinding.bind(view);
      DipViewModel boundModel = this.viewModel;
      if(boundModel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
         boundModel = null;
      }

      binding.setViewModel(boundModel);
      // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
      // update the views.
      binding.setLifecycleOwner(this.getViewLifecycleOwner());
      // Logged every time onViewCreated runs, so a recreated view logs "show" again.
      AnalyticsTracker.getInstance().trackEvent("dip", null, "show");
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * A non-null bundle always produces a new fragment, passed through setArguments. With no bundle, null
       * is returned whenever findFragmentByTag("DIP") finds an existing fragment.
       */
      public final ToolbarFragment create(Bundle bundle, FragmentManager fragmentManager) {
         Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
         // The lookup runs before the bundle check, but its result is used only when the bundle is
         // null.
         Fragment existing = fragmentManager.findFragmentByTag("DIP");
         if(bundle != null) {
            DipUpsellFragment fragment = new DipUpsellFragment();
            fragment.setArguments(bundle);
            return fragment;
         } else {
            return existing == null ? new DipUpsellFragment() : null;
         }
      }
   }
}
