package com.github.irshulx;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for com.github.irshulx.Editor, the rich-text editor view of the laser-native-editor
 * library, which cannot be had here: no registry serves it. It is a plain text field with only the
 * members the app calls; the text typed into it is its content.
 */
public class Editor extends AppCompatEditText {

    /**
     * Used when a layout inflates the view.
     */
    public Editor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts an empty editor, as the library's render() does.
     */
    public void render() {
        setText("");
    }

    /**
     * The typed text as one HTML paragraph, with "<", ">" and "&" escaped.
     */
    public String getContentAsHTML() {
        return "<p>" + Html.escapeHtml(getText()) + "</p>";
    }
}
