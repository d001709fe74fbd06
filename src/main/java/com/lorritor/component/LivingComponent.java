package com.lorritor.component;

import com.lorritor.util.FVSdk;

import java.util.ArrayList;

/**
 * Action liveness step (op 2). Without a type list it asks for a blink and two of left, right
 * and smile.
 */
public class LivingComponent extends AuthComponent {

    public static final Creator<LivingComponent> CREATOR = creator(LivingComponent.class);

    /**
     * A public field, unlike the others; all options are serialized with the step.
     */
    public boolean isOpenLivenessVoice = true;
    private String notifyUrl;
    /**
     * Null means the default actions named in the class comment.
     */
    private ArrayList<FVSdk.FVLivingType> livingTypeArray;
    private int livingCount = 0;
    private boolean openVibrate = true;
    private boolean single = false;

    public LivingComponent() {
    }

    public LivingComponent setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public int getLivingCount() {
        return livingCount;
    }

    public ArrayList<FVSdk.FVLivingType> getLivingTypeArray() {
        return livingTypeArray;
    }

    public boolean isOpenVibrate() {
        return openVibrate;
    }

    public boolean isSingle() {
        return single;
    }
}
