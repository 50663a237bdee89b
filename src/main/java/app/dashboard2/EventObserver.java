package app.dashboard2;

/**
 * A screen that ScreenHost shows by its tag and that hosts the dashboard's child screens: the
 * tag is its screen title.
 */
public abstract class EventObserver extends ToolbarFragment {
}
