package com.lorritor.component;

/**
 * Lip-movement liveness step (op 13): the user reads six digits aloud while the screen records.
 * Levels 1 (strict) to 3 (lenient); liveLevel sets how many lip movements the recording needs.
 */
public class LivingLipMovementComponent extends AuthComponent {

    public static final Creator<LivingLipMovementComponent> CREATOR = creator(LivingLipMovementComponent.class);

    /**
     * All three levels default to 2, the middle of the 1 (strict) to 3 (lenient) range.
     */
    private int hackLevel = 2;
    private int voiceLevel = 2;
    private int liveLevel = 2;

    public LivingLipMovementComponent() {
    }

    public int getHackLevel() {
        return hackLevel;
    }

    public int getVoiceLevel() {
        return voiceLevel;
    }

    public int getLiveLevel() {
        return liveLevel;
    }
}
