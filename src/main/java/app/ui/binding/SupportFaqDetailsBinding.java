/*
 * Binds the FAQ details screen: a question and answer text pair plus two included layouts, a
 * support contact card and a toolbar, each wrapped in its own binding class. inflate delegates to
 * bind. bind finds each view by id in order and throws NullPointerException, naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

public final class SupportFaqDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SupportContactCardBinding cardSupportContact;

  @NonNull
  public final TextView supportFaqAnswer;

  @NonNull
  public final TextView supportFaqQuestion;

  @NonNull
  public final ToolbarBinding toolbarInclude;

  private SupportFaqDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull SupportContactCardBinding cardSupportContact,
      @NonNull TextView supportFaqAnswer, @NonNull TextView supportFaqQuestion,
      @NonNull ToolbarBinding toolbarInclude) {
    this.rootView = rootView;
    this.cardSupportContact = cardSupportContact;
    this.supportFaqAnswer = supportFaqAnswer;
    this.supportFaqQuestion = supportFaqQuestion;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportFaqDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params without attaching; addView then attaches only
    // on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_support_faq_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportFaqDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cardSupportContact;
      // An included layout is found by its include id first, so a missing include is reported
      // under that outer id.
      View cardSupportContact = ViewBindings.findChildViewById(rootView, id);
      if (cardSupportContact == null) {
        break missingId;
      }
      // The nested bind looks up the card's own children and can itself throw, naming an inner id
      // rather than cardSupportContact.
      SupportContactCardBinding binding_cardSupportContact = SupportContactCardBinding.bind(cardSupportContact);

      id = R.id.support_faq_answer;
      TextView supportFaqAnswer = ViewBindings.findChildViewById(rootView, id);
      if (supportFaqAnswer == null) {
        break missingId;
      }

      id = R.id.support_faq_question;
      TextView supportFaqQuestion = ViewBindings.findChildViewById(rootView, id);
      if (supportFaqQuestion == null) {
        break missingId;
      }

      id = R.id.toolbarInclude;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The toolbar include is wrapped the same way, so its inner views are reached through
      // toolbarInclude instead of directly.
      ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

      // The cast assumes a LinearLayout root, otherwise it throws ClassCastException.
      return new SupportFaqDetailsBinding((LinearLayout) rootView, binding_cardSupportContact,
          supportFaqAnswer, supportFaqQuestion, binding_toolbarInclude);
    }
    // Reached only through a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
