package com.lorritor.util;

public class FVSdk {

    /**
     * Liveness actions: valueOf() is the face engine's action code, getFaceValue() the key of the
     * action's photo in the living_detection request.
     */
    public enum FVLivingType {
        /**
         * Each photo key is the action code plus one; for example, FVLivingLip 5 → 6. valueOf()
         * with no argument returns this code and is not the name lookup valueOf(String).
         */
        FVLivingBlink(0, 1), FVLivingSmile(1, 2), FVLivingShake(2, 3), FVLivingFaceToLeft(3, 4),
        FVLivingFaceToRight(4, 5), FVLivingLip(5, 6);

        private final int code;
        private final int faceValue;

        FVLivingType(int code, int faceValue) {
            this.code = code;
            this.faceValue = faceValue;
        }

        public int valueOf() {
            return code;
        }

        public int getFaceValue() {
            return faceValue;
        }
    }
}
