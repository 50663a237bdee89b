/*
 * Builds a URL payload for a social-browser URL and adds no fields of its own, since toJson is
 * inherited unchanged. The base class gets a fixed link count of 1 and the URL's own UUID.
 */
package app.alerts.json;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialBrowserUrl;

import payload.UrlPayload;

public class SocialBrowserUrlPayload extends UrlPayload
{
    public SocialBrowserUrlPayload(final AppContext appContext, final LambadaSocialBrowserUrl
                                       socialBrowserUrl, boolean forwarding)
    {
        super(appContext, socialBrowserUrl, 1, socialBrowserUrl.getUuid(), forwarding);
    }
}
