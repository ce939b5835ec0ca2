package com.qualezo.msoft.mplussf.Models.Config;

/**
 * An app language: code is the locale code ("az", "ru", "en", "tr"), title the text shown, index
 * its position in the settings list.
 */
public class Language {
    private String code;
    private String title;
    private int index;

    public Language(String code, String title, int index) {
        this.code = code;
        this.title = title;
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }
}
