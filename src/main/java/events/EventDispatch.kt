package events

import org.greenrobot.eventbus.EventBus

/**
 * Posts an event to the app's event bus, where its subscribers receive it.
 */
fun dispatchEvent(event: Any) {
    EventBus.getDefault().post(event)
}
