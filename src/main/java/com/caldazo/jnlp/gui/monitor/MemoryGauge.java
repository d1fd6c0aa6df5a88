/*
 * Draws two pie-chart gauges of the JVM heap on every repaint, reading the figures live from
 * Runtime. The upper disc splits the currently allocated heap into used and free shares. The lower
 * disc measures used and free against the maximum heap, so the part left in the base colour is
 * heap the JVM may still allocate.
 */
package com.caldazo.jnlp.gui.monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

public final class MemoryGauge extends JLabel
{
    private static final long serialVersionUID = -8149467903526261570L;
    /**
     * Colours shared by both discs: the free share, the used share, and the full-disc base that
     * shows wherever no arc is drawn.
     */
    private static final Color colorFree = new Color(170,170, 0);

    private static final Color colorUsed = new Color(0,119, 0);

    private static final Color colorMax = new Color(119, 0, 0);

    /**
     * Default constructor
     */
    public MemoryGauge()
    {
        super();
        setOpaque(true);
        setMinimumSize(new Dimension(60, 100));
        setPreferredSize(new Dimension(60, 100));
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        long free = Runtime.getRuntime().freeMemory();
        long used = Runtime.getRuntime().totalMemory() - free;
        long total;
        long max = Runtime.getRuntime().maxMemory();
        int x = 10;
        int y = 10;
        int startDeg = 90;
        int diameter = 40;
        int arcDeg = 0;

        total = free + used;
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setColor(Color.darkGray);
        // The shadow disc is offset by 2 pixels and painted first, so the coloured disc covers all
        // of it except its lower right edge.
        g2.fillOval(x + 2, y + 2, diameter, diameter);
        g2.setColor(colorMax);
        g2.fillOval(x, y, diameter, diameter);
        // This guard avoids a division by zero. Arcs start at 90 degrees (twelve o'clock) and run
        // counterclockwise, and the free arc begins where the used arc ends. The integer division
        // truncates before Math.round sees it; for example, 30 MB used of 120 MB gives 30*360/120
        // = 90 degrees.
        if(total != 0)
        {
            arcDeg = Math.round(used * 360 / total);
            g2.setColor(colorUsed);
            g2.fillArc(x, y, diameter, diameter, startDeg, arcDeg);
            startDeg += arcDeg;
            arcDeg = Math.round(free * 360 / total);
            g2.setColor(colorFree);
            g2.fillArc(x, y, diameter, diameter, startDeg, arcDeg);
            startDeg += arcDeg;
        }

        // Second gauge: usage relative to the maximum heap size
        x = 10;
        // The second disc sits 20 pixels below the first: y = 10 + 40 + 20 = 70.
        y = 10 + diameter + 20;
        total = max;
        g2.setColor(Color.darkGray);
        g2.fillOval(x + 2, y + 2, diameter, diameter);
        g2.setColor(colorMax);
        g2.fillOval(x, y, diameter, diameter);
        if(total != 0)
        {
            arcDeg = Math.round(used * 360 / total);
            g2.setColor(colorUsed);
            g2.fillArc(x, y, diameter, diameter, startDeg, arcDeg);
            startDeg += arcDeg;
            arcDeg = Math.round(free * 360 / total);
            g2.setColor(colorFree);
            g2.fillArc(x, y, diameter, diameter, startDeg, arcDeg);
            startDeg += arcDeg;
        }
    }
}
