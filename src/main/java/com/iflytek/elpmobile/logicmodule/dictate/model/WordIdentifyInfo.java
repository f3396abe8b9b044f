/*
 * Holds one word-recognition entry with four strings (text, label, translation and
 * classification), built either empty or all at once, with setters for later changes.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

public class WordIdentifyInfo {
    private String text;
    private String label;
    private String translate;
    private String classify;

    public WordIdentifyInfo() {
    }

    public WordIdentifyInfo(String text, String label, String translate, String classify) {
        this.text = text;
        this.label = label;
        this.translate = translate;
        this.classify = classify;
    }

    public String getClassify() {
        return classify;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    @Override
    public String toString() {
        // Returns only the translation, so anything that shows this object through toString, such
        // as a list adapter, shows the translation; it gives null when translate was never set.
        return translate;
    }
}
