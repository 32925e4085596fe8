package com.draledor.mobile_and.util;

import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The behaviours (symptom definitions) that can be tracked for the session's current dependent,
 * as stored on the device, whole or grouped by domain.
 */
public class SymptomCache {

    public static List<SymptomDefinition> getSymptoms() {
        return AssessmentManager.getTrackableSymptoms(SessionManager.getInstance().getDependent().getUid());
    }

    /**
     * Domains in the order their first symptom comes.
     */
    public static Map<String, List<SymptomDefinition>> getSymptomsByDomain() {
        Map<String, List<SymptomDefinition>> byDomain = new LinkedHashMap<>();
        for (SymptomDefinition symptom : getSymptoms()) {
            if (!byDomain.containsKey(symptom.domain)) {
                byDomain.put(symptom.domain, new ArrayList<SymptomDefinition>());
            }
            byDomain.get(symptom.domain).add(symptom);
        }
        return byDomain;
    }
}
