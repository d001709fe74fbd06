package com.lorritor.module;

import java.io.Serializable;

/**
 * ID card recognition answer, front and back fields.
 */
public class IDResponse implements Serializable {
    /**
     * Filled by Gson from a step's JSON answer before the confirm screen. Fields missing from the
     * answer stay null.
     */
    public String session_id;
    public String id_name;
    public String id_number;
    public String issuing_authority;
    public String validity_period;
    public String idcard_back_photo;
    public String validity_period_expired;
}
