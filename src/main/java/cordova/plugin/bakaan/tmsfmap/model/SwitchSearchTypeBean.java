/*
 * Pairs a search type number with its title and a select flag. The no-argument constructor leaves
 * type 0, title null and select false. The three-argument constructor sets all three, as
 * SwitchSearchTypePop does for its four entries.
 */
package cordova.plugin.bakaan.tmsfmap.model;

/**
 * A search type: 0 新房, 1 二手房, 2 租房, 3 顾问.
 */
public class SwitchSearchTypeBean {
    private int type;
    private String title;
    private boolean select;

    public SwitchSearchTypeBean() {
    }

    public SwitchSearchTypeBean(int type, String title, boolean select) {
        this.type = type;
        this.title = title;
        this.select = select;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
