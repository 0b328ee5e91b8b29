package evr2;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * This is the main window and also the handler for every listed event kind. generateMissionFiles
 * turns the state fields below into a mission folder.
 */
public class EVRFrame extends JFrame implements ActionListener,TreeModelListener,TreeSelectionListener,MouseMotionListener,MouseListener,KeyListener,ChangeListener,ItemListener,ListSelectionListener{

  /**
   * Root under which the missions folder is created.
   */
  private String m_appPath;

  // panels
  protected JTextField fldStatus;

  // status vars
  private Vector m_players;
  /**
   * Per-side force tables, keyed by player index as a string ("0", "1", ...). Each value maps a
   * type name to its count, also stored as a string.
   */
  private Hashtable eastForces;
  private Hashtable westForces;
  private Hashtable northForces;
  private Hashtable southForces;

  /**
   * Maps a type name to the hwtype string written into Ships and IncludeShips lines, in the form
   * the fixed lines use, such as "R1,Probe".
   */
  private Hashtable  m_HWTypes = new Hashtable();

  /**
   * Writes the mission directory: description, level file, resource sphere
   * and one mothership file per entry of m_players. The direction prefix of
   * each entry (e, w, n, s) selects the force table and the start side.
   */
  private void generateMissionFiles(String missionName,boolean addasteroids) {

    // Everything shares this one try, so a failure part-way leaves the files already written on
    // disk.
    try{
      if(missionName == null){
        missionName = "CustomBattle";
      }
      // This test comes after the null test because length() on null would throw. Both cases fall
      // back to the same default name.
      if(missionName.length()==0){
        missionName = "CustomBattle";
      }

      // With zero players the mission still gets its folder, description, level and resource
      // sphere, but no mothership files.
      int numberOfPlayers = m_players.size();

      // toplevel base dir
      String basedir = m_appPath + "/missions";
      File baseDirectory = new File(basedir);
      // mkdir creates one level only, so the missions folder must exist before the mission folder
      // below is made. The result is not checked; a failure shows up as an exception from the
      // first FileWriter.
      if(!baseDirectory.exists())
        baseDirectory.mkdir();

      // now do this specific dir
      String dir = basedir + "/" + missionName+numberOfPlayers;
      File directory = new File(dir);
      if(!directory.exists())
        directory.mkdir();

      // the description txt
      File descriptionFile = new File(dir+"/description.txt");
      FileWriter descriptionOut = new FileWriter(descriptionFile);

      descriptionOut.write("Description\t"+missionName+"\n");
      descriptionOut.write("Description     customized mission for EVR\n");
      descriptionOut.write("Description\n");
      descriptionOut.write("Description\tBUILT\t: Alex Sample (author@mail.example)\n");
      descriptionOut.write("Description\tHANDLE  : Sample\n");
      descriptionOut.write("Description\tVERSION\t: 1.0 (Nov,2001)\n");
      descriptionOut.write("Description\tWEBSITE\t: www.missions.example/users/evr\n");
      descriptionOut.write("\n");
      descriptionOut.write("\n");
      descriptionOut.write("\n");

      descriptionOut.write("Color           100, 200, 155\n");
      descriptionOut.write("DropShadow      Yes\n");
      descriptionOut.write("\n");
      descriptionOut.write("\n");
      descriptionOut.write(";DEFAULT SETTINGS:\n");
      descriptionOut.write("type.flag                      BIT2     ; capture capital ship\n");
      descriptionOut.write("type.flagNeeded                BIT2     ; FLAG: capture capital ship\n");
      descriptionOut.write("type.flag                      BIT14    ; hyperspace\n");
      descriptionOut.write("type.flagNeeded                BIT14    ; FLAG: hyperspace\n");
      descriptionOut.close();

      // the level mission file
      File levelFile = new File(dir+"/"+missionName+numberOfPlayers+".level");
      FileWriter levelOut = new FileWriter(levelFile);

      levelOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:13 PM\n");
      levelOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
      levelOut.write("; Multiplayer Level: "+missionName+numberOfPlayers+"\n");
      levelOut.write("; Info: "+missionName+"\n");
      levelOut.write("\n");
      levelOut.write("["+missionName+"]\n");
      levelOut.write("\n");
      // Player -1 and the file name here must match ResourceSphere_1.missphere, which is written
      // below.
      levelOut.write("MissionSphere    -1,?,ResourceSphere,0.0,0.0,0.0,30000.0,0.0,ResourceSphere_1.missphere,?\n");

      // loop over players
      for(int p=0;p<numberOfPlayers;p++){
        // The mothership files written further down use the same index in their names, so the two
        // numberings must stay in step. An m_players entry without an e, w, n or s prefix still
        // gets this line but no mothership file.
        levelOut.write("MissionSphere    "+p+",R1,Mothership,0.0,0.0,0.0,30000.0,0.0,Mothership_"+p+".missphere,0\n");
      }

      // standard level settings
      levelOut.write("\n");
      levelOut.write("Lighting    default\n");
      levelOut.write("smDepthCueRadius    50000\n");
      levelOut.write("smDepthCueStartRadius    20000\n");
      levelOut.write("smCircleBorder    90000\n");
      levelOut.write("smZoomMax    320000\n");
      levelOut.write("smZoomMin    40000\n");
      levelOut.write("smInitialDistance    60000\n");
      levelOut.write("smUniverseSizeX    350000\n");
      levelOut.write("smUniverseSizeZ    100000\n");
      levelOut.write("smUniverseSizeY    350000\n");
      // All listed races and the derelicts are excluded first. The only IncludeShips lines are the
      // fixed ones below and the force types added after the mothership loop.
      levelOut.write("ExcludeShips    P1,All\n");
      levelOut.write("ExcludeShips    P2,All\n");
      levelOut.write("ExcludeShips    P3,All\n");
      levelOut.write("ExcludeShips    Traders,All\n");
      levelOut.write("ExcludeShips    R1,All\n");
      levelOut.write("ExcludeShips    R2,All\n");
      levelOut.write("ExcludeDerelict    ALL\n");

      // make sure these ships are always available
      levelOut.write("IncludeShips    R1,DefenseFighter\n");
      levelOut.write("IncludeShips    R2,DefenseFighter\n");
      levelOut.write("IncludeShips    R1,CloakedFighter\n");
      levelOut.write("IncludeShips    R2,CloakedFighter\n");
      levelOut.write("IncludeShips    R1,Drone\n");
      levelOut.write("IncludeShips    R2,Drone\n");
      levelOut.write("IncludeShips    R1,Probe\n");
      levelOut.write("IncludeShips    R2,Probe\n");
      levelOut.write("IncludeShips    R1,DDDFrigate\n");
      levelOut.write("IncludeShips    R2,DDDFrigate\n");
      levelOut.write("IncludeShips    R1,DFGFrigate\n");
      levelOut.write("IncludeShips    R2,DFGFrigate\n");

      levelOut.write("SongNumber    -1\n");

      // now do the resource sphere
      File resourceFile = new File(dir+"/ResourceSphere_1.missphere");
      FileWriter resourceOut = new FileWriter(resourceFile);

      // The Resources lines name three .dist files, and those are written further down only when
      // addasteroids is set. The two addasteroids blocks therefore have to stay paired.
      if(addasteroids){
        resourceOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:11 PM\n");
        resourceOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
        resourceOut.write("; MissionSphere Object: ?,ResourceSphere\n");
        resourceOut.write("\n");
        resourceOut.write("Resources    Asteroid,-1252.0,-871.0,-26221.0,Sphere,AsteroidBigSphere.dist,15,3750.0,7500.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,12742.0,18221.0,5221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,0.0,0.0,0.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-9900.0,-19870.0,-17598.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-6789.0,19000.0,22000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,11100.0,-19870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-68900.0,-19870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-68900.0,9870.0,-4598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-50421.0,20870.0,-9598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,84000.0,-5441.0,-1461.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35000.0,-3568.0,15000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,84000.0,-28441.0,-2661.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,0.0,0.0,0.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-38543.0,-515.0,-1853.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-20000.0,-6200.0,-1731.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20000.0,4560.0,3465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,32742.0,22221.0,-5221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,38742.0,15221.0,-10221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,44742.0,10221.0,5221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49000.0,-14560.0,3465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49000.0,-4560.0,-17465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,68000.0,19560.0,3465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20000.0,4560.0,-14605.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20000.0,-19560.0,-7465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,180421.0,11870.0,-6598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-50421.0,-11870.0,-8598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,68000.0,-19560.0,-10465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,38742.0,15.0,-34221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,38742.0,15.0,-34221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,32742.0,5450.0,-50221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43742.0,8500.0,-44221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,34742.0,-2500.0,34221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,29742.0,-8500.0,45221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,36742.0,-5500.0,56221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,34742.0,-18500.0,24221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,39742.0,-28500.0,29221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,45742.0,-39500.0,20221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49742.0,-49500.0,17221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,12000.0,-45560.0,-17465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,2540.0,-68560.0,-7465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,105000.0,-21441.0,2134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,125000.0,-4441.0,12134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,145000.0,-13441.0,-8500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,155000.0,-36441.0,2134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,165000.0,12441.0,2134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,179000.0,37441.0,-12134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49742.0,-57500.0,28221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43742.0,-54560.0,38221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,41742.0,-49500.0,48221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,40042.0,-40500.0,57221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43742.0,-32500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,44742.0,-17500.0,54221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,41742.0,-26500.0,59221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3742.0,-68500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-450.0,-56000.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,7742.0,-46500.0,66221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,17742.0,-39500.0,71221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,26742.0,-34500.0,75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,36742.0,-30500.0,72221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-1450.0,-89000.0,67000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,21450.0,-99000.0,54000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,11450.0,-110000.0,87000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11450.0,-119000.0,62000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3742.0,-135500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,3742.0,-143500.0,69221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,1742.0,-152500.0,73221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,742.0,-162500.0,70221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-2234.0,-171500.0,60221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-10234.0,-175500.0,50221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-6234.0,-182500.0,40221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-2234.0,-175500.0,31221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3334.0,-170500.0,21221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11234.0,-162500.0,76221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-21234.0,-172500.0,83221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-30234.0,-179500.0,89221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-36234.0,-187500.0,97221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-46234.0,-192500.0,101221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,7411.0,-171500.0,56221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,17411.0,-163500.0,56221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,27411.0,-153500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,37411.0,-149500.0,59221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,48411.0,-143500.0,62221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,59411.0,-141500.0,61221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,66411.0,-145500.0,69221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,69411.0,-149500.0,79221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,78411.0,-149500.0,84221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,26411.0,-116500.0,79221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35411.0,-115500.0,85221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,39411.0,-109500.0,95221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43411.0,-100500.0,98221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,48411.0,-92500.0,90221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,53411.0,-83500.0,93221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,57411.0,-85500.0,104221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,55411.0,-80500.0,114221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,50411.0,-75500.0,122221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,40742.0,-33500.0,82221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35742.0,-26500.0,92221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,25742.0,-20500.0,95221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20742.0,-22500.0,97221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,12742.0,-15500.0,107221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3334.0,-86500.0,0.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,3334.0,-96500.0,-1250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,1334.0,-106500.0,-9250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,5334.0,-116500.0,-6250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11450.0,-129000.0,5000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,\n");
        resourceOut.write("Resources    Asteroid,-1450.0,-144000.0,8000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,5334.0,-163500.0,14250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-12334.0,-136500.0,-9250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-10334.0,-133500.0,-19250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-7334.0,-134500.0,-28250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,189421.0,18870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,194421.0,16870.0,19598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,204421.0,8870.0,35598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,204421.0,-2450.0,39598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,169421.0,-54870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,163421.0,-67870.0,8798.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,163421.0,-78870.0,3498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,155421.0,-85870.0,13498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,140421.0,-97870.0,19498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,131000.0,-113441.0,28500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,113000.0,-93441.0,12500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,103000.0,-113441.0,22500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,110421.0,-117870.0,39498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,109421.0,-131870.0,52498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,89411.0,-139500.0,75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,99411.0,-139500.0,68221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35000.0,-870.0,-67598.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,22500.0,-11870.0,-75598.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,9411.0,500.0,-75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3411.0,500.0,-78221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3411.0,-12500.0,-87221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,2411.0,-3900.0,-99221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-10411.0,-8700.0,-109221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49411.0,3500.0,-75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,59411.0,2985.0,-79221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,72411.0,-6985.0,-84221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,84411.0,-1985.0,-80221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,97411.0,3985.0,-72221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-85411.0,3985.0,221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-98411.0,-3985.0,-1221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-112411.0,-4985.0,3221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-124411.0,4985.0,11221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-134411.0,985.0,16221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-144411.0,-2285.0,7221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-137411.0,-14285.0,9221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-124411.0,-25285.0,11221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-111411.0,-36285.0,6221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-103000.0,-56441.0,22500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-111411.0,-68285.0,36221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-98411.0,-75285.0,39221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-84411.0,-71285.0,48221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-74411.0,-79285.0,54221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-110411.0,-66285.0,21221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-124411.0,-66285.0,21221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-136411.0,-78285.0,15221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-149411.0,-81285.0,16221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-110411.0,-78285.0,16221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-107411.0,-89285.0,11221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-101411.0,-98285.0,7221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-104411.0,-91285.0,-2221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-95411.0,-86285.0,-14221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-82411.0,-86285.0,-26621.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-75411.0,-78285.0,-26990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-63411.0,-65285.0,-20990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-57411.0,-58285.0,-12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-57411.0,-58285.0,4990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-55411.0,-42285.0,15990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-50411.0,-28285.0,26990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-54411.0,-15285.0,32990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-59411.0,-2285.0,39990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-52411.0,13285.0,31990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-57411.0,26285.0,25990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-47789.0,42150.0,22000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-31789.0,58150.0,11000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11789.0,64150.0,16000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,21789.0,76150.0,19860.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,34789.0,87150.0,11860.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,4789.0,93150.0,25860.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,6411.0,66285.0,25990.0,Sphere,AsteroidOuter.dist,15,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,51411.0,86285.0,12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,63411.0,95285.0,8990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,74411.0,97285.0,12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,87411.0,88285.0,7990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,100411.0,80285.0,1990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,112411.0,72285.0,-5990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,124411.0,79285.0,-12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,136411.0,77285.0,-15990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20411.0,75285.0,37990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,24411.0,70285.0,49990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,29411.0,75285.0,63990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20411.0,73285.0,68990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,10411.0,79285.0,71990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-30411.0,65285.0,-71990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-25411.0,58285.0,-58990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-28411.0,64285.0,-45990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-21411.0,64285.0,-32990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11411.0,64285.0,-19990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-411.0,55285.0,-7990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");

      } else { // empty resource sphere
        // Without asteroids the sphere file carries only its player number, radius and contents
        // settings. The contents name is the same file name the level's MissionSphere line uses.
        resourceOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:11 PM\n");
        resourceOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
        resourceOut.write("; MissionSphere Object: ?,ResourceSphere\n");
        resourceOut.write("\n");
        resourceOut.write("playerNumber    -1\n");
        resourceOut.write("radius    30000.0\n");
        resourceOut.write("contents    ResourceSphere_1.missphere\n");
      }
      resourceOut.close();

      // now do the asteroid distribution files if had some asteroids
      if(addasteroids){
        // The numbers are relative weights, not percentages. Here they sum to 12+22+3+4+6 = 47, so
        // Asteroid1 gets 22/47, about 47 %.
        File distFile = new File(dir+"/AsteroidOuter.dist");
        FileWriter distOut = new FileWriter(distFile);
        distOut.write("; Relative frequencies of asteroid types\n");
        distOut.write("\n");
        distOut.write("Asteroid0       12\n");
        distOut.write("Asteroid1       22\n");
        distOut.write("Asteroid2       3\n");
        distOut.write("Asteroid3       4\n");
        distOut.write("Asteroid4       6\n");
        distOut.close();

        // The weights sum to 48, so Asteroid0 and Asteroid3 each get 12/48 = 25 %.
        distFile = new File(dir+"/AsteroidBigSphere.dist");
        distOut = new FileWriter(distFile);
        distOut.write("; Relative frequencies of asteroid types\n");
        distOut.write("\n");
        distOut.write("Asteroid0       12\n");
        distOut.write("Asteroid1       10\n");
        distOut.write("Asteroid2       6\n");
        distOut.write("Asteroid3       12\n");
        distOut.write("Asteroid4       8\n");
        distOut.close();

        // The weights sum to 104, so Asteroid4 gets 30/104, about 29 %.
        distFile = new File(dir+"/AsteroidCentral.dist");
        distOut = new FileWriter(distFile);
        distOut.write("; Relative frequencies of asteroid types\n");
        distOut.write("\n");
        distOut.write("Asteroid0       22\n");
        distOut.write("Asteroid1       14\n");
        distOut.write("Asteroid2       10\n");
        distOut.write("Asteroid3       28\n");
        distOut.write("Asteroid4       30\n");
        distOut.close();
      }

      // now do all the ships
      Hashtable shipsIn = new Hashtable();

      // entry positions
      int shipx = 0;
      int shipy = 0;
      int shipz = 0;
      int fighterx = 0;
      int fightery = 0;
      int fighterz = 0;

      int increment = 3000;

      // counters of how many ships and fighters added
      // so far for the current long line.
      int numshipsteps = 0;
      int numfightersteps = 0;

      // the offset from position to place entry at
      int foffset = 0;
      int soffset = 0;

      // start offsets for successive players on the same side
      int spreads[] = {0,50000,-50000,100000,-100000,150000,-150000};

      // Each side has its own counter into spreads, so players on different sides never shift each
      // other.
      int eastcounter = 0;
      int westcounter = 0;
      int northcounter = 0;
      int southcounter = 0;

      for(int playerNum=0;playerNum<numberOfPlayers;playerNum++){

        // Only the first letter and a trailing * are read; any other text in the entry is ignored.
        String direction = (String)m_players.elementAt(playerNum);
        if(direction.startsWith("e")){
          // put him on the east side if some were selected

          String plyrNum = playerNum+"";
          // Force tables are keyed by the player's overall index as a string, for example "0", not
          // by the position on its side. A player with no entry gives null here, and the keys()
          // call below then throws into the catch.
          Hashtable forceOneNumbers = (Hashtable)eastForces.get(plyrNum);

          // This index must match the Mothership_p line written for player p in the level file, so
          // it is the overall player index, not the side counter.
          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          // A trailing * adds two probes on the opposite edge. This player's lines sit at x
          // 100000, and the probes at x -345000, y ±335000.
          if(direction.endsWith("*")){
            // do top and bot edge scanners
            mothershipOut.write("Ships     ,-345000.0,335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,-345000.0,-335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // East players start at x 100000 and their Ships lines carry heading 180. The lines run
          // along y, so only y changes from type to type.
          shipx = 100000;
          // Successive east players take spreads[0], [1], [2] in turn: the first line is centred
          // on y 0, the second on 50000, the third on -50000. spreads has seven entries, so an
          // eighth player on one side indexes past its end and ends in the catch at the bottom.
          shipy = spreads[eastcounter];
          shipz = 0;

          fighterx = 95000;
          fightery = spreads[eastcounter];
          fighterz = 0;

          // Only this per-side value is used. The 3000 set at the top is always replaced before
          // any offset is computed.
          increment = 1500;

          // Steps and offsets restart for each player, so every player's lines grow from their own
          // centre.
          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          // Hashtable key order follows the keys' hashes, not the order the types were put in.
          // Which type takes the centre slot, and which side each later one lands on, depends on
          // that order.
          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            // Every type in a force table needs an m_HWTypes entry. The first one without it ends
            // the method with only a console message, and the force IncludeShips lines are then
            // not written.
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            // Keyed by hwtype, so a type picked by more than one player is listed once.
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              // hwtype sits where the fixed probe lines carry "R1,Probe". Its first two characters
              // are the race, and substring(2) keeps the comma and name, so "R1,Probe" becomes
              // "R2,Probe". Any other code starting with R is mapped to R1.
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            // Counts are stored as strings. A non-numeric count throws NumberFormatException,
            // which ends generation in the catch.
            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            // A positive hangarRating puts the type on the fighter line, 5000 units nearer the
            // centre than the ship line (95000 against 100000). Every other type goes on the ship
            // line.
            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+fighterx+".0,"+(fightery+foffset)+".0,"+fighterz+".0,180.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              // The step count grows only after the zero or positive slot is used, so each
              // negative slot and its mirror share one distance.
              if(foffset >=0)
                numfightersteps++;
            } else {
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+shipx+".0,"+(shipy+soffset)+".0,"+shipz+".0,180.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          eastcounter++;

        } else if(direction.startsWith("w")){
          // put him on the west side if some were selected

          String plyrNum = playerNum+"";
          Hashtable forceOneNumbers = (Hashtable)westForces.get(plyrNum);

          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          if(direction.endsWith("*")){
            // do top and bot edge scanners facing with player
            mothershipOut.write("Ships     ,345000.0,335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,345000.0,-335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // West mirrors east: x -100000, with heading 0 in the Ships lines.
          shipx = -100000;
          shipy = spreads[westcounter];
          shipz = 0;

          fighterx = -95000;
          fightery = spreads[westcounter];
          fighterz = 0;

          increment = 1500;

          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+fighterx+".0,"+(fightery+foffset)+".0,"+fighterz+".0,0.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(foffset >=0)
                numfightersteps++;
            }else{
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+shipx+".0,"+(shipy+soffset)+".0,"+shipz+".0,0.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          westcounter++;

        } else if(direction.startsWith("n")){
          // put him on the north side if some were selected

          String plyrNum = playerNum+"";
          Hashtable forceOneNumbers = (Hashtable)northForces.get(plyrNum);

          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          if(direction.endsWith("*")){
            // do top and bot edge scanners facing with player
            mothershipOut.write("Ships     ,-335000.0,345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,335000.0,345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // North and south lines run along x, so spreads and the per-type offsets are applied to
          // x here. North uses heading 90.
          shipx = spreads[northcounter];
          shipy = -100000;
          shipz = 0;

          fighterx = spreads[northcounter];
          fightery = -95000;
          fighterz = 0;

          increment = 1500;

          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(fighterx+foffset)+".0,"+(fightery)+".0,"+fighterz+".0,90.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(foffset >=0)
                numfightersteps++;
            }else{
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(shipx+soffset)+".0,"+(shipy)+".0,"+shipz+".0,90.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          northcounter++;

        } else if(direction.startsWith("s")){
          // put him on the south side if some were selected

          String plyrNum = playerNum+"";
          Hashtable forceOneNumbers = (Hashtable)southForces.get(plyrNum);

          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          if(direction.endsWith("*")){
            // do top and bot edge scanners facing with player
            mothershipOut.write("Ships     ,-335000.0,-345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,335000.0,-345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // South lines sit at y 100000 with heading 270, and the offsets apply to x.
          shipx = spreads[southcounter];
          shipy = 100000;
          shipz = 0;

          fighterx = spreads[southcounter];
          fightery = 95000;
          fighterz = 0;

          increment = 1500;

          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(fighterx+foffset)+".0,"+(fightery)+".0,"+fighterz+".0,270.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(foffset >=0)
                numfightersteps++;
            }else{
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(shipx+soffset)+".0,"+(shipy)+".0,"+shipz+".0,270.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          southcounter++;
        }
      }
      // now add all the ship types
      Enumeration shipKeys = shipsIn.keys();
      while (shipKeys.hasMoreElements()) {
        levelOut.write("IncludeShips    "+(String)shipKeys.nextElement()+"\n");
      }
      levelOut.close();
    }catch(Exception e){
      // Any failure, I/O or runtime, ends here: it is printed with its stack trace and its message
      // is shown in the status field.
      System.out.println(e.getMessage());
      e.printStackTrace();
      fldStatus.setText(e.getMessage());
    }
  }
}
