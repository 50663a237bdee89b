/*
 * Holds the DIP screen's title resource and a stream of one-shot screen states. requestLearnMore
 * and dismiss each post a new ConsumableEvent wrapping a DipState singleton; DipUpsellFragment
 * observes that stream and acts on each state. describe turns a string resource into display text.
 * setValue on LiveData must be called on the main thread, so both posting methods carry that rule.
 */
package app.dip;

import android.content.Context;

import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.chilisecurity.security.R;

import androidx.lifecycle.MutableLiveData;

import fentarel.ConsumableEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.squareup.phrase.Phrase;

public final class DipViewModel extends ViewModel {
   private final MutableLiveData<ConsumableEvent<DipViewModel.DipState>> stateEvents;
   private final ObservableInt title;
   private final LiveData<ConsumableEvent<DipViewModel.DipState>> state;

   public DipViewModel() {
      MutableLiveData<ConsumableEvent<DipViewModel.DipState>> events = new MutableLiveData<>();
      this.stateEvents = events;
      this.title = new ObservableInt(R.string.dip_title);
      // The same MutableLiveData is exposed as plain LiveData, so observers can read state but not
      // emit.
      this.state = events;
   }

   /**
    * Only dip_title is formatted, through Phrase with its company_name key filled from the
    * company_name string; any other id is returned as the plain resource string. For example,
    * passing the initial value of title, R.string.dip_title, yields the title with the company
    * name put in.
    */
   public final String describe(Context context, int descResId) {
      Intrinsics.checkNotNullParameter(context, "context");
      String description;
      if(descResId == R.string.dip_title) {
         description = Phrase.from(context, descResId).put("company_name", context.getString(R.string.company_name)).format().toString();
      } else {
         description = context.getString(descResId);
         Intrinsics.checkNotNullExpressionValue(description, "context.getString(descResId)");
      }

      return description;
   }

   public final void dismiss() {
      MutableLiveData<ConsumableEvent<DipViewModel.DipState>> events = this.stateEvents;
      // Each call wraps a fresh event, so two dismiss calls deliver two separate events rather
      // than one repeated value.
      events.setValue(new ConsumableEvent<>(DipViewModel.DipState.CloseState.INSTANCE));
   }

   public final LiveData<ConsumableEvent<DipViewModel.DipState>> getState() {
      return this.state;
   }

   public final ObservableInt getTitle() {
      return this.title;
   }

   public final void requestLearnMore() {
      MutableLiveData<ConsumableEvent<DipViewModel.DipState>> events = this.stateEvents;
      events.setValue(new ConsumableEvent<>(DipViewModel.DipState.LearnMoreState.INSTANCE));
   }

   /**
    * The private constructor keeps subclasses to the nested ones, CloseState and LearnMoreState,
    * each used only through its INSTANCE singleton.
    */
   public abstract static class DipState {
      private DipState() {
      }

      public DipState(DefaultConstructorMarker marker) {
         this();
      }

      public static final class CloseState extends DipViewModel.DipState {
         public static final DipViewModel.DipState.CloseState INSTANCE = new DipViewModel.DipState.CloseState();

         private CloseState() {
            super(null);
         }
      }

      public static final class LearnMoreState extends DipViewModel.DipState {
         public static final DipViewModel.DipState.LearnMoreState INSTANCE = new DipViewModel.DipState.LearnMoreState();

         private LearnMoreState() {
            super(null);
         }
      }
   }
}
