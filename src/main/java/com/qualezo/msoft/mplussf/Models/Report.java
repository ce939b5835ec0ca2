package com.qualezo.msoft.mplussf.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A report definition from the export's "rep" list, built by Gson from
 * {"name": ..., "parameters": [...]}. The parameter names are the ones ReportParameterActivity
 * knows: clientCode, otherAgents, productCode, date1, date2, agentCode.
 */
public class Report {
    private String name;
    private List<String> parameters;

    public String getName() {
        return name;
    }

    /**
     * Never null: a definition without "parameters" has none.
     */
    public List<String> GetParameters() {
        return parameters != null ? parameters : new ArrayList<String>();
    }
}
