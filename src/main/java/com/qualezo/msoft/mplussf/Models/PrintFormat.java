package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;

/**
 * A print script for one module, stored in PRINT_FORMAT. The MODULE column holds the enum name.
 */
public class PrintFormat extends SugarRecord {
    private String title;
    private String content;
    private Constants.Modules module;

    public PrintFormat() {
    }

    public PrintFormat(String title, String content, Constants.Modules module) {
        this.title = title;
        this.content = content;
        this.module = module;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
