package com.lorritor.module;

/**
 * Request of the licence and bank card recognitions: the side (0 front, 1 back) and the uploaded
 * photo of the document in question.
 */
public class OCRDriveBean {
    public Body body = new Body();

    public static class Body {
        /**
         * 0 for the front, 1 for the back. Only the photo field of the document being read is set.
         */
        public int side;
        public String driving_licence_photo;
        public String driving_photo_get;
        public String vehicle_licence_photo;
        public String bank_card_photo;
    }
}
