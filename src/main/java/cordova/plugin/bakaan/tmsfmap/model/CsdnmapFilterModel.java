package cordova.plugin.bakaan.tmsfmap.model;

/**
 * A filter option: key is the value sent, value is the label shown.
 */
public class CsdnmapFilterModel {
    private String key;
    private String value;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
