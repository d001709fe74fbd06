/*
 * Holds the parsed getScreenListData data as four separately named lists of filter groups. Each
 * SearcChildBean pairs a display name and a request key with its options. Each ParammapBean pairs
 * a label and a value with a selected flag. A chosen option is sent as key=value: an option with
 * value "2" in a group with key "room" becomes room=2.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.util.List;

/**
 * The filter groups of the drawer, one list per mode. Each group names the request parameter
 * (key) that its chosen option's value is sent under.
 */
public class ScreenBean {
    /**
     * Each of the four lists is null when the response omits it.
     */
    private List<SearcChildBean> propertyparamslist;
    private List<SearcChildBean> communityparamslist;
    private List<SearcChildBean> rentparamslist;
    private List<SearcChildBean> gwparamslist;

    public List<SearcChildBean> getPropertyparamslist() {
        return propertyparamslist;
    }

    public void setPropertyparamslist(List<SearcChildBean> propertyparamslist) {
        this.propertyparamslist = propertyparamslist;
    }

    public List<SearcChildBean> getCommunityparamslist() {
        return communityparamslist;
    }

    public void setCommunityparamslist(List<SearcChildBean> communityparamslist) {
        this.communityparamslist = communityparamslist;
    }

    public List<SearcChildBean> getRentparamslist() {
        return rentparamslist;
    }

    public void setRentparamslist(List<SearcChildBean> rentparamslist) {
        this.rentparamslist = rentparamslist;
    }

    public List<SearcChildBean> getGwparamslist() {
        return gwparamslist;
    }

    public void setGwparamslist(List<SearcChildBean> gwparamslist) {
        this.gwparamslist = gwparamslist;
    }

    /**
     * One filter group. Despite its name, parammap is a List of options in server order, not a
     * Map.
     */
    public static class SearcChildBean {
        private String name;
        private String key;
        private List<ParammapBean> parammap;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<ParammapBean> getParammap() {
            return parammap;
        }

        public void setParammap(List<ParammapBean> parammap) {
            this.parammap = parammap;
        }

        /**
         * One option of a filter group: the label shown, the value sent and the local choice.
         */
        public static class ParammapBean {
            private String name;
            private String value;
            /**
             * The flag defaults to false, so a freshly parsed option starts unselected unless the
             * JSON itself carries a selected field.
             */
            private boolean selected;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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
    }
}
