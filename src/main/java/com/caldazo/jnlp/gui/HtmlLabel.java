/*
 * Provides a JLabel that switches on text antialiasing before each paint, used by the splash for
 * its HTML status line. Its constructors only forward to the matching JLabel ones.
 */
package com.caldazo.jnlp.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public final class HtmlLabel extends JLabel {
	private static final long serialVersionUID = -1461825585531376679L;

	public HtmlLabel() {
	}

	public void paint(Graphics graphics) {
		Graphics2D anti_aliasing = (Graphics2D)graphics;
		// The hint is set on the given Graphics before super.paint, so the label text, HTML
		// included, is drawn antialiased; the cast relies on Swing passing a Graphics2D.
		anti_aliasing.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(graphics);
	}

	public HtmlLabel(String text) {
		super(text);
	}

	public HtmlLabel(Icon image) {
		super(image);
	}

	public HtmlLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

	public HtmlLabel(String text, Icon image, int horizontalAlignment) {
		super(text, image, horizontalAlignment);
	}

	public HtmlLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}
}
