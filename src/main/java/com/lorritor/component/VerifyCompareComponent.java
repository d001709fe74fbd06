package com.lorritor.component;

import com.lorritor.api.FormatException;
import com.lorritor.util.IDCard;

/**
 * Photo comparison step (op 9), run by SuperActivity without a screen: against the given name and
 * ID number when set, else the session's ID card portrait against the living photo.
 */
public class VerifyCompareComponent extends AuthComponent {

    public static final Creator<VerifyCompareComponent> CREATOR = creator(VerifyCompareComponent.class);

    private CompareItemSession compareItem;
    private String idName;
    private String idNo;

    /**
     * Used only when no name and ID number are set. The name of the item's type is then sent as
     * compare_type.
     */
    public VerifyCompareComponent setCompareItem(CompareItemSession compareItem) {
        this.compareItem = compareItem;
        return this;
    }

    public CompareItemSession getCompareItem() {
        return compareItem;
    }

    /**
     * Both values are checked before either is stored, so a rejected pair leaves the earlier
     * values in place. SuperActivity compares by name and number only when both are non-null.
     */
    public VerifyCompareComponent setNameAndNumber(String idName, String idNo) throws FormatException {
        if (!IDCard.isChinaName(idName) || !IDCard.isValidate(idNo)) {
            throw new FormatException("invalid name or ID number");
        }
        this.idName = idName;
        this.idNo = idNo;
        return this;
    }

    public String getIdName() {
        return idName;
    }

    public String getIdNo() {
        return idNo;
    }
}
