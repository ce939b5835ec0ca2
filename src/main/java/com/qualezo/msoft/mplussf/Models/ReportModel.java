/*
 * Collects a report's agent code, its name and a map from each parameter name to its entered
 * value, and checks whether any value is still missing.
 */
package com.qualezo.msoft.mplussf.Models;

import com.qualezo.msoft.mplussf.Managers.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportModel {
    private String agentCode;
    private String name;
    private Map<String, String> parameterValues = new HashMap<>();

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getParameterValues() {
        return parameterValues;
    }

    /**
     * Replaces the map itself, so AddItem and generateParameters then write into the caller's map.
     */
    public void setParameterValues(Map<String, String> parameterValues) {
        this.parameterValues = parameterValues;
    }

    public void AddItem(String parameter, String value) {
        this.parameterValues.put(parameter, value);
    }

    /**
     * Puts an empty string under each name and overwrites values already entered, so HasNullValue
     * reports true until those values are filled.
     */
    public void generateParameters(List<String> parameters) {
        for (String item : parameters) {
            this.parameterValues.put(item, "");
        }
    }

    /**
     * Returns true at the first value that Utils.stringIsNullOrEmpty flags, and an empty map
     * returns false.
     */
    public boolean HasNullValue() {
        for (String value : this.parameterValues.values())
            if (Utils.stringIsNullOrEmpty(value)) {
                return true;
            }

        return false;
    }


}
