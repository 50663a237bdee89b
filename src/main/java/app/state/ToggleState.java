/*
 * Holds a toggle's two mutable flags, whether it is enabled and whether it is visible, both set in
 * the constructor and changeable through setters.
 */
package app.state;

public final class ToggleState {
    private boolean enabled;
    private boolean visible;

    public ToggleState(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }

    public final boolean getVisible() {
        return visible;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setVisible(boolean v) { visible = v; }

    public final void setEnabled(boolean v) { enabled = v; }
}
