/*
 * Receives clicks from SupportAdapter for contact, community and FAQ questions.
 */
package app.support;

public interface SupportItemListener {

    void onContactClick();

    void onAskCommunityClick();

    void onFaqItemClick(SupportAdapter.QuestionItem item);
}
