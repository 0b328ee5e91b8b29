/*
 * Draws tree nodes with icons chosen by the object each node holds. The default renderer first
 * sets the text and selection colors. Fleet nodes then get no icon, and unit nodes get the icon
 * stored in the table under the lower-cased unit type plus ".gif". Nodes holding anything else
 * keep the default renderer's icon.
 */
package evr2;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class EVRTreeCellRenderer extends DefaultTreeCellRenderer
{
	
	/**
	 * Keys are lower-case file names ending in ".gif", and values are ImageIcon.
	 */
	private Hashtable m_iconsTable;
	
	public EVRTreeCellRenderer()
	{
		super();
	}
	
	public EVRTreeCellRenderer(Hashtable icons)
	{
		super();
		m_iconsTable=icons;
		setBackground(Color.lightGray);
	}
	
	public Component getTreeCellRendererComponent(
						JTree tree,
						Object value,
						boolean sel,
						boolean expanded,
						boolean leaf,
						int row,
						boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		
		// Every value is cast to DefaultMutableTreeNode, so any other node type throws
		// ClassCastException.
		DefaultMutableTreeNode node=(DefaultMutableTreeNode)value;
		Object obj=node.getUserObject();
		String filename="";//default
		
		if (obj instanceof EVRFleet)
		{
			filename="fleet";
		}
		else if (obj instanceof EVRUnit)
		{
			filename=((EVRUnit)obj).getType();
		}
		
		if (!filename.equals(""))
			if (filename.equals("fleet"))
				setIcon(null);
			else
				setIcon((ImageIcon)m_iconsTable.get(filename.toLowerCase() + ".gif"));
		
		return this;
	}
}
