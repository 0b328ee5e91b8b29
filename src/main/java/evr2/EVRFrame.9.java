package evr2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

public class EVRFrame extends JFrame
  implements ActionListener,
	     TreeModelListener,
	     TreeSelectionListener,
	     MouseMotionListener,
	     MouseListener,
	     KeyListener,
	     ChangeListener,
	     ItemListener,
	     ListSelectionListener {

  private String m_appPath;

  protected JTextField fldStatus;

  private JPanel rPanel;
  private JCheckBox rCkbNewResource;
  private JCheckBox rCkbDeleteResource;
  private JTextField rFldX;
  private JTextField rFldY;
  private JTextField rFldAmt;
  private JButton rBtnSubmit;
  private JCheckBox rCkbNewStar;
  private JCheckBox rCkbDeleteStar;
  private JTextField rStarFldX;
  private JTextField rStarFldY;
  private JButton rBtnStarSubmit;

  private JTextField tFldBackupFile;

  private JPanel rptPanel;
  private JTextField rptFldUser;
  private JTextField rptFldTeam;
  private JButton rptBtnUser;
  private JButton rptBtnTeam;
  private JButton rptBtnLeaderBoard;

  protected EVRUser m_user;
  protected Hashtable m_users = new Hashtable();
  protected Hashtable m_resources = new Hashtable();

  private void createReportFile(String mode)
  {
    StringBuffer reportBuf =
      new StringBuffer("");

    if(mode.equals("user"))
      {
        String user = rptFldUser.getText();        
        EVRUser usr = (EVRUser)m_users.get(user.toLowerCase());
        if(usr != null)
          {
            if( (!usr.getAllegience().equalsIgnoreCase(m_user.getAllegience())) ||
                (!m_user.getUserName().equalsIgnoreCase(user) &&
                 !thisIsASubordinate(m_user.getUserName(), user)) )
              {
                if( !m_user.getAllegience().equalsIgnoreCase("ADMIN") &&
                    !(m_user.getAllegience().startsWith("Controller") &&
                      thisIsASubordinate(m_user.getUserName(), user)) )
                  {
                    new EVRMessageDialog("Can only get that info on Friendlies below your rank",
                                         0,
                                         0,
                                         new Object[] {"ok"},
                                         "Report Display");
                    return;
                  }
              }

            reportBuf.append("\r\n\r\n");
            reportBuf.append(usr.getRank()+" "+usr.getUserName()+
                             " -- "+usr.getVictoryPts()+" VPs\r\n\r\n\r\n");

            reportBuf.append("UNIT SUMMARY...\r\n\r\n");
            reportBuf.append(getUnitTotals(getAllUnits(usr)));
            reportBuf.append("\r\n\r\n");

            reportBuf.append("FLEET DETAIL...\r\n\r\n");
            reportBuf.append(getFleetSummaries(usr));
    
            try{

              //Now check if reports directory exists, if not create it
              File rptDir = new File(m_appPath+"/reports");
              if(!rptDir.exists())
                rptDir.mkdir();
                            
              File rptFile = new File(m_appPath+"/reports/"+usr.getUserName()+".txt");
              FileWriter tout = new FileWriter(rptFile);
              tout.write(reportBuf.toString());
              tout.close();                        
            }
            catch(Exception e)
              {
                System.out.println(e.getMessage());
                fldStatus.setText(e.getMessage());
              }
          }
        else
          {
            new EVRMessageDialog("User not found. check spelling.",
                                 0,
                                 0,
                                 new Object[] {"ok"},
                                 "Report Display");
            return;
          }
      }
    else if (mode.equals("team"))
      {
        String allegience = rptFldTeam.getText();
        if(!m_user.getAllegience().equalsIgnoreCase("ADMIN"))
          {
        
            if(!m_user.getAllegience().startsWith("Controller"))
              {
                //make sure that this user is the highest ranking member of this faction
                boolean factionLeader = true;
                Enumeration enumeration = m_users.elements();
                while (enumeration.hasMoreElements())
                  {
                    EVRUser u = (EVRUser)enumeration.nextElement();
                    if(u.getAllegience().equalsIgnoreCase(allegience) &&
                       thisUserOutranks(u, m_user.getUserName())   )
                      {
                        factionLeader = false;
                        break;
                      }
                  }
                if(!factionLeader)
                  {
                    new EVRMessageDialog("Can only get that info if you are highest ranking member of your faction.",
                                         0,
                                         0,
                                         new Object[] {"ok"},
                                         "Report Display");
                    return;
                  }

              }
            else
              {
                EVRUser ldr = getFactionLeader(allegience);
                if(!thisIsASubordinate(m_user.getUserName(),ldr.getUserName()))
                  {
                    new EVRMessageDialog("Can only get that info if you are highest ranking member of that faction.",
                                         0,
                                         0,
                                         new Object[] {"ok"},
                                         "Report Display");
                    return;
                  }
              }                        
          }

        reportBuf.append("\r\n\r\n");
        reportBuf.append("Order of Battle for Team:  "+allegience+"\r\n\r\n\r\n");

        reportBuf.append("UNIT SUMMARY...\r\n\r\n");
        reportBuf.append(getUnitTotals(getAllUnits(allegience)));
        reportBuf.append("\r\n\r\n");
    
        try{

          //Now check if reports directory exists, if not create it
          File rptDir = new File(m_appPath+"/reports");
          if(!rptDir.exists())
            rptDir.mkdir();
                            
          File rptFile = new File(m_appPath+"/reports/"+allegience+".txt");
          FileWriter tout = new FileWriter(rptFile);
          tout.write(reportBuf.toString());
          tout.close();                        
        }
        catch(Exception e)
          {
            System.out.println(e.getMessage());
            fldStatus.setText(e.getMessage());
          }


      }
  }

  private void createReportPanel() {
    Font myFont = new Font("SansSerif",Font.PLAIN,11);
    Font boldFont = new Font("Arial Bold",Font.BOLD,11);		
    rptPanel = new JPanel();
    rptPanel.setLayout(null);
    rptPanel.setBounds(300,200,200,145);
    rptPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));
    JLabel lblBackground = getBackgroundLabel(rptPanel);

    JLabel lblUserEdit = new JLabel();
    lblUserEdit.setBounds(5, 5, 190, 15);
    lblUserEdit.setLayout(null);
    lblUserEdit.setFont(myFont);
    lblUserEdit.setText("User:");
    lblBackground.add(lblUserEdit);			

    rptFldUser = new JTextField();
    rptFldUser.setBounds(5, 20, 190, 20);
    rptFldUser.setFont(myFont);
    lblBackground.add(rptFldUser);


    rptBtnUser = new JButton("Generate User Report");
    rptBtnUser.setBounds(5,45,190,15);
    rptBtnUser.addActionListener(this);
    rptBtnUser.setFont(myFont);
    lblBackground.add(rptBtnUser);
								
    JLabel lblTeamEdit = new JLabel();
    lblTeamEdit.setBounds(5, 65, 190, 15);
    lblTeamEdit.setLayout(null);
    lblTeamEdit.setFont(myFont);
    lblTeamEdit.setText("Team:");
    lblBackground.add(lblTeamEdit);						

    rptFldTeam = new JTextField();
    rptFldTeam.setBounds(5, 80, 190, 20);
    rptFldTeam.setFont(myFont);
    lblBackground.add(rptFldTeam);


    rptBtnTeam = new JButton("Generate Team Report");
    rptBtnTeam.setBounds(5,105,190,15);
    rptBtnTeam.addActionListener(this);
    rptBtnTeam.setFont(myFont);
    lblBackground.add(rptBtnTeam);

    rptBtnLeaderBoard = new JButton("Generate Leader Board");
    rptBtnLeaderBoard.setBounds(5,125,190,15);
    rptBtnLeaderBoard.addActionListener(this);
    rptBtnLeaderBoard.setFont(myFont);
    lblBackground.add(rptBtnLeaderBoard);
															
		
    rptPanel.setVisible(false);
    getLayeredPane().add(rptPanel,new Integer(277),1);
  }
  private void createResourcePanel()
  {
    Font myFont = new Font("SansSerif",Font.PLAIN,11);
    Font boldFont = new Font("Arial Bold",Font.BOLD,11);		
    rPanel = new JPanel();
    rPanel.setLayout(null);
    rPanel.setBounds(300,200,200,150);
    rPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));
    JLabel lblBackground = getBackgroundLabel(rPanel);

    rCkbNewResource = new JCheckBox();
    rCkbNewResource.setText("New?");
    rCkbNewResource.setBackground(rPanel.getBackground());
    rCkbNewResource.setFont(myFont);
    rCkbNewResource.setBounds(5,5,90,15);
    lblBackground.add(rCkbNewResource);

    rCkbDeleteResource = new JCheckBox();
    rCkbDeleteResource.setText("Delete?");
    rCkbDeleteResource.setBackground(rPanel.getBackground());			
    rCkbDeleteResource.setFont(myFont);
    rCkbDeleteResource.setBounds(100,5,95,15);
    lblBackground.add(rCkbDeleteResource);

    JLabel lblLocationEdit = new JLabel();
    lblLocationEdit.setBounds(5, 25, 50, 15);
    lblLocationEdit.setLayout(null);
    lblLocationEdit.setFont(myFont);
    lblLocationEdit.setText("LOC:");
    lblBackground.add(lblLocationEdit);			

    rFldX = new JTextField();
    rFldX.setBounds(55, 20, 50, 20);
    rFldX.setFont(myFont);
    lblBackground.add(rFldX);

    rFldY = new JTextField();
    rFldY.setBounds(145, 20, 50, 20);
    rFldY.setFont(myFont);
    lblBackground.add(rFldY);

    JLabel lblAmountEdit = new JLabel();
    lblAmountEdit.setBounds(5, 50, 50, 15);
    lblAmountEdit.setLayout(null);
    lblAmountEdit.setFont(myFont);
    lblAmountEdit.setText("AMT:");
    lblBackground.add(lblAmountEdit);												

    rFldAmt = new JTextField();
    rFldAmt.setBounds(55, 45, 80, 20);
    rFldAmt.setFont(myFont);
    lblBackground.add(rFldAmt);

    rBtnSubmit = new JButton("Submit RES changes");
    rBtnSubmit.setBounds(5,70,190,15);
    rBtnSubmit.addActionListener(this);
    rBtnSubmit.setFont(myFont);
    lblBackground.add(rBtnSubmit);

    rCkbNewStar = new JCheckBox();
    rCkbNewStar.setText("New?");
    rCkbNewStar.setBackground(rPanel.getBackground());
    rCkbNewStar.setFont(myFont);
    rCkbNewStar.setBounds(5,90,90,15);
    lblBackground.add(rCkbNewStar);

    rCkbDeleteStar = new JCheckBox();
    rCkbDeleteStar.setText("Delete?");
    rCkbDeleteStar.setBackground(rPanel.getBackground());			
    rCkbDeleteStar.setFont(myFont);
    rCkbDeleteStar.setBounds(100,90,95,15);
    lblBackground.add(rCkbDeleteStar);

    JLabel lblStarLocationEdit = new JLabel();
    lblStarLocationEdit.setBounds(5,110,50,15);
    lblStarLocationEdit.setLayout(null);
    lblStarLocationEdit.setFont(myFont);
    lblStarLocationEdit.setText("LOC:");
    lblBackground.add(lblStarLocationEdit);			

    rStarFldX = new JTextField();
    rStarFldX.setBounds(55,105,50,20);
    rStarFldX.setFont(myFont);
    lblBackground.add(rStarFldX);

    rStarFldY = new JTextField();
    rStarFldY.setBounds(145,105,50,20);
    rStarFldY.setFont(myFont);
    lblBackground.add(rStarFldY);
												
    rBtnStarSubmit = new JButton("Submit STAR changes");
    rBtnStarSubmit.setBounds(5,130,190,15);
    rBtnStarSubmit.addActionListener(this);
    rBtnStarSubmit.setFont(myFont);
    lblBackground.add(rBtnStarSubmit);
																			
		
    rPanel.setVisible(false);
    getLayeredPane().add(rPanel,new Integer(221),1);
  }
  private void createResourcesFile() {
    try {

      String basedir = m_appPath+"/data";
      File baseDirectory = new File(basedir);
      if(!baseDirectory.exists())
        baseDirectory.mkdir();
      File description = new File(basedir+"/resources.txt");
    
      FileWriter dout = new FileWriter(description);
      dout.write(constructResourcesString(m_resources));
      dout.close();
    }
    catch(Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
      fldStatus.setText(e.getMessage());
    }

  }
  private void createRestoreFiles()
  {
    try {
	
	       
      String backupFile = tFldBackupFile.getText();
			
      //read and parse main data file
      File userFile = new File(m_appPath+"/savefiles/"+backupFile);               
      Hashtable main = new Hashtable();           
      try {
        FileInputStream fileInStream = new FileInputStream(userFile);
        ObjectInputStream oin = new ObjectInputStream(fileInStream);
        Object inobj = oin.readObject();
        if(inobj != null && inobj instanceof Hashtable)
          {
            main = (Hashtable)inobj;
          }
        oin.close();
        fileInStream.close();	       
      }
      catch(Exception ioe){
        System.err.println("There was an error while trying to read the battle persistance file!");
        System.err.println("Attempted File Path: "+userFile.getPath());
        System.err.println();
        ioe.printStackTrace();
      }
	       
      Hashtable users = (Hashtable)main.get("USERS");
      Enumeration u_enum = users.elements();
      StringBuffer usrBuf = new StringBuffer("");
      while(u_enum.hasMoreElements())
        {
          EVRUser usr = (EVRUser)u_enum.nextElement();
          usrBuf.append(constructUserString(usr,"RESTORE")+"\n");
        }

      Vector fleets = (Vector)main.get("FLEETS");
      Enumeration enumeration = fleets.elements();
      StringBuffer fltBuf = new StringBuffer("");
      while(enumeration.hasMoreElements())
        {
          EVRFleet flt = (EVRFleet)enumeration.nextElement();
          fltBuf.append(constructFleetString(flt,"RESTORE")+"\n");
        }

      Hashtable battles = (Hashtable)main.get("BATTLES");
      String btlString = constructBattlesString(battles);

      Hashtable resources = (Hashtable)main.get("RESOURCES");
      String resString = constructResourcesString(resources);

      String turnString = (String)main.get("TURN");

      Hashtable commands = (Hashtable)main.get("COMMANDS");
      String cmdString = constructCommandsString(commands);

      Hashtable politics = (Hashtable)main.get("POLITICS");
      String polString = constructPoliticsString(politics);

      Hashtable opinions = (Hashtable)main.get("OPINIONS");
      String opString = constructOpinionsString(opinions);

      Hashtable nicks = (Hashtable)main.get("NICKNAMES");
      String nicksString = constructNicknamesString(nicks);

      Hashtable routes = (Hashtable)main.get("ROUTES");
      String routesString = constructRoutesString(routes);
      
      //fleets
      File fltFile = new File(m_appPath+"/restore/fleets.txt");
      FileWriter fout = new FileWriter(fltFile);
      fout.write(fltBuf.toString());
      fout.close();
    
      //users
      File usrFile = new File(m_appPath+"/restore/users.txt");
      FileWriter uout = new FileWriter(usrFile);
      uout.write(usrBuf.toString());
      uout.close();

      //battles
      File btlFile = new File(m_appPath+"/restore/battles.txt");
      FileWriter bout = new FileWriter(btlFile);
      bout.write(btlString+"\n");
      bout.close();

      //resources
      File resFile = new File(m_appPath+"/restore/resources.txt");
      FileWriter rout = new FileWriter(resFile);
      rout.write(resString+"\n");
      rout.close();

      //turn
      File trnFile = new File(m_appPath+"/restore/turn.txt");
      FileWriter tout = new FileWriter(trnFile);
      tout.write(turnString+"\n");
      tout.close();

      //commands
      File cmdFile = new File(m_appPath+"/restore/commands.txt");
      FileWriter cmdout = new FileWriter(cmdFile);
      cmdout.write(cmdString+"\n");
      cmdout.close();

      //politics
      File polFile = new File(m_appPath+"/restore/politics.txt");
      FileWriter polout = new FileWriter(polFile);
      polout.write(polString+"\n");
      polout.close();

      //opinions
      File opFile = new File(m_appPath+"/restore/opinions.txt");
      FileWriter opout = new FileWriter(opFile);
      opout.write(opString+"\n");
      opout.close();

      //nicknames
      File nickFile = new File(m_appPath+"/restore/nicknames.txt");
      FileWriter nickout = new FileWriter(nickFile);
      nickout.write(nicksString+"\n");
      nickout.close();

      //routes
      File routeFile = new File(m_appPath+"/restore/routes.txt");
      FileWriter routeout = new FileWriter(routeFile);
      routeout.write(routesString+"\n");
      routeout.close();
    }
    catch(Exception e) {
      System.out.println(e.getMessage());
      fldStatus.setText(e.getMessage());
    }
  }



}
