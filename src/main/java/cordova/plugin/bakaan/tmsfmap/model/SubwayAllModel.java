/*
 * Models a two-level tree: an outer list of entries, each with a name, an id, coordinates and its
 * own list of child entries. Both levels implement IPickerViewData from the picker library, whose
 * getPickerViewText supplies the label shown for an item, so the outer list can fill one picker
 * column and each entry's child list a linked second column.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class SubwayAllModel {

    private List<SubwaymapBean> subwaymap;

    public List<SubwaymapBean> getSubwaymap() {
        return subwaymap;
    }

    public void setSubwaymap(List<SubwaymapBean> subwaymap) {
        this.subwaymap = subwaymap;
    }

    public static class SubwaymapBean implements IPickerViewData {

        private String subwayname;
        private String psubid;
        private double prjx;
        private double prjy;
        private List<ListBean> list;

        /**
         * The picker label is subwayname, so this returns null for an entry whose subwayname was
         * never set.
         */
        @Override
        public String getPickerViewText() {
            return subwayname;
        }

        public double getPrjx() {
            return prjx;
        }

        public void setPrjx(double prjx) {
            this.prjx = prjx;
        }

        public double getPrjy() {
            return prjy;
        }

        public void setPrjy(double prjy) {
            this.prjy = prjy;
        }

        public String getSubwayname() {
            return subwayname;
        }

        public void setSubwayname(String subwayname) {
            this.subwayname = subwayname;
        }

        public String getPsubid() {
            return psubid;
        }

        public void setPsubid(String psubid) {
            this.psubid = psubid;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Child entry nested inside the outer entry type; it has a psubid field with the same name
         * and type as its parent's, but nothing here checks that the two agree.
         */
        public static class ListBean implements IPickerViewData {

            private String subid;
            private String psubid;
            private String subname;
            private double prjx;
            private double prjy;

            /**
             * Labelled by subname, not subid, so two children with the same name look identical in
             * the picker.
             */
            @Override
            public String getPickerViewText() {
                return subname;
            }

            public String getSubid() {
                return subid;
            }

            public void setSubid(String subid) {
                this.subid = subid;
            }

            public String getPsubid() {
                return psubid;
            }

            public void setPsubid(String psubid) {
                this.psubid = psubid;
            }

            public String getSubname() {
                return subname;
            }

            public void setSubname(String subname) {
                this.subname = subname;
            }

            public double getPrjx() {
                return prjx;
            }

            public void setPrjx(double prjx) {
                this.prjx = prjx;
            }

            public double getPrjy() {
                return prjy;
            }

            public void setPrjy(double prjy) {
                this.prjy = prjy;
            }
        }
    }
}
