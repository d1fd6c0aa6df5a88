/*
 * Filters typed or pasted text before it enters a plain text document. Each insert must pass a
 * character check and the inherited size limit, or the whole insert is dropped with a beep.
 * Accepted text is then converted to upper or lower case according to the chosen mode.
 */
package com.caldazo.jnlp.gui.editor;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public final class FilterDocument extends SizeDocument {

    private static final long serialVersionUID = 3029992227634558830L;

    public final static int UPPER_CASE = 0;

    public final static int LOWER_CASE = 1;

    public final static int MIXED_CASE = 2;

    protected int caseMode = MIXED_CASE;

    protected String included;

    protected String excluded;

    public FilterDocument() {
        this(MIXED_CASE, "", "");
    }

    public FilterDocument(int caseMode, String included, String excluded) {
        super();
        this.caseMode = caseMode;
        // Null filter strings become empty, so the indexOf checks in checkIncluded never see null.
        this.included = included == null ? "" : included;
        this.excluded = excluded == null ? "" : excluded;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }

        String result = null;

        // Check included
        if (checkIncluded(text) == false) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Check size
        if (checkSize(text) == false) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Apply case mode
        result = getCaseString(text);
        // All is correct, we give new text
        super.insertString(offset, result, attributes);
    }

    protected String getCaseString(String str) {
        String result = null;
        switch (caseMode) {
            case UPPER_CASE:
                result = str.toUpperCase();
                break;
            case LOWER_CASE:
                result = str.toLowerCase();
                break;
            // Any caseMode other than UPPER_CASE or LOWER_CASE leaves the text as typed.
            default:
                result = str;
        }

        return result;
    }

    protected boolean checkIncluded(String str) {

        if (str == null) {
            return true;
        }

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Letters and digits pass by default, and other characters pass only if listed in
            // included, but excluded overrides both: with included "-" and excluded "x", "a-b"
            // passes while "a b" and "ax" fail.
            if (Character.isLetter(c) == false && Character.isDigit(c) == false && included.indexOf(c) == -1) {
                return false;
            }
            if (excluded.indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

}
