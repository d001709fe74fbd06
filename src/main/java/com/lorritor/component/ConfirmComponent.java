package com.lorritor.component;

/**
 * Options of the confirm page, made by SuperActivity from the ID card step.
 */
public class ConfirmComponent extends AuthComponent {

    /**
     * Each step class needs its own CREATOR, so a Parcel yields that class and not the base.
     */
    public static final Creator<ConfirmComponent> CREATOR = creator(ConfirmComponent.class);

    private final boolean editable;
    private final boolean single;

    public ConfirmComponent(boolean editable, boolean single) {
        this.editable = editable;
        this.single = single;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isSingle() {
        return single;
    }
}
