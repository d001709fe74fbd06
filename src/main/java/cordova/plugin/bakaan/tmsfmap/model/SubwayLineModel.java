/*
 * Pairs a subway line name with a selected flag that starts false; the flag's getter is
 * getSelected, not isSelected.
 */
package cordova.plugin.bakaan.tmsfmap.model;

/**
 * A subway line entry with its selection state.
 */
public class SubwayLineModel {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
