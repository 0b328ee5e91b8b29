/*
 * Renders each combo box entry as word-wrapped text in one reused JTextArea, sizing it from the
 * text length and an available width and colouring it by selection state.
 */
package evr2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.text.Document;

public class EVRComboBoxCellRenderer extends JTextArea implements ListCellRenderer {
    /**
     * A fixed width for every cell; 0 means none is set, and the list's own width is used instead.
     */
    private int m_cbWidth = 0;

    public EVRComboBoxCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public EVRComboBoxCellRenderer(int cbWidth) {
        setLineWrap(true);
        setWrapStyleWord(true);
        m_cbWidth = cbWidth;
    }

    public EVRComboBoxCellRenderer(int rows,int columns) {
        super(rows,columns);
    }

    public EVRComboBoxCellRenderer(String text) {
        super(text);
    }

    public EVRComboBoxCellRenderer(String text,int rows,int columns) {
        super(text,rows,columns);
    }

    public EVRComboBoxCellRenderer(Document doc) {
        super (doc);
    }

    public EVRComboBoxCellRenderer(Document doc,String text,int rows,int columns) {
        super (doc,text,rows,columns);
    }

    public Insets getInsets() {
        // Fixed padding of 1 pixel top and bottom, 5 left and 15 right, returned on every call.
        return new Insets(1,5,1,15);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Set on each call because only the first two constructors enable wrapping.
        setLineWrap(true);
        setWrapStyleWord(true);

        if (value != null) {
            String s = value.toString();

            // rough height estimate: one row per 40 characters
            int numrows = s.length()/40;
            setText(s);
            // Width falls back from m_cbWidth to the list width and then to 200. Height is 10 per
            // estimated row plus 10, so a 95-character value gives 2 rows and 30 pixels.
            if (m_cbWidth > 0)
                setSize(m_cbWidth,numrows*10+10);
            else if (list.getWidth() > 0)
                setSize(list.getWidth(),numrows*10+10);
            else
                setSize(200,numrows*10+10);
        }

        // No branch runs for an unselected null value, so the text, size and colours from the
        // previous call stay in place.
        if (isSelected && value != null) {
            setBackground(new Color(128,128,255));
            setForeground(Color.white);
        } else if (!isSelected && value != null) {
            setBorder(BorderFactory.createEmptyBorder());
            setBackground(Color.lightGray);
            setForeground(Color.black);
        } else if (isSelected && value == null) {
            setBorder(BorderFactory.createEmptyBorder());
            setBackground(Color.lightGray);
        }
        return this;
    }
}
