/*
 * Builds the application window. The constructor fills UIManager with a color scheme, creates the
 * EVRFrame, centers it at 805 by 620 pixels and makes window closing run frame.onClose() before
 * the process exits. The UIManager entries are put before the frame is built, so its components
 * take these defaults when they are created. After construction, displayFrame must be called to
 * run frame.onStart() and show the window.
 */
package evr2;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.UIManager;

public class EVRSim
{
	EVRFrame frame;
	
	public EVRSim()
	{
		
		// The blue-violet (128,128,255) used here for labels, panels and tree selection is the
		// same color as a selected cell in the questions list renderer.
		UIManager.put("Label.background",new Color(128,128,255));
		UIManager.put("Label.foreground",Color.white);
		UIManager.put("Panel.background",new Color(128,128,255));
		UIManager.put("TitledBorder.titleColor",Color.white);
		UIManager.put("TextField.foreground",Color.black);
		UIManager.put("TextField.background",Color.lightGray);
		UIManager.put("TextField.inactiveForeground",Color.lightGray);
		UIManager.put("PasswordField.foreground",Color.black);
		UIManager.put("PasswordField.background",Color.lightGray);
		UIManager.put("TextArea.foreground",Color.black);
		UIManager.put("TextArea.background",Color.lightGray);
		UIManager.put("TextArea.inactiveForeground",Color.darkGray);
		UIManager.put("ComboBox.disabledBackground",Color.darkGray);
		UIManager.put("ComboBox.disabledForeground",Color.black);
		UIManager.put("OptionPane.background",Color.black);
		UIManager.put("OptionPane.foreground",Color.white);
		UIManager.put("OptionPane.messageForeground",Color.lightGray);
		UIManager.put("Button.background",Color.blue);
		UIManager.put("Button.foreground",Color.white);
		UIManager.put("Button.select",Color.darkGray);
		UIManager.put("Tree.textBackground",Color.lightGray);
		UIManager.put("Tree.textForeground",Color.black);
		UIManager.put("Tree.selectionBackground",new Color(128,128,255));
		UIManager.put("Tree.selectionForeground",Color.white);
		UIManager.put("Tree.line",Color.darkGray);
		UIManager.put("Checkbox.disabledText",Color.lightGray);
		
		frame=new EVRFrame();
		
		int scrwidth=Toolkit.getDefaultToolkit().getScreenSize().width;
		int scrheight=Toolkit.getDefaultToolkit().getScreenSize().height;
		
		// Sizes are raised to the frame's size so the centering offset is never negative. For
		// example, a 1280x1024 screen gives x=(1280-805)/2=237 and y=(1024-620)/2=202, and a
		// 640x480 screen places the frame at 0,0.
		if (scrwidth < 805)
			scrwidth=805;
		if (scrheight < 620)
			scrheight=620;
			
		//center the frame on screen
		frame.setBounds(new Rectangle(((scrwidth-805)/2),((scrheight-620)/2),805,620));
		
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// onClose must come first, because nothing runs after System.exit.
				frame.onClose();
				System.exit(0);
			}
		});
	}
	
	public void displayFrame()
	{
		// onStart is called before the frame becomes visible.
		frame.onStart();
		frame.setVisible(true);
	}
}
