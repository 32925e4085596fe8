/*
 * An Assessment that by default has type "formtype" and formType "daily". It carries a dependant
 * uid, a primary uid and a timestamp, which the three-argument constructor sets.
 */
package com.draledor.mobile_and.models.symptoms;

import com.draledor.mobile_and.models.Assessment;

import java.util.Date;

public class SymptomFormType extends Assessment {
    public SymptomFormType() { }

    public SymptomFormType(String dependantUid, String primaryUid, Date timestamp) {
        this.dependantUid = dependantUid;
        this.primaryUid = primaryUid;
        this.timestamp = timestamp;
    }

    public String type = "formtype";
    public String formType = "daily";
    public String dependantUid;
    public String primaryUid;
    public Date timestamp;
}
