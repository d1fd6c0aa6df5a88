/*
 * A plain text document that caps its length at maxSize characters, 65536 unless set otherwise; an
 * insert that would exceed the cap is dropped whole with a beep.
 */
package com.caldazo.jnlp.gui.editor;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SizeDocument extends PlainDocument {

    private static final long serialVersionUID = 6415767291583914427L;

    protected int maxSize = 0x10000;

    public SizeDocument() {
        super();
    }

    public SizeDocument(int maxSize) {
        super();
        this.maxSize = maxSize;
    }

    public void setSizeConstraint(int size) {
        // Only later inserts see the new limit; text already present is not trimmed.
        this.maxSize = size;
    }

    protected boolean checkSize(String str) {
        // With maxSize 5 and 3 characters held, inserting "ab" reaches 5 and passes, while "abc"
        // would reach 6 and fails.
        if ((getLength() + str.length()) > maxSize) {
            return false;
        }
        return true;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }

        // Check size
        if (checkSize(text) == false) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        super.insertString(offset, text, attributes);
    }

}
