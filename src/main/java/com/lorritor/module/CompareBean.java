package com.lorritor.module;

/**
 * Request of "verify_and_compare" (the name and ID number to compare the session's living photo
 * with) and of "face_compare_without_grid" (the kind of comparison).
 */
public class CompareBean {
    public Body body = new Body();

    public static class Body {
        public String id_name;
        public String id_number;
        /**
         * Set only on the face_compare_without_grid path, and only when a compare item is given;
         * otherwise it stays null.
         */
        public String compare_type;
    }
}
