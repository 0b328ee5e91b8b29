/*
 * Renders each list entry as a word-wrapping text area. The list calls
 * getListCellRendererComponent for every row, and that call resets wrapping and font, sets the
 * text, sets a size estimated from the text length, and then colors the cell by selection state.
 * One instance is reused for every row, so any property a call does not set keeps the value from
 * the row drawn before it.
 */
package evr2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.text.Document;

public class EVRQuestionsListCellRenderer extends JTextArea implements ListCellRenderer
{
	/**
	 * Fixed cell width in pixels. At 0, the cell takes the list's current width, or 200 if the
	 * list has no width yet.
	 */
	private int m_width=0;

	public EVRQuestionsListCellRenderer()
	{
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
	}
	
	public EVRQuestionsListCellRenderer(int width)
	{
		super();
		setLineWrap(true);
		setWrapStyleWord(true);

		m_width=width;
	}
	
	public EVRQuestionsListCellRenderer(int rows ,int columns)
	{
		super(rows,columns);
	}
	
	 public EVRQuestionsListCellRenderer(String text)
	 {
		super(text);
	 }
	 
	 public EVRQuestionsListCellRenderer(String text,int rows,int columns)
	 {
		super(text,rows,columns);
	 }
	 
	 public EVRQuestionsListCellRenderer(Document doc)
	 {
		super(doc);
	 }
	 
	 public EVRQuestionsListCellRenderer(Document doc,String text,int rows,int columns)
	 {
		super(doc,text,rows,columns);
	 }
	 
	 /**
	  * Fixed padding of 1 pixel top and bottom, 5 on the left and 15 on the right, so text stays
	  * clear of the cell edges whatever border is set.
	  */
	 public Insets getInsets()
	 {
		return new Insets(1,5,1,15);
	 }
	 
	 public Component getListCellRendererComponent(JList list,
													 Object value,
													 int index,
													 boolean isSelected,
													 boolean cellHasFocus)
	{
		

		String s;
		
		setLineWrap(true);
		setWrapStyleWord(true);
		
		setFont(new Font("SansSerif",Font.PLAIN,11));
		
		if (value != null)
		{
			s=value.toString();
			
			// Rough line count at 40 characters per line. For example, 95 characters gives 2 and a
			// height of 2*10+10 = 30 pixels, while text under 40 characters still gets 10 pixels.
			int numrows=s.length()/40;
			
			setText(s);
			
			if (m_width > 0)
				setSize(m_width,numrows*10+10);
			else if (list.getWidth() > 0)
				setSize(list.getWidth(),numrows*10+10);
			else
				setSize(200,numrows*10+10);
		}
		
		if (isSelected && value != null)
		{
			setBorder(BorderFactory.createEmptyBorder());
			setBackground(new Color(128,128,255));
			setForeground(Color.white);
		}
		else if (!isSelected && value != null)
		{
			setBorder(BorderFactory.createEmptyBorder());
			setBackground(Color.lightGray);
			setForeground(Color.black);
		}
		else if (isSelected && value == null)
		{
			// A selected empty entry only gets a gray background. An unselected empty entry keeps
			// the colors from the previous row.
			setBorder(BorderFactory.createEmptyBorder());
			setBackground(Color.lightGray);
		}
	
	return this;

	}
  
	
}
